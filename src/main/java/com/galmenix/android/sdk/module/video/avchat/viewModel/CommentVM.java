/*
 * Holds the state of the post-call evaluation screen: a star rating that starts at 5, the question
 * being answered, and the order and doctor ids. It sends answers and satisfaction to the server
 * through CommentDC. The listener, order id and question should be set before create or satisfy
 * runs. The listener is notified before each request, and the request results are ignored.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

import android.content.Context;
import android.util.Log;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.video.avchat.data.CommentDC;
import com.galmenix.android.sdk.module.video.avchat.data.Question;
import com.galmenix.android.sdk.vm.HHViewModel;

public class CommentVM extends HHViewModel {
    private int mRating = 5;

    /**
     * Loaded from a resource array; getRatingTip expects at least five entries.
     */
    private String[] mRatingTips;
    private HHCommentProcessListener mListener;
    private String mOrderId;
    private String mDoctorId;

    private Question mQuestion;
    private CommentDC mDC;

    public CommentVM(Context context) {
        super(context);
        mDC = new CommentDC(context);
        mRatingTips = context.getResources().getStringArray(R.array.rating_tip_array);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setListener(HHCommentProcessListener listener) {
        mListener = listener;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public void setDoctorId(String doctorId) {
        mDoctorId = doctorId;
    }

    public void setQuestion(Question question) {
        mQuestion = question;
    }

    public void setRating(int rating) {
        mRating = rating;
        Log.e("rating", "" + rating);
    }

    public String getAnswerOne() {
        if (mQuestion != null) {
            return mQuestion.answerOne;
        }
        return "";
    }

    public String getAnswerTwo() {
        if (mQuestion != null) {
            return mQuestion.answerTwo;
        }
        return "";
    }

    public String getQuestionContent() {
        if (mQuestion != null) {
            return mQuestion.content;
        }
        return "";
    }

    public Question getQuestion() {
        return mQuestion;
    }

    public int getRating() {
        return mRating;
    }

    /**
     * Maps ratings 1 to 5 onto array indexes 0 to 4, so 3 returns mRatingTips[2]; 0, negative
     * values and values above 5 return "".
     */
    public String getRatingTip(int i) {
        if (i <= 0 || i > 5) return "";
        return mRatingTips[i - 1];
    }

    /**
     * Null content sends nothing; otherwise the listener is told first and the answer is sent for
     * the current question, so the listener and question must already be set.
     */
    public void create(String content) {
        if (content == null) return;
        mListener.endCreate();
        mDC.create(mOrderId, getQuestion().id, content, (success, msg) -> {
        });
    }

    /**
     * Sends the current rating with the content; unlike create, null content is not filtered here.
     */
    public void satisfy(String content) {
        mListener.endSatisfy();
        mDC.satisfy(mOrderId, mDoctorId, content, getRating(), (success, msg) -> {
        });
    }
}
