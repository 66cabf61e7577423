/*
 * handle routes by path: img/ gets a drawn PNG, reg_notice2.php and fentenix/qqpay get HTML, other
 * fentenix/ calls pass their JSON body to payServer, and all else goes to api, which rejects an
 * unknown path, wrong app_id or bad sign first. Every answer goes out with HTTP 200, errors as
 * status 0 with an info code, and any exception becomes EXCEPTION_ERROR. nextId numbers both
 * accounts and trans ids. An SMS code sits under a random token and works once. An order's query
 * gives a SignValue only after markPaid.
 */
package com.dorrivan.gamecenter.stub;

import com.dorrivan.gamecenter.sdk.utils.SdkUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Stand-in for the game center's server and the pay SDK's server, which can't be had here: a small
 * HTTP server on 127.0.0.1 that the tests and the example start. It keeps accounts, SMS codes and
 * orders in memory and computes every answer from the request: each request's sign is checked with
 * the rule of SdkUtil.signInfo, MD5(time + signed fields + app key). SMS codes are sent nowhere; the
 * last one is kept for lastSmsCode(). Orders stay unpaid unless markPaid is called.
 */
public class SdkServerStub {
    /** The fields each endpoint signs, in the order the SDK joins them. */
    private static final Map<String, String[]> SIGNED = new HashMap<String, String[]>();

    static {
        String[] user = {"uname", "pwd", "device_id", "channel", "sub_channel"};
        String[] confirm = {"pwd", "verify_tokens", "verify_code"};
        SIGNED.put("login.php", user);
        SIGNED.put("register_name.php", user);
        SIGNED.put("register.php", new String[]{"device_id", "channel", "sub_channel"});
        SIGNED.put("register_mobile.php", new String[]{"mobile"});
        SIGNED.put("register_verify.php", new String[]{"uname", "pwd", "verify_tokens", "verify_code",
                "device_id", "channel", "sub_channel"});
        SIGNED.put("bind.php", new String[]{"uname", "pwd", "bind_name"});
        SIGNED.put("bind_confirm.php", confirm);
        SIGNED.put("find_pwd.php", new String[]{"uname"});
        SIGNED.put("find_pwd_confirm.php", confirm);
        SIGNED.put("config_infos.php", new String[]{"channel"});
        SIGNED.put("check_payway.php", new String[]{"channel", "sub_channel"});
        SIGNED.put("sdk_orders.php", new String[]{"uname", "pay_way", "waresid", "order_rmb",
                "game_order_id", "game_create_time", "game_notify", "game_callback_info", "server_id",
                "device_id", "channel", "sub_channel"});
    }

    private static class Account {
        long id;
        String name;
        String pwd;
        String mobile;
    }

    private static class Code {
        String code;
        String mobile;
        Account account;
    }

    private static class Order {
        String transId;
        String platpkey;
        boolean paid;
        String signKey;
    }

    private final String appId;
    private final String appKey;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final Set<String> gameOrderIds = new HashSet<String>();
    private final Map<String, Integer> payWays = new HashMap<String, Integer>();
    private HttpServer http;
    private String base;
    private long nextId = 1000;
    private String lastSmsCode;
    private String lastTransId;

    public SdkServerStub(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /** Starts on a free port of 127.0.0.1; url() is then the SDK's server address. */
    public SdkServerStub start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return base;
    }

    public synchronized String lastSmsCode() {
        return lastSmsCode;
    }

    public synchronized String lastTransId() {
        return lastTransId;
    }

    /** The pay way that check_payway.php answers for a channel: 1 (pay SDK) unless set. */
    public synchronized void setPayWay(String channel, int payWay) {
        payWays.put(channel, payWay);
    }

    /** Marks an order paid; the pay SDK's query then signs it with the order's platpkey. */
    public void markPaid(String transId) {
        markPaid(transId, null);
    }

