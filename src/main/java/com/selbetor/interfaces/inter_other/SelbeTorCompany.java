/*
 * Retrofit lookup of a reading-service provider by numeric id, answering an
 * ECGCheckServiceProvider; the Authorization argument is the full header value.
 */
package com.selbetor.interfaces.inter_other;

import com.selbetor.model.domain.model.ECGCheckServiceProvider;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface SelbeTorCompany {

    /* 读图服务方及其报告形式 */
    @GET("company/thirdProvider/{id}")
    Call<ECGCheckServiceProvider> getThridProvider(@Header("Authorization") String authorization,
                                                   @Path("id") Long providerId);
}
