package com.selbetor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.avchat.AVChatRemote;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The video calls' part of the SDK server stand-in ({@link SdkBackend}): the doctors on duty (from
 * {@link #addDoctor}; none by default, so a call lines up), call orders, the line-up (a queued
 * order gets the first doctor that is free, and the user hears of it through a NIM custom
 * notification), a call's end (status, duration, the evaluation question), its log, network
 * quality, photos and evaluation, and doctor details. A doctor's side calls the user with
 * {@link #doctorCalls} and hands a call over with {@link #transfer}. Doctors have no photo here
 * (there are no image files to serve).
 */
public final class SdkCalls {

    private static final AtomicLong IDS = new AtomicLong(5000);
    private static final Map<Long, JsonObject> DOCTORS = new LinkedHashMap<>();
    private static final List<Long> BUSY = new ArrayList<>();
    private static final Map<String, JsonObject> ORDERS = new LinkedHashMap<>();
    private static final List<String> QUEUE = new ArrayList<>();

    private SdkCalls() {
    }

    /** A doctor on duty ("quanke" general or "zhuanke" specialist); returns the uuid (NIM account). */
    public static synchronized long addDoctor(String name, String serviceType) {
        long uuid = IDS.incrementAndGet();
        JsonObject doctor = new JsonObject();
        doctor.addProperty("name", name);
        doctor.addProperty("doctorid", "D" + uuid);
        doctor.addProperty("license", SdkBackend.URL + "files/license-" + uuid + ".png");
        doctor.addProperty("serviceTypeStatus", serviceType);
        JsonObject login = new JsonObject();
        login.addProperty("uuid", uuid);
        doctor.add("login", login);
        DOCTORS.put(uuid, doctor);
        assignQueued();
        return uuid;
    }

    /** Every doctor goes off duty (calls then line up until a doctor is added). */
    public static synchronized void offDuty() {
        DOCTORS.clear();
        BUSY.clear();
    }

    /** The order as the server keeps it (status, doctorUuid, chatTime, images, log, rating, ...). */
    public static synchronized JsonObject order(String orderId) {
        return ORDERS.get(orderId).deepCopy();
    }

    /** The doctor calls the user (whose token is given) about a new order; returns the order id. */
    public static synchronized String doctorCalls(String userToken, long doctorUuid) {
        JsonObject order = newOrder(userToken);
        assign(order, doctorUuid);
        String orderId = order.get("orderId").getAsString();
        AVChatRemote.call(String.valueOf(doctorUuid), orderId);
        return orderId;
    }

    /** The order's doctor hands the user over to another doctor; returns the new order's id. */
    public static synchronized String transfer(String orderId, long toDoctorUuid) {
        JsonObject order = ORDERS.get(orderId);
        JsonObject next = newOrder(order.get("userToken").getAsString());
        assign(next, toDoctorUuid);
        JsonObject notice = new JsonObject();
        notice.addProperty("command", "transfer");
        notice.addProperty("tUuid", toDoctorUuid);
        notice.addProperty("orderId", next.get("orderId").getAsString());
        MsgService.received(order.get("doctorUuid").getAsString(), notice.toString());
        return next.get("orderId").getAsString();
    }

    static synchronized JsonObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "call/create": {
                JsonObject order = newOrder(SdkBackend.user(p).get("userToken").getAsString());
                for (String key : new String[]{"type", "inviteUserToken", "inviteName", "invitePhoto"}) {
                    if (p.get(key) != null) order.addProperty(key, p.get(key));
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("orderId", order.get("orderId").getAsString());
                Long free = freeDoctor();
                if (free == null) {
                    QUEUE.add(order.get("orderId").getAsString());
                } else {
                    assign(order, free);
                    answer.add("doctor", DOCTORS.get(free));
                }
                return answer;
            }
            case "call/hangUp": {
                JsonObject order = order(p);
                order.addProperty("status", SdkBackend.required(p, "status", "缺少状态"));
                end(order);
                return new JsonObject();
            }
            case "call/accept":
                order(p).addProperty("status", "accepted");
                return new JsonObject();
            case "call/interrupt": {
                JsonObject order = order(p);
                long chatTime = Long.parseLong(SdkBackend.required(p, "chatTime", "缺少通话时长"));
                order.addProperty("chatTime", chatTime);
                order.addProperty("status", "finished");
                end(order);
                JsonObject answer = new JsonObject();
                if (chatTime > 0 && !order.has("answer")) {
                    JsonObject question = new JsonObject();
                    question.addProperty("id", 1);
                    question.addProperty("content", "医生是否解决了您的问题？");
                    question.addProperty("answerOne", "已解决");
                    question.addProperty("answerTwo", "未解决");
                    answer.add("question", question);
                }
                return answer;
            }
            case "call/log":
                order(p).getAsJsonArray("log").add(SdkBackend.required(p, "event", "缺少事件"));
                return new JsonObject();
            case "call/quality":
                order(p).addProperty("quality", Integer.parseInt(SdkBackend.required(p, "quality", "缺少质量")));
                return new JsonObject();
            case "call/sendImages": {
                JsonArray images = new JsonArray();
                for (String url : SdkBackend.required(p, "images", "没有图片").split(",")) images.add(url);
                order(p).add("images", images);
                return new JsonObject();
            }
            case "comment/create": {
                JsonObject order = order(p);
                if (!"1".equals(p.get("questionId"))) throw new SdkBackend.Failure(404, "问题不存在");
                order.addProperty("answer", SdkBackend.required(p, "answer", "请选择答案"));
                return new JsonObject();
            }
            case "comment/satisfy": {
                JsonObject order = order(p);
                int rating = Integer.parseInt(SdkBackend.required(p, "rating", "请评分"));
                if (rating < 1 || rating > 5) throw new SdkBackend.Failure(400, "评分应为1到5");
                order.addProperty("rating", rating);
                if (p.get("content") != null) order.addProperty("comment", p.get("content"));
                return new JsonObject();
            }
            case "doctor/detail": {
                JsonObject doctor = DOCTORS.get(Long.parseLong(SdkBackend.required(p, "uuid", "缺少医生")));
                if (doctor == null) throw new SdkBackend.Failure(404, "医生不存在");
                return doctor;
            }
            default:
                throw new SdkBackend.Failure(404, "no such path: " + path);
        }
    }

    private static JsonObject newOrder(String userToken) {
        JsonObject order = new JsonObject();
        String orderId = "order-" + IDS.incrementAndGet();
        order.addProperty("orderId", orderId);
        order.addProperty("userToken", userToken);
        order.addProperty("status", "calling");
        order.add("log", new JsonArray());
        ORDERS.put(orderId, order);
        return order;
    }

    /** The user's own order named in the request. */
    private static JsonObject order(Map<String, String> p) {
        JsonObject order = ORDERS.get(SdkBackend.required(p, "orderId", "缺少订单"));
        if (order == null || !order.get("userToken").getAsString().equals(SdkBackend.user(p).get("userToken").getAsString())) {
            throw new SdkBackend.Failure(404, "订单不存在");
        }
        return order;
    }

    private static Long freeDoctor() {
        for (Long uuid : DOCTORS.keySet()) {
            if (!BUSY.contains(uuid)) return uuid;
        }
        return null;
    }

    private static void assign(JsonObject order, long doctorUuid) {
        order.addProperty("doctorUuid", doctorUuid);
        BUSY.add(doctorUuid);
    }

    /** The order is over: its doctor is free again (for the next queued user), or it leaves the queue. */
    private static void end(JsonObject order) {
        if (order.has("ended")) return;
        order.addProperty("ended", true);
        QUEUE.remove(order.get("orderId").getAsString());
        if (order.has("doctorUuid")) BUSY.remove(Long.valueOf(order.get("doctorUuid").getAsLong()));
        assignQueued();
    }

    private static void assignQueued() {
        Long free;
        while (!QUEUE.isEmpty() && (free = freeDoctor()) != null) {
            JsonObject order = ORDERS.get(QUEUE.remove(0));
            assign(order, free);
            JsonObject notice = new JsonObject();
            notice.addProperty("command", "lineUp");
            notice.addProperty("orderId", order.get("orderId").getAsString());
            notice.addProperty("doctorUuid", free);
            MsgService.received(String.valueOf(free), notice.toString());
        }
    }
}
