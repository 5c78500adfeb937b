package com.galnorex.mesh.ui.fragments.schedule

/**
 * File-private key; the same name in ScheduleContainerFragment does not clash.
 */
private const val ARG_PARAM1 = "param1"
