/*
 * Serves this app's stored identifier to other apps as a one-row, one-column cursor named KEY. The
 * value comes from the private preferences file that OverMarshmallowUuidProvider writes. It is
 * served only to callers that themselves declare an exported UuidContentProvider under their own
 * package name plus AUTHORITY_SUFFIX. Every write or type request throws
 * UnsupportedOperationException, so the provider is read-only.
 */
package jp.co.solnevan.smdkibanlib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public final class UuidContentProvider extends ContentProvider {

    /**
     * Appended to each hosting package's name to form that app's own authority, so apps using this
     * library never share one.
     */
    final static String AUTHORITY_SUFFIX = ".jp.co.solnevan.smdkibanlib.provider";

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        if (uri == null){
            return null;
        }

        // A denied caller gets null, which readers treat the same as having no value.
        if (!hasPermission()) {
            return null;
        }

        SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName() + UuidManager.ADD_NAME,
                Context.MODE_PRIVATE);
        String value = prefs.getString(UuidManager.KEY, UuidManager.DEFAULT_VALUE);

        Cursor cursor = null;
        // An unset or empty value also yields null rather than an empty cursor.
        if (!TextUtils.isEmpty(value)) {
            cursor = new MatrixCursor(new String[]{UuidManager.KEY});
            ((MatrixCursor) cursor).addRow(new Object[]{value});
        }

        return cursor;
    }

    @Override
    public String getType(final Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * getCallingPackage is only available from API 19, so older platforms always deny access.
     */
    private boolean hasPermission() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }

        final String callerPkgName = getCallingPackage();
        if (TextUtils.isEmpty(callerPkgName)) {
            // An unidentifiable caller gets a SecurityException thrown back through query instead
            // of a silent null.
            throw new SecurityException();
        }

        final PackageManager pm = getContext().getPackageManager();

        PackageInfo packageinfo;
        try {
            packageinfo = pm.getPackageInfo(callerPkgName, PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        // These are the same three checks that OverMarshmallowUuidProvider applies, here run
        // against the calling package's manifest.
        ProviderInfo[] providers = packageinfo.providers;
        if (providers != null && providers.length > 0) {
            for (ProviderInfo provider : providers) {
                if (!TextUtils.equals(provider.name, UuidContentProvider.class.getName())) {
                    continue;
                }

                if (!TextUtils.equals(provider.authority, callerPkgName + AUTHORITY_SUFFIX)) {
                    continue;
                }

                if (!provider.exported) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreate() {
        // Nothing is cached at creation; preferences are read on each query, so the latest
        // committed value is served.
        return true;
    }
}
