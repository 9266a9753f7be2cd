// Stand-in for the SDK's backend server (NOT the real one). The real backend can't be had, so this small
// loopback HTTP server answers the endpoints the SDK calls (see /work/shared/gaps/server-api.md) from an
// in-memory store: accounts it registered, sessions, phone codes and orders it issued. Orders stay unpaid
// unless a test calls markPaid(orderId). Settings: stub.properties; gifts and notices: stub-data.properties.
package stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The backend stand-in: a loopback HTTP server plus the Java calls tests use to set it up and inspect it. */
public final class StubBackend {

    /** Built-in values, used for keys missing from stub.properties. */
    private static final String[] DEFAULTS = {
            "port", "18617", "platform", "1", "pay_result", "1", "hide_alipay", "0", "hide_wx", "0", "alipay_way", "0",
            "version_state", "0", "version_fail", "0", "version_message", "", "version_url", "/download/game.apk",
            "version_game_name", "game", "version_game_version", "1.0", "ranges", "1",
            "register_protocol_state", "1", "mobile_reg_state", "1", "bind_phone_gift_rule", "1",
            "red_packet", "0", "check_verified", "0", "discount", "",
            "kf_phonenum", "400-000-0000", "kf_qq_url", "/online_service.php?from=qq"};

    private static StubBackend running;

    private static final class Account {
        String uname, password, uid, phone = "", fcm = "0";
        boolean checkVerified;
    }

    private static final class Order {
        String id, uname, price, ext;
        boolean paid;
    }

    private final Properties settings = new Properties();
    private final Properties data = new Properties();
    private final KeyPair keyPair;
    private final Random random = new SecureRandom();
    private HttpServer server;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();           // sessionid -> uname
    private final Map<String, String> codes = new HashMap<>();              // phone -> code not used yet
    private final Map<String, String> lastCodes = new HashMap<>();          // phone -> last code issued
    private final Map<String, String> pendingPhone = new HashMap<>();       // uname -> phone of bind_phone_code
    private final Set<String> resetAllowed = new HashSet<>();               // unames that passed the code check
    private final Map<String, LinkedList<String>> devices = new HashMap<>(); // device key -> unames, newest first
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> giftCodes = new HashMap<>();          // uname|hd -> gift code
    private final Set<String> readNotices = new HashSet<>();                // uname|notice id
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private int nextUid = 10001;
    private int nextOrder = 1;

