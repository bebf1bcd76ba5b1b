package com.selbetor.ecg.jni.filter;

/**
 * ECG心电滤波类
 */
public class EcgFilter {
    /**
     * 初始化FIR带通滤波
     * @param lowFreq  低边截止频率
     * @param highFreq  高边截止频率
     * @param sample  采样率
     * @param gain  幅值增益
     * @return 初始化FIR带通滤波返回值
     */
    public native int initFilter(short lowFreq, short highFreq, short sample, short gain);

    /**
     * 基线状态初始化
     */
    public native int initBaseLineJudge();

    /**
     * 判断当前心电数据基线是否稳定
     * @param ecgData  待判断的心电数据
     * @param ecgLen  待判断的心电数据长度
     * @param sample  待判断的心电数据的采样率
     * @return 心电数据稳定状态返回值
     */
    public native int isBaseLineStable(int[] ecgData,int ecgLen, int sample);

    /**
     * 对心电数据进行滤波
     * @param ecgData  待滤波的心电数据
     * @param ecgLen  待滤波的心电数据长度
     * @param sample  待滤波的心电数据的采样率
     * @return 心电数据滤波返回值
     */
    public native int filter(int[] ecgData, int ecgLen, int sample);

    /**
     * 获取滤波心电数据的偏移量
     * @return 滤波心电数据的偏移量
     */
    public native int GetFilterOffset();
}
