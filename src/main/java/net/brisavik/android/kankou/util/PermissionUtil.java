/*
 * Decides whether groups of Android runtime permissions are granted, and asks the user for those
 * that are not. The work goes through either a FragmentActivity or a Fragment; the activity is
 * used whenever both are given. checkSelfPermissionGroup gives a plain granted or denied answer,
 * and checkPermissionGroup builds on it to also detect the "don't ask again" case. The two request
 * methods use checkPermissionGroup to choose what to ask for, then record in
 * SharedPreferencesUtils that a request was made, which checkPermissionGroup reads back later.
 */
package net.brisavik.android.kankou.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtil {
    // グループ：view_calender
    public static final String[] PERMISSION_GROUP_CALENDER = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    // グループ：storage
    public static final String[] PERMISSION_GROUP_STORAGE  = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // グループ：location
    public static final  String[] PERMISSION_GROUP_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    // グループ：contacts
    public static final  String[] PERMISSION_GROUP_CONTACTS = {
            Manifest.permission.GET_ACCOUNTS
    };

    // 全てのPERMISSION
    public static final String[][] PERMISSION_GROUP_ALL = {
            PERMISSION_GROUP_CALENDER,
            PERMISSION_GROUP_STORAGE,
            PERMISSION_GROUP_LOCATION,
            PERMISSION_GROUP_CONTACTS
    };

    /**
     * Return codes shared by the check methods; only checkPermissionGroup can return
     * PERMISSION_NEVER_ASK.
     */
    public static final int PERMISSION_GRADED = 0;
    public static final int PERMISSION_DENIED = 1;
    public static final int PERMISSION_NEVER_ASK = 2;

    /**
     * パーミッション許可状況調査
     * @param permissionGroup　確認したい許可
     * @return 許可されていたらPERMISSION_GRADED、許可されていなかったらPERMISSION_DENIED
     */
    public static int checkSelfPermissionGroup(final Context context, final String[] permissionGroup) {
        // Below Android 6.0 (API 23) permissions are granted at install time, so every group
        // counts as granted without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PERMISSION_GRADED;
        }

        // One denied member makes the whole group denied, while an empty group passes as granted.
        for (String permission: permissionGroup) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return PERMISSION_DENIED;
            }
        }

        return PERMISSION_GRADED;
    }

    /**
     * パーミッション許可状況調査
     * @param activity Activity
     * @param fragment Fragment
     * @param permissionGroup 　確認したい許可
     * @return 許可されていたらPERMISSION_GRADED、次回から許可申請しないが選択されていたらPERMISSION_NEVER_ASK、それ以外はPERMISSION_DENIED
     */
    public static int checkPermissionGroup(final FragmentActivity activity, final Fragment fragment, final String[] permissionGroup) {
        // When both activity and fragment are given, only activity is used; with both null the
        // method falls through to PERMISSION_DENIED.
        if (activity != null) {
            if (checkSelfPermissionGroup(activity, permissionGroup) == PERMISSION_GRADED) {
                return PERMISSION_GRADED;
            }

            // すでに許可申請済みかつ次回から許可申請しないが選択されている場合
            if (SharedPreferencesUtils.isPermissionRequested(activity)) {
                // shouldShowRequestPermissionRationale is also false before the first request, so
                // this loop runs only once the saved request flag is set. A denied permission with
                // no rationale then means the user chose not to be asked again, and the first such
                // permission is enough to return PERMISSION_NEVER_ASK.
                for (String it: permissionGroup) {
                    if (ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_DENIED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(activity, it)) {
                        return PERMISSION_NEVER_ASK;
                    }
                }
            }
        } else if (fragment != null) {
            // Same checks as the activity branch, but using the fragment's context and the
            // fragment's own rationale method.
            if (checkSelfPermissionGroup(fragment.getContext(), permissionGroup) == PERMISSION_GRADED) {
                return PERMISSION_GRADED;
            }

            // すでに許可申請済みかつ次回から許可申請しないが選択されている場合
            if (SharedPreferencesUtils.isPermissionRequested(fragment.getContext())) {
                for (String it: permissionGroup) {
                    if (ContextCompat.checkSelfPermission(fragment.getContext(), it) == PackageManager.PERMISSION_DENIED
                            && !fragment.shouldShowRequestPermissionRationale(it)) {
                        return PERMISSION_NEVER_ASK;
                    }
                }
            }
        }
        // Reached when some permission is denied but none qualifies as never-ask, or when activity
        // and fragment are both null.
        return PERMISSION_DENIED;
    }

    /**
     * パーミッション許可ダイアログを表示する
     * @param activity Activity
     * @param fragment Fragment
     * @param requestCode 許可ダイアログからの戻り値に使用
     */
    public static void requestPermission(final FragmentActivity activity, final Fragment fragment, final int requestCode) {
        // Collects every permission of each group in PERMISSION_GROUP_ALL that is not fully
        // granted, including groups found to be PERMISSION_NEVER_ASK; if READ_CALENDAR is granted
        // but WRITE_CALENDAR is not, both are added.
        List<String> permissionList = new ArrayList<>();
        for (String[] permissionGroup: PERMISSION_GROUP_ALL) {
            if (checkPermissionGroup(activity, fragment, permissionGroup) != PERMISSION_GRADED) {
                for (String permission: permissionGroup) {
                    permissionList.add(permission);
                }
            }
        }

        // The flag is saved only after a request is actually sent; with both activity and fragment
        // null, nothing is requested or saved.
        if (permissionList.size() > 0) {
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[0]), requestCode);
                // This flag is what lets checkPermissionGroup tell a never-asked permission apart
                // from one the user blocked.
                SharedPreferencesUtils.savePermissionRequested(activity, true);
            } else if (fragment != null) {
                fragment.requestPermissions(permissionList.toArray(new String[0]), requestCode);
                SharedPreferencesUtils.savePermissionRequested(fragment.getContext(), true);
            }
        }
    }

    public static void requestPermissionGroup(final FragmentActivity activity, final Fragment fragment, final String [] permissionGroup, final int requestCode) {
        List<String> permissionList = new ArrayList<>();

        // Works like requestPermission but for one caller-chosen group, which is asked for whole
        // or not at all.
        if (PermissionUtil.checkPermissionGroup(activity, fragment, permissionGroup) != PERMISSION_GRADED) {
            for (String permission: permissionGroup) {
                permissionList.add(permission);
            }
        }

        if (permissionList.size() > 0) {
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[0]), requestCode);
                SharedPreferencesUtils.savePermissionRequested(activity, true);
            } else if (fragment != null) {
                fragment.requestPermissions(permissionList.toArray(new String[0]), requestCode);
                SharedPreferencesUtils.savePermissionRequested(fragment.getContext(), true);
            }
        }
    }
}
