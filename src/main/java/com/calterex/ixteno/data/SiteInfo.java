package com.calterex.ixteno.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains a mesh ID and the UUIDs of its gateways.
 *
 */
public class SiteInfo implements Parcelable
{
    public String meshId;
    /**
     * Starts empty so the data constructor can append to it. The Parcel constructor replaces it.
     */
    public List<String> gatewayUuids = new ArrayList<String>();

    /**
     * Create and instantiate a new SiteInfo object from a Parcel.
     *
     * @param in A Parcel containing a data representation of a SiteInfo object to be
     *            instantiated.
     */
    public SiteInfo(Parcel in)
    {
        this.meshId = in.readString();
        // Read after meshId, matching the order writeToParcel uses.
        this.gatewayUuids = in.readArrayList(String.class.getClassLoader());
    }
    
    /**
     * Create and initialize a new SiteInfo object from supplied data.
     *
     * @param meshId       The mesh ID.
     * @param gatewayUuids The gateway UUIDs.
     */
    public SiteInfo(String meshId, List<String> gatewayUuids)
    {
        this.meshId = meshId;
        // Copies the given UUIDs into this object's own list. A null list throws
        // NullPointerException.
        this.gatewayUuids.addAll(gatewayUuids);
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.meshId);
        dest.writeList(this.gatewayUuids);
    }

    /**
     * Returns the number of contents within any special objects this object may
     * have.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * Static method to create objects of this type.
     */
    public static final Parcelable.Creator<SiteInfo> CREATOR = new Parcelable.Creator<SiteInfo>() {
        public SiteInfo createFromParcel(Parcel in) {
            return new SiteInfo(in);
        }

        public SiteInfo[] newArray(int size) {
            return new SiteInfo[size];
        }
    };
}
