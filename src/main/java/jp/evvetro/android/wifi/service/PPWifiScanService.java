package jp.evvetro.android.wifi.service;

public class PPWifiScanService {
}
