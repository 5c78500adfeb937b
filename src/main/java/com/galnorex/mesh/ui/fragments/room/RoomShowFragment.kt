package com.galnorex.mesh.ui.fragments.room

/**
 * This key is private to this file, so only this file can use it.
 */
private const val ARG_PARAM1 = "param1"
