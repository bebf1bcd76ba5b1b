/*
 * Sends the two steps of a call's evaluation to the server. Both go through emptyModelRequest, so
 * the answer body is not read and only the outcome reaches the caller's listener.
 */
package com.galmenix.android.sdk.module.video.avchat.data;

import android.content.Context;

import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.dc.HHDataController;
import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.galmenix.android.sdk.model.HHEmptyModel;

/**
 * The user's evaluation of a call: the answer to the server's question, then the rating.
 */
public class CommentDC extends HHDataController<HHEmptyModel> {

    public CommentDC(Context context) {
        super(context);
    }

    /**
     * Posts the answer chosen for the server's question, keyed by the order and the question id.
     */
    public void create(String orderId, long questionId, String answer, HHDataControllerListener listener) {
        emptyModelRequest(new CallConfig("/comment/create",
                Maps.of("orderId", orderId, "questionId", questionId, "answer", answer)), listener);
    }

    /**
     * Posts the rating and the free text for the doctor of the order.
     */
    public void satisfy(String orderId, String doctorId, String content, int rating, HHDataControllerListener listener) {
        emptyModelRequest(new CallConfig("/comment/satisfy",
                Maps.of("orderId", orderId, "doctorId", doctorId, "content", content, "rating", rating)), listener);
    }
}
