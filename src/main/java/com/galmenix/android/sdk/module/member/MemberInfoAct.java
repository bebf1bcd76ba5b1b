/*
 * Add or edit a family member's name, sex, birthday, relation and phone number. If the intent's
 * "HH.USER" extra holds an HHUserPro, the form is prefilled and saving sends an update; otherwise
 * saving adds a new member. Sex and relation are picked from bottom sheets and the birthday from a
 * date picker, and each pick sets a flag that canSubmit checks before anything is sent. Verified
 * members have their name, sex and birthday locked and a masked ID card shown. Requests go through
 * a lazily created HHUpdateController, whose listener either closes the screen or goes on to place
 * a call.
 */
package com.galmenix.android.sdk.module.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.base.user.UserExtension;
import com.galmenix.android.sdk.base.utils.HHDateUtils;
import com.galmenix.android.sdk.config.HHRelationConfig;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.home.CallPermission;
import com.galmenix.android.sdk.module.member.data.HHUpdateController;
import com.galmenix.android.sdk.module.realname.RealNameHelper;
import com.galmenix.android.sdk.module.verify.CallVerify;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.utils.HHUIUtils;
import com.galmenix.android.sdk.uikit.widget.HHEditText;
import com.galmenix.android.sdk.uikit.widget.HHTips;
import com.galmenix.android.sdk.uikit.widget.dialog.HHUIBottomSheet;
import com.galmenix.sdk.uikit.pickerview.builder.TimePickerBuilder;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 添加编辑成员信息界面
 *
 */

public class MemberInfoAct extends HHActivity {
    private View mSexLayout;
    private View mAgeLayout;
    private View mRelationLayout;
    private View mRelationLine;
    private View mPhoneLayout;
    private View mPhoneLine;
    private TextView mAge;
    private TextView mSex;
    private HHEditText mPhone;
    private TextView mRelationText;
    private LinearLayout mIdCardLayout;
    private TextView mIdCardText;
    private ImageView mImgRelation;
    private ImageView mImgSex;
    private ImageView mImgBirthday;
    private HHEditText mName;
    /**
     * Shows the progress indicator while a request runs and error messages for failed requests or
     * invalid input.
     */
    private final HHTips mTips = new HHTips();
    private HHUserPro mUserInfo;
    /**
     * These three flags are set only by the bind methods and stay true once set; canSubmit refuses
     * to save until the required ones are true.
     */
    private boolean haveAge;
    private boolean haveSex;
    private boolean haveRelation;
    private HHUpdateController mDataController;
    /**
     * The save path: hides progress, closes the screen on success, and otherwise shows the server
     * message.
     */
    private final HHDataControllerListener mNetListener = (success, msg) -> {
        mTips.hideProgress(MemberInfoAct.this);
        if (success) {
            finish();
        } else {
            mTips.errorTips(MemberInfoAct.this, msg);
        }
    };

