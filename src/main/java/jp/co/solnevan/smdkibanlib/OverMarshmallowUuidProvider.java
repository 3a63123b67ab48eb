/*
 * Finds or creates an identifier shared between apps on API N and later, reading it through
 * content providers instead of files. get first asks this app's own provider. It then scans other
 * installed packages, and only those that pass hasPermission are queried through getUuid. A random
 * UUID is generated only when none of them answers. The chosen value is committed to this app's
 * private preferences file, which is the file UuidContentProvider reads from when it serves the
 * value to other apps.
 */
package jp.co.solnevan.smdkibanlib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

import calvizo.core.security.PRNGFixes;

final class OverMarshmallowUuidProvider implements UuidProvider {
    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final String mPackageName;

    OverMarshmallowUuidProvider(Context context) {
        mContext = context;
        mPackageName = mContext.getPackageName();
        mPrefs = mContext.getSharedPreferences(mPackageName + UuidManager.ADD_NAME,
                Context.MODE_PRIVATE);
    }

    @Override
    public String get() {

        // The app's own value is read through its own provider rather than from mPrefs, so it is
        // found only when that provider's caller check accepts this package. An empty result falls
        // through to the search of other apps.
        String rsId = getUuid(mPackageName);
        if (!TextUtils.isEmpty(rsId)){
            return rsId;
        }

        // A value found in another app is copied into this app's file, so every app that finds it
        // returns the same identifier. commit writes synchronously, so the value is stored before
        // it is returned.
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
        final List<ApplicationInfo> applicationInfo = packageManager.getInstalledApplications
                (PackageManager.GET_META_DATA);

        // When the installed-application list comes back empty, launcher activities are queried
        // instead as a second source of package names.
        if (applicationInfo.isEmpty()) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
            // The first non-empty value wins, so list order decides which app's identifier is
            // adopted. A NullPointerException for one entry is swallowed and the scan moves on to
            // the next package.
            for (ResolveInfo info : pkgAppsList) {
                try {
                    final String rsId = findUuid(info.activityInfo.packageName);
                    if (!TextUtils.isEmpty(rsId)) {
                        return rsId;
                    }
                } catch (NullPointerException e) {
                    //ignore
                }
            }

        } else {
            for (ApplicationInfo info : applicationInfo) {
                try {
                    final String rsId = findUuid(info.packageName);
                    if (!TextUtils.isEmpty(rsId)) {
                        return rsId;
                    }
                } catch (NullPointerException e) {
                    //ignore
                }
            }
        }

        return null;
    }

    private final String findUuid(String packageName) {
        try {
            // The own package is skipped because get has already queried it.
            if (TextUtils.equals(mPackageName, packageName)) {
                return null;
            }

            // Only packages that expose a matching provider are queried. A package that disappears
            // between listing and lookup raises NameNotFoundException, which is caught below and
            // gives null.
            if (!hasPermission(packageName)) {
                return null;
            }

            String rsId = getUuid(packageName);
            if (!TextUtils.isEmpty(rsId)) {
                return rsId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        }
        return null;
    }

    /**
     * Returns true only for a provider whose class is UuidContentProvider, whose authority equals
     * packageName plus AUTHORITY_SUFFIX, and which is exported. For example, package com.example
     * needs the authority com.example.jp.co.solnevan.smdkibanlib.provider; a package without
     * providers gives false.
     */
    private final boolean hasPermission(String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageinfo = mContext.getPackageManager().getPackageInfo(
                packageName, PackageManager.GET_PROVIDERS);

        ProviderInfo[] providers = packageinfo.providers;
        if (providers != null && providers.length > 0) {
            for (ProviderInfo provider : providers) {
                if (!TextUtils.equals(provider.name, UuidContentProvider.class.getName())) {
                    continue;
                }

                if (!TextUtils.equals(provider.authority, packageName +
                        UuidContentProvider.AUTHORITY_SUFFIX)) {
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

    private final String getUuid(String packageName) {
        final Cursor cursor = mContext.getContentResolver().query(
                Uri.parse("content://" + packageName + UuidContentProvider.AUTHORITY_SUFFIX),
                null, null, null, null);

        String rsId = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    rsId = !cursor.isNull(cursor.getColumnIndex(UuidManager.KEY)) ? cursor
                            .getString(cursor.getColumnIndex(UuidManager.KEY)) : null;

                    if (!TextUtils.isEmpty(rsId)) {
                        return rsId;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return null;
    }
}
