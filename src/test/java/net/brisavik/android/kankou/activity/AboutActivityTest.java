package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutActivityTest {

    private static TextView text(View view, String start) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheVersionOpensItsLinksAndLicencesAndGoesBackToTop() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertNotNull(text(root, "バージョン "));

        TextView help = text(root, "■ヘルプ");
        Spanned link = (Spanned) help.getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(help);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        TextView licences = text(root, "■ライセンス");
        Spanned licenceLink = (Spanned) licences.getText();
        licenceLink.getSpans(0, licenceLink.length(), ClickableSpan.class)[0].onClick(licences);
        assertEquals(LicensesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        text(root, "トップへ").performClick();
        Intent top = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopActivity_.class.getName(), top.getComponent().getClassName());
    }
}
