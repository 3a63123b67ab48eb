package net.brisavik.android.kankou.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import calvizo.rid.auth.RidAuthLoginManager;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

/** Plan/report screens as the member's list opens them, on the stand-in server. */
final class RyoteiScreens {

    private static int sCopies;

    private static final List<JsonObject> sCreated = new ArrayList<>();

    private RyoteiScreens() {
    }

    /** Logs taro in (the owner of plan R0003 and report R0002). */
    static Application logIn() {
        Application app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());
        RidAuthLoginManager.saveAccessToken(app, StandInServer.shared().login("taro@example.com", "taro-pass"));
        SharedPreferencesUtils.saveHasLogin(app, true);
        return app;
    }

    /** A copy of one of the server's plans or reports under a title of its own, so a test may change it. */
    static JsonObject copy(String id, String title) {
        JsonObject data = StandInServer.shared().data();
        synchronized (data) {
            for (JsonElement e : data.getAsJsonArray("ryoteis")) {
                if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                    JsonObject copy = e.getAsJsonObject().deepCopy();
                    String copyId = id + "C" + (++sCopies);
                    copy.addProperty("id", copyId);
                    copy.addProperty("title", title);
                    // The member's list shows the newest first.
                    copy.addProperty("registered", String.format("2999%010d", sCopies));
                    for (JsonElement c : copy.getAsJsonArray("cassettes")) {
                        c.getAsJsonObject().addProperty("id", copyId + c.getAsJsonObject().get("id").getAsString());
                    }
                    data.getAsJsonArray("ryoteis").add(copy);
                    sCreated.add(copy);
                    return copy;
                }
            }
        }
        return null;
    }

    /** Takes the copies off the server again, so that other tests see its own data. */
    static void removeCopies() {
        JsonObject data = StandInServer.shared().data();
        synchronized (data) {
            for (JsonObject copy : sCreated) {
                data.getAsJsonArray("ryoteis").remove(copy);
            }
            sCreated.clear();
        }
    }

    /** Takes a plan that a test made through the app off the server with the copies, so it is not the member's newest. */
    static void removeLater(String id) {
        for (JsonElement e : StandInServer.shared().data().getAsJsonArray("ryoteis")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                sCreated.add(e.getAsJsonObject());
            }
        }
    }

    static JsonObject cassette(JsonObject ryotei, String spotId) {
        for (JsonElement c : ryotei.getAsJsonArray("cassettes")) {
            if (c.getAsJsonObject().has("spotId") && spotId.equals(c.getAsJsonObject().get("spotId").getAsString())) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean onServer(String id) {
        JsonArray all = StandInServer.shared().data().getAsJsonArray("ryoteis");
        for (JsonElement e : all) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static void texts(View view, List<TextView> into) {
        if (view instanceof TextView) {
            into.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** The texts shown under root, top to bottom. */
    static List<String> texts(View root) {
        List<TextView> views = new ArrayList<>();
        texts(root, views);
        List<String> shown = new ArrayList<>();
        for (TextView t : views) {
            if (t.isShown() && t.getText().length() > 0) {
                shown.add(t.getText().toString());
            }
        }
        return shown;
    }

    /** The view with the id that holds the text (or is beside it). */
    static View around(View root, String text, int id) {
        View view = text(root, text);
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    /** The view that takes taps on the text. */
    static View tappable(View root, String text) {
        View view = text(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    static TextView text(View root, String text) {
        List<TextView> views = new ArrayList<>();
        texts(root, views);
        for (TextView t : views) {
            if (text.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    /** The intent the member's plan (1) or report (2) list starts when the row titled title is tapped. */
    static Intent editIntentFromList(int type, String title) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent listIntent = new Intent(app, RPlanRepoListActivity_.class)
                .putExtra(RPlanRepoListActivity.INTENT_KEY_RYOTEI_TYPE, type)
                .putExtra(RPlanRepoListActivity.INTENT_KEY_USE_AUTH_TOKEN, true)
                .putExtra(RPlanRepoListActivity.INTENT_KEY_IS_SELECT_MODE, false);
        RPlanRepoListActivity list = Robolectric.buildActivity(RPlanRepoListActivity_.class, listIntent).setup().get();
        final ListView rows = list.findViewById(android.R.id.list);
        UiWait.until(() -> text(rows, title) != null);
        View row = text(rows, title);
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        return shadowOf(list).getNextStartedActivity();
    }

    /** The row of the editor's list with the "+" of the day. */
    static View plusRow(RecyclerView days, String date) {
        View section = text(days, date);
        while (section.getParent() != days) {
            section = (View) section.getParent();
        }
        for (int i = days.indexOfChild(section); ; i++) {
            if (days.getChildAt(i).findViewById(R.id.layout_cassette_add) != null) {
                return days.getChildAt(i);
            }
        }
    }

    /** Taps the item titled title in the popup menu shown last. */
    @SuppressWarnings("unchecked")
    static void clickPopupItem(String title) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field field = global.getDeclaredField("mViews");
        field.setAccessible(true);
        List<View> windows = (List<View>) field.get(instance);
        UiWait.until(() -> find(windows.get(windows.size() - 1), ListView.class) != null
                && find(windows.get(windows.size() - 1), ListView.class).getChildCount() > 0);
        ListView items = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (text(items.getChildAt(i), title) != null) {
                ((AdapterView<?>) items).performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no popup item " + title + " in " + texts(items));
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
