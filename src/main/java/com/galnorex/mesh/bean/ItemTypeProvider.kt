/*
 * Contract pairing an icon array with a string-array resource of names.
 */
package com.galnorex.mesh.bean

interface ItemTypeProvider {

    fun providerIcons(): Array<Int>

    fun providerNamesId(): Int


}
