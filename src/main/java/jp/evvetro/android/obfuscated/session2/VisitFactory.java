package jp.evvetro.android.obfuscated.session2;

public class VisitFactory {
}
