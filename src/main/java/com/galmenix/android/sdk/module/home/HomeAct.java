/*
 * Shows the home screen: a scrolling list of message cards behind a loading spinner, a member call
 * dialog over a fading backdrop, a real-name prompt and a more-functions menu. Data work goes to a
 * lazily created HomeViewModel, which calls back through OnHomeVMListener to set the card adapter,
 * scroll to new cards, open the call dialog and toggle the real-name tip. Refresh and card-message
 * listeners are registered in doOnCreate and cleared in release on destroy, along with the view
 * model and dialog. Login is checked after this setup; if it fails an error tip is shown and the
 * activity finishes.
 */
package com.galmenix.android.sdk.module.home;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.base.utils.HHStringUtils;
import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.call.CallNotify;
import com.galmenix.android.sdk.module.call.CallType;
import com.galmenix.android.sdk.module.call.HHCall;
import com.galmenix.android.sdk.module.call.multi.HHOverHearer;
import com.galmenix.android.sdk.module.call.widget.DialogCommon;
import com.galmenix.android.sdk.module.call.widget.HomeCallDialog;
import com.galmenix.android.sdk.module.call.widget.OnCallDialogListener;
import com.galmenix.android.sdk.module.card.CardAdapter;
import com.galmenix.android.sdk.module.home.right.FuncAdapter;
import com.galmenix.android.sdk.module.home.right.FuncItemInfo;
import com.galmenix.android.sdk.module.home.right.MoreFuncDialog;
import com.galmenix.android.sdk.module.member.data.Members;
import com.galmenix.android.sdk.module.message.Body;
import com.galmenix.android.sdk.module.message.CustomMessage;
import com.galmenix.android.sdk.module.message.OnMessageListener;
import com.galmenix.android.sdk.module.protocol.ProtocolLoader;
import com.galmenix.android.sdk.module.protocol.widget.HHBaseDialog;
import com.galmenix.android.sdk.module.remoteConfig.RemoteData;
import com.galmenix.android.sdk.module.remoteConfig.RemoteDataListener;
import com.galmenix.android.sdk.module.verify.CallVerify;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.widget.HHLoadingView;
import com.galmenix.android.sdk.uikit.widget.HHTips;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * Desc UIKit首页
 */

public class HomeAct extends HHActivity {

    /**
     * Created lazily by createViewModel. doUpdateMoreFunState and doMoreFuncClick read it directly
     * and rely on doOnCreate having already created it through loadCard.
     */
    private HomeViewModel mViewModel;

