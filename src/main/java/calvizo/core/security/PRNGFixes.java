package calvizo.core.security;

/**
 * Android 4.1-4.3 (API 16-18) の SecureRandom の乱数不足に対する修正の入口。
 * このアプリの minSdkVersion は 21 で、修正の要る端末では動かないため、適用するものはない。
 */
public final class PRNGFixes {

    private PRNGFixes() {
    }

    public static void apply() {
        // API 19 以降の SecureRandom は修正不要。
    }
}
