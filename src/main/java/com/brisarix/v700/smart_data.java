package com.brisarix.v700;

/**
 * Holds the last reported device state: for each zone up to eight lights, two curtain slots, an
 * air unit and a floor heater, plus the scene and the kitchen readings, all written by
 * smart.update_data.
 */
public class smart_data {

    public class __zone {
        public class __light {
            public int[] onoff = new int[8];
        }

        public class __curtain {
            public int[] onoff = new int[2];
            public int[] index = new int[2];
        }

        public class __Air {
            /**
             * Stays -1 until the first update_data for this zone, which writes 0 for any missing
             * key.
             */
            public int onoff = -1;
            public int index = -1;
            public int mode = -1;
        }

        public class __fHeater {
            public int onoff = -1;
        }

        public __light light;
        public __curtain curtain;
        public __Air air;
        public __fHeater fHeater;

        public __zone() {
            light = new __light();
            curtain = new __curtain();
            air = new __Air();
            fHeater = new __fHeater();
        }
    }

    public class Kitchen {
        public int temperature = 0;
        public int humidity = 0;
        /**
         * Nine slots, matching the kitchen/s0 to s8 keys that smart.update_data reads.
         */
        public int[] devices = new int[9];
    }

    /**
     * Stays -1 until a message carrying a scene arrives.
     */
    public int scene = -1;
    public Kitchen kitchen = null;
    public __zone[] zone;

    public smart_data() {
        zone = new __zone[20];

        for(int i=0; i<20; i++) {
            zone[i] = new __zone();
        }
        kitchen = new Kitchen();
    }
}
