/*
 * Retrofit calls for ECG records, devices and third-party reading. They upload a record, fetch it
 * or its helper form by id, list helpers for an ID card, look up or unbind a device, then fetch or
 * request a third-party reading. Every call takes the complete Authorization header value. Ids are
 * Long in the fetch calls but String in the two request calls, where they become path text.
 */
package com.selbetor.interfaces.inter_other;

import com.selbetor.model.domain.model.ECGData;
import com.selbetor.model.domain.model.ECGDataPassHelper;
import com.selbetor.model.domain.model.ECGDevice;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.domain.model.ThirdPartyCheckResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Each method returns an unstarted Call; execute() runs it on the calling thread, enqueue() in the
 * background.
 */
public interface SelbeTorECGData {

    /* 上传心电数据：name "success"，value 为新记录的 id */
    @POST("ecgData")
    Call<ResultPassHelper> createECGData(@Header("Authorization") String authorization, @Body ECGData ecgData);

    /**
     * Full record by numeric id; a null id makes Retrofit throw when the request is built, since
     * path values may not be null.
     */
    @GET("ecgData/{id}")
    Call<ECGData> getECGDataById(@Header("Authorization") String authorization, @Path("id") Long id);

    /**
     * Same id as getECGDataById, but answered as an ECGDataPassHelper, the element type of the
     * ID-card listing below.
     */
    @GET("ecgData/helper/{id}")
    Call<ECGDataPassHelper> getHelperById(@Header("Authorization") String authorization, @Path("id") Long id);

    /* 某人一段时间内的心电记录；diagnosisType -1 为全部，最多 count 条，新的在前 */
    @GET("ecgData/helper/idCard/{idCard}")
    Call<List<ECGDataPassHelper>> getECGDataHelperByIdCard(@Header("Authorization") String authorization,
                                                           @Path("idCard") String idCard,
                                                           @Query("startDate") long startDate,
                                                           @Query("endDate") long endDate,
                                                           @Query("diagnosisType") int diagnosisType,
                                                           @Query("count") int count);

    /**
     * Device by serial number in the path; macAddr is a query parameter and is dropped from the
     * URL when null.
     */
    @GET("ecgDevice/{serialNo}")
    Call<ECGDevice> getECGDevice(@Header("Authorization") String authorization,
                                 @Path("serialNo") String serialNo,
                                 @Query("macAddr") String macAddr);

    /**
     * POST with no body: owner, reason and operator all travel in the URL, the last two as query
     * parameters.
     */
    @POST("ecgDevice/unbind/{idCardNo}")
    Call<ResultPassHelper> unbindDevice(@Header("Authorization") String authorization,
                                        @Path("idCardNo") String ownerIdCardNo,
                                        @Query("reason") String reason,
                                        @Query("operator") String operatorIdCardNo);

    /* 三甲医院专家读图结果（签名或报告图片） */
    @GET("ecgData/thirdPartyCheck/{ecgDataId}")
    Call<ThirdPartyCheckResult> getThirdPartyCheckImageResultByEcgDataId(@Header("Authorization") String authorization,
                                                                         @Path("ecgDataId") Long ecgDataId,
                                                                         @Query("format") String format);

    /* 付费后请求专家读图：value "success" */
    @POST("ecgData/thirdPartyCheck/request/{ecgDataId}")
    Call<ResultPassHelper> requestThirdPartyCheckAfterPay(@Header("Authorization") String authorization,
                                                          @Path("ecgDataId") String ecgDataId,
                                                          @Query("orderId") String orderId,
                                                          @Query("agencyId") String agencyId,
                                                          @Query("urgent") boolean urgent);

    /* 免费期内请求专家读图 */
    @POST("ecgData/thirdPartyCheck/free/{ecgDataId}")
    Call<ResultPassHelper> requestThirdPartyCheckFree(@Header("Authorization") String authorization,
                                                      @Path("ecgDataId") String ecgDataId,
                                                      @Query("agencyId") String agencyId,
                                                      @Query("urgent") boolean urgent);
}
