package net.brisavik.android.kankou.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.dao.SdsAppVersionInfoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdsAppVersionInfoDialogFragmentTest {

    private static AlertDialog show(AppCompatActivity activity, String versionUpCd) {
        SdsAppVersionInfoDialogFragment.newInstance("9.9.9", versionUpCd, "新しいバージョンがあります")
                .show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("新しいバージョンがあります", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void okOpensTheStoreAndCancelMarksTheNoticeRead() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        SdsAppVersionInfoDao dao = new SdsAppVersionInfoDao(activity);
        dao.insert("9.9.9", "1", "新しいバージョンがあります", SdsAppVersionInfoDao.ALREADY_READ_OFF);

        show(activity, "1").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().startsWith("market://details?id="));

        show(activity, "1").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor row = dao.queryByVersion("9.9.9");
        assertTrue(row.moveToFirst());
        assertEquals(SdsAppVersionInfoDao.ALREADY_READ_ON, row.getString(SdsAppVersionInfoDao.COL_ALREADY_READ));
        row.close();
    }
}
