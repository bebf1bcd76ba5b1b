/*
 * Retrofit lookup of one CompanySetting by its short name in the path; the answer's value is a
 * string the caller must parse itself.
 */
package com.selbetor.interfaces.inter_other;

import com.selbetor.model.domain.model.CompanySetting;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface SelbeTorCompanySet {

    /* 公司设置（价格、支付开关等），按名称查询 */
    @GET("companySetting/{shortName}")
    Call<CompanySetting> getByShortName(@Header("Authorization") String authorization,
                                        @Path("shortName") String shortName);
}
