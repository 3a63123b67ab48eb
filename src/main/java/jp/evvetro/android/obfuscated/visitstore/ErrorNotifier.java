package jp.evvetro.android.obfuscated.visitstore;

public class ErrorNotifier {
}
