/*
 * Holds one search result's image URL and author name as Gson fills them, and carries them across
 * a Parcel.
 */
package com.smart.television.launcher.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one search hit: the full-size image and the name of its author. Parcelable, so
 * PixabayEntity can parcel its list of hits.
 */
public class PixabayHits implements Parcelable
{
    @Expose
    @SerializedName("largeImageURL")
    private String largeImageURL;
    @Expose
    @SerializedName("user")
    private String user;

    /**
     * Android uses this to rebuild hits from a Parcel, including whole arrays of them.
     */
    public static final Creator<PixabayHits> CREATOR = new Creator<PixabayHits>()
    {
        @Override
        public PixabayHits createFromParcel(Parcel in)
        {
            return new PixabayHits(in);
        }

        @Override
        public PixabayHits[] newArray(int size)
        {
            return new PixabayHits[size];
        }
    };

    protected PixabayHits(Parcel in)
    {
        // Fields are read in the order writeToParcel writes them, URL then user; changing one
        // order without the other swaps the values.
        largeImageURL = in.readString();
        user = in.readString();
    }

    public String getLargeImageURL()
    {
        return largeImageURL;
    }

    public String getUser()
    {
        return user;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are parcelled, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(largeImageURL);
        parcel.writeString(user);
    }
}
