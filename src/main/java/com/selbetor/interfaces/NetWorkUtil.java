package com.selbetor.interfaces;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.interfaces.inter_other.SelbeTorToken;
import com.selbetor.model.domain.model.AuthToken;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Retrofit clients of the backend (its address is the manifest's SERVER_HOST) and of third parties. */
public class NetWorkUtil {
    /** Prefix of the Authorization header of a user's calls. */
    public static String bear = "Bearer ";
    /** The app's client credentials (HTTP Basic), sent when asking for a token. */
    public static String cli_cred = "Basic " + android.util.Base64.encodeToString(
            "ecgvideo-app:ecgvideo-app-secret".getBytes(), android.util.Base64.NO_WRAP);

    /** Dates travel as epoch milliseconds. */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(d.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (j, t, c) -> new Date(j.getAsLong()))
            .create();
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private static Retrofit retrofit;

    /** The backend's client, made anew when the server address changed. */
    public static synchronized Retrofit getInstance() {
        String url = PreferUtils.getIntance().getServerUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
            retrofit = thirdRetrofit(url);
        }
        return retrofit;
    }

    public static Retrofit thirdRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(CLIENT)
                // callbacks on the main thread, as Retrofit does on Android (the host's JVM isn't Dalvik)
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .build();
    }

    /** A new token for the old one's refresh token; null when there is none or the server refuses. */
    public static AuthToken refreshAuthToken(AuthToken old, String serverUrl) {
        if (old == null || old.getRefresh_token() == null) {
            return null;
        }
        try {
            Response<AuthToken> response = thirdRetrofit(serverUrl).create(SelbeTorToken.class)
                    .refresh(cli_cred, old.getRefresh_token()).execute();
            return response.isSuccessful() ? response.body() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
