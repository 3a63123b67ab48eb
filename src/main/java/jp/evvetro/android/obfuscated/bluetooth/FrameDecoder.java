package jp.evvetro.android.obfuscated.bluetooth;

import android.content.Context;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.evvetro.android.obfuscated.model.Beacon;

/**
 * Reads beacon scan records. A PP beacon frame (service data of UUID 0x180F, see
 * BeaconEventHandler.isIBeaconFrame) carries 20 bytes from offset 11: the beacon id (4 bytes) in
 * clear, then 16 bytes encrypted with AES-128/ECB under the MD5 of the beacon's key, which the
 * beacon-auth server hands out. Decrypted they hold the id again and the battery value. An Apple
 * iBeacon record carries uuid, major and minor after the bytes 4C 00 02 15.
 */
public final class FrameDecoder {
    private static final int PAYLOAD = 11;

    private FrameDecoder() {
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ENGLISH, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static String decodeBeaconId(byte[] scanRecord) {
        return toHexString(Arrays.copyOfRange(scanRecord, PAYLOAD, PAYLOAD + 4));
    }

    /** The decrypted 16 bytes, or null when the key does not fit the frame. */
    public static byte[] decrypt(Context context, byte[] scanRecord, Beacon beacon) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(beacon.beaconKey.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] plain = cipher.doFinal(Arrays.copyOfRange(scanRecord, PAYLOAD + 4, PAYLOAD + 20));
            for (int i = 0; i < 4; i++) {
                if (plain[i] != scanRecord[PAYLOAD + i]) {
                    return null;
                }
            }
            return plain;
        } catch (Exception e) {
            return null;
        }
    }

    /** The battery value (0-100) of a decrypted frame. */
    public static int decodeValue(byte[] decrypted) {
        return decrypted[4] & 0xff;
    }

    /** [uuid, major, minor] of an Apple iBeacon record, or null. */
    public static List<String> decodeTags(byte[] scanRecord) {
        for (int i = 0; i + 25 <= scanRecord.length; i++) {
            if ((scanRecord[i] & 0xff) == 0x4c && scanRecord[i + 1] == 0x00 && scanRecord[i + 2] == 0x02 && scanRecord[i + 3] == 0x15) {
                String hex = toHexString(Arrays.copyOfRange(scanRecord, i + 4, i + 20));
                String uuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-" + hex.substring(16, 20) + "-" + hex.substring(20);
                List<String> tags = new ArrayList<String>();
                tags.add(uuid);
                tags.add(String.valueOf(((scanRecord[i + 20] & 0xff) << 8) | (scanRecord[i + 21] & 0xff)));
                tags.add(String.valueOf(((scanRecord[i + 22] & 0xff) << 8) | (scanRecord[i + 23] & 0xff)));
                return tags;
            }
        }
        return null;
    }
}
