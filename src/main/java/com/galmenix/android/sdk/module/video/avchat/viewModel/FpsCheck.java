package com.galmenix.android.sdk.module.video.avchat.viewModel;

/**
 * The frame-rate check of a call's video; the call screen keeps a field of it and checks nothing.
 */
public class FpsCheck {
}
