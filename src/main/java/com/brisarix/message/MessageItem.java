/*
 * Data for one message row, plus the slide view it was last bound to.
 */
package com.brisarix.message;

public class MessageItem {
    public int iconRes;
    public String title;
    public String msg;
    public int iRead;
    public SlidingDeleteSlideView slideView;

}