    /**
     * The call path: on success it goes on to doCall instead of closing, so the call starts from
     * the saved member.
     */
    private final HHDataControllerListener mCallNetListener = (success, msg) -> {
        mTips.hideProgress(MemberInfoAct.this);
        if (success) {
            doCall();
        } else {
            mTips.errorTips(MemberInfoAct.this, msg);
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_hh_member_update_layout;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        initView();
        initData();
    }

    protected void initView() {
        initActionBar((Toolbar)findViewById(R.id.toolbar));
        mSexLayout = findViewById(R.id.sex_layout);
        mSexLayout.setOnClickListener(v -> showSex());
        mAgeLayout = findViewById(R.id.birthday_layout);
        mAgeLayout.setOnClickListener(v -> showDatePicker());

        mSex = findViewById(R.id.sex_text);
        mAge = findViewById(R.id.age);
        mName = findViewById(R.id.name_text);
        findViewById(R.id.save_btn).setOnClickListener(v -> doSaveClick());

        mRelationLayout = findViewById(R.id.hh_relation_layout);
        mRelationLine = findViewById(R.id.hh_relation_line);
        mRelationText = findViewById(R.id.hh_relation_text);

        // The relation row is optional in the layout, so every use of it is null-checked.
        if (mRelationLayout != null) {
            mRelationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRelation();
                }
            });
        }

        mPhoneLayout = findViewById(R.id.hh_phone_layout);
        mPhoneLine = findViewById(R.id.hh_phone_line);
        mPhone = findViewById(R.id.hh_phone_text);

        mIdCardLayout = findViewById(R.id.hh_member_edit_id_card);
        mIdCardText = findViewById(R.id.hh_id_card_text);

        mImgRelation = findViewById(R.id.hh_relation_img);
        mImgSex = findViewById(R.id.hh_sex_img);
        mImgBirthday = findViewById(R.id.hh_birthday_img);
    }

    private void hideRelation() {
        if (mRelationLayout != null) mRelationLayout.setVisibility(View.GONE);
        if (mRelationLine != null) mRelationLine.setVisibility(View.GONE);
    }

    private void showRelation() {
        String[] relations = getRelations(mUserInfo);
        HHUIBottomSheet.BottomListSheetBuilder builder = new HHUIBottomSheet.BottomListSheetBuilder(this);
        // Cancel is added after the relations, so its position equals relations.length; with 3
        // relations it is at 3, which the check below drops.
        if (relations != null && relations.length > 0) {
            for (String relation : relations) {
                builder.addItem(relation);
            }
        }
        builder.addItem("取消");
        builder.setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
            dialog.dismiss();
            if (position >= relations.length) return;
            String result = relations[position];
            // Picking "其他" leaves the current sex as it is; any other relation sets the sex that
            // matches it.
            if (!TextUtils.equals(result, "其他")) {
                checkSexAfterRelation(result);
            }
            bindRelation(result);
        }).build().show();
    }

    private String[] getRelations(HHUserPro userInfo) {
        if (userInfo == null) {
            return HHRelationConfig.getAllRelations(this);
        }

        // Verified members only get the relation list that matches their own sex; a sex of "女"
        // picks the women's list and any other value picks the male list.
        if (userInfo.auth) {
            if (TextUtils.equals(userInfo.sex, "女")) {
                return HHRelationConfig.getWomenRelations(this);
            } else {
                return HHRelationConfig.getMaleRelations(this);
            }
        }

        return HHRelationConfig.getAllRelations(this);
    }

    private void checkSexAfterRelation(String relation) {
        String[] maleRelations = HHRelationConfig.getMaleRelations(this);
        String[] otherRelations = HHRelationConfig.getOtherRelations(this);
        // Relations in the "other" list return early without changing sex; for the rest, a match
        // in the male list binds "男" and anything else binds "女".
        for(String other : otherRelations) {
            if (TextUtils.equals(relation, other)) return;
        }
        boolean isMale = false;
        for (String max: maleRelations) {
            if (TextUtils.equals(relation, max)) {
                isMale = true;
            }
        }

        if (isMale) {
            bindSex("男");
        } else {
            bindSex("女");
        }
    }

    private void bindRelation(String relationName) {
        if (mRelationText != null) {
            // The name shown comes from RealNameHelper, given the picked relation and the member's
            // pid, which is null when adding a new member.
            String pid = mUserInfo == null ? null : mUserInfo.pid;
            String name = RealNameHelper.getRelation(this, relationName, pid);

            mRelationText.setText(name);
            mRelationText.setTextColor(ContextCompat.getColor(this, R.color.hp_black_33));
            // Only set when the relation row exists, so a missing row never counts as a chosen
            // relation.
            haveRelation = true;
        }
    }

    private void showSex() {
        HHUIBottomSheet.BottomListSheetBuilder builder = new HHUIBottomSheet.BottomListSheetBuilder(this);
        builder.addItem("男");
        builder.addItem("女");
        builder.addItem("取消");
        builder.setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
            dialog.dismiss();
            // Positions 0 and 1 map to "男" and "女"; position 2 is cancel.
            if (position >= 2) return;
            if (position == 0) {
                bindSex("男");
            } else {
                bindSex("女");
            }
        }).build().show();
    }

    private void bindSex(String sex) {
        if (TextUtils.isEmpty(sex)) return;
        haveSex = true;
        mSex.setText(sex);
        mSex.setTextColor(getTextColor());
    }

    private int getTextColor() {
        // Verified members' values use the hint color, matching their locked fields; all others
        // use the normal black.
        return ContextCompat.getColor(this, isAuth(mUserInfo) ? R.color.hp_hint : R.color.hp_black_33);
    }

    private void showDatePicker() {
        // The keyboard is closed before the picker shows, so it does not stay open from the name
        // field.
        HHUIUtils.closeSoftKeyboard(mName);
        Calendar startDate = Calendar.getInstance();
        // Months are zero-based, so this opens the picker on 1 January 1985, and choices run from
        // 23 January 1900 to today.
        startDate.set(1985, 0, 1);

        Calendar rangStart = Calendar.getInstance();
        rangStart.set(1900, 0, 23);

        Calendar rangEnd = Calendar.getInstance();

        new TimePickerBuilder(this, (date, index) -> {
            // The picked date is formatted with HHDateUtils.formatDay, then bound, which also
            // marks the birthday as given.
            bindBirthday(HHDateUtils.formatDay(date));
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false) // 是否只显示中间选中项的label文字
                .setDividerColor(0xFF444444)
                .setDate(startDate)
                .setRangDate(rangStart, rangEnd)
                .setDecorView(null)
                .build()
                .show();
    }

    private void bindBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) return;
        haveAge = true;
        mAge.setText(birthday);
        mAge.setTextColor(getTextColor());
    }

    protected void initData() {
        Serializable temp = getIntent().getSerializableExtra("HH.USER");
        if (temp instanceof HHUserPro) {
            mUserInfo = (HHUserPro) temp;
            // The placeholder name "请完善信息以发起呼叫" is treated as empty, so the user must type a real
            // name.
            if (!TextUtils.isEmpty(mUserInfo.name) && !TextUtils.equals(mUserInfo.name, "请完善信息以发起呼叫")) {
                mName.setText(mUserInfo.name);
            }
            // A birthday of 0 means none is stored, so the field stays unbound and must be picked.
            if (mUserInfo.birthday != 0) {
                bindBirthday(HHDateUtils.formatDay(mUserInfo.birthday));
            }
            bindSex(mUserInfo.sex);
            bindRelation(mUserInfo.relation);
            mPhone.setText(mUserInfo.phoneNum);
        } else {
            setTitle("添加成员");
        }
        getIntent().getBooleanExtra("hh.edit.no.call", false);
        updatePhoneUI();
        authLayout();
    }

    private void authLayout() {
        if (isAuth(mUserInfo)) {
            mIdCardLayout.setVisibility(View.VISIBLE);
            // Keeps the first 3 and last 4 characters with 11 asterisks between them, so an
            // 18-character ID prints as 18 characters; cardInfo needs at least 4 characters here.
            mIdCardText.setText(String.format("%s***********%s",mUserInfo.cardInfo.substring(0, 3),
                    mUserInfo.cardInfo.substring(mUserInfo.cardInfo.length() - 4)));
            // Name, sex and birthday are locked for verified members, while relation and phone
            // stay editable.
            mName.setEnabled(false);
            mSexLayout.setEnabled(false);
            mAgeLayout.setEnabled(false);
            mAge.setEnabled(false);
            mSex.setEnabled(false);
            mImgBirthday.setVisibility(View.GONE);
            mImgSex.setVisibility(View.GONE);
        } else {
            mIdCardLayout.setVisibility(View.GONE);
        }
    }

    private void updatePhoneUI() {
        // Account logins have no relation row, and canSubmit skips the relation check for them.
        if (isAccountLogin()) {
            hideRelation();
        }

        // The phone row is shown only when the member being edited is the logged-in user.
        if (isSelf(mUserInfo)) {
            if (mPhoneLayout != null) mPhoneLayout.setVisibility(View.VISIBLE);
            if (mPhoneLine != null) mPhoneLine.setVisibility(View.VISIBLE);
            if (mPhone != null && !TextUtils.isEmpty(mUserInfo.phoneNum)) {
                mPhone.setText(mUserInfo.phoneNum);
            }
        }
    }

    /**
     * The four helpers below return false for a null user and log and return false on any
     * exception.
     */
    private boolean isAccountLogin() {
        UserExtension user = Caches.getUserInfo(this);
        if (user == null) return false;
        try {
            return user.isAccount;
        } catch (Exception e) {
            Logger.e("isAccountLogin error:" + e.getMessage());
        }
        return false;
    }

    private boolean isAccount(HHUserPro user) {
        if (user == null) return false;
        try {
            return user.isAccount;
        } catch (Exception e) {
            Logger.e("isAccount error:" + e.getMessage());
        }
        return false;
    }

    private boolean isSelf(HHUserPro user) {
        if (user == null) return false;
        try {
            // The member's uuid is compared as a string with the UUID cached for this device.
            return TextUtils.equals(String.valueOf(user.uuid), Caches.getUUID(this));
        } catch (Exception e) {
            Logger.e("isSelf error:" + e.getMessage());
        }
        return false;
    }

    private boolean isAuth(HHUserPro user) {
        if (user == null) return false;
        try {
            return user.auth;
        } catch (Exception e) {
            Logger.e("isAuth error:" + e.getMessage());
        }
        return false;
    }

    private HHUpdateController getController() {
        // Created once and reused, so doCall can read the mData of the same controller that ran
        // the add request.
        if (mDataController == null) {
            mDataController = new HHUpdateController(this);
        }
        return mDataController;
    }

    private void doSaveClick() {
        // A missing mUserInfo means this is a new member, so the controller adds one instead of
        // updating.
        if (canSubmit()) {
            mTips.showProgress(this);
            if (mUserInfo == null) {
                getController().addMember(getSubmitBody(), mNetListener);
            } else {
                getController().update(getSubmitBody(), mNetListener);
            }
        }
    }

    private void doCallClick() {
        if (canSubmit()) {
            mTips.showProgress(this);
            if (mUserInfo == null) {
                getController().addMember(getSubmitBody(), mCallNetListener);
            } else {
                getController().update(getSubmitBody(), mCallNetListener);
            }
        }
    }

    private void doCall() {
        // After an add, the new member comes from the controller, since mUserInfo was null up to
        // now.
        if (mUserInfo == null) mUserInfo = getController().mData;
        if (mUserInfo != null) {
            // The call is placed only once CallPermission grants it; permission results reach it
            // through onRequestPermissionsResult.
            CallPermission.getInstance().start(this, new CallPermission.CallPermissionResult() {
                @Override
                public void startCall() {
                    CallVerify.call(MemberInfoAct.this, mUserInfo.uuid);
                    finish();
                }
            });
        }
    }

    private HashMap<String, Object> getSubmitBody() {
        HashMap<String, Object> map = new HashMap<>();
        if (mName.getText() != null) {
            map.put("name", mName.getText().toString().trim());
        }
        // Sex and birthday are sent as their displayed text, so the formatDay output and the sheet
        // labels are what the server receives.
        map.put("sex", mSex.getText());
        map.put("birthday", mAge.getText());
        if (mUserInfo != null) {
            map.put("uuid", mUserInfo.uuid);
        }
        // The relation is sent only when one was picked, so an unpicked row's default text is
        // never sent.
        if (haveRelation && mRelationText != null) {
            map.put("relation", mRelationText.getText());
        }

        // The phone is sent only when it is not blank after trimming.
        if (mPhone != null && !TextUtils.isEmpty(mPhone.getText().toString().trim())) {
            map.put("phoneNum", mPhone.getText().toString().trim());
        }
        return map;
    }

    private boolean canSubmit() {
        if (TextUtils.isEmpty(mName.getText())) {
            mTips.errorTips(this, "名字不能为空");
            return false;
        }

        // 本人或账号登录（关系栏已隐藏）无需选择关系，其他成员必须选择关系
        if (!(mUserInfo != null && isSelf(mUserInfo) || haveRelation || isAccountLogin())) {
            mTips.errorTips(this, "请选择关系");
            return false;
        }

        if (!haveSex) {
            mTips.errorTips(this, "请选择性别");
            return false;
        }

        if (!haveAge) {
            mTips.errorTips(this, "请选择生日");
            return false;
        }

        // The 11-character phone check applies only to the user's own record when their product
        // allows expert calls.
        if (isSelf(mUserInfo) && isCanExpertCall() && mPhone != null && mPhone.getText().toString().trim().length() != 11) {
            mTips.errorTips(this, "请输入正确手机号码");
            return false;
        }

        return true;
    }
    private boolean isCanExpertCall() {
        // Needs both the member and its product to be present; if either is missing, expert calls
        // count as not allowed.
        return mUserInfo != null && mUserInfo.product != null && mUserInfo.product.canOrderExpert;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the permission result to the CallPermission singleton so a call waiting on it can
        // go ahead.
        CallPermission.getInstance().permissionResult();
    }
}
