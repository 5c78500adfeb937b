package com.brisarix.v700;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The text messages received from the management centre, oldest first, held for the process.
 * MessageActivity lists them by index and marks or removes them by the same index.
 */
public class TextLogger {

    /**
     * One message: when it came in (milliseconds since the epoch), its text, and iRead 0 while
     * unread, 1 once read.
     */
    public static class data {
        public long date;
        public String text;
        public int iRead;
    }

    public static final List<data> logger = Collections.synchronizedList(new ArrayList<data>());

    public static void setRead(int index) {
        synchronized (logger) {
            if (index >= 0 && index < logger.size()) {
                logger.get(index).iRead = 1;
            }
        }
    }

    public static void remove(int index) {
        synchronized (logger) {
            if (index >= 0 && index < logger.size()) {
                logger.remove(index);
            }
        }
    }

    public static void removeAll() {
        logger.clear();
    }
}
