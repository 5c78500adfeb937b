package com.galnorex.mesh.ui.fragments.device

/**
 * Bundle key for the first argument; readers must use this same string.
 */
private const val ARG_PARAM1 = "param1"
