/*
 * Receives geofence transition intents, drops missing or errored events, and posts the handling to
 * the geo-area thread through ThreadManager. On that thread the event is read again from the
 * intent and routed by transition type. Entry runs circle-area entry checks and GeofenceEventTask,
 * then either disables location through SdkLifecycle or feeds the triggering location to polygon
 * detection, and may send a location log. Exit runs circle-area leave handling and
 * GeofenceEventTask, then always feeds polygon detection. Transitions other than enter and exit
 * are ignored.
 */
package jp.evvetro.android.geoarea.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

import jp.evvetro.android.logger.PPLogger;
import jp.evvetro.android.obfuscated.control.SdkLifecycle;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.util.LocationUtils;
import jp.evvetro.android.tasks.CircleGeoAreaTask;
import jp.evvetro.android.tasks.GeoAreaDetectScheduler;
import jp.evvetro.android.tasks.GeoAreaLocationTask;
import jp.evvetro.android.tasks.GeofenceEventTask;
import jp.evvetro.android.tasks.ThreadManager;

/**
 * GeoArea検知結果からスレッド処理への橋渡しサービスです。<br>
 *
 */
public class PPGeoAreaService extends IntentService {
    /**
     * コンストラクタです。<br>
     */
    public PPGeoAreaService() {
        super(PPGeoAreaService.class.getSimpleName());
    }

    /**
     * ジオエリア進入時にコールされます。<br>
     * @param geofencingEvent GeofencingEvent
     */
    private void geofenceEnter(final GeofencingEvent geofencingEvent) {
        boolean isCircleArea = false;
        // Starts true and becomes false only when a fence with the ID exactly "PolyGeoAreaLarge"
        // triggers; it is later passed as the mode to setGeoAreaForPolygonDetect, so entering that
        // fence suppresses the polygon location update.
        boolean isPolyAreaLarge = true;
        boolean detectMode = false;

        // トリガーされたジオエリア一覧を取得する
        final List<Geofence> list = geofencingEvent.getTriggeringGeofences();
        if(list == null || list.size() == 0) {
            return;
        }

        for(final Geofence fence:list) {
            // Request IDs containing "PolyGeoArea" mark polygon fences and bypass the circle-area
            // entry path; every other ID is treated as a circle area.
            if (fence.getRequestId().contains("PolyGeoArea")) {
                if (fence.getRequestId().equals("PolyGeoAreaLarge")) {
                    isPolyAreaLarge = false;
                }
            } else {
                // Every circle fence is entered, and a true result from any of them counts. For
                // example, if the first circle returns true and the second returns false, the
                // result is true.
                isCircleArea |= CircleGeoAreaTask.enterGeoArea(getApplicationContext(), fence.getRequestId());
            }
        }

        // The result from GeofenceEventTask combines with isCircleArea by OR, so either one alone
        // is enough to trigger the location log below.
        detectMode = GeofenceEventTask.onGeofenceEvent(getApplicationContext(), geofencingEvent);

        final GeoAreaDetectScheduler detectScheduler = GeoAreaDetectScheduler.getInstance(getApplicationContext());
        // When the scheduler can detect, location is disabled and the polygon update is skipped
        // whatever isPolyAreaLarge holds; the polygon path runs only when it cannot.
        if (detectScheduler.canDetect()) {
            SdkLifecycle.getInstance().disableLocation(getApplicationContext());
        } else {
            setGeoAreaForPolygonDetect(isPolyAreaLarge, geofencingEvent.getTriggeringLocation());
        }

        // 検知結果に応じて現在地をログとして送信する
        if (isCircleArea || detectMode) {
            try {
                // GPSで取得できない場合はネットワークで取得する
                Location currentLocation = LocationUtils.getLastKnownLocation(getApplicationContext(),
                        LocationManager.GPS_PROVIDER);
                if (currentLocation == null) {
                    currentLocation =  LocationUtils.getLastKnownLocation(getApplicationContext(),
                            LocationManager.NETWORK_PROVIDER);
                }
                final PPLogger logger = PPLogger.getLogger(getApplicationContext());
                logger.sendCooperationLocation(currentLocation, 2);
            } catch (final Exception exception) {
                // Failures in the location lookup or logging are reported asynchronously instead
                // of propagating, so they never interrupt the geo-area thread after the entry
                // handling above has finished.
                EventDispatcher.reportErrorAsync(getApplicationContext(), ExceptionMapper.wrap(exception));
            }
        }
    }

    /**
     * ジオエリア退場時にコールされます。<br>
     * @param geofencingEvent GeofencingEvent
     */
    private void geofenceExit(final GeofencingEvent geofencingEvent) {

        // トリガーされたジオエリア一覧を取得する
        final List<Geofence> list = geofencingEvent.getTriggeringGeofences();
        if(list == null || list.size() == 0) {
            return;
        }

        // トリガーされたジオエリア分ループ
        for(final Geofence fence:list) {
            if (!fence.getRequestId().contains("PolyGeoArea")) {
                CircleGeoAreaTask.leaveGeoArea(getApplicationContext(),
                        fence.getRequestId());
            }
        }

        GeofenceEventTask.onGeofenceEvent(getApplicationContext(), geofencingEvent);

        // Exit passes true unconditionally, so each exit that has triggering fences forwards the
        // triggering location to polygon detection.
        setGeoAreaForPolygonDetect(true, geofencingEvent.getTriggeringLocation());
    }

    /**
     * ポリゴンジオエリア検知用に現在地を反映します。<br>
     * @param mode 反映するか
     * @param location 現在地
     */
    private void setGeoAreaForPolygonDetect(final boolean mode, final Location location) {
        // With mode false nothing is forwarded; for example, entering "PolyGeoAreaLarge" sets mode
        // false and this returns at once.
        if (!mode){
            return;
        }
        GeoAreaLocationTask.onLocationUpdate(getApplicationContext(), location, false, true);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        // イベントを取得する
        final GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Checked on the service thread before posting, so events that are null or flagged with an
        // error never reach the geo-area thread.
        if (event == null || event.hasError()) {
           return;
        }

        //
        // イベントが発生した場合にはGeoAreaThreadで処理を行う
        //
        final Runnable task = new Runnable() {
            @Override
            public void run() {

                // イベントを取得する
                final GeofencingEvent event = GeofencingEvent.fromIntent(intent);

                // どの種別のイベントか
                final int transition = event.getGeofenceTransition();

                if(transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    geofenceEnter(event);
                } else if(transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    geofenceExit(event);
                }
            }
        };
        final ThreadManager threadManager = ThreadManager.getInstance();
        // onHandleIntent returns as soon as the task is queued, so the geofence work finishes on
        // the geo-area thread, not inside the service's own handler.
        threadManager.postToGeoAreaThread(task);
    }
}
