/*
 * Records one visit session for a geo area: its session ID, its start and last-update times, a
 * dwell time, whether the device is still at the area or has left it, and the PPGeoArea itself.
 * All fields are final and set once, either by the public constructor or from a Parcel through
 * CREATOR. The getters return the fields as stored.
 */
package jp.evvetro.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PPGeoAreaResult implements Parcelable {
    
    public enum PPGeoAreaResultStatus {
        /** このジオエリアと接触中 */
        PP_GEO_AREA_RESULT_STATUS_AT,
        /** このジオエリアと離脱 */
        PP_GEO_AREA_RESULT_STATUS_LEFT,
    }
    
    private final String geoAreaSessionID;
    private final Date startTime;
    private final Date lastUpdateTime;
    private final long dwellTime;
    private final PPGeoAreaResultStatus status;
    private final PPGeoArea ppGeoArea;
    
    public PPGeoAreaResult(String geoAreaSessionID, Date startTime, Date lastUpdateTime, long dwellTime, PPGeoAreaResultStatus status, PPGeoArea ppGeoArea) {
        this.geoAreaSessionID = geoAreaSessionID;
        this.startTime = startTime;
        this.lastUpdateTime = lastUpdateTime;
        this.dwellTime = dwellTime;
        this.status = status;
        this.ppGeoArea = ppGeoArea;
    }
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other corrupts every field that follows.
     */
    private PPGeoAreaResult(Parcel in) {
        this.geoAreaSessionID = in.readString();
        // The dates and the status enum go through writeValue, which serializes them, so null
        // values round-trip as null.
        this.startTime = (Date) in.readValue(Date.class.getClassLoader());
        this.lastUpdateTime = (Date) in.readValue(Date.class.getClassLoader());
        this.dwellTime = in.readLong();
        this.status = (PPGeoAreaResultStatus) in.readValue(PPGeoAreaResultStatus.class.getClassLoader());
        // readValue finds the concrete class written for the area, such as PPGeoAreaCircle or
        // PPGeoAreaPolygon, and rebuilds it through that class's CREATOR. The abstract base has no
        // CREATOR of its own.
        this.ppGeoArea = (PPGeoArea) in.readValue(PPGeoArea.class.getClassLoader());
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ジオエリアセッションの滞在時間
     */
    public long getDwellTime() {
        return this.dwellTime;
    }

    /**
     * geoareaセッションのID
     */
    public String getGeoAreaSessionID() {
        return this.geoAreaSessionID;
    }

    /**
     * 最終更新日時
     */
    public Date getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    /**
     * 検知したgeoareaの情報
     */
    public PPGeoArea getPpGeoArea() {
        return this.ppGeoArea;
    }

    /**
     * geoareaセッションの開始時間
     */
    public Date getStartTime() {
        return this.startTime;
    }
    
    /**
     * 自身のステータス
     */
    public PPGeoAreaResultStatus getStatus() {
        return this.status;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(geoAreaSessionID);
        parcel.writeValue(startTime);
        parcel.writeValue(lastUpdateTime);
        parcel.writeLong(dwellTime);
        parcel.writeValue(status);
        parcel.writeValue(ppGeoArea);
    }

    public static final Parcelable.Creator<PPGeoAreaResult> CREATOR = new Parcelable.Creator<PPGeoAreaResult>() {
        @Override
        public PPGeoAreaResult createFromParcel(Parcel in) {
            return new PPGeoAreaResult(in);
        }

        @Override
        public PPGeoAreaResult[] newArray(int size) {
            return new PPGeoAreaResult[size];
        }
    };
}
