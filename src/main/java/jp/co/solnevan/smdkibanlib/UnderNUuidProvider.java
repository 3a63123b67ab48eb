/*
 * Finds or creates the shared identifier below API N by reading preferences files directly. get
 * reads its own world-readable file, named package plus ADD_NAME. It then opens each installed
 * package's context and reads that package's file of the same form. Only if none holds a
 * non-default value does it generate a random UUID, and the result is committed under KEY in its
 * own file.
 */
package jp.co.solnevan.smdkibanlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

import calvizo.core.security.PRNGFixes;

final class UnderNUuidProvider implements UuidProvider {

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final String mPackageName;

    UnderNUuidProvider(Context context) {
        mContext = context;
        mPackageName = mContext.getPackageName();
        mPrefs = mContext.getSharedPreferences(mPackageName + UuidManager.ADD_NAME,
                Context.MODE_WORLD_READABLE);
    }

    @Override
    public String get() {
        String rsId = mPrefs.getString(UuidManager.KEY, UuidManager.DEFAULT_VALUE);
        if (!TextUtils.isEmpty(rsId)) {
            return rsId;
        }
        rsId = getUuidFromOtherRlsApp();
        if (TextUtils.isEmpty(rsId)) {
            PRNGFixes.apply();
            rsId = UUID.randomUUID().toString();
        }

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(UuidManager.KEY, rsId);
        editor.commit();
        return rsId;
    }

    private final String getUuidFromOtherRlsApp() {
        final PackageManager packageManager = mContext.getPackageManager();
        final List<ApplicationInfo> applicationInfo = packageManager.getInstalledApplications(0);
        // The loop breaks at the first value that differs from DEFAULT_VALUE. If every package
        // throws, rsId stays null. If the last package read held the default, rsId is that
        // default. get treats both null and the default as empty.
        String rsId = null;
        for (ApplicationInfo info : applicationInfo) {
            try {
                // A package whose context cannot be created throws NameNotFoundException and is
                // skipped. The own package is not excluded here, but its stored value was already
                // found to be empty in get.
                Context ctxt = mContext.createPackageContext(info.packageName, 0);
                SharedPreferences pref = ctxt.getSharedPreferences(info.packageName +
                        UuidManager.ADD_NAME, Context.MODE_WORLD_READABLE);
                rsId = pref.getString(UuidManager.KEY, UuidManager.DEFAULT_VALUE);
                if (rsId.equals(UuidManager.DEFAULT_VALUE)) {
                    continue;
                }
                break;
            } catch (PackageManager.NameNotFoundException  e) {
                //ignore
            } catch (NullPointerException e) {
                //ignore
            }
        }
        return rsId;
    }
}