    /** Marks an order paid, signed with signKey instead of the order's platpkey when given. */
    public synchronized void markPaid(String transId, String signKey) {
        Order order = orders.get(transId);
        order.paid = true;
        order.signKey = signKey != null ? signKey : order.platpkey;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("img/")) {
                send(ex, "image/png", image());
            } else if (path.equals("reg_notice2.php")) {
                send(ex, "text/html; charset=utf-8", ("<h3>用户协议</h3><p>欢迎使用游戏中心。注册即表示同意"
                        + "遵守本协议。</p>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("fentenix/qqpay")) {
                send(ex, "text/html; charset=utf-8", ("<script>location.href='mqqapi://forward/url?order="
                        + q.get("order") + "'</script>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("fentenix/")) {
                JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                sendJson(ex, payServer(path.substring(9), body));
            } else {
                sendJson(ex, api(path, q));
            }
        } catch (Exception e) {
            sendJson(ex, error("EXCEPTION_ERROR"));
        }
    }

    private synchronized JSONObject api(String path, Map<String, String> q) throws Exception {
        String[] signed = SIGNED.get(path);
        if (signed == null) {
            return error("ARGS_ERROR");
        }
        if (!appId.equals(q.get("app_id"))) {
            return error("APP_ID_ERROR");
        }
        StringBuilder fields = new StringBuilder();
        for (String name : signed) {
            fields.append(q.get(name));
        }
        if (!SdkUtil.encodeByMD5(q.get("time") + fields + appKey).equals(q.get("sign"))) {
            return error("SIGN_ERROR");
        }
        String uname = q.get("uname");
        Account account = accounts.get(uname);
        switch (path) {
            case "login.php":
                if (account == null) {
                    return error("USER_NOT_EXISTS");
                }
                return account.pwd.equals(q.get("pwd")) ? user(account, false) : error("USER_PASS_ERROR");
            case "register_name.php":
                return account != null ? error("USER_EXISTS") : user(newAccount(uname, q.get("pwd")), false);
            case "register.php":
                long guestNo = nextId;
                return user(newAccount("guest" + guestNo, "g" + randomString(7)), true);
            case "register_mobile.php":
                if (!SdkUtil.isPhoneNumber(q.get("mobile"))) {
                    return error("MOBILE_FORMAT_ERROR");
                }
                return accounts.containsKey(q.get("mobile")) ? error("MOBILE_EXITS") : sendCode(q.get("mobile"), null);
            case "register_verify.php": {
                Code code = takeCode(q);
                if (code == null || !code.mobile.equals(uname)) {
                    return error("VERIFY_CODE_ERROR");
                }
                Account created = newAccount(uname, q.get("pwd"));
                created.mobile = uname;
                return user(created, false);
            }
            case "bind.php":
                if (account == null) {
                    return error("USER_NOT_EXISTS");
                }
                if (!account.pwd.equals(q.get("pwd"))) {
                    return error("USER_PASS_ERROR");
                }
                if (!SdkUtil.isPhoneNumber(q.get("bind_name"))) {
                    return error("MOBILE_FORMAT_ERROR");
                }
                return accounts.containsKey(q.get("bind_name")) ? error("MOBILE_EXITS")
                        : sendCode(q.get("bind_name"), account);
            case "find_pwd.php":
                if (account == null || !uname.equals(account.mobile)) {
                    return error("UNAME_NOT_BIND_MOBILE");
                }
                return sendCode(uname, account);
            case "bind_confirm.php":
            case "find_pwd_confirm.php": {
                Code code = takeCode(q);
                if (code == null || code.account == null) {
                    return error("VERIFY_CODE_ERROR");
                }
                code.account.pwd = q.get("pwd");
                code.account.mobile = code.mobile;
                accounts.put(code.mobile, code.account);
                return user(code.account, false).put("name", code.mobile);
            }
            case "config_infos.php":
                return ok().put("data", new JSONObject().put("ad_bbs", base + "bbs").put("ad_link", base + "ad")
                        .put("ad_img", base + "img/ad.png"));
            case "check_payway.php":
                Integer way = payWays.get(q.get("channel"));
                return ok().put("info", "SUCCESS").put("payway", way == null ? 1 : way);
            default:
                return order(q, account);
        }
    }

    private JSONObject order(Map<String, String> q, Account account) throws Exception {
        if (account == null) {
            return error("USER_NOT_EXISTS");
        }
        int rmb;
        try {
            rmb = Integer.parseInt(q.get("order_rmb"));
        } catch (NumberFormatException e) {
            rmb = 0;
        }
        if (rmb <= 0) {
            return error("ORDER_RMB_ARGS_FORMAT_ERROR");
        }
        if (!gameOrderIds.add(q.get("game_order_id"))) {
            return error("GAME_ORDER_ORDER_ALREADY");
        }
        Order order = new Order();
        order.transId = "T" + (nextId++);
        order.platpkey = randomString(16);
        orders.put(order.transId, order);
        lastTransId = order.transId;
        JSONObject rsp = ok().put("trans_id", order.transId).put("app_id", appId).put("platpkey", order.platpkey);
        if (!"1".equals(q.get("pay_way"))) {
            String nonce = randomString(16);
            String stamp = String.valueOf(System.currentTimeMillis() / 1000);
            rsp.put("ext", "appid=" + appId + "&partnerid=" + q.get("channel") + "&prepayid=" + order.transId
                    + "&package=Sign=WXPay&noncestr=" + nonce + "&timestamp=" + stamp + "&sign="
                    + SdkUtil.encodeByMD5(order.transId + nonce + stamp + appKey));
        }
        return rsp;
    }

    private synchronized JSONObject payServer(String call, JSONObject body) throws Exception {
        if (call.equals("order")) {
            Order order = orders.get(body.optString("TransID"));
            if (order == null) {
                return new JSONObject().put("RetCode", 1001).put("ErrMsg", "order not found");
            }
            return new JSONObject().put("RetCode", 0).put("OrderID", order.transId)
                    .put("PayParam", new JSONObject().put("url", base + "fentenix/qqpay?order=" + order.transId));
        }
        Order order = orders.get(body.optString("OrderID"));
        if (order == null) {
            return new JSONObject().put("RetCode", 1001).put("ErrMsg", "order not found");
        }
        String data = "transid=" + order.transId + "&result=0";
        return new JSONObject().put("RetCode", 0).put("Paid", order.paid)
                .put("SignValue", order.paid ? data + "&sign=" + SdkUtil.encodeByMD5(data + order.signKey) : "");
    }

    private Account newAccount(String name, String pwd) {
        Account account = new Account();
        account.id = nextId++;
        account.name = name;
        account.pwd = pwd;
        accounts.put(name, account);
        return account;
    }

    private JSONObject sendCode(String mobile, Account account) throws Exception {
        Code code = new Code();
        code.code = String.valueOf(100000 + random.nextInt(900000));
        code.mobile = mobile;
        code.account = account;
        String token = randomString(24);
        codes.put(token, code);
        lastSmsCode = code.code;
        return ok().put("verify_tokens", token);
    }

    private Code takeCode(Map<String, String> q) {
        Code code = codes.get(q.get("verify_tokens"));
        if (code == null || !code.code.equals(q.get("verify_code"))) {
            return null;
        }
        codes.remove(q.get("verify_tokens"));
        return code;
    }

    private JSONObject user(Account account, boolean withPwd) throws Exception {
        JSONObject rsp = ok().put("id", account.id).put("tokens", randomString(32)).put("name", account.name);
        return withPwd ? rsp.put("pwd", account.pwd) : rsp;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", 1);
    }

    private static JSONObject error(String info) {
        try {
            return new JSONObject().put("status", 0).put("info", info);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** The exit dialog's ad image: one solid orange disc on white. */
    private static byte[] image() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(0xF5, 0x7C, 0x00));
        g.fillOval(8, 8, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
