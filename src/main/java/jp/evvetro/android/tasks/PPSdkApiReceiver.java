/*
 * Abstract broadcast receiver that an app subclasses to hear beacon, beacon-tag, Wi-Fi, Wi-Fi-tag,
 * geo-area and error events. The final onReceive filters by package and routes each action to a
 * private handler. Each handler walks the extras Bundle's keys and calls the matching overridable
 * callback, all of which do nothing by default. For tag arrivals and geo-area arrivals, the
 * handler first gives each tag its own copy of the enclosing visit or result, so the subclass
 * receives tags already linked to their parent.
 */
package jp.evvetro.android.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Iterator;

import jp.evvetro.android.PPErrorCause;
import jp.evvetro.android.PPGeoAreaResult;
import jp.evvetro.android.PPGeoAreaTag;
import jp.evvetro.android.PPWifiTagVisit;
import jp.evvetro.android.PPWifiVisit;
import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.util.DeepCopy;

public abstract class PPSdkApiReceiver extends BroadcastReceiver {
    public PPSdkApiReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // only accept broadcasts addressed to this app's own package
        if(intent!=null && context!=null && intent.getPackage()!=null && context.getPackageName().equals(intent.getPackage())) {
            String action = intent.getAction();
            // A null or empty action is dropped, and an action not named in the switch passes
            // through with nothing done.
            if(TextUtils.isEmpty(action)) {
                return;
            }

            switch(action) {
                case "jp.evvetro.android.BEACON":
                    this.actBeacon(context, intent.getExtras());
                    break;
                case "jp.evvetro.android.BEACON_TAG":
                    this.actBeaconTag(context, intent.getExtras());
                    break;
                case "jp.evvetro.android.ERROR_CAUSE":
                    this.actErrorCause(context, intent.getExtras());
                    break;
                case "jp.evvetro.android.GEOAREA":
                    this.actGeoArea(context, intent.getExtras());
                    break;
                case "jp.evvetro.android.WIFI":
                    this.actWifi(context, intent.getExtras());
                    break;
                case "jp.evvetro.android.WIFI_TAG":
                    this.actWifiTag(context, intent.getExtras());
            }

        }
    }

    private void actBeacon(Context context, Bundle bundle) {
        // Every key is checked, so one broadcast can carry arrive, visit and depart values and
        // fire each callback, in the Bundle's key order. A value of another type throws
        // ClassCastException, and a null value reaches the callback as null.
        Iterator keyIterator = bundle.keySet().iterator();

        while(keyIterator.hasNext()) {
            String key = (String)keyIterator.next();
            if(key.equals("ppsdk_action_beacon_arrive")) {
                PPiBeaconVisit visit = (PPiBeaconVisit) bundle.get(key);
                this.onBeaconArrive(context, visit);
            } else if(key.equals("ppsdk_action_beacon_visit")) {
                PPiBeaconVisit visit = (PPiBeaconVisit) bundle.get(key);
                this.onBeaconSighting(context, visit);
            } else if(key.equals("ppsdk_action_beacon_depart")) {
                PPiBeaconVisit visit = (PPiBeaconVisit) bundle.get(key);
                this.onBeaconDepart(context, visit);
            }
        }

    }

    private void actBeaconTag(Context context, Bundle bundle) {
        Iterator keyIterator = bundle.keySet().iterator();

        // The nested loops run the inner loop once and then return, so this is a single pass over
        // the keys.
        while(true) {
            while(true) {
                String key;
                while(keyIterator.hasNext()) {
                    key = (String)keyIterator.next();
                    if(key.equals("ppsdk_action_beacon_tag_arrive")) {
                        PPiBeaconTagVisit visit = (PPiBeaconTagVisit) bundle.get(key);
                        // The copy is set before the callback so the subclass sees the tag already
                        // linked. A failed copy is only printed, and the callback still runs.
                        if(visit!=null && visit.getPPiBeaconTag()!=null) {
                            try {
                                // the tag keeps its own copy of the visit it belongs to
                                visit.getPPiBeaconTag().setParentBeaconTagVisit((PPiBeaconTagVisit) DeepCopy.deepCopy(visit));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        this.onBeaconTagArrive(context, visit);
                    } else if(key.equals("ppsdk_action_beacon_tag_visit")) {
                        PPiBeaconTagVisit visit = (PPiBeaconTagVisit) bundle.get(key);
                        this.onBeaconTagSighting(context, visit);
                    } else if(key.equals("ppsdk_action_beacon_tag_depart")) {
                        PPiBeaconTagVisit visit = (PPiBeaconTagVisit) bundle.get(key);
                        this.onBeaconTagDepart(context, visit);
                    }
                }

                return;
            }
        }
    }

    private void actErrorCause(Context context, Bundle bundle) {
        // Only the error-cause key is read; other keys are ignored.
        Iterator keyIterator = bundle.keySet().iterator();

        while(keyIterator.hasNext()) {
            String key = (String)keyIterator.next();
            if(key.equals("ppsdk_action_key_error_cause")) {
                PPErrorCause errorCause = (PPErrorCause) bundle.get(key);
                this.onErrorCause(context, errorCause);
            }
        }

    }

    private void actGeoArea(Context context, Bundle bundle) {
        Iterator keyIterator = bundle.keySet().iterator();

        while(true) {
            while(true) {
                String key;
                while(keyIterator.hasNext()) {
                    key = (String)keyIterator.next();
                    if(key.equals("ppsdk_action_geo_area_at")) {
                        PPGeoAreaResult result = (PPGeoAreaResult) bundle.get(key);
                        if(result!=null && result.getPpGeoArea()!=null) {
                            // Only non-null tags get a parent, and a result without a geo area is
                            // passed on unchanged.
                            Iterator tagIterator = result.getPpGeoArea().getTags().iterator();

                            while(tagIterator.hasNext()) {
                                PPGeoAreaTag tag = (PPGeoAreaTag)tagIterator.next();
                                if(tag!=null) {
                                    // copy the result through a parcel so each tag gets its own instance
                                    Parcelable.Creator<PPGeoAreaResult> creator = PPGeoAreaResult.CREATOR;
                                    // Parcel.obtain takes a pooled parcel, and recycle returns it.
                                    // setDataPosition(0) rewinds to the start; without it,
                                    // createFromParcel would begin reading past the written data.
                                    Parcel parcel = Parcel.obtain();
                                    result.writeToParcel(parcel, 0);
                                    parcel.setDataPosition(0);
                                    tag.setParentGeoAreaResult(creator.createFromParcel(parcel));
                                    parcel.recycle();
                                }
                            }
                        }

                        this.onGeoAreaAt(context, result);
                    } else if(key.equals("ppsdk_action_geo_area_left")) {
                        PPGeoAreaResult result = (PPGeoAreaResult) bundle.get(key);
                        this.onGeoAreaLeft(context, result);
                    }
                }

                return;
            }
        }
    }

    private void actWifi(Context context, Bundle bundle) {
        // Same key walk as actBeacon, for Wi-Fi visits.
        Iterator keyIterator = bundle.keySet().iterator();

        while(keyIterator.hasNext()) {
            String key = (String)keyIterator.next();
            if(key.equals("ppsdk_action_wifi_arrive")) {
                PPWifiVisit visit = (PPWifiVisit) bundle.get(key);
                this.onWifiArrive(context, visit);
            } else if(key.equals("ppsdk_action_wifi_visit")) {
                PPWifiVisit visit = (PPWifiVisit) bundle.get(key);
                this.onWifiSighting(context, visit);
            } else if(key.equals("ppsdk_action_wifi_depart")) {
                PPWifiVisit visit = (PPWifiVisit) bundle.get(key);
                this.onWifiDepart(context, visit);
            }
        }

    }

    private void actWifiTag(Context context, Bundle bundle) {
        Iterator keyIterator = bundle.keySet().iterator();

        while(true) {
            while(true) {
                String key;
                while(keyIterator.hasNext()) {
                    key = (String)keyIterator.next();
                    if(key.equals("ppsdk_action_wifi_tag_arrive")) {
                        PPWifiTagVisit visit = (PPWifiTagVisit) bundle.get(key);
                        // As with beacon tags, the deep copy is attached before the callback, and
                        // a failed copy is printed without stopping the callback.
                        if(visit!=null && visit.getPPWifiTag()!=null) {
                            try {
                                // the tag keeps its own copy of the visit it belongs to
                                visit.getPPWifiTag().setParentWifiTagVisit((PPWifiTagVisit) DeepCopy.deepCopy(visit));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        this.onWifiTagArrive(context, visit);
                    } else if(key.equals("ppsdk_action_wifi_tag_visit")) {
                        PPWifiTagVisit visit = (PPWifiTagVisit) bundle.get(key);
                        this.onWifiTagSighting(context, visit);
                    } else if(key.equals("ppsdk_action_wifi_tag_depart")) {
                        PPWifiTagVisit visit = (PPWifiTagVisit) bundle.get(key);
                        this.onWifiTagDepart(context, visit);
                    }
                }

                return;
            }
        }
    }

    /**
     * Callbacks do nothing by default; a subclass overrides the ones it needs. Each runs inside
     * the onReceive call and gets whatever value the Bundle held, possibly null.
     */
    public void onBeaconArrive(Context context, PPiBeaconVisit visit) {
    }

    public void onBeaconSighting(Context context, PPiBeaconVisit visit) {
    }

    public void onBeaconDepart(Context context, PPiBeaconVisit visit) {
    }

    /**
     * On arrival the visit's tag already carries a deep copy of the visit, unless the copy failed.
     */
    public void onBeaconTagArrive(Context context, PPiBeaconTagVisit visit) {
    }

    public void onBeaconTagSighting(Context context, PPiBeaconTagVisit visit) {
    }

    public void onBeaconTagDepart(Context context, PPiBeaconTagVisit visit) {
    }

    /**
     * Receives the PPErrorCause stored under the error-cause key.
     */
    public void onErrorCause(Context context, PPErrorCause errorCause) {
    }

    /**
     * Each non-null tag of the area holds its own parcel-made copy of this result as its parent.
     */
    public void onGeoAreaAt(Context context, PPGeoAreaResult result) {
    }

    public void onGeoAreaLeft(Context context, PPGeoAreaResult result) {
    }

    /**
     * The Wi-Fi callbacks follow the same arrive, sighting and depart pattern as the beacon ones.
     */
    public void onWifiArrive(Context context, PPWifiVisit visit) {
    }

    public void onWifiSighting(Context context, PPWifiVisit visit) {
    }

    public void onWifiDepart(Context context, PPWifiVisit visit) {
    }

    /**
     * Follows the same parent-copy rule as onBeaconTagArrive.
     */
    public void onWifiTagArrive(Context context, PPWifiTagVisit visit) {
    }

    public void onWifiTagDepart(Context context, PPWifiTagVisit visit) {
    }

    /**
     * Gets the value stored under the Wi-Fi tag visit key, with no copying.
     */
    public void onWifiTagSighting(Context context, PPWifiTagVisit visit) {
    }
}
