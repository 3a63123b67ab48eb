package jp.evvetro.android.obfuscated.session;

public interface SessionStore {
}
