package com.selbetor.interfaces.inter_other;

import com.selbetor.model.domain.model.ResultPassHelper;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * SMS verification codes (no token needed). A sent code answers its SMS id as value; sign =
 * urlEncode(md5UTF8(DateUtils.sdfsign.format(now) + AppType.getAppKey())).
 */
public interface SelbeTorSms {

    /* 注册验证码 */
    @GET("tokenFree/sms/register/{phone}")
    Call<ResultPassHelper> patientAppRegisterInConsumerVerify(@Path("phone") String phone,
                                                              @Query("appType") String appType,
                                                              @Query("sign") String sign);

    /* 登录验证码；未注册的手机号回答 "没有注册" */
    @GET("tokenFree/sms/login/{phone}")
    Call<ResultPassHelper> patAppInConsumerVerify(@Path("phone") String phone,
                                                  @Query("appType") String appType,
                                                  @Query("sign") String sign);

    /* 找回密码验证码 */
    @GET("tokenFree/sms/changePassword/{phone}")
    Call<ResultPassHelper> patientAppChangePasswordVerify(@Path("phone") String phone,
                                                          @Query("sign") String sign,
                                                          @Query("appType") String appType);

    /* 校验验证码：value "verify_passed" */
    @GET("tokenFree/sms/verify/{smsId}")
    Call<ResultPassHelper> verifyCode(@Path("smsId") String smsId, @Query("code") String code);

    /* 身份证号是否已注册：name "exist" */
    @GET("tokenFree/registeredUser/idCardExists/{idCardNo}")
    Call<ResultPassHelper> checkIDCardExists(@Path("idCardNo") String idCardNo);
}
