package com.selbetor.model.util;

/**
 * Resamples one lead from srcRate to dstRate by taking the sample nearest to each output time.
 * Keeps its phase across calls, so a lead fed in pieces gives the same points as fed whole.
 */
public class SampleDot {
    private final int srcRate;
    private final int dstRate;
    /** Input samples seen, in units of 1/dstRate of a source sample. */
    private long acc;

    public SampleDot(int srcRate, int dstRate) {
        this.srcRate = srcRate;
        this.dstRate = dstRate;
    }

    /** @return the number of points written to out (at most outMax) */
    public int SnapshotSample(int[] in, int inLen, int[] out, int outMax) {
        int n = 0;
        for (int i = 0; i < inLen && n < outMax; i++) {
            acc += dstRate;
            if (acc >= srcRate) {
                acc -= srcRate;
                out[n++] = in[i];
            }
        }
        return n;
    }
}
