/*
 * Ten measurements in upper-case fields, eight ints plus the floats RV5 and SV1, nested inside
 * ANBData. It is not Serializable, unlike the lower-case MeasuredValue that holds the same
 * quantities.
 */
package com.selbetor.model.domain.nalon;

public class MeasurementValue {
    private int HR;
    private int PR;
    private int QRS;
    private int QT;
    private int QTc;
    /**
     * A bean mapper derives paxis and taxis from getPaxis and getTaxis, while a field-based mapper
     * uses Paxis and Taxis; names starting with two capitals, such as HR or QRSaxis, keep their
     * case either way.
     */
    private int Paxis;
    private int QRSaxis;
    private int Taxis;
    private float RV5;
    private float SV1;

    public int getHR() {
        return HR;
    }

    public void setHR(int HR) {
        this.HR = HR;
    }

    public int getPR() {
        return PR;
    }

    public void setPR(int PR) {
        this.PR = PR;
    }

    public int getQRS() {
        return QRS;
    }

    public void setQRS(int QRS) {
        this.QRS = QRS;
    }

    public int getQT() {
        return QT;
    }

    public void setQT(int QT) {
        this.QT = QT;
    }

    public int getQTc() {
        return QTc;
    }

    public void setQTc(int QTc) {
        this.QTc = QTc;
    }

    public int getPaxis() {
        return Paxis;
    }

    public void setPaxis(int Paxis) {
        this.Paxis = Paxis;
    }

    public int getQRSaxis() {
        return QRSaxis;
    }

    public void setQRSaxis(int QRSaxis) {
        this.QRSaxis = QRSaxis;
    }

    public int getTaxis() {
        return Taxis;
    }

    public void setTaxis(int Taxis) {
        this.Taxis = Taxis;
    }

    public float getRV5() {
        return RV5;
    }

    public void setRV5(float RV5) {
        this.RV5 = RV5;
    }

    public float getSV1() {
        return SV1;
    }

    public void setSV1(float SV1) {
        this.SV1 = SV1;
    }

}
