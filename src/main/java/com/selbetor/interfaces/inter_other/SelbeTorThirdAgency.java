/*
 * Retrofit search of partner agencies by name as a query parameter, answering a list; a null name
 * drops the parameter from the URL.
 */
package com.selbetor.interfaces.inter_other;

import com.selbetor.model.domain.model.ThirdAgency;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface SelbeTorThirdAgency {

    /* 按名称查询合作机构 */
    @GET("thirdAgency/query")
    Call<List<ThirdAgency>> query(@Header("Authorization") String authorization, @Query("name") String name);
}
