/*
 * Stand-in for the app's servers: the back ends of the libraries the app carries, in the stand-in
 * server (push device registry, RID behaviour log and auth, SDS version notices, crash reports,
 * feedback and A/B tests, the geo-area SDK's token, user and list APIs). What is posted is kept
 * and counted; not the real services.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

final class SdkApis {
    private final StandInServer s;
    private final JsonObject d;
    /** Push registrations: deviceId -> the AppInfo posted. */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** RID behaviour logs, crash reports, feedback, SDK event logs, as posted. */
    final List<JsonObject> ridLogs = Collections.synchronizedList(new ArrayList<>());
    final List<Map<String, List<String>>> reports = Collections.synchronizedList(new ArrayList<>());
    final List<Map<String, List<String>>> feedback = Collections.synchronizedList(new ArrayList<>());
    final List<JsonObject> sdkLogs = Collections.synchronizedList(new ArrayList<>());
    /** SDK access key id -> [session token, app key], issued by gettoken. */
    private final Map<String, List<String>> sdkKeys = new ConcurrentHashMap<>();

    SdkApis(StandInServer server) {
        s = server;
        d = server.data;
        server.sdk = this;
    }

    void register() {
        s.route("/push/device/", this::device);
        s.route("/rid/log", req -> {
            JsonObject body = req.json();
            if (!body.has("logs")) {
                return StandInServer.Res.json(Map.of("error", "logs required")).status(400);
            }
            ridLogs.add(body);
            return StandInServer.Res.json(Map.of("status", "OK", "count", body.getAsJsonArray("logs").size()));
        });
        s.route("/rid/auth", this::ridAuth);
        s.route("/sds-api/application/", this::application);
        s.route("/sds-api/report/", req -> keep(req, reports));
        s.route("/sds-api/feedback/", req -> keep(req, feedback));
        s.route("/sds-api/abtest/", this::abtest);
        s.route("/api/gettoken/", this::getToken);
        s.route("/api/ppbeaconauth", this::beaconAuth);
        s.route("/api/getuserinfo", this::userInfo);
        s.route("/asns/user/input", req -> sdkPost(req, "user_input"));
        s.route("/api/log", req -> sdkPost(req, "log"));
        s.route("/logger/upload", req -> sdkPost(req, "logger"));
        s.prefix("/manager-v2-s3/manager_v2/app_key/", this::listFile);
    }

    // ---- push (calvizo pusna): POST registers or updates a device, DELETE removes it

    private StandInServer.Res device(StandInServer.Req req) {
        JsonObject info = req.json();
        String id = info.has("deviceId") ? info.get("deviceId").getAsString() : null;
        if (id == null || !info.has("appId")) {
            return StandInServer.Res.json(Map.of("error", "appId and deviceId are required")).status(400);
        }
        if ("DELETE".equals(req.method)) {
            return devices.remove(id) == null ? StandInServer.Res.json(Map.of("error", "unknown device")).status(404)
                    : StandInServer.Res.json(Map.of("deviceId", id, "status", "deleted")).status(201);
        }
        devices.put(id, info);
        return StandInServer.Res.json(Map.of("deviceId", id, "status", "registered", "devices", devices.size())).status(201);
    }

    // ---- RID auth: username/password of a user -> a token ("code")

    private StandInServer.Res ridAuth(StandInServer.Req req) {
        if (!"point.example".equals(req.p("grant_type")) || req.p("username") == null) {
            return StandInServer.Res.json(Map.of("error", "unsupported_grant_type")).status(400);
        }
        for (JsonObject u : KankouApis.list(d, "users")) {
            if (KankouApis.str(u, "loginId").equals(req.p("username")) && KankouApis.str(u, "password").equals(req.p("password"))) {
                return StandInServer.Res.json(Map.of("code", s.issueToken(KankouApis.str(u, "memberId"))));
            }
        }
        return StandInServer.Res.json(Map.of("error", "invalid_grant")).status(400);
    }

    // ---- SDS

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** The newest version of the locale, and the notices whose version range and term hold now. */
    private StandInServer.Res application(StandInServer.Req req) throws Exception {
        if (req.p("appIdText") == null || req.p("versionName") == null) {
            return StandInServer.Res.json(Map.of("results", Map.of("status", "ERROR", "message", "appIdText and versionName are required"))).status(400);
        }
        String version = req.p("versionName");
        JsonObject sds = d.getAsJsonObject("sds");
        // The entries of the request's language; without any, those of the data set's language (ja).
        String asked = req.p("locale", "ja").replaceAll("[_-].*", "");
        boolean known = false;
        for (JsonElement v : sds.getAsJsonArray("notifications")) {
            known |= asked.equals(KankouApis.str(v, "locale"));
        }
        String locale = known ? asked : "ja";
        JsonArray versions = new JsonArray();
        for (JsonElement v : sds.getAsJsonArray("versions")) {
            if (locale.startsWith(KankouApis.str(v, "locale"))) {
                JsonObject copy = v.getAsJsonObject().deepCopy();
                if (compareVersion(KankouApis.str(v, "app_version"), version) <= 0) {
                    copy.addProperty("versionup_cd", "0");
                }
                versions.add(copy);
            }
        }
        JsonArray notices = new JsonArray();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        long now = System.currentTimeMillis();
        for (JsonElement n : sds.getAsJsonArray("notifications")) {
            if (locale.startsWith(KankouApis.str(n, "locale")) && compareVersion(KankouApis.str(n, "version_from"), version) <= 0
                    && compareVersion(version, KankouApis.str(n, "version_to")) <= 0
                    && iso.parse(KankouApis.str(n, "term_from")).getTime() <= now && now <= iso.parse(KankouApis.str(n, "term_to")).getTime()) {
                notices.add(n);
            }
        }
        JsonObject app = new JsonObject();
        app.add("version", versions);
        app.add("notification", notices);
        JsonObject results = new JsonObject();
        results.addProperty("status", "OK");
        results.addProperty("results_returned", 1);
        results.add("application", app);
        JsonObject out = new JsonObject();
        out.add("results", results);
        return StandInServer.Res.json(out.toString());
    }

    private StandInServer.Res keep(StandInServer.Req req, List<Map<String, List<String>>> into) {
        if (req.p("appIdText") == null) {
            return StandInServer.Res.json(Map.of("results", Map.of("status", "ERROR", "message", "appIdText is required"))).status(400);
        }
        into.add(new LinkedHashMap<>(req.params));
        Map<String, Object> results = new LinkedHashMap<>();
        results.put("api_version", req.p("apiVersion", "1.0"));
        results.put("results_available", into.size());
        results.put("results_returned", 1);
        results.put("results_start", into.size());
        results.put("status", "OK");
        results.put("message", "received");
        return StandInServer.Res.json(Map.of("results", results));
    }

    /** Each test's case is kept when the app sends it and is current; else one is chosen by the device id. */
    private StandInServer.Res abtest(StandInServer.Req req) {
        String device = req.p("deviceId");
        if (device == null) {
            return StandInServer.Res.json(Map.of("results", Map.of("status", "ERROR", "write_flg", "0"))).status(400);
        }
        Map<String, String[]> sent = new LinkedHashMap<>();
        for (int i = 0; req.p("abtests[" + i + "].testId") != null; i++) {
            sent.put(req.p("abtests[" + i + "].testId"), new String[] {req.p("abtests[" + i + "].abtestVersionId"), req.p("abtests[" + i + "].testcaseName")});
        }
        boolean changed = false;
        List<Map<String, String>> tests = new ArrayList<>();
        for (JsonElement t : d.getAsJsonObject("sds").getAsJsonArray("abtests")) {
            String id = KankouApis.str(t, "test_id");
            String version = KankouApis.str(t, "abtest_version_id");
            List<String> cases = KankouApis.strings(t, "testcases");
            String chosen = cases.get(Math.floorMod(device.hashCode(), cases.size()));
            String[] old = sent.remove(id);
            changed |= old == null || !version.equals(old[0]) || !chosen.equals(old[1]);
            tests.add(Map.of("test_id", id, "abtest_version_id", version, "testcase_name", chosen));
        }
        changed |= !sent.isEmpty();
        return StandInServer.Res.json(Map.of("results", Map.of("status", "OK", "write_flg", changed ? "1" : "0", "abtests", tests)));
    }

    // ---- geo-area SDK (evvetro): JSON bodies, status_code 2000 = OK

    private static Map<String, Object> ok() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status_code", 2000);
        return out;
    }

    private static StandInServer.Res sdkError(int code, String message) {
        return StandInServer.Res.json(Map.of("status_code", code, "message", message));
    }

    private StandInServer.Res getToken(StandInServer.Req req) {
        JsonObject body = req.json();
        if (!body.has("app_key") || !body.has("uuid")) {
            return sdkError(4000, "app_key and uuid are required");
        }
        if (!KankouApis.strings(d.getAsJsonObject("evvetro"), "appKeys").contains(body.get("app_key").getAsString())) {
            return sdkError(4010, "unknown app_key");
        }
        String key = "AKIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.US);
        String session = UUID.randomUUID().toString();
        sdkKeys.put(key, List.of(session, body.get("app_key").getAsString()));
        Map<String, Object> out = ok();
        out.put("access_key_id", key);
        out.put("secret_access_key", UUID.randomUUID().toString().replace("-", ""));
        out.put("session_token", session);
        out.put("expiration", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).format(new java.util.Date(System.currentTimeMillis() + 3 * 3600_000L)));
        out.put("remote_stop", KankouApis.str(d.getAsJsonObject("evvetro").getAsJsonObject("appConfig"), "remote_stop"));
        return StandInServer.Res.json(out);
    }

    /** ppbeaconauth: the PP beacon whose advertised packet was sent, with its keys. */
    private StandInServer.Res beaconAuth(StandInServer.Req req) {
        JsonObject body = req.json();
        if (!body.has("encrypted_packet") || !body.has("app_key")) {
            return sdkError(4000, "app_key and encrypted_packet are required");
        }
        String packet = body.get("encrypted_packet").getAsString();
        for (JsonElement b : d.getAsJsonObject("evvetro").getAsJsonArray("ppbeacons")) {
            if (packet.equalsIgnoreCase(KankouApis.str(b, "packet"))) {
                Map<String, Object> out = ok();
                for (String k : new String[] {"product_no", "beaconkey", "hashkey", "beacon_date"}) {
                    out.put(k, KankouApis.str(b, k));
                }
                out.put("server_date", now());
                return StandInServer.Res.json(out);
            }
        }
        return sdkError(4040, "unknown beacon");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
    }

    private StandInServer.Res userInfo(StandInServer.Req req) {
        if (!req.json().has("uuid")) {
            return sdkError(4000, "uuid is required");
        }
        JsonObject out = d.getAsJsonObject("evvetro").getAsJsonObject("users").deepCopy();
        out.addProperty("status_code", 2000);
        return StandInServer.Res.json(out.toString());
    }

    private StandInServer.Res sdkPost(StandInServer.Req req, String kind) {
        JsonObject body = req.json();
        if (body.size() == 0) {
            return sdkError(4000, "empty body");
        }
        body.addProperty("_kind", kind);
        sdkLogs.add(body);
        Map<String, Object> out = ok();
        out.put("received", sdkLogs.size());
        return StandInServer.Res.json(out);
    }

    /** The signed list files: gzip JSON; an unsigned request, or one signed with a key that gettoken did not issue for the path's app key, is refused. */
    private StandInServer.Res listFile(StandInServer.Req req) throws Exception {
        String key = String.valueOf(req.header("Authorization")).replaceAll("^AWS ([^:]*):.*$", "$1");
        String app = req.path.replaceAll("^/manager-v2-s3/manager_v2/app_key/([^/]+)/.*$", "$1");
        if (!List.of(String.valueOf(req.header("x-amz-security-token")), app).equals(sdkKeys.get(key))) {
            StandInServer.Res r = StandInServer.Res.xml("<Error><Code>AccessDenied</Code></Error>").status(403);
            return r;
        }
        JsonObject e = d.getAsJsonObject("evvetro");
        String file = req.path.replaceAll("^/manager-v2-s3/manager_v2/app_key/[^/]+/", "");
        JsonObject content = new JsonObject();
        content.addProperty("status_code", 2000);
        content.addProperty("created", KankouApis.str(e, "created"));
        String list = file.equals("beacon/beacon_list.json.gz") ? "beacons" : file.equals("beacon/ppbeacon_list.json.gz") ? "ppbeacons"
                : file.equals("geoarea/geoarea_list.json.gz") ? "geoareas" : file.equals("wifi/wifi_list.json.gz") ? "wifi" : null;
        if (file.equals("app_config.json.gz")) {
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject("appConfig").entrySet()) {
                content.add(c.getKey(), c.getValue());
            }
        } else if (list != null) {
            JsonArray data = e.getAsJsonArray(list).deepCopy();
            for (JsonElement item : data) {
                item.getAsJsonObject().remove("packet");
            }
            content.add("data", data);
            content.add("tags", e.get("tags"));
        } else if (file.matches("notice/[^/]+/[^/]+/notice_list\\.json\\.gz")) {
            String tag = file.split("/")[2];
            JsonArray notices = new JsonArray();
            for (JsonElement n : e.getAsJsonArray("notices")) {
                if (tag.equals(KankouApis.str(n, "tag_id"))) {
                    JsonObject copy = n.getAsJsonObject().deepCopy();
                    copy.remove("tag_id");
                    notices.add(copy);
                }
            }
            content.add("app_frequency_config", e.get("appFrequency"));
            content.add("notices", notices);
        } else {
            return StandInServer.Res.xml("<Error><Code>NoSuchKey</Code></Error>").status(404);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(content.toString().getBytes(StandardCharsets.UTF_8));
        }
        StandInServer.Res r = new StandInServer.Res();
        r.type = "application/x-gzip";
        r.body = bytes.toByteArray();
        return r;
    }
}
