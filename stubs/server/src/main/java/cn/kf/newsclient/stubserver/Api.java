// Stand-in news server: every endpoint of NetApiService, PayApiService and ReporterApiService, plus the published JSON files.
package cn.kf.newsclient.stubserver;

import static cn.kf.newsclient.stubserver.Store.m;
import static cn.kf.newsclient.stubserver.Store.n;
import static cn.kf.newsclient.stubserver.Store.s;
import static cn.kf.newsclient.stubserver.Store.b;

import cn.kf.newsclient.stubserver.Store.Member;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
final class Api {
    /** Stops a handler with a finished answer (failure, token error). */
    static final class Halt extends RuntimeException {
        final Object body;
        Halt(Object body) { super(null, null, false, false); this.body = body; }
    }

    /** A non-JSON answer. */
    record Raw(String type, byte[] body, String cookie) {}

    private record Route(String methods, Pattern pattern, Function<Req, Object> handler) {}

    private static final String F = "/front/front", PAY = "/api/rp_h5/v1/pay/";
    /** Items in index.json's list: /recommends pages the recommended items after them. */
    private static final int HOME_PAGE = 20;
    private final Store st;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Member> reporters = new java.util.HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    Api(Store st) {
        this.st = st;
        files(); site(); account(); social(); content(); member(); policy(); paper(); pay();
    }

    // ---- plumbing ----

    private void on(String methods, String pattern, Function<Req, Object> h) {
        routes.add(new Route(methods, Pattern.compile(pattern.replace("{}", "([^/]+)")), h));
    }

