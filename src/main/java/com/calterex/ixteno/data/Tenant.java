/*
 * Holds a tenant's id, name and state, and flattens them into a Parcel and back so a Tenant can be
 * rebuilt on the other side of a Bundle. writeToParcel writes the two strings and then the state's
 * ordinal, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.calterex.ixteno.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.calterex.ixteno.ConfigCloudApi;

/**
 * A cloud tenant: its id, name and state. Travels in Bundles like {@link Site}.
 */
public final class Tenant implements Parcelable
{
    public String tenantId;

    public String name;

    public ConfigCloudApi.TenantState state;

    public Tenant(String tenantId, String name, ConfigCloudApi.TenantState state)
    {
        this.tenantId = tenantId;
        this.name = name;
        this.state = state;
    }

    public Tenant(Parcel in)
    {
        this.tenantId = in.readString();
        this.name = in.readString();
        // The int is an index into TenantState.values(), so reordering that enum changes what a
        // written parcel means, and an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        this.state = ConfigCloudApi.TenantState.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.tenantId);
        dest.writeString(this.name);
        // This must stay in step with the reads in Tenant(Parcel): string, string, then int. state
        // must be non-null here because ordinal() is called on it.
        dest.writeInt(this.state.ordinal());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<Tenant> CREATOR = new Parcelable.Creator<Tenant>() {
        public Tenant createFromParcel(Parcel in) {
            return new Tenant(in);
        }

        public Tenant[] newArray(int size) {
            return new Tenant[size];
        }
    };
}
