// Replacement for the shop's backend server, which can't be had: sign-in/* routes (login, index, SMS sign-up and reset, avatar token and profile), order/point-by-person, and the Qiniu upload host (form upload, and a DNS answer for its host names from the hosts setting).
package shopserver;

import shopserver.ShopServer.Reply;
import shopserver.ShopServer.Req;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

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
        s.route("", r::qiniuUpload);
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
        String policy = b64.encodeToString(ShopState.GSON.toJson(map("scope", s(qn, "bucket"), "deadline", st.now() + 3600)).getBytes(StandardCharsets.UTF_8));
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
                up = ShopState.GSON.fromJson(json, Map.class);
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

    /** Qiniu form upload (POST / on upload.qiniu.com): multipart token, key, crc32, file; answers {hash, key}. */
    @SuppressWarnings("unchecked")
    private Reply qiniuUpload(Req q) throws Exception {
        if (!q.method.equals("POST") || q.raw.length < 4 || q.raw[0] != '-') return Reply.error(404, "Not Found", "Page not found: /");
        String all = new String(q.raw, StandardCharsets.ISO_8859_1);
        String boundary = all.substring(0, all.indexOf("\r\n"));
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            parts.put(field, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        String[] t = token.split(":");
        Map<String, Object> qn = (Map<String, Object>) st.config.get("qiniu");
        // Unlike Qiniu, which takes any upload token with a valid signature, this stub also needs
        // the exact token to have been handed out by qiniuToken and kept in uptokens.
        if (t.length != 3 || !t[0].equals(s(qn, "access_key")) || !st.uptokens.containsKey(token)) return qiniuError(401, "bad token");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(s(qn, "secret_key").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        if (!Base64.getUrlEncoder().encodeToString(mac.doFinal(t[2].getBytes(StandardCharsets.UTF_8))).equals(t[1])) return qiniuError(401, "bad token");
        Map<String, Object> policy = ShopState.GSON.fromJson(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8), Map.class);
        if (i(policy, "deadline") < st.now()) return qiniuError(401, "token out of date");
        byte[] file = parts.get("file");
        if (file == null) return qiniuError(400, "file is empty");
        CRC32 crc = new CRC32();
        crc.update(file);
        if (parts.containsKey("crc32") && !new String(parts.get("crc32"), StandardCharsets.UTF_8).equals(String.valueOf(crc.getValue()))) {
            return qiniuError(406, "crc32 not match");
        }
        String hash = etag(file);
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
        // Writes over any earlier upload under the same key, whereas Qiniu refuses to replace an
        // existing key that holds different content when the token's scope names only the bucket,
        // as the scope qiniuToken builds does.
        st.uploads.put(key, file);
        return Reply.json(map("hash", hash, "key", key));
    }

    private static Reply qiniuError(int status, String error) {
        return Reply.json(status, map("error", error));
    }

    /** Qiniu's file hash: SHA-1 per 4 MB block, prefixed 0x16 (one block) or 0x96 (SHA-1 of the block hashes), URL-safe Base64. */
    static String etag(byte[] data) throws Exception {
        int block = 4 << 20;
        ByteArrayOutputStream sums = new ByteArrayOutputStream();
        for (int off = 0; off < data.length || off == 0; off += block) {
            sums.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, off, Math.min(data.length, off + block))));
        }
        boolean one = sums.size() == 20;
        byte[] sha = one ? sums.toByteArray() : MessageDigest.getInstance("SHA-1").digest(sums.toByteArray());
        byte[] out = new byte[21];
        out[0] = (byte) (one ? 0x16 : 0x96);
        System.arraycopy(sha, 0, out, 1, 20);
        return Base64.getUrlEncoder().encodeToString(out);
    }

    /**
     * The Qiniu SDK resolves its upload hosts with its own DNS client (the device's DNS server, net.dns1, then a public
     * resolver), not with the system resolver; this answers its A queries on port 53 of the server's address from the
     * hosts setting (jdk.net.hosts.file), so setting the device DNS server to this address points the SDK here.
     */
    static DatagramSocket startDns(InetAddress addr) {
        DatagramSocket sock;
        try {
            sock = new DatagramSocket(new InetSocketAddress(addr, 53));
        } catch (IOException e) {
            return null;
        }
        Thread t = new Thread(() -> {
            byte[] buf = new byte[512];
            while (!sock.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    sock.receive(p);
                    byte[] answer = dnsAnswer(Arrays.copyOf(p.getData(), p.getLength()));
                    sock.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                } catch (IOException | RuntimeException e) {
                    // closed, or a malformed query: go on with the next one
                }
            }
        }, "shop-dns");
        t.setDaemon(true);
        t.start();
        return sock;
    }

    private static byte[] dnsAnswer(byte[] query) {
        StringBuilder name = new StringBuilder();
        int p = 12;
        while (query[p] != 0) {
            int len = query[p] & 0xff;
            name.append(name.length() > 0 ? "." : "").append(new String(query, p + 1, len, StandardCharsets.US_ASCII));
            p += len + 1;
        }
        int qtype = ((query[p + 1] & 0xff) << 8) | (query[p + 2] & 0xff);
        byte[] ip = null;
        try {
            InetAddress resolved = InetAddress.getByName(name.toString());
            if (qtype == 1 && resolved.getAddress().length == 4) ip = resolved.getAddress();
        } catch (IOException e) {
            // not in the hosts setting: NXDOMAIN
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(query[0]);
        out.write(query[1]);
        out.writeBytes(new byte[]{(byte) 0x81, (byte) (ip == null && qtype == 1 ? 0x83 : 0x80), 0, 1, 0, (byte) (ip == null ? 0 : 1), 0, 0, 0, 0});
        out.write(query, 12, p + 5 - 12);
        if (ip != null) {
            out.writeBytes(new byte[]{(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4});
            out.writeBytes(ip);
        }
        return out.toByteArray();
    }

    private Reply points(Req q) {
        Map<String, Object> u = q.user(q.p("buyer_id"));
        if (u == null) return Reply.unauthorized();
        int p = i(u, "points");
        return Reply.json(List.of(map("buyer_id", i(u, "id"), "point", p, "point_money", ShopState.money(new java.math.BigDecimal(p).movePointLeft(1)))));
    }
}
