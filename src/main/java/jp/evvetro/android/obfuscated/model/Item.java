package jp.evvetro.android.obfuscated.model;

import java.util.ArrayList;

/**
 * A row of the session table.
 */
public class Item extends BaseRecord {
    private static final long serialVersionUID = 1L;

    public String sessionId;
    public int type;
    public String typeKey;
    public boolean tagFlag;
    public String startTime;
    public String lastUpdateTime;
    public ArrayList<String> relatTypeKeyList;
}
