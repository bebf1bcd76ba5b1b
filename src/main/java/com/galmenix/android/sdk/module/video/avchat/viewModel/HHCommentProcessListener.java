package com.galmenix.android.sdk.module.video.avchat.viewModel;

/**
 * The steps of the evaluation: the question answered, the rating given.
 */
public interface HHCommentProcessListener {
    void endCreate();

    void endSatisfy();
}
