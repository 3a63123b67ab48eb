/*
 * Holds one iBeacon's uuid, major and minor, stores the name and tag list in fields inherited from
 * PPiBeacon, and builds the beacon ID from those three identifiers.
 */
package jp.evvetro.android;

import android.text.TextUtils;

import java.util.List;

public final class PPAppleiBeacon extends PPiBeacon {
    
	private static final long serialVersionUID = 1L;

    private final String uuid;
    private final int major;
    private final int minor;
  
    public PPAppleiBeacon(String uuid, int major, int minor, String name, List<PPiBeaconTag> tags) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.name = name;
        this.tags = tags;
    }
    
    @Override
    public final String getBeaconID() {
        final String beaconID;
        // A uuid made only of digits yields an empty ID. Any other uuid is joined to major and
        // minor with underscores, so uuid "AB-12", major 3 and minor 7 give "AB-12_3_7".
        if ( TextUtils.isDigitsOnly(this.uuid) ) {
            beaconID = "";
        } else {
            beaconID = this.uuid+"_"+this.major+"_"+this.minor;
        }
        return beaconID;
    }

    public final int getMajor() {
        return this.major;
    }

    public final int getMinor() {
        return this.minor;
    }

    public final String getUUID() {
        return this.uuid;
    }
}
