package jp.evvetro.android.obfuscated.uuid;

/**
 * The form of the SDK's device UUIDs (java.util.UUID text).
 */
public class UuidAgent {
    public boolean matches(String id) {
        return id != null && id.matches("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
    }
}
