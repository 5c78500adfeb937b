/*
 * Holds the metadata of one gateway file and passes it between Android components as a Parcelable.
 * The Parcel constructor must read fields in the same order that writeToParcel writes them:
 * deletePolicy, mimeType, revision, then size. Otherwise values land in the wrong fields.
 */
package com.calterex.ixteno.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GatewayFileInfo implements Parcelable
{
    public String deletePolicy;     /* The file deletion policy */
    public String mimeType;         /* Multipurpose Internet Mail Extensions (MIME) type */
    public int revision;            /* Revision number */
    public int size;                /* File size */

    public GatewayFileInfo(String deletePolicy, String mimeType, int revision, int size) {
        this.deletePolicy = deletePolicy;
        this.mimeType = mimeType;
        this.revision = revision;
        this.size = size;
    }

    /**
     * Strings come back null if null was written, since Parcel.writeString accepts null.
     */
    public GatewayFileInfo(Parcel in) {
        deletePolicy = in.readString();
        mimeType = in.readString();
        revision = in.readInt();
        size = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<GatewayFileInfo> CREATOR = new Parcelable.Creator<GatewayFileInfo>() {
        public GatewayFileInfo createFromParcel(Parcel in) {
            return new GatewayFileInfo(in);
        }

        public GatewayFileInfo[] newArray(int size) {
            return new GatewayFileInfo[size];
        }
    };

    /**
     * Zero means the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deletePolicy);
        dest.writeString(mimeType);
        dest.writeInt(revision);
        dest.writeInt(size);
    }
}
