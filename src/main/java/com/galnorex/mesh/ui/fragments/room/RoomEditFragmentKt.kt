/*
 * Holds only an argument key constant, visible in this file alone.
 */
package com.galnorex.mesh.ui.fragments.room

private const val ARG_PARAM1 = "param1"
