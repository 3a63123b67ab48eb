package jp.evvetro.android.obfuscated.session;

public class SessionRecord {
}
