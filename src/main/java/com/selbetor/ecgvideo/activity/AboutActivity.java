/*
 * Shows app information and lets the user share a download link, dial the service line, open the
 * usage and privacy agreement pages, or cancel their account. onCreate wires every clickable view
 * to the single onClick dispatcher, registers with the WeChat API and starts an asynchronous fetch
 * of the registered user into regUser. The share sheet built by showCommentDailog sends its
 * buttons back into onClick, which closes the sheet before sharing by WeChat chat, WeChat timeline
 * or SMS. Account cancellation needs regUser to have arrived first; on server success it tears
 * down local sessions and data and closes the task.
 */
package com.selbetor.ecgvideo.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.HHDoctor;
import com.hyphenate.chat.EMClient;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.RegisteredUser;

import java.io.ByteArrayOutputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity implements IWXAPIEventHandler, View.OnClickListener {

    private TextView version;
    private TextView cellphone;
    private TextView appPrivateTV;
    private TextView appSignUpTV;
    private ImageView qrcodeImg;

    /**
     * Filled asynchronously by obtainUser and null until that response arrives; unRegUser refuses
     * to go on while it is null.
     */
    private RegisteredUser regUser;
    private AuthToken token;
    private String userId;

    //微信
    private IWXAPI wxAPI;
    /**
     * Edge length in pixels of the square timeline thumbnail. createScaledBitmap is given this for
     * both sides, so a 300x200 drawable is stretched to 150x150 rather than keeping its ratio.
     */
    private final int THUMB_SIZE = 150;
    private ClipboardManager cm;
    private ClipData mClipData;

    /**
     * One dialog instance is reused: it is created once in onCreate and shown again on each tap of
     * the QR code image.
     */
    private AlertDialog dialog;
    private TextView shareWXChat, shareSMS, shareWXTimeline, shareCancel, shareQzone, shareQQ;

    private RelativeLayout unRegisterLyt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);

        version = (TextView) findViewById(R.id.about_version);
        cellphone = (TextView) findViewById(R.id.about_phone);
        appPrivateTV = (TextView) findViewById(R.id.about_app_private);
        appSignUpTV = (TextView) findViewById(R.id.about_app_signup);
        qrcodeImg = (ImageView) findViewById(R.id.about_app_downqrcode);
        unRegisterLyt = (RelativeLayout) findViewById(R.id.about_unregister_lyt);
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mClipData = ClipData.newPlainText("Label", "为您推荐一款智能十二导联心电图机软件，方便您随时测量心电图，同时还可为您提供7*24小时全年不间断的全职医生视频服务。http://share.example/app");

        // The third argument asks the SDK to check the app signature. handleIntent passes any
        // WeChat result carried by the launching intent to onReq or onResp on this activity.
        wxAPI = WXAPIFactory.createWXAPI(this, CommUtils.WXapp_id, true);
        wxAPI.handleIntent(getIntent(), this);

        PreferUtils.getIntance().getAnalyseVersion();
        version.setText("Version " + CommUtils.getLocalVersionName(this));

        // The dialog is built here with no content; showCommentDailog sets a freshly inflated view
        // on each show.
        dialog = new AlertDialog.Builder(this, R.style.AppTheme).create();

        cellphone.setText("400-000-0000");

        unRegisterLyt.setOnClickListener(this);
        appPrivateTV.setOnClickListener(this);
        appSignUpTV.setOnClickListener(this);
        qrcodeImg.setOnClickListener(this);
        cellphone.setOnClickListener(this);

        ECGVideoApplication.getInstance().logInfo();

        // token and userId must both be set before obtainUser runs, because it reads them to build
        // the authorized request.
        token = CommUtils.refreshToken();
        userId = PreferUtils.getIntance().getIdCardNo();
        obtainUser();
    }

    /**
     * 分享到聊天
     */
    private void send2WX() {
        // Without the WeChat app the request cannot be delivered, so the user only gets a toast
        // and nothing is sent.
        if (!wxAPI.isWXAppInstalled()) {
            ToastUtil.showShort(AboutActivity.this, "您还未安装微信");
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = "http://share.example/app";
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = "及时心电";
        msg.description = "为您推荐一款智能十二导联心电图机软件，方便您随时测量心电图，同时还可为您提供7*24小时全年不间断的全职医生视频服务";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession targets a chat conversation and carries no thumbnail, unlike the timeline
        // share.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxAPI.sendReq(req);
    }

    /**
     * 发送到朋友圈
     */
    private void send2WXTimeLine() {
        if (!wxAPI.isWXAppInstalled()) {
            ToastUtil.showShort(AboutActivity.this, "您还未安装微信");
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = "http://share.example/app";
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = "及时心电";
        msg.description = "为您推荐一款智能十二导联心电图机软件，方便您随时测量心电图，同时还可为您提供7*24小时全年不间断的全职医生视频服务";
        // The timeline post carries a thumbnail. The QR drawable is decoded and scaled to
        // THUMB_SIZE square, and the full-size original is recycled at once because only the
        // scaled copy is used.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.jsxd_qrcode);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        thumb.recycle();
        // Passing true lets bmpToByteArray recycle the scaled bitmap after encoding, so neither
        // bitmap outlives this method.
        msg.thumbData = bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxAPI.sendReq(req);
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Builds a transaction id from the type plus the current milliseconds. For example, "webpage"
     * at 1234567 ms gives "webpage1234567", and a null type gives just "1234567".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only share (send-message) responses produce a toast. Any other type is dropped silently.
        if (baseResp instanceof SendMessageToWX.Resp) {
            String result = null;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = "发送成功";
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    result = "发送失败，原因：一般错误";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "用户取消";
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    result = "发送失败";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "认证被否决";
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    result = "不支持错误";
                    break;
                // Codes not listed above leave result null before the toast call.
                default:
                    break;
            }

            ToastUtil.showShort(this, result);
        }
    }

    /**
     * Shows the reused dialog as a full-width sheet at the bottom of the screen with the
     * background half dimmed, inflating a new share layout each time. The share fields are rebound
     * to the new views on each call, so the identity checks in onClick match only the buttons of
     * the latest sheet.
     */
    private void showCommentDailog() {
        View commentView = View.inflate(this, R.layout.dialog_share, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();//必须写在设置内容之前
        //设置内容
        window.setContentView(commentView);
        //对话框大小适应屏幕
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Plain assignment replaces every flag already on the window with dim-behind alone, rather
        // than adding to them.
        attributes.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;//背景变暗
        attributes.dimAmount = 0.5f;
        window.setAttributes(attributes);

        shareCancel = (TextView) commentView.findViewById(R.id.share_cancel);
        shareWXChat = (TextView) commentView.findViewById(R.id.share_wx_chat);
        shareSMS = (TextView) commentView.findViewById(R.id.share_sms);
        shareWXTimeline = (TextView) commentView.findViewById(R.id.share_wx_timeline);

        shareWXTimeline.setOnClickListener(this);
        shareWXChat.setOnClickListener(this);
        shareSMS.setOnClickListener(this);
        shareCancel.setOnClickListener(this);
    }

    /**
     * Dispatches by comparing the clicked view's identity with each stored field. Each branch is a
     * separate if, but a view matches at most one field. Share buttons dismiss the sheet before
     * acting, and account cancellation goes through a confirmation dialog first.
     */
    @Override
    public void onClick(View v) {
        if (v == appSignUpTV) {
            //使用协议
            Intent intent = new Intent(AboutActivity.this, HTMLActivity.class);
            intent.putExtra("title", "agree");
            startActivity(intent);
        }
        if (v == appPrivateTV) {
            //隐私申明
            Intent intent = new Intent(AboutActivity.this, HTMLActivity.class);
            intent.putExtra("title", "private_agree");
            startActivity(intent);
        }
        if(v==shareCancel){
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        if(v==shareWXChat){
            if (dialog != null) {
                dialog.dismiss();
            }
            send2WX();
        }
        if(v==cellphone){
            Intent dialIntent =  new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + "400-000-0000"));//跳转到拨号界面，同时传递电话号码
            this.startActivity(dialIntent);
        }
        if(v==shareWXTimeline){
            if (dialog != null) {
                dialog.dismiss();
            }
            send2WXTimeLine();
        }
        if(v==qrcodeImg){
            showCommentDailog();
        }
        if(v==unRegisterLyt){
            noticeUnregisterDialog("您确定要注销账号吗？注销后不能继续使用，如需再次使用及时心电APP，请重新注册！");
        }
        if(v==shareSMS){
            if (dialog != null) {
                dialog.dismiss();
            }
            String sms = "为您推荐一款智能十二导联心电图机软件，方便您随时测量心电图，同时还可为您提供7*24小时全年不间断的全职医生视频服务。" +
                    "http://share.example/app";
            sendSMS(sms);
        }
    }

    /**
     * Opens a messaging app with the body filled in and no recipient, because the smsto: URI
     * carries no number.
     */
    public void sendSMS(String smsBody) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", smsBody);
        // setType clears the data URI set by the constructor, so the intent resolves by the
        // SMS/MMS type alone.
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
    }

    //微信分享需要一张缩略图，这里把bitmap转换为字节数组
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output bytes.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // The bitmap is recycled only after compress has written its bytes; a caller that passes
        // true must not use bmp afterwards.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    //注销账号
    private void noticeUnregisterDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("友情提示");
        builder.setMessage(content);
        builder.setPositiveButton("确定", (dialog, which) -> {
            dialog.dismiss();
            unRegUser();
        });

        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        // With cancelling turned off, the back key cannot close the prompt, so the user must press
        // a button. Only the confirm button goes on to unRegUser.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 获取用户信息
     */
    private void obtainUser() {
        // The request is authorized with the bearer prefix plus the current access token. A
        // non-2xx response or a network failure leaves regUser unchanged.
        NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
                .getRegisteredUser(NetWorkUtil.bear + token.getAccess_token(), userId)
                .enqueue(new Callback<RegisteredUser>() {
                    @Override
                    public void onResponse(Call<RegisteredUser> call, Response<RegisteredUser> response) {
                        if (!response.isSuccessful())
                            return;
                        // The body can be null even on success, and unRegUser then treats the user
                        // as not loaded.
                        regUser = response.body();
                    }

                    @Override
                    public void onFailure(Call<RegisteredUser> call, Throwable t) {

                    }
                });
    }

    /**
     * 注销用户
     */
    private void unRegUser() {
        // If the fetch has not finished or has failed, a new fetch starts and the user has to
        // confirm again later.
        if (regUser == null) {
            ToastUtil.showShort(AboutActivity.this, "获取用户信息失败，请稍后重试");
            obtainUser();
            return;
        }
        // The loading dialog stays up until one of the two callbacks dismisses it.
        loaDialog.show();
        // The account is cancelled by sending the user record with enabled set to false. The flag
        // is set before the request so that the body sent carries it.
        regUser.setEnabled(false);
        NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
                .updateRegisteredUser(NetWorkUtil.bear + token.getAccess_token(), regUser, true, userId)
                .enqueue(new Callback<RegisteredUser>() {
                    @Override
                    public void onResponse(Call<RegisteredUser> call, Response<RegisteredUser> response) {
                        loaDialog.dismiss();
                        if (!response.isSuccessful())
                            return;
                        // Local teardown runs only after the server accepts the update: chat
                        // logout, local database close, HHDoctor logout if signed in, then removal
                        // of all stored preferences.
                        EMClient.getInstance().logout(true);
                        ECGVideoApplication.getInstance().closeDB();
                        boolean loggedIn = HHDoctor.isLoggedIn(AboutActivity.this);
                        if (loggedIn) {
                            HHDoctor.logOut(AboutActivity.this);//退出联系
                        }
                        PreferUtils instance = PreferUtils.getIntance();
                        instance.removeAll();
                        ToastUtil.showShort(AboutActivity.this, "您帐号已注销成功！");
                        // finishAffinity closes this activity and every activity below it in the
                        // task, so the user leaves the app.
                        finishAffinity();
                    }

                    @Override
                    public void onFailure(Call<RegisteredUser> call, Throwable t) {
                        loaDialog.dismiss();
                    }
                });
    }
}
