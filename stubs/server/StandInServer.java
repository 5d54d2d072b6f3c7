// Stand-in for the game's account/pay server: SMS codes, phone and third-party accounts, tokens,
// anti-addiction identities, orders and the Google purchase check, kept in memory for one run.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the client's account and pay calls over HTTPS from in-memory maps, which start clears.
 * No SMS, Google, WeChat, QQ, Facebook or payment service is ever contacted, so wherever those
 * would decide the outcome, this server decides it locally.
 */
public class StandInServer {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] AVATAR = avatar();
    // Guards the state below; start/stop hold the class lock, and stop waits for the handler thread.
    private static final Object lock = new Object();
    private static HttpsServer server;
    private static int nextAccount;

    // area code + phone -> last code sent, and -> valid token
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    // "phone:"/"fb:"/"google:"/"qq:"/"wx:" + phone or openid -> account id
    private static final Map<String, String> accounts = new HashMap<>();
    // account id -> identity number
    private static final Map<String, String> identities = new HashMap<>();
    private static final List<String> requests = new ArrayList<>();
    private static final List<Map<String, String>> createdOrders = new ArrayList<>();
    private static final List<Map<String, String>> completedOrders = new ArrayList<>();
    private static final List<Map<String, String>> checkedPurchases = new ArrayList<>();

    public static synchronized void start() {
        if (server != null) return;
        synchronized (lock) {
            smsCodes.clear();
            tokens.clear();
            accounts.clear();
            identities.clear();
            requests.clear();
            createdOrders.clear();
            completedOrders.clear();
            checkedPurchases.clear();
        }
        try {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            // Listens where the hosts setting sends the code's hosts (127.0.0.1 in stubs/server/hosts).
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("accountapi.example"), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", StandInServer::handle);
            server.start();
        } catch (Exception e) {
            server = null;
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    // phone is the area code followed by the number, as the client sends them, e.g. "+8613800138000"
    public static String smsCode(String phone) {
        synchronized (lock) {
            return smsCodes.get(phone);
        }
    }

    // "host/path {param=value, ...}" for every request received
    public static List<String> requests() {
        synchronized (lock) {
            return new ArrayList<>(requests);
        }
    }

    // The order's params plus its "pgorder"
    public static List<Map<String, String>> createdOrders() {
        synchronized (lock) {
            return new ArrayList<>(createdOrders);
        }
    }

    public static List<Map<String, String>> completedOrders() {
        synchronized (lock) {
            return new ArrayList<>(completedOrders);
        }
    }

    // The check's params plus the "pgorder" it paid
    public static List<Map<String, String>> checkedPurchases() {
        synchronized (lock) {
            return new ArrayList<>(checkedPurchases);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String body;
        synchronized (lock) {
            requests.add(exchange.getRequestHeaders().getFirst("Host") + path + " " + params);
            if (path.equals("/stub/avatar.png")) {
                send(exchange, 200, "image/png", AVATAR);
                return;
            }
            if (path.startsWith("/htdoc/")) {
                String page = "<html><body><h1>Policy</h1><p>Stand-in policy page.</p></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            body = answer(path.substring(path.lastIndexOf('/') + 1), params, exchange.getRequestHeaders().getFirst("Host"));
        }
        if (body == null) {
            send(exchange, 404, "application/json", fail("not found").getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String answer(String name, Map<String, String> p, String host) {
        switch (name) {
            case "getSmsCode.php": {
                String phone = p.get("area_code") + p.get("phone");
                // The code is drawn here and printed rather than sent by SMS; callers read it back
                // through smsCode.
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                return ok("phone", p.get("phone"));
            }
            case "checkSmsCode.php": {
                String phone = p.get("area_code") + p.get("phone");
                if (!codeMatches(phone, p.get("verify_code"))) return fail("Wrong verification code");
                String token = UUID.randomUUID().toString();
                tokens.put(phone, token);
                return ok("account_id", account("phone:" + phone), "token", token);
            }
            case "login.php": {
                String phone = p.get("area_code") + p.get("phone");
                String token = tokens.get(phone);
                if (token == null || !token.equals(p.get("token"))) return fail("Login expired, please log in again");
                return ok("account_id", accounts.get("phone:" + phone), "token", token);
            }
            case "changePhone.php": {
                String oldPhone = p.get("old_area_code") + p.get("old_phone");
                String newPhone = p.get("new_area_code") + p.get("new_phone");
                if (!codeMatches(newPhone, p.get("new_verify_code"))) return fail("Wrong verification code");
                if (!accounts.containsKey("phone:" + oldPhone) || accounts.containsKey("phone:" + newPhone)) {
                    return fail("This phone number cannot be bound");
                }
                accounts.put("phone:" + newPhone, accounts.remove("phone:" + oldPhone));
                tokens.put(newPhone, tokens.remove(oldPhone));
                return ok();
            }
            case "fb_login.php":
                return thirdParty("fb:", p, "openid", "game_name");
            case "verifyIdToken.php":
                // Only the number after the token's last dot is compared with the clock; unlike
                // Google's verification, no signature, audience or issuer is checked. Without an
                // id_token this check is skipped, and thirdParty then fails the request as missing
                // id_token.
                if (p.get("id_token") != null && !fresh(p.get("id_token"))) return fail("id token expired");
                return thirdParty("google:", p, "openid", "game_name", "id_token");
            case "qq_login.php":
                return thirdParty("qq:", p, "openid", "game_name");
            case "wx_oath20.php":
            case "wx_login.php": {
                // The auth code names the WeChat user; auto login knows only openids issued here.
                boolean manual = name.equals("wx_oath20.php");
                String missing = missing(p, manual ? "authCode" : "openid", "game_name");
                if (missing != null) return fail("missing " + missing);
                // Any non-blank auth code is accepted and turned into an openid, whereas WeChat
                // would exchange only a code it had issued.
                String openId = manual ? "wx-" + p.get("authCode") : p.get("openid");
                if (!manual && !accounts.containsKey("wx:" + openId)) return fail("unknown openid");
                return ok("account_id", account("wx:" + openId), "openid", openId, "nickname", "WeChat user",
                        "headimgurl", "https://" + host + "/stub/avatar.png");
            }
            case "antiapi.php":
                if ("1".equals(p.get("opc"))) {
                    if (missing(p, "account", "name", "identity") != null) return json("code", "1", "msg", "incomplete", "result", "0");
                    identities.put(p.get("account"), p.get("identity"));
                    return json("code", "1", "msg", "ok", "result", "1");
                }
                if ("2".equals(p.get("opc"))) {
                    String identity = identities.get(p.get("account"));
                    return json("code", "1", "msg", "ok", "result", json("identity", identity == null ? "" : identity));
                }
                return json("code", "0", "msg", "unknown opc");
            case "createorder.php": {
                String pgOrder = "PG" + (100001 + createdOrders.size());
                Map<String, String> order = new LinkedHashMap<>(p);
                order.put("pgorder", pgOrder);
                createdOrders.add(order);
                String third = "";
                if ("Alipay".equals(p.get("pay_sdk"))) {
                    // Only the order number is returned, not the signed order string the Alipay
                    // SDK takes.
                    third = "out_trade_no=" + pgOrder;
                } else if ("WeiXin".equals(p.get("pay_sdk"))) {
                    // The sign is a fixed string, not computed from the other fields as WeChat
                    // Pay's is, and the prepay id is simply the order number.
                    third = json("appid", "wx-stand-in", "partnerid", "stand-in", "prepayid", pgOrder, "package", "Sign=WXPay",
                            "noncestr", UUID.randomUUID().toString(), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stand-in");
                }
                return json("code", 0, "msg", "ok", "pgorder", pgOrder, "third_order_info", third);
            }
            case "completeOrder.php":
                completedOrders.add(new LinkedHashMap<>(p));
                return json("code", 0, "msg", "ok");
            case "checkpay.php": {
                // A purchase pays the oldest unpaid Google order for its product; a token is checked once.
                String token = p.get("order_token");
                if (token == null || token.isEmpty()) return json("code", 1, "msg", "no purchase token");
                for (Map<String, String> check : checkedPurchases) {
                    if (token.equals(check.get("order_token"))) return json("code", 0, "msg", "already delivered");
                }
                // No receipt is checked with Google Play: the product id alone picks the first
                // unpaid Google order, which is the oldest because createdOrders keeps creation
                // order.
                for (Map<String, String> order : createdOrders) {
                    if ("Google".equals(order.get("pay_sdk")) && order.get("product_id") != null
                            && order.get("product_id").equals(p.get("productId")) && !paid(order.get("pgorder"))) {
                        Map<String, String> check = new LinkedHashMap<>(p);
                        check.put("pgorder", order.get("pgorder"));
                        checkedPurchases.add(check);
                        return json("code", 0, "msg", "ok");
                    }
                }
                return json("code", 1, "msg", "no unpaid order for this product");
            }
            default:
                return null;
        }
    }

    private static String thirdParty(String kind, Map<String, String> p, String... required) {
        String missing = missing(p, required);
        if (missing != null) return fail("missing " + missing);
        return ok("account_id", account(kind + p.get("openid")));
    }

    // An ID token lasts an hour, as Google's do; the stand-in's end with the time they were issued
    private static boolean fresh(String idToken) {
        try {
            return System.currentTimeMillis() - Long.parseLong(idToken.substring(idToken.lastIndexOf('.') + 1)) < 3600000;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String missing(Map<String, String> p, String... names) {
        for (String name : names) {
            if (p.get(name) == null || p.get(name).trim().isEmpty()) return name;
        }
        return null;
    }

    private static boolean codeMatches(String phone, String code) {
        return smsCodes.get(phone) != null && smsCodes.get(phone).equals(code);
    }

    private static boolean paid(String pgOrder) {
        for (Map<String, String> check : checkedPurchases) {
            if (pgOrder.equals(check.get("pgorder"))) return true;
        }
        return false;
    }

    private static String account(String key) {
        String id = accounts.get(key);
        if (id == null) {
            id = String.valueOf(10000001 + nextAccount++);
            accounts.put(key, id);
        }
        return id;
    }

    private static String ok(Object... fields) {
        Object[] all = new Object[fields.length + 4];
        all[0] = "result";
        all[1] = "ok";
        all[2] = "msg";
        all[3] = "ok";
        System.arraycopy(fields, 0, all, 4, fields.length);
        return json(all);
    }

    private static String fail(String msg) {
        return json("result", "fail", "msg", msg);
    }

    // Keys and values in turn; Integer values are written as numbers, the rest as strings.
    private static String json(Object... fields) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < fields.length; i += 2) {
            if (i > 0) sb.append(',');
            quote(sb, fields[i]);
            sb.append(':');
            if (fields[i + 1] instanceof Integer) sb.append(fields[i + 1]);
            else quote(sb, fields[i + 1]);
        }
        return sb.append('}').toString();
    }

    private static void quote(StringBuilder sb, Object value) {
        sb.append('"');
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // A 64x64 solid blue PNG
    private static byte[] avatar() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) image.setRGB(x, y, 0x3366CC);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
