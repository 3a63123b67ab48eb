package jp.evvetro.android.obfuscated.bluetooth;

public class FrameDecoder {
}
