package jp.evvetro.android.obfuscated.events;

import android.net.Uri;
import android.util.Pair;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.model.Record;

/**
 * Sends stored event logs: each record's URL is posted to its endpoint with its query parameters
 * as a JSON body. Returns the ids of the records sent and "true", or, when a send failed, the
 * ids sent so far and "false".
 */
public final class FeedbackSender {
    private FeedbackSender() {
    }

    public static Pair<List<Long>, String> send(List<Record> records) throws IOException {
        List<Long> sent = new ArrayList<Long>();
        for (Record record : records) {
            if (record == null || record.sendLog == null) {
                continue;
            }
            if (!post(record.sendLog)) {
                return new Pair<List<Long>, String>(sent, "false");
            }
            sent.add((long) record.id);
        }
        return new Pair<List<Long>, String>(sent, "true");
    }

    private static boolean post(String log) throws IOException {
        Uri uri = Uri.parse(log);
        JSONObject body = new JSONObject();
        try {
            for (String name : uri.getQueryParameterNames()) {
                body.put(name, uri.getQueryParameter(name));
            }
        } catch (org.json.JSONException e) {
            return false;
        }
        String target = uri.buildUpon().clearQuery().build().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
            connection.disconnect();
        }
    }
}
