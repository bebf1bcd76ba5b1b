package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat SDK's entry (a share/pay service that can't be had here). The WeChat
 * app counts as installed when the package manager knows "com.tencent.mm". Every request is kept
 * in {@link #lastReq} for tests and the start to read; nothing leaves the device. A pay request is
 * answered unpaid (cancelled by the user) to the handler that its API was given; only a test's own
 * {@link #respond} call can report anything else.
 */
public final class WXAPIFactory {

    /** The last request any API was asked to send. */
    public static volatile BaseReq lastReq;
    private static IWXAPIEventHandler lastHandler;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    /** Hands a response to the handler last given to handleIntent, as WeChat's return would; false without one. */
    public static boolean respond(BaseResp resp) {
        IWXAPIEventHandler handler = lastHandler;
        if (handler == null) {
            return false;
        }
        handler.onResp(resp);
        return true;
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private IWXAPIEventHandler handler;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /** Keeps the handler; an intent here never carries a response, so nothing is handled. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            this.handler = handler;
            lastHandler = handler;
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastReq = req;
            final IWXAPIEventHandler target = handler;
            if (req instanceof PayReq && target != null) {
                final PayResp resp = new PayResp();
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                new Handler(Looper.getMainLooper()).post(() -> target.onResp(resp));
            }
            return isWXAppInstalled();
        }
    }
}
