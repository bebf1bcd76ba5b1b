/*
 * Retrofit calls for account holders. They look one up by ID card, phone or bound device serial,
 * register or update an account, add a family member, and change the password. Boolean query flags
 * go out as the text true or false, and every call carries the full Authorization header value.
 * Register and update send the whole RegisteredUser as a JSON body and answer a RegisteredUser.
 */
package com.selbetor.interfaces.inter_register;

import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.domain.model.ResultPassHelper;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SelbeTorRegisteredUser {

    /**
     * Account by ID card number, the same key used in the bindPatient and changeOldPassword paths
     * below.
     */
    @GET("registeredUser/{idCardNo}")
    Call<RegisteredUser> getRegisteredUser(@Header("Authorization") String authorization,
                                           @Path("idCardNo") String idCardNo);

    /**
     * The phone is a path segment, so Retrofit URL-encodes it; the update call's operator and the
     * password pair travel as query parameters instead.
     */
    @GET("registeredUser/consumer/phone/{phone}")
    Call<RegisteredUser> getByCellPhoneInConsumer(@Header("Authorization") String authorization,
                                                  @Path("phone") String phone);

    /* 绑定了该设备的用户 */
    @GET("registeredUser/device/{serialNo}")
    Call<RegisteredUser> getByDeviceSerial(@Header("Authorization") String authorization,
                                           @Path("serialNo") String serialNo);

    /* 注册；addSelfAsPatient 时本人也成为自己的家庭成员 */
    @POST("registeredUser")
    Call<RegisteredUser> registerRegisteredUser(@Header("Authorization") String authorization,
                                                @Body RegisteredUser user,
                                                @Query("addSelfAsPatient") boolean addSelfAsPatient,
                                                @Query("commercial") boolean commercial);

    /* 修改；withPatients 时成员以所给为准 */
    @PUT("registeredUser")
    Call<RegisteredUser> updateRegisteredUser(@Header("Authorization") String authorization,
                                              @Body RegisteredUser user,
                                              @Query("withPatients") boolean withPatients,
                                              @Query("operator") String operatorIdCardNo);

    /* 添加家庭成员：name "success"；已是成员时 value "not_available" */
    @POST("registeredUser/{idCardNo}/patient/{patientIdCardNo}")
    Call<ResultPassHelper> bindPatient(@Header("Authorization") String authorization,
                                       @Path("idCardNo") String idCardNo,
                                       @Path("patientIdCardNo") String patientIdCardNo);

    /* 修改密码（MD5）：value "success" */
    @PUT("registeredUser/{idCardNo}/password")
    Call<ResultPassHelper> changeOldPassword(@Header("Authorization") String authorization,
                                             @Path("idCardNo") String idCardNo,
                                             @Query("oldPassword") String oldPassword,
                                             @Query("newPassword") String newPassword);
}
