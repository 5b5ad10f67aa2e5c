// Replacement for the shop's backend server, which can't be had: sign-in/* routes (login, index, SMS sign-up and reset, avatar token and profile) and order/point-by-person.
package shopserver;

import shopserver.ShopServer.Reply;
import shopserver.ShopServer.Req;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static shopserver.ShopState.i;
import static shopserver.ShopState.map;
import static shopserver.ShopState.s;

final class AccountRoutes {
    private final ShopState st;

    private AccountRoutes(ShopServer server) {
        this.st = server.state();
    }

    static void register(ShopServer s) {
        AccountRoutes r = new AccountRoutes(s);
        s.route("api/sign-in/login", r::login);
        s.route("api/sign-in/index", r::index);
        s.route("api/sign-in/signup", r::signup);
        s.route("api/sign-in/activation-by-phone", r::activate);
        s.route("api/sign-in/reset-by-sms", r::resetBySms);
        s.route("api/sign-in/reset-passwd-by-phone", r::resetPassword);
        s.route("api/sign-in/qiniu-token", r::qiniuToken);
        s.route("api/sign-in/update-profile", r::updateProfile);
        s.route("api/order/point-by-person", r::points);
    }

    Map<String, Object> userJson(Map<String, Object> u) {
        return map("id", i(u, "id"), "username", s(u, "username"), "nickname", s(u, "nickname"), "realname", s(u, "realname"),
                "email", s(u, "email"), "phone_number", s(u, "phone_number"), "avatar", s(u, "avatar"), "client_type", i(u, "client_type"),
                "store_id_default", i(u, "store_id_default"), "balance", s(u, "balance"), "usable_point", i(u, "points"),
                "level", u.containsKey("level") ? i(u, "level") : i(st.config, "level"),
                "personal_url", st.web + "frontend/index.php?r=user%2Fview&id=" + i(u, "id"));
    }

    private Reply login(Req q) {
        Map<String, String> f = q.group("LoginForm");
        String identity = f.getOrDefault("identity", "").trim(), password = f.getOrDefault("password", "");
        if (identity.isEmpty()) return Reply.invalid("identity", "请输入手机号或用户名");
        if (password.isEmpty()) return Reply.invalid("password", "请输入密码");
        Map<String, Object> u = st.userByLogin(identity);
        if (!st.checkPassword(u, password)) return Reply.invalid("password", "用户名或密码错误");
        String token = ShopState.randomToken(32);
        st.identities.put(token, i(u, "id"));
        String sid = q.cookies.get("PHPSESSID");
        if (sid != null && st.sessions.containsKey(sid)) st.sessions.put(sid, i(u, "id"));
        u.put("last_login_at", st.now());
        return Reply.json(userJson(u)).identityCookie(token);
    }

    private Reply index(Req q) {
        Map<String, Object> u = q.cookieUser();
        if (u == null) return Reply.unauthorized();
        Map<String, Object> m = userJson(u);
        String phone = s(u, "phone_number");
        m.put("publicIdentity", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : s(u, "username"));
        return Reply.json(m);
    }

    private String newCode(String phone, Map<String, String> pending) {
        pending.values().removeIf(phone::equals);
        String code;
        do code = ShopState.randomDigits(6); while (st.signupCodes.containsKey(code) || st.resetCodes.containsKey(code));
        pending.put(code, phone);
        st.smsCodes.put(phone, code);
        return code;
    }

    private Reply signup(Req q) {
        String phone = q.group("SignupSmsForm").getOrDefault("phone_number", "").trim();
        if (!phone.matches("1\\d{10}")) return Reply.invalid("phone_number", "请输入正确的手机号");
        if (st.userByLogin(phone) != null) return Reply.invalid("phone_number", "该手机号已注册");
        newCode(phone, st.signupCodes);
        return Reply.json(map("errorno", 0, "phone_number", phone, "message", "验证码已发送"));
    }

