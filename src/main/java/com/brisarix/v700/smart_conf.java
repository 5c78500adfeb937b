/*
 * Holds the configured layout of 20 zones, each with a type and counts for lights, curtains and
 * air units, plus a shared table of display names for the first seven zones.
 */
package com.brisarix.v700;

import android.content.Context;

import com.galnorex.ble.R;

public class smart_conf {

    public class __zone {

        public class __light {
            /**
             * max is initialised before type, so the array gets eight slots; later changes to max
             * do not resize it.
             */
            public int max = 8;
            public int[] type = new int[max];

        }

        public class __curtain {
            public int max = 1;
        }

        public class Air{
            public int max = 1;
        }

        public int type;        /* 类型 */
        public __light    light = new __light();
        public __curtain  curtain = new __curtain();
        public Air air = new Air();

        public __zone() {

        }
    }

    public int index;
    public __zone[] zone;

    /**
     * Static and shared by all instances; each construction overwrites the defaults with strings
     * from the resources.
     */
    public static String[] zoneName = { "Living", "Dining", "Bedroom", "Hall", "Study", "Kitchen", "Corridor"};

    public smart_conf(Context mContext) {
        zone = new __zone[20];
        for(int i=0; i<20; i++) {
            zone[i] = new __zone();
        }
        zoneName[0] = mContext.getString(R.string.room0);
        zoneName[1] = mContext.getString(R.string.room1);
        zoneName[2] = mContext.getString(R.string.room2);
        zoneName[3] = mContext.getString(R.string.room3);
        zoneName[4] = mContext.getString(R.string.room4);
        zoneName[5] = mContext.getString(R.string.room5);
        zoneName[6] = mContext.getString(R.string.room6);
    }
}
