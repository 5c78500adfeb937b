package com.calterex.csrmeshdemo2.data.model.places;

/**
 * A row of the place list in the navigation drawer: a section header or an entry.
 */
public interface PlaceItem {

    boolean isSection();
}
