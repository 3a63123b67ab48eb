package calvizo.sds;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class R2ExceptionHandlerTest {

    @Test
    public void initInstallsAHandlerThatWritesTheReportAndChainsToThePreviousOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Throwable[] chained = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> chained[0] = e);
        try {
            R2ExceptionHandler.init(app);
            IllegalStateException crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            File report = new File(app.getFilesDir(), "R2EXCEPTION.txt");
            String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.startsWith("versionName:1.0.0\nversionCode:1\n"));
            assertTrue(text, text.contains("exceptionType:0\nstackTrace:java.lang.IllegalStateException\n"
                    + "java.lang.IllegalStateException: boom\n"));
            assertSame(crash, chained[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
