/*
 * Names the JVM facade class and holds one private argument key.
 */
@file:JvmName("SceneAddFragmentKt")

package com.galnorex.mesh.ui.fragments.scene

private const val ARG_PARAM1 = "param1"
