/*
 * Picks marker drawables for a map item from its type code and rating. The rating selects one of
 * three tiers: 4.0 and above use the "_0" set, 3.0 up to but not including 4.0 the "_1" set, and
 * anything lower the "_2" set. Within a tier, the type selects the spot (see, eat, other), event
 * or hotel pin, paired with the checkpin drawables of that same tier. The item's position always
 * comes from converting the Japanese integer coordinates to LatLng.
 */
package net.brisavik.android.kankou.maps;

import net.brisavik.android.kankou.R;

public class KankouItemFactory {

    /**
     * Type codes compared exactly in the switches below; any other value leaves the item without
     * marker info.
     */
    public static final int TYPE_SPOT_SEE = 1;
    public static final int TYPE_SPOT_EAT = 2;
    public static final int TYPE_SPOT_OTHER = 4;

    public static final int TYPE_EVENT = 10;

    public static final int TYPE_HOTEL = 20;

    /**
     * rating is unboxed in the comparisons, so it must not be null. Example: rating 3.5 with
     * TYPE_EVENT gives event_1 and checkpin_1, while exactly 4.0 already takes the top tier.
     */
    public static MapV2Util.OverlayItem createKankouItem(int type, Double rating, long latitude, long longitude) {
        MapV2Util.OverlayItem item = new MapV2Util.OverlayItem();
        // latitude and longitude are narrowed to int, so they must fit in int range to convert
        // correctly.
        item.setLatLng(GeoPointUtils.toWorldGeoPoint((int)latitude, (int)longitude));
        if (rating >= 4.0) {
            switch (type) {
                case TYPE_SPOT_SEE:
                    // Each call passes the pin, its _hl variant, and the checkpin pair of the same
                    // tier.
                    item.setMarkerInfo(R.drawable.spot_0_0, R.drawable.spot_0_0_hl,
                            R.drawable.checkpin_0, R.drawable.checkpin_0_hl);
                    break;
                case TYPE_SPOT_EAT:
                    item.setMarkerInfo(R.drawable.spot_1_0, R.drawable.spot_1_0_hl,
                            R.drawable.checkpin_0, R.drawable.checkpin_0_hl);
                    break;
                case TYPE_SPOT_OTHER:
                    item.setMarkerInfo(R.drawable.spot_2_0, R.drawable.spot_2_0_hl,
                            R.drawable.checkpin_0, R.drawable.checkpin_0_hl);
                    break;
                case TYPE_EVENT:
                    item.setMarkerInfo(R.drawable.event_0, R.drawable.event_0_hl,
                            R.drawable.checkpin_0, R.drawable.checkpin_0_hl);
                    break;
                case TYPE_HOTEL:
                    item.setMarkerInfo(R.drawable.pin_yado_0, R.drawable.pin_yado_0_hl,
                            R.drawable.checkpin_0, R.drawable.checkpin_0_hl);
                    break;
                // An unknown type leaves marker info unset, but the item is still returned with
                // its position.
                default:
                    break;
            }
        } else if (rating >= 3.0) {
            // Ratings from 3.0 up to but not including 4.0.
            switch (type) {
                case TYPE_SPOT_SEE:
                    item.setMarkerInfo(R.drawable.spot_0_1, R.drawable.spot_0_1_hl,
                            R.drawable.checkpin_1, R.drawable.checkpin_1_hl);
                    break;
                case TYPE_SPOT_EAT:
                    item.setMarkerInfo(R.drawable.spot_1_1, R.drawable.spot_1_1_hl,
                            R.drawable.checkpin_1, R.drawable.checkpin_1_hl);
                    break;
                case TYPE_SPOT_OTHER:
                    item.setMarkerInfo(R.drawable.spot_2_1, R.drawable.spot_2_1_hl,
                            R.drawable.checkpin_1, R.drawable.checkpin_1_hl);
                    break;
                case TYPE_EVENT:
                    item.setMarkerInfo(R.drawable.event_1, R.drawable.event_1_hl,
                            R.drawable.checkpin_1, R.drawable.checkpin_1_hl);
                    break;
                case TYPE_HOTEL:
                    item.setMarkerInfo(R.drawable.pin_yado_1, R.drawable.pin_yado_1_hl,
                            R.drawable.checkpin_1, R.drawable.checkpin_1_hl);
                    break;
                default:
                    break;
            }
        } else {
            // Every rating below 3.0 lands here, including 0.0 from a missing rating and NaN,
            // because comparisons with NaN are false.
            switch (type) {
                case TYPE_SPOT_SEE:
                    item.setMarkerInfo(R.drawable.spot_0_2, R.drawable.spot_0_2_hl,
                            R.drawable.checkpin_2, R.drawable.checkpin_2_hl);
                    break;
                case TYPE_SPOT_EAT:
                    item.setMarkerInfo(R.drawable.spot_1_2, R.drawable.spot_1_2_hl,
                            R.drawable.checkpin_2, R.drawable.checkpin_2_hl);
                    break;
                case TYPE_SPOT_OTHER:
                    item.setMarkerInfo(R.drawable.spot_2_2, R.drawable.spot_2_2_hl,
                            R.drawable.checkpin_2, R.drawable.checkpin_2_hl);
                    break;
                case TYPE_EVENT:
                    item.setMarkerInfo(R.drawable.event_2, R.drawable.event_2_hl,
                            R.drawable.checkpin_2, R.drawable.checkpin_2_hl);
                    break;
                case TYPE_HOTEL:
                    item.setMarkerInfo(R.drawable.pin_yado_2, R.drawable.pin_yado_2_hl,
                            R.drawable.checkpin_2, R.drawable.checkpin_2_hl);
                    break;
                default:
                    break;
            }

        }
        // The item is never null; its position is set whatever the type or rating.
        return item;
    }


}
