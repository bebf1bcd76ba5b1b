/*
 * TokenResult comes back from a client-credentials post that sends no header, while the other two
 * calls take an Authorization string.
 */
package com.selbetor.interfaces.inter_third;

import com.selbetor.model.domain.nalon.AnalysisRestingEcgsRequest;
import com.selbetor.model.domain.nalon.ClientTokenRequest;
import com.selbetor.model.domain.nalon.TokenResult;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SelbeTorNalon {
    @POST("token/client-credentials/")
    Call<TokenResult> obtaiNalonToken(@Body ClientTokenRequest clientTokenRequest);

    /**
     * Both analysis calls return raw ResponseBody, which the caller parses and must close. The
     * three int query values are always sent, since primitives cannot be null.
     */
    @GET("analysis/upload-config")
    Call<ResponseBody> obtainUploadConfig(@Header("Authorization")String auth,
                                          @Query("fileFormatType")int fileFormatType,
                                          @Query("fileProject")int fileProject,
                                          @Query("compressionType")int compressionType);

    @POST("analysis/resting-ecgs")
    Call<ResponseBody> obtainResultByNalon(@Header("Authorization")String auth,
                                           @Body AnalysisRestingEcgsRequest requestBody);
}
