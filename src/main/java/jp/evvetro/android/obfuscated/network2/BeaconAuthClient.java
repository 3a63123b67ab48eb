/*
 * Authenticates a detected beacon with the server and matches the reply against locally stored
 * spots. A 20-byte slice of the peering packet is Base64-encoded and sent with app and device
 * identifiers as a JSON body to a fixed URL. Before that, requestBeaconAuth makes sure a token is
 * valid when S3 authentication is enabled. It returns the stored spot updated with the reported
 * detection times, or null.
 */
package jp.evvetro.android.obfuscated.network2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.HashMap;

import jp.evvetro.android.obfuscated.cache.SpotDao;
import jp.evvetro.android.obfuscated.device.DeviceId;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.json.JsonMapper;
import jp.evvetro.android.obfuscated.model.Beacon;
import jp.evvetro.android.obfuscated.util.DeviceInfo;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ビーコン検出時のサーバ側認証を行う通信
 */
public final class BeaconAuthClient extends ApiRequest {
    /**
     * 暗号化されたピアリングパケット。
     */
    private String encryptedPacket = null;

    public BeaconAuthClient(Context context) {
        super(context);
    }

    /**
     * Returns null when the token fetch fails, on any status other than 2000, on an empty or
     * unparsable reply, or when the product number is not stored locally; callers must treat null
     * as the ordinary unauthenticated result.
     */
    public final Beacon requestBeaconAuth(byte[] peeringPacket) {
        byte[] decryptedPacket = new byte[20];
        for (int i = 0; i < 20; i++) {
            // Copies bytes 11 through 30, so peeringPacket needs at least 31 bytes; a shorter
            // array throws ArrayIndexOutOfBoundsException before any request is made.
            decryptedPacket[i] = peeringPacket[i + 11];
        }

        Logger.debug();
        // NO_WRAP keeps the Base64 text on one line, so the JSON string value carries no line
        // breaks.
        encryptedPacket = Base64.encodeToString(decryptedPacket, Base64.NO_WRAP);

        // S3認証が無効化されていない場合はトークンを確認する
        if (!MetaDataConfig.isS3AuthDisused(context)) {
            // トークンが有効期間外の場合
            if (!isTokenValid()) {
                // トークン取得を試みる
                TokenFetcher tokenFetcher = new TokenFetcher(context);
                // If the token cannot be fetched, nothing is sent and null is returned.
                if (!tokenFetcher.fetchToken()) {
                    // 通信失敗、処理中断
                    return null;
                }
            }
        }

        // URLを作成する
        StringBuffer buff = new StringBuffer();
        buff.append("https://api.vendor.example/api/ppbeaconauth");
        url = buff.toString();

        // パラメータを作成
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("os", "android");
            jsonObj.put("app", DeviceInfo.getAppPackageName(context));
            jsonObj.put("app_key", appKey);
            jsonObj.put("uuid", DeviceId.getInstance(context).getUuid());
            jsonObj.put("encrypted_packet", encryptedPacket);

            String postStr = jsonObj.toString(4);
            // The body is appended to the inherited jsonBodies list; if building it throws, the
            // error is only reported and the request below still runs.
            jsonBodies.add(postStr);
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
            Logger.error();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }

        Beacon beacon = null;
        try {
            String strResult = httpClient.request(null, jsonBodies, url);
            JSONObject json = null;
            HashMap<String, String> map = new HashMap<String, String>();
            if (!TextUtils.isEmpty(strResult)) {
                json = new JSONObject(strResult);
                map = JsonMapper.toMap(json);
            }

            int resultCode = 0;
            // An empty reply leaves the map empty, so resultCode stays 0 and the method ends with
            // null; a non-numeric status_code is reported and also leaves 0.
            if (!TextUtils.isEmpty(map.get("status_code"))) {
                try {
                    resultCode = Integer.parseInt(map.get("status_code"));
                } catch (NumberFormatException e) {
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                }
            }
            // サーバーから成功が返ってきたら
            if (2000 == resultCode && null != json) {
                beacon = new Beacon();

                // Each field uses getString, so a success reply missing any of these keys throws
                // JSONException, which is reported and gives null.
                beacon.productNo = json.getString("product_no");
                beacon.beaconKey = json.getString("beaconkey");
                beacon.hashKey = json.getString("hashkey");
                beacon.beaconDate = json.getString("beacon_date");
                beacon.serverDate = json.getString("server_date");

                // スポット情報を一覧に含むかDBチェック
                Beacon temp = SpotDao.findSpot(context, beacon.productNo);
                // Only a product number already in the local spot list yields a result; the
                // returned object is the stored spot, carrying the beacon and server dates from
                // this reply.
                if (null != temp) {
                    SpotDao.addSpot(context, beacon);
                    // スポット検出時間を返却値に設定
                    temp.beaconDate = beacon.beaconDate;
                    temp.serverDate = beacon.serverDate;
                    return temp;
                }
            }
        } catch (JSONException | NullPointerException e) {
            Logger.error();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            return null;
        } catch (IOException e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            return null;
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            return null;
        }

        return null;
    }

}
