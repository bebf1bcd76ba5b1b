/*
 * Wraps one SharedPreferences file behind a process-wide instance, and init must create it before
 * getIntance returns anything but null. Each value has a getter that returns a fixed default when
 * nothing is stored and a setter that writes through apply. So a new value is visible in memory at
 * once and reaches disk in the background. Per-account values append the ID card number directly
 * to a fixed key prefix, with no separator.
 */
package com.selbetor.ecgvideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session values in one preferences file. Values of an account carry its
 * ID card number in their key. Strings default to "", so readers can compare them directly.
 */
public class PreferUtils {
    /**
     * Replaced on every init call; null until the first one.
     */
    private static PreferUtils instance;
    private final SharedPreferences sp;

    private PreferUtils(Context context) {
        // The file name is fixed, so every instance made by init reads and writes the same values.
        sp = context.getSharedPreferences("ecgvideo_prefs", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context keeps the instance from holding on to an activity.
        instance = new PreferUtils(context.getApplicationContext());
    }

    public static PreferUtils getIntance() {
        return instance;
    }

    /** Forgets every value (account deactivated) but the server address, stored from the manifest at start. */
    public void removeAll() {
        // An editor applies clear before its puts, whatever order they were called in, and
        // getServerUrl is read before apply. So the server address survives; if none was stored,
        // it comes back as an empty string.
        sp.edit().clear().putString("ServerUrl", getServerUrl()).apply();
    }

    public String getIdCardNo() {
        return sp.getString("IdCardNo", "");
    }

    public void setIdCardNo(String value) {
        // Passing null removes the key, as SharedPreferences defines, so the getter returns an
        // empty string again.
        sp.edit().putString("IdCardNo", value).apply();
    }

    public String getPassword() {
        return sp.getString("Password", "");
    }

    public void setPassword(String value) {
        sp.edit().putString("Password", value).apply();
    }

    public String getUserPhone() {
        return sp.getString("UserPhone", "");
    }

    public void setUserPhone(String value) {
        sp.edit().putString("UserPhone", value).apply();
    }

    public String getServerUrl() {
        return sp.getString("ServerUrl", "");
    }

    public void setServerUrl(String value) {
        sp.edit().putString("ServerUrl", value).apply();
    }

    public String getTempSerialNo() {
        return sp.getString("TempSerialNo", "");
    }

    public void setTempSerialNo(String value) {
        sp.edit().putString("TempSerialNo", value).apply();
    }

    public String getAnalyseVersion() {
        return sp.getString("AnalyseVersion", "");
    }

    public void setAnalyseVersion(String value) {
        sp.edit().putString("AnalyseVersion", value).apply();
    }

    public String getAddress() {
        return sp.getString("Address", "");
    }

    public void setAddress(String value) {
        sp.edit().putString("Address", value).apply();
    }

    public String getLatitude() {
        return sp.getString("Latitude", "");
    }

    public void setLatitude(String value) {
        sp.edit().putString("Latitude", value).apply();
    }

    public String getLongitude() {
        return sp.getString("Longitude", "");
    }

    public void setLongitude(String value) {
        sp.edit().putString("Longitude", value).apply();
    }

    public String getSelectedPatid(String idCardNo) {
        // The key is the prefix followed directly by the ID; an empty ID reads and writes the bare
        // prefix key.
        return sp.getString("SelectedPatid" + idCardNo, "");
    }

    public void setSelectedPatid(String idCardNo, String value) {
        sp.edit().putString("SelectedPatid" + idCardNo, value).apply();
    }

    public String getSerialNo(String idCardNo) {
        return sp.getString("SerialNo" + idCardNo, "");
    }

    public void setSerialNo(String idCardNo, String value) {
        sp.edit().putString("SerialNo" + idCardNo, value).apply();
    }

    public String getHHUserToken(String idCardNo) {
        return sp.getString("HHUserToken" + idCardNo, "");
    }

    public void setHHUserToken(String idCardNo, String value) {
        sp.edit().putString("HHUserToken" + idCardNo, value).apply();
    }

    public String getHHUUid(String idCardNo) {
        return sp.getString("HHUUid" + idCardNo, "");
    }

    public void setHHUUid(String idCardNo, String value) {
        sp.edit().putString("HHUUid" + idCardNo, value).apply();
    }

    public String getThirdAgency(String idCardNo) {
        return sp.getString("ThirdAgency" + idCardNo, "");
    }

    public void setThirdAgency(String idCardNo, String value) {
        sp.edit().putString("ThirdAgency" + idCardNo, value).apply();
    }

    public void setECGDeviceBTMAC(String idCardNo, String value) {
        sp.edit().putString("ECGDeviceBTMAC" + idCardNo, value).apply();
    }

    public boolean getIsRegister() {
        return sp.getBoolean("IsRegister", false);
    }

    public void setIsRegister(boolean value) {
        sp.edit().putBoolean("IsRegister", value).apply();
    }

    public boolean getIsFirstUse() {
        // Defaults to true, so a fresh install, or one after removeAll, counts as first use.
        return sp.getBoolean("IsFirstUse", true);
    }

    public void setIsFirstUse(boolean value) {
        sp.edit().putBoolean("IsFirstUse", value).apply();
    }

    public boolean getLoginType() {
        // LoginType and Pace are plain flags that default to false.
        return sp.getBoolean("LoginType", false);
    }

    public void setLoginType(boolean value) {
        sp.edit().putBoolean("LoginType", value).apply();
    }

    public boolean getPace() {
        return sp.getBoolean("Pace", false);
    }

    public void setPace(boolean value) {
        sp.edit().putBoolean("Pace", value).apply();
    }

    public boolean getSettingMsgNotification() {
        // The notification, sound and vibration settings all default to on.
        return sp.getBoolean("SettingMsgNotification", true);
    }

    public void setSettingMsgNotification(boolean value) {
        sp.edit().putBoolean("SettingMsgNotification", value).apply();
    }

    public boolean getSettingMsgSound() {
        return sp.getBoolean("SettingMsgSound", true);
    }

    public void setSettingMsgSound(boolean value) {
        sp.edit().putBoolean("SettingMsgSound", value).apply();
    }

    public boolean getSettingMsgVibrate() {
        return sp.getBoolean("SettingMsgVibrate", true);
    }

    public void setSettingMsgVibrate(boolean value) {
        sp.edit().putBoolean("SettingMsgVibrate", value).apply();
    }

    public boolean isPlayVideo(String idCardNo) {
        // Video playback and device use both default to on for an account that has nothing stored.
        return sp.getBoolean("PlayVideo" + idCardNo, true);
    }

    public void setPlayVideo(String idCardNo, boolean value) {
        sp.edit().putBoolean("PlayVideo" + idCardNo, value).apply();
    }

    public boolean isDeviceUse(String idCardNo) {
        return sp.getBoolean("DeviceUse" + idCardNo, true);
    }

    public void setDeviceUse(String idCardNo, boolean value) {
        sp.edit().putBoolean("DeviceUse" + idCardNo, value).apply();
    }

    public int getDisplayStyle() {
        return sp.getInt("DisplayStyle", 0);
    }

    public void setDisplayStyle(int value) {
        sp.edit().putInt("DisplayStyle", value).apply();
    }

    public int getSaveFileStyle() {
        return sp.getInt("SaveFileStyle", 0);
    }

    public void setSaveFileStyle(int value) {
        sp.edit().putInt("SaveFileStyle", value).apply();
    }

    public short getFilterBase() {
        // The setters take a short and store it as an int, so the cast on read gives back the
        // stored value; the defaults apply only when nothing is stored.
        return (short) sp.getInt("FilterBase", 3);
    }

    public void setFilterBase(short value) {
        sp.edit().putInt("FilterBase", value).apply();
    }

    public short getFilterMC() {
        return (short) sp.getInt("FilterMC", 13);
    }

    public void setFilterMC(short value) {
        sp.edit().putInt("FilterMC", value).apply();
    }

    public short getFilterAC() {
        return (short) sp.getInt("FilterAC", 22);
    }

    public void setFilterAC(short value) {
        sp.edit().putInt("FilterAC", value).apply();
    }

    public short getFilterLP() {
        return (short) sp.getInt("FilterLP", 33);
    }

    public void setFilterLP(short value) {
        sp.edit().putInt("FilterLP", value).apply();
    }

    /** Whether the device was bound as classic Bluetooth (true) or BLE (false). */
    public void setDeviceBluetoothType(boolean classic) {
        sp.edit().putBoolean("DeviceBluetoothType", classic).apply();
    }

    /** The Bluetooth type recorded at bind; classic until one is recorded. */
    public boolean getDeviceBluetoothType() {
        return sp.getBoolean("DeviceBluetoothType", true);
    }

    public void setDoctorVideoLimit(String idCardNo, int days) {
        sp.edit().putInt("DoctorVideoLimit" + idCardNo, days).apply();
    }

    /** The day after which this version may no longer be used; -1 when none is set. */
    public long getVersionDateLine() {
        return sp.getLong("VersionDateLine", -1);
    }
}
