// Stand-in replacement server for tests and the start command (sign-in part); not the product's server.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * Sign-in API under /api/ (AuthService), the SMS gateway stand-in and WeChat's token endpoint.
 * Accounts, tokens, SMS codes and captchas live in memory.
 */
final class Auth {
    /** From the app's manifest meta-data sso_app_id and sso_app_secret. */
    static final String APP_ID = "happycase_android", APP_SECRET = "happycase_sign_key";
    static final int CAPTCHA_ERROR = 1012, FAILS_BEFORE_CAPTCHA = 3;

    static final class Account {
        String username, password, phone, email;
        final Set<String> openIds = new HashSet<>();
    }

    private final List<Account> accounts = new ArrayList<>();
    private final String smsReceiver;
    private final SecureRandom random = new SecureRandom();
    final Map<String, String> tokens = new HashMap<>();        // login token -> username
    final Map<String, String> lastSms = new HashMap<>();       // phone -> last SMS code
    private final Map<String, String[]> smsKeys = new HashMap<>();   // s1 key -> {phone, code}
    private final Map<String, String> phoneTokens = new HashMap<>(); // register token or uplink long code -> phone
    private final Map<String, String> resetCodes = new HashMap<>();  // username -> SMS code for a reset
    private final Map<String, String> resetTokens = new HashMap<>(); // reset token -> username
    private final Set<String> uplinkFrom = new HashSet<>();          // phones an uplink SMS came from
    private final Map<String, Integer> failures = new HashMap<>();   // "acct:x" / "client:y" -> failed logins
    private final Set<String> captchas = new HashSet<>();
    private final Map<String, String> wxTokens = new HashMap<>();    // WeChat access token -> openId
    String lastCaptcha;

