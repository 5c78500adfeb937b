package com.calterex.ixteno.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.calterex.ixteno.ConfigCloudApi;
import com.calterex.internal.mesh.client.api.model.SiteInfoObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Data class that represents a site. The site name (label) and site ID can be
 * set or retrieved, as can be the {@link ConfigCloudApi.SiteState}, and a list of meshes in
 * this site.
 */
public final class Site implements Parcelable
{
    public String name;

    public String siteId;

    public ConfigCloudApi.SiteState state;

    /* The list of Meshes in the site */
    public List<SiteInfoObject> meshes;


    /**
     * Create and instantiate a new Site object from a Parcel.
     *
     * @param in A Parcel containing a data representation of a Site object to be
     *            instantiated.
     */
    public Site(Parcel in)
    {
        this.meshes = new ArrayList<SiteInfoObject>();
        this.name = in.readString();
        this.siteId = in.readString();
        // The state travels as its ordinal, so reordering the SiteState constants changes what
        // existing parcels decode to. An unknown ordinal throws ArrayIndexOutOfBoundsException.
        this.state = ConfigCloudApi.SiteState.values()[in.readInt()];
        // List elements are loaded with SiteInfoObject's class loader.
        this.meshes = in.readArrayList(SiteInfoObject.class.getClassLoader());
    }

    /**
     * Create and initialize a new Site object from supplied data.
     *
     * @param name    The label of the new site.
     * @param siteId  The siteId of the new site.
     * @param state   The {@link ConfigCloudApi.SiteState} of the new site.
     * @param lstMeshes The list of meshes in the site
     */
    public Site(String name, String siteId, ConfigCloudApi.SiteState state, List<SiteInfoObject> lstMeshes)
    {
        this.meshes = new ArrayList<SiteInfoObject>();
        this.name = name;
        this.siteId = siteId;
        this.state = state;
        // Copies the caller's entries into this site's own list, so later changes to lstMeshes do
        // not show here. A null list throws.
        this.meshes.addAll(lstMeshes);
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags niether used nor supported by this implementation.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.name);
        dest.writeString(this.siteId);
        // state must be non-null when parcelling, or ordinal() throws.
        dest.writeInt(this.state.ordinal());
        dest.writeList(this.meshes);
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
    public static final Parcelable.Creator<Site> CREATOR = new Parcelable.Creator<Site>() {
        public Site createFromParcel(Parcel in) {
            return new Site(in);
        }

        public Site[] newArray(int size) {
            return new Site[size];
        }
    };

}
