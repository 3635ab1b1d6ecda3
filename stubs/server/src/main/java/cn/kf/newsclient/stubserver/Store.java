// Stand-in news server: the seed content plus everything users do, kept in memory, and the JSON shapes built from it.
package cn.kf.newsclient.stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("unchecked")
final class Store {
    /** A registered user and what they did. */
    static final class Member {
        int id;
        String userName = "", mobile = "", email = "", password = "", nickName = "", realName = "", gender = "", birthday = "", logoFile = "";
        final LinkedHashSet<Integer> favorites = new LinkedHashSet<>(), likes = new LinkedHashSet<>();
        final LinkedHashSet<String> follows = new LinkedHashSet<>();
        final List<Map<String, Object>> history = new ArrayList<>(), contributes = new ArrayList<>(), msgs = new ArrayList<>(), invites = new ArrayList<>();
        final Map<String, String> binds = new LinkedHashMap<>();
    }

    static final SecureRandom RND = new SecureRandom();
    final String base;
    final Map<String, Object> seed;
    final List<Map<String, Object>> channels, contents, studios, papers, periodicals, pages, branches, letters, hotWords;
    final List<Map<String, Object>> comments = new ArrayList<>(), applications = new ArrayList<>();
    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<String, Member> tokens = new HashMap<>();
    /** Tokens ended by a sign-in on another device. */
    final java.util.Set<String> elsewhere = new java.util.HashSet<>();
    final Map<Integer, Integer> hits = new HashMap<>();
    /** encryptCode -> {code, expireTime}; captcha cookie -> code; mobile/e-mail -> code; reset requestId -> mobile. */
    final Map<String, String[]> captchas = new HashMap<>();
    final Map<String, String> cookieCaptchas = new HashMap<>(), codes = new HashMap<>(), resets = new HashMap<>();
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final String memberKey = rnd(16), memberIv = rnd(16);
    String lastCaptcha = "";
    int seq = 20000;

