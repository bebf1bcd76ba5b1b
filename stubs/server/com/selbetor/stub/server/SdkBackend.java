package com.selbetor.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the video-doctor SDK's server (the SDK's HHConfig.serverHost points at {@link #URL}):
 * users and their family members, the information-flow cards, drug orders, real names, the remote
 * configuration, the service protocol and medical record uploads, in memory (the video calls'
 * part is {@link SdkCalls}). The SDK posts form
 * parameters and gets {"status":200,"data":...} or {"status":N,"message":...}. Users come from
 * {@link #register} (what the app's backend does when it hands out a video-doctor token) and from
 * "member/add" (a member gets a token of its own), their product from {@link #service} (the
 * app's backend opens the service), cards from {@link #addCard} (as a doctor's side sends them).
 */
public final class SdkBackend {

    public static final String PATH = "/sdk/";
    public static final String URL = BackendServer.URL + "sdk/";

    private static final Gson GSON = new Gson();
    private static final AtomicLong IDS = new AtomicLong(1000);
    /** Users and members by their user token. */
    private static final Map<String, JsonObject> USERS = new LinkedHashMap<>();
    /** Member tokens of each user's token (the user first). */
    private static final Map<String, List<String>> FAMILY = new HashMap<>();
    private static final Map<String, List<JsonObject>> CARDS = new HashMap<>();
    private static final Map<String, byte[]> FILES = new HashMap<>();
    /** The rights of the video-doctor service's product by code, with their titles; each has its page. */
    private static final Map<String, String> RIGHTS = new LinkedHashMap<>();

    static {
        RIGHTS.put("record", "健康档案");
        RIGHTS.put("drug", "送药上门");
    }
    private static boolean authProtocol;
    private static final List<String> AGREED = new ArrayList<>();

    private SdkBackend() {
    }

    static void install(BackendServer server) {
        server.handle(PATH, SdkBackend::serve);
    }

    /** A user of the SDK server with this token; returns its uuid. */
    public static synchronized long register(String userToken, String name) {
        JsonObject user = person(name);
        user.addProperty("userToken", userToken);
        user.addProperty("videoToken", "nim-" + userToken);
        USERS.put(userToken, user);
        List<String> family = new ArrayList<>();
        family.add(userToken);
        FAMILY.put(userToken, family);
        return user.get("uuid").getAsLong();
    }

    /**
     * Opens or ends the user's video-doctor service: while it is open the user holds its product,
     * whose rights the more-functions panel lists (each with its title, icon and page).
     */
    public static synchronized void service(String userToken, boolean open) {
        JsonObject user = USERS.get(userToken);
        user.remove("product");
        if (!open) return;
        JsonArray rights = new JsonArray();
        for (Map.Entry<String, String> r : RIGHTS.entrySet()) {
            JsonObject right = new JsonObject();
            right.addProperty("code", r.getKey());
            right.addProperty("title", r.getValue());
            right.addProperty("icon", URL + "files/right-" + r.getKey() + ".png");
            right.addProperty("url", URL + "rights/" + r.getKey());
            right.addProperty("showInMoreFunction", true);
            rights.add(right);
        }
        JsonObject product = new JsonObject();
        product.add("productRightsList", rights);
        user.add("product", product);
    }

    /** Sends a card to the user, as a doctor's side would; returns its id. */
    public static synchronized long addCard(String userToken, String command, String content) {
        JsonObject card = new JsonObject();
        long id = IDS.incrementAndGet();
        card.addProperty("id", id);
        card.addProperty("command", command);
        card.addProperty("createTime", System.currentTimeMillis());
        card.addProperty("talkName", "医生");
        card.addProperty("content", content);
        card.addProperty("isSuccess", 0);
        card.addProperty("patientUuid", USERS.get(userToken).get("uuid").getAsLong());
        CARDS.computeIfAbsent(userToken, k -> new ArrayList<>()).add(card);
        return id;
    }

    public static synchronized List<JsonObject> cards(String userToken) {
        return new ArrayList<>(CARDS.getOrDefault(userToken, new ArrayList<>()));
    }

    public static synchronized List<JsonObject> members(String userToken) {
        List<JsonObject> list = new ArrayList<>();
        for (String token : FAMILY.getOrDefault(userToken, new ArrayList<>())) list.add(USERS.get(token));
        return list;
    }

    /** The product asks users to agree to the service protocol. */
    public static synchronized void setAuthProtocol(boolean on) {
        authProtocol = on;
    }

    public static synchronized byte[] file(String name) {
        return FILES.get(name);
    }

    private static JsonObject person(String name) {
        JsonObject user = new JsonObject();
        user.addProperty("uuid", IDS.incrementAndGet());
        user.addProperty("name", name);
        user.addProperty("auth", false);
        return user;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        if (path.startsWith("rights/") && RIGHTS.containsKey(path.substring(7))) {
            AppBackend.page(exchange, RIGHTS.get(path.substring(7)));
            return;
        }
        Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
        JsonElement data;
        try {
            synchronized (SdkBackend.class) {
                if (path.equals("file/upload")) {
                    user(p);
                    String name = IDS.incrementAndGet() + "-" + p.get("name");
                    FILES.put(name, body);
                    JsonObject file = new JsonObject();
                    file.addProperty("url", URL + "files/" + name);
                    data = file;
                } else {
                    p.putAll(form(new String(body, StandardCharsets.UTF_8)));
                    data = answer(path, p);
                }
            }
        } catch (Failure f) {
            reply(exchange, f.status, f.getMessage(), null);
            return;
        }
        reply(exchange, 200, null, data);
    }

    private static JsonElement answer(String path, Map<String, String> p) {
        switch (path) {
            case "user/info":
                return p.containsKey("uuid") && !p.containsKey("userToken") ? byUuid(p.get("uuid")) : user(p);
            case "member/list": {
                JsonObject members = new JsonObject();
                JsonArray list = new JsonArray();
                for (JsonObject m : members(token(p))) list.add(m);
                members.add("memberList", list);
                return members;
            }
            case "member/add": {
                String owner = token(p);
                JsonObject member = person(required(p, "name", "名字不能为空"));
                String memberToken = "member-" + member.get("uuid").getAsLong();
                member.addProperty("userToken", memberToken);
                member.addProperty("videoToken", "nim-" + memberToken);
                fill(member, p);
                USERS.put(memberToken, member);
                FAMILY.get(owner).add(memberToken);
                FAMILY.put(memberToken, new ArrayList<>(List.of(memberToken))); // a member is a user too
                return member;
            }
            case "member/update": {
                JsonObject member = familyMember(token(p), Long.parseLong(required(p, "uuid", "缺少成员")));
                member.addProperty("name", required(p, "name", "名字不能为空"));
                fill(member, p);
                return member;
            }
            case "informationFlow/list":
                return cardList(token(p));
            case "informationFlow/del": {
                String owner = token(p);
                long id = Long.parseLong(required(p, "id", "缺少消息"));
                if (!CARDS.getOrDefault(owner, new ArrayList<>()).removeIf(c -> c.get("id").getAsLong() == id)) {
                    throw new Failure(404, "消息不存在");
                }
                return cardList(owner);
            }
            case "informationFlow/openCard": {
                card(token(p), Long.parseLong(required(p, "id", "缺少消息"))).addProperty("isSuccess", 1);
                JsonObject open = new JsonObject();
                open.addProperty("forwardUrl", p.get("url"));
                return open;
            }
            case "drug/order/updateDrugCount": {
                JsonObject card = card(token(p), Long.parseLong(required(p, "informationId", "缺少消息")));
                JsonObject content = GSON.fromJson(card.get("content").getAsString(), JsonObject.class);
                if (!String.valueOf(p.get("drugOrderId")).equals(content.get("drugOrderId").getAsString())) {
                    throw new Failure(404, "订单不存在");
                }
                content.addProperty("drugCount", Integer.parseInt(required(p, "drugCount", "缺少数量")));
                card.addProperty("content", content.toString());
                return card;
            }
            case "drug/checkUser":
                return familyMember(token(p), Long.parseLong(required(p, "patientUuid", "缺少患者")));
            case "drug/checkUserByToken": {
                String patient = required(p, "patientUserToken", "缺少患者");
                if (!FAMILY.get(token(p)).contains(patient)) throw new Failure(404, "成员不存在");
                return USERS.get(patient);
            }
            case "realName/submit": {
                String owner = token(p);
                String memberToken = p.getOrDefault("memberUserToken", owner);
                if (!FAMILY.get(owner).contains(memberToken)) throw new Failure(404, "成员不存在");
                String idCard = required(p, "idCard", "请输入身份证号");
                if (!idCard.matches("\\d{17}[\\dX]")) throw new Failure(400, "身份证号不正确");
                JsonObject member = USERS.get(memberToken);
                if (member.get("auth").getAsBoolean()) throw new Failure(400, "已实名认证，不可修改");
                member.addProperty("name", required(p, "name", "请输入姓名"));
                member.addProperty("cardInfo", idCard);
                member.addProperty("auth", true);
                return new JsonObject();
            }
            case "remoteConfig": {
                JsonObject config = new JsonObject();
                config.addProperty("authProtocol", authProtocol);
                return config;
            }
            case "protocol/info": {
                JsonObject protocol = new JsonObject();
                protocol.addProperty("title", "服务协议");
                protocol.addProperty("content", "使用视频医生服务前，请阅读并同意本协议。");
                protocol.addProperty("agreed", AGREED.contains(token(p)));
                return protocol;
            }
            case "protocol/agree":
                AGREED.add(token(p));
                return new JsonObject();
            default:
                return SdkCalls.answer(path, p);
        }
    }

    static JsonObject user(Map<String, String> p) {
        JsonObject user = USERS.get(p.get("userToken"));
        if (user == null || !FAMILY.containsKey(p.get("userToken"))) throw new Failure(401, "用户不存在或登录已失效");
        return user;
    }

    private static String token(Map<String, String> p) {
        return user(p).get("userToken").getAsString();
    }

    private static JsonObject byUuid(String uuid) {
        for (JsonObject user : USERS.values()) {
            if (user.get("uuid").getAsString().equals(uuid)) return user;
        }
        throw new Failure(401, "用户不存在或登录已失效");
    }

    private static JsonObject familyMember(String owner, long uuid) {
        for (String token : FAMILY.get(owner)) {
            if (USERS.get(token).get("uuid").getAsLong() == uuid) return USERS.get(token);
        }
        throw new Failure(404, "成员不存在");
    }

    private static JsonObject card(String owner, long id) {
        for (JsonObject card : CARDS.getOrDefault(owner, new ArrayList<>())) {
            if (card.get("id").getAsLong() == id) return card;
        }
        throw new Failure(404, "消息不存在");
    }

    private static JsonObject cardList(String owner) {
        JsonObject cards = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject card : CARDS.getOrDefault(owner, new ArrayList<>())) list.add(card);
        cards.add("list", list);
        return cards;
    }

    /** Sex, relation, phone and birthday ("yyyy-MM-dd") from the member form. */
    private static void fill(JsonObject member, Map<String, String> p) {
        for (String key : new String[]{"sex", "relation", "phoneNum"}) {
            if (p.containsKey(key)) member.addProperty(key, p.get(key));
        }
        if (p.containsKey("birthday")) {
            try {
                member.addProperty("birthday", new SimpleDateFormat("yyyy-MM-dd").parse(p.get("birthday")).getTime());
            } catch (ParseException e) {
                throw new Failure(400, "生日格式不正确");
            }
        }
    }

    static String required(Map<String, String> p, String key, String message) {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) throw new Failure(400, message);
        return value.trim();
    }

    private static Map<String, String> form(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String message, JsonElement data) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        if (message != null) json.addProperty("message", message);
        if (data != null) json.add("data", data);
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
