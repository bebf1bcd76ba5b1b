/*
 * Retrofit calls for patient records and photos keyed by ID card number, plus a plain-text token
 * fetch. Its ResponseBody bypasses Gson and must be read and closed by the caller.
 */
package com.selbetor.interfaces.inter_register;

import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.PatientPhoto;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface SelbeTorPatient {

    @GET("patient/{idCardNo}")
    Call<Patient> getPatient(@Header("Authorization") String authorization, @Path("idCardNo") String idCardNo);

    /**
     * POST creates and the PUT below updates the same patient resource; both send the whole
     * Patient as a JSON body.
     */
    @POST("patient")
    Call<Patient> registerPatient(@Header("Authorization") String authorization, @Body Patient patient);

    @PUT("patient")
    Call<Patient> updatePatient(@Header("Authorization") String authorization, @Body Patient patient);

    @GET("patient/photo/{idCardNo}")
    Call<PatientPhoto> getPatientPhotoById(@Header("Authorization") String authorization,
                                           @Path("idCardNo") String idCardNo);

    /**
     * Photo create and update mirror the patient pair, sharing one path and differing only in HTTP
     * method.
     */
    @POST("patient/photo")
    Call<PatientPhoto> createPatientPhoto(@Header("Authorization") String authorization, @Body PatientPhoto photo);

    @PUT("patient/photo")
    Call<PatientPhoto> updataPatientPhoto(@Header("Authorization") String authorization, @Body PatientPhoto photo);

    /* 健康商城的登录令牌（纯文本） */
    @GET("patient/byToken/{idCardNo}")
    Call<ResponseBody> getBYToken(@Header("Authorization") String authorization, @Path("idCardNo") String idCardNo);
}
