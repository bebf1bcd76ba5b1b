package com.galmenix.android.sdk.module.video.avchat.viewModel;

/**
 * The evaluation is over.
 */
public interface HHCommentEndListener {
    void end();
}
