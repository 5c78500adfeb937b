/*
 * Declares an argument key constant that is private to this file.
 */
package com.galnorex.mesh.ui.fragments

private const val ARG_PARAM1 = "param1"
