/*
 * Drives the app's Retrofit services through NetWorkUtil against BackendServer, covering SMS
 * verification, ID-card checks, registration, password and SMS sign-in, and token refresh through
 * CommUtils. Each test registers its own phone and ID card, and the SMS code is read from
 * AppBackend. Sign-in failures are decoded with ParseRetrofitError into the OAuth error codes the
 * app compares.
 */
package com.selbetor.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.interfaces.inter_other.SelbeTorSms;
import com.selbetor.interfaces.inter_other.SelbeTorToken;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.model.domain.enumutil.AppType;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.MD5Util;
import com.selbetor.model.util.ParseRetrofitError;
import com.selbetor.stub.server.AppBackend;
import com.selbetor.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import retrofit2.Response;

/** Registration, sign-in and token refresh of the app's network layer against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TokenAndAccountTest {

    /**
     * Starts the server before each test so that every request has a backend to reach.
     */
    @Before
    public void startServer() {
        BackendServer.start();
    }

    @After
    public void closeDatabase() {
        ECGVideoApplication.getInstance().closeDB();
    }

    /** The request sign the app's SMS screens compute. */
    private static String sign() {
        // The sign is the MD5 of the current time in sdfsign format followed by the app key, then
        // URL-encoded. It depends on the clock, so it is built afresh for every request.
        return DataUtil.urlEncode(MD5Util.md5UTF8(DateUtils.sdfsign.format(new Date()) + AppType.anInstantCadiac.getAppKey()));
    }

    private static SelbeTorSms sms() {
        return NetWorkUtil.getInstance().create(SelbeTorSms.class);
    }

    /** Registers a user the way RegisterActivity does and returns the user's token. */
    private static RegisteredUser register(String phone, String idCardNo, String password) throws Exception {
        // The send step returns name success and an id as its value. Both the verify call and the
        // registration grant reuse that id, together with the code the server last sent to that
        // phone.
        ResultPassHelper sent = sms().patientAppRegisterInConsumerVerify(phone, AppType.anInstantCadiac.getText(), sign()).execute().body();
        assertEquals("success", sent.getName());
        ResultPassHelper verified = sms().verifyCode(sent.getValue(), AppBackend.lastSmsCode(phone)).execute().body();
        assertEquals("verify_passed", verified.getValue());
        assertEquals("not_exist", sms().checkIDCardExists(idCardNo).execute().body().getName());

        // Grant type AppUserRegister takes the phone and the verified SMS id as credentials, and
        // the token it yields is then used to create the user.
        AuthToken token = NetWorkUtil.getInstance().create(SelbeTorToken.class)
                .authorize(NetWorkUtil.cli_cred, "AppUserRegister", phone, sent.getValue()).execute().body();
        RegisteredUser user = new RegisteredUser();
        user.setIdCardNo(idCardNo);
        user.setName("张三");
        user.setCellPhone(phone);
        // The password is sent as its MD5 hash, the same form the password sign-in calls send.
        user.setPassword(MD5Util.md5(password));
        RegisteredUser created = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
                .registerRegisteredUser(NetWorkUtil.bear + token.getAccess_token(), user, true, false).execute().body();
        // The ID card now reads exist, which shows the user was stored.
        assertEquals("exist", sms().checkIDCardExists(idCardNo).execute().body().getName());
        return created;
    }

    @Test
    public void registeredUserSignsInAndTheTokenIsRefreshedAndStored() throws Exception {
        RegisteredUser created = register("13900000001", "110101198001010010", "secret1");
        assertTrue(created.isEnabled());
        assertEquals("110101198001010010", created.getPatients().iterator().next().getIdCardNo());

        // Password sign-in uses grant type RegisteredUser, the simple name of that class.
        Response<AuthToken> signIn = NetWorkUtil.getInstance().create(SelbeTorToken.class)
                .authorize(NetWorkUtil.cli_cred, RegisteredUser.class.getSimpleName(), "13900000001", MD5Util.md5("secret1")).execute();
        AuthToken token = signIn.body();
        // expires_in is compared against the clock in milliseconds, so here it holds an absolute
        // expiry time, not a duration.
        assertTrue(token.getExpires_in() > System.currentTimeMillis());

        // With the ID card and token stored in the app, usableToken returns that same token.
        // refreshToken then returns a new one, which the application holds afterwards.
        PreferUtils.getIntance().setIdCardNo(created.getIdCardNo());
        ECGVideoApplication.getInstance().setToken(token);
        assertEquals(token.getAccess_token(), CommUtils.usableToken().getAccess_token());

        AuthToken refreshed = CommUtils.refreshToken();
        assertNotEquals(token.getAccess_token(), refreshed.getAccess_token());
        assertEquals(refreshed.getAccess_token(), ECGVideoApplication.getInstance().getToken().getAccess_token());
        // The refreshed token must work as a bearer for fetching the user.
        RegisteredUser fetched = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
                .getRegisteredUser(NetWorkUtil.bear + refreshed.getAccess_token(), created.getIdCardNo()).execute().body();
        assertEquals("张三", fetched.getName());

        // a refresh token serves once; the app then keeps the token it has
        assertNull(NetWorkUtil.refreshAuthToken(token, PreferUtils.getIntance().getServerUrl()));
    }

    @Test
    public void signInErrorsCarryTheCodesTheLoginScreensCompare() throws Exception {
        register("13900000002", "110101197007070087", "secret2");
        SelbeTorToken tokens = NetWorkUtil.getInstance().create(SelbeTorToken.class);

        // A wrong password and an SMS id the server never issued both give unauthorized_client,
        // while an unknown phone gives invalid_client.
        Response<AuthToken> wrongPassword = tokens.authorize(NetWorkUtil.cli_cred, "RegisteredUser", "13900000002", MD5Util.md5("nope")).execute();
        assertEquals("unauthorized_client", ParseRetrofitError.parse(wrongPassword.errorBody().string()).getValue());
        Response<AuthToken> unknown = tokens.authorize(NetWorkUtil.cli_cred, "RegisteredUser", "13900009999", MD5Util.md5("x")).execute();
        assertEquals("invalid_client", ParseRetrofitError.parse(unknown.errorBody().string()).getValue());
        Response<AuthToken> notVerified = tokens.authorize(NetWorkUtil.cli_cred, "LoginWithSMS", "13900000002", "no-such-sms").execute();
        assertEquals("unauthorized_client", ParseRetrofitError.parse(notVerified.errorBody().string()).getValue());
    }

    @Test
    public void smsCodesNeedTheAppSignAndARegisteredPhoneToSignIn() throws Exception {
        // The SMS sign-in call sends the enum's name, where registration sends getText. A wrong
        // sign is refused with name error.
        assertEquals("error", sms().patAppInConsumerVerify("13900000003", AppType.anInstantCadiac.name(), "bad-sign").execute().body().getName());
        ResultPassHelper unregistered = sms().patAppInConsumerVerify("13900000003", AppType.anInstantCadiac.name(), sign()).execute().body();
        // An unregistered phone gets a value saying it is not registered.
        assertTrue(unregistered.getValue().contains("没有注册"));
        register("13900000003", "110101200001010053", "secret3");

        ResultPassHelper sent = sms().patAppInConsumerVerify("13900000003", AppType.anInstantCadiac.name(), sign()).execute().body();
        // A wrong code does not use up the id: the right code still passes afterwards, and the id
        // then signs in with grant type LoginWithSMS.
        assertEquals("verify_failed", sms().verifyCode(sent.getValue(), "000000x").execute().body().getValue());
        assertEquals("verify_passed", sms().verifyCode(sent.getValue(), AppBackend.lastSmsCode("13900000003")).execute().body().getValue());
        AuthToken token = NetWorkUtil.getInstance().create(SelbeTorToken.class)
                .authorize(NetWorkUtil.cli_cred, "LoginWithSMS", "13900000003", sent.getValue()).execute().body();
        assertNotNull(token.getAccess_token());
    }
}
