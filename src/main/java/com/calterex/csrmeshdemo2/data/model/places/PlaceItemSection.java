/*
 * Holds a header row's fixed title; isSection answering true is what sets it apart from
 * PlaceItemEntry rows, which answer false.
 */
package com.calterex.csrmeshdemo2.data.model.places;

/**
 * A section header of the place list.
 */
public class PlaceItemSection implements PlaceItem {

    private final String title;

    public PlaceItemSection(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
