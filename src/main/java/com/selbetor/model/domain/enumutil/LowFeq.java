/*
 * Four levels mapped to fixed ints through getFeq: 70, 100, 150, and 0 for off.
 */
package com.selbetor.model.domain.enumutil;

public enum LowFeq {
    level_70(70),
    level_100(100),
    level_150(150),
    off(0);
    private int _feq;
    LowFeq(int feq)
    {
        _feq = feq;
    }

    public int getFeq() {
        return _feq;
    }
}
