package jp.evvetro.android.obfuscated.wifi;

public class BeaconManager {
}
