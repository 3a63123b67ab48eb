/*
 * Chooses the provider once by API level, using preference files below N and content providers
 * from N onward, and getUUID delegates to it.
 */
package jp.co.solnevan.smdkibanlib;

import android.content.Context;
import android.os.Build;

public class UuidManager {
    /**
     * ADD_NAME is appended to a package name to form the preferences file name. KEY names both the
     * stored entry and the provider's cursor column.
     */
    static final String ADD_NAME = ".rsid";
    static final String KEY = "recruit_share_id";
    static final String DEFAULT_VALUE = "";

    private final Context mContext;
    private UuidProvider mUuidProvider;

    public UuidManager(Context context) {
        mContext = context;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mUuidProvider = new UnderNUuidProvider(mContext);
        } else {
            mUuidProvider = new OverMarshmallowUuidProvider(mContext);
        }
    }

    public final String getUUID() {
        return mUuidProvider.get();
    }
}
