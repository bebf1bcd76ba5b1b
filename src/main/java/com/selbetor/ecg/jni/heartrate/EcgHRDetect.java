package com.selbetor.ecg.jni.heartrate;

/**
 * ECG快速测心率类
 */
public class EcgHRDetect {
    /**
     * 初始化快速心率检测的算法
     * @param sampleRate  ECG心电数据采样率
     * @return 初始化快速心率检测的算法返回值
     */
    public native int initHr(float sampleRate);

    /**
     * 利用ECG算法库对ECG数据进行快速心率检测
     * @param ecgData 待分析的ECG心电数据
     * @param ecgLen ECG心电数据的长度
     * @param sampleRate ECG心电数据的采样率
     * @return 返回ECG心电数据对应的快速心率
     */
    public native int hrDetect(int[] ecgData, int ecgLen, int sampleRate);
}
