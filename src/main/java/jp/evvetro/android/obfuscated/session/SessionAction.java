package jp.evvetro.android.obfuscated.session;

/**
 * What happened to a session: it began, it was seen again, or it ended.
 */
public enum SessionAction {
    ARRIVE,
    SIGHT,
    DEPART
}
