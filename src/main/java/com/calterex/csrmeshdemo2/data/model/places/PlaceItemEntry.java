package com.calterex.csrmeshdemo2.data.model.places;

import com.calterex.csrmeshdemo2.data.model.Place;

/**
 * An entry of the place list: a stored place, or the "create new place" button (which has a
 * label and no place).
 */
public class PlaceItemEntry implements PlaceItem {

    private final Place place;
    private final String label;
    private final boolean createNewButton;

    public PlaceItemEntry(Place place) {
        this.place = place;
        this.label = null;
        this.createNewButton = false;
    }

    public PlaceItemEntry(String label, boolean createNewButton) {
        this.place = null;
        this.label = label;
        this.createNewButton = createNewButton;
    }

    public Place getPlace() {
        return place;
    }

    /**
     * The place's name, or the label of a button entry.
     */
    public String getPlaceName() {
        return place != null ? place.getName() : label;
    }

    /**
     * The owner line of the row. Places store no owner, so it is empty for every entry.
     */
    public String getOwner() {
        return "";
    }

    public boolean isCreateNewButton() {
        return createNewButton;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