    Auth(JsonObject data) {
        smsReceiver = data.get("sms_receiver").getAsString();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            Account a = new Account();
            a.username = u.get("username").getAsString();
            a.password = u.get("password").getAsString();
            a.phone = u.has("phone") ? u.get("phone").getAsString() : null;
            a.email = u.has("email") ? u.get("email").getAsString() : null;
            accounts.add(a);
        }
    }

    void addRoutes(StubServer s) {
        s.route("/api/login", (q, g) -> login(q));
        s.route("/api/captcha", (q, g) -> captcha());
        s.route("/api/reg2/phone/s1", (q, g) -> registerStep1(q));
        s.route("/api/reg2/phone/s2", (q, g) -> registerStep2(q));
        s.route("/api/reg2/phone/s3", (q, g) -> registerStep3(q));
        s.route("/api/sms/isReceivedCode", (q, g) -> validPhone(q.get("mobile")) ? ok(smsReceiver) : fail(1004, "手机号格式不正确"));
        s.route("/sms-gateway/receive", (q, g) -> receiveUplink(q));
        s.route("/api/reg/usms", (q, g) -> uplinkCode(q));
        s.route("/api/getpasswd", (q, g) -> lostPassword(q));
        s.route("/api/getpasswd/sms", (q, g) -> verifyResetCode(q));
        s.route("/api/getpasswd/reset", (q, g) -> resetPassword(q));
        s.route("/api/oauth2/validateAt", (q, g) -> validateWeixin(q));
        s.route("/api/oauth2/bind", (q, g) -> bindWeixin(q));
        s.route("/sns/oauth2/access_token", (q, g) -> weixinToken(q));
    }

    /** The account a login token belongs to, or null. */
    String userOfToken(String token) { return token == null ? null : tokens.get(token); }

    // ---- login and captcha ------------------------------------------------------------------

    private Reply login(Req q) {
        if (!signed(q, "u", "p")) return signError();
        String account = q.get("u") == null ? "" : q.get("u").trim().toLowerCase();
        String byAccount = "acct:" + account, byClient = "client:" + (q.get("mc") != null ? q.get("mc") : q.client);
        if (count(byAccount) >= FAILS_BEFORE_CAPTCHA || count(byClient) >= FAILS_BEFORE_CAPTCHA) {
            String vcode = q.get("vcode");
            if (vcode == null || !captchas.remove(vcode.trim())) {
                return fail(CAPTCHA_ERROR, vcode == null ? "请输入验证码" : "验证码错误").header("captcha_api_pre_need", "true");
            }
            failures.remove(byAccount);
            failures.remove(byClient);
        }
        Account a = find(account);
        if (a == null || !a.password.equals(q.get("p"))) {
            failures.put(byAccount, count(byAccount) + 1);
            failures.put(byClient, count(byClient) + 1);
            boolean need = count(byAccount) >= FAILS_BEFORE_CAPTCHA || count(byClient) >= FAILS_BEFORE_CAPTCHA;
            return fail(1003, "用户名或密码错误").header("captcha_api_pre_need", String.valueOf(need));
        }
        failures.remove(byAccount);
        failures.remove(byClient);
        return Reply.json(session(a)).header("captcha_api_pre_need", "false");
    }

    private int count(String key) { return failures.containsKey(key) ? failures.get(key) : 0; }

    private JsonObject session(Account a) {
        String token = randomString(32);
        tokens.put(token, a.username);
        JsonObject o = result(true, 0, "登录成功");
        o.addProperty("token", token);
        o.addProperty("sid", randomString(16));
        o.addProperty("username", a.username);
        o.addProperty("email", a.email);
        o.addProperty("profile_img", "{base}/images/avatar/" + a.username + ".png");
        o.addProperty("bind", true);
        o.addProperty("dingdang", false);
        return o;
    }

    private Reply captcha() {
        String code = String.valueOf(1000 + random.nextInt(9000));
        captchas.add(code);
        lastCaptcha = code;
        System.out.println("CAPTCHA: " + code);
        return Reply.bytes("image/png", StubServer.digitsPng(code));
    }

    // ---- registration by phone --------------------------------------------------------------

    private Reply registerStep1(Req q) {
        if (!signed(q, "phone")) return signError();
        String phone = digits(q.get("phone"));
        if (!validPhone(phone)) return fail(1004, "手机号格式不正确");
        if (find(phone) != null) return fail(1005, "该手机号已注册");
        String key = randomString(16);
        smsKeys.put(key, new String[]{phone, sendSms(phone)});
        return ok(key);
    }

    private Reply registerStep2(Req q) {
        if (!signed(q, "phone", "code", "key")) return signError();
        String[] sent = smsKeys.get(q.get("key"));
        if (sent == null || !sent[0].equals(digits(q.get("phone"))) || !sent[1].equals(q.get("code"))) {
            return fail(1009, "验证码错误");
        }
        smsKeys.remove(q.get("key"));
        String token = randomString(32);
        phoneTokens.put(token, sent[0]);
        return ok(token);
    }

    private Reply registerStep3(Req q) {
        if (!signed(q, "phone", "key", "username", "password")) return signError();
        String phone = digits(q.get("phone")), username = q.get("username"), password = q.get("password");
        if (!phone.equals(phoneTokens.get(q.get("key")))) return fail(1010, "验证已过期，请重新获取验证码");
        if (username == null || !username.matches("[a-zA-Z0-9_\u4e00-\u9fa5]{4,16}")) return fail(1006, "用户名应为4-16位字母、数字或汉字");
        if (find(username) != null) return fail(1006, "用户名已存在");
        if (password == null || password.length() < 8 || password.length() > 16) return fail(1007, "密码应为8-16位");
        if (find(phone) != null) return fail(1005, "该手机号已注册");
        phoneTokens.remove(q.get("key"));
        Account a = new Account();
        a.username = username;
        a.password = password;
        a.phone = phone;
        accounts.add(a);
        JsonObject o = result(true, 0, "注册成功");
        o.addProperty("username", username);
        return Reply.json(o);
    }

    // ---- uplink SMS -------------------------------------------------------------------------

    private Reply receiveUplink(Req q) {
        String phone = digits(q.get("from"));
        if (!validPhone(phone)) return fail(1004, "手机号格式不正确");
        uplinkFrom.add(phone);
        System.out.println("SMS from " + phone + " to " + smsReceiver + ": " + q.get("body"));
        return ok("received");
    }

    private Reply uplinkCode(Req q) {
        String phone = digits(q.get("phone"));
        if (!uplinkFrom.remove(phone)) return fail(1011, "尚未收到您的短信");
        String longCode = randomString(32);
        phoneTokens.put(longCode, phone);
        return ok(longCode);
    }

    // ---- lost password ----------------------------------------------------------------------

    private Reply lostPassword(Req q) {
        String account = q.get("account") == null ? "" : q.get("account").trim();
        Account a = find(account);
        if (a == null) return fail(1002, "账号不存在");
        JsonObject o = result(true, 0, null);
        o.addProperty("username", a.username);
        if (a.phone != null && !account.contains("@")) {
            resetCodes.put(a.username, sendSms(a.phone));
            o.addProperty("phone", a.phone);
        } else if (a.email != null) {
            String token = randomString(32);
            resetTokens.put(token, a.username);
            System.out.println("Mail to " + a.email + ": reset token " + token);
            o.addProperty("email", a.email);
            o.addProperty("message", "重置密码邮件已发送至 " + a.email);
        } else {
            return fail(1008, "该账号未绑定手机或邮箱");
        }
        return Reply.json(o);
    }

    private Reply verifyResetCode(Req q) {
        Account a = find(q.get("username"));
        if (a == null || q.get("code") == null || !q.get("code").equals(resetCodes.get(a.username))) {
            return fail(1009, "验证码错误");
        }
        resetCodes.remove(a.username);
        String token = randomString(32);
        resetTokens.put(token, a.username);
        JsonObject o = result(true, 0, null);
        o.addProperty("token", token);
        o.addProperty("username", a.username);
        return Reply.json(o);
    }

    private Reply resetPassword(Req q) {
        Account a = find(q.get("username"));
        String token = q.get("token"), password = q.get("passwd");
        boolean valid = a != null && token != null
                && (a.username.equals(resetTokens.get(token)) || (a.phone != null && a.phone.equals(phoneTokens.get(token))));
        if (!valid) return fail(1010, "重置凭证无效，请重新验证");
        if (password == null || !password.equals(q.get("repasswd"))) return fail(1007, "两次输入的密码不一致");
        if (password.length() < 8 || password.length() > 16) return fail(1007, "密码应为8-16位");
        resetTokens.remove(token);
        phoneTokens.remove(token);
        a.password = password;
        return ok("密码重置成功");
    }

    // ---- WeChat -----------------------------------------------------------------------------

    private Reply weixinToken(Req q) {
        JsonObject o = new JsonObject();
        // WeChat's real endpoint also requires the app secret and grant_type and sends errcode as
        // a number. This stub checks only appid and code, and it sends errcode as a string.
        if (q.get("appid") == null || q.get("code") == null || q.get("code").isEmpty()) {
            o.addProperty("errcode", "40029");
            o.addProperty("errmsg", "invalid code");
            return Reply.json(o);
        }
        // Here the openid follows from appid and code alone, so a new code gives a new openid.
        // WeChat gives one user the same openid for an app on every sign-in.
        String openId = "o" + md5("openid:" + q.get("appid") + ":" + q.get("code")).substring(0, 20);
        String accessToken = md5("access_token:" + q.get("code"));
        wxTokens.put(accessToken, openId);
        o.addProperty("access_token", accessToken);
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", md5("refresh:" + q.get("code")));
        o.addProperty("openid", openId);
        o.addProperty("scope", "snsapi_userinfo");
        return Reply.json(o);
    }

    private Reply validateWeixin(Req q) {
        String openId = q.get("openId");
        if (openId == null || !openId.equals(wxTokens.get(q.get("accessToken")))) return fail(1020, "微信授权无效");
        for (Account a : accounts) {
            if (a.openIds.contains(openId)) return Reply.json(session(a));
        }
        JsonObject o = result(true, 0, "未绑定");
        o.addProperty("bind", false);
        return Reply.json(o);
    }

    private Reply bindWeixin(Req q) {
        String user = userOfToken(q.get("token"));
        if (user == null) return fail(1021, "请先登录");
        String openId = q.get("openId");
        if (openId == null || !openId.equals(wxTokens.get(q.get("accessToken")))) return fail(1020, "微信授权无效");
        for (Account a : accounts) {
            if (a.openIds.contains(openId) && !a.username.equals(user)) return fail(1022, "该微信已绑定其他账号");
        }
        find(user).openIds.add(openId);
        JsonObject o = result(true, 0, "绑定成功");
        o.addProperty("token", q.get("token"));
        return Reply.json(o);
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Checks sign = md5 of the signed fields plus appId, appSignKey, timestamp and nonce, sorted by key, joined key=value. */
    private boolean signed(Req q, String... keys) {
        if (!APP_ID.equals(q.get("appId")) || q.get("sign") == null || q.get("timestamp") == null || q.get("nonce") == null) return false;
        TreeMap<String, String> m = new TreeMap<>();
        for (String k : keys) m.put(k, String.valueOf(q.get(k)));
        m.put("appId", APP_ID);
        m.put("appSignKey", APP_SECRET);
        m.put("timestamp", q.get("timestamp"));
        m.put("nonce", q.get("nonce"));
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) b.append(e.getKey()).append('=').append(e.getValue());
        return md5(b.toString()).equalsIgnoreCase(q.get("sign"));
    }

    private Account find(String account) {
        if (account == null || account.trim().isEmpty()) return null;
        String s = account.trim();
        for (Account a : accounts) {
            if (a.username.equalsIgnoreCase(s) || s.equalsIgnoreCase(a.email) || digits(s).equals(a.phone) && validPhone(s)) return a;
        }
        return null;
    }

    private String sendSms(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        lastSms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    private static boolean validPhone(String s) { return digits(s).matches("1\\d{10}"); }

    private String randomString(int length) {
        String symbols = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(symbols.charAt(random.nextInt(symbols.length())));
        return b.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject result(boolean success, int error, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("error", error);
        o.addProperty("message", message);
        return o;
    }

    private static Reply ok(String message) { return Reply.json(result(true, 0, message)); }

    private static Reply fail(int error, String message) { return Reply.json(result(false, error, message)); }

    private static Reply signError() { return fail(1001, "签名错误"); }
}
