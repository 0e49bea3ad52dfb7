/*
 * Holds one Pixabay search response as Gson maps it: the total and totalHits counts plus a list of
 * hit objects. It implements Parcelable so a response can be passed between Android components.
 * writeToParcel and the Parcel constructor must keep the same order: totalHits, then hits, then
 * total.
 */
package com.smart.television.launcher.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PixabayEntity implements Parcelable
{
    @Expose
    @SerializedName("totalHits")
    private Integer totalHits;
    @Expose
    @SerializedName("hits")
    private List<PixabayHits> hits = null;
    @Expose
    @SerializedName("total")
    private Integer total;

    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<PixabayEntity> CREATOR = new Creator<PixabayEntity>()
    {
        @Override
        public PixabayEntity createFromParcel(Parcel in)
        {
            return new PixabayEntity(in);
        }

        @Override
        public PixabayEntity[] newArray(int size)
        {
            return new PixabayEntity[size];
        }
    };

    protected PixabayEntity(Parcel in)
    {
        // The counts are boxed Integers that may be null, so readValue is used; it pairs with
        // writeValue, which records null as well.
        totalHits = ((Integer) in.readValue((Integer.class.getClassLoader())));
        // A fresh list is needed because readList adds into the list it is given.
        hits = new ArrayList<>();
        in.readList(hits, PixabayHits.class.getClassLoader());
        total = ((Integer) in.readValue((Integer.class.getClassLoader())));
    }

    public PixabayEntity()
    {
    }

    public PixabayEntity(Integer totalHits, List<PixabayHits> hits, Integer total)
    {
        // This explicit super() has no effect beyond the implicit call to Object's constructor.
        super();
        this.totalHits = totalHits;
        this.hits = hits;
        this.total = total;
    }

    public List<PixabayHits> getHits()
    {
        return hits;
    }

    public Integer getTotal()
    {
        return total;
    }

    public Integer getTotalHits()
    {
        return totalHits;
    }

    public void setHits(List<PixabayHits> hits)
    {
        this.hits = hits;
    }

    public void setTotal(Integer total)
    {
        this.total = total;
    }

    public void setTotalHits(Integer totalHits)
    {
        this.totalHits = totalHits;
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // The write order here must match the read order in the Parcel constructor, or the counts
        // and list would be read back into the wrong fields.
        parcel.writeValue(totalHits);
        parcel.writeList(hits);
        parcel.writeValue(total);
    }
}