    private StubBackend() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        keyPair = g.generateKeyPair();
        loadFiles();
    }

    // ---------------------------------------------------------------- Java API for tests

    /** Starts the stand-in (settings from stub.properties), or returns the running one. */
    public static synchronized StubBackend start() {
        if (running != null) return running;
        try {
            StubBackend b = new StubBackend();
            int port = Integer.parseInt(b.s("port").trim());
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            b.server.createContext("/", b::handle);
            b.server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-backend");
                t.setDaemon(true);
                return t;
            }));
            b.server.start();
            running = b;
            return b;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    public void stop() {
        synchronized (StubBackend.class) {
            server.stop(0);
            if (running == this) running = null;
        }
    }

    /** "http://127.0.0.1:<port>" */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Clears accounts, sessions, codes, orders and what was received; reloads the settings and data files. */
    public synchronized void reset() {
        accounts.clear(); sessions.clear(); codes.clear(); lastCodes.clear(); pendingPhone.clear(); resetAllowed.clear();
        devices.clear(); orders.clear(); giftCodes.clear(); readNotices.clear(); received.clear();
        loadFiles();
    }

    public void setPlatform(String v) { settings.setProperty("platform", v); }
    public void setPayResult(String v) { settings.setProperty("pay_result", v); }
    public void setHideAlipay(int v) { settings.setProperty("hide_alipay", "" + v); }
    public void setHideWx(int v) { settings.setProperty("hide_wx", "" + v); }
    /** do=pay alipay_way: 1 pays Alipay through the Alipay client (do=alipay), 0 through the web pay page. */
    public void setAlipayWay(int v) { settings.setProperty("alipay_way", "" + v); }
    public void setVersionState(int v) { settings.setProperty("version_state", "" + v); }
    /** 1: /user/version_update.php answers HTTP 500 (a failed update check). */
    public void setVersionFail(int v) { settings.setProperty("version_fail", "" + v); }
    public void setVersionMessage(String v) { settings.setProperty("version_message", v); }
    /**
     * Absolute URL, or a path on this server such as "/download/game.apk", "/download/slow.apk" (the same
     * bytes, 1 KB a second), "/download/moved.apk" (302 to "/download/game.apk") or "/download/missing.apk" (404).
     */
    public void setVersionUrl(String v) { settings.setProperty("version_url", v); }
    /** 0: the download ignores a Range header and answers 200 with the whole file. */
    public void setRanges(int v) { settings.setProperty("ranges", "" + v); }
    public void setVersionGameName(String v) { settings.setProperty("version_game_name", v); }
    public void setVersionGameVersion(String v) { settings.setProperty("version_game_version", v); }
    public void setRegisterProtocolState(int v) { settings.setProperty("register_protocol_state", "" + v); }
    public void setMobileRegState(int v) { settings.setProperty("mobile_reg_state", "" + v); }
    public void setBindPhoneGiftRule(int v) { settings.setProperty("bind_phone_gift_rule", "" + v); }
    /** 1: login answers red_packet_url = this server's red-packet page; 0: "". */
    public void setRedPacket(int v) { settings.setProperty("red_packet", "" + v); }
    /** check_verified of accounts created through reg / fastreg / reg_phone (1 or 0). */
    public void setCheckVerified(int v) { settings.setProperty("check_verified", "" + v); }
    /** discount of new orders ("" hides the discount labels). */
    public void setDiscount(String v) { settings.setProperty("discount", v); }
    public void setKfPhonenum(String v) { settings.setProperty("kf_phonenum", v); }
    public void setKfQqUrl(String v) { settings.setProperty("kf_qq_url", v); }
    /** Answers every request to path with this JSON text instead of the stand-in's own answer. */
    public void setAnswer(String path, String json) { settings.setProperty("answer " + path, json); }

    /** The last phone code issued for phone, or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized void addAccount(String uname, String password, boolean checkVerified) {
        Account a = newAccount(uname, password);
        a.checkVerified = checkVerified;
    }

    public synchronized boolean hasAccount(String uname) {
        return accounts.containsKey(uname);
    }

    public synchronized String passwordOf(String uname) {
        Account a = accounts.get(uname);
        return a == null ? null : a.password;
    }

    /** The phone bound to the account ("" when none), or null for an unknown account. */
    public synchronized String phoneOf(String uname) {
        Account a = accounts.get(uname);
        return a == null ? null : a.phone;
    }

    /** Binds phone to an existing account (as a finished bind_phone would). */
    public synchronized void bindPhone(String uname, String phone) {
        account(uname).phone = phone;
    }

    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.paid = true;
    }

    public synchronized List<String> orderIds() {
        return new ArrayList<>(orders.keySet());
    }

    /**
     * The params received, oldest first, by path ("/tongji.php"), by path and do ("/user/state.php?do=pay"),
     * or by the bare do for every path except /user/state.php ("login", "reg", "wap_xw", ...).
     */
    public synchronized List<Map<String, String>> received(String pathOrDo) {
        List<Map<String, String>> l = received.get(pathOrDo);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    /** Runs the stand-in for a person: prints its address and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        StubBackend b = start();
        System.out.println("[stand-in] SDK backend stand-in listening on " + b.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- settings and data files

    private void loadFiles() {
        settings.clear();
        for (int i = 0; i < DEFAULTS.length; i += 2) settings.setProperty(DEFAULTS[i], DEFAULTS[i + 1]);
        data.clear();
        load(settings, "stub.properties");
        load(data, "stub-data.properties");
    }

    /** Looks in stubs/backend under the working directory, the working directory, then near the class files. */
    private static void load(Properties into, String name) {
        List<File> dirs = new ArrayList<>();
        dirs.add(new File("stubs/backend"));
        dirs.add(new File("."));
        try {
            File d = new File(StubBackend.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (int i = 0; d != null && i < 5; i++, d = d.getParentFile()) {
                dirs.add(d);
                dirs.add(new File(d, "stubs/backend"));
            }
        } catch (Exception ignored) {
            // no class location: the working directory only
        }
        for (File d : dirs) {
            File f = new File(d, name);
            if (!f.isFile()) continue;
            try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
                into.load(r);
                return;
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + f, e);
            }
        }
    }

    private String s(String key) {
        return settings.getProperty(key, "");
    }

    private int i(String key) {
        try {
            return Integer.parseInt(s(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A setting holding a URL: paths starting with "/" are on this server. */
    private String url(String key) {
        String v = s(key);
        return v.startsWith("/") ? baseUrl() + v : v;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String t) {
        return new Reply(200, "text/plain; charset=utf-8", t.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
            }
            if (path.equals("/download/slow.apk")) {
                synchronized (this) {
                    record(path, p);
                }
                trickle(ex);
                return;
            }
            Reply r;
            synchronized (this) {
                record(path, p);
                r = route(path, p, ex.getRequestHeaders());
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException | IllegalStateException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void record(String path, Map<String, String> p) {
        Map<String, String> copy = new LinkedHashMap<>(p);
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(copy);
        String d = p.get("do");
        if (d == null || d.isEmpty()) return;
        received.computeIfAbsent(path + "?do=" + d, k -> new ArrayList<>()).add(copy);
        if (!path.equals("/user/state.php")) received.computeIfAbsent(d, k -> new ArrayList<>()).add(copy);
    }

    private Reply route(String path, Map<String, String> p, Headers headers) {
        String answer = settings.getProperty("answer " + path);
        if (answer != null) return new Reply(200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        switch (path) {
            case "/user/state.php": return state(p);
            case "/user/sdk_passport.php": return json(passport(p));
            case "/user/getToken/index.php": return json(getToken(p));
            case "/pay/sdk/getOrderID.php": return json(getOrderId(p));
            case "/pay/sdk/index.php": return json(payIndex(p));
            case "/api/get_order_state.php": return json(orderState(p));
            case "/user/version_update.php":
                if (i("version_fail") == 1) return new Reply(500, "text/plain", new byte[0]);
                return json(Json.obj("state", i("version_state"), "message", s("version_message"), "url", url("version_url"),
                        "game_name", s("version_game_name"), "game_version", s("version_game_version")));
            case "/api/kf.php":
                return json(Json.obj("ret", 1, "msg", "", "phonenum", s("kf_phonenum"),
                        "contact_url", baseUrl() + "/online_service.php", "qq_url", url("kf_qq_url"), "state", 1));
            case "/tongji.php":
            case "/getUserInfo.php":
            case "/event.php":
                return json(Json.obj("ret", 1));
            case "/download/game.apk": return download(headers);
            case "/download/moved.apk": {
                Reply r = new Reply(302, "text/plain", new byte[0]);
                r.headers.put("Location", "/download/game.apk");
                return r;
            }
            default: return page(path, p);
        }
    }

    // ---------------------------------------------------------------- /user/state.php

    private Reply state(Map<String, String> p) {
        String d = p.getOrDefault("do", "");
        if (d.equals("login")) return text(s("platform"));
        if (d.equals("pay")) {
            return json(Json.obj("result", s("pay_result"), "ratio", 100, "isalipay", 1, "alipay_way", i("alipay_way"),
                    "payinfo", Json.obj("hide_alipay", i("hide_alipay"), "hide_wx", i("hide_wx"), "hide_union_pay", 0)));
        }
        return json(Json.obj("ret", 0, "msg", "unknown do"));
    }

    // ---------------------------------------------------------------- /user/sdk_passport.php

    private Map<String, Object> passport(Map<String, String> p) {
        String d = p.getOrDefault("do", "");
        String uname = p.getOrDefault("uname", "");
        switch (d) {
            case "login": return login(p);
            case "reg": {
                String pwd = p.getOrDefault("pwd", "");
                if (uname.isEmpty() || pwd.isEmpty()) return Json.obj("ret", 0, "error", -5, "msg", "账号和密码不能为空");
                if (accounts.containsKey(uname)) return Json.obj("ret", 0, "error", 0, "msg", "该账号已被注册");
                newAccount(uname, pwd).checkVerified = i("check_verified") == 1;
                rememberDevice(p, uname);
                return Json.obj("ret", 1, "error", 0, "msg", "注册成功");
            }
            case "fastreg": {
                String name;
                do {
                    name = "gr" + (100000 + random.nextInt(900000));
                } while (accounts.containsKey(name));
                String pwd = randomText("abcdefghijkmnpqrstuvwxyz23456789", 8);
                newAccount(name, pwd).checkVerified = i("check_verified") == 1;
                rememberDevice(p, name);
                return Json.obj("ret", 1, "msg", "", "uname", name, "pwd", pwd);
            }
            case "get_reg_phone_code": {
                String phone = p.getOrDefault("phone", "");
                if (phone.isEmpty()) return fail("请输入手机号");
                issueCode(phone);
                return ok("验证码已发送");
            }
            case "reg_phone": {
                String phone = uname, pwd = p.getOrDefault("pwd", "");
                if (phone.isEmpty() || pwd.isEmpty()) return Json.obj("ret", 0, "error", -5, "msg", "手机号和密码不能为空");
                if (!useCode(phone, p.get("code"))) return Json.obj("ret", 0, "error", 0, "msg", "验证码错误");
                if (accounts.containsKey(phone)) return Json.obj("ret", 0, "error", 0, "msg", "该手机号已注册");
                Account a = newAccount(phone, pwd);
                a.phone = phone;
                a.checkVerified = i("check_verified") == 1;
                rememberDevice(p, phone);
                return Json.obj("ret", 1, "error", 0, "msg", "注册成功");
            }
            case "getuuid": return history(p);
            case "getpwd_mobile_code": {
                Account a = accounts.get(uname);
                String phone = p.getOrDefault("phone", "");
                if (a == null) return fail("账号不存在");
                if (phone.isEmpty() || !phone.equals(a.phone)) return fail("该手机号未绑定此账号");
                issueCode(phone);
                return ok("验证码已发送");
            }
            case "getpwd_mobile_check_back": {
                Account a = accounts.get(uname);
                String phone = p.getOrDefault("phone", "");
                if (a == null || !phone.equals(a.phone)) return fail("该手机号未绑定此账号");
                if (!useCode(phone, p.get("code"))) return fail("验证码错误");
                resetAllowed.add(uname);
                return ok("验证成功");
            }
            case "getpwd_mobile_reset": {
                String newpwd = p.getOrDefault("newpwd", "");
                if (!accounts.containsKey(uname) || !resetAllowed.contains(uname)) return fail("请先验证手机");
                if (newpwd.isEmpty()) return fail("新密码不能为空");
                accounts.get(uname).password = newpwd;
                resetAllowed.remove(uname);
                return ok("密码重置成功");
            }
            case "unlogin": {
                String name = p.getOrDefault("user_name", "");
                if (!accounts.containsKey(name)) return fail("账号不存在");
                sessions.values().removeIf(name::equals);
                return ok("已退出");
            }
            case "password": {
                Account a = sessionAccount(p);
                if (a == null) return fail("请先登录");
                if (!pwdMatches(a, p.getOrDefault("pwd", ""))) return fail("原密码错误");
                String newpwd = p.getOrDefault("newpwd", "");
                if (newpwd.isEmpty()) return fail("新密码不能为空");
                a.password = newpwd;
                return ok("修改密码成功");
            }
            case "bind_phone_code": {
                Account a = sessionAccount(p);
                String phone = p.getOrDefault("phone", "");
                if (a == null) return fail("请先登录");
                if (phone.isEmpty()) return fail("请输入手机号");
                pendingPhone.put(a.uname, phone);
                issueCode(phone);
                return ok("验证码已发送");
            }
            case "bind_phone": {
                Account a = sessionAccount(p);
                if (a == null) return fail("请先登录");
                String phone = pendingPhone.get(a.uname);
                if (phone == null || !useCode(phone, p.get("code"))) return fail("验证码错误");
                a.phone = phone;
                pendingPhone.remove(a.uname);
                return ok("绑定成功");
            }
            case "notice": return notices(p);
            case "notice_read": {
                Account a = userOf(p);
                if (a != null) readNotices.add(a.uname + "|" + p.getOrDefault("notice_id", ""));
                return ok("");
            }
            case "gamecode": return gifts(p);
            case "get_gamecode": return giftCode(p);
            case "getprivkey":
                return Json.obj("ret", 1, "msg", "",
                        "pri_k2", Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()));
            case "setFcm": {
                Account a = sessionAccount(p);
                if (a == null) return Json.obj("ret", -100, "msg", "请先登录");
                if (p.getOrDefault("truename", "").trim().isEmpty() || p.getOrDefault("idcard", "").length() != 18) {
                    return Json.obj("ret", -100, "msg", "请输入正确的姓名和身份证号");
                }
                a.fcm = "1";
                return Json.obj("ret", 1, "status", 2, "msg", "实名认证成功");
            }
            case "getRegisterProtocolState":
                return Json.obj("ret", 1, "msg", "", "data",
                        Json.obj("state", i("register_protocol_state"), "mobile_reg_state", i("mobile_reg_state")));
            case "getGameBindPhoneGiftRule":
                return Json.obj("ret", 1, "msg", "", "data", Json.obj("state", i("bind_phone_gift_rule")));
            default:
                return fail("unknown do");
        }
    }

    private Map<String, Object> login(Map<String, String> p) {
        String uname = p.getOrDefault("uname", ""), pwd = p.getOrDefault("pwd", "");
        if (uname.isEmpty() || pwd.isEmpty()) return Json.obj("ret", 0, "error", -5, "msg", "参数错误");
        Account a = accounts.get(uname);
        if (a == null) return Json.obj("ret", 0, "error", 0, "msg", "账号不存在");
        if (!pwdMatches(a, pwd)) return Json.obj("ret", 0, "error", 0, "msg", "密码错误");
        String sid = randomText("0123456789abcdef", 32);
        sessions.put(sid, uname);
        rememberDevice(p, uname);
        return Json.obj("ret", 1, "error", 0, "msg", "登录成功", "uid", a.uid, "uname", a.uname, "sessionid", sid,
                "fcm", a.fcm, "bindPhone", a.phone.isEmpty() ? "0" : "1", "check_verified", a.checkVerified ? 1 : 0,
                "hidewindow", 0, "red_packet_url", i("red_packet") == 1 ? baseUrl() + "/red_packet.php" : "");
    }

    /** getuuid: accounts seen from the device (`uuid`, else `device_id`), newest first. */
    private Map<String, Object> history(Map<String, String> p) {
        LinkedList<String> names = devices.get(p.getOrDefault("uuid", ""));
        if (names == null || names.isEmpty()) names = devices.get(p.getOrDefault("device_id", ""));
        List<Object> list = new ArrayList<>();
        if (names != null) {
            for (String n : names) {
                Account a = accounts.get(n);
                if (a != null) list.add(Json.obj("u", a.uname, "p", md5(a.password)));
            }
        }
        return Json.obj("ret", 1, "msg", "", "data", list);
    }

    private Map<String, Object> notices(Map<String, String> p) {
        Account a = userOf(p);
        List<Object> list = new ArrayList<>();
        for (String id : ids("notices")) {
            list.add(Json.obj("id", id, "title", data.getProperty("notice." + id + ".title", ""),
                    "content", data.getProperty("notice." + id + ".content", ""),
                    "time", data.getProperty("notice." + id + ".time", ""),
                    "read", a != null && readNotices.contains(a.uname + "|" + id) ? 1 : 0));
        }
        return Json.obj("ret", 1, "msg", "", "data", list);
    }

    private Map<String, Object> gifts(Map<String, String> p) {
        Account a = userOf(p);
        List<Object> list = new ArrayList<>();
        for (String hd : ids("gifts")) {
            Map<String, Object> g = Json.obj("hd", hd, "name", data.getProperty("gift." + hd + ".name", ""),
                    "content", data.getProperty("gift." + hd + ".content", ""),
                    "is_bp", Integer.parseInt(data.getProperty("gift." + hd + ".is_bp", "0").trim()));
            String code = a == null ? null : giftCodes.get(a.uname + "|" + hd);
            g.put("had", code == null ? 0 : 1);
            if (code != null) g.put("code", code);
            list.add(g);
        }
        return Json.obj("ret", 1, "msg", "", "data", list);
    }

    /** get_gamecode: one code per account and gift; the bind-phone gift needs a bound phone. */
    private Map<String, Object> giftCode(Map<String, String> p) {
        Account a = userOf(p);
        String hd = p.getOrDefault("hd", "");
        if (a == null) return Json.obj("ret", "0", "msg", "请先登录", "code", "");
        if (!ids("gifts").contains(hd)) {
            return Json.obj("ret", "0", "msg", "礼包不存在", "code", "");
        }
        if ("1".equals(data.getProperty("gift." + hd + ".is_bp", "0").trim()) && a.phone.isEmpty()) {
            return Json.obj("ret", "0", "msg", "请先绑定手机", "code", "");
        }
        String code = giftCodes.computeIfAbsent(a.uname + "|" + hd,
                k -> "GR" + hd + randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8));
        return Json.obj("ret", "1", "msg", "领取成功", "code", code);
    }

    /** The ids listed (comma-separated) under key in the data file. */
    private List<String> ids(String key) {
        List<String> l = new ArrayList<>();
        for (String id : data.getProperty(key, "").split(",")) {
            if (!id.trim().isEmpty()) l.add(id.trim());
        }
        return l;
    }

    // ---------------------------------------------------------------- token, orders, pay

    private Map<String, Object> getToken(Map<String, String> p) {
        String extension = p.getOrDefault("extension", "");
        Map<String, String> e = Json.parseFlatObject(extension);
        if (e == null) return Json.obj("ret", 0, "msg", "extension 格式错误");
        String uname = e.getOrDefault("uname", ""), sid = e.getOrDefault("sessionid", "");
        Account a = accounts.get(uname);
        if (a == null || !uname.equals(sessions.get(sid))) return Json.obj("ret", 0, "msg", "登录已失效，请重新登录");
        return Json.obj("ret", 1, "msg", "", "data", Json.obj("userID", Integer.parseInt(a.uid), "sdkUserID", a.uid,
                "username", a.uname, "sdkUserName", a.uname, "token", randomText("0123456789abcdef", 32),
                "extension", extension, "channelID", e.getOrDefault("channel", ""),
                "check_verified", a.checkVerified ? 1 : 0, "verified_pop", 0));
    }

    /** getOrderID.php: refuses a price <= 0 (ret "0", popup 0). */
    private Map<String, Object> getOrderId(Map<String, String> p) {
        Map<String, String> e = Json.parseFlatObject(p.getOrDefault("extension", ""));
        if (e == null) return Json.obj("ret", "0", "popup", 0, "msg", "订单参数错误");
        String price = e.getOrDefault("price", "");
        double amount;
        try {
            amount = Double.parseDouble(price);
        } catch (NumberFormatException ex) {
            amount = 0;
        }
        if (amount <= 0) return Json.obj("ret", "0", "popup", 0, "msg", "充值金额错误");
        Order o = new Order();
        o.id = "GR" + System.currentTimeMillis() + String.format("%04d", nextOrder++);
        o.uname = e.getOrDefault("uname", "");
        o.price = price;
        o.ext = e.getOrDefault("cp_ext", "");
        orders.put(o.id, o);
        return Json.obj("ret", "1", "msg", "", "data",
                Json.obj("orderID", o.id, "paid_amount", o.price, "discount", s("discount"), "ext", o.ext));
    }

    private Map<String, Object> payIndex(Map<String, String> p) {
        String d = p.getOrDefault("do", "");
        if (d.equals("gameInfo")) return Json.obj("ret", 1, "msg", "", "exchange_rate", "10");
        Order o = orders.get(p.getOrDefault("orderid", ""));
        if (o == null) return Json.obj("ret", 0, "msg", "订单不存在");
        switch (d) {
            case "sdk_heepay_alipay":
            case "wap_xw": {
                String way = d.equals("wap_xw") ? "weixin_h5" : "alipay";
                return Json.obj("ret", 1, "msg", "ok", "orderid", o.id,
                        "pay_url", baseUrl() + "/pay/page.php?orderid=" + o.id + "&way=" + way,
                        "pay_way", way, "referer_url", baseUrl() + "/");
            }
            case "alipay":
                return Json.obj("ret", 1, "msg", "ok", "orderid", o.id,
                        "data", "out_trade_no=" + o.id + "&total_fee=" + o.price + "&subject=stand-in");
            case "unionpay":
                return Json.obj("ret", 1, "msg", "ok", "orderid", o.id, "tn", o.id.substring(2));
            default:
                return Json.obj("ret", 0, "msg", "unknown do");
        }
    }

    private Map<String, Object> orderState(Map<String, String> p) {
        String id = p.getOrDefault("orderid", "");
        Order o = orders.get(id);
        if (o == null) return Json.obj("ret", 0, "state", 0, "msg", "订单不存在", "orderid", id);
        return Json.obj("ret", 1, "state", o.paid ? 1 : 0, "msg", o.paid ? "支付成功" : "订单未支付", "orderid", id);
    }

    // ---------------------------------------------------------------- pages and download

    private Reply page(String path, Map<String, String> p) {
        switch (path) {
            case "/h5/login_skip.php":
                return html("H5 game", "<h1>H5 game (stand-in)</h1><p id=\"uname\">" + esc(p.getOrDefault("uname", ""))
                        + "</p><p>uid " + esc(p.getOrDefault("uid", "")) + "</p>");
            case "/user_protocol.php": {
                String type = p.getOrDefault("type", "0");
                String title = type.equals("2") ? "隐私政策" : "用户协议";
                StringBuilder sb = new StringBuilder("<h1>" + title + " (stand-in)</h1>");
                for (int n = 1; n <= 60; n++) {
                    sb.append("<p>第").append(n).append("条 本条款为后台替身提供的示例文本，用于测试阅读到底部后才能同意。"
                            + "This is sample agreement text of the backend stand-in.</p>");
                }
                return html(title, sb.toString() + "<p id=\"end\">— 完 —</p>");
            }
            case "/pay/page.php": {
                Order o = orders.get(p.getOrDefault("orderid", ""));
                if (o == null) return notFound();
                return html("支付", "<h1>支付 (stand-in)</h1><p>订单 " + esc(o.id) + "</p><p>金额 " + esc(o.price)
                        + "</p><p>" + esc(p.getOrDefault("way", "")) + "</p><p>" + (o.paid ? "已支付" : "未支付") + "</p>"
                        + "<button onclick=\"window.imagelistner&&imagelistner.close()\">关闭</button>");
            }
            case "/red_packet.php":
                return html("红包", "<h1>红包 (stand-in)</h1><p>" + esc(p.getOrDefault("user_name", "")) + "</p>"
                        + "<button onclick=\"window.AndroidCallBack&&AndroidCallBack.grClose()\">关闭</button>");
            case "/online_service.php":
                return html("在线客服", "<h1>在线客服 (stand-in)</h1><p>客服电话 " + esc(s("kf_phonenum")) + "</p>");
            default:
                return notFound();
        }
    }

    /** The bytes served as the update APK. */
    public static byte[] apkBytes() {
        byte[] all = new byte[8192];
        new Random(8192).nextBytes(all);
        return all;
    }

    /** A download that is still running for a few seconds: the APK bytes, 1 KB a second. */
    private static void trickle(HttpExchange ex) {
        byte[] all = apkBytes();
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, all.length);
            for (int off = 0; off < all.length; off += 1024) {
                out.write(all, off, 1024);
                out.flush();
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException e) {
            // the client stopped reading (a cancelled download)
        }
    }

    /** A few KB of fixed bytes as the update APK; honours "Range: bytes=N-" / "bytes=N-M" with 206 unless ranges is 0. */
    private Reply download(Headers headers) {
        byte[] all = apkBytes();
        String range = headers.getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches() || i("ranges") == 0) {
            Reply r = new Reply(200, "application/vnd.android.package-archive", all);
            r.headers.put("Accept-Ranges", "bytes");
            return r;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? all.length - 1 : Math.min(Long.parseLong(m.group(2)), all.length - 1);
        if (from >= all.length || from > to) {
            Reply r = new Reply(416, "text/plain", new byte[0]);
            r.headers.put("Content-Range", "bytes */" + all.length);
            return r;
        }
        byte[] part = java.util.Arrays.copyOfRange(all, (int) from, (int) to + 1);
        Reply r = new Reply(206, "application/vnd.android.package-archive", part);
        r.headers.put("Accept-Ranges", "bytes");
        r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        return r;
    }

    // ---------------------------------------------------------------- store helpers

    private Account newAccount(String uname, String password) {
        Account a = new Account();
        a.uname = uname;
        a.password = password;
        a.uid = String.valueOf(nextUid++);
        accounts.put(uname, a);
        return a;
    }

    private Account account(String uname) {
        Account a = accounts.get(uname);
        if (a == null) throw new IllegalArgumentException("no account " + uname);
        return a;
    }

    /** The account of the live session `phpsessid`, or null. */
    private Account sessionAccount(Map<String, String> p) {
        String name = sessions.get(p.getOrDefault("phpsessid", ""));
        return name == null ? null : accounts.get(name);
    }

    /** The session's account, else the account named by `username`. */
    private Account userOf(Map<String, String> p) {
        Account a = sessionAccount(p);
        return a != null ? a : accounts.get(p.getOrDefault("username", ""));
    }

    /** The plain password, or the lowercase MD5 of it that the client keeps. */
    private static boolean pwdMatches(Account a, String pwd) {
        return a.password.equals(pwd) || md5(a.password).equalsIgnoreCase(pwd);
    }

    private void rememberDevice(Map<String, String> p, String uname) {
        for (String key : new String[]{p.get("uuid"), p.get("device_id")}) {
            if (key == null || key.isEmpty()) continue;
            LinkedList<String> l = devices.computeIfAbsent(key, k -> new LinkedList<>());
            l.remove(uname);
            l.addFirst(uname);
        }
    }

    private void issueCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("[stand-in] code for " + phone + ": " + code);
    }

    /** True (and the code is used up) when code is the last one issued for phone. */
    private boolean useCode(String phone, String code) {
        if (code == null || code.isEmpty() || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    private static Map<String, Object> ok(String msg) {
        return Json.obj("ret", 1, "msg", msg);
    }

    private static Map<String, Object> fail(String msg) {
        return Json.obj("ret", 0, "msg", msg);
    }

    private String randomText(String alphabet, int n) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < n; k++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
