/*
 * A beacon identified by its product number, with a name, a tag list and a battery level. Its own
 * name and tag fields back the overridden getName and getTags.
 */
package jp.evvetro.android;

import java.util.List;

import jp.evvetro.android.obfuscated.model.BeaconTag;
import jp.evvetro.android.obfuscated.session2.VisitRecordBase;

/**
 * PPiBeaconのpp_beacons編を格納するクラス
 */
public final class PPPPBeacon extends PPiBeacon {

	private static final long serialVersionUID = 1L;

    private final String productNo;
    private final List<PPiBeaconTag> tags;
    private final int remainingBattery;
    private final String name;
    
    public PPPPBeacon(String productNo, String name, List<BeaconTag> tags, int remainingBattery) {
    	// VisitRecordBase.toBeaconTags converts the BeaconTag entries to PPiBeaconTag; a null list
    	// stays null.
    	this.tags = tags!=null ? VisitRecordBase.toBeaconTags(tags) : null;
        this.remainingBattery = remainingBattery;
        this.productNo = productNo;
        this.name = name;
    }
    
    /**
     * ビーコンの最終報告時の電池残量
     */
    public final String getBatteryStr() {
        // The battery int is returned as text, so 80 gives "80".
        return String.valueOf(remainingBattery);
    }
    
    @Override
    public final String getBeaconID() {
        // The beacon ID is the product number itself.
        return this.productNo;
    }

    @Override
    public final String getName() {
        return name;
    }

    /**
     * プロダクトNo.
     */
    public final String getProductNo() {
        return this.productNo;
    }
    
    /**
     * ビーコンの発見時に通知される紐づいたタグの情報
     */
    @Override
    public final List<PPiBeaconTag> getTags() {
        return this.tags;
    }
}
