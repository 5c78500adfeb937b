package com.galnorex.mesh.ui.fragments.schedule
