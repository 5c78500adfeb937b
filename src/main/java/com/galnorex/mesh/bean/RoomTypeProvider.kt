/*
 * Resolves room-type names to drawables by index: a name is found in a string array read from
 * resources, and its position selects an entry from one of four parallel fourteen-entry arrays of
 * edit icons, selected icons, normal-size icons and backgrounds. Three lookups try
 * room_select_type first and then room_select_type_en, providerIconByName uses only
 * room_select_type, and providerBgByName uses only room_select_type_en. Each lookup rereads the
 * string array from the given Context, so results follow that Context's resources.
 */
package com.galnorex.mesh.bean

import android.content.Context

import com.galnorex.ble.R

class RoomTypeProvider : ItemTypeProvider {

    override fun providerIcons(): Array<Int> =
        arrayOf(
            R.drawable.room_edit_bedroom,//0
            R.drawable.room_edit_living_room,
            R.drawable.room_edit_bathroom,
            R.drawable.room_edit_library,
            R.drawable.room_edit_office,
            R.drawable.room_edit_studio,
            R.drawable.room_edit_dinning_room,
            R.drawable.room_edit_kitchen,
            R.drawable.room_edit_toilet,
            R.drawable.room_edit_laundry,
            R.drawable.room_edit_garage,//10
            R.drawable.room_edit_pool,
            R.drawable.room_backyard,
            R.drawable.room_front_yard
        )


    /**
     * get room edit icon by room type name
     */
    fun providerIconByName(context: Context, name: String): Int {
        val roomTypes: Array<String> = context.resources.getStringArray(
            providerNamesId()
        )
        // Looks only in room_select_type. A name missing there makes indexOf return -1, and the
        // array access then throws ArrayIndexOutOfBoundsException, so the name must be one of
        // those entries.
        return providerIcons()[roomTypes.indexOf(
            name
        )]

    }

    /**
     * Same index order as providerIcons; for example, index 10 is garage in both.
     */
    fun providerSelectIcons(): Array<Int> =
        arrayOf(
            R.drawable.room_selected_bedroom_on,//0
            R.drawable.room_selected_living_room_on,
            R.drawable.room_selected_bathroom_on,
            R.drawable.room_selected_library_on,
            R.drawable.room_selected_office_on,
            R.drawable.room_selected_studio_on,
            R.drawable.room_selected_dinning_room_on,
            R.drawable.room_selected_kitchen_on,
            R.drawable.room_selected_toilet_on,
            R.drawable.room_selected_laundry_on,
            R.drawable.room_selected_garage_on,//10
            R.drawable.room_selected_pool_on,
            R.drawable.room_selected_on_backyard,
            R.drawable.room_selected_on_front_yard
        )


    /**
     * get room selected icon by room type name, falling back to the English names
     */
    fun providerSelectIconByName(context: Context, name: String): Int {
        val roomTypes: Array<String> = context.resources.getStringArray(
            providerNamesId()
        )
        // indexOf runs twice on the same array. A match returns at once, so room_select_type_en is
        // read only when the name is absent here.
        if (roomTypes.indexOf(name) >= 0)
            return providerSelectIcons()[roomTypes.indexOf(
                name
            )]
        val roomTypes1: Array<String> = context.resources.getStringArray(
            R.array.room_select_type_en
        )
        // A name found in neither array gives -1 here, and the access throws
        // ArrayIndexOutOfBoundsException.
        return providerSelectIcons()[roomTypes1.indexOf(
            name
        )]
    }

    /**
     * get room type index by name, falling back to the English names
     */
    fun providerSelectIconIndexByName(context: Context, name: String): Int {
        val roomTypes: Array<String> = context.resources.getStringArray(
            providerNamesId()
        )
        if (roomTypes.indexOf(name) >= 0)
            return roomTypes.indexOf(
                name
            )
        val roomTypes1: Array<String> = context.resources.getStringArray(
            R.array.room_select_type_en
        )
        // Returns -1 when the name is in neither array. Unlike the icon lookups, this does not
        // throw, so callers must check the result before indexing with it.
        return roomTypes1.indexOf(
            name
        )
    }


    fun providerDefaultBg(): Array<Int> =
        arrayOf(
            R.drawable.room_bg_bedroom,//0
            R.drawable.room_bg_living_room,
            R.drawable.room_bg_bathroom,
            R.drawable.room_bg_lounge,
            R.drawable.room_bg_stairwell,
            R.drawable.room_bg_study,
            R.drawable.room_bg_kitchendining,
            R.drawable.room_bg_kitchen,
            R.drawable.room_bg_ensuite,
            R.drawable.room_bg_laundry,
            R.drawable.room_bg_garage,//10
            R.drawable.room_bg_yongchi,
            R.drawable.backyard,
            R.drawable.frontyard
        )

    fun providerNormalSizeIcons(): Array<Int> =
        arrayOf(
            R.drawable.room_bedroom_on,//0
            R.drawable.room_living_room_on,
            R.drawable.room_bathroom_on,
            R.drawable.room_library_on,
            R.drawable.room_office_on,
            R.drawable.room_studio_on,
            R.drawable.room_dinning_room_on,
            R.drawable.room_kitchen_on,
            R.drawable.room_toilet_on,
            R.drawable.room_laundry_on,
            R.drawable.room_garage_on,//10
            R.drawable.room_pool_on,
            R.drawable.room_on_backyard,
            R.drawable.room_on_front_yard
        )

    /**
     * get room normal size icon by room type name; unknown names give the first icon
     */
    fun providerNormalSizeByName(context: Context, name: String): Int {
        val roomTypes: Array<String> = context.resources.getStringArray(
            providerNamesId()
        )
        if (roomTypes.indexOf(name) >= 0)
            return providerNormalSizeIcons()[roomTypes.indexOf(
                name
            )]
        val roomTypes1: Array<String> = context.resources.getStringArray(
            R.array.room_select_type_en
        )
        // This guard keeps -1 from reaching the array access; without it, an unmatched name would
        // throw ArrayIndexOutOfBoundsException.
        if (roomTypes1.indexOf(name) < 0)
            return providerNormalSizeIcons()[0]
        return providerNormalSizeIcons()[roomTypes1.indexOf(
            name
        )]
    }

    /**
     * get room bg icon by name
     */
    fun providerBgByName(context: Context, name: String): Int {
        // Matches only against room_select_type_en, so a name taken from room_select_type falls
        // back to index 0 unless it also appears in this array.
        val roomTypes: Array<String> = context.resources.getStringArray(
            R.array.room_select_type_en
        )
        val roomBgs = providerDefaultBg()
        var bgIndex = 0
        // Scans every entry without breaking, so with duplicate names the last match wins. No
        // match leaves bgIndex at 0, which gives room_bg_bedroom.
        for (index in roomTypes.indices) {
            if (roomTypes[index] == name) {
                bgIndex = index
            }
        }
        return roomBgs[bgIndex]
    }

    /**
     * The names array whose positions index the icon arrays on the first lookup attempt; callers
     * read it through Context.resources.
     */
    override fun providerNamesId(): Int = R.array.room_select_type

}
