package com.selbetor.interfaces.inter_other;

import com.selbetor.model.domain.model.AuthToken;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * OAuth tokens of the backend, granted to the app client (its credentials in the Authorization
 * header).
 */
public interface SelbeTorToken {

    /**
     * Password grant. userType: "RegisteredUser" (password = MD5 of the user's password),
     * "AppUserRegister" (password = a verified SMS id or the stored password), "LoginWithSMS"
     * (password = a verified SMS id); username = phone number or ID card number.
     */
    @POST("oauth/token?grant_type=password")
    Call<AuthToken> authorize(@Header("Authorization") String clientCredentials,
                              @Query("userType") String userType,
                              @Query("username") String username,
                              @Query("password") String password);

    @POST("oauth/token?grant_type=refresh_token")
    Call<AuthToken> refresh(@Header("Authorization") String clientCredentials,
                            @Query("refresh_token") String refreshToken);
}
