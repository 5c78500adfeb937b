@file:JvmName("SceneContainerFragmentKt")

package com.galnorex.mesh.ui.fragments.scene

/**
 * A simple [Fragment] subclass.
 * Use the [SceneContainerFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