    private Reply activate(Req q) {
        String phone = st.signupCodes.get(q.p("token"));
        if (phone == null) return Reply.json(map("message", "验证码错误或已失效"));
        String password = q.p("password");
        if (password.length() < 6) return Reply.invalid("password", "密码至少6位");
        if (st.userByLogin(phone) != null) return Reply.json(map("message", "该手机号已注册"));
        st.signupCodes.remove(q.p("token"));
        int id = st.nextId("user");
        int store = st.stores.values().stream().filter(x -> i(x, "type") == 100).mapToInt(x -> i(x, "store_id")).findFirst().orElse(0);
        Map<String, Object> u = map("id", id, "username", phone, "phone_number", phone, "nickname", "用户" + phone.substring(7), "realname", "",
                "email", "", "avatar", st.web + "img/avatar-default.png", "client_type", 100, "store_id_default", store, "balance", "0.00", "points", 0,
                "created_at", st.now());
        st.setPassword(u, password);
        st.users.put(id, u);
        return Reply.json(userJson(u));
    }

    private Reply resetBySms(Req q) {
        String phone = q.p("phone_number");
        if (!phone.matches("1\\d{10}")) return Reply.json(map("message", "请输入正确的手机号"));
        if (st.userByLogin(phone) == null) return Reply.json(map("message", "该手机号尚未注册"));
        newCode(phone, st.resetCodes);
        return Reply.json(map("phone", phone, "type", q.p("type"), "message", "验证码已发送"));
    }

    private Reply resetPassword(Req q) {
        String token = q.p("token");
        String phone = st.resetCodes.get(token);
        if (phone == null) return Reply.fail("验证码错误或已失效");
        String password = q.p("newpasswd");
        if (password.length() < 6) return Reply.fail("密码至少6位");
        Map<String, Object> u = st.userByLogin(phone);
        st.setPassword(u, password);
        st.resetCodes.remove(token);
        st.identities.values().removeIf(id -> id == i(u, "id"));
        st.sessions.replaceAll((k, id) -> id == i(u, "id") ? 0 : id);
        return Reply.json(map("errorno", 0, "message", "密码已重置"));
    }

    @SuppressWarnings("unchecked")
    private Reply qiniuToken(Req q) throws Exception {
        Map<String, Object> u = q.cookieUser();
        if (u == null) return Reply.unauthorized();
        Map<String, Object> qn = (Map<String, Object>) st.config.get("qiniu");
        Base64.Encoder b64 = Base64.getUrlEncoder();
        String policy = b64.encodeToString(Json.write(map("scope", s(qn, "bucket"), "deadline", st.now() + 3600)).getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(s(qn, "secret_key").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String token = s(qn, "access_key") + ":" + b64.encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8))) + ":" + policy;
        st.uptokens.put(token, String.valueOf(i(u, "id")));
        return Reply.json(map("uptoken", token));
    }

    private Reply updateProfile(Req q) {
        Map<String, Object> u = q.user(q.p("user_id"));
        if (u == null) return Reply.unauthorized();
        String json = q.p("json_data");
        if (!json.isEmpty()) {
            Map<String, Object> up;
            try {
                up = Json.parseObject(json);
            } catch (RuntimeException e) {
                return Reply.invalid("json_data", "上传结果格式错误");
            }
            if (s(up, "key").isEmpty()) return Reply.invalid("json_data", "上传结果缺少key");
            u.put("avatar", s(st.config, "avatar_base_url") + s(up, "key"));
            u.put("avatar_hash", s(up, "hash"));
        }
        for (String k : List.of("nickname", "realname", "email")) if (!q.p(k).isEmpty()) u.put(k, q.p(k));
        return Reply.json(userJson(u));
    }

    private Reply points(Req q) {
        Map<String, Object> u = q.user(q.p("buyer_id"));
        if (u == null) return Reply.unauthorized();
        int p = i(u, "points");
        return Reply.json(List.of(map("buyer_id", i(u, "id"), "point", p, "point_money", ShopState.money(new java.math.BigDecimal(p).movePointLeft(1)))));
    }
}
