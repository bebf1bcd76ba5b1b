/*
 * Retrofit calls for an account holder's photo: fetch by ID card number, or create with POST and
 * replace with PUT on the same path.
 */
package com.selbetor.interfaces.inter_register;

import com.selbetor.model.domain.model.RegisteredUserPhoto;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface SelbetorRegisterUserPhoto {

    /**
     * Mirrors the photo calls in SelbeTorPatient, but on the registeredUser path.
     */
    @GET("registeredUser/photo/{idCardNo}")
    Call<RegisteredUserPhoto> getRegisteredUserPhotoById(@Header("Authorization") String authorization,
                                                         @Path("idCardNo") String idCardNo);

    /**
     * Both writes send the whole RegisteredUserPhoto as a JSON body.
     */
    @POST("registeredUser/photo")
    Call<RegisteredUserPhoto> createRegisteredUserPhoto(@Header("Authorization") String authorization,
                                                        @Body RegisteredUserPhoto photo);

    @PUT("registeredUser/photo")
    Call<RegisteredUserPhoto> updateRegisteredUserPhoto(@Header("Authorization") String authorization,
                                                        @Body RegisteredUserPhoto photo);
}
