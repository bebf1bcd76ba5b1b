/*
 * Holds one notification message as plain fields with getters and setters: text and subject, the
 * ID card numbers of doctor, registered user and patient, level, extra and comment strings, two
 * long time values and two status enums. It is Serializable, so it can travel in an Intent or
 * Bundle. With no declared serialVersionUID, adding or removing a field changes the default one
 * and breaks reading copies serialized before.
 */
package com.selbetor.model.domain.model;

import com.selbetor.model.domain.enumutil.NotificationMesageStatus;
import com.selbetor.model.domain.enumutil.NotifyDoctorAskStatus;
import java.io.Serializable;

public class AppNotificationMessage implements Serializable {
    /**
     * messageID is a string, not a number, so ids are compared with equals.
     */
    private String messageID;
    private String message;
    private String subject;
    /**
     * The three ID card fields link the message to a doctor, the registered user and one patient;
     * any of them may be null when unset.
     */
    private String doctorIdCardNo;
    private String registerIdCardNo;
    private String msgPatientIdCardNo;
    private String msgEaseMobString;
    private String msgLevel;
    private String msgOther;
    private String msgComment;
    private String doctorName;
    private String msgHospital;
    /**
     * testTime and time default to 0 when never set, so 0 cannot be told apart from unset.
     */
    private long testTime;
    private long time;
    /**
     * Both status enums are null until set; read with Gson, an unknown constant name also yields
     * null.
     */
    private NotificationMesageStatus status;
    private NotifyDoctorAskStatus askStatus;

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDoctorIdCardNo() {
        return doctorIdCardNo;
    }

    public void setDoctorIdCardNo(String doctorIdCardNo) {
        this.doctorIdCardNo = doctorIdCardNo;
    }

    public String getRegisterIdCardNo() {
        return registerIdCardNo;
    }

    public void setRegisterIdCardNo(String registerIdCardNo) {
        this.registerIdCardNo = registerIdCardNo;
    }

    public String getMsgPatientIdCardNo() {
        return msgPatientIdCardNo;
    }

    public void setMsgPatientIdCardNo(String msgPatientIdCardNo) {
        this.msgPatientIdCardNo = msgPatientIdCardNo;
    }

    public String getMsgEaseMobString() {
        return msgEaseMobString;
    }

    public void setMsgEaseMobString(String msgEaseMobString) {
        this.msgEaseMobString = msgEaseMobString;
    }

    public String getMsgLevel() {
        return msgLevel;
    }

    public void setMsgLevel(String msgLevel) {
        this.msgLevel = msgLevel;
    }

    public String getMsgOther() {
        return msgOther;
    }

    public void setMsgOther(String msgOther) {
        this.msgOther = msgOther;
    }

    public String getMsgComment() {
        return msgComment;
    }

    public void setMsgComment(String msgComment) {
        this.msgComment = msgComment;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getMsgHospital() {
        return msgHospital;
    }

    public void setMsgHospital(String msgHospital) {
        this.msgHospital = msgHospital;
    }

    public long getTestTime() {
        return testTime;
    }

    public void setTestTime(long testTime) {
        this.testTime = testTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public NotificationMesageStatus getStatus() {
        return status;
    }

    public void setStatus(NotificationMesageStatus status) {
        this.status = status;
    }

    public NotifyDoctorAskStatus getAskStatus() {
        return askStatus;
    }

    public void setAskStatus(NotifyDoctorAskStatus askStatus) {
        this.askStatus = askStatus;
    }

}
