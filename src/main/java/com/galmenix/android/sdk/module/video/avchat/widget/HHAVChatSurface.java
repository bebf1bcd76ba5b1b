/*
 * Places the call's video streams in two NIM surface renderers, a full-screen large one and a
 * small draggable one, and remembers which account each renderer shows. The constructor finds the
 * large layout, the cover and the watermark, and bindSmallView supplies the small container and
 * its touch handler. initLargeSurfaceView and initSmallSurfaceView then attach one account to each
 * renderer. Tapping the small view swaps the two streams through switchRender, and dragging it
 * moves the container within padded screen bounds.
 */
package com.galmenix.android.sdk.module.video.avchat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.user.HHNIMAccount;
import com.galmenix.android.sdk.utils.HHUtils;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.orhanobut.logger.Logger;

/**
 * 视频通话大小画面的显示与切换
 */
public class HHAVChatSurface {

    private Context mContext;

    // 大屏与小屏对应的account
    private String largeAccount;
    private String smallAccount;

    // 视频通话相关
    private LinearLayout mLargeSize; // 全屏
    private View mLargeSizePreviewCoverLayout;
    private AVChatSurfaceViewRenderer smallRender;
    private AVChatSurfaceViewRenderer largeRender;
    private FrameLayout mSmallSizeParent; // 小屏位置调整
    private LinearLayout mSmallSize; // 小屏
    private View mWaterMark;

    private static final int TOUCH_SLOP = 10;           // 拖拽最小距离
    private int inX, inY;   // 在小图区域的位置

    private Rect paddingRect;

    /**
     * HHUtils.init runs even when the layout is null. In that case the context, the renderers and
     * the views stay null.
     */
    public HHAVChatSurface(Context context, View mSurfaceViewLayout) {
        HHUtils.init(context);
        if (mSurfaceViewLayout == null) {
            return;
        }
        this.mContext = context;

        mLargeSize = mSurfaceViewLayout.findViewById(R.id.large_size_preview);
        mLargeSizePreviewCoverLayout = mSurfaceViewLayout.findViewById(R.id.notificationLayout);

        smallRender = new AVChatSurfaceViewRenderer(context);
        largeRender = new AVChatSurfaceViewRenderer(context);

        mWaterMark = mSurfaceViewLayout.findViewById(R.id.watermark);
        // The watermark stays hidden until a renderer is added to the large layout.
        mWaterMark.setVisibility(View.GONE);
    }

    /**
     * The touch listener goes on the parent, so the whole small container is dragged and tapped. A
     * null parent gets no listener, and hidden() and show() then do nothing.
     */
    public void bindSmallView(FrameLayout smallSizeParent, LinearLayout smallSize) {
        this.mSmallSizeParent = smallSizeParent;
        this.mSmallSize = smallSize;

        if (smallSizeParent != null) {
            smallSizeParent.setOnTouchListener(smallPreviewTouchListener);
        }
    }

