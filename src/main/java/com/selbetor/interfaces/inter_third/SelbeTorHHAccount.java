/*
 * Declares Retrofit endpoints around HHAccount, mostly keyed by ID card number. They read, create
 * and update accounts, check two account kinds for expiration, manage activation codes and
 * members, read medical records and obtain payment orders for service purchase and renewal. Every
 * call except sendECGData2HH carries an Authorization header. sendECGData2HH instead takes Nonce,
 * CurTime and CheckSum headers plus a user token query, which the caller must compute.
 * completeOrder takes an order id together with a pay source, status and message.
 */
package com.selbetor.interfaces.inter_third;

import com.selbetor.model.domain.enumutil.CommonStatus;
import com.selbetor.model.domain.model.HHAccount;
import com.selbetor.model.domain.model.HHActivationCode;
import com.selbetor.model.domain.model.HHData;
import com.selbetor.model.domain.model.HHMedicalRecord;
import com.selbetor.model.domain.model.HHResult;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.domain.model.UserChargePath;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * getAlipayOrder is declared twice, with and without a service argument, and Java picks the
 * endpoint by argument count.
 */
public interface SelbeTorHHAccount {
    /**
     * amount and service are query values, and either one is dropped from the URL when null, while
     * idCardNo is required because it fills the path.
     */
    @GET("ecgData/wechat/registeredUser/purchase/service/{idCardNo}")
    Call<ResultPassHelper> getWeChatOrder(@Header("Authorization") String authorization,
                                          @Path("idCardNo") String idCardNo,
                                          @Query("amount") Integer amount,
                                          @Query("service") String service);

    /**
     * Four-argument overload of getAlipayOrder; the three-argument one further down hits the
     * renewal path instead.
     */
    @GET("ecgData/alipay/registeredUser/purchase/service/{idCardNo}")
    Call<ResultPassHelper> getAlipayOrder(@Header("Authorization") String authorization,
                                          @Path("idCardNo") String idCardNo,
                                          @Query("amount") Integer amount,
                                          @Query("service") String service);



    /**
     * Account reads are keyed by the ID card number, while create and update below send the whole
     * HHAccount body and differ only in POST versus PUT.
     */
    @GET("hhaccount/{idCardNo}")
    Call<HHAccount> getHHAccount(@Header("Authorization") String authorization,
                                 @Path("idCardNo") String idCardNo);
    @POST("hhaccount")
    Call<ResultPassHelper> createHHAccount(@Header("Authorization") String authorization,
                                          @Body HHAccount hhAccount);

    @PUT("hhaccount")
    Call<ResultPassHelper> updateHHAccount(@Header("Authorization") String authorization,
                                           @Body HHAccount hhAccount);

    // 檢查DTP帳戶是否過期
    @GET("hhaccount/expirationCheck/dtp/{idCardNo}")
    Call<ResultPassHelper> checkDTPAccountExpiration(@Header("Authorization") String authorization,
                                                                        @Path("idCardNo") String idCardNo);
    // 檢查YuanYuan帳戶是否過期
    @GET("hhaccount/expirationCheck/yuanyuan/{idCardNo}")
    Call<ResultPassHelper> checkYuanyuanAccountExpiration(@Header("Authorization") String authorization,
                                                          @Path("idCardNo") String idCardNo);

    /**
     * The log text goes in the query string rather than the body, so it is URL-encoded and long
     * logs make long URLs.
     */
    @POST("hhaccount/uploadUrlToHH/log")
    Call<ResultPassHelper> logUploadUrlToHH(@Header("Authorization") String authorization,
                                            @Query("logs") String logs);

    //hh激活码-------------------------------------------------------------------
    @GET("hhaccount/hhActivationCode/{usedBy}")
    Call<HHActivationCode> getHHActivationCode(@Header("Authorization") String authorization,
                                               @Path("usedBy") String usedBy);

    /**
     * Read, update and delete sit under hhaccount/hhActivationCode, but creation posts to a
     * top-level hhActivationCode path.
     */
    @POST("hhActivationCode")
    Call<ResultPassHelper> createHHActivationCode(@Header("Authorization") String authorization,
                                                  @Body HHActivationCode hhActivationCode);

    @PUT("hhaccount/hhActivationCode")
    Call<ResultPassHelper> updateHHActivationCode(@Header("Authorization") String authorization,
                                               @Body HHActivationCode hhActivationCode);

    /**
     * Deletion addresses the code by its Long id, while getHHActivationCode looks one up by the
     * usedBy string.
     */
    @DELETE("hhaccount/hhActivationCode/{hhActCodeId}")
    Call<ResultPassHelper> deleteHHActivationCode(@Header("Authorization") String authorization,
                                                  @Path("hhActCodeId") Long hhActCodeId);

