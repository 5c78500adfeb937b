/*
 * Declares file-private argument keys param1 and param2 for this package.
 */
package com.galnorex.mesh.ui.fragments.timer

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