    /**
     * Built once by createCallDialog and reused for every showDialog call; cleared in release.
     */
    private HomeCallDialog mCallDialog;
    /**
     * Backdrop that fades in when the call dialog opens and is hidden again when the dialog is
     * dismissed.
     */
    private FrameLayout mPopWindowBg;
    private RecyclerView mRecycler;
    private HHLoadingView mLoading;
    private TextView mRealNameTips;
    private ImageView mMoreFunctionView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_hh_home_layout;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        // initView runs first so the recycler and spinner that the view model callbacks touch are
        // already bound.
        initView();
        createViewModel().loadCard();
        // Forwards a purchase result string to refreshBuy, which marks the matching product card;
        // HomeRefresh.clear in release removes it.
        HomeRefresh.addListener(new HomeRefresh.OnRefresh() {
            @Override
            public void onRefresh(String buy) {
                createViewModel().refreshBuy(buy);
            }
        });
        // Card messages pushed through CustomMessage are handed to the view model, which parses
        // and appends them; clearCardListener in release removes this listener.
        CustomMessage.getInstance().addCardListener(new OnMessageListener() {
            @Override
            public boolean onMessage(Body body, String msg) {
                createViewModel().onMessage(body, msg);
                return true;
            }
        });
        // The check runs after listeners and card loading have started; finish() leads to
        // onDestroy, where release unregisters them again.
        if (!Caches.checkLogin(this)) {
            new HHTips().errorTips(this, "请先登录后使用");
            finish();
        }
    }

    protected void initView() {
        // The custom title is applied only when HHConfig.messageTitle is non-empty; otherwise the
        // default title stays.
        if (!TextUtils.isEmpty(HHConfig.messageTitle)) {
            setTitle(HHConfig.messageTitle);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        // Tapping the call area fetches members; on success the view model calls onShowCallDialog,
        // which opens the dialog.
        findViewById(R.id.call_layout).setOnClickListener(v ->
                createViewModel().doGetMembers());
        mPopWindowBg = findViewById(R.id.pop_bg);
        mRecycler = findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mLoading = findViewById(R.id.loading);
        mLoading.setColor(ContextCompat.getColor(this, R.color.hp_black_96));
        // The spinner keeps running until doShowContent receives the first adapter.
        mLoading.start();
        mMoreFunctionView = findViewById(R.id.hh_more_function);
        // The more-function view may be missing from the layout, so the click listener is only set
        // when it is found.
        if (mMoreFunctionView != null)
            mMoreFunctionView.setOnClickListener(v -> doMoreFuncClick());
        mRealNameTips = findViewById(R.id.hh_real_name_tips);
        // The prompt text comes from a string resource and is formatted as HTML; tapping it does
        // nothing until the view model has user info.
        mRealNameTips.setText(HHStringUtils.formatHtml(getString(R.string.hh_home_notify_real_name)));
        mRealNameTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createViewModel().forRealName();
            }
        });
        // Once remote data has loaded and it asks for protocol consent, ProtocolLoader.check shows
        // the consent dialog; declining closes the activity.
        RemoteData.loadRemoteData(this, new RemoteDataListener() {
            @Override
            public void onLoaded() {
                if (RemoteData.getRemoteData() == null) return;
                if (RemoteData.needAuthProtocol()) {
                    ProtocolLoader.check(HomeAct.this, new HHBaseDialog.HHConfirmListener() {
                        @Override
                        public void agree(boolean agree) {
                            if (!agree) finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When the options hide the user center, no menu is inflated, so the R.id.user item
        // handled in onOptionsItemSelected never appears.
        if (HHConfig.mMessageOptions != null && HHConfig.mMessageOptions.hideUserCenter)
            return super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.hh_menu_home_user, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the card list in place if it is already shown, and reloads user
        // info to update the auth tip.
        createViewModel().doResume();
    }

    private void showDialog(Members members) {
        // The dialog is anchored to the video_layout view, and the backdrop fades in alongside it.
        createCallDialog().bindData(members).show(findViewById(R.id.video_layout));
        showPopWindowBg();
    }

    private HomeCallDialog createCallDialog() {
        if (mCallDialog == null) {
            // Maps dialog actions: dismiss hides the backdrop, call goes through CallVerify with
            // the member id, edit and add open member screens, and force and multi calls start
            // HHCall with the CallType.all code.
            mCallDialog = new HomeCallDialog(this).addListener(new OnCallDialogListener() {
                @Override
                public void onDismiss() {
                    hidePopWindowBg();
                }

                @Override
                public void onCall(long memberId) {
                    CallVerify.call(HomeAct.this, memberId);
                }

                @Override
                public void onEdit(HHUserPro user) {
                    DialogCommon.alertEditMember(HomeAct.this, user);
                }

                @Override
                public void onAddMember() {
                    SDKRoute.addMember(HomeAct.this);
                }

                @Override
                public void onForceCall(long memberId) {
                    // The call is started with only the CallType.all code; memberId is not passed
                    // on.
                    HHCall.create(HomeAct.this).call(CallType.all.getCode());
                }

                @Override
                public void onMultiCall(HHUserPro user) {
                    // Builds an HHOverHearer from the selected user's name, uuid and photo URL and
                    // passes it along with the call type.
                    HHOverHearer hearer = new HHOverHearer();
                    hearer.name = user.name;
                    hearer.uuid = user.uuid;
                    hearer.photourl = user.photourl;
                    HHCall.create(HomeAct.this).call(CallType.all.getCode(), hearer);
                }
            });
        }
        return mCallDialog;
    }


    private void showPopWindowBg() {
        try {
            mPopWindowBg.setVisibility(View.VISIBLE);
            // Alpha is reset to 0 first so each show fades from fully transparent to opaque, once,
            // over 800 ms with deceleration.
            mPopWindowBg.setAlpha(0f);
            ObjectAnimator animator = ObjectAnimator.ofFloat(mPopWindowBg, "alpha", 0f, 1f);
            animator.setDuration(800);
            DecelerateInterpolator in = new DecelerateInterpolator();
            animator.setInterpolator(in);
            animator.setRepeatCount(0);
            animator.start();
        } catch (Exception e) {
            Logger.e("showPopBg error:" + e.getMessage());
        }

    }

    private void hidePopWindowBg() {
        try {
            // Hides at once, with no animation; alpha goes back to 0 so the next show starts from
            // transparent.
            mPopWindowBg.setVisibility(View.GONE);
            mPopWindowBg.setAlpha(0f);
        } catch (Exception e) {
            Logger.e("hidePopBg error:" + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    private void release() {
        // The steps run in order inside one try, so an exception stops the remaining steps and is
        // only logged.
        try {
            if (mCallDialog != null) mCallDialog.clear();
            if (mViewModel != null) mViewModel.release();
            HomeRefresh.clear();
            CustomMessage.getInstance().clearCardListener();
            mLoading.stop();
        } catch (Exception e) {
            Logger.e("Home release error:" + e.getMessage());
        }
    }

    /**
     * Every caller goes through this method, so the view model and its listener are created and
     * attached just once.
     */
    private HomeViewModel createViewModel() {
        if (mViewModel == null) {
            mViewModel = new HomeViewModel(this);
            mViewModel.addListener(new HomeViewModel.OnHomeVMListener() {
                @Override
                public void onShowCallDialog(Members members) {
                    showDialog(members);
                }

                @Override
                public void onShowCard(CardAdapter adapter) {
                    doShowContent(adapter);
                }

                @Override
                public void onNewCard() {
                    try {
                        // Skipped until an adapter is set; otherwise scrolls to the last index,
                        // e.g. 5 items give position 4.
                        if (mRecycler == null || mRecycler.getAdapter() == null) return;
                        scroll2Bottom(mRecycler.getAdapter().getItemCount() - 1);
                    } catch (Exception e) {
                        Logger.e("onNewCard error:" + e.getLocalizedMessage());
                    }
                }

                @Override
                public void onAuthState(boolean isAuthed) {
                    try {
                        // The tip is hidden when authed and shown otherwise; more-function
                        // visibility is then recomputed because user info has just changed.
                        if (mRealNameTips != null)
                            mRealNameTips.setVisibility(isAuthed ? View.GONE : View.VISIBLE);
                        doUpdateMoreFunState();
                    } catch (Exception e) {
                        Logger.e("onAuthState Error:" + e.getMessage());
                    }
                }
            });
        }
        return mViewModel;
    }

    /**
     * Receives a new adapter each time the view model builds one. With zero items the position is
     * -1, so scroll2Bottom returns without scrolling or making the list visible, though the
     * spinner is still stopped and hidden.
     */
    private void doShowContent(CardAdapter adapter) {
        try {
            if (mRecycler != null) {
                mRecycler.setAdapter(adapter);
                scroll2Bottom(adapter.getItemCount() - 1);
                mLoading.stop();
                mLoading.setVisibility(View.GONE);
            }
            doUpdateMoreFunState();
        } catch (Exception e) {
            Logger.e("doShowContent error:" + e.getLocalizedMessage());
        }
    }

    private void doUpdateMoreFunState() {
        // Visible only when the user's product includes the more-function right and
        // HHConfig.isCloseMoreFunc is false.
        if (mViewModel.canShowMoreFunction() && !HHConfig.isCloseMoreFunc) {
            mMoreFunctionView.setVisibility(View.VISIBLE);
        } else {
            mMoreFunctionView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.user) {
            SDKRoute.setting(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The 20 ms post gives the RecyclerView time to lay out a new adapter before scrolling, and it
     * makes the list visible at the same moment; negative positions are ignored.
     */
    protected void scroll2Bottom(final int position) {
        if (position < 0)
            return;

        mRecycler.postDelayed(() -> {
            mRecycler.scrollToPosition(position);
            mRecycler.setVisibility(View.VISIBLE);
        }, 20);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CallNotify.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only tells the CallPermission singleton that a result arrived; the request code and
        // grant arrays are not passed on.
        CallPermission.getInstance().permissionResult();
    }

    /**
     * A new dialog is built on each click from the view model's supported functions. A tapped row
     * looks up its FuncItemInfo by position in the FuncAdapter data and runs its doClick, and
     * errors are logged.
     */
    private void doMoreFuncClick() {
        try {
            MoreFuncDialog dialog = new MoreFuncDialog(this);
            List<FuncItemInfo> funcItemInfos = mViewModel.getSupportFunc();
            dialog.bindData(funcItemInfos, (adapter, view, position) -> {
                try {
                    if (adapter instanceof FuncAdapter) {
                        FuncItemInfo item = (FuncItemInfo) ((FuncAdapter) adapter).getData().get(position);
                        item.doClick(HomeAct.this);
                    }
                } catch (Exception e) {
                    Logger.e("onFunc click error:" + e.getMessage());
                }
            }).show();
        } catch (Exception e) {
            Logger.e("doMoreFuncClick error:" + e.getMessage());
        }
    }
}
