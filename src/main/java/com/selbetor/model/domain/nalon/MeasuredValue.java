/*
 * Serializable set of ten measurements: eight ints (hr, pr, qrs, qt, qTc, paxis, qrSaxis, taxis)
 * and two floats (rV5, sV1). It mirrors MeasurementValue with lower-case field names but, unlike
 * that class, is Serializable; all values default to 0.
 */
package com.selbetor.model.domain.nalon;

import java.io.Serializable;

public class MeasuredValue implements Serializable {
    private int hr;
    private int pr;
    private int qrs;
    private int qt;
    private int qTc;
    private int paxis;
    private int qrSaxis;
    private int taxis;
    private float rV5;
    private float sV1;

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getPr() {
        return pr;
    }

    public void setPr(int pr) {
        this.pr = pr;
    }

    public int getQrs() {
        return qrs;
    }

    public void setQrs(int qrs) {
        this.qrs = qrs;
    }

    public int getQt() {
        return qt;
    }

    public void setQt(int qt) {
        this.qt = qt;
    }

    /**
     * The accessor names keep the field's case after get, as in getqTc, getrV5 and getsV1, so
     * JavaBeans introspection yields qTc, rV5 and sV1, which match the fields.
     */
    public int getqTc() {
        return qTc;
    }

    public void setqTc(int qTc) {
        this.qTc = qTc;
    }

    public int getPaxis() {
        return paxis;
    }

    public void setPaxis(int paxis) {
        this.paxis = paxis;
    }

    public int getQrSaxis() {
        return qrSaxis;
    }

    public void setQrSaxis(int qrSaxis) {
        this.qrSaxis = qrSaxis;
    }

    public int getTaxis() {
        return taxis;
    }

    public void setTaxis(int taxis) {
        this.taxis = taxis;
    }

    public float getrV5() {
        return rV5;
    }

    public void setrV5(float rV5) {
        this.rV5 = rV5;
    }

    public float getsV1() {
        return sV1;
    }

    public void setsV1(float sV1) {
        this.sV1 = sV1;
    }

}
