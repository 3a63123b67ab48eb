/*
 * Stand-in for the app's servers: the sign-in side of the stand-in server (OIDC login and
 * registration pages, the token APIs with their PKCE check, member info, logout, the SSO
 * availability/token/JWKS APIs). Tokens are issued here and checked by the other APIs. Not the
 * real service.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AuthApis {
    private static final String KEY_ID = "standin-1";

    private final StandInServer s;
    private final JsonObject d;
    private final KeyPair keys;
    /** authorization code -> its request (member, code_challenge, method, nonce, client_id, redirect_uri). */
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    /** SSO logins waiting for the app's id_token, by state; device key thumbprints each member has used. */
    private final Map<String, Map<String, String>> ssoSessions = new ConcurrentHashMap<>();
    private final Map<String, java.util.Set<String>> deviceKeys = new ConcurrentHashMap<>();

    AuthApis(StandInServer server) {
        s = server;
        d = server.data;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            keys = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void register() {
        s.route("/member/OIDCLogin/", req -> login(req, false));
        s.route("/member/memRegist/", req -> login(req, true));
        s.route("/member/OIDCLogin/verify/", this::verify);
        s.route("/ji/api/jia4002.do", this::jalanToken);
        s.route("/ji/api/jia4001.do", this::jalanToken);
        s.route("/ji/api/oauth/0/3/0/memberinfo.do", this::memberInfo);
        s.route("/ji/api/oauth/0/3/0/mailaddress.do", this::mailAddress);
        s.route("/ji/api/xauth/logout.do", this::logout);
        s.route("/api/gate/member/regularAppChkReq/", this::availability);
        s.route("/api/gate/oidc/androidOIDCAccessTokenReq/", this::ssoToken);
        s.route("/oidc/certs", this::certs);
        s.route("/uw/uwa1000/xauth/rsvlist.do", this::reservations);
        s.route("/uw/uwa1000/xauth/rsvdetail.do", this::reservation);
    }

    private JsonObject userByLogin(String loginId, String password) {
        for (JsonObject u : KankouApis.list(d, "users")) {
            if (KankouApis.str(u, "loginId").equals(loginId) && KankouApis.str(u, "password").equals(password)) {
                return u;
            }
        }
        return null;
    }

    static JsonObject userById(JsonObject d, String memberId) {
        for (JsonObject u : KankouApis.list(d, "users")) {
            if (KankouApis.str(u, "memberId").equals(memberId)) {
                return u;
            }
        }
        return null;
    }

    /** A redirect to the client's redirect_uri with the query added. */
    private static StandInServer.Res back(String redirect, String query) {
        return StandInServer.Res.redirect(redirect + (redirect.contains("?") ? "&" : "?") + query);
    }

    private static String enc(String v) {
        return URLEncoder.encode(v == null ? "" : v, StandardCharsets.UTF_8);
    }

    /**
     * The login (or registration) page: with login_id and password (and nickname to register) it
     * redirects to redirect_uri with a new code and the state; otherwise it shows the form.
     */
    private StandInServer.Res login(StandInServer.Req req, boolean register) {
        String redirect = req.p("redirect_uri");
        if (redirect == null || req.p("client_id") == null) {
            return StandInServer.Res.xml("<html><body>redirect_uri and client_id are required</body></html>").status(400);
        }
        JsonObject user = userByLogin(req.p("login_id", ""), req.p("password", ""));
        if (register && user == null && !req.p("login_id", "").isEmpty() && !req.p("password", "").isEmpty()) {
            user = new JsonObject();
            String login = req.p("login_id");
            user.addProperty("memberId", "M" + String.format("%04d", KankouApis.list(d, "users").size() + 1));
            user.addProperty("loginId", login);
            user.addProperty("password", req.p("password"));
            user.addProperty("nickname", req.p("nickname", login.replaceAll("@.*", "")));
            user.addProperty("emailId", login.replaceAll("@.*", ""));
            user.addProperty("emailDomain", login.replaceAll(".*@", ""));
            user.addProperty("capStatusCd", 1);
            user.addProperty("points", 0);
            user.add("limitedPoints", new JsonArray());
            synchronized (d) {
                d.getAsJsonArray("users").add(user);
            }
        }
        if (user == null) {
            StringBuilder form = new StringBuilder("<html><body><form method=\"post\">");
            if (req.p("login_id") != null) {
                form.append("<p>ID or password is wrong.</p>");
            }
            req.params.forEach((k, v) -> {
                if (!k.equals("login_id") && !k.equals("password")) {
                    form.append("<input type=\"hidden\" name=\"").append(Xml.esc(k)).append("\" value=\"").append(Xml.esc(v.get(0))).append("\">");
                }
            });
            form.append("<input name=\"login_id\"><input name=\"password\" type=\"password\"><button>")
                    .append(register ? "Register" : "Log in").append("</button></form></body></html>");
            StandInServer.Res r = StandInServer.Res.xml(form);
            r.type = "text/html; charset=UTF-8";
            return r;
        }
        String member = KankouApis.str(user, "memberId");
        if (req.p("thumbprint") != null) {
            // SSO: the front asks the app for an id_token signed by the device key of this thumbprint.
            Map<String, String> session = new LinkedHashMap<>();
            req.params.forEach((k, v) -> session.put(k, v.get(0)));
            session.put("member", member);
            ssoSessions.put(req.p("state", ""), session);
            boolean known = deviceKeys.computeIfAbsent(member, m -> ConcurrentHashMap.newKeySet()).contains(req.p("thumbprint"));
            return StandInServer.Res.redirect(s.baseUrl + "member/OIDCLogin/verify/?client_id=" + enc(req.p("client_id"))
                    + "&key_state=" + (known ? "registered" : "unregistered") + "&nonce=" + enc(req.p("nonce", ""))
                    + "&response_type=" + enc(req.p("response_type", "code")) + "&scope=" + enc(req.p("scope", "openid"))
                    + "&state=" + enc(req.p("state")));
        }
        return back(redirect, "code=" + enc(newCode(req, member))
                + "&state=" + enc(req.p("state")));
    }

    private String newCode(StandInServer.Req req, String memberId) {
        String code = UUID.randomUUID().toString();
        Map<String, String> c = new LinkedHashMap<>();
        c.put("member", memberId);
        c.put("challenge", req.p("code_challenge"));
        c.put("method", req.p("code_challenge_method", "plain"));
        c.put("nonce", req.p("nonce"));
        c.put("client_id", req.p("client_id"));
        c.put("redirect_uri", req.p("redirect_uri"));
        codes.put(code, c);
        return code;
    }

    /**
     * SSO: the app's self-issued id_token (signed by its device key, sub_jwk in the payload) for
     * the state of a login; when the key's thumbprint and the nonce match, a code goes to redirect_uri.
     */
    private StandInServer.Res verify(StandInServer.Req req) throws Exception {
        Map<String, String> session = ssoSessions.get(req.p("state", ""));
        if (req.p("id_token") == null || session == null) {
            return StandInServer.Res.xml("<html><body>sign-in check</body></html>").status(req.p("id_token") == null ? 200 : 400);
        }
        String[] parts = req.p("id_token").split("\\.");
        JsonObject payload = com.google.gson.JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject jwk = payload.getAsJsonObject("sub_jwk");
        String thumb = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(
                ("{\"e\":\"" + jwk.get("e").getAsString() + "\",\"kty\":\"" + jwk.get("kty").getAsString() + "\",\"n\":\"" + jwk.get("n").getAsString() + "\"}")
                        .getBytes(StandardCharsets.UTF_8)));
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(java.security.KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.RSAPublicKeySpec(
                new BigInteger(1, Base64.getUrlDecoder().decode(jwk.get("n").getAsString())), new BigInteger(1, Base64.getUrlDecoder().decode(jwk.get("e").getAsString())))));
        sig.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        String redirect = session.get("redirect_uri");
        if (!thumb.equals(session.get("thumbprint").replace("=", "")) || !sig.verify(Base64.getUrlDecoder().decode(parts[2]))
                || !String.valueOf(session.get("nonce")).equals(payload.has("nonce") ? payload.get("nonce").getAsString() : null)) {
            return back(redirect, "error=access_denied&state=" + enc(req.p("state")));
        }
        ssoSessions.remove(req.p("state"));
        deviceKeys.get(session.get("member")).add(session.get("thumbprint"));
        StandInServer.Req login = new StandInServer.Req();
        session.forEach((k, v) -> login.params.put(k, new java.util.ArrayList<>(List.of(v))));
        return back(redirect, "code=" + enc(newCode(login, session.get("member")))
                + "&state=" + enc(req.p("state")));
    }

    /** Uses the code once; checks the PKCE verifier against the challenge given at login. Null when it fails. */
    private Map<String, String> redeem(String code, String verifier) throws Exception {
        Map<String, String> c = code == null ? null : codes.remove(code);
        if (c == null) {
            return null;
        }
        String challenge = c.get("challenge");
        if (challenge != null) {
            String computed = "S256".equals(c.get("method"))
                    ? Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(String.valueOf(verifier).getBytes(StandardCharsets.US_ASCII)))
                    : verifier;
            if (!challenge.equals(computed)) {
                return null;
            }
        }
        return c;
    }

    private String idToken(Map<String, String> c) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JsonObject header = new JsonObject();
        header.addProperty("alg", "RS256");
        header.addProperty("typ", "JWT");
        header.addProperty("kid", KEY_ID);
        JsonObject payload = new JsonObject();
        payload.addProperty("iss", d.get("issuer").getAsString());
        payload.addProperty("sub", c.get("member"));
        payload.addProperty("aud", c.get("client_id"));
        if (c.get("nonce") != null) {
            payload.addProperty("nonce", c.get("nonce"));
        }
        payload.addProperty("iat", now);
        payload.addProperty("auth_time", now);
        payload.addProperty("exp", now + 3600);
        JsonObject user = userById(d, c.get("member"));
        if (user != null) {
            payload.addProperty("r_user_display_name", KankouApis.str(user, "nickname"));
            payload.addProperty("r_login_hint", KankouApis.str(user, "loginId"));
        }
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "." + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(keys.getPrivate());
        sig.update(signed.getBytes(StandardCharsets.US_ASCII));
        return signed + "." + b64.encodeToString(sig.sign());
    }

    /** jia4002: code + code_challenge (the verifier) -> access_token and id_token. */
    private StandInServer.Res jalanToken(StandInServer.Req req) throws Exception {
        if (req.p("oauth_consumer_key") == null || req.p("oauth_signature") == null) {
            return StandInServer.Res.json(Map.of("error", "invalid_client")).status(401);
        }
        Map<String, String> c = redeem(req.p("code"), req.p("code_challenge", req.p("code_verifier")));
        if (c == null) {
            return StandInServer.Res.json(Map.of("error", "invalid_client")).status(400);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("access_token", s.issueToken(c.get("member")));
        out.put("id_token", idToken(c));
        out.put("expires_in", 3600);
        return StandInServer.Res.json(out);
    }

    /** SSO token API: the same check, with the fuller reply the SSO library reads. */
    private StandInServer.Res ssoToken(StandInServer.Req req) throws Exception {
        if (!"authorization_code".equals(req.p("grant_type")) || req.p("client_id") == null) {
            return StandInServer.Res.json(Map.of("error", "invalid_request")).status(400);
        }
        Map<String, String> c = redeem(req.p("code"), req.p("code_verifier"));
        if (c == null || (c.get("redirect_uri") != null && !c.get("redirect_uri").equals(req.p("redirect_uri")))) {
            return StandInServer.Res.json(Map.of("error", "invalid_grant")).status(400);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("access_token", s.issueToken(c.get("member")));
        out.put("expires_in", 3600);
        out.put("auto_login", "1");
        out.put("new_regist_flg", "0");
        out.put("token_type", "Bearer");
        out.put("refresh_token", UUID.randomUUID().toString());
        out.put("scope", "openid r_email");
        out.put("id_token", idToken(c));
        return StandInServer.Res.json(out);
    }

    private StandInServer.Res availability(StandInServer.Req req) {
        String fp = req.p("certificateFingerprint", "");
        boolean known = fp.matches("(?i)[0-9a-f:]{40,}");
        return StandInServer.Res.json(Map.of("asIdp", known, "asRp", known));
    }

    private StandInServer.Res certs(StandInServer.Req req) {
        RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        Map<String, String> key = new LinkedHashMap<>();
        key.put("kid", KEY_ID);
        key.put("kty", "RSA");
        key.put("use", "sig");
        key.put("alg", "RS256");
        key.put("e", b64.encodeToString(unsigned(pub.getPublicExponent())));
        key.put("n", b64.encodeToString(unsigned(pub.getModulus())));
        return StandInServer.Res.json(Map.of("keys", List.of(key)));
    }

    private static byte[] unsigned(BigInteger v) {
        byte[] b = v.toByteArray();
        return b[0] == 0 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private static String sha1Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(Integer.toHexString(b & 0xff)); // as the app writes it: bytes below 0x10 give one digit
        }
        return sb.toString();
    }

    /** memberinfo: the member of the token; SmartPhoneAppID, when sent, must be the token's SHA-1. */
    private StandInServer.Res memberInfo(StandInServer.Req req) throws Exception {
        String token = req.p("token");
        String member = s.member(token);
        String appId = req.header("SmartPhoneAppID");
        if (member == null || (appId != null && !appId.equalsIgnoreCase(sha1Hex(token)))) {
            return StandInServer.Res.json(Map.of("errorCd", s.tokenError(token) == null ? "invalid_request" : s.tokenError(token), "message", "not signed in")).status(401);
        }
        JsonObject u = userById(d, member);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("capMemberId", member);
        out.put("emailId", KankouApis.str(u, "emailId"));
        out.put("emailDomain", KankouApis.str(u, "emailDomain"));
        return StandInServer.Res.json(out);
    }

    /** mailaddress: the member's address, nickname and (query_type=1) points. */
    private StandInServer.Res mailAddress(StandInServer.Req req) {
        String token = req.p("token");
        String member = s.member(token);
        if (member == null) {
            return StandInServer.Res.json(Map.of("errorCd", s.tokenError(token), "message", "not signed in")).status(401);
        }
        JsonObject u = userById(d, member);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("emailId", KankouApis.str(u, "emailId"));
        out.put("emailDomain", KankouApis.str(u, "emailDomain"));
        out.put("capStatusCd", KankouApis.num(u, "capStatusCd"));
        out.put("nickName", KankouApis.str(u, "nickname"));
        if ("1".equals(req.p("query_type"))) {
            long limited = 0;
            List<Map<String, Object>> list = new java.util.ArrayList<>();
            for (com.google.gson.JsonElement l : u.getAsJsonArray("limitedPoints")) {
                limited += KankouApis.num(l, "points");
                list.add(Map.of("limitedPointExpirationDate", KankouApis.str(l, "date"), "limitedPoint", KankouApis.num(l, "points")));
            }
            Map<String, Object> point = new LinkedHashMap<>();
            point.put("commonPointExpirationDate", "2027/12/31");
            point.put("totalCommonGetPoint", KankouApis.num(u, "points"));
            point.put("totalPoint", KankouApis.num(u, "points") + limited);
            point.put("limitedPointList", list);
            out.put("point", point);
        }
        return StandInServer.Res.json(out);
    }

    /** logout: ends the token. */
    private StandInServer.Res logout(StandInServer.Req req) {
        String token = req.p("access_token");
        String error = s.tokenError(token);
        if (error != null) {
            return StandInServer.Res.xml(new Xml().o("Results").e("Result", "Error").e("Code", error).e("Message", "not signed in")
                    .o("Error").e("Code", error).e("Message", "not signed in")).status(401);
        }
        s.tokens.remove(token);
        s.tokenExpiry.remove(token);
        return StandInServer.Res.xml(new Xml().o("Results").e("Result", "Success").e("Code", "0").e("Message", "logged out"));
    }

    private List<JsonObject> reservationsOf(String member, boolean upcoming) {
        String today = new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.US).format(new java.util.Date());
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject r : KankouApis.list(d, "reservations")) {
            if (member.equals(KankouApis.str(r, "member")) && upcoming == (KankouApis.str(r, "checkIn").compareTo(today) >= 0)) {
                out.add(r);
            }
        }
        out.sort(java.util.Comparator.comparing((JsonObject r) -> KankouApis.str(r, "checkIn")));
        if (!upcoming) {
            java.util.Collections.reverse(out);
        }
        return out;
    }

    private JsonObject hotel(String id) {
        for (JsonObject h : KankouApis.list(d, "hotels")) {
            if (KankouApis.str(h, "id").equals(id)) {
                return h;
            }
        }
        return new JsonObject();
    }

    /**
     * rsvlist: query_type 11 gives the member and the number of coming stays only; 01 the coming
     * stays and any other type the past ones, paged by disp_from/disp_count (_rsv or _pre_rsv).
     */
    private StandInServer.Res reservations(StandInServer.Req req) {
        String token = req.p("access_token");
        String member = s.member(token);
        boolean summary = "11".equals(req.p("query_type"));
        if (member == null) {
            String error = s.tokenError(token);
            Xml x = new Xml().o("Results");
            x = summary ? x.e("Code", error).e("Message", "not signed in") : x.o("Error").e("Code", error).e("Message", "not signed in");
            return StandInServer.Res.xml(x).status(401);
        }
        JsonObject user = userById(d, member);
        List<JsonObject> coming = reservationsOf(member, true);
        List<JsonObject> past = reservationsOf(member, false);
        Xml x = new Xml().o("Results").e("CapMemberID", member).e("Nickname", KankouApis.str(user, "nickname"));
        if (summary) {
            return StandInServer.Res.xml(x.e("NumberOfResults", coming.size()).e("DisplayFrom", 1).e("DisplayPerPage", coming.size()));
        }
        boolean history = !"01".equals(req.p("query_type"));
        List<JsonObject> all = history ? past : coming;
        x.e(history ? "NumberOfResultsPre" : "NumberOfResults", all.size());
        int from = req.i(history ? "disp_from_pre_rsv" : "disp_from_rsv", 1);
        for (JsonObject r : KankouApis.page(all, from, req.i(history ? "disp_count_pre_rsv" : "disp_count_rsv", 20))) {
            JsonObject h = hotel(KankouApis.str(r, "hotelId"));
            x.o(history ? "PreReservationList" : "ReservationList").e("HotelID", KankouApis.str(h, "id")).e("HotelName", KankouApis.str(h, "name"))
                    .e("ReservationNo", KankouApis.str(r, "no")).e("CheckInDate", KankouApis.str(r, "checkIn"))
                    .e("TotalNum", KankouApis.num(r, "adults")).e("Pay", KankouApis.num(r, "total") - KankouApis.num(r, "usePoint"))
                    .e("Service", 0).e("ServiceRate", 0).e("PriceTaxKbn", "1").e("ReservationOutFlg", "0").e("CardSettleFlg", "0")
                    .e("UsePoint", KankouApis.num(r, "usePoint")).e("GetPoint", KankouApis.num(r, "getPoint")).c();
        }
        return StandInServer.Res.xml(x);
    }

    /** rsvdetail: one of the member's reservations by rsv_no. */
    private StandInServer.Res reservation(StandInServer.Req req) {
        String member = s.member(req.p("access_token"));
        JsonObject found = null;
        for (JsonObject r : KankouApis.list(d, "reservations")) {
            if (KankouApis.str(r, "no").equals(req.p("rsv_no")) && KankouApis.str(r, "member").equals(member)) {
                found = r;
            }
        }
        if (found == null) {
            String error = member == null ? s.tokenError(req.p("access_token")) : "not_found";
            return StandInServer.Res.xml(new Xml().o("Results").o("Error").e("Code", error).e("Message", "no such reservation"))
                    .status(member == null ? 401 : 404);
        }
        JsonObject h = hotel(KankouApis.str(found, "hotelId"));
        return StandInServer.Res.xml(new Xml().o("Results").e("PlanName", KankouApis.str(found, "plan")).e("ReservationNo", KankouApis.str(found, "no"))
                .e("ReservationTime", KankouApis.str(found, "booked")).e("HotelName", KankouApis.str(h, "name")).e("PostCode", KankouApis.str(h, "postCode"))
                .e("HotelAddress", KankouApis.str(h, "address")).e("CheckInDate", KankouApis.str(found, "checkIn"))
                .e("CheckInTime", KankouApis.str(h, "checkIn")).e("CheckOutTime", KankouApis.str(h, "checkOut"))
                .e("StayNum", KankouApis.num(found, "nights")).e("RoomTypeName", KankouApis.str(found, "room")).e("RoomNum", KankouApis.num(found, "rooms"))
                .e("AdultNum", KankouApis.num(found, "adults")).e("TotalPrice", KankouApis.num(found, "total")).e("UsePoint", KankouApis.num(found, "usePoint"))
                .e("PayReal", KankouApis.num(found, "total") - KankouApis.num(found, "usePoint")));
    }
}
