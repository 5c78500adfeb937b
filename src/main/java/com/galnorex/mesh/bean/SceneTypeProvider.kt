/*
 * Supplies scene-type names and icons for ItemTypeProvider, plus a fixed two-way mapping between
 * scene indexes 0–9 and their string keys.
 */
package com.galnorex.mesh.bean

import com.galnorex.ble.R
import com.galnorex.mesh.utils.project.FakeBeanCreateUtils

class SceneTypeProvider :ItemTypeProvider{

    override fun providerNamesId(): Int {
        return  R.array.scene_select_type
    }

    /**
     * Icon order follows the list from FakeBeanCreateUtils.createScenesSingleType(), one
     * editViewResource per item, not the array in providerIconsBig.
     */
    override fun providerIcons(): Array<Int> {
        return FakeBeanCreateUtils.createScenesSingleType().map { it.editViewResource }.toTypedArray()
    }

    fun providerIconsBig(): Array<Int> {
        return  arrayOf(R.drawable.scene_1_on, R.drawable.scene_2_on, R.drawable.scene_3_on, R.drawable.scene_4_on, R.drawable.scene_5_on, R.drawable.scene_6_on, R.drawable.scene_7_on, R.drawable.scene_8_on, R.drawable.scene_9_on, R.drawable.scene_10_on)
    }


    /**
     * Index 0 and anything outside 1–9 fall to "Game", so index 10 or -1 also gives "Game".
     */
    fun providerIconStrByIndex(index:Int):String{
           return  when(index){
                1->"Relax"
                2->"Dining"
                3->"Tv"
                4->"Romantic"
                5->"Sleep"
                6->"Wakeup"
                7->"Party"
                8->"Home"
                9->"Away"
                else -> "Game"
            }
    }

    /**
     * A null or unknown key returns 0, the same as "Game", so it maps back to "Game".
     */
    fun  providerIconIndexByIconStr(key:String?):Int{
        return  when(key){
                "Game"->0
                "Relax"->1
                "Dining"->2
                "Tv"->3
                "Romantic"->4
                "Sleep"->5
                "Wakeup"->6
                "Party"->7
                "Home"->8
                "Away"->9
                else ->  0
            }
    }


}
