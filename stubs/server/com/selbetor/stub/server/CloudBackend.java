package com.selbetor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selbetor.ecgvideo.utils.CheckSumBuilder;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.model.domain.model.HHData;
import com.selbetor.model.domain.model.HHResult;
import com.selbetor.model.domain.nalon.ClientTokenRequest;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the outside services of the report upload, on the backend stand-in server:
 * <ul>
 * <li>the cloud ECG analysis under /nalon/ (CommUtils.nalon_url): a client-credentials token,
 * the upload config naming this server's object storage, and resting-ecgs, which reads the
 * uploaded .anb file (4-byte little-endian header length, JSON header, then 12 leads of
 * big-endian shorts interleaved, 500 Hz) and computes its answer from the samples: heart rate
 * from lead II's beats, RV5 and SV1, and a plain rate class (no interpretation);</li>
 * <li>object storage under /ecg-oss/ (the bucket): PUT keeps an object, GET returns it;</li>
 * <li>the video-doctor service's uploadDataByUserToken/ under /hh/ (CommUtils.hh_url): checks the
 * request's CheckSum and keeps the ECG link it is sent; and /time, whose Date header the app reads.</li>
 * </ul>
 */
public final class CloudBackend {

    static final String BUCKET = "ecg-oss";
    private static final float COUNTS_PER_MV = 10485.76f;

    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private static final Map<String, List<HHData>> hhData = new ConcurrentHashMap<>();

    private CloudBackend() {
    }

    static void install(BackendServer server) {
        AppBackend.Router r = new AppBackend.Router();
        r.add("POST", "/nalon/token/client-credentials", q -> {
            ClientTokenRequest c = q.body(ClientTokenRequest.class);
            if (!CommUtils.nalon_client.equals(c.getClient_id()) || !CommUtils.nalon_secret.equals(c.getClient_secret())) {
                throw new AppBackend.HttpError(401, "invalid_client");
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            JsonObject t = new JsonObject();
            t.addProperty("access_token", token);
            t.addProperty("expires_in", 7200);
            return t;
        });
        r.add("GET", "/nalon/analysis/upload-config", q -> {
            checkToken(q);
            JsonObject sts = new JsonObject();
            sts.addProperty("accessKeyId", "stand-in-key");
            sts.addProperty("accessKeySecret", "stand-in-secret");
            sts.addProperty("securityToken", UUID.randomUUID().toString());
            JsonObject oss = new JsonObject();
            oss.addProperty("filePathPrefix", "resting");
            oss.addProperty("ossEndpoint", BackendServer.URL);
            oss.addProperty("ossBucket", BUCKET);
            oss.add("stsToken", sts);
            return data(wrap("ossConfig", oss));
        });
        r.add("POST", "/nalon/analysis/resting-ecgs", q -> {
            checkToken(q);
            String url = q.body(JsonObject.class).get("fileUrl").getAsString();
            byte[] anb = objects.get(URI.create(url).getPath());
            if (anb == null) throw new AppBackend.HttpError(404, "no file at " + url);
            return data(analyse(anb));
        });
        r.add("GET", "/time", q -> new byte[0]);
        r.add("POST", "/hh/uploadDataByUserToken", q -> {
            HHResult result = new HHResult();
            String sum = CheckSumBuilder.getCheckSum(CommUtils.hh_appSecret, q.header("Nonce"), q.header("CurTime"));
            if (!sum.equals(q.header("CheckSum"))) {
                result.setStatus(401);
                result.setMessage("checksum error");
            } else {
                hhData.computeIfAbsent(q.param("userToken"), k -> new ArrayList<>()).add(q.body(HHData.class));
                result.setStatus(200);
                result.setMessage("success");
            }
            return result;
        });
        for (String prefix : new String[]{"/nalon/", "/time", "/hh/"}) {
            server.handle(prefix, r::dispatch);
        }
        server.handle("/" + BUCKET + "/", ex -> {
            String key = ex.getRequestURI().getPath();
            byte[] body = new byte[0];
            int status = 200;
            if ("PUT".equals(ex.getRequestMethod())) {
                objects.put(key, ex.getRequestBody().readAllBytes());
                ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(key.hashCode()) + "\"");
            } else if (objects.containsKey(key)) {
                body = objects.get(key);
            } else {
                status = 404;
            }
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) ex.getResponseBody().write(body);
            ex.close();
        });
    }

    /** The ECG links the video-doctor service was sent for this user token. */
    public static List<HHData> hhData(String userToken) {
        return hhData.getOrDefault(userToken, new ArrayList<>());
    }

    private static void checkToken(AppBackend.Req q) {
        String auth = String.valueOf(q.header("Authorization"));
        if (!auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            throw new AppBackend.HttpError(401, "invalid_token");
        }
    }

    private static JsonObject wrap(String name, JsonObject value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    private static JsonObject data(JsonObject data) {
        JsonObject o = wrap("data", data);
        o.addProperty("code", 0);
        return o;
    }

    /** Measures an .anb record: beats on lead II's slope, RV5 and SV1 from V5's peak and V1's trough. */
    static JsonObject analyse(byte[] anb) {
        int headerLength = ByteBuffer.wrap(anb, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        ByteBuffer samples = ByteBuffer.wrap(anb, 4 + headerLength, anb.length - 4 - headerLength).slice();
        int n = samples.remaining() / 24;
        int[] lead2 = new int[n];
        int maxV5 = 0, minV1 = 0;
        for (int i = 0; i < n; i++) {
            lead2[i] = samples.getShort((i * 12 + 1) * 2);
            minV1 = Math.min(minV1, samples.getShort((i * 12 + 6) * 2));
            maxV5 = Math.max(maxV5, samples.getShort((i * 12 + 10) * 2));
        }
        int maxSlope = 0;
        for (int i = 1; i < n; i++) maxSlope = Math.max(maxSlope, Math.abs(lead2[i] - lead2[i - 1]));
        List<Integer> beats = new ArrayList<>();
        for (int i = 1; i < n; i++) {
            boolean steep = Math.abs(lead2[i] - lead2[i - 1]) > maxSlope / 2;
            // 200 ms refractory time after a beat.
            if (steep && (beats.isEmpty() || i - beats.get(beats.size() - 1) > 100)) beats.add(i);
        }
        int hr = beats.size() < 2 ? 0
                : Math.round(60f * 500 * (beats.size() - 1) / (beats.get(beats.size() - 1) - beats.get(0)));
        JsonObject mv = new JsonObject();
        mv.addProperty("hr", hr);
        for (String zero : new String[]{"pr", "qrs", "qt", "qTc", "paxis", "qrSaxis", "taxis"}) mv.addProperty(zero, 0);
        mv.addProperty("rV5", maxV5 / COUNTS_PER_MV);
        mv.addProperty("sV1", minV1 / COUNTS_PER_MV);
        JsonObject d = new JsonObject();
        if (hr == 0) d.addProperty("code", 9000);
        else d.addProperty("code", hr > 150 ? 1103 : hr > 100 ? 1101 : hr < 40 ? 1104 : hr < 60 ? 1102 : 1100);
        String[] names = {"心率正常范围", "心率偏快", "心率偏慢", "心率极快", "心率极慢"};
        d.addProperty("description", hr == 0 ? "伪差：未找到足够心搏" : names[d.get("code").getAsInt() - 1100]);
        JsonArray diagnosis = new JsonArray();
        diagnosis.add(d);
        JsonObject result = wrap("measurementValue", mv);
        result.add("diagnosis", diagnosis);
        return result;
    }
}
