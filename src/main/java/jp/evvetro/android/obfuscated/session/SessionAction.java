package jp.evvetro.android.obfuscated.session;

public enum SessionAction {
}
