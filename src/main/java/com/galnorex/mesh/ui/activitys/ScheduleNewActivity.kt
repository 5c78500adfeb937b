package com.galnorex.mesh.ui.activitys

/**
 * This key is private to this file, so other files cannot use it.
 */
private val ARG_PARAM1 = "param1"
