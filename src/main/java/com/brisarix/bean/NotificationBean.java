/*
 * Plain holder for a notification's type, title and message, defaulting to 0 and empty text.
 */
package com.brisarix.bean;

public class NotificationBean {
    public Integer type = 0;
    public String title = "";
    public String message="";
}
