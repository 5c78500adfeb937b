package com.calterex.csrmeshdemo2.data.model;

/**
 * An area of a place: a mesh group with a name. id is the database row (-1 until stored);
 * areaID is the mesh group id that devices list in their groups.
 */
public class Area {

    private int id = -1;
    private int areaID;
    private String name;
    private boolean isFavorite;
    private int placeID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAreaID() {
        return areaID;
    }

    public void setAreaID(int areaID) {
        this.areaID = areaID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getPlaceID() {
        return placeID;
    }

    public void setPlaceID(int placeID) {
        this.placeID = placeID;
    }

    /**
     * Two areas are equal when they are the same stored row (same database id).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Area)) return false;
        return id == ((Area) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
