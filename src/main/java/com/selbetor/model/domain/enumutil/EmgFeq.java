/*
 * Four levels, each fixed to an int that getFeq returns; off carries 0.
 */
package com.selbetor.model.domain.enumutil;

public enum EmgFeq {
    level_25(25),
    level_35(35),
    level_45(45),
    off(0);

    private int _feq;
    EmgFeq(int feq)
    {
        _feq = feq;
    }

    public int getFeq() {
        return _feq;
    }
}