    Store(String base) {
        this.base = base;
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            String text = new String(Objects.requireNonNull(in, "seed.json").readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            seed = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(text, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        channels = list("channels"); contents = list("contents"); studios = list("studios"); papers = list("papers");
        periodicals = list("periodicals"); pages = list("pages"); branches = list("branches"); letters = new ArrayList<>();
        hotWords = list("hotWords");
        for (Map<String, Object> l : list("letters")) letters.add(letter(l));
    }

    // ---- small helpers ----

    List<Map<String, Object>> list(String k) { return (List<Map<String, Object>>) seed.get(k); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static String s(Map<String, ?> o, String k) {
        Object v = o == null ? null : o.get(k);
        return v == null ? "" : v instanceof Double || v instanceof Long ? String.valueOf(((Number) v).longValue()) : v.toString();
    }

    static int n(Map<String, ?> o, String k) {
        Object v = o.get(k);
        return v instanceof Number ? ((Number) v).intValue() : v == null || v.toString().isEmpty() ? 0 : Integer.parseInt(v.toString());
    }

    static boolean b(Map<String, ?> o, String k) { return o != null && Boolean.TRUE.equals(o.get(k)); }

    /** Epoch milliseconds of a "yyyy-MM-dd HH:mm:ss" time, as text (ReplyProcess.createTime, Trail.time_timeStamp). */
    static String millis(String time) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String rnd(int len) {
        String a = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(a.charAt(RND.nextInt(a.length())));
        return sb.toString();
    }

    static String digits(int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(RND.nextInt(10));
        return sb.toString();
    }

    int nextId() { return ++seq; }

    /** Decrypts a password sent as Base64 of AES/CBC/PKCS5Padding with memberKey/memberIv; plain text passes through. */
    String password(String v) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(memberKey.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(memberIv.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(v.replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return v;
        }
    }

    // ---- lookups ----

    Map<String, Object> content(int id) {
        return contents.stream().filter(c -> n(c, "id") == id).findFirst().orElse(null);
    }

    Map<String, Object> channel(int id) {
        return channels.stream().filter(c -> n(c, "id") == id).findFirst().orElse(null);
    }

    /** By its id, or by its contributeUID (detail screens are opened with that as their studio id). */
    Map<String, Object> studio(String id) {
        return studios.stream().filter(c -> s(c, "id").equals(id) || s(c, "contributeUID").equals(id)).findFirst().orElse(null);
    }

    Map<String, Object> branch(String code) {
        return branches.stream().filter(c -> s(c, "code").equals(code)).findFirst().orElse(null);
    }

    /** The channel and its sub-channels. */
    List<Integer> channelTree(int id) {
        List<Integer> r = new ArrayList<>(List.of(id));
        for (Map<String, Object> c : channels) if (n(c, "parent") == id) r.addAll(channelTree(n(c, "id")));
        return r;
    }

    Member byAccount(String a) {
        if (a.isEmpty()) return null;
        return members.values().stream().filter(x -> a.equals(x.mobile) || a.equals(x.email)).findFirst().orElse(null);
    }

    String login(Member x) {
        String t = rnd(32);
        tokens.put(t, x);
        return t;
    }

    // ---- shapes ----

    String channelJson(int id) { return base + "/json/catalog/" + id + "/index.json"; }

    /** ChannelBean, readable as NewsBean too (numeric id, name). */
    Map<String, Object> channelShape(Map<String, Object> c) {
        int id = n(c, "id");
        long kids = channels.stream().filter(x -> n(x, "parent") == id).count();
        return m("id", id, "catalogId", String.valueOf(id), "catalogName", s(c, "name"), "name", s(c, "name"),
                "contentType", s(c, "contentType"), "alias", s(c, "alias"), "intro", s(c, "intro"), "jsonLink", channelJson(id),
                "logoFile", "", "url", "", "childCount", String.valueOf(kids));
    }

    String jsonLink(Map<String, Object> c) {
        switch (s(c, "type")) {
            case "Link": case "Special": return s(c, "link");
            case "Catalog": return channelJson(n(c, "target"));
            case "SubjectAPP": return base + "/json/topic/" + s(c, "id") + ".json";
            default: return base + "/json/content/" + s(c, "id") + ".json";
        }
    }

    String webUrl(Map<String, Object> c) {
        return s(c, "link").isEmpty() ? base + "/html/" + s(c, "id") + ".html" : s(c, "link");
    }

    int likeCount(int id) { return (int) members.values().stream().filter(x -> x.likes.contains(id)).count(); }

    int favCount(int id) { return (int) members.values().stream().filter(x -> x.favorites.contains(id)).count(); }

    List<Map<String, Object>> images(Map<String, Object> c) {
        List<Map<String, Object>> r = new ArrayList<>();
        List<Map<String, Object>> im = (List<Map<String, Object>>) c.get("images");
        if (im != null) for (int i = 0; i < im.size(); i++)
            r.add(m("imagepath", s(im.get(i), "path"), "info", s(im.get(i), "info"), "name", s(c, "title") + (i + 1),
                    "thumbnailPath", s(im.get(i), "path"), "resourceId", s(c, "id") + "-" + (i + 1)));
        return r;
    }

    /** NewsBean: a list item. */
    Map<String, Object> news(Map<String, Object> c) {
        int id = n(c, "id");
        Map<String, Object> ch = channel(n(c, "channel")), st = studio(s(c, "studio"));
        List<Map<String, Object>> im = images(c);
        // a catalog item carries the alias of the catalog it opens
        Map<String, Object> r = m("id", id, "title", s(c, "title"), "summary", s(c, "summary"), "contentType", s(c, "type"),
                "catalogID", s(c, "channel"), "catalogName", s(ch, "name"), "alias", s(c.containsKey("target") ? channel(n(c, "target")) : ch, "alias"), "jsonLink", jsonLink(c), "pclink", webUrl(c),
                "logoFile", s(c, "logo"), "time", s(c, "time"), "publishDate", s(c, "time"), "author", s(c, "author"), "source", s(c, "source"),
                "hitCount", hits.getOrDefault(id, 0), "contributeUID", st == null ? "0" : s(st, "contributeUID"),
                "videoPath", s(c, "video"), "duration", s(c, "duration").isEmpty() ? "0" : s(c, "duration"),
                "audioslength", s(c, "audio").isEmpty() ? "0" : s(c, "duration"), "videoslength", s(c, "video").isEmpty() ? "0" : s(c, "duration"),
                "logoFileList", im.stream().map(x -> x.get("imagepath")).collect(Collectors.toList()), "extendjson", im,
                "tag", s(c, "tags"), "keyword", s(c, "keywords"), "allowedShare", "Y", "topFlag", b(c, "top"),
                "interviewStatus", s((Map<String, ?>) c.get("interview"), "status"), "voteCount", likeCount(id) + "");
        if (c.get("group") != null) r.put("videoGroups", group(c));
        return r;
    }

    List<Map<String, Object>> group(Map<String, Object> c) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Object g : (List<Object>) c.get("group")) {
            Map<String, Object> x = content(((Number) g).intValue());
            if (x != null) r.add(news(x));
        }
        return r;
    }

    /** The published detail file: [NewsDetailBean/ImageGroupBean, {related list, audiolist, videolist}]. */
    List<Map<String, Object>> detail(Map<String, Object> c) {
        int id = n(c, "id");
        Map<String, Object> ch = channel(n(c, "channel")), st = studio(s(c, "studio")), iv = (Map<String, Object>) c.get("interview");
        List<Map<String, Object>> audios = new ArrayList<>(), videos = new ArrayList<>();
        List<Map<String, Object>> al = (List<Map<String, Object>>) c.get("audios"), vl = (List<Map<String, Object>>) c.get("chapters");
        if (al != null) for (int i = 0; i < al.size(); i++)
            audios.add(m("aTitle", s(al.get(i), "title"), "aintro", s(al.get(i), "intro"), "audiopath", s(al.get(i), "audio"),
                    "duration", s(al.get(i), "duration"), "id", id + "-" + (i + 1)));
        if (vl != null) for (int i = 0; i < vl.size(); i++)
            videos.add(m("VTitle", s(vl.get(i), "title"), "vintro", s(vl.get(i), "intro"), "videopath", s(vl.get(i), "video"),
                    "videourl", s(vl.get(i), "video"), "videologo", s(c, "logo"), "duration", s(vl.get(i), "duration"),
                    // a group's episode is a content of its own (its comments and likes are the episode's)
                    "id", vl.get(i).containsKey("id") ? s(vl.get(i), "id") : id + "-" + (i + 1)));
        Map<String, Object> d = m("id", String.valueOf(id), "contentId", String.valueOf(id), "title", s(c, "title"), "upTitle", "", "subTitle", "",
                "contentType", s(c, "type"), "catalogId", s(c, "channel"), "catalogName", s(ch, "name"), "catalogLink", channelJson(n(c, "channel")),
                "catalogJsonLink", channelJson(n(c, "channel")), "catalogLogo", "", "catalogUrl", "", "link", jsonLink(c), "jsonLink", jsonLink(c),
                "artUrl", webUrl(c), "logoFile", s(c, "logo"), "publishDate", s(c, "time"), "time", s(c, "time"), "source", s(c, "source"),
                "author", s(c, "author"), "adduser", s(c, "author"), "editor", "编辑部", "edit", "编辑部", "keyword", s(c, "keywords"),
                "keywords", s(c, "keywords"), "summary", s(c, "summary"), "tag", s(c, "tags"), "allowedShare", "Y", "declare", "",
                "videopath", s(c, "video"), "audiopath", s(c, "audio"), "content", s(c, "content"), "hitcount", hits.getOrDefault(id, 0) + "",
                "contributeUID", st == null ? "0" : s(st, "contributeUID"), "interviewIntro", s(iv, "intro"), "interviewAddress", s(iv, "address"),
                "interviewStatus", s(iv, "status"), "voteCount", s(iv, "votes"), "audioslength", s(c, "duration"), "videolength", s(c, "duration"),
                "topflag", b(c, "top") ? "Y" : "N", "list", "Image".equals(s(c, "type")) ? images(c) : List.of(),
                "videoGroups", c.get("group") == null ? List.of() : group(c), "audiolist", audios, "videolist", videos);
        // the video group page's body, like/collect state as published, and the hit counted for it
        if ("VideoGroup".equals(s(c, "type"))) d.putAll(m("htp", s(c, "content"), "isedit", false, "likeState", "N",
                "likes", String.valueOf(likeCount(id)), "collectionStates", "N", "columnType", "专区文章", "typeLuid", String.valueOf(id)));
        List<Map<String, Object>> related = contents.stream().filter(x -> n(x, "channel") == n(c, "channel") && n(x, "id") != id)
                .limit(5).map(this::news).collect(Collectors.toList());
        return List.of(d, m("list", related, "audiolist", audios, "videolist", videos));
    }

    /** UserInfoBean. */
    Map<String, Object> user(Member x, String token) {
        int unread = (int) x.msgs.stream().filter(g -> "N".equals(g.get("status"))).count();
        return m("access_token", token, "userID", String.valueOf(x.id), "userName", x.userName, "memberUserName", x.userName,
                "email", x.email, "mobile", x.mobile, "expires_in", 7200, "level", 1, "logoFile", x.logoFile, "realName", x.realName,
                "nickName", x.nickName, "score", 0, "syncLogin", "", "url", "", "gender", x.gender, "verifyCode", 0,
                "collectData", m("browseCount", x.history.size(), "favoriteCount", x.favorites.size(), "likeCount", x.likes.size()),
                "extend", "", "birthday", x.birthday, "needFillInfo", x.nickName.isEmpty() ? "Y" : "N", "unreadMsgCount", unread);
    }

    /** StudioBean; attentionStatus for the given member (may be null). */
    Map<String, Object> studioShape(Map<String, Object> st, Member me) {
        long count = contents.stream().filter(c -> s(c, "studio").equals(s(st, "id"))).count();
        return m("studioID", s(st, "id"), "studioName", s(st, "name"), "catalogID", n(st, "catalogID"), "catalogAlias", s(st, "alias"),
                "contributeUID", n(st, "contributeUID"), "logoFile", s(st, "logo"), "summary", s(st, "summary"),
                "attentionStatus", me != null && me.follows.contains(s(st, "id")) ? "Y" : "N", "count", String.valueOf(count));
    }

    int followers(String studioId) { return (int) members.values().stream().filter(x -> x.follows.contains(studioId)).count(); }

    /** BranchBean with its letter figures and sub-branches. */
    Map<String, Object> branchShape(Map<String, Object> br, boolean tree) {
        String code = s(br, "code");
        long sum = letters.stream().filter(l -> code.equals(l.get("branchInnerCode"))).count();
        long pass = letters.stream().filter(l -> code.equals(l.get("branchInnerCode")) && "Y".equals(l.get("replyFlag"))).count();
        List<Map<String, Object>> kids = new ArrayList<>();
        if (tree) for (Map<String, Object> k : branches) if (code.equals(s(k, "parent"))) kids.add(branchShape(k, true));
        boolean leaf = branches.stream().noneMatch(k -> code.equals(s(k, "parent")));
        return m("branchInnerCode", code, "branchCode", code, "branchName", s(br, "name"), "name", s(br, "name"), "parentInnerCode", s(br, "parent"),
                "treeLevel", code.length() / 3, "isLeaf", leaf, "orderFlag", branches.indexOf(br), "phone", s(br, "phone"), "fax", "",
                "type", s(br, "type"), "memo", "", "Introduce", s(br, "intro"), "addTime", "2024-01-01 00:00:00", "addUser", "admin",
                "modifyTime", "2024-01-01 00:00:00", "modifyUser", "admin", "sumCount", String.valueOf(sum), "passCount", String.valueOf(pass),
                "replyRatio", String.valueOf(sum == 0 ? 0 : pass * 100 / sum), "children", kids);
    }

    /** A letter to a department, kept in WordBean/ReplyDetailBean shape. */
    Map<String, Object> letter(Map<String, Object> l) {
        Map<String, Object> br = branch(s(l, "branch"));
        boolean replied = !s(l, "reply").isEmpty();
        int id = n(l, "id");
        Map<String, Object> r = m("ID", id, "letterCode", "XJ" + (100000 + id), "type", s(l, "type"), "title", s(l, "title"),
                "content", s(l, "content"), "memo", s(l, "memo"), "branchInnerCode", s(l, "branch"), "branchName", s(br, "name"),
                "sourceName", "APP", "userName", s(l, "userName"), "userNickName", s(l, "userName"), "userRealName", s(l, "userName"),
                "userGender", "", "userMobile", s(l, "phone"), "phone", s(l, "phone"), "userID", n(l, "userID"), "addUser", s(l, "userName"),
                "addTime", s(l, "time"), "modifyTime", s(l, "time"), "modifyUser", "", "orderFlag", (long) id, "siteID", 1,
                "isHotReply", "N", "isRecommend", "N", "isRecommendName", "否", "isPublish", "Y", "isPublishName", "公开",
                "isWillingPublish", s(l, "public").isEmpty() ? "Y" : s(l, "public"), "isWillingPublishName", "愿意公开",
                "replyContent", s(l, "reply"), "replyTime", s(l, "replyTime"), "replyBranchInnerCode", replied ? s(l, "branch") : "",
                "replyBranchName", replied ? s(br, "name") : "", "replyFlag", replied ? "Y" : "N", "replyFlagName", replied ? "已回复" : "未回复",
                "letterStatus", replied ? "Replied" : "Accepted", "status", replied ? "finish" : "1", "statusName", replied ? "已办结" : "已受理",
                "score", s(l, "score"), "previewPrefix", base, "prop1", s(l, "prop1"), "prop2", s(l, "prop2"), "prop4", "",
                "attachment", l.getOrDefault("attachment", List.of()), "replyAttachment", List.of());
        r.put("trail", new ArrayList<>(List.of(m("createTime", millis(s(l, "time")), "showNotice", "来信已提交"), m("createTime", millis(s(l, "time")), "showNotice", "已受理，转" + s(br, "name") + "办理"))));
        if (replied) ((List<Object>) r.get("trail")).add(m("createTime", millis(s(l, "replyTime")), "showNotice", s(br, "name") + "已回复"));
        return r;
    }

    /** A stored letter without its trail: WordBean (replyAttachment a string) or ReplyDetailBean (a list). */
    Map<String, Object> word(Map<String, Object> l, boolean detail) {
        Map<String, Object> r = new LinkedHashMap<>(l);
        r.remove("trail");
        if (!detail) r.put("replyAttachment", "");
        return r;
    }

    void notify(Member to, String title, String content, int dataId, String type) {
        to.msgs.add(0, m("id", nextId(), "title", title, "content", content, "dataID", dataId, "dataType", type, "type", type,
                "subType", "", "desUser", String.valueOf(to.id), "status", "N", "addTime", now()));
    }

    /** CommentBean, with replies when asked. */
    Map<String, Object> commentShape(Map<String, Object> c, boolean withReplies) {
        Map<String, Object> r = new LinkedHashMap<>(c);
        List<Map<String, Object>> replies = comments.stream().filter(x -> String.valueOf(x.get("commentReferID")).equals(s(c, "id")))
                .collect(Collectors.toList());
        r.put("replyCount", replies.size());
        r.put("referdata", withReplies ? replies.stream().map(x -> commentShape(x, false)).collect(Collectors.toList()) : List.of());
        return r;
    }
}
