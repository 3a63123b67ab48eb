/*
 * Abstract base for a geo area with an ID, a name and a tag list. Other code sees it as a
 * PPElementInf whose ID is the geo area ID and whose kind is always "geoarea". It writes its three
 * fields to a Parcel; subclasses call super first, append their own fields, and supply
 * describeContents and CREATOR.
 */
package jp.evvetro.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public abstract class PPGeoArea implements Parcelable, PPElementInf {
  
    private final String geoAreaID;
    private final List<PPGeoAreaTag> tags;
    private final String geoAreaName;

    public PPGeoArea(String geoAreaID, String geoAreaName, List<PPGeoAreaTag> tags) {
        this.geoAreaID = geoAreaID;
        this.tags = tags;
        this.geoAreaName = geoAreaName;
    }
    
    /**
     * Reads in the same order that writeToParcel writes: ID, tags, then name.
     */
    protected PPGeoArea(Parcel in) {
        this.geoAreaID = in.readString();
        this.tags = in.createTypedArrayList(PPGeoAreaTag.CREATOR);
        this.geoAreaName = in.readString();
    }

    public String getGeoAreaID() {
        return this.geoAreaID;
    }

    public String getGeoAreaName() {
        return this.geoAreaName;
    }
    
    @Override
    public String getId() {
        return this.getGeoAreaID();
    }

    @Override
    public String getKind() {
        return "geoarea";
    }

    public List<PPGeoAreaTag> getTags() {
        return this.tags;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString( this.geoAreaID );
        parcel.writeTypedList( this.tags );
        parcel.writeString( this.geoAreaName );
    }
}
