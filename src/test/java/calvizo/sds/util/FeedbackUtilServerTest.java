package calvizo.sds.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import calvizo.MetaData;
import calvizo.core.util.IdUtil;
import calvizo.sds.ws.dto.feedback.FeedbackRequestDto;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackUtilServerTest {

    private static FeedbackRequestDto feedback(Application app, String opinion) throws Exception {
        FeedbackRequestDto dto = new FeedbackRequestDto(opinion, 5, Collections.singletonMap("age", "30"));
        dto.addSystemValues(ReportUtil.createAppKey(app.getPackageName()), app.getPackageName(), "1.0.0",
                IdUtil.getUUID(app), String.valueOf(Build.VERSION.SDK_INT), Build.DEVICE, Build.MODEL);
        return dto;
    }

    private static void await(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void feedbackThatCouldNotBeSentIsKeptAndResentWhenAnActivityStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        File kept = new File(app.getFilesDir(), "feedback.dat");
        List<FeedbackRequestDto> entries = new ArrayList<>(Arrays.asList(feedback(app, "便利です"), feedback(app, "地図が見やすい")));
        int before = server.sdsFeedback().size();

        FeedbackUtil.sendFirstParam(app, entries, kept, MetaData.unreachableUrl("sds-api/feedback/"));
        await(() -> entries.isEmpty() && FeedbackUtil.isRequiredResending(kept));
        assertEquals(before, server.sdsFeedback().size());

        StandInSettings.point(app, server);
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> server.sdsFeedback().size() == before + 2);

        Map<String, List<String>> first = server.sdsFeedback().get(before);
        assertEquals("便利です", first.get("opinionInfo").get(0));
        assertEquals("30", first.get("exItems(age)").get(0));
        assertEquals("地図が見やすい", server.sdsFeedback().get(before + 1).get("opinionInfo").get(0));
        assertFalse(FeedbackUtil.isRequiredResending(kept));
    }
}
