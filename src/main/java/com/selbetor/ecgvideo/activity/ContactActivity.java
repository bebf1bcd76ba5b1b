/*
 * Edits the user's single emergency contact (name, phone and relationship), which is stored on the
 * server-side registered user. onCreate uses a usable cached token if one exists; otherwise
 * obtainToken logs in again with the saved id number and password, and only then is the user
 * fetched. The fetched RegisteredUser fills the fields and is kept in registerUser, which the save
 * button updates and sends back whole. Saving is refused until that fetch has produced a user, and
 * a successful save hands the returned user to the application.
 */
package com.selbetor.ecgvideo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_other.SelbeTorToken;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.ContactPerson;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.util.MD5Util;
import com.selbetor.model.util.RegexUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameET1, phoneET1, raleET1;
    private Button saveBtn;

    /**
     * Holds the latest user from the server. It is null until obtainRegisterUser succeeds and is
     * replaced by the update response after a save.
     */
    private RegisteredUser registerUser;
    private AuthToken token;
    private String idCardNo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        nameET1 = (EditText) findViewById(R.id.contact_name1);
        phoneET1 = (EditText) findViewById(R.id.contact_phone1);
        raleET1 = (EditText) findViewById(R.id.contact_rale1);
        saveBtn = (Button) findViewById(R.id.contact_save);

        saveBtn.setOnClickListener(this);

        idCardNo = PreferUtils.getIntance().getIdCardNo();

        // A null usable token means a fresh login must happen before any user request, because
        // both requests read token.
        token = CommUtils.usableToken();
        if (token == null) {
            obtainToken();
        } else {
            obtainRegisterUser();
        }
    }

    /**
     * 获取用户信息
     */
    private void obtainRegisterUser() {
        NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
                .getRegisteredUser(NetWorkUtil.bear + token.getAccess_token(), idCardNo)
                .enqueue(new Callback<RegisteredUser>() {
                    @Override
                    public void onResponse(Call<RegisteredUser> call, Response<RegisteredUser> response) {
                        if (!response.isSuccessful()) {
                            return;
                        }
                        registerUser = response.body();
                        // A successful response with no body leaves the form empty and keeps
                        // saving blocked.
                        if (registerUser == null) {
                            return;
                        }
                        ContactPerson contact = registerUser.getEmergencyContact();

                        // With no contact on record, the fields keep their empty initial state.
                        if (contact != null) {
                            nameET1.setText(contact.getName());
                            phoneET1.setText(contact.getPhoneNumber());
                            raleET1.setText(contact.getRelationship());
                        }
                    }

                    @Override
                    public void onFailure(Call<RegisteredUser> call, Throwable t) {

                    }
                });
    }

    /**
     * 获取token
     */
    private void obtainToken() {
        String password = PreferUtils.getIntance().getPassword();
        // Without a saved password the session cannot be renewed, so the login-expired message is
        // shown through finishDialog.
        if (TextUtils.isEmpty(password)) {
            finishDialog("登录已过期，请重新登录");
            return;
        }
        // A stored value shorter than 32 characters is treated as plain text and hashed with
        // MD5Util. A value of 32 or more characters is taken as already hashed and sent unchanged,
        // so an 8-character password is hashed but a stored hash is not hashed twice.
        if (password.length() < 32) {
            password = MD5Util.md5(password);//对密码进行加密
        }

        // Logs in as a RegisteredUser with NetWorkUtil.cli_cred as the grant, the id number as the
        // user name and the possibly hashed password.
        NetWorkUtil.getInstance().create(SelbeTorToken.class)
                .authorize(NetWorkUtil.cli_cred, "RegisteredUser", idCardNo, password)
                .enqueue(new Callback<AuthToken>() {
                    @Override
                    public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
                        // Any response, even a non-2xx one, is read through body(). A missing body
                        // ends the chain with only a log entry, leaving registerUser null.
                        token = response.body();
                        if (token == null) {
                            Log.e("TAG", "获取token失败");
                            return;
                        }
                        obtainRegisterUser();//获取用户信息
                    }

                    @Override
                    public void onFailure(Call<AuthToken> call, Throwable t) {
                        Log.e("TAG", "获取token失败", t);
                    }
                });
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: all three fields non-empty after trimming, then the phone passing
        // RegexUtil.phone, then the user loaded. The first check that fails shows its toast and
        // returns.
        if (v == saveBtn) {
            String c_name1 = nameET1.getText().toString().trim();
            String c_phone1 = phoneET1.getText().toString().trim();
            String c_rale1 = raleET1.getText().toString().trim();

            if (TextUtils.isEmpty(c_name1) || TextUtils.isEmpty(c_phone1) || TextUtils.isEmpty(c_rale1)) {
                ToastUtil.showShort(ContactActivity.this, "请完善紧急联系人的信息");
                return;
            }
            if (!RegexUtil.phone(c_phone1)) {
                ToastUtil.showShort(ContactActivity.this, "紧急联系人的手机号有误");
                return;
            }

            if (registerUser == null) {
                ToastUtil.showShort(ContactActivity.this, "用户信息未加载，请稍后重试");
                return;
            }
            // An existing contact object is edited in place, so any other fields it holds are
            // kept; a new one is created only when none is on record.
            ContactPerson contactPerson = registerUser.getEmergencyContact();
            if (contactPerson == null) {
                contactPerson = new ContactPerson();
            }
            contactPerson.setName(c_name1);
            contactPerson.setPhoneNumber(c_phone1);
            contactPerson.setRelationship(c_rale1);

            registerUser.setEmergencyContact(contactPerson);
            loaDialog.show();
            // The whole user record is sent back with the new contact, keyed by the same id number
            // used for the fetch.
            NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
                    .updateRegisteredUser(NetWorkUtil.bear + token.getAccess_token(), registerUser, true, idCardNo)
                    .enqueue(new Callback<RegisteredUser>() {
                        @Override
                        public void onResponse(Call<RegisteredUser> call, Response<RegisteredUser> response) {
                            loaDialog.dismiss();
                            if (!response.isSuccessful()) {
                                ToastUtil.showShort(ContactActivity.this, "保存失败");
                                return;
                            }
                            ToastUtil.showShort(ContactActivity.this, "保存成功");
                            // The server's copy replaces the local one. If the body is null,
                            // registerUser becomes null and further saves are refused, since only
                            // the fetch started in onCreate sets it again.
                            registerUser = response.body();
                            if (registerUser != null) {
                                ECGVideoApplication.getInstance().setRegisterUser(registerUser, true);//更新用户信息
                            }
                        }

                        @Override
                        public void onFailure(Call<RegisteredUser> call, Throwable t) {
                            loaDialog.dismiss();
                            ToastUtil.showShort(ContactActivity.this, "保存失败");
                        }
                    });
        }
    }
}