    /**
     * Both activation calls POST with no body: the user id and either a package id or an
     * activation code travel as query values.
     */
    @POST("hhaccount/addPackageOnHH")
    Call<ResultPassHelper> activeHHAccount(@Header("Authorization") String authorization,@Query("registeredUserId") String registeredUserId,
                                           @Query("hhPackageId")Integer hhPackageId);

    @POST("hhaccount/addPackageOnHHWithCode")
    Call<ResultPassHelper> activeHHAccountWithCode(@Header("Authorization") String authorization,@Query("registeredUserId") String registeredUserId,
                                               @Query("activationCode")String activationCode);

    /**
     * Adding and deleting a member both return an HHAccount rather than ResultPassHelper, taking
     * memberID and idCard as query values.
     */
    @POST("hhaccount/addMember")
    Call<HHAccount> addHHMember(@Header("Authorization") String authorization,
                                @Query("memberID") String memberID, @Query("idCard") String idCard);

    @POST("hhaccount/deleteMember")
    Call<HHAccount> deleteHHMember(@Header("Authorization") String authorization,
                                   @Query("memberID") String memberID, @Query("idCard") String idCard);

    //查询健康数据
    @GET("hhaccount/medicalRecord/id/{id}")
    Call<HHMedicalRecord> getMedicalRecordById(@Header("Authorization") String authorization,
                                               @Path("id")Long id);

    //查询体征日志，时间段查询
    @GET("hhaccount/medicalRecord/idCard/{idCard}")
    Call<List<HHMedicalRecord>> getMedicalRecordByIdCard(@Header("Authorization") String authorization,
                                                         @Path("idCard") String idCard,
                                                         @Query("startDate") Long startDate,
                                                         @Query("endDate") Long endDate,
                                                         @Query("hhPrimaryId")String hhPrimaryId);

    /**
     * The trailing slash of the path is kept when Retrofit resolves it against the base URL, and
     * the parameter named sdkProduct is sent under the query name sdkProductId.
     */
    @POST("uploadDataByUserToken/")
    Call<HHResult> sendECGData2HH(@Header("Nonce") String nonce, @Header("CurTime") String curTime,
                                  @Header("CheckSum") String checkSum,
                                    @Query("userToken") String userToken, @Query("sdkProductId") String sdkProduct,
                                    @Body HHData hhData) ;

    /**
     * paySource and status are enum values that Retrofit's string converter turns into query
     * strings, which for plain enums with no registered converter means their toString value; a
     * null message is omitted.
     */
    @POST("videoServicePurchase/completeOrder/{orderId}")
    Call<ResultPassHelper> completeOrder(@Header("Authorization") String authorization,
                                         @Path("orderId") String orderId,
                                         @Query("paySource") UserChargePath paySource,
                                         @Query("status") CommonStatus status,
                                         @Query("message") String message) ;

    /**
     * The renewal calls come as renewal and purchase paths for each payment channel, all keyed by
     * the ID card in the path with the amount as an Integer query value.
     */
    @GET("DTPVideoServiceRenew/wepay/registeredUser/{idCardNo}")
    Call<ResultPassHelper> getWepayPrepayId(@Header("Authorization") String authorization,
                                            @Path("idCardNo") String idCardNo,
                                            @Query("ammount") Integer amount);
    /**
     * Three-argument overload of getAlipayOrder: it targets the renewal path and sends no service.
     */
    @GET("DTPVideoServiceRenew/alipay/registeredUser/{idCardNo}")
    Call<ResultPassHelper> getAlipayOrder(@Header("Authorization") String authorization,
                                          @Path("idCardNo") String idCardNo,
                                          @Query("amount") Integer amount);
    /**
     * Differs from getWepayPrepayId only by the purchase segment in the path.
     */
    @GET("DTPVideoServiceRenew/wepay/purchase/registeredUser/{idCardNo}")
    Call<ResultPassHelper> getPurchaseWepayPrepayId(@Header("Authorization") String authorization,
                                            @Path("idCardNo") String idCardNo,
                                            @Query("ammount") Integer amount);
    /**
     * Differs from the three-argument getAlipayOrder only by the purchase segment in the path.
     */
    @GET("DTPVideoServiceRenew/alipay/purchase/registeredUser/{idCardNo}")
    Call<ResultPassHelper> getPurchaseAlipayOrder(@Header("Authorization") String authorization,
                                          @Path("idCardNo") String idCardNo,
                                          @Query("amount") Integer amount);

    /**
     * Uses a third payment channel under a videoService segment and returns ResultPassHelper like
     * the others.
     */
    @GET("DTPVideoServiceRenew/unionpay/videoService/registeredUser/{idCardNo}")
    Call<ResultPassHelper> getUnionTransactionNo(@Header("Authorization") String authorization,
                                          @Path("idCardNo") String idCardNo,
                                          @Query("ammount") Integer amount);
}
