/*
 * Retrofit upload of one PatientUploadPhoto serialized as a JSON body, answered with a
 * ResultPassHelper rather than the photo.
 */
package com.selbetor.interfaces.inter_register;

import com.selbetor.model.domain.model.PatientUploadPhoto;
import com.selbetor.model.domain.model.ResultPassHelper;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface SelbeTorPatientUploadPhoto {

    /* 上传带说明的图片：name "success" */
    @POST("patientUploadPhoto")
    Call<ResultPassHelper> createPhoto(@Header("Authorization") String authorization, @Body PatientUploadPhoto photo);
}
