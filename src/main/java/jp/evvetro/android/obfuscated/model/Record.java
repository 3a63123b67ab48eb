package jp.evvetro.android.obfuscated.model;

/**
 * A stored event log: the URL to send (sendLog), its type and how often sending it failed.
 */
public class Record extends BaseRecord {
    private static final long serialVersionUID = 1L;

    public String sendLog;
    public String sendLogType;
    public int faultCount;
}
