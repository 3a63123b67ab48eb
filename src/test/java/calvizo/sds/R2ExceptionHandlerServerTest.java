package calvizo.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import calvizo.sds.util.ReportUtil;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class R2ExceptionHandlerServerTest {

    @Test
    public void crashReportIsWrittenThenSentAndRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        StandInSettings.point(app, server);
        File report = new File(app.getFilesDir(), "crash-report.txt");
        int before = server.sdsReports().size();

        new R2ExceptionHandler(app, report).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(report.exists());
        R2ExceptionHandler.sendReport(app, report);
        for (int i = 0; i < 200 && (server.sdsReports().size() == before || report.exists()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(before + 1, server.sdsReports().size());
        Map<String, List<String>> sent = server.sdsReports().get(before);
        assertEquals(app.getPackageName(), sent.get("appIdText").get(0));
        assertTrue(sent.get("errorName").get(0).contains("IllegalStateException"));
        assertFalse(report.exists());
    }

    @Test
    public void aReportTheServerAnswersWithAnErrorIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File report = new File(app.getFilesDir(), "unsent-report.txt");
        Files.write(report.toPath(), "stackTrace:java.lang.IllegalStateException".getBytes("UTF-8"));
        Map<String, String> params = new HashMap<String, String>();
        params.put("appIdText", app.getPackageName());

        ReportUtil.send(StandInServer.shared().baseUrl() + "sds-api/no-such-api/", params, report); // 404

        assertTrue(report.exists());
    }
}
