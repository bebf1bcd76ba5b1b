package com.selbetor.interfaces.inter_other;

import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.domain.model.Seating;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * 排队接口--有token的接口
 */
public interface SelbetorSeat {

    /**
     * 排队 -- 查询科室排队列表
     * @param token             token认证
     * @param agencyId          科室Id
     * @return      排队信息列表
     */
    @GET("seating/query")
    Call<List<Seating>>query(@Header("Authorization") String token, @Query("agencyId") String agencyId);

    /**
     * 排队 -- 签到
     * @param token         token认证
     * @param hid           医院Id
     * @param idCardNo       身份证
     * @return      签到结果
     */
    @GET("seating/login")
    Call<ResultPassHelper> login(@Header("Authorization") String token,  @Query("hid") Long hid,  @Query("idCardNo") String  idCardNo);

    /**
     * 排队 -- 签退
     * @param token         token认证
     * @param hid           医院Id
     * @param idCardNo       身份证
     * @return      签退结果
     */
    @GET("seating/logout")
    Call<ResultPassHelper> logout(@Header("Authorization") String token, @Query("hid") Long hid,  @Query("idCardNo") String  idCardNo);
}
