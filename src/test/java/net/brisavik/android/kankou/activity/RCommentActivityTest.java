package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.brisavik.android.kankou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import calvizo.rid.auth.RidAuthLoginManager;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RCommentActivityTest {

    private Application mApp;

    @Before
    public void pointAtTheServer() {
        mApp = RuntimeEnvironment.getApplication();
        StandInSettings.point(mApp, StandInServer.shared());
    }

    /** The comments of a report, as the comment list shows them from the server. */
    private ListAdapter comments(String ryoteiId, int expected) throws Exception {
        Intent intent = new Intent(mApp, RCommentListActivity_.class).putExtra(RCommentListActivity.INTENT_KEY_RYOTEI_ID, ryoteiId);
        RCommentListActivity activity = Robolectric.buildActivity(RCommentListActivity_.class, intent).setup().get();
        final ListView list = activity.findViewById(android.R.id.list);
        // The list's footer row counts too; the comments are there once the first rows are cursors.
        UiWait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= expected
                && list.getAdapter().getItem(expected - 1) instanceof Cursor);
        return list.getAdapter();
    }

    private static String comment(ListAdapter adapter, int position) {
        Cursor row = (Cursor) adapter.getItem(position);
        return row.getString(row.getColumnIndex("reviewComment"));
    }

    @Test
    public void listsTheCommentsOfTheReport() throws Exception {
        ListAdapter adapter = comments("R0004", 1);
        assertEquals("行ってみたいです。", comment(adapter, 0));
    }

    @Test
    public void postsACommentThatTheListThenShows() throws Exception {
        RidAuthLoginManager.saveAccessToken(mApp, StandInServer.shared().login("hanako@example.com", "hanako-pass"));
        Intent intent = new Intent(mApp, RCommentInputActivity_.class).putExtra(RCommentInputActivity.INTENT_KEY_RYOTEI_ID, "R0002");
        final RCommentInputActivity activity = Robolectric.buildActivity(RCommentInputActivity_.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.commentEdit)).setText("下町の雰囲気が伝わります。");
        activity.findViewById(R.id.commentInputButton).performClick();
        UiWait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        assertEquals("下町の雰囲気が伝わります。", comment(comments("R0002", 1), 0));
    }

    /** With a token the server refuses, sending the comment asks login instead of posting. */
    @Test
    public void asksLoginWhenTheServerRefusesTheToken() throws Exception {
        RidAuthLoginManager.saveAccessToken(mApp, "rsel-refused-token");
        Intent intent = new Intent(mApp, RCommentInputActivity_.class).putExtra(RCommentInputActivity.INTENT_KEY_RYOTEI_ID, "R0003");
        final RCommentInputActivity activity = Robolectric.buildActivity(RCommentInputActivity_.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.commentEdit)).setText("ログインが要るコメント");
        activity.findViewById(R.id.commentInputButton).performClick();
        UiWait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(AbstractBaseActivity.REQUEST_LOGIN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertFalse(activity.isFinishing());
    }
}
