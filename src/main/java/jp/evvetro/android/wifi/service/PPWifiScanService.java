package jp.evvetro.android.wifi.service;

/**
 * The Wi-Fi scan engine's name: the key under which the wake lock of a Wi-Fi scan is held
 * (WakeLocks). The scans themselves run in obfuscated.wifi.BeaconManager.
 */
public final class PPWifiScanService {
    private PPWifiScanService() {
    }
}
