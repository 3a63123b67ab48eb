package net.brisavik.android.kankou.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

/**
 * Does the host's part of a start under Robolectric: points the booted application's settings at
 * the stand-in server, launches the launcher intent, follows each activity the program starts (the one
 * below pauses, and resumes with the result it asked for when the one on top finishes), and lets a
 * user's taps, typing and back presses reach the screen on top. It clicks nothing by itself.
 */
public final class StartDriver {
    private final Context app = RuntimeEnvironment.getApplication();
    public final StandInServer server = StandInServer.shared();
    private Activity current;

    public StartDriver() {
        StandInSettings.point(app, server);
    }

    /** Starts the activity that the launcher intent names. */
    public Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
    }

    public Activity current() {
        return current;
    }

    /**
     * Lets the program run (main looper and its background work) until an activity named name is on top;
     * fails naming the screen on top when it is not there within millis.
     */
    public Activity waitFor(String name, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!current.getClass().getSimpleName().equals(name) && System.currentTimeMillis() < end) {
            step();
        }
        if (!current.getClass().getSimpleName().equals(name)) {
            throw new AssertionError("screen " + name + " not reached in " + millis + " ms; the screen reached is "
                    + current.getClass().getSimpleName());
        }
        return current;
    }

    /** Lets the program run for the given time, following the activities it starts. */
    public void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    public void tap(String idName) throws Exception {
        view(idName).performClick();
        step();
    }

    public void type(String idName, String text) throws Exception {
        ((EditText) view(idName)).setText(text);
        step();
    }

    public void back() throws Exception {
        current.onBackPressed();
        step();
    }

    /** The texts shown on the screen on top, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(current.getWindow().getDecorView(), out);
        return out;
    }

    /** Draws the screen on top into a PNG (needs GraphicsMode NATIVE). */
    public void shot(File png) throws IOException {
        View v = current.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        png.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View v = id == 0 ? null : current.findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + current.getClass().getSimpleName());
        }
        return v;
    }

    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null) {
            // the same start, as logged with its request code (-1: no result asked)
            ShadowActivity.IntentForResult asked = shadowOf(current).getNextStartedActivityForResult();
            requestCodes.put(open(next), asked == null ? -1 : asked.requestCode);
        } else if (current.isFinishing() && previous.size() > 0) {
            // as a device: the finished screen pauses, the one below restarts, gets the result it asked for and resumes
            ActivityController<? extends Activity> finished = controller;
            finished.pause();
            controller = previous.remove(previous.size() - 1);
            current = controller.restart().get();
            ShadowActivity result = shadowOf(finished.get());
            if (requestCodes.getOrDefault(finished.get(), -1) >= 0) {
                shadowOf(current).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
            }
            controller.resume();
            finished.stop().destroy();
        }
    }

    private final List<ActivityController<? extends Activity>> previous = new ArrayList<>();
    private ActivityController<? extends Activity> controller;
    private final Map<Activity, Integer> requestCodes = new HashMap<>();

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (current != null && !current.isFinishing()) {
            controller.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
        if (current != null && !current.isFinishing()) {
            controller.stop();
            previous.add(controller);
        }
        controller = next;
        current = next.get();
        return current;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
