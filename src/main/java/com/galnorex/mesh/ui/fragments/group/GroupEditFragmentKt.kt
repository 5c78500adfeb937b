/*
 * Declares a private argument key that only this file can use.
 */
package com.galnorex.mesh.ui.fragments.group

private val ARG_PARAM1 = "param1"
