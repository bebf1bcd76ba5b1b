/*
 * Shows the price for a video doctor service renewal or purchase, or for a single remote ECG
 * reading, lets the user pay through WeChat or Alipay, and then confirms the order. The type extra
 * from the launching intent selects the case. It decides which price is requested in initData, the
 * labels, the order endpoint and how the outcome is reported. Work done by threadUtils, the Alipay
 * thread, the polling TimerTask and the notification observer reports back by posting message
 * codes to the handler, which updates views on the main thread. A WeChat payment returns through
 * onNewIntent to onResp, and an Alipay payment returns as the ALIPAY_RESULT message.
 */
package com.selbetor.ecgvideo.wxapi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.ecgbtutil.ExecutorThreadUtils;
import com.selbetor.ecgvideo.galmenix.CallSelectorAct;
import com.selbetor.ecgvideo.service.BaseNotifyObserver;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_other.SelbeTorCompanySet;
import com.selbetor.interfaces.inter_third.SelbeTorHHAccount;
import com.selbetor.model.domain.enumutil.CompanySettingConstant;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.CompanySetting;
import com.selbetor.model.domain.model.HHAccount;
import com.selbetor.model.domain.model.PayResult;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.util.DataUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 微信支付回调页
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, View.OnClickListener, Observer {
    /**
     * Created in onCreate with the app id; it both sends pay requests and passes callback intents
     * on to onResp.
     */
    private IWXAPI wxAPI;
    /**
     * Flow selector read from the intent: 0 or 1 is a renewal or new account, 2 is a video doctor
     * purchase and 3 is the remote ECG reading fee.
     */
    private int type = 0;
    private TextView inputMoney;
    private TextView moneyNameTV;
    private TextView moneyTV;
    private TextView discriTV;
    /**
     * Treated as mutually exclusive choices, kept so by hand in onClick; WeChat starts checked in
     * initData.
     */
    private CheckBox wxCB, aliCB, unionCB;
    /**
     * Message codes for the handler; each value must stay distinct because the switch dispatches
     * on msg.what alone.
     */
    public final int NET_WORK_FAILED = 3;//网络请求失败
    public final int WXPAY_ID = 5;
    public final int ALIPAY_START_CLIENT = 6;
    public final int ALIPAY_RESULT = 7;
    public final int PAY_SWITCH = 10;
    private final int GET_COMPANY_SET_SUCCESS = 220;
    private final int GET_COMPANY_SET_FAILED = 221;
    private final int PAYORDER_SERVER_SUCCESS = 200;
    private final int OVER_ORDER_STATE_SUCCESS = 300;
    private final int OVER_ORDER_STATE_FAILED = 301;
    private final int GET_PRICE_VIDEO_SUCCESS = 210;
    private final int GET_PRICE_VIDEO_FAILED = 211;
    private String idCardNo;
    private TextView titleTV;
    private Button recharBtn;
    /**
     * Order number taken from out_trade_no in the server order, set by doStartWeiXin or by the
     * Alipay thread; in type 3 it is returned to the caller under the PATIENT_IDCARDNO extra.
     */
    private String orderId;
    /**
     * Progress dialog for order creation and order polling; it stays null until the first order,
     * so every handler case checks it before dismissing.
     */
    private ProgressDialog mLoadingDialog = null;
    /**
     * The shown price times 100; for example a shown price of 298 gives 29800.0, which is later
     * cast to int for the order request.
     */
    private double rechargeMoney = 0.0;
    private ExecutorThreadUtils threadUtils;
    private String userIdCardNo;
    /**
     * Polling state created by showProgressDialog; count is the number of poll runs made so far.
     */
    private OrderDealTimeTask orderDTask;
    private Timer timer;
    private int count = 0;
    private CompanySetting comSet;
    /**
     * Main-thread receiver for every result code; each case first returns if the activity is
     * finishing, so no dialog or view is touched after finish.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_COMPANY_SET_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    // loaDialog was shown by initData before the fee request; the fee value
                    // becomes the text that onClick later parses as the amount.
                    loaDialog.dismiss();
                    final CompanySetting com = (CompanySetting) msg.obj;
                    moneyNameTV.setText("单次费用：");
                    inputMoney.setText(com.getValue());
                    break;
                case GET_COMPANY_SET_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    break;
                case PAY_SWITCH:
                    if (isFinishing()) {
                        return;
                    }
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    // Text posted by the Alipay thread when the alipayEnable setting is present
                    // but not "true"; an empty text shows no dialog.
                    String payS = (String) msg.obj;
                    if (!TextUtils.isEmpty(payS)) {
                        noticeDialog(payS);
                    }
                    break;
                //支付宝支付结果
                case ALIPAY_RESULT:
                    if (isFinishing()) {
                        return;
                    }
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Type 3 hands the result straight back to the caller together with the
                        // order number; other types confirm the order by polling the account
                        // through showProgressDialog.
                        if (type == 3) {
                            Intent intent = new Intent();
                            intent.putExtra("msgType", "success");
                            intent.putExtra("PATIENT_IDCARDNO", orderId);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            showProgressDialog();
                        }
                    } else {
                        if (type == 3) {
                            Intent intent = new Intent();
                            intent.putExtra("msgType", "failed");
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtil.showShort(WXPayEntryActivity.this, "支付失败");
                        }
                    }
                    break;
                //服务器创建订单成功
                case WXPAY_ID:
                    if (isFinishing()) {
                        return;
                    }
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    // Server order data for WeChat; a null result or one named error_occur makes
                    // doStartWeiXin do nothing, leaving only the dismissed dialog.
                    ResultPassHelper result = (ResultPassHelper) msg.obj;
                    doStartWeiXin(result);
                    break;
                case ALIPAY_START_CLIENT:
                    if (isFinishing()) {
                        return;
                    }
                    if (mLoadingDialog != null) {
                        // Posted just before the Alipay client opens, so the order-creation dialog
                        // does not stay on screen over it.
                        mLoadingDialog.dismiss();
                    }
                    break;
                case NET_WORK_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    ToastUtil.showShort(WXPayEntryActivity.this, "请求失败，请稍候重试");
                    break;
                case PAYORDER_SERVER_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    // Type 2 keeps the loading dialog and waits for the polling result; the other
                    // types treat this server notification as completion and close.
                    if (type == 2) {
                        loaDialog.setLoadText("正在获取视频医生服务信息");
                    } else {
                        loaDialog.dismiss();
                        ToastUtil.showShort(WXPayEntryActivity.this, "视频医生服务续费成功");
                        finish();
                    }
                    break;
                case OVER_ORDER_STATE_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    loaDialog.dismiss();
                    // Stops further poll runs; a cancelled Timer cannot be reused, which is why
                    // showProgressDialog creates a new one each time.
                    if (timer != null) {
                        timer.cancel();
                    }
                    // Type 2 offers to start a video call through callVDialog and loginHH; the
                    // other types show a toast and finish.
                    if (type == 2) {//call Video
                        callVDialog("您已开通的视频医生，是否拨打视频医生？");
                    } else {
                        ToastUtil.showShort(WXPayEntryActivity.this, "视频医生服务购买成功");
                        finish();
                    }
                    break;
                case OVER_ORDER_STATE_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    loaDialog.dismiss();
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (type == 0 || type == 1) {//renewal or new account
                        finishDialog("由于网络原因，您的订单没有更新成功，请您联系客服");
                    } else {
                        finishDialog("由于网络原因，视频医生开通失败，请重新登录或者联系客服！");
                    }
                    break;
                case GET_PRICE_VIDEO_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    CompanySetting com1 = (CompanySetting) msg.obj;
                    // Sets the labels and the amount text for each type; in type 2 the amount view
                    // is hidden but still holds the value that onClick reads, so a value of 365
                    // shows only as 年服务费：365元/年.
                    if (type == 0 || type == 1) {//renewal or new account
                        moneyNameTV.setText("7*24小时视频医生服务，年服务费");
                        inputMoney.setText(com1.getValue());
                        String notes = com1.getNote().replace("DTP和缓", "视频医生服务续费价格");
                        discriTV.setText(notes);
                    }
                    if (type == 3) {//telemedicine
                        moneyNameTV.setText("专家读图，单次服务费");
                        inputMoney.setText(com1.getValue());
                    }
                    if (type == 2) {//for call Video
                        moneyNameTV.setText("7*24小时视频医生服务");
                        inputMoney.setText(com1.getValue());
                        inputMoney.setVisibility(View.GONE);
                        moneyTV.setVisibility(View.GONE);
                        discriTV.setText("年服务费：" + com1.getValue() + "元/年");
                    }
                    break;
                case GET_PRICE_VIDEO_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    // Without a price nothing can be charged, so finishDialog is used instead of a
                    // toast.
                    finishDialog("由于网络等原因，不能充值，请稍候重试！");
                    break;
            }
        }
    };

    /**
     * wxAPI is created before handleIntent so that a launch carrying a WeChat response reaches
     * onResp. threadUtils is built before initData because initData sends the price request
     * through it. The observer registration here pairs with the removal in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        wxAPI = WXAPIFactory.createWXAPI(this, CommUtils.WXapp_id);
        wxAPI.handleIntent(getIntent(), this);
        userIdCardNo = PreferUtils.getIntance().getIdCardNo();
        type = getIntent().getIntExtra("type", 0);
        initView();
        idCardNo = PreferUtils.getIntance().getIdCardNo();
        threadUtils = new ExecutorThreadUtils(handler);
        initData();
        BaseNotifyObserver.getInstance().addObserver(this);
    }

    /**
     * Binds the views and routes the three checkboxes and the pay button to onClick.
     */
    private void initView() {
        titleTV = findViewById(R.id.title_name);
        inputMoney = findViewById(R.id.rech_d_money);
        moneyNameTV = findViewById(R.id.rech_d_name);
        discriTV = findViewById(R.id.rech_d_discription);
        recharBtn = findViewById(R.id.rech_d_pay);
        moneyTV = findViewById(R.id.rech_d_moneytv);
        wxCB = findViewById(R.id.pay_cb_wx);
        aliCB = findViewById(R.id.pay_cb_ali);
        unionCB = findViewById(R.id.pay_cb_uni);
        wxCB.setOnClickListener(this);
        aliCB.setOnClickListener(this);
        unionCB.setOnClickListener(this);
        recharBtn.setOnClickListener(this);
    }

    /**
     * Resets the choice to WeChat and requests the price for the type: types 0 to 2 share
     * obtainHHRenewPrice, and type 3 asks for the checkWithThirdPartyFee setting. With no network
     * it stops before making any request.
     */
    private void initData() {
        wxCB.setChecked(true);
        aliCB.setChecked(false);
        unionCB.setChecked(false);
        if (!CommUtils.isNetWorkConnected(WXPayEntryActivity.this)) {
            finishDialog("网络不可用");
            return;
        }
        if (type == 2) {//视频医生服务购买
            titleTV.setText("视频医生服务");
            recharBtn.setText("立即购买");
        }
        if (type < 3) {
            loaDialog.show();
            threadUtils.obtainHHRenewPrice();
        }
        if (type == 3) {
            titleTV.setText("远程心电咨询服务");
            recharBtn.setText("立即支付");
            loaDialog.show();
            threadUtils.obtainComSystem("checkWithThirdPartyFee");
        }
    }

    /**
     * In type 3 the caller receives msgType failed; other types just close.
     */
    public void onBack(View view) {
        if (type == 3) {
            Intent intent = new Intent();
            intent.putExtra("msgType", "failed");
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Every key-down event, whatever its keyCode, sets a failed result and finishes; super is
     * reached only for other actions.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            intent.putExtra("msgType", "failed");
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters so that BaseNotifyObserver stops calling update on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseNotifyObserver.getInstance().deleteObserver(this);
    }

    /**
     * On the pay button the shown amount is parsed and scaled by 100. Types 1 and 2 then pass
     * through the statement dialog, while types 0 and 3 pay directly with the selected method.
     * When the third checkbox is the one selected, neither branch matches and the user is asked to
     * choose a method.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rech_d_pay) {
            String money = inputMoney.getText().toString().trim();
            if (!CommUtils.isNetWorkConnected(WXPayEntryActivity.this)) {
                ToastUtil.showShort(WXPayEntryActivity.this, "网络不可用");
                return;
            }
            rechargeMoney = Double.valueOf(money) * 100;
            if (type == 1 || type == 2) {//renewal and open account
                //声明内容
                showStateegment();
                return;
            }
            if (wxCB.isChecked()) {
                if (!wxAPI.isWXAppInstalled()) {
                    wxCB.setChecked(false);
                    noticeDialog("您的手机没有安装微信");
                    return;
                }
                // The cast drops any fraction, so 29800.0 becomes 29800.
                getServerWXPay((int) rechargeMoney);
            } else if (aliCB.isChecked()) {
                getServerAliPay((int) rechargeMoney);
            } else {
                noticeDialog("请选择支付方式");
            }
        } else if (v.getId() == R.id.pay_cb_ali) {
            aliCB.setChecked(true);
            wxCB.setChecked(false);
            unionCB.setChecked(false);
        } else if (v.getId() == R.id.pay_cb_uni) {
            unionCB.setChecked(true);
            aliCB.setChecked(false);
            wxCB.setChecked(false);
        } else if (v.getId() == R.id.pay_cb_wx) {
            wxCB.setChecked(true);
            aliCB.setChecked(false);
            unionCB.setChecked(false);
            if (!wxAPI.isWXAppInstalled()) {
                wxCB.setChecked(false);
                noticeDialog("您的手机没有安装微信");
                return;
            }
            // The app is registered with WeChat when WeChat is picked, after confirming the WeChat
            // client is installed.
            wxAPI.registerApp(CommUtils.WXapp_id);
        }
    }

    /**
     * Builds a PayReq from the server's JSON order and hands it to WeChat. out_trade_no is
     * optional and is stored in orderId. Any other missing field throws JSONException, which is
     * printed, and then no request is sent.
     */
    protected void doStartWeiXin(ResultPassHelper result) {
        if (result == null) {
            return;
        }
        if ("error_occur".equals(result.getName())) {
            return;
        }
        try {
            JSONObject orderInfo = new JSONObject(result.getValue());
            PayReq request = new PayReq();
            if (orderInfo.has("out_trade_no")) {
                orderId = orderInfo.getString("out_trade_no");
            }
            request.appId = orderInfo.getString("appid");
            request.partnerId = orderInfo.getString("partnerid");
            request.prepayId = orderInfo.getString("prepayid");
            request.nonceStr = orderInfo.getString("noncestr");
            request.timeStamp = orderInfo.getString("timestamp");
            request.packageValue = orderInfo.getString("package");
            request.sign = orderInfo.getString("sign");
            wxAPI.sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the order dialog and asks threadUtils for a server order; types 0, 1 and 2 all send
     * order type 2, and type 3 sends 3.
     */
    private void getServerWXPay(final int money) {
        mLoadingDialog = ProgressDialog.show(this, "", "正在创建订单, 请稍候...", true);
        int type_temp = (type == 3) ? 3 : 2;
        threadUtils.obtainVDPayOrder(type_temp, money);
    }

    /**
     * Runs the whole Alipay flow on a new thread because the network calls and PayTask.payV2
     * block; each outcome returns to the handler as a message.
     */
    private void getServerAliPay(final int money) {
        mLoadingDialog = ProgressDialog.show(this, "", "正在创建订单, 请稍候...", true);
        new Thread(() -> {
            try {
                final AuthToken authToken = CommUtils.refreshToken();
                SelbeTorCompanySet wmd = NetWorkUtil.getInstance().create(SelbeTorCompanySet.class);
                Call<CompanySetting> getAlipState = wmd.getByShortName(NetWorkUtil.bear
                        + authToken.getAccess_token(), CompanySettingConstant.alipayEnable.name());
                comSet = getAlipState.execute().body();
                // A null setting body lets payment go on; only a present value other than "true"
                // stops it.
                if (comSet != null && !"true".equals(comSet.getValue())) {
                    Message msg = handler.obtainMessage(PAY_SWITCH);
                    msg.obj = "由于系统维护暂不支持支付宝支付，请选择其它方式进行充值";
                    handler.sendMessage(msg);
                    return;
                }
                ResultPassHelper response = null;
                SelbeTorHHAccount wmd2helth = NetWorkUtil.getInstance().create(SelbeTorHHAccount.class);
                Call<ResultPassHelper> getCaller = null;
                // Picks the endpoint by type: 2 uses the purchase order, 3 uses an order with a
                // fixed service name, and all others use the renewal order.
                if (type == 2) {//视频医生购买
                    getCaller = wmd2helth.getPurchaseAlipayOrder(NetWorkUtil.bear
                            + authToken.getAccess_token(), userIdCardNo, money);
                } else if (type == 3) {//telemedicine
                    getCaller = wmd2helth.getAlipayOrder(NetWorkUtil.bear + authToken.getAccess_token(),
                            userIdCardNo, money, "专家读图");
                } else {//renewal or new account
                    getCaller = wmd2helth.getAlipayOrder(NetWorkUtil.bear
                            + authToken.getAccess_token(), userIdCardNo, money);
                }
                response = getCaller.execute().body();
                // A null body and a name other than success are both reported as a network
                // failure.
                if (response == null) {
                    handler.sendEmptyMessage(NET_WORK_FAILED);
                    return;
                }
                if (!"success".equals(response.getName())) {
                    handler.sendEmptyMessage(NET_WORK_FAILED);
                    return;
                }
                handler.sendEmptyMessage(ALIPAY_START_CLIENT);
                PayTask alipay = new PayTask(WXPayEntryActivity.this);
                final Map<String, String> orderMap = DataUtil.str2Map(response.getValue());
                Map<String, String> innerMap = new HashMap<>();
                // out_trade_no is moved out of the map into orderId, and the remaining pairs are
                // rebuilt into the order string passed to payV2.
                for (String key : orderMap.keySet()) {
                    if (key.equals("out_trade_no")) {
                        orderId = orderMap.get(key);
                        Log.e("TAG", "for orderId  " + orderId);
                    } else {
                        // A null value throws here, and the catch below reports it as
                        // NET_WORK_FAILED.
                        innerMap.put(key, Objects.requireNonNull(orderMap.get(key)));
                    }
                }
                String orderInfo = DataUtil.mapToString(innerMap, false);
                // 支付接口需在子线程中调用
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msgX = handler.obtainMessage(ALIPAY_RESULT);
                msgX.obj = result;
                handler.sendMessage(msgX);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(NET_WORK_FAILED);
            }
        }).start();
    }

    /**
     * WeChat returns its result by starting this activity again. setIntent keeps getIntent
     * current, and handleIntent passes the response on to onResp.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * Only responses of type 5, which the code treats as payment, are handled. errCode 0 counts as
     * success: type 3 returns the order number to the caller, and other types start polling. Any
     * other listed code is shown in a notice dialog.
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.e("TAG", "微信onResp orderId = " + orderId + "  errCode:" + resp.errCode);
        if (resp.getType() == 5) {//wei xin pay
            String content = "";
            switch (resp.errCode) {
                case 0:
                    content = "支付成功";
                    break;
                case -1:
                    content = "支付失败，原因：一般错误";
                    break;
                case -2:
                    content = "用户取消";
                    break;
                case -3:
                    content = "发送失败";
                    break;
                case -4:
                    content = "认证被否决";
                    break;
                case -5:
                    content = "不支持错误";
                    break;
            }
            if ("支付成功".equals(content)) {
                if (type == 3) {
                    Intent intent = new Intent();
                    intent.putExtra("PATIENT_IDCARDNO", orderId);
                    intent.putExtra("msgType", "success");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showProgressDialog();
                }
            } else {
                noticeDialog(content);
            }
        }
    }

    /**
     * Statement dialog for types 1 and 2. Agreeing continues with the selected method, and
     * cancelling closes the page. Because it is not cancelable, one of the two buttons must be
     * chosen.
     */
    private void showStateegment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("友情提示");
        View custom = LayoutInflater.from(this).inflate(R.layout.dialog_statement, null);
        builder.setView(custom);
        builder.setPositiveButton("同意", (dialog, which) -> {
            if (wxCB.isChecked()) {
                if (!wxAPI.isWXAppInstalled()) {
                    wxCB.setChecked(false);
                    noticeDialog("您的手机没有安装微信");
                    return;
                }
                getServerWXPay((int) rechargeMoney);
                return;
            } else if (aliCB.isChecked()) {
                getServerAliPay((int) rechargeMoney);
            }
            dialog.dismiss();
        });
        builder.setNegativeButton("取消", (dialog, which) -> finish());
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Starts polling after a reported payment: the first run comes 500 ms later and then one every
     * 5000 ms, so runs fall at 0.5 s, 5.5 s, 10.5 s and so on.
     */
    private void showProgressDialog() {
        if (isFinishing()) {
            return;
        }
        //延迟轮巡服务
        timer = new Timer();
        orderDTask = new OrderDealTimeTask();
        timer.schedule(orderDTask, 500, 5000);
        mLoadingDialog = ProgressDialog.show(this, "", "正在更新订单，请稍候...", true);
    }

    //更新账户到期时间，检查是否有效
    class OrderDealTimeTask extends TimerTask {
        /**
         * Each run re-reads the account and stores it in the application and in the preferences,
         * then asks the server how many valid days remain. Thirty or more days posts success. A
         * null body, a name other than success, fewer days or an exception posts failure. Once
         * count passes 6, the run posts failure without making a request.
         */
        @Override
        public void run() {
            count++;
            if (count > 6) {//超过计时次数，计时服务结束
                handler.sendEmptyMessage(OVER_ORDER_STATE_FAILED);
                return;
            }
            AuthToken authToken = CommUtils.refreshToken();
            try {
                SelbeTorHHAccount wmd3Health = NetWorkUtil.getInstance().create(SelbeTorHHAccount.class);
                Call<HHAccount> getCaller2 = wmd3Health.getHHAccount(NetWorkUtil.bear + authToken.getAccess_token(), idCardNo);
                HHAccount hhAccount = getCaller2.execute().body();
                if (hhAccount == null) {
                    handler.sendEmptyMessage(OVER_ORDER_STATE_FAILED);
                    return;
                }
                ECGVideoApplication.getInstance().setHhAccount(hhAccount);
                // The hhId and user token saved here for idCardNo are what loginHH later reads to
                // log in.
                PreferUtils.getIntance().setHHUUid(idCardNo, hhAccount.getHhId());
                PreferUtils.getIntance().setHHUserToken(idCardNo, hhAccount.getUserToken());
                Call<ResultPassHelper> getResult = wmd3Health.checkDTPAccountExpiration(NetWorkUtil.bear
                        + authToken.getAccess_token(), userIdCardNo);
                //根据视频医生激活时间，判断订单处理是否成功
                ResultPassHelper result = getResult.execute().body();
                if (result == null) {
                    handler.sendEmptyMessage(OVER_ORDER_STATE_FAILED);
                    return;
                }
                if (!result.getName().equals("success")) {
                    handler.sendEmptyMessage(OVER_ORDER_STATE_FAILED);
                    return;
                }
                // parseInt throws on non-numeric text, which the catch turns into failure; for
                // example 45 passes and 12 fails the 30-day check.
                int dayCount = Integer.parseInt(result.getValue());
                if (dayCount < 30) {//有效天数不足，订单更新失败
                    handler.sendEmptyMessage(OVER_ORDER_STATE_FAILED);
                    return;
                }
                handler.sendEmptyMessage(OVER_ORDER_STATE_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(OVER_ORDER_STATE_FAILED);
            }
        }
    }

    /**
     * Logs into HHDoctor with the user token saved by the polling task; on success, loginForward
     * continues, and on error the message is shown as a toast.
     */
    private void loginHH() {
        loaDialog.show();
        HHDoctor.login(this, PreferUtils.getIntance().getHHUserToken(idCardNo), new HHLoginListener() {
            @Override
            public void onSuccess() {
                loginForward();
            }

            @Override
            public void onError(String msg) {
                if (!isFinishing()) {
                    loaDialog.dismiss();
                }
                ToastUtil.showShort(WXPayEntryActivity.this, msg);
            }
        });
    }

    /**
     * Called from the login callback; it closes both dialogs and opens CallSelectorAct in place of
     * this page.
     */
    private void loginForward() {
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        loaDialog.dismiss();
        Intent intent = new Intent(WXPayEntryActivity.this, CallSelectorAct.class);
        startActivity(intent);
        finish();
    }

    /**
     * Called by BaseNotifyObserver and only posts a message, so all UI work stays in the handler.
     * The renewal and purchase completion subjects both map to PAYORDER_SERVER_SUCCESS. Any other
     * object or subject is ignored.
     */
    @Override
    public void update(Observable event, Object object) {
        if (object instanceof AppNotificationMessage) {
            AppNotificationMessage msg = (AppNotificationMessage) object;
            if (msg.getSubject().equals("Renew_DTP_Service_Msg")) {//续费订单处理完成
                handler.sendEmptyMessage(PAYORDER_SERVER_SUCCESS);
            }
            if (msg.getSubject().equals("Purchase_DTP_Service_Msg")) {//购买订单处理完成
                handler.sendEmptyMessage(PAYORDER_SERVER_SUCCESS);
            }
        }
    }

    /**
     * Asks whether to start a video call: confirming logs in through loginHH, cancelling closes
     * the page, and back cannot dismiss the dialog.
     */
    protected void callVDialog(String mess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("友情提示");
        builder.setMessage(mess);
        builder.setPositiveButton("确定", (dialog, which) -> {
            loginHH();
            dialog.dismiss();
        });
        builder.setNegativeButton("取消", (dialog, which) -> {
            finish();
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 分享应用推荐链接到微信好友
     */
    private void send2WX() {
        if (!wxAPI.isWXAppInstalled()) {
            ToastUtil.showShort(WXPayEntryActivity.this, "您还未安装微信");
            return;
        }
        String url = "http://share.example/app";
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "及时心电";
        msg.description = "为您推荐一款智能十二导联心电图机软件，方便您随时测量心电图，同时还可为您提供7*24小时全年不间断的全职医生视频服务";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxAPI.sendReq(req);
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
