package com.galmenix.android.sdk.module.card.viewModel;

import android.view.View;

/**
 * A card's view: it shows its view model and takes the long press that deletes the card.
 */
public interface ICardView {
    void bind(Object vm);

    void longClick(View.OnLongClickListener listener);
}
