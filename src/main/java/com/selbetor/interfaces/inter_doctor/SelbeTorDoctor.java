/*
 * Retrofit call for one doctor record by id; the Authorization argument is sent as the whole
 * header value.
 */
package com.selbetor.interfaces.inter_doctor;

import com.selbetor.model.domain.model.Doctor;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface SelbeTorDoctor {

    @GET("doctor/{doctorId}")
    Call<Doctor> getDoctor(@Header("Authorization") String authorization, @Path("doctorId") String doctorId);
}