    // 缩放类型：本地画面用 2，远端画面用 1
    private void switchRender(String newL, String newS) {
        // Both streams are first given a null renderer, so each is detached before it is attached
        // to its new target.
        try {
            if (isSelf(newL))
                AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
            else
                AVChatManager.getInstance().setupRemoteVideoRender(newL, null, false, 0);
            if (isSelf(newS))
                AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
            else
                AVChatManager.getInstance().setupRemoteVideoRender(newS, null, false, 0);
            AVChatSurfaceViewRenderer remote;
            AVChatSurfaceViewRenderer local;
            // When newL is the account currently in the small view, as on every tap swap, the
            // renderers stay in place and the streams trade them; otherwise newL takes the small
            // renderer and newS the large one. For example, with large = self and small = peer, a
            // tap calls switchRender(peer, self): the peer goes to largeRender with scale 1 and
            // the local camera goes to smallRender with scale 2.
            if (newL.equals(smallAccount)) {
                remote = largeRender;
                local = smallRender;
            } else {
                remote = smallRender;
                local = largeRender;
            }
            if (isSelf(newL))
                AVChatManager.getInstance().setupLocalVideoRender(remote, false, 2);
            else
                AVChatManager.getInstance().setupRemoteVideoRender(newL, remote, false, 1);

            if (isSelf(newS))
                AVChatManager.getInstance().setupLocalVideoRender(local, false, 2);
            else
                AVChatManager.getInstance().setupRemoteVideoRender(newS, local, false, 1);

        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * Records the account so a later tap can swap it, attaches its stream to the large renderer
     * and adds that renderer to the full-screen layout.
     */
    public void initLargeSurfaceView(String account) {
        try {
            largeAccount = account;
            // 大图像是本地，则从本地surface上获取，否则从远端surface上获取
            if (isSelf(account)) {
                AVChatManager.getInstance().setupLocalVideoRender(largeRender, false, 2);
            } else {
                AVChatManager.getInstance().setupRemoteVideoRender(account, largeRender, false, 1);
            }

            addIntoLargeSizePreviewLayout(largeRender);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }


    /**
     * A view can have only one parent, so the renderer is removed from its current one before
     * being added. A false media-overlay order keeps this surface beneath the small one.
     */
    private void addIntoLargeSizePreviewLayout(SurfaceView surfaceView) {
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        mLargeSize.addView(surfaceView);
        surfaceView.setZOrderMediaOverlay(false);
        mWaterMark.setVisibility(View.VISIBLE);
    }

    /**
     * Only a frame from a peer hides the cover; the local preview never does.
     */
    public void videoFrameRendered(String account) {
        if (!isSelf(account)) {
            mLargeSizePreviewCoverLayout.setVisibility(View.GONE);
        }
    }

    public void showCover() {
        mLargeSizePreviewCoverLayout.setVisibility(View.VISIBLE);
    }

    public void initSmallSurfaceView(String account) {
        try {
            smallAccount = account;
            // 小图像是本地，则从本地surface上获取，否则从远端surface上获取
            if (isSelf(account)) {
                AVChatManager.getInstance().setupLocalVideoRender(
                        smallRender, false, 2);
            } else {
                AVChatManager.getInstance().setupRemoteVideoRender(
                        account, smallRender, false, 1);
            }
            addIntoSmallSizePreviewLayout(smallRender);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * 是否是自己
     */
    private boolean isSelf(String s) {
        // TextUtils.equals treats two nulls as equal, so a null account counts as self when the
        // stored account is also null.
        return TextUtils.equals(s, HHNIMAccount.getInstance().getAccount(mContext));
    }

    private void addIntoSmallSizePreviewLayout(SurfaceView surfaceView) {
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        mSmallSize.addView(surfaceView);
        surfaceView.setZOrderMediaOverlay(true);
        mSmallSize.setVisibility(View.VISIBLE);
    }


    public void hidden() {
        if (mLargeSize == null || mSmallSizeParent == null) {
            return;
        }
        mLargeSize.setVisibility(View.GONE);
        mSmallSizeParent.setVisibility(View.GONE);
    }

    public void show() {
        if (mLargeSize == null || mSmallSizeParent == null) {
            return;
        }
        mLargeSize.setVisibility(View.VISIBLE);
        mSmallSizeParent.setVisibility(View.VISIBLE);
    }

    private int lastX;
    private int lastY;

    /**
     * Built lazily, these margins are kept around the dragged view: 10dp left and right, 20dp top
     * and 70dp bottom.
     */
    private Rect getParentRect() {
        if (paddingRect == null) {
            paddingRect = new Rect(HHUtils.dip2px(10), HHUtils.dip2px(20),
                    HHUtils.dip2px(10), HHUtils.dip2px(70));
        }
        return paddingRect;
    }

    private View.OnTouchListener smallPreviewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int rawX = (int) event.getRawX();
            final int rawY = (int) event.getRawY();
            switch (event.getAction()) {
                // Stores where the gesture began and the touch offset inside the small container,
                // so later moves keep the same grab point.
                case MotionEvent.ACTION_DOWN:
                    lastX = rawX;
                    lastY = rawY;

                    int[] location = new int[2];
                    mSmallSizeParent.getLocationOnScreen(location);
                    inX = rawX - location[0];
                    inY = rawY - location[1];
                    break;
                case MotionEvent.ACTION_UP:
                    // A release within 5 px of the down point on both axes counts as a tap and
                    // swaps the streams, provided both accounts are set. The account fields are
                    // swapped after switchRender so they match what it set up.
                    if (Math.max(Math.abs(lastX - rawX), Math.abs(lastY - rawY)) <= 5) {
                        if (largeAccount == null || smallAccount == null) {
                            return true;
                        }
                        switchRender(smallAccount, largeAccount);
                        String temp = largeAccount;
                        largeAccount = smallAccount;
                        smallAccount = temp;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Distance is measured from the down point, since lastX and lastY are not
                    // updated during the move. Movement under 10 px is ignored, so a 6 to 9 px
                    // move neither drags nor taps.
                    int distance = Math.max(Math.abs(lastX - rawX), Math.abs(lastY - rawY));
                    if (distance >= TOUCH_SLOP) {
                        int l;
                        // Clamps the left edge between the padded screen edges. For example, on a
                        // 1080 px screen with a 300 px view and 30 px right padding, a left of 900
                        // gives 900 + 300 >= 1050, so l = 750.
                        if (rawX - inX <= getParentRect().left) {
                            l = getParentRect().left;
                        } else if (rawX - inX + v.getWidth() >= HHUtils.screenWidth - getParentRect().right) {
                            l = HHUtils.screenWidth - v.getWidth() - getParentRect().right;
                        } else {
                            l = rawX - inX;
                        }

                        int t;
                        if (rawY - inY <= getParentRect().top) {
                            t = getParentRect().top;
                        } else if (rawY - inY + v.getHeight() >= HHUtils.screenHeight - getParentRect().bottom) {
                            t = HHUtils.screenHeight - v.getHeight() - getParentRect().bottom;
                        } else {
                            t = rawY - inY;
                        }

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
                                .getLayoutParams();
                        // The position is stored as right and top margins, so the view is placed
                        // from the right edge; with l = 750 above, rightMargin = 1080 - 300 - 750
                        // = 30. The view's layout params must be RelativeLayout.LayoutParams for
                        // this cast.
                        layoutParams.rightMargin = HHUtils.screenWidth - v.getWidth() - l;
                        layoutParams.topMargin = t;
                        v.setLayoutParams(layoutParams);
                    }
                    break;
            }
            return true;
        }
    };
}
