package calvizo.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiIntentAppChooserTest {

    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.nonLocalizedLabel = packageName;
        return info;
    }

    @Test
    public void offersTheAppsOfEveryIntentAndStartsTheChosenOneWithItsIntent() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:a@example.com"));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, app("com.example.mail"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, app("com.example.browser"));

        MultiIntentAppChooser.createChooser(activity, Arrays.asList(mail, web), null);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        int mailRow = ((ResolveInfo) list.getAdapter().getItem(0)).activityInfo.packageName.contains("mail") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(mailRow, null, list), mailRow, mailRow);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("com.example.mail", started.getComponent().getPackageName());
    }

    @Test
    public void theCallersListenerHearsTheAppPickedInTheDialog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:a@example.com"));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, app("com.example.mail"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, app("com.example.browser"));
        final Intent[] picked = new Intent[1];

        MultiIntentAppChooser.createChooser(activity, Arrays.asList(mail, web), (info, intent) -> picked[0] = intent);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // rows are sorted by label: com.example.browser first
        assertEquals(Intent.ACTION_VIEW, picked[0].getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
