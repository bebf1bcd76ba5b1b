package com.selbetor.interfaces.inter_other;

import com.selbetor.model.domain.enumutil.AppType;
import com.selbetor.model.domain.model.AppVersion;
import com.selbetor.model.domain.model.VideoTutorial;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * 新版本的查询
 */
public interface SelbeTorVersion {

    /* 获得最新app版本信息 */
    @GET("appVersion/query/new")
    Call<AppVersion> getNewVersion(@Header("Authorization") String token, @Query("appType") AppType type, @Query("versionCode") int versionCode);

    /* 功能栏视频教程查询 */
    @GET("appVersion/videoTutorial/query")
    Call<List<VideoTutorial>> queryTutorials(@Query("appType") AppType type);
}
