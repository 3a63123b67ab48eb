/*
 * A geo area tag with an ID and a name, usable as a PPTagInf whose target directory name is always
 * "geoarea_tag_id". setParentGeoAreaResult links it to a PPGeoAreaResult, and getElement then
 * reaches the tagged geo area through that result. The ID, the name and the link all travel
 * through a Parcel.
 */
package jp.evvetro.android;

import android.os.Parcel;
import android.os.Parcelable;

public class PPGeoAreaTag implements Parcelable, PPTagInf {

    private final String geoAreaTagID;
    private final String geoAreaTagName;

    /**
     * This is the only mutable field. It starts null and stays null until setParentGeoAreaResult
     * is called.
     */
    private PPGeoAreaResult parentGeoAreaResult;

    public PPGeoAreaTag(String geoAreaTagID, String geoAreaTagName) {
        this.geoAreaTagID   = geoAreaTagID;
        this.geoAreaTagName = geoAreaTagName;
        this.parentGeoAreaResult = null;
    }

    private PPGeoAreaTag(Parcel in) {
        this.geoAreaTagID = in.readString();
        this.geoAreaTagName = in.readString();
        this.parentGeoAreaResult = in.readParcelable( PPGeoAreaResult.class.getClassLoader() );
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public PPElementInf getElement()
    {
        PPGeoAreaResult geoAreaResult = this.parentGeoAreaResult;
        
        if( geoAreaResult != null )
        {
            // The area is reached through the result rather than stored in the tag, so a tag with
            // no parent result has no element.
            return geoAreaResult.getPpGeoArea();
        } else {
            return null;
        }
    }
    
    /**
     * geoareaタグのID
     * @return geoareaタグのID
     */
    public String getGeoAreaTagID() {
        return this.geoAreaTagID;
    }

    /**
     * geoareaタグ名
     * @return geoareaタグ名
     */
    public String getGeoAreaTagName() {
        return this.geoAreaTagName;
    }
    
    @Override
    public String getTagId() {
        return getGeoAreaTagID();
    }
    
    @Override
    public String getTargetTagDir() {
        return "geoarea_tag_id";
    }
    
    public void setParentGeoAreaResult(PPGeoAreaResult parentResult)
    {
        this.parentGeoAreaResult = parentResult;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString( this.geoAreaTagID );
        parcel.writeString( this.geoAreaTagName );
        // writeParcelable writes the whole parent result, including its geo area and that area's
        // tags. A null parent is written as null and read back as null.
        parcel.writeParcelable( this.parentGeoAreaResult, flags );
    }

    public static final Parcelable.Creator<PPGeoAreaTag> CREATOR = new Parcelable.Creator<PPGeoAreaTag>() {
        @Override
        public PPGeoAreaTag createFromParcel(Parcel in) {
            return new PPGeoAreaTag(in);
        }

        @Override
        public PPGeoAreaTag[] newArray(int size) {
            return new PPGeoAreaTag[size];
        }
    };
}
