package com.selbetor.model.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Decimates a lead from its source rate to the rate set by setDesSampleDot, keeping its phase
 * across calls (the live wave is fed a frame at a time). A point that carries a pace mark
 * (Integer.MAX_VALUE) is kept even when it falls between two output points.
 */
public class SampleDotIntNew {
    private final int srcRate;
    private int dstRate;
    private long acc;
    private boolean pace;

    public SampleDotIntNew(int srcRate) {
        this.srcRate = srcRate;
        this.dstRate = srcRate;
    }

    public void setDesSampleDot(int dstRate) {
        this.dstRate = dstRate;
        acc = 0;
        pace = false;
    }

    public List<Integer> SnapshotSample(int[] in) {
        List<Integer> out = new ArrayList<>();
        for (int v : in) {
            pace |= v == Integer.MAX_VALUE;
            acc += dstRate;
            if (acc >= srcRate) {
                acc -= srcRate;
                out.add(pace ? Integer.MAX_VALUE : v);
                pace = false;
            }
        }
        return out;
    }
}
