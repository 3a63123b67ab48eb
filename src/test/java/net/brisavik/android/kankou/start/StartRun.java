package net.brisavik.android.kankou.start;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): `mvn -B package -Pstart [-Dscreen=NAME] [-Dactions=...]`.
 * Starts the program from its launcher against the stand-in server, lets Splash open Top, then does
 * the given actions (separated by ';': tap:ID, type:ID=TEXT, back, wait:MILLIS; by default tap:tutorial_start,
 * the first start's tutorial over Top), waits for the screen
 * NAME (an activity's simple name; default TopActivity_) and writes target/start/NAME.png and NAME.txt
 * (the texts on the screen); when NAME is not reached, it ends with an error naming the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "TopActivity_");
        String actions = System.getProperty("actions", "tap:tutorial_start");
        StartDriver driver = new StartDriver();
        driver.launch();
        driver.waitFor("TopActivity_", 20000);
        driver.run(2000);
        for (String action : actions.split(";")) {
            String a = action.trim();
            if (a.startsWith("tap:")) {
                driver.tap(a.substring(4));
            } else if (a.startsWith("type:")) {
                String[] kv = a.substring(5).split("=", 2);
                driver.type(kv[0], kv.length > 1 ? kv[1] : "");
            } else if (a.equals("back")) {
                driver.back();
            } else if (a.startsWith("wait:")) {
                driver.run(Long.parseLong(a.substring(5)));
            }
        }
        driver.waitFor(screen, 20000);
        driver.run(2000);
        File dir = new File("target/start");
        String name = driver.current().getClass().getSimpleName();
        driver.shot(new File(dir, name + ".png"));
        List<String> texts = driver.texts();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, name + ".txt")), StandardCharsets.UTF_8)) {
            for (String t : texts) {
                w.write(t + "\n");
            }
        }
        System.out.println("Screen: " + name + " (target/start/" + name + ".png, .txt)");
        for (String t : texts) {
            System.out.println("  " + t);
        }
    }
}
