/*
 * A polygon geo area: the base fields plus a list of corner Locations. The list is written after
 * the base fields, and the object is rebuilt through CREATOR.
 */
package jp.evvetro.android;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * PPGeoAreaの多角形の場合
 */
public class PPGeoAreaPolygon extends PPGeoArea {
    
    private final List<Location> apexLocationList;

    public PPGeoAreaPolygon(String geoAreaID, String geoAreaName, List<PPGeoAreaTag> tags, List<Location> apexLocationList) {
        super(geoAreaID, geoAreaName, tags);
        
        this.apexLocationList = apexLocationList;
    }
    
    private PPGeoAreaPolygon(Parcel in) {
        // Reads the base fields first, matching the order in writeToParcel.
        super(in);
        
        // Location.CREATOR pairs with writeTypedList. A null list is written as length -1 and read
        // back as null; a non-null list comes back as a new ArrayList.
        this.apexLocationList = in.createTypedArrayList(Location.CREATOR);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * 角の座標
     * @return 角の座標
     */
    public List<Location> getApexLocationList() {
        return this.apexLocationList;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // The corners are appended last, so any field added later must be written and read after
        // this list.
        parcel.writeTypedList( this.apexLocationList );
    }
    
    public static final Parcelable.Creator<PPGeoAreaPolygon> CREATOR = new Parcelable.Creator<PPGeoAreaPolygon>() {
        @Override
        public PPGeoAreaPolygon createFromParcel(Parcel in) {
            return new PPGeoAreaPolygon(in);
        }

        @Override
        public PPGeoAreaPolygon[] newArray(int size) {
            return new PPGeoAreaPolygon[size];
        }
    };
}
