/*
 * Stand-in for the app's servers: the tourism web APIs (JWS XML, static XML, ads, REST XML and
 * JSON, the trip plan/report API) of the stand-in server. Replies are computed from the data set
 * and from what was posted; not the real service.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class KankouApis {
    private static final String RYOTEI = "/ou/oua1100/xauth/ryotei/";

    private final StandInServer s;
    private final JsonObject d;
    private final Map<String, String> prefNames = new LinkedHashMap<>();
    private final Map<String, String> areaNames = new LinkedHashMap<>();
    private final Map<String, String> regionOfPref = new LinkedHashMap<>();
    private int nextId = 1;

    KankouApis(StandInServer server) {
        s = server;
        d = server.data;
        for (JsonElement r : d.getAsJsonArray("regions")) {
            for (JsonElement p : r.getAsJsonObject().getAsJsonArray("prefectures")) {
                prefNames.put(str(p, "cd"), str(p, "name"));
                regionOfPref.put(str(p, "cd"), str(r, "name"));
                for (JsonElement a : p.getAsJsonObject().getAsJsonArray("largeAreas")) {
                    areaNames.put(str(a, "cd"), str(a, "name"));
                }
            }
        }
    }

    void register() {
        s.route("/APICommon/AreaSearch/V1/", this::areas);
        s.route("/APICommon/TrainLineSearch/V1/", this::trainLines);
        s.route("/APICommon/StationSearch/V1/", this::stations);
        s.route("/rs/rsp0100/Rst0133Action.do", req -> detailXml(req, req.p("evt_id"), "EventKuchikomi"));
        s.route("/rs/rsp0100/Rst0132Action.do", req -> detailXml(req, req.p("spt_id"), "SpotKuchikomi"));
        s.route("/jalan/doc/app/kankou/app_settings_android.xml", this::appSettings);
        s.route("/jalan/doc/app/kankou/campaign/campaign_setting_android.xml", this::campaigns);
        s.route("/jalan/doc/app/kankou/coupon/coupon_area.xml", this::couponAreas);
        s.route("/jalan/doc/app/kankou/coupon/coupon_spot.xml", this::couponSpots);
        s.prefix("/jalan/doc/app/kankou/top_", this::pickup);
        s.route("/uw/uwp0740/uww0740.do", this::bannerAd);
        s.route("/uw/uwp0700/uww0700.do", this::clickAd);
        s.route("/uw/clicklog.do", req -> {
            return req.p("detailURL") != null ? StandInServer.Res.redirect(req.p("detailURL"))
                    : StandInServer.Res.xml(new Xml().o("Results").e("Result", "Success"));
        });
        s.route("/rs/rsp0100/Rst0131Action.do", this::spotEventList);
        s.route("/rs/rsp0100/Rst0107Action.do", this::hotelSearch);
        s.route("/rs/rsp0100/Rst0137Action.do", this::spotDetailJson);
        s.route("/ou/oua1500/oua1531.do", this::commentList);
        s.route("/ou/oua1500/oua1541.do", this::pictureList);
        s.route("/ou/oua1000/xauth/kuchikomi/post.do", this::postReview);
        s.route(RYOTEI + "oua1101.do", this::ryoteiSearch);
        s.route(RYOTEI + "oua1102.do", this::cassetteList);
        s.route(RYOTEI + "oua1103.do", this::ryoteiRegister);
        s.route(RYOTEI + "oua1104.do", this::cassetteRegister);
        s.route(RYOTEI + "oua1105.do", this::favoriteRegister);
        s.route(RYOTEI + "oua1106.do", this::favoriteList);
        s.route(RYOTEI + "oua1107.do", this::commentInput);
        s.route(RYOTEI + "oua1108.do", this::ryoteiComments);
        s.route(RYOTEI + "oua1109.do", this::referenced);
        s.route(RYOTEI + "oua1110.do", this::imageLike);
        s.route(RYOTEI + "oua1111.do", this::userInfo);
        s.route(RYOTEI + "oua1112.do", this::masterInfo);
    }

    // ---- helpers

    static String str(JsonElement o, String k) {
        JsonElement v = o.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    static int num(JsonElement o, String k) {
        JsonElement v = o.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? 0 : v.getAsInt();
    }

    static List<JsonObject> list(JsonObject d, String name) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (d) {
            for (JsonElement e : d.getAsJsonArray(name)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static List<String> strings(JsonElement o, String k) {
        List<String> out = new ArrayList<>();
        JsonElement v = o.getAsJsonObject().get(k);
        if (v != null && v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) {
                out.add(e.isJsonNull() ? null : e.getAsString());
            }
        }
        return out;
    }

    /** The page of items from 1-based start, count long. */
    static <T> List<T> page(List<T> items, int start, int count) {
        int from = Math.max(0, start - 1);
        return from >= items.size() ? new ArrayList<>() : items.subList(from, Math.min(items.size(), from + Math.max(0, count)));
    }

    private synchronized String newId(String prefix) {
        return prefix + String.format(Locale.US, "%05d", 90000 + nextId++);
    }

    private JsonObject spot(String id) {
        for (JsonObject o : list(d, "spots")) {
            if (o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    private List<JsonObject> reviewsOf(String target) {
        List<JsonObject> out = list(d, "reviews").stream().filter(r -> target.equals(str(r, "target"))).collect(Collectors.toList());
        out.sort(Comparator.comparing((JsonObject r) -> str(r, "posted")).reversed());
        return out;
    }

    private static StandInServer.Res xmlError(int status, String message) {
        return StandInServer.Res.xml(new Xml().o("Results").o("Error").e("Message", message)).status(status);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
    }

    private static String nick(JsonObject d, String member) {
        for (JsonObject u : list(d, "users")) {
            if (str(u, "memberId").equals(member)) {
                return str(u, "nickname");
            }
        }
        return null;
    }

    // ---- JWS and static XML

    private StandInServer.Res areas(StandInServer.Req req) {
        Xml x = new Xml().o("Results");
        for (JsonElement r : d.getAsJsonArray("regions")) {
            x.o("Region", "cd", str(r, "cd"), "name", str(r, "name"));
            for (JsonElement p : r.getAsJsonObject().getAsJsonArray("prefectures")) {
                if (req.p("pref") != null && !req.p("pref").equals(str(p, "cd"))) {
                    continue;
                }
                x.o("Prefecture", "cd", str(p, "cd"), "name", str(p, "name"));
                for (JsonElement a : p.getAsJsonObject().getAsJsonArray("largeAreas")) {
                    x.o("LargeArea", "cd", str(a, "cd"), "name", str(a, "name"));
                    for (JsonElement sa : a.getAsJsonObject().getAsJsonArray("smallAreas")) {
                        x.empty("SmallArea", "cd", str(sa, "cd"), "name", str(sa, "name"));
                    }
                    x.c();
                }
                x.c();
            }
            x.c();
        }
        return StandInServer.Res.xml(x);
    }

    /** Train lines by prefecture: Results/Prefecture@cd,name/Line@cd,name. */
    private StandInServer.Res trainLines(StandInServer.Req req) {
        Xml x = new Xml().o("Results");
        for (Map.Entry<String, String> p : prefNames.entrySet()) {
            List<JsonObject> lines = list(d, "trainLines").stream().filter(l -> p.getKey().equals(str(l, "prefCd"))).collect(Collectors.toList());
            if (lines.isEmpty() || (req.p("pref") != null && !req.p("pref").equals(p.getKey()))) {
                continue;
            }
            x.o("Prefecture", "cd", p.getKey(), "name", p.getValue());
            for (JsonObject l : lines) {
                x.empty("Line", "cd", str(l, "cd"), "name", str(l, "name"));
            }
            x.c();
        }
        return StandInServer.Res.xml(x);
    }

    /** Stations filtered by stn_name (part of the name), pref, rsn_cd (line); paged by start/count. */
    private StandInServer.Res stations(StandInServer.Req req) {
        Map<String, JsonObject> found = new LinkedHashMap<>();
        Map<String, JsonObject> lineOf = new LinkedHashMap<>();
        for (JsonObject l : list(d, "trainLines")) {
            if ((req.p("pref") != null && !req.p("pref").equals(str(l, "prefCd"))) || (req.p("rsn_cd") != null && !req.p("rsn_cd").equals(str(l, "cd")))) {
                continue;
            }
            for (JsonElement st : l.getAsJsonArray("stations")) {
                String name = str(st, "name");
                if (req.p("stn_name") == null || name.contains(req.p("stn_name")) || str(st, "kana").contains(req.p("stn_name"))) {
                    found.putIfAbsent(str(st, "cd"), st.getAsJsonObject());
                    lineOf.putIfAbsent(str(st, "cd"), l);
                }
            }
        }
        List<JsonObject> all = new ArrayList<>(found.values());
        Xml x = new Xml().o("Results").e("NumberOfResults", all.size());
        for (JsonObject st : page(all, req.i("start", 1), req.i("count", 100))) {
            JsonObject line = lineOf.get(str(st, "cd"));
            x.empty("Station", "stnCd", str(st, "cd"), "name", str(st, "name"), "kana", str(st, "kana"), "prefCd", str(line, "prefCd"),
                    "prefName", prefNames.get(str(line, "prefCd")), "lineCd", str(line, "cd"), "lineName", str(line, "name"),
                    "areaCd", str(st, "areaCd"), "areaName", str(st, "areaName"), "X", str(st, "lng"), "Y", str(st, "lat"));
        }
        return StandInServer.Res.xml(x);
    }

    /** Spot or event detail with its reviews paged by start/count (NumberOfResults first). */
    private StandInServer.Res detailXml(StandInServer.Req req, String id, String reviewElement) {
        JsonObject o = id == null ? null : spot(id);
        if (o == null || ("EventKuchikomi".equals(reviewElement) != "event".equals(str(o, "kind")))) {
            return xmlError(404, "no such id: " + id);
        }
        List<JsonObject> reviews = reviewsOf(id);
        Xml x = new Xml().o("Results").e("NumberOfResults", reviews.size()).e("DisplayFrom", req.i("start", 1)).o("Kankou");
        boolean event = "EventKuchikomi".equals(reviewElement);
        // An event names its genre; a spot gives its genre codes and the genre's name as category.
        x.e("DataId", id).e("DataName", str(o, "name")).e("ExLrgGenre", event ? str(o, "genreName") : str(o, "genre").substring(0, 2))
                .e("MidGenre", event ? null : str(o, "genre")).e("Category", event ? null : str(o, "genreName"));
        x.o("Area").e("Prefecture", prefNames.get(str(o, "prefCd"))).e("LargeArea", areaNames.get(str(o, "lareaCd"))).c();
        for (String p : strings(o, "pictures")) {
            x.e("PictureURL", s.img(p)).e("PictureCaption", str(o, "name"));
        }
        x.e("Summary", str(o, "summary")).e("PostCode", str(o, "postCode")).e("Address", str(o, "address"))
                .e("DispSite", str(o, "place")).e("AccessSummary", str(o, "access"))
                .e("OpenTerm", o.has("from") ? str(o, "from") + "～" + str(o, "to") : str(o, "hours")).e("OpenInfo", str(o, "hours"))
                .e("EventRate", str(o, "price")).e("EventOrganizer", str(o, "organizer")).e("EventInquiry", str(o, "tel"))
                .e("EventHp", str(o, "hp")).e("LastUpdate", today());
        x.o("VisitTimes");
        List<String> visits = strings(o, "visits");
        for (int m = 0; m < visits.size(); m++) {
            x.o("Visit", "month", m + 1).t(visits.get(m)).c();
        }
        x.c();
        x.e("TotalKuchikomiRating", rating(id, str(o, "rating"))).e("Avg_odekakekuchikomiCnt", reviews.size());
        x.e("X", num(o, "x")).e("Y", num(o, "y"));
        for (JsonObject r : page(reviews, req.i("start", 1), req.i("count", 10))) {
            x.o(reviewElement).e("UserName", str(r, "nickname")).e("Sex", str(r, "sex")).e("UserAge", str(r, "age"))
                    .e("TravelYear", str(r, "year")).e("TravelMonth", str(r, "month")).e("TravelDate", str(r, "day"))
                    .e("Rating", str(r, "rating")).e("Title", str(r, "title")).e("Comment", str(r, "comment"))
                    .e("KuchikomiPicture", str(r, "picture") == null ? null : s.img(str(r, "picture"))).c();
        }
        return StandInServer.Res.xml(x);
    }

    /** The mean rating of the reviews, or the stored one when there are none. */
    private String rating(String id, String stored) {
        List<JsonObject> reviews = reviewsOf(id);
        if (reviews.isEmpty()) {
            return stored;
        }
        double sum = 0;
        for (JsonObject r : reviews) {
            sum += r.get("rating").getAsDouble();
        }
        return String.format(Locale.US, "%.1f", sum / reviews.size());
    }

    private StandInServer.Res appSettings(StandInServer.Req req) {
        Xml x = new Xml().o("Results");
        for (JsonObject st : list(d, "appSettings")) {
            x.o("Service").e("Name", str(st, "name")).e("Status", str(st, "status"));
            if (st.has("params")) {
                for (Map.Entry<String, JsonElement> p : st.getAsJsonObject("params").entrySet()) {
                    x.o("Param").e("Key", p.getKey()).e("Value", p.getValue().getAsString()).c();
                }
            }
            x.c();
        }
        return StandInServer.Res.xml(x);
    }

    private StandInServer.Res campaigns(StandInServer.Req req) {
        Xml x = new Xml().o("Results");
        for (JsonObject c : list(d, "campaigns")) {
            x.o("Campaign").e("Code", str(c, "code")).e("Name", str(c, "name")).e("StartDateTime", str(c, "start"))
                    .e("EndDateTime", str(c, "end")).e("BannerURL", s.img(str(c, "banner"))).e("JumpURL", str(c, "jump"))
                    .e("JalanJumpFlg", str(c, "jalanJump")).c();
        }
        return StandInServer.Res.xml(x);
    }

    private StandInServer.Res couponAreas(StandInServer.Req req) {
        Xml x = new Xml().o("Results");
        list(d, "coupons").stream().map(c -> str(c, "lareaCd")).distinct()
                .forEach(cd -> x.empty("LargeArea", "cd", cd, "name", areaNames.get(cd)));
        return StandInServer.Res.xml(x);
    }

    private StandInServer.Res couponSpots(StandInServer.Req req) {
        List<JsonObject> all = list(d, "coupons");
        Xml x = new Xml().o("Results").e("NumberOfResults", all.size());
        for (JsonObject c : all) {
            x.o("CouponAvailableSpot").e("SpotOrder", num(c, "order")).e("CouponSpotId", str(c, "spotId")).e("LargeAreaCd", str(c, "lareaCd"));
            x.o("GeofenceInfo");
            for (String g : strings(c, "geofences")) {
                x.e("GeofenceCd", g);
            }
            x.c().e("CategoryCode", str(c, "category")).e("SpotName", str(c, "spotName")).e("X", str(c, "lng")).e("Y", str(c, "lat"))
                    .e("PostCode", str(c, "postCode")).e("Address", str(c, "address")).e("SmallArea", str(c, "smallArea"))
                    .e("OpenHours", str(c, "hours")).e("RegularHoliday", str(c, "holiday")).e("Parking", str(c, "parking"))
                    .e("AccessInfo", str(c, "access")).e("PhoneNumber", str(c, "tel")).e("PhoneMemo", str(c, "telMemo"))
                    .e("SpotSummary", str(c, "summary")).e("SpotThumbnailUrl", s.img(str(c, "thumb")));
            for (String p : strings(c, "pictures")) {
                x.e("SpotPictureUrl", s.img(p));
            }
            for (String p : strings(c, "pictureComments")) {
                x.e("SpotPictureComment", p);
            }
            for (String p : strings(c, "menus")) {
                x.e("MenuInfo", p);
            }
            for (String p : strings(c, "prices")) {
                x.e("PriceInfo", p);
            }
            for (JsonElement i : c.getAsJsonArray("items")) {
                x.o("Coupon").e("CouponId", str(i, "id")).e("CouponTitle", str(i, "title")).e("CouponContents", str(i, "contents")).c();
            }
            x.c();
        }
        return StandInServer.Res.xml(x);
    }

    /** top_{month}.xml: the month's keywords, each with the number of spots it finds and a picture. */
    private StandInServer.Res pickup(StandInServer.Req req) {
        int month;
        try {
            month = Integer.parseInt(req.path.replaceAll(".*top_(\\d+)\\.xml$", "$1"));
        } catch (NumberFormatException e) {
            return xmlError(404, "no such file");
        }
        if (month < 1 || month > 12) {
            return xmlError(404, "no such month");
        }
        Xml x = new Xml().o("Results").o("Keywords");
        for (JsonObject k : list(d, "pickupKeywords")) {
            if (!strings(k, "months").contains(String.valueOf(month))) {
                continue;
            }
            String word = str(k, "word");
            List<JsonObject> hits = list(d, "spots").stream().filter(o -> matches(o, word)).collect(Collectors.toList());
            String picture = hits.isEmpty() ? "keyword" : strings(hits.get(0), "pictures").get(0);
            x.o("Keyword").e("Word", word).e("PictureUrl", s.img(picture)).e("SpotCount", hits.size()).c();
        }
        return StandInServer.Res.xml(x);
    }

    private static boolean matches(JsonObject o, String word) {
        return str(o, "name").contains(word) || str(o, "summary").contains(word) || str(o, "genreName").contains(word);
    }

    // ---- ads

    private List<JsonObject> hotels(Predicate<JsonObject> filter) {
        return list(d, "hotels").stream().filter(filter).collect(Collectors.toList());
    }

    private String clickLogUrl(JsonObject h) {
        return s.baseUrl + "uw/clicklog.do?h_id=" + str(h, "id");
    }

    private StandInServer.Res bannerAd(StandInServer.Req req) {
        String ken = req.p("kenCd", "");
        List<JsonObject> found = hotels(h -> str(h, "prefCd").startsWith(ken.length() >= 2 ? ken.substring(0, 2) : ken));
        Xml x = new Xml().o("Results");
        if (!found.isEmpty()) {
            JsonObject h = found.get(0);
            x.e("HotelID", str(h, "id")).e("HotelName", str(h, "name")).e("HotelCatch", str(h, "catch")).e("HotelCopy", str(h, "caption"))
                    .e("HotelPictureURL", s.img(strings(h, "pictures").get(0))).e("Prefecture", prefNames.get(str(h, "prefCd")))
                    .e("ClickLogUrl", clickLogUrl(h));
        }
        return StandInServer.Res.xml(x);
    }

    private StandInServer.Res clickAd(StandInServer.Req req) {
        String pref = req.p("pref", "");
        String area = req.p("l_area");
        List<JsonObject> found = hotels(h -> str(h, "prefCd").equals(pref) && (area == null || area.equals(str(h, "lareaCd"))));
        Xml x = new Xml().o("Results");
        for (JsonObject h : page(found, 1, req.i("count", 10))) {
            x.o("Hotel").e("Prefecture", prefNames.get(str(h, "prefCd"))).e("HotelID", str(h, "id")).e("HotelName", str(h, "name"))
                    .e("HotelDetailURL", clickLogUrl(h) + "&detailURL=" + java.net.URLEncoder.encode("https://hotel.example/yad" + str(h, "id") + "/", java.nio.charset.StandardCharsets.UTF_8))
                    .e("AdCopy", str(h, "catch")).e("PictureURL", s.img(strings(h, "pictures").get(0))).c();
        }
        return StandInServer.Res.xml(x);
    }

    // ---- REST: spot/event list, hotels, details, comments, pictures

    /** Distance in km between two Tokyo-datum milli-arcsecond points (flat approximation). */
    static double km(long x1, long y1, long x2, long y2) {
        double dy = (y1 - y2) / 3600000.0 * 111.0;
        double dx = (x1 - x2) / 3600000.0 * 111.0 * Math.cos(Math.toRadians(y1 / 3600000.0));
        return Math.sqrt(dx * dx + dy * dy);
    }

    private StandInServer.Res spotEventList(StandInServer.Req req) {
        boolean events = "2".equals(req.p("odk_type"));
        String genre = req.p("ex_lrg_genre");
        String keyword = req.p("h_name");
        String area = req.p("l_area");
        String date = req.p("eventdate");
        double range = req.p("range") == null ? 10 : Double.parseDouble(req.p("range"));
        Long x = req.p("x") == null ? null : (long) Double.parseDouble(req.p("x"));
        Long y = req.p("y") == null ? null : (long) Double.parseDouble(req.p("y"));
        List<JsonObject> found = list(d, "spots").stream().filter(o -> {
            String kind = str(o, "kind");
            if (events != "event".equals(kind)) {
                return false;
            }
            if (!events && genre != null && !genre.equals(str(o, "genre").substring(0, 2))) {
                return false;
            }
            if (keyword != null && !keyword.isEmpty() && !matches(o, keyword) && !(prefNames.get(str(o, "prefCd")) + areaNames.get(str(o, "lareaCd"))).contains(keyword)) {
                return false;
            }
            if (area != null && !area.isEmpty() && !area.equals(str(o, "lareaCd"))) {
                return false;
            }
            if (date != null && !date.isEmpty() && events && (date.compareTo(str(o, "from")) < 0 || date.compareTo(str(o, "to")) > 0)) {
                return false;
            }
            return x == null || y == null || km(x, y, num(o, "x"), num(o, "y")) <= range;
        }).collect(Collectors.toList());
        if (x != null && y != null) {
            found.sort(Comparator.comparingDouble(o -> km(x, y, num(o, "x"), num(o, "y"))));
        } else if ("2".equals(req.p("order")) && events) {
            found.sort(Comparator.comparing(o -> str(o, "from")));
        } else {
            found.sort(Comparator.comparing((JsonObject o) -> Double.parseDouble(rating(str(o, "id"), str(o, "rating")))).reversed());
        }
        int start = req.i("start", 1);
        List<JsonObject> shown = page(found, start, req.i("count", 10));
        Xml out = new Xml().o("Results").e("APIVersion", "1.0").e("NumberOfResults", found.size()).e("DisplayFrom", start).e("DisplayPerPage", shown.size());
        for (JsonObject o : shown) {
            // An event has no genre codes: the app tells an event row by its missing MidGenre.
            out.o("Kankou").e("DataId", str(o, "id")).e("DataName", str(o, "name")).e("MidGenre", events ? null : str(o, "genre"))
                    .e("ExLrgGenre", events ? null : str(o, "genre").substring(0, 2));
            out.o("Area").e("Prefecture", prefNames.get(str(o, "prefCd"))).e("LargeArea", areaNames.get(str(o, "lareaCd"))).c();
            out.e("X", num(o, "x")).e("Y", num(o, "y")).e("Summary", str(o, "summary"))
                    .e("OpenTerm", o.has("from") ? str(o, "from") + "～" + str(o, "to") : null)
                    .e("TotalKuchikomiRating", rating(str(o, "id"), str(o, "rating"))).e("Avg_odekakekuchikomiCnt", reviewsOf(str(o, "id")).size())
                    .e("PictureURL", s.img(strings(o, "pictures").get(0))).c();
        }
        return StandInServer.Res.xml(out);
    }

    private StandInServer.Res hotelSearch(StandInServer.Req req) {
        String id = req.p("h_id");
        String area = req.p("l_area");
        double range = req.p("range") == null ? 10 : Double.parseDouble(req.p("range"));
        Long x = req.p("x") == null ? null : (long) Double.parseDouble(req.p("x"));
        Long y = req.p("y") == null ? null : (long) Double.parseDouble(req.p("y"));
        List<JsonObject> found = hotels(h -> (id == null || id.equals(str(h, "id"))) && (area == null || area.equals(str(h, "lareaCd")))
                && (x == null || y == null || km(x, y, num(h, "x"), num(h, "y")) <= range));
        if (x != null && y != null) {
            found.sort(Comparator.comparingDouble(h -> km(x, y, num(h, "x"), num(h, "y"))));
        }
        int start = req.i("start", 1);
        List<JsonObject> shown = page(found, start, req.i("count", 10));
        Xml out = new Xml().o("Results").e("APIVersion", "1.0").e("NumberOfResults", found.size()).e("DisplayFrom", start).e("DisplayPerPage", shown.size());
        for (JsonObject h : shown) {
            out.o("Hotel").e("HotelID", str(h, "id")).e("HotelDetailURL", "https://hotel.example/yad" + str(h, "id") + "/")
                    .e("HotelName", str(h, "name")).e("HotelNameKana", str(h, "kana"));
            out.o("AccessInformation", "name", "最寄り駅").t(str(h, "access")).c();
            String[] updated = str(h, "lastUpdate").split("/");
            out.e("X", num(h, "x")).e("Y", num(h, "y")).empty("LastUpdate", "year", updated[0], "month", updated[1], "day", updated[2]);
            out.o("Area").e("Region", regionOfPref.get(str(h, "prefCd"))).e("Prefecture", prefNames.get(str(h, "prefCd")))
                    .e("LargeArea", areaNames.get(str(h, "lareaCd"))).e("SmallArea", str(h, "smallArea")).c();
            out.e("HotelCaption", str(h, "caption")).e("HotelCatchCopy", str(h, "catch")).e("HotelType", str(h, "type"))
                    .e("OnsenName", str(h, "onsen")).e("PostCode", str(h, "postCode")).e("HotelAddress", str(h, "address"))
                    .e("CheckInTime", str(h, "checkIn")).e("CheckOutTime", str(h, "checkOut")).e("AcsSummary", str(h, "access"))
                    .e("YadAdultUnitPrice", str(h, "price")).e("CreditCard", str(h, "creditCard")).e("Rating", str(h, "rating"))
                    .e("NumberOfRatings", num(h, "ratings")).e("SampleRateFrom", str(h, "price"));
            List<String> pictures = strings(h, "pictures");
            for (String p : pictures) {
                out.e("PictureURL", s.img(p));
            }
            for (String p : pictures) {
                out.e("PictureCaption", str(h, "name"));
            }
            out.c();
        }
        return StandInServer.Res.xml(out);
    }

    private static Map<String, Object> detailError(String message, String param) {
        Map<String, Object> err = new LinkedHashMap<>();
        err.put("message", message);
        err.put("param", param);
        err.put("code", "E001");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", "NG");
        out.put("errors", List.of(err));
        return out;
    }

    private List<Map<String, Object>> kuchikomiJson(List<JsonObject> reviews, JsonObject o) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject r : reviews) {
            Map<String, Object> k = new LinkedHashMap<>();
            k.put("title", str(r, "title"));
            k.put("travelYear", str(r, "year"));
            k.put("travelMonth", str(r, "month"));
            k.put("travelDate", str(r, "day"));
            k.put("userName", str(r, "nickname"));
            k.put("sex", str(r, "sex"));
            k.put("userAge", str(r, "age"));
            k.put("comment", str(r, "comment"));
            k.put("rating", r.get("rating").getAsFloat());
            k.put("postedDate", str(r, "posted"));
            if (str(r, "picture") != null) {
                k.put("kuchikomiPicture", List.of(Map.of("pictUrl", s.img(str(r, "picture")))));
            }
            out.add(k);
        }
        return out;
    }

    private StandInServer.Res spotDetailJson(StandInServer.Req req) {
        String id = req.p("sptId");
        JsonObject o = id == null ? null : spot(id);
        if (o == null) {
            return StandInServer.Res.json(detailError("spot not found", "sptId"));
        }
        List<JsonObject> reviews = reviewsOf(id);
        int from = req.i("displayFrom", 1);
        List<JsonObject> shown = page(reviews, from, req.i("count", 3));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "OK");
        m.put("numberOfResults", reviews.size());
        m.put("count", shown.size());
        m.put("displayFrom", from);
        m.put("sptName", str(o, "name"));
        m.put("exLrgGenreCd", str(o, "genre").substring(0, 2));
        m.put("middleGenreCd", str(o, "genre"));
        m.put("middleGenreName", str(o, "genreName"));
        m.put("area", Map.of("prefectureName", prefNames.get(str(o, "prefCd")), "prefectureCd", str(o, "prefCd"),
                "largeAreaName", areaNames.get(str(o, "lareaCd")), "largeAreaCd", str(o, "lareaCd"),
                "regionName", regionOfPref.get(str(o, "prefCd"))));
        m.put("longitude", num(o, "x") / 3600000.0);
        m.put("latitude", num(o, "y") / 3600000.0);
        m.put("sptSummary", str(o, "summary"));
        List<Map<String, String>> pictures = new ArrayList<>();
        for (String p : strings(o, "pictures")) {
            pictures.add(Map.of("pictUrl", s.img(p), "caption", str(o, "name")));
        }
        m.put("sptPict", pictures);
        List<Map<String, String>> userPictures = new ArrayList<>();
        for (JsonObject r : reviews) {
            if (str(r, "picture") != null) {
                userPictures.add(Map.of("pictUrl", s.img(str(r, "picture")), "caption", str(r, "title"), "nickname", str(r, "nickname")));
            }
        }
        m.put("sptKuchiPict", userPictures);
        m.put("address", str(o, "address"));
        m.put("postCode", str(o, "postCode"));
        m.put("sptTelNo", Map.of("telNo", str(o, "tel"), "telNoMemo", ""));
        m.put("category", List.of(Map.of("categoryKind", "ジャンル", "categoryInfo", str(o, "genreName"))));
        m.put("trafficInfo", List.of(Map.of("accessRouteNo", "1", "accessInfo", str(o, "access"))));
        m.put("period", List.of(Map.of("periodKind", "営業時間", "periodInfo", str(o, "hours"))));
        m.put("price", List.of(Map.of("priceKind", "料金", "priceInfo", str(o, "price"))));
        m.put("facility", new ArrayList<>());
        m.put("inquiryTelNo", str(o, "tel"));
        Map<String, String> visits = new LinkedHashMap<>();
        List<String> v = strings(o, "visits");
        for (int i = 0; i < v.size(); i++) {
            visits.put("visitMonth" + (i + 1), v.get(i));
        }
        m.put("visitTimes", visits);
        m.put("totalKuchikomiRating", rating(id, str(o, "rating")));
        m.put("totalkuchikomiCount", reviews.size());
        m.put("sptKuchikomi", kuchikomiJson(shown, o));
        m.put("lastUpdateDate", today());
        m.put("place", str(o, "place"));
        return StandInServer.Res.json(m);
    }

    private StandInServer.Res commentList(StandInServer.Req req) {
        String id = req.p("spotEventId");
        JsonObject o = id == null ? null : spot(id);
        if (o == null) {
            return StandInServer.Res.json(detailError("spot or event not found", "spotEventId"));
        }
        List<JsonObject> reviews = reviewsOf(id);
        if ("2".equals(req.p("order"))) {
            reviews.sort(Comparator.comparing((JsonObject r) -> r.get("rating").getAsDouble()).reversed());
        }
        int from = req.i("displayFrom", 1);
        List<JsonObject> shown = page(reviews, from, req.i("count", 10));
        int odk = "event".equals(str(o, "kind")) ? 2 : 1;
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonObject r : shown) {
            Map<String, Object> k = new LinkedHashMap<>();
            k.put("user", Map.of("nickname", str(r, "nickname"), "sex", str(r, "sex"), "age", str(r, "age"), "searchKey", str(r, "member"),
                    "kuchikomiCount", String.valueOf(list(d, "reviews").stream().filter(x -> str(r, "member").equals(str(x, "member"))).count())));
            k.put("spotEvent", Map.of("spotEventId", id, "spotEventName", str(o, "name"), "largeAreaName", areaNames.get(str(o, "lareaCd")),
                    "prefectureName", prefNames.get(str(o, "prefCd")), "middleGenreName", str(o, "genreName"), "odkType", odk, "categoryType", odk));
            k.put("postedDate", str(r, "posted"));
            k.put("title", str(r, "title"));
            k.put("rating", r.get("rating").getAsFloat());
            k.put("travelYear", Integer.parseInt(str(r, "year")));
            k.put("travelMonth", Integer.parseInt(str(r, "month")));
            // the day of the visit is optional in a post
            if (!str(r, "day").isEmpty()) {
                k.put("travelDate", Integer.parseInt(str(r, "day")));
            }
            List<Map<String, Object>> pictures = new ArrayList<>();
            if (str(r, "picture") != null) {
                pictures.add(Map.of("pictId", str(r, "id"), "pictNo", "1", "pictUrl", s.img(str(r, "picture")), "caption", str(r, "title")));
            }
            k.put("picture", pictures);
            k.put("comment", str(r, "comment"));
            items.add(k);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "OK");
        m.put("kuchikomi", items);
        m.put("spotEvent", Map.of("categoryType", odk, "odkType", odk, "spotEventId", id, "spotEventName", str(o, "name"),
                "totalKuchikomiCount", reviews.size(), "totalKuchikomiRating", rating(id, str(o, "rating"))));
        m.put("count", shown.size());
        m.put("numberOfResults", reviews.size());
        m.put("displayFrom", from);
        return StandInServer.Res.json(m);
    }

    private StandInServer.Res pictureList(StandInServer.Req req) {
        String id = req.p("spotEventId");
        JsonObject o = id == null ? null : spot(id);
        if (o == null) {
            return StandInServer.Res.json(detailError("spot or event not found", "spotEventId"));
        }
        List<Map<String, Object>> all = new ArrayList<>();
        int n = 1;
        for (String p : strings(o, "pictures")) {
            all.add(picture(n++, p, str(o, "name"), "2", 0, null, str(o, "pictureDate")));
        }
        if (!"2".equals(req.p("pictKbn"))) {
            for (JsonObject r : reviewsOf(id)) {
                if (str(r, "picture") != null) {
                    all.add(picture(n++, str(r, "picture"), str(r, "title"), "1", num(r, "likes"), r, str(r, "posted")));
                }
            }
        }
        if ("3".equals(req.p("order"))) {
            all.sort(Comparator.comparing((Map<String, Object> p) -> (Integer) p.get("likeCount")).reversed());
        } else {
            all.sort(Comparator.comparing((Map<String, Object> p) -> (String) p.get("date")).reversed());
        }
        all.forEach(p -> p.remove("date"));
        int from = req.i("displayFrom", 1);
        List<Map<String, Object>> shown = page(all, from, req.i("count", 100));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "OK");
        m.put("numberOfResults", all.size());
        m.put("count", shown.size());
        m.put("displayFrom", from);
        m.put("pictuers", shown);
        return StandInServer.Res.json(m);
    }

    private Map<String, Object> picture(int no, String name, String caption, String type, int likes, JsonObject review, String date) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("pictNo", String.valueOf(no));
        p.put("caption", caption);
        p.put("pictId", name);
        p.put("pictUrl", s.img(name));
        p.put("pictType", type);
        p.put("likeCount", likes);
        String[] ymd = date.split("/");
        p.put("takeYear", ymd[0]);
        p.put("takeMonth", ymd[1]);
        p.put("takeDate", ymd[2]);
        if (review != null) {
            p.put("user", Map.of("nickname", str(review, "nickname"), "age", str(review, "age"), "sex", str(review, "sex"), "searchKey", str(review, "member")));
        }
        p.put("date", date);
        return p;
    }

    // ---- authorized calls: token check and the error the code handles

    /** The member of the request's access_token; refused with the token error the client handles. */
    private String authorize(StandInServer.Req req) throws StandInServer.Refused {
        String token = req.p("access_token");
        String e = s.tokenError(token);
        if (e != null) {
            throw new StandInServer.Refused(ryoteiError(e, "invalid_token".equals(e) ? "The access token is invalid." : "The access token has expired.", "E401")
                    .status(401));
        }
        return s.member(token);
    }

    /** A Ryotei API error: Result Error with one Errors/Error entry. */
    private static StandInServer.Res ryoteiError(String code, String message, String msgCode) {
        return StandInServer.Res.xml(new Xml().o("Results").e("Result", "Error").o("Errors").o("Error").e("Code", code)
                .e("Message", message).e("MsgCode", msgCode));
    }

    private StandInServer.Res postReview(StandInServer.Req req) throws StandInServer.Refused {
        String member = authorize(req);
        String target = "2".equals(req.p("odk_type")) ? req.p("evt_id") : req.p("spt_id");
        int rating = req.i("rating", 0);
        if (target == null || spot(target) == null || rating < 1 || rating > 5 || req.p("comment", "").isEmpty()) {
            return ryoteiError("invalid_request", "spot, rating (1-5) and comment are required", "E400").status(400);
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", newId("K"));
        r.addProperty("target", target);
        r.addProperty("member", member);
        r.addProperty("nickname", nick(d, member));
        JsonObject user = AuthApis.userById(d, member);
        for (String k : new String[] {"sex", "age"}) {
            r.addProperty(k, user.has(k) ? str(user, k) : "");
        }
        r.addProperty("year", req.p("year", ""));
        r.addProperty("month", req.p("month", ""));
        r.addProperty("day", req.p("day", ""));
        r.addProperty("rating", rating);
        r.addProperty("title", req.p("title", ""));
        r.addProperty("comment", req.p("comment"));
        r.addProperty("posted", today());
        if (req.files.containsKey("img_file")) {
            r.addProperty("picture", "kuchikomi-" + r.get("id").getAsString());
            s.pictures.put(str(r, "picture"), req.files.get("img_file"));
        }
        synchronized (d) {
            d.getAsJsonArray("reviews").add(r);
        }
        return StandInServer.Res.xml(new Xml().o("Results").e("Result", "Success"));
    }

    // ---- trip plans and reports (Ryotei API)

    private JsonObject ryotei(String id) {
        for (JsonObject r : list(d, "ryoteis")) {
            if (str(r, "id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    private int favoriteCount(String ryoteiId) {
        return (int) list(d, "favorites").stream().filter(f -> ryoteiId.equals(str(f, "ryoteiId"))).count();
    }

    private void ryoteiXml(Xml x, JsonObject r, String element) {
        String id = str(r, "id");
        x.o(element).e("RyoteiID", id).e("RyoteiType", str(r, "type")).e("Title", str(r, "title")).e("Description", str(r, "description"))
                .e("CapMemberID", str(r, "member")).e("Nickname", nick(d, str(r, "member"))).e("BudgetKbn", str(r, "budget"))
                .e("RyoteiStartDate", str(r, "start")).e("RyoteiEndDate", str(r, "end")).e("PublicationKbn", str(r, "publication"));
        String img = firstImage(r);
        if (img != null) {
            x.e("ImgID", img);
            for (String size : new String[] {"S", "XS", "M", "L", "3L", "4L", "XL"}) {
                x.e("ImgURL" + size, s.img(img + "_" + size));
            }
        }
        x.o("Areas");
        for (JsonElement a : r.getAsJsonArray("areas")) {
            x.o("Area").e("LrgAreaNm", areaNames.get(str(a, "lrgCd"))).e("KenNm", prefNames.get(str(a, "kenCd"))).c();
        }
        x.c().e("PersonsAdt", num(r, "adt")).e("PersonsChd", num(r, "chd")).e("Persons", num(r, "adt") + num(r, "chd"))
                .e("ClipCnt", num(r, "clipCnt") + favoriteCount(id)).e("ContentsCnt", r.getAsJsonArray("cassettes").size())
                .e("CopyCnt", num(r, "copyCnt"));
        x.o("Contentses");
        for (JsonElement c : r.getAsJsonArray("cassettes")) {
            JsonObject sp = str(c, "spotId") == null ? null : spot(str(c, "spotId"));
            if (sp != null) {
                x.o("Contents").e("ContentsID", str(sp, "id")).e("ContentsNm", str(sp, "name"))
                        .e("StartDateTime", str(c, "start")).c();
            }
        }
        x.c().o("Themes");
        for (String t : strings(r, "themes")) {
            x.e("Theme", t);
        }
        int likes = 0;
        for (JsonElement c : r.getAsJsonArray("cassettes")) {
            for (JsonElement i : c.getAsJsonObject().getAsJsonArray("images")) {
                likes += num(i, "like");
            }
        }
        x.c().e("LikePictTotal", likes).e("CompanionKbn", str(r, "companion"))
                .e("ReviewCnt", list(d, "ryoteiComments").stream().filter(c -> id.equals(str(c, "ryoteiId"))).count())
                .e("CommentCnt", list(d, "ryoteiComments").stream().filter(c -> id.equals(str(c, "ryoteiId"))).count())
                .e("PvCnt", num(r, "pvCnt")).e("ReferenceCnt", num(r, "referenceCnt")).e("OldRyoteiId", str(r, "oldId")).c();
    }

    private static String firstImage(JsonObject r) {
        for (JsonElement c : r.getAsJsonArray("cassettes")) {
            for (JsonElement i : c.getAsJsonObject().getAsJsonArray("images")) {
                return str(i, "id");
            }
        }
        return null;
    }

    /** oua1101: search plans/reports: public ones, and the caller's own when a token is sent. */
    private StandInServer.Res ryoteiSearch(StandInServer.Req req) throws StandInServer.Refused {
        String member = req.p("access_token") == null ? null : authorize(req);
        String me = member;
        String type = req.p("ryoteiType");
        String lrg = req.p("lrgCd");
        String ken = req.p("kenCd");
        String id = req.p("ryoteiId");
        String month = req.p("month");
        String keyword = req.p("keyword");
        String contents = req.p("contentsId");
        boolean own = me != null && id == null && keyword == null && lrg == null && ken == null && contents == null && month == null;
        List<JsonObject> found = list(d, "ryoteis").stream().filter(r -> {
            if (own ? !me.equals(str(r, "member")) : !("2".equals(str(r, "publication")) || str(r, "member").equals(me))) {
                return false;
            }
            if (type != null && !type.isEmpty() && !type.equals(str(r, "type"))) {
                return false;
            }
            if (id != null && !id.equals(str(r, "id"))) {
                return false;
            }
            boolean inArea = lrg == null && ken == null;
            for (JsonElement a : r.getAsJsonArray("areas")) {
                inArea |= (lrg == null || lrg.equals(str(a, "lrgCd"))) && (ken == null || ken.equals(str(a, "kenCd")));
            }
            if (!inArea) {
                return false;
            }
            if (month != null && !month.isEmpty() && Integer.parseInt(month) != Integer.parseInt(str(r, "start").substring(4, 6))) {
                return false;
            }
            if (keyword != null && !keyword.isEmpty() && !(str(r, "title") + str(r, "description") + String.join(",", strings(r, "themes"))).contains(keyword)) {
                return false;
            }
            if (contents != null) {
                boolean has = false;
                for (JsonElement c : r.getAsJsonArray("cassettes")) {
                    has |= contents.equals(str(c, "spotId"));
                }
                return has;
            }
            return true;
        }).collect(Collectors.toList());
        if ("3".equals(req.p("sortId"))) {
            found.sort(Comparator.comparing((JsonObject r) -> num(r, "clipCnt") + favoriteCount(str(r, "id"))).reversed());
        } else {
            found.sort(Comparator.comparing((JsonObject r) -> str(r, "registered")).reversed());
        }
        int from = req.i("displayFrom", 1);
        List<JsonObject> shown = page(found, from, req.i("displayPerPage", 20));
        Xml x = new Xml().o("Results").e("Result", "Success").e("NumOfResults", found.size()).e("DisplayPerPage", shown.size()).e("DisplayFrom", from).o("Ryoteis");
        for (JsonObject r : shown) {
            ryoteiXml(x, r, "Ryotei");
        }
        return StandInServer.Res.xml(x);
    }

    /** oua1102: the cassettes of a plan/report, by visit date when given. Private ones need the owner's token. */
    private StandInServer.Res cassetteList(StandInServer.Req req) throws StandInServer.Refused {
        String member = req.p("access_token") == null ? null : authorize(req);
        JsonObject r = ryotei(req.p("ryoteiId", ""));
        if (r == null || (!"2".equals(str(r, "publication")) && !str(r, "member").equals(member))) {
            return ryoteiError("invalid_request", "no such plan or report", "E404");
        }
        boolean owner = str(r, "member").equals(member);
        String date = req.p("visitDate");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement c : r.getAsJsonArray("cassettes")) {
            JsonObject co = c.getAsJsonObject();
            if ((date == null || digits(date).equals(str(co, "visitDate"))) && (owner || "1".equals(str(co, "open")))) {
                all.add(co);
            }
        }
        all.sort(Comparator.comparing((JsonObject c) -> str(c, "visitDate")).thenComparing(c -> num(c, "order")));
        int from = req.i("displayFrom", 1);
        List<JsonObject> shown = page(all, from, req.i("displayPerPage", 100));
        Xml x = new Xml().o("Results").e("Result", "Success").e("RyoteiID", str(r, "id")).o("Ryotei")
                .e("NumOfResults", all.size()).e("DisplayFrom", from).e("DisplayPerPage", shown.size()).o("Cassettes");
        for (JsonObject c : shown) {
            x.o("Cassette").e("CassetteID", str(c, "id")).e("OpenFlg", str(c, "open")).e("CassetteType", num(c, "type"))
                    .e("Comment", str(c, "comment")).e("VisitDate", str(c, "visitDate")).e("VisitOrder", num(c, "order"))
                    .e("StartTime", str(c, "start")).e("EndTime", str(c, "end"));
            if (c.has("transport")) {
                JsonObject t = c.getAsJsonObject("transport");
                x.o("Transportation").e("TransportationKbn", num(t, "kbn")).e("DeparturePlace", str(t, "from"))
                        .e("ArrivalPlace", str(t, "to")).e("TransportationNm", str(t, "name")).c();
            }
            x.o("Images");
            for (JsonElement i : c.getAsJsonArray("images")) {
                x.o("Image").e("ImgID", str(i, "id"));
                for (String size : new String[] {"S", "M", "L", "XS", "XL", "3L", "4L"}) {
                    x.e("ImgURL" + size, s.img(str(i, "id") + "_" + size));
                }
                x.e("LikePictCnt", num(i, "like")).c();
            }
            x.c();
            JsonObject sp = str(c, "spotId") == null ? null : spot(str(c, "spotId"));
            if (sp != null) {
                x.o("Contents").e("ContentsID", str(sp, "id")).e("ContentsNm", str(sp, "name")).e("KenCd", str(sp, "prefCd"))
                        .e("KenNm", prefNames.get(str(sp, "prefCd"))).e("LrgCd", str(sp, "lareaCd")).e("LrgNm", areaNames.get(str(sp, "lareaCd")))
                        .e("Y", num(sp, "y") / 3600000.0).e("X", num(sp, "x") / 3600000.0).e("KuchikomiCnt", reviewsOf(str(sp, "id")).size())
                        .e("Eval", rating(str(sp, "id"), str(sp, "rating"))).e("ImgURLS", s.img(strings(sp, "pictures").get(0)))
                        .e("ImgURLM", s.img(strings(sp, "pictures").get(0))).e("Description", str(sp, "summary")).c();
            } else if (c.has("originalSpot")) {
                JsonObject os = c.getAsJsonObject("originalSpot");
                x.o("Contents").e("ContentsNm", str(os, "name")).e("OriginalSpotGenre", str(os, "genre")).e("Description", str(os, "description")).c();
            } else {
                // A memo or transport cassette: the app reads a contents row for every cassette.
                x.empty("Contents");
            }
            x.c();
        }
        return StandInServer.Res.xml(x);
    }

    /**
     * Plan periods and visit dates are kept and answered as the app reads them: days as yyyyMMdd
     * (RyoteiSearchUtil.parseVisitDate), visit times as yyyyMMddHHmm (the editor's list). The app
     * posts periods from the period calendar as yyyy-MM-dd, so posted dates keep their digits only.
     */
    private static String digits(String date) {
        return date == null ? null : date.replaceAll("[^0-9]", "");
    }

    private static final String[] RYOTEI_FIELDS = {"title", "description", "publicationKbn:publication", "ryoteiType:type",
            "ryoteiStartDate:start", "ryoteiEndDate:end", "budgetKbn:budget", "companionKbn:companion"};

    /** oua1103: mode 1 new, 2 update, 3 delete. */
    private StandInServer.Res ryoteiRegister(StandInServer.Req req) throws StandInServer.Refused {
        String member = authorize(req);
        String mode = req.p("mode", "1");
        JsonObject r;
        if ("1".equals(mode)) {
            if (req.p("title", "").isEmpty()) {
                return ryoteiError("invalid_request", "title is required", "E400");
            }
            r = new JsonObject();
            r.addProperty("id", newId("R"));
            r.addProperty("member", member);
            r.addProperty("type", "1");
            r.addProperty("publication", "0");
            r.addProperty("clipCnt", 0);
            r.addProperty("pvCnt", 0);
            r.addProperty("referenceCnt", 0);
            r.addProperty("copyCnt", 0);
            r.add("areas", new JsonArray());
            r.add("themes", new JsonArray());
            r.add("cassettes", new JsonArray());
            if (req.p("oldRyoteiId") != null && ryotei(req.p("oldRyoteiId")) != null) {
                JsonObject old = ryotei(req.p("oldRyoteiId"));
                r.add("areas", old.get("areas").deepCopy());
                r.add("cassettes", old.get("cassettes").deepCopy());
                r.addProperty("oldId", str(old, "id"));
                old.addProperty("copyCnt", num(old, "copyCnt") + 1);
            }
            synchronized (d) {
                d.getAsJsonArray("ryoteis").add(r);
            }
        } else {
            r = ryotei(req.p("ryoteiId", ""));
            if (r == null || !member.equals(str(r, "member"))) {
                return ryoteiError("invalid_request", "not your plan or report", "E403");
            }
            if ("3".equals(mode)) {
                synchronized (d) {
                    d.getAsJsonArray("ryoteis").remove(r);
                }
                return StandInServer.Res.xml(new Xml().o("Results").e("Result", "Success"));
            }
        }
        for (String f : RYOTEI_FIELDS) {
            String[] names = f.split(":");
            String v = req.p(names[0]);
            if (v != null) {
                r.addProperty(names.length > 1 ? names[1] : names[0], names[0].endsWith("Date") ? digits(v) : v);
            }
        }
        if (req.p("personsAdt") != null) {
            r.addProperty("adt", req.i("personsAdt", 0));
            r.addProperty("chd", req.i("personsChd", 0));
        }
        List<String> themes = new ArrayList<>();
        req.params.forEach((k, v) -> {
            if (k.startsWith("theme")) {
                themes.addAll(v);
            }
        });
        if (!themes.isEmpty()) {
            JsonArray t = new JsonArray();
            themes.forEach(t::add);
            r.add("themes", t);
        }
        r.addProperty("registered", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        Xml x = new Xml().o("Results").e("Result", "Success");
        ryoteiXml(x, r, "Content");
        return StandInServer.Res.xml(x);
    }

    /** oua1104: cassetteList[i].mode 1 add, 2 update, 3 delete. */
    private StandInServer.Res cassetteRegister(StandInServer.Req req) throws StandInServer.Refused {
        String member = authorize(req);
        JsonObject r = ryotei(req.p("ryoteiId", ""));
        if (r == null || !member.equals(str(r, "member"))) {
            return ryoteiError("invalid_request", "not your plan or report", "E403");
        }
        JsonArray cassettes = r.getAsJsonArray("cassettes");
        for (int i = 0; req.p("cassetteList[" + i + "].mode") != null; i++) {
            String pre = "cassetteList[" + i + "].";
            String mode = req.p(pre + "mode");
            JsonObject c = null;
            for (JsonElement e : cassettes) {
                if (str(e, "id").equals(req.p(pre + "cassetteId"))) {
                    c = e.getAsJsonObject();
                }
            }
            if ("3".equals(mode)) {
                if (c != null) {
                    cassettes.remove(c);
                }
                continue;
            }
            if (c == null) {
                c = new JsonObject();
                c.addProperty("id", newId("CS"));
                c.add("images", new JsonArray());
                cassettes.add(c);
            }
            String spotId = req.p(pre + "sptId", req.p(pre + "evtId", req.p(pre + "yadNo")));
            if (spotId != null) {
                c.addProperty("spotId", spotId);
            }
            c.addProperty("type", req.i(pre + "cassetteType", num(c, "type")));
            for (String f : new String[] {"visitDate", "comment", "startTime:start", "endTime:end", "openFlg:open"}) {
                String[] names = f.split(":");
                if (req.p(pre + names[0]) != null) {
                    String v = req.p(pre + names[0]);
                    c.addProperty(names.length > 1 ? names[1] : names[0], names[0].endsWith("Date") || names[0].endsWith("Time") ? digits(v) : v);
                }
            }
            c.addProperty("order", req.i(pre + "visitOrder", num(c, "order")));
            if (req.p(pre + "originalSpot.spotNm") != null || req.p(pre + "originalSpot.name") != null) {
                JsonObject os = new JsonObject();
                os.addProperty("name", req.p(pre + "originalSpot.spotNm", req.p(pre + "originalSpot.name")));
                os.addProperty("genre", req.p(pre + "originalSpot.genre"));
                c.add("originalSpot", os);
            }
            for (int j = 0; req.p(pre + "deleteCassetteImgList[" + j + "].deleteCassetteImgId") != null; j++) {
                String del = req.p(pre + "deleteCassetteImgList[" + j + "].deleteCassetteImgId");
                JsonArray images = c.getAsJsonArray("images");
                for (int k = images.size() - 1; k >= 0; k--) {
                    if (del.equals(str(images.get(k), "id"))) {
                        images.remove(k);
                    }
                }
            }
            for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
                if (f.getKey().startsWith(pre + "cassetteImgData")) {
                    JsonObject img = new JsonObject();
                    img.addProperty("id", newId("IMG"));
                    img.addProperty("like", 0);
                    s.pictures.put(str(img, "id"), f.getValue());
                    c.getAsJsonArray("images").add(img);
                }
            }
        }
        return StandInServer.Res.xml(new Xml().o("Results").e("Result", "Success"));
    }

    /** oua1105: mode 1 adds the caller's favourite, 2 removes it. */
    private StandInServer.Res favoriteRegister(StandInServer.Req req) throws StandInServer.Refused {
        String member = authorize(req);
        String id = req.p("ryoteiId", "");
        if (ryotei(id) == null) {
            return ryoteiError("invalid_request", "no such plan or report", "E404");
        }
        synchronized (d) {
            JsonArray favs = d.getAsJsonArray("favorites");
            for (int i = favs.size() - 1; i >= 0; i--) {
                if (member.equals(str(favs.get(i), "member")) && id.equals(str(favs.get(i), "ryoteiId"))) {
                    favs.remove(i);
                }
            }
            if ("1".equals(req.p("mode"))) {
                JsonObject f = new JsonObject();
                f.addProperty("member", member);
                f.addProperty("ryoteiId", id);
                favs.add(f);
            }
        }
        return StandInServer.Res.xml(new Xml().o("Results").e("Result", "Success"));
    }

    private StandInServer.Res favoriteList(StandInServer.Req req) throws StandInServer.Refused {
        String member = authorize(req);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject f : list(d, "favorites")) {
            JsonObject r = ryotei(str(f, "ryoteiId"));
            if (member.equals(str(f, "member")) && r != null) {
                found.add(r);
            }
        }
        int from = req.i("displayFrom", 1);
        List<JsonObject> shown = page(found, from, req.i("displayPerPage", 20));
        Xml x = new Xml().o("Results").e("Result", "Success").e("NumOfResults", found.size()).e("DisplayFrom", from).e("DisplayPerPage", shown.size()).o("Ryoteis");
        for (JsonObject r : shown) {
            ryoteiXml(x, r, "Ryotei");
        }
        return StandInServer.Res.xml(x);
    }

    /** oua1107: mode 1 adds a comment, 2 deletes the caller's own. */
    private StandInServer.Res commentInput(StandInServer.Req req) throws StandInServer.Refused {
        String member = authorize(req);
        String id = req.p("ryoteiId", "");
        if (ryotei(id) == null) {
            return ryoteiError("invalid_request", "no such plan or report", "E404");
        }
        String reviewId = req.p("reviewId");
        String comment = req.p("reviewComment");
        synchronized (d) {
            JsonArray comments = d.getAsJsonArray("ryoteiComments");
            if ("2".equals(req.p("mode"))) {
                for (int i = comments.size() - 1; i >= 0; i--) {
                    if (str(comments.get(i), "reviewId").equals(reviewId) && member.equals(str(comments.get(i), "member"))) {
                        comments.remove(i);
                    }
                }
            } else {
                JsonObject c = new JsonObject();
                reviewId = newId("RC");
                c.addProperty("ryoteiId", id);
                c.addProperty("reviewId", reviewId);
                c.addProperty("member", member);
                c.addProperty("comment", comment);
                c.addProperty("date", today());
                comments.add(c);
            }
        }
        return StandInServer.Res.xml(new Xml().o("Results").e("Result", "Success").e("RyoteiId", id).e("ReviewId", reviewId).e("ReviewComment", comment));
    }

    private StandInServer.Res ryoteiComments(StandInServer.Req req) {
        String member = s.member(req.p("access_token"));
        String id = req.p("ryoteiId", "");
        List<JsonObject> found = list(d, "ryoteiComments").stream().filter(c -> id.equals(str(c, "ryoteiId"))).collect(Collectors.toList());
        found.sort(Comparator.comparing((JsonObject c) -> str(c, "reviewId")).reversed());
        int from = req.i("displayFrom", 1);
        List<JsonObject> shown = page(found, from, req.i("displayPerPage", 20));
        Xml x = new Xml().o("Results").e("Result", "Success").e("DisplayFrom", from).e("DisplayPerPage", shown.size()).e("NumOfResults", found.size()).o("Reviews");
        for (JsonObject c : shown) {
            x.o("Review").e("RyoteiId", id).e("ReviewId", str(c, "reviewId")).e("Nickname", nick(d, str(c, "member")))
                    .e("ReviewDate", str(c, "date")).e("AuthorFlg", str(c, "member").equals(member) ? 1 : 0)
                    .e("ReviewComment", str(c, "comment")).e("CapMemberId", str(c, "member")).c();
        }
        return StandInServer.Res.xml(x);
    }

    /** oua1109: counts a reference (a view) of a plan/report. */
    private StandInServer.Res referenced(StandInServer.Req req) {
        JsonObject r = ryotei(req.p("ryoteiId", ""));
        if (r == null) {
            return ryoteiError("invalid_request", "no such plan or report", "E404");
        }
        synchronized (d) {
            r.addProperty("referenceCnt", num(r, "referenceCnt") + 1);
            r.addProperty("pvCnt", num(r, "pvCnt") + 1);
        }
        return StandInServer.Res.xml(new Xml().o("Results").e("Result", "Success").e("ReferenceCnt", num(r, "referenceCnt")));
    }

    /** oua1110: a like for a cassette image. */
    private StandInServer.Res imageLike(StandInServer.Req req) {
        String imgId = req.p("imgId", "");
        for (JsonObject r : list(d, "ryoteis")) {
            for (JsonElement c : r.getAsJsonArray("cassettes")) {
                JsonArray images = c.getAsJsonObject().getAsJsonArray("images");
                for (int i = 0; i < images.size(); i++) {
                    JsonObject img = images.get(i).getAsJsonObject();
                    if (imgId.equals(str(img, "id"))) {
                        int total = 0;
                        synchronized (d) {
                            img.addProperty("like", num(img, "like") + 1);
                            for (JsonElement c2 : r.getAsJsonArray("cassettes")) {
                                for (JsonElement i2 : c2.getAsJsonObject().getAsJsonArray("images")) {
                                    total += num(i2, "like");
                                }
                            }
                        }
                        return StandInServer.Res.xml(new Xml().o("Results").e("Result", "Success").e("RyoteiId", str(r, "id"))
                                .e("SptId", str(c, "spotId")).e("CassetteId", str(c, "id")).e("ImgId", imgId).e("ImgIdx", i + 1)
                                .e("LikePictCnt", num(img, "like")).e("LikePictTotal", total));
                    }
                }
            }
        }
        return ryoteiError("invalid_request", "no such image", "E404");
    }

    /** oua1111: the caller's totals (strict reply: only these elements). */
    private StandInServer.Res userInfo(StandInServer.Req req) throws StandInServer.Refused {
        String member = authorize(req);
        long reference = 0, pv = 0, clip = 0, review = 0, like = 0, plans = 0, copies = 0, reports = 0;
        for (JsonObject r : list(d, "ryoteis")) {
            if (!member.equals(str(r, "member"))) {
                continue;
            }
            reference += num(r, "referenceCnt");
            pv += num(r, "pvCnt");
            clip += num(r, "clipCnt") + favoriteCount(str(r, "id"));
            copies += num(r, "copyCnt");
            String id = str(r, "id");
            review += list(d, "ryoteiComments").stream().filter(c -> id.equals(str(c, "ryoteiId"))).count();
            for (JsonElement c : r.getAsJsonArray("cassettes")) {
                for (JsonElement i : c.getAsJsonObject().getAsJsonArray("images")) {
                    like += num(i, "like");
                }
            }
            if ("1".equals(str(r, "type"))) {
                plans++;
            } else {
                reports++;
            }
        }
        return StandInServer.Res.xml(new Xml().o("Results").e("Result", "Success").e("ReferenceTotal", reference).e("PvTotal", pv)
                .e("ClipTotal", clip).e("ReviewTotal", review).e("LikePictTotal", like).e("PlanCnt", plans).e("CopyTotal", copies).e("ReportCnt", reports));
    }

    /** oua1112: the master codes of one mode (strict reply). */
    private StandInServer.Res masterInfo(StandInServer.Req req) {
        String mode = req.p("mode", "");
        JsonElement names = d.getAsJsonObject("masterInfo").get(mode);
        if (names == null) {
            return ryoteiError("invalid_request", "unknown mode", "E400").status(400);
        }
        Xml x = new Xml().o("Results").e("Mode", mode).o("Names");
        for (JsonElement n : names.getAsJsonArray()) {
            x.o("Name").e("Code", n.getAsJsonArray().get(0).getAsString()).e("CodeNm", n.getAsJsonArray().get(1).getAsString()).c();
        }
        return StandInServer.Res.xml(x.c().e("Result", "Success"));
    }
}