    void handle(HttpExchange ex) throws IOException {
        Object out = null;
        int code = 200;
        try {
            Req r = new Req(ex);
            Route hit = null;
            for (Route rt : routes) {
                Matcher mt = rt.pattern.matcher(r.path);
                if (rt.methods.contains(r.method) && mt.matches()) {
                    r.groups = new String[mt.groupCount()];
                    for (int i = 0; i < r.groups.length; i++) r.groups[i] = mt.group(i + 1) == null ? null : URLDecoder.decode(mt.group(i + 1), StandardCharsets.UTF_8);
                    hit = rt;
                    break;
                }
            }
            if (hit == null) {
                code = 404;
                out = m("status", "404", "message", "not found: " + r.method + " " + r.path);
            } else synchronized (st) {
                out = hit.handler.apply(r);
            }
        } catch (Halt h) {
            out = h.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = m("status", "500", "message", String.valueOf(e));
        }
        byte[] body;
        if (out instanceof Raw raw) {
            body = raw.body();
            ex.getResponseHeaders().set("Content-Type", raw.type());
            if (raw.cookie() != null) ex.getResponseHeaders().set("Set-Cookie", raw.cookie());
        } else {
            body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    static Map<String, Object> ok(Object data, String msg) { return m("status", "1", "message", msg, "data", data); }

    static Map<String, Object> ok(Object data) { return ok(data, "成功"); }

    static Halt fail(String msg) { return new Halt(m("status", "0", "message", msg)); }

    private Member me(Req r) { return st.tokens.get(r.token()); }

    /** The logged-in member, or the token-error answer (status "0", loginExpired 1). */
    private Member need(Req r) {
        Member x = me(r);
        if (x == null && st.elsewhere.contains(r.token())) throw new Halt(m("status", "0", "message", "账号已在其他设备登录", "otherDeviceLogin", 1));
        if (x == null) throw new Halt(m("status", "0", "message", "登录已失效，请重新登录", "loginExpired", 1));
        return x;
    }

    private static <T> List<T> page(List<T> all, Req r) {
        int ps = r.i("pageSize", 20) <= 0 ? 20 : r.i("pageSize", 20), from = Math.min(all.size(), Math.max(0, r.i("pageIndex", 0)) * ps);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + ps)));
    }

    /** {data, pageIndex, pageSize, total, isMore} with 0-based pages. */
    private static Map<String, Object> paged(List<?> all, Req r) {
        int ps = r.i("pageSize", 20) <= 0 ? 20 : r.i("pageSize", 20), pi = Math.max(0, r.i("pageIndex", 0));
        return m("data", page(all, r), "pageIndex", pi, "pageSize", ps, "total", all.size(), "isMore", (pi + 1) * ps < all.size());
    }

    /** NewsListBean of the given contents. */
    private Map<String, Object> newsList(List<Map<String, Object>> cs, Req r) {
        Map<String, Object> p = paged(cs.stream().map(st::news).collect(Collectors.toList()), r);
        p.putAll(m("code", "list", "name", "", "useTime", 0.0, "appNextPageUrl", ""));
        return p;
    }

    /** Contents of visible channels, newest first, matching the filter. */
    private List<Map<String, Object>> find(Predicate<Map<String, Object>> f) {
        return st.contents.stream().filter(c -> !b(st.channel(n(c, "channel")), "hidden")).filter(f)
                .sorted(Comparator.comparing((Map<String, Object> c) -> s(c, "time")).reversed()).collect(Collectors.toList());
    }

    private Map<String, Object> contentOr404(String id) {
        Map<String, Object> c = id.matches("\\d+") ? st.content(Integer.parseInt(id)) : null;
        if (c == null) throw new Halt(m("status", "0", "message", "内容不存在"));
        return c;
    }

    private String save(Req.Part p) {
        String ext = p.fileName.contains(".") ? p.fileName.substring(p.fileName.lastIndexOf('.')) : ".bin";
        String name = st.nextId() + ext;
        st.uploads.put(name, p.data);
        return st.base + "/upload/" + name;
    }

    // ---- captcha and codes ----

    private void checkCaptcha(Req r) {
        if (!r.has("encryptCode")) return;
        String[] c = st.captchas.remove(r.p("encryptCode"));
        if (c == null || !c[0].equalsIgnoreCase(r.p("verifyCode"))) throw fail("图形验证码错误");
        if (Long.parseLong(c[1]) < System.currentTimeMillis()) throw fail("图形验证码已过期");
    }

    private void checkCode(String account, String code) {
        if (account.isEmpty() || code.isEmpty() || !code.equals(st.codes.get(account))) throw fail("验证码错误");
    }

    private Map<String, Object> sendCode(Req r, String account, String kind) {
        String type = r.p("actionType");
        boolean used = st.byAccount(account) != null;
        if ("Y".equals(r.p("checkUsed")) && used && (type.startsWith("reg") || type.startsWith("bind"))) throw fail("该账号已注册");
        if ("findPwd".equals(type) && !used) throw fail("该账号未注册");
        String code = Store.digits(6);
        st.codes.put(account, code);
        System.out.println("[news-server] " + kind + " to " + account + " (" + type + "): code " + code);
        return ok(m("randomCode", "", "requestId", Store.rnd(16), "mobile", account), "验证码已发送");
    }

    // ---- routes ----

    private void files() {
        on("GET", "/img/{}", r -> {
            // an e-paper page's picture has the page's declared size, the pixels its hot areas are given in
            Map<String, Object> pg = st.pages.stream().filter(p -> s(p, "img").endsWith("/img/" + r.g(0))).findFirst().orElse(null);
            return new Raw("image/png", pg == null ? Png.placeholder(r.g(0), 32, 24) : Png.placeholder(r.g(0), n(pg, "width"), n(pg, "height")), null);
        });
        on("GET", "/upload/{}", r -> {
            byte[] d = st.uploads.get(r.g(0));
            if (d == null) throw new Halt(m("status", "404", "message", "not found"));
            return new Raw(r.g(0).endsWith(".png") ? "image/png" : "application/octet-stream", d, null);
        });
        on("GET", "/html/{}\\.html", r -> {
            Map<String, Object> c = r.g(0).matches("\\d+") ? st.content(Integer.parseInt(r.g(0))) : null;
            String t = c == null ? r.g(0) : s(c, "title"), body = c == null ? "" : s(c, "content");
            return new Raw("text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>"
                    + t + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8), null);
        });
        on("GET", "/json/index\\.json", r -> home());
        on("GET", "/json/icongrid/?", r -> ok(st.list("icons").stream().sorted(Comparator.comparing(x -> n(x, "sort"))).collect(Collectors.toList())));
        on("GET", "/json/fw/index\\.json", r -> st.list("life"));
        on("GET", "/json/sp/?", r -> List.of(m("code", "catalog", "name", "视频", "siteId", "1", "link", "", "intro", "",
                "data", st.channels.stream().filter(c -> "Video".equals(s(c, "contentType")) && !b(c, "hidden")).map(st::channelShape).collect(Collectors.toList()))));
        on("GET", "/json/catalog/(\\d+)/index(?:_(\\d+))?\\.json", r -> channelPage(Integer.parseInt(r.g(0)), r.g(1) == null ? 1 : Integer.parseInt(r.g(1))));
        on("GET", "/json/content/{}\\.json", r -> st.detail(contentOr404(r.g(0))));
        on("GET", "/json/topic/{}\\.json", r -> {
            Map<String, Object> c = contentOr404(r.g(0));
            List<Map<String, Object>> secs = new ArrayList<>();
            for (Map<String, Object> sec : (List<Map<String, Object>>) c.getOrDefault("sections", List.of()))
                secs.add(m("id", s(sec, "id"), "name", s(sec, "name"), "data", items(sec)));
            return List.of(m("id", s(c, "id"), "title", s(c, "title"), "contentType", s(c, "type"), "publishData", s(c, "time"), "time", s(c, "time"),
                    "source", s(c, "source"), "summary", s(c, "summary"), "allowedShare", "Y", "link", st.jsonLink(c), "artUrl", st.webUrl(c),
                    "logoFile", s(c, "logo"), "data", secs));
        });
        on("GET", "/json/blxjz/qk/(\\d+)(?:\\.json)?", r -> {
            Map<String, Object> c = contentOr404(r.g(0));
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> sec : (List<Map<String, Object>>) c.getOrDefault("sections", List.of())) all.addAll(items(sec));
            return List.of(m("code", "list", "name", s(c, "title"), "data", all, "isMore", false, "appNextPageUrl", "", "pageIndex", 1));
        });
        on("GET", "/json/column/{}\\.json", r -> {
            Map<String, Object> col = (Map<String, Object>) ((Map<String, Object>) st.seed.get("columns")).get(r.g(0));
            if (col == null) throw new Halt(m("status", "404", "message", "not found"));
            if (col.isEmpty()) return List.of();
            return List.of(m("title", s(col, "title"), "content", s(col, "content")));
        });
        on("GET", "/json/adv\\.json", r -> st.list("ads"));
        on("GET", "/json/guide\\.json", r -> st.list("guides"));
    }

    private List<Map<String, Object>> items(Map<String, Object> sec) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Object id : (List<Object>) sec.get("items")) {
            Map<String, Object> x = st.content(((Number) id).intValue());
            if (x != null) r.add(st.news(x));
        }
        return r;
    }

    private static boolean topic(Map<String, Object> c) { return "SubjectAPP".equals(s(c, "type")) || "Special".equals(s(c, "type")); }

    /** The home feed's recommended items, newest first (topics are in their own block). */
    private List<Map<String, Object>> recommended() { return find(c -> b(c, "recommend") && !topic(c)); }

    /** index.json: blocks read as ChannelListBean (catalog, recommend) and HomeRecommendInfoBean (the others). */
    private List<Object> home() {
        Function<Predicate<Map<String, Object>>, List<Map<String, Object>>> news = f -> find(f).stream().map(st::news).collect(Collectors.toList());
        List<Map<String, Object>> top = st.channels.stream().filter(c -> !b(c, "hidden") && n(c, "parent") == 0).collect(Collectors.toList());
        List<Map<String, Object>> rec = recommended().stream().map(st::news).collect(Collectors.toList());
        return List.of(
                m("code", "catalog", "name", "全部栏目", "siteId", "1", "siteName", s((Map<String, ?>) st.seed.get("site"), "siteName"), "link", "", "intro", "",
                        "data", top.stream().map(st::channelShape).collect(Collectors.toList())),
                m("code", "recommend", "name", "推荐栏目", "data", top.stream().filter(c -> b(c, "recommend")).map(st::channelShape).collect(Collectors.toList())),
                m("code", "playerimage", "data", news.apply(c -> b(c, "banner"))),
                m("code", "top", "data", news.apply(c -> b(c, "top"))),
                m("code", "list", "pageIndex", "1", "pageSize", String.valueOf(HOME_PAGE), "isMore", rec.size() > HOME_PAGE, "data", rec.subList(0, Math.min(HOME_PAGE, rec.size()))),
                m("code", "adv", "data", st.list("ads")),
                m("code", "video", "data", news.apply(c -> s(c, "type").startsWith("Video"))),
                m("code", "topic", "data", news.apply(Api::topic)),
                m("code", "bmqbanner", "data", news.apply(c -> b(c, "policy"))),
                m("code", "grey", "isgrey", s((Map<String, ?>) st.seed.get("site"), "grey")));
    }

    /** A channel's published page n (1-based): sub-channels and banners on page 1, then the list with its next-page link. */
    private List<Object> channelPage(int id, int pageNo) {
        Map<String, Object> ch = st.channel(id);
        if (ch == null) throw new Halt(m("status", "404", "message", "not found"));
        List<Integer> tree = st.channelTree(id);
        List<Map<String, Object>> all = st.contents.stream().filter(c -> tree.contains(n(c, "channel")))
                .sorted(Comparator.comparing((Map<String, Object> c) -> s(c, "time")).reversed()).collect(Collectors.toList());
        int ps = 10, from = Math.min(all.size(), (pageNo - 1) * ps), to = Math.min(all.size(), from + ps);
        boolean more = to < all.size();
        List<Object> r = new ArrayList<>();
        List<Map<String, Object>> kids = st.channels.stream().filter(c -> n(c, "parent") == id).map(st::channelShape).collect(Collectors.toList());
        if (pageNo == 1 && !kids.isEmpty()) r.add(m("code", "catalog", "name", s(ch, "name"), "data", kids));
        List<Map<String, Object>> banners = all.stream().filter(c -> b(c, "banner")).map(st::news).collect(Collectors.toList());
        if (pageNo == 1 && !banners.isEmpty()) r.add(m("code", "playerimage", "name", s(ch, "name"), "data", banners));
        r.add(m("code", "list", "name", s(ch, "name"), "pageIndex", pageNo, "pageSize", ps, "total", all.size(), "isMore", more,
                "appNextPageUrl", more ? st.base + "/json/catalog/" + id + "/index_" + (pageNo + 1) + ".json" : "",
                "data", all.subList(from, to).stream().map(st::news).collect(Collectors.toList())));
        return r;
    }

    private void site() {
        Map<String, Object> site = (Map<String, Object>) st.seed.get("site");
        on("GET", F + "/pubinfo", r -> ok(st.seed.get("config")));
        on("GET", F + "/isGrey", r -> ok(m("isGrey", s(site, "grey"))));
        on("GET", F + "/appVersion", r -> ok(st.seed.get("version")));
        on("GET", F + "/adv/app/img", r -> ok(st.list("ads")));
        on("GET", F + "/member/initlogin", r -> ok(m("memberKey", st.memberKey, "memberIv", st.memberIv, "referer", st.base, "siteID", 1)));
        on("GET", F + "/event/getClientIp", r -> ok(m("ip", r.ip)));
        on("GET", F + "/stat/dealer", r -> {
            if (r.p("LeafID").matches("\\d+")) st.hits.merge(Integer.parseInt(r.p("LeafID")), 1, Integer::sum);
            return ok(null);
        });
        on("GET", F + "/hitCount", r -> ok(java.util.Arrays.stream(r.p("contentIDs").split(",")).filter(x -> x.matches("\\d+"))
                .map(x -> m("contentID", x, "hitCount", st.hits.getOrDefault(Integer.parseInt(x), 0))).collect(Collectors.toList())));
        on("GET", F + "/authcode", r -> {
            String code = Store.digits(4), enc = Store.rnd(24), exp = String.valueOf(System.currentTimeMillis() + 300_000);
            st.captchas.put(enc, new String[]{code, exp});
            st.lastCaptcha = code;
            System.out.println("[news-server] captcha " + code);
            return ok(m("image", Base64.getEncoder().encodeToString(Png.captcha(code)), "encryptCode", enc, "expireTime", exp));
        });
        on("GET", F + "/authCode\\.png", r -> {
            String code = Store.digits(4), key = Store.rnd(24);
            st.cookieCaptchas.put(key, code);
            st.lastCaptcha = code;
            System.out.println("[news-server] captcha " + code);
            return new Raw("image/png", Png.captcha(code), "authKey=" + key + "; Path=/");
        });
        on("POST", F + "/mobileSMS/send", r -> {
            if (!r.p("mobile").matches("1\\d{10}")) throw fail("手机号格式不正确");
            checkCaptcha(r);
            return sendCode(r, r.p("mobile"), "SMS");
        });
        on("POST", F + "/emailSMS", r -> {
            if (!r.p("email").contains("@")) throw fail("邮箱格式不正确");
            return sendCode(r, r.p("email"), "e-mail");
        });
    }

    private Member register(String account, boolean mobile, String code, String password, Req r) {
        checkCode(account, code);
        if (st.byAccount(account) != null) throw fail("该账号已注册");
        Member x = new Member();
        x.id = st.nextId();
        x.userName = account;
        if (mobile) x.mobile = account; else x.email = account;
        x.password = password.isEmpty() ? "" : st.password(password);
        if (!password.isEmpty() && x.password.length() < 6) throw fail("密码不能少于6位");
        x.nickName = "用户" + account.substring(Math.max(0, account.length() - 4));
        st.members.put(x.id, x);
        st.notify(x, "欢迎注册", "欢迎使用示例新闻客户端。", x.id, "System");
        Member inviter = r.p("inviteCode").matches("\\d+") ? st.members.get(Integer.parseInt(r.p("inviteCode"))) : null;
        if (inviter != null) inviter.invites.add(0, m("acceptMobile", account, "addTime", Store.now(), "inviteMobile", inviter.mobile));
        return x;
    }

    private void account() {
        on("POST", F + "/member/register", r -> {
            boolean mobile = r.has("mobile");
            Member x = mobile ? register(r.p("mobile"), true, r.p("mobileCode"), r.p("password"), r)
                    : register(r.p("email"), false, r.p("emailCode"), r.p("password"), r);
            return ok(st.user(x, st.login(x)), "注册成功");
        });
        on("POST", F + "/member/register/mobile", r -> {
            Member x = register(r.p("mobile"), true, r.p("code"), r.p("password"), r);
            return ok(st.user(x, st.login(x)), "注册成功");
        });
        on("POST", F + "/member/register/email", r -> {
            Member x = register(r.p("email"), false, r.p("code"), r.p("password"), r);
            return ok(st.user(x, st.login(x)), "注册成功");
        });
        on("POST", F + "/member/login", r -> {
            Member x = st.byAccount(r.p("userName"));
            if (x == null) throw fail("账号不存在");
            if (x.password.isEmpty() || !x.password.equals(st.password(r.p("password")))) throw fail("密码错误");
            return ok(st.user(x, st.login(x)), "登录成功");
        });
        on("POST", F + "/member/login/mobile", r -> {
            checkCode(r.p("mobile"), r.p("code"));
            Member x = st.byAccount(r.p("mobile"));
            if (x == null) x = register(r.p("mobile"), true, r.p("code"), "", r);
            return ok(st.user(x, st.login(x)), "登录成功");
        });
        on("POST", F + "/member/login/onekey", r -> { throw fail("一键登录不可用"); });
        on("POST", F + "/member/logout", r -> {
            st.tokens.remove(r.token());
            return ok(m(), "退出成功"); // with data: the app acts on a logout only then
        });
        on("POST", F + "/member/resetpwd/verify", r -> {
            checkCode(r.p("mobile"), r.p("code"));
            if (st.byAccount(r.p("mobile")) == null) throw fail("该手机号未注册");
            String id = Store.rnd(24);
            st.resets.put(id, r.p("mobile"));
            return ok(m("randomCode", "", "requestId", id, "mobile", r.p("mobile")));
        });
        on("POST", F + "/member/resetpwd/phone", r -> {
            if (r.p("mobile").isEmpty() || !r.p("mobile").equals(st.resets.remove(r.p("requestId")))) throw fail("请先验证手机号");
            newPassword(st.byAccount(r.p("mobile")), r.p("password"));
            return ok(null, "密码重置成功");
        });
        on("POST", F + "/member/resetpwd/email", r -> {
            checkCode(r.p("email"), r.p("code"));
            Member x = st.byAccount(r.p("email"));
            if (x == null) throw fail("该邮箱未注册");
            newPassword(x, r.p("password"));
            return ok(null, "密码重置成功");
        });
        on("GET", F + "/member/info", r -> ok(st.user(need(r), r.token())));
        on("PUT", F + "/member/info", r -> {
            Member x = need(r);
            if (r.has("nickName")) x.nickName = r.p("nickName");
            if (r.has("realName")) x.realName = r.p("realName");
            if (r.has("gender")) x.gender = r.p("gender");
            if (r.has("birthday")) x.birthday = r.p("birthday");
            return ok(null, "保存成功");
        });
        on("POST", F + "/member/info/avatar", r -> {
            Member x = need(r);
            if (r.files.isEmpty()) throw fail("请选择图片");
            x.logoFile = save(r.files.get(0));
            return ok(m("logoFile", x.logoFile), "上传成功");
        });
        on("GET", F + "/member/safety", r -> {
            Member x = need(r);
            return ok(m("email", x.email, "mobile", x.mobile, "hasPassword", x.password.isEmpty() ? "N" : "Y"));
        });
        on("PUT", F + "/member/safety/mobile", r -> bind(need(r), r.p("mobile"), r.p("code"), true));
        on("PUT", F + "/member/safety/email", r -> bind(need(r), r.p("email"), r.p("code"), false));
        on("PUT", F + "/member/safety/password", r -> {
            Member x = need(r);
            if (!x.password.isEmpty()) throw fail("已设置过密码");
            newPassword(x, r.p("password"));
            return ok(null, "设置成功");
        });
        on("PUT", F + "/member/password", r -> {
            Member x = need(r);
            if (!x.password.equals(st.password(r.p("oldPassword")))) throw fail("原密码错误");
            if (r.has("confirmNewPassword") && !st.password(r.p("newPassword")).equals(st.password(r.p("confirmNewPassword")))) throw fail("两次密码不一致");
            newPassword(x, r.p("newPassword"));
            return ok(null, "修改成功");
        });
        on("PUT|DELETE", F + "/member/destroy", r -> {
            Member x = need(r);
            st.members.remove(x.id);
            st.tokens.values().removeIf(v -> v == x);
            return ok(null, "注销成功");
        });
    }

    private void newPassword(Member x, String enc) {
        String p = st.password(enc);
        if (x == null) throw fail("账号不存在");
        if (p.length() < 6) throw fail("密码不能少于6位");
        x.password = p;
    }

    private Object bind(Member x, String account, String code, boolean mobile) {
        checkCode(account, code);
        Member other = st.byAccount(account);
        if (other != null && other != x) throw fail("该账号已被绑定");
        if (mobile) x.mobile = account; else x.email = account;
        return ok(null, "绑定成功");
    }

    private void social() {
        on("GET", F + "/kf/socialbind", r -> {
            Member x = me(r);
            if (x == null) return m("status", 0, "message", "登录已失效，请重新登录", "otherDeviceLogin", 0, "data", List.of());
            return m("status", 1, "message", "成功", "otherDeviceLogin", 0, "data", x.binds.keySet().stream()
                    .filter(k -> r.p("platCode").isEmpty() || k.equals(r.p("platCode"))).map(k -> m("platCode", k)).collect(Collectors.toList()));
        });
        on("POST", F + "/kf/socialbind", r -> {
            String plat = r.p("platCode"), uid = r.p("platUID");
            if (plat.isEmpty() || uid.isEmpty()) throw fail("缺少第三方账号信息");
            Member x = st.members.values().stream().filter(v -> uid.equals(v.binds.get(plat))).findFirst().orElse(null);
            if (x == null) x = me(r);
            if (x == null && !r.p("userName").isEmpty()) {
                checkCode(r.p("userName"), r.p("authCode"));
                x = st.byAccount(r.p("userName"));
                if (x == null) x = register(r.p("userName"), true, r.p("authCode"), "", r);
            }
            if (x == null) throw fail("该第三方账号未绑定");
            x.binds.put(plat, uid);
            return ok(st.user(x, me(r) == x ? r.token() : st.login(x)), "绑定成功");
        });
        on("DELETE", F + "/kf/socialbind", r -> {
            Member x = need(r);
            if (x.binds.remove(r.p("platCode")) == null) throw fail("未绑定该平台");
            return ok(st.user(x, r.token()), "解绑成功");
        });
    }

    private Map<String, Object> commentList(List<Map<String, Object>> cs, Req r, boolean replies) {
        List<Map<String, Object>> all = new ArrayList<>(cs);
        java.util.Collections.reverse(all);
        Map<String, Object> p = paged(all.stream().map(c -> st.commentShape(c, replies)).collect(Collectors.toList()), r);
        long withReplies = all.size() + all.stream().mapToLong(c -> st.comments.stream().filter(x -> isReplyTo(x, c)).count()).sum();
        p.put("totalWithReplyCount", (int) withReplies);
        p.remove("isMore");
        return p;
    }

    private static boolean isReplyTo(Map<String, Object> x, Map<String, Object> c) {
        return String.valueOf(x.get("commentReferID")).equals(s(c, "id"));
    }

    private List<Map<String, Object>> topComments(int contentId) {
        return st.comments.stream().filter(c -> n(c, "relaID") == contentId && n(c, "commentReferID") == 0).collect(Collectors.toList());
    }

    private void content() {
        on("GET", F + "/recommends", r -> {
            List<Map<String, Object>> rec = recommended();
            return ok(newsList(rec.subList(Math.min(HOME_PAGE, rec.size()), rec.size()), r));
        });
        on("GET", F + "/search/result", r -> {
            String q = r.p("query");
            if (!q.isEmpty()) {
                Map<String, Object> w = st.hotWords.stream().filter(x -> q.equals(s(x, "word"))).findFirst().orElse(null);
                if (w == null) st.hotWords.add(m("word", q, "count", 1L, "top", "N")); else w.put("count", (long) n(w, "count") + 1);
            }
            boolean titleOnly = "Y".equals(r.p("titleOnly"));
            return ok(newsList(q.isEmpty() ? List.of() : find(c -> s(c, "title").contains(q) || !titleOnly && (s(c, "summary").contains(q)
                    || s(c, "content").contains(q) || s(c, "keywords").contains(q) || s(c, "tags").contains(q))), r));
        });
        on("GET", F + "/search/word/hot", r -> ok(paged(st.hotWords.stream()
                .sorted(Comparator.comparing((Map<String, Object> w) -> s(w, "top")).thenComparing(w -> n(w, "count")).reversed())
                .map(w -> m("word", s(w, "word"), "searchCount", s(w, "count"), "topFlag", s(w, "top"), "topTime", ""))
                .collect(Collectors.toList()), r)));
        on("GET", F + "/push/contents", r -> ok(java.util.Arrays.stream(r.p("ids").split(",")).filter(x -> x.matches("\\d+"))
                .map(x -> st.content(Integer.parseInt(x))).filter(Objects::nonNull).map(st::news).collect(Collectors.toList())));
        on("GET", F + "/contents/(\\d+)/relacontents", r -> {
            Map<String, Object> c = contentOr404(r.g(0));
            return ok(newsList(find(x -> n(x, "channel") == n(c, "channel") && n(x, "id") != n(c, "id")), r));
        });
        on("GET", F + "/contents/(\\d+)/collect", r -> {
            int id = n(contentOr404(r.g(0)), "id");
            Member x = me(r);
            return ok(m("isFavorite", x != null && x.favorites.contains(id), "favoriteCount", st.favCount(id), "isLike", x != null && x.likes.contains(id),
                    "likeCount", st.likeCount(id), "commentTotal", (int) st.comments.stream().filter(c -> n(c, "relaID") == id).count(),
                    "isComment", false, "commentVerify", false));
        });
        on("GET", F + "/contents/(\\d+)/comments", r -> ok(commentList(topComments(Integer.parseInt(r.g(0))), r, true)));
        on("GET", F + "/kf/comments", r -> ok(commentList(topComments(r.i("contentID", 0)), r, !"false".equals(r.p("referdata")))));
        on("GET", F + "/kf/comments/{}/reply", r -> ok(commentList(st.comments.stream()
                .filter(x -> String.valueOf(x.get("commentReferID")).equals(r.g(0))).collect(Collectors.toList()), r, false)));
        on("POST", F + "/comments", r -> {
            Member x = need(r);
            Map<String, Object> c = contentOr404(r.p("ContentID"));
            String text = r.p("CmntContent");
            if (text.isEmpty()) throw fail("评论内容不能为空");
            Map<String, Object> parent = st.comments.stream().filter(p -> s(p, "id").equals(r.p("ParentID"))).findFirst().orElse(null);
            if (!r.p("ParentID").isEmpty() && parent == null) throw fail("评论不存在");
            int id = st.nextId();
            st.comments.add(m("id", String.valueOf(id), "relaID", n(c, "id"), "commentReferID", parent == null ? 0 : n(parent, "id"),
                    "content", text, "userID", x.id, "userName", x.userName, "nickName", x.nickName, "realName", x.realName, "avatar", x.logoFile,
                    "addUser", x.userName, "addTime", Store.now(), "addUserIP", r.ip, "addUserIPDistrict", "本地", "title", s(c, "title"),
                    "catalogID", s(c, "channel"), "contentType", s(c, "type"), "contentJsonLink", st.jsonLink(c), "contentLink", st.webUrl(c),
                    "verifyFlag", "Y", "supporterCount", 0, "antiCount", 0, "siteID", 1, "replyUser", parent == null ? "" : s(parent, "nickName"),
                    "replyContent", parent == null ? "" : s(parent, "content"), "replyLogoFile", parent == null ? "" : s(parent, "avatar")));
            Member to = parent == null ? null : st.members.get(n(parent, "userID"));
            if (to != null && to != x) st.notify(to, "评论回复", x.nickName + "回复了你：" + text, n(c, "id"), "Comment");
            return ok(null, "评论成功");
        });
        on("PUT", F + "/like", r -> {
            Member x = need(r);
            int id = n(contentOr404(r.p("likedRefID")), "id");
            boolean added = x.likes.add(id);
            if (!added) x.likes.remove(id);
            return ok(null, added ? "点赞成功" : "取消点赞成功");
        });
        on("POST", F + "/member/favorites/{}/{}", r -> {
            need(r).favorites.add(n(contentOr404(r.g(1)), "id"));
            return ok(null, "收藏成功");
        });
        on("DELETE", F + "/member/favorites/{}", r -> {
            Member x = need(r);
            for (String id : r.p("_IDS").split(",")) if (id.matches("\\d+")) x.favorites.remove(Integer.parseInt(id));
            return ok(null, "取消收藏成功");
        });
        on("POST", F + "/member/browse/record", r -> {
            Member x = need(r);
            int id = n(contentOr404(r.p("contentID")), "id");
            x.history.removeIf(h -> n(h, "contentId") == id);
            x.history.add(0, m("traceID", String.valueOf(st.nextId()), "contentId", id, "browseTime", Store.now()));
            return ok(null);
        });
        on("DELETE", F + "/member/browse/record", r -> {
            Member x = need(r);
            List<String> ids = List.of(r.p("_IDS").split(","));
            if (r.p("_IDS").isEmpty()) x.history.clear(); else x.history.removeIf(h -> ids.contains(s(h, "traceID")));
            return ok(null, "删除成功");
        });
        on("GET", F + "/member/browse/record", r -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> h : need(r).history) {
                Map<String, Object> c = st.content(n(h, "contentId"));
                if (c == null) continue;
                Map<String, Object> nb = st.news(c);
                nb.put("traceID", h.get("traceID"));
                nb.put("browseTime", h.get("browseTime"));
                all.add(nb);
            }
            Map<String, Object> p = paged(all, r);
            p.putAll(m("code", "list", "name", "", "useTime", 0.0, "appNextPageUrl", ""));
            return ok(p);
        });
        on("GET", F + "/member/favorites", r -> ok(newsList(ids(need(r).favorites), r)));
        on("GET", F + "/like/member", r -> ok(newsList(ids(need(r).likes), r)));
        on("GET", F + "/attention", r -> {
            Member x = me(r);
            String type = r.p("type"), w = r.p("searchWord");
            if ("attention".equals(type)) need(r);
            List<Map<String, Object>> all = st.studios.stream().filter(sd -> !"attention".equals(type) || x.follows.contains(s(sd, "id")))
                    .filter(sd -> w.isEmpty() || s(sd, "name").contains(w) || s(sd, "summary").contains(w))
                    .map(sd -> st.studioShape(sd, x)).collect(Collectors.toList());
            return ok(paged(all, r));
        });
        on("POST", F + "/attention", r -> {
            Member x = need(r);
            String sid = s(st.studio(r.p("studioID")), "id");
            if (sid.isEmpty()) throw fail("账号不存在");
            if ("N".equals(r.p("type"))) x.follows.remove(sid); else x.follows.add(sid);
            return ok(null, "N".equals(r.p("type")) ? "已取消关注" : "关注成功");
        });
        on("GET", F + "/attention/contentlist", r -> {
            Member x = me(r);
            return ok(newsList(x == null ? List.of() : find(c -> x.follows.contains(s(c, "studio"))), r));
        });
        on("GET", F + "/studio", r -> {
            Map<String, Object> sd = st.studio(r.p("studioID"));
            if (sd == null) throw fail("账号不存在");
            Member x = me(r);
            return ok(m("studioID", n(sd, "id"), "studioName", s(sd, "name"), "catalogID", n(sd, "catalogID"), "index", s(sd, "id"),
                    "jsonlink", st.channelJson(n(sd, "catalogID")), "logoFile", s(sd, "logo"), "summary", s(sd, "summary"), "type", s(sd, "type"),
                    "address", s(sd, "address"), "ipDistrict", s(sd, "ip"), "organizationName", s(sd, "org"),
                    "attentionStatus", x != null && x.follows.contains(s(sd, "id")) ? "Y" : "N"));
        });
        on("GET", F + "/studio/sort", r -> {
            Member x = me(r);
            String type = r.p("studioType"), by = r.p("orderType");
            return ok(paged(st.studios.stream().filter(sd -> type.isEmpty() || "0".equals(type) || type.equals(s(sd, "type")))
                    .map(sd -> {
                        // count is the asked measure: 1 likes of its contents, 4 followers, else (3) posts
                        Map<String, Object> v = st.studioShape(sd, x);
                        String id = s(sd, "id");
                        if ("1".equals(by)) v.put("count", String.valueOf(st.contents.stream().filter(c -> id.equals(s(c, "studio"))).mapToInt(c -> st.likeCount(n(c, "id"))).sum()));
                        if ("4".equals(by)) v.put("count", String.valueOf(st.followers(id)));
                        return v;
                    })
                    .sorted(Comparator.comparing((Map<String, Object> sd) -> n(sd, "count")).reversed())
                    .collect(Collectors.toList()), r));
        });
        on("GET", F + "/studio/contents", r -> {
            String sid = r.p("studioID"), q = r.p("searchName");
            return ok(newsList(find(c -> !s(c, "studio").isEmpty() && (sid.isEmpty() || sid.equals(s(c, "studio")))
                    && (q.isEmpty() || s(c, "title").contains(q) || s(c, "summary").contains(q))), r));
        });
    }

    private List<Map<String, Object>> ids(java.util.Collection<Integer> ids) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (int id : ids) if (st.content(id) != null) r.add(0, st.content(id));
        return r;
    }

    private void member() {
        on("GET", F + "/kf/member/comments", r -> {
            Member x = need(r);
            return ok(commentList(st.comments.stream().filter(c -> n(c, "userID") == x.id).collect(Collectors.toList()), r, true));
        });
        on("GET", F + "/kf/member/comments/reply", r -> {
            Member x = need(r);
            List<String> mine = st.comments.stream().filter(c -> n(c, "userID") == x.id).map(c -> s(c, "id")).collect(Collectors.toList());
            // each reply as the notice reads it: my comment (addUser, content) and who replied what (reply*)
            return ok(commentList(st.comments.stream().filter(c -> n(c, "userID") != x.id && mine.contains(String.valueOf(c.get("commentReferID"))))
                    .map(c -> { Map<String, Object> v = new java.util.LinkedHashMap<>(c); v.putAll(m("addUser", c.get("replyUser"), "content", c.get("replyContent"),
                            "replyUser", c.get("nickName"), "replyContent", c.get("content"), "replyLogoFile", c.get("avatar"))); return v; })
                    .collect(Collectors.toList()), r, false));
        });
        on("GET", F + "/member/msg", r -> {
            Map<String, Object> p = paged(need(r).msgs, r);
            p.remove("isMore");
            return ok(p);
        });
        on("PUT", F + "/member/msg", r -> {
            Member x = need(r);
            List<String> ids = List.of(r.p("IDs").split(","));
            for (Map<String, Object> g : x.msgs) if ("Y".equals(r.p("readAll")) || ids.contains(s(g, "id"))) g.put("status", "Y");
            return ok(m(), "操作成功"); // with data: the app acts on a read only then
        });
        on("GET", F + "/invite", r -> {
            Member x = need(r);
            return ok(m("data", x.invites, "count", x.invites.size()));
        });
        on("POST", F + "/member/uploader", r -> {
            need(r);
            if (r.files.isEmpty()) throw fail("请选择图片");
            List<String> urls = r.files.stream().map(this::save).collect(Collectors.toList());
            Req.Part first = r.files.get(0);
            return m("state", "SUCCESS", "url", urls.get(0), "original", first.fileName, "title", first.fileName, "size", String.valueOf(first.data.length),
                    "type", first.fileName.contains(".") ? first.fileName.substring(first.fileName.lastIndexOf('.')) : "", "thumbnail", urls.get(0),
                    "images", String.join(",", urls), "joinImages", urls.stream().map(u -> "<p><img src=\"" + u + "\"/></p>").collect(Collectors.joining()));
        });
        on("POST", F + "/member/contributes", r -> {
            Member x = need(r);
            if (r.p("bodyText").isEmpty() && r.p("summary").isEmpty()) throw fail("内容不能为空");
            x.contributes.add(0, m("id", st.nextId(), "title", r.p("title").isEmpty() ? r.p("summary") : r.p("title"), "summary", r.p("summary"),
                    "content", r.p("bodyText"), "catalogID", r.p("catalogID"), "contentType", "Article", "time", Store.now(),
                    "publishDate", Store.now(), "author", x.nickName, "status", 0, "statusName", "待审核", "logoFile", "", "jsonLink", ""));
            return ok(null, "提交成功");
        });
        on("GET", F + "/member/contributes", r -> {
            Map<String, Object> p = paged(need(r).contributes.stream().filter(c -> r.p("catalogID").isEmpty() || r.p("catalogID").equals(s(c, "catalogID")))
                    .collect(Collectors.toList()), r);
            p.putAll(m("code", "list", "name", "", "useTime", 0.0, "appNextPageUrl", ""));
            return ok(p);
        });
        on("DELETE", F + "/member/contributes", r -> {
            List<String> ids = List.of(r.p("IDs").split(","));
            need(r).contributes.removeIf(c -> ids.contains(s(c, "id")));
            return ok(null, "删除成功");
        });
        on("GET", F + "/member/contributes/{}", r -> {
            Map<String, Object> c = need(r).contributes.stream().filter(x -> s(x, "id").equals(r.g(0))).findFirst().orElse(null);
            String cat = c == null ? s((Map<String, ?>) ((Map<String, Object>) st.seed.get("config")).get("tipoffCatalogID"), "value") : s(c, "catalogID");
            return ok(m("catalogID", Integer.parseInt(cat.isEmpty() ? "0" : cat), "contentID", c == null ? st.nextId() : n(c, "id"),
                    "insertFlag", c == null ? "Y" : "N", "openArticleAutoSave", "N"));
        });
    }

    private Map<String, Object> letterById(String id) {
        return st.letters.stream().filter(l -> s(l, "ID").equals(id)).findFirst().orElseThrow(() -> fail("信件不存在"));
    }

    private void policy() {
        on("GET", F + "/leadermailbox/getEventTypeName", r -> ok(st.seed.get("eventTypes")));
        on("GET", F + "/leadermailbox/letterlist", r -> {
            String type = r.p("type"), flag = r.p("replyFlag"), owner = r.p("owner"), q = r.p("query"), br = r.p("branchInnerCode");
            boolean mine = !owner.isEmpty() && !"null".equals(owner);
            List<Map<String, Object>> all = st.letters.stream()
                    .filter(l -> mine ? owner.equals(s(l, "userID")) : "Y".equals(l.get("isWillingPublish")))
                    .filter(l -> type.isEmpty() || type.equals(l.get("type")))
                    .filter(l -> !("Y".equals(flag) || "N".equals(flag)) || flag.equals(l.get("replyFlag")))
                    .filter(l -> q.isEmpty() || s(l, "title").contains(q) || s(l, "content").contains(q))
                    .filter(l -> br.isEmpty() || br.equals(l.get("branchInnerCode")))
                    .sorted(Comparator.comparing((Map<String, Object> l) -> n(l, "ID")).reversed()).map(l -> st.word(l, false)).collect(Collectors.toList());
            Map<String, Object> p = paged(all, r), res = ok(p.get("data"));
            res.putAll(m("pageIndex", p.get("pageIndex"), "pageSize", p.get("pageSize"), "total", all.size(), "isMore", p.get("isMore")));
            return res;
        });
        on("GET", F + "/leadermailbox/letter/{}", r -> ok(st.word(letterById(r.g(0)), true)));
        on("POST", F + "/leadermailbox/letter", r -> {
            Member x = me(r);
            if (x == null) checkCode(r.p("phone"), r.p("smscode"));
            if (r.p("title").isEmpty() || r.p("content").isEmpty()) throw fail("标题和内容不能为空");
            if (st.branch(r.p("branchInnerCode")) == null) throw fail("请选择部门");
            List<Object> att = new ArrayList<>();
            for (Req.Part p : r.files) {
                String u = save(p);
                att.add(m("fileName", p.fileName, "path", u, "pulishPath", u));
            }
            if (!r.p("oldFiles").isEmpty())
                for (Map<String, Object> o : (List<Map<String, Object>>) new Gson().fromJson(r.p("oldFiles"), new TypeToken<List<Map<String, Object>>>() {}.getType())) {
                    String u = s(o, "fileAddress").isEmpty() ? s(o, "path") : s(o, "fileAddress");
                    att.add(m("fileName", s(o, "fileName"), "path", u, "pulishPath", u));
                }
            Map<String, Object> old = r.p("id").isEmpty() ? null : letterById(r.p("id"));
            if (old != null && (x == null || n(old, "userID") != x.id)) throw fail("无权修改该信件");
            Map<String, Object> l = st.letter(m("id", old == null ? st.nextId() : n(old, "ID"), "type", r.p("type"), "branch", r.p("branchInnerCode"),
                    "title", r.p("title"), "content", r.p("content"), "memo", r.p("memo"), "userName", r.p("userName"), "phone", r.p("phone"),
                    "userID", x == null ? 0 : x.id, "time", Store.now(), "public", r.p("isWillingPublish").isEmpty() ? "Y" : r.p("isWillingPublish"),
                    "attachment", att, "prop1", r.p("EventTypeName"), "prop2", r.p("contactName")));
            if (old != null) st.letters.set(st.letters.indexOf(old), l); else st.letters.add(l);
            return ok(m("ID", l.get("ID")), "提交成功");
        });
        on("POST", F + "/event/grade", r -> {
            letterById(r.p("id")).put("score", r.p("score"));
            return ok(null, "评价成功");
        });
        on("GET", F + "/bmq/trailList/{}", r -> {
            Map<String, Object> l = letterById(r.g(0));
            Member x = me(r);
            return ok(m("qrCode", "", "serialNumber", l.get("letterCode"), "isAuthor", x != null && n(l, "userID") == x.id ? "1" : "0",
                    "trailList", m("total", 1, "data", List.of(m("ID", l.get("ID"), "leaderMailBoxCode", l.get("letterCode"), "type", l.get("type"),
                            "status", l.get("status"), "time_timeStamp", Store.millis(s(l, "addTime")), "detail", l.get("trail"))))));
        });
        on("GET", F + "/bmq/branch", r -> {
            List<Map<String, Object>> all = st.branches.stream().map(br -> {
                Map<String, Object> x = st.branchShape(br, false);
                x.put("isLeaf", String.valueOf(x.get("isLeaf")));
                x.put("manager", s(br, "manager"));
                x.put("addTime_timeStamp", 1704067200000L);
                x.remove("children");
                return x;
            }).collect(Collectors.toList());
            return ok(m("data", all, "total", all.size()));
        });
        on("GET", F + "/bmq/branchForConflict", r -> ok(m("data", roots())));
        on("GET", F + "/branchs", r -> {
            String q = r.p("searchName");
            return ok(q.isEmpty() ? roots() : st.branches.stream().filter(br -> s(br, "name").contains(q)).map(br -> st.branchShape(br, false)).collect(Collectors.toList()));
        });
        on("GET", F + "/branchRanking", r -> ok(st.branches.stream().map(br -> st.branchShape(br, false))
                .sorted(Comparator.comparing((Map<String, Object> br) -> Integer.parseInt(s(br, "replyRatio"))).reversed()).collect(Collectors.toList())));
        on("GET", F + "/branchRanking/branchLetter/{}", r -> ok(paged(st.letters.stream()
                .filter(l -> r.g(0).equals(l.get("branchInnerCode")) && "Y".equals(l.get("isWillingPublish"))).map(l -> st.word(l, false)).collect(Collectors.toList()), r)));
        on("GET", F + "/branchRanking/{}", r -> {
            Map<String, Object> br = st.branch(r.g(0));
            if (br == null) throw fail("部门不存在");
            return ok(st.branchShape(br, true));
        });
        on("GET", F + "/applicationpub/init", r -> ok(st.seed.get("openTypes")));
        on("GET", F + "/applicationpub/branchlist", r -> {
            List<Map<String, Object>> all = st.branches.stream().map(br -> st.branchShape(br, false)).collect(Collectors.toList());
            return ok(m("data", all, "pageIndex", 0, "pageSize", all.size(), "total", all.size()));
        });
        on("GET", F + "/applicationpub/branchApplicationList", r -> {
            Map<String, Object> p = paged(st.applications.stream().filter(a -> r.p("branchInnerCode").isEmpty() || r.p("branchInnerCode").equals(a.get("branchInnerCode")))
                    .collect(Collectors.toList()), r);
            p.remove("isMore");
            return ok(p);
        });
        on("POST", F + "/applicationpub", r -> {
            Matcher k = Pattern.compile("authKey=([^;\\s]+)").matcher(r.header("Cookie"));
            String code = k.find() ? st.cookieCaptchas.remove(k.group(1)) : null;
            if (code == null || !code.equalsIgnoreCase(r.p("authCode"))) throw fail("验证码错误");
            if (r.p("title").isEmpty() || r.p("content").isEmpty()) throw fail("标题和内容不能为空");
            Map<String, Object> br = st.branch(r.p("branchInnerCode"));
            if (br == null) throw fail("请选择部门");
            Map<String, Object> types = (Map<String, Object>) st.seed.get("openTypes");
            Function<String[], String> name = kv -> ((List<Map<String, Object>>) types.get(kv[0])).stream().filter(t -> kv[1].equals(s(t, "type")))
                    .map(t -> s(t, "value")).findFirst().orElse(kv[1]);
            st.applications.add(0, m("id", st.nextId(), "searchCode", Store.rnd(8).toUpperCase(), "siteID", 1, "status", "1", "statusName", "已提交",
                    "addTime", Store.now(), "title", r.p("title"), "content", r.p("content"), "uses", r.p("uses"), "branchInnerCode", s(br, "code"),
                    "branchName", s(br, "name"), "identity", r.p("identity"), "identityName", name.apply(new String[]{"identitytype", r.p("identity")}),
                    "accessName", name.apply(new String[]{"accesstype", r.p("access")}), "provideName", name.apply(new String[]{"providetype", r.p("provide")}),
                    "cardTypeName", name.apply(new String[]{"cardtype", r.p("cardType")}), "cardNumber", r.p("cardNumber"), "userName", r.p("userName"),
                    "phone", r.p("phone"), "address", r.p("address"), "postalCode", r.p("postalCode"), "email", "", "faxNumber", "",
                    "workUnit", r.p("workUnit"), "legalPerson", r.p("legalPerson"), "organizationCode", r.p("organizationCode"),
                    "organizationName", r.p("organizationName"), "contractPerson", r.p("contractPerson"),
                    "replyContent", "", "replyTime", "", "replyUser", ""));
            return ok(st.applications.get(0), "提交成功");
        });
    }

    private List<Map<String, Object>> roots() {
        return st.branches.stream().filter(br -> s(br, "parent").isEmpty()).map(br -> st.branchShape(br, true)).collect(Collectors.toList());
    }

    private void paper() {
        on("GET", F + "/paper", r -> {
            Map<String, Object> p = paged(st.papers.stream().map(pp -> m("id", n(pp, "id"), "name", s(pp, "name"), "logoFile", s(pp, "logo"),
                    "unit", s(pp, "unit"), "directory", s(pp, "directory"), "templateInfo", "", "addTime", "2024-01-01 00:00:00", "addUser", "admin"))
                    .collect(Collectors.toList()), r);
            p.remove("isMore");
            return ok(p);
        });
        on("GET", F + "/paper/(\\d+)/periodicals", r -> {
            Comparator<Map<String, Object>> byDate = Comparator.comparing(x -> s(x, "date"));
            Map<String, Object> p = paged(periods(Integer.parseInt(r.g(0))).stream().sorted("asc".equals(r.p("orderby")) ? byDate : byDate.reversed())
                    .map(x -> m("id", n(x, "id"), "paperID", n(x, "paper"), "paperName", s(st.papers.stream().filter(pp -> n(pp, "id") == n(x, "paper")).findFirst().orElse(null), "name"),
                            "periodsNum", s(x, "num"), "publishDate", s(x, "date"), "status", "Published", "addTime", s(x, "date") + " 00:00:00",
                            "addUser", "admin", "modifyTime", s(x, "date") + " 00:00:00", "modifyUser", "admin"))
                    .collect(Collectors.toList()), r);
            p.remove("isMore");
            return ok(p);
        });
        on("GET", F + "/paper/(\\d+)/(\\d+)/articles", r -> ok(st.pages.stream()
                .filter(pg -> n(pg, "periodical") == Integer.parseInt(r.g(1)) && periods(Integer.parseInt(r.g(0))).stream().anyMatch(x -> n(x, "id") == n(pg, "periodical")))
                .map(pg -> m("id", s(pg, "id"), "catalog", s(pg, "catalog"), "imgSrc", s(pg, "img"), "width", n(pg, "width"), "height", n(pg, "height"),
                        "areaList", ((List<Map<String, Object>>) pg.get("areas")).stream().map(a -> m("title", s(a, "title"), "subtitle", s(a, "subtitle"),
                                "author", s(a, "author"), "Introduction", s(a, "intro"), "html", s(a, "html"), "isShow", true, "position", a.get("position"),
                                "shareLink", st.base + "/html/paper-" + s(pg, "id") + ".html")).collect(Collectors.toList())))
                .collect(Collectors.toList())));
        on("GET", F + "/paperInfo/lastpaper", r -> ok(st.papers.stream().map(pp -> {
            Map<String, Object> last = periods(n(pp, "id")).stream().max(Comparator.comparing(x -> s(x, "date"))).orElse(null);
            Map<String, Object> pg = last == null ? null : st.pages.stream().filter(x -> n(x, "periodical") == n(last, "id")).findFirst().orElse(null);
            return m("ID", n(pp, "id"), "name", s(pp, "name"), "logoFile", s(pp, "logo"), "unit", s(pp, "unit"), "directory", s(pp, "directory"),
                    "templateInfo", "", "PeriodicalID", last == null ? 0 : n(last, "id"), "ImgPath", s(pg, "img"),
                    "Link", last == null ? "" : st.base + F + "/paper/" + s(pp, "id") + "/" + s(last, "id") + "/articles");
        }).collect(Collectors.toList())));
    }

    private List<Map<String, Object>> periods(int paper) {
        return st.periodicals.stream().filter(x -> n(x, "paper") == paper).collect(Collectors.toList());
    }

    private Map<String, Object> order(Req r, String way) {
        if (r.p("scene").isEmpty()) throw fail("订单号不能为空");
        Map<String, Object> o = st.orders.computeIfAbsent(r.p("scene"), k -> m("orderNo", k, "paymentStatus", "N", "tradeCode", "T" + st.nextId()));
        o.putAll(m("paymentWay", way, "payUserIds", r.p("payUserIds"), "amount", r.p("amount"), "activateCode", r.path.contains("ActivateCode")));
        return o;
    }

    private void pay() {
        Function<Req, Object> ali = r -> {
            Map<String, Object> o = order(r, "alipay");
            return m("status", "200", "message", "成功", "data", "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + o.get("orderNo")
                    + "&trade_no=" + o.get("tradeCode") + "&timestamp=" + Store.now().replace(' ', '+') + "&sign=" + Store.rnd(32));
        };
        Function<Req, Object> wx = r -> {
            Map<String, Object> o = order(r, "wechat");
            return m("status", "200", "message", "成功", "data", m("appid", "stub-app", "partnerId", "stub-partner", "prepayId", o.get("tradeCode"),
                    "packageVal", "Sign=WXPay", "nonceStr", Store.rnd(16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Store.rnd(32)));
        };
        for (String p : List.of("appAlipayMulti", "appAlipay", "appAlipayActivateCode")) on("POST", PAY + p, ali);
        for (String p : List.of("appWxMulti", "appWxpay", "appWxpayActivateCode")) on("POST", PAY + p, wx);
        on("GET|POST", PAY + "query", r -> {
            Map<String, Object> o = st.orders.get(r.p("scene").isEmpty() ? r.p("orderNo") : r.p("scene"));
            if (o == null) throw fail("订单不存在");
            return m("status", "200", "message", "成功", "data", m("tradeCode", o.get("tradeCode"), "paymentWay", o.get("paymentWay"), "paymentStatus", o.get("paymentStatus")));
        });
        on("POST", "/api/rp_h5/v2/member/login", r -> {
            Member x = st.tokens.get(r.p("clientToken").isEmpty() ? r.token() : r.p("clientToken"));
            if (x == null) return m("status", "401", "message", "用户未登录");
            String t = Store.rnd(32);
            reporters.put(t, x);
            return m("status", "200", "message", "成功", "data", m("token", t, "tokenExpire", String.valueOf(System.currentTimeMillis() + 7_200_000),
                    "memberInfo", m("id", String.valueOf(x.id), "reporterNo", "", "truename", x.realName, "sex", x.gender, "avatar", x.logoFile,
                            "integral", "0", "mobile", x.mobile, "schoolId", "", "grade", "", "classes", "", "address", "", "type", "", "status", "1",
                            "clientUserId", String.valueOf(x.id), "clientUserNickname", x.nickName, "isCert", "N")));
        });
        on("POST", "/api/rp_h5/v1/member/logout", r -> {
            reporters.remove(r.token());
            return m("status", "200", "message", "退出成功");
        });
    }

    // ---- test hooks ----

    String lastCaptcha() { synchronized (st) { return st.lastCaptcha; } }

    String lastCode(String account) { synchronized (st) { return st.codes.get(account); } }

    void answerLetter(String id, String reply, String file, String reason) {
        synchronized (st) {
            Map<String, Object> l = letterById(id);
            if (reply == null) {
                l.putAll(m("status", "sendBack", "prop4", reason));
                return;
            }
            st.uploads.put(file, ("file " + file).getBytes(StandardCharsets.UTF_8));
            String u = st.base + "/upload/" + java.net.URLEncoder.encode(file, StandardCharsets.UTF_8).replace("+", "%20");
            l.putAll(m("replyContent", reply, "replyTime", Store.now(), "replyFlag", "Y", "replyFlagName", "已回复", "letterStatus", "Replied",
                    "status", "finish", "statusName", "已办结", "replyAttachment", List.of(m("fileName", file, "path", u, "pulishPath", u))));
        }
    }

    String paymentStatus(String orderNo) {
        synchronized (st) { return s(st.orders.get(orderNo), "paymentStatus"); }
    }

    void signInElsewhere(String token) {
        synchronized (st) { if (st.tokens.remove(token) != null) st.elsewhere.add(token); }
    }
}
