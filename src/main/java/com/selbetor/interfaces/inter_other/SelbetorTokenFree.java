package com.selbetor.interfaces.inter_other;

import com.selbetor.model.domain.enumutil.AppType;
import com.selbetor.model.domain.model.AppVersion;
import com.selbetor.model.domain.model.Hospital;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.domain.model.VideoTutorial;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 不携带token的接口
 */
public interface SelbetorTokenFree {

    /* 获得最新app版本信息(验证版本是否更新) */
    @GET("tokenFree/appVersion/checkNew")
    Call<AppVersion> getNewVersion(@Query("appType") AppType type, @Query("versionCode") int versionCode);

    /**
     * 查询医院列表
     * @param name          医院名称
     * @param address       医院地址
     * @param serial        医院编号
     * @param page          页码
     * @param pageCount     每页数量
     * @return              医院列表
     */
    @GET("tokenFree/tianqi/query")
    Call<List<Hospital>> query( @Query("name") String name, @Query("address") String address, @Query("serial") String serial, @Query("page") Integer page, @Query("pageCount") Integer pageCount);

    /**
     * 重置密码
     * @param phoneNumber       手机号码
     * @param smsid             验证码Id
     * @param password          密码
     * @param mobile            操作人
     */
    @GET("tokenFree/registeredUser/changepw/{phoneNumber}")
    Call<ResultPassHelper> regUserChangePassword(@Path("phoneNumber") String phoneNumber, @Query("smsId") String smsid, @Query("password") String password, @Query("operator") String mobile);

    /**
     * 上传客户端设备信息
     * @param type              操作系统
     * @param clientId          推送id
     * @param versionName       版本名称
     * @param deviceInfo        设备信息  手机型号
     */
    @GET("tokenFree/clientSoftwareInfo/upload")
    Call<ResultPassHelper> uploadInfo(@Query("type") String type, @Query("clientId") String clientId, @Query("versionName") String versionName, @Query("deviceInfo") String deviceInfo);

    /* 功能栏视频教程查询 */
    @GET("tokenFree/videoTutorialList")
    Call<List<VideoTutorial>> queryTutorials(@Query("appType") AppType type);

}
