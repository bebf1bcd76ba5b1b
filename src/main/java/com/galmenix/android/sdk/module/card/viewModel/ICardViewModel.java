/*
 * Base for every card model in the list. Subclasses supply a layout, a view id inside it and a
 * type number, and bind() finds that view in the holder and hands it this model. The base also
 * carries the message id and the server-link flag that subclasses check on tap. A long press
 * offers deletion and reports the message id to a listener.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import android.view.View;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.call.widget.DialogCommon;
import com.galmenix.android.sdk.uikit.adapter.BaseViewHolder;
import com.orhanobut.logger.Logger;

public abstract class ICardViewModel<Card extends View> {

    private boolean isLinkServer = false;
    private long mMegId;
    private CardDelListener delListener;
    /**
     * A long press always consumes the event and asks for confirmation. Only confirming calls the
     * delete listener, and if none is set nothing happens.
     */
    private View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            DialogCommon.alertWith2Button(v.getContext(),
                    R.string.hh_card_del_message_tips,
                    R.string.hh_card_del_btn_del,
                    R.string.hh_card_del_btn_cancel,
                    new DialogCommon.AlertListener() {
                        @Override
                        public void submit() {
                            if (delListener != null) {
                                delListener.onDel(mMegId);
                            }
                        }

                        @Override
                        public void cancel() {

                        }
                    });
            return true;
        }
    };

    public void setDelListener(CardDelListener delListener) {
        this.delListener = delListener;
    }

    public long getMegId() {
        return mMegId;
    }

    public void setMegId(long megId) {
        this.mMegId = megId;
    }

    public void setIsLinkServer(boolean isLinkServer) {
        this.isLinkServer = isLinkServer;
    }

    public boolean getISLinkServer() {
        return isLinkServer;
    }

    public abstract int getLayoutId();

    public void bind(BaseViewHolder viewHolder) {
        try {
            View view = viewHolder.getView(getId());
            // Views that do not implement ICardView are skipped. Any exception while binding is
            // logged, so one bad card does not break the list.
            if (view instanceof ICardView) {
                ICardView card = (ICardView) view;
                card.bind(this);
                card.longClick(onLongClick);
            }
        } catch (Exception e) {
            Logger.e("bind card error:" + e.getLocalizedMessage());
        }
    }

    abstract int getId();

    public abstract int typeId();

    public interface CardDelListener {
        void onDel(long megId);
    }
}
