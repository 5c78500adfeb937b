@file:JvmName("SceneEditNewFragmentKt")

package com.galnorex.mesh.ui.fragments.scene

/**
 * A simple [Fragment] subclass.
 * Use the [SceneEditNewFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
private const val ARG_PARAM1 = "param1"
