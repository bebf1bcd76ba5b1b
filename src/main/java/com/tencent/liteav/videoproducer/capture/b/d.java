/*
 * Wraps the completion of a camera capture as a Runnable so it can be posted and run later. The
 * static factory a stores the target, capture result, session and request, and run passes all four
 * unchanged to the static a$4.access$5300 in the order target, result, session, request.
 */
package com.tencent.liteav.videoproducer.capture.b;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

/**
 * 摄像头采集返回的数据分发任务
 */
final class d implements Runnable {

    private final a$4                                  a_4;
    private final TotalCaptureResult                   b;
    private final CameraCaptureSession                 c;
    private final CaptureRequest                       d;

    private d(a$4 target,
              TotalCaptureResult result,
              CameraCaptureSession session,
              CaptureRequest request) {
        this.a_4 = target;
        this.b = result;
        this.c = session;
        this.d = request;
    }

    public static Runnable a(a$4 target,
                             TotalCaptureResult result,
                             CameraCaptureSession session,
                             CaptureRequest request) {
        return new d(target, result, session, request);
    }

    @Override
    public final void run() {
        a$4.access$5300(a_4, b, c, d);
    }

}
