/*
 * A circular geo area: the base fields plus a center Location and an int radius. The center and
 * radius are parceled after the base fields, and the object is rebuilt through CREATOR.
 */
package jp.evvetro.android;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * PPGeoAreaの円の場合
 */
public class PPGeoAreaCircle extends PPGeoArea {
    
    /**
     * 中心座標
     */
    private final Location geoAreaLocation;
    
    /**
     * 半径
     */
    private final int radius;
    
    public PPGeoAreaCircle(String geoAreaID, String geoAreaName, List<PPGeoAreaTag> tags, Location geoAreaLocation, int radius) {
        super(geoAreaID, geoAreaName, tags);
        
        this.geoAreaLocation = geoAreaLocation;
        this.radius = radius;
    }
    
    private PPGeoAreaCircle(Parcel in) {
        // The base constructor must read first, because writeToParcel writes the base fields
        // before the center and the radius.
        super(in);
        
        // The center travels through writeValue and readValue, which tag the value's type, so a
        // null center comes back as null.
        this.geoAreaLocation = (Location) in.readValue(Location.class.getClassLoader());
        this.radius = in.readInt();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public Location getGeoAreaLocation() {
        return this.geoAreaLocation;
    }
    
    public int getRadius() {
        return this.radius;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // The order here must match the Parcel constructor: center first, then radius.
        parcel.writeValue( this.geoAreaLocation );
        parcel.writeInt( this.radius );
    }
    
    public static final Parcelable.Creator<PPGeoAreaCircle> CREATOR = new Parcelable.Creator<PPGeoAreaCircle>() {
        @Override
        public PPGeoAreaCircle createFromParcel(Parcel in) {
            return new PPGeoAreaCircle(in);
        }

        @Override
        public PPGeoAreaCircle[] newArray(int size) {
            return new PPGeoAreaCircle[size];
        }
    };
}
