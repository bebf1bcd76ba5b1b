package com.selbetor.ecg.jni.analyse;

/**
 * ECG心电文件分析类
 */
public class EcgAnalyse {

    /**
     * These result fields start at 0, and Axis at null, so a zero read back may only mean nothing
     * has filled them yet.
     */
    public int HR = 0; //脉率
    public int RR = 0; //RR间期
    public int PR = 0; //PR间期
    public int QRS = 0; //QRS时限
    public int QT = 0; //QT间期
    public int QTc = 0; //校正QT间期
    public int[] Axis=null; //电轴
    public int typeEcg=0; //ECG类型
    public int RV5=0; //RV5
    public int SV1=0; //SV1
    /**
     * Not assigned in this class; analyseEcgData takes its result array as a separate argument.
     */
    public int[] ecgResult; //心电分析结果

    /**
     * 初始化ECG算法库
     * @param samplingRate ECG心电数据采样率
     * @return 初始化算法库返回值
     */
    public native int initEcgAnalyseLib(float samplingRate);
    /**
     * 利用ECG算法库输出ECG分析需要的数据
     * @param ecgData 待分析的ECG心电数据
     * @param dataOffset ECG心电数据偏移量
     * @param dataLength ECG心电数据分析的长度
     * @param ecgInfo  接收分析结果的对象
     * @param recordNum  ECG心电数据的路数
     * @param enableHR  ECG心电文件分析ECG结论的开关
     * @return 分析返回值
     */
    public native int analyseEcgData(EcgAnalyse ecgInfo, int[] ecgData, int dataOffset, int dataLength,
                                     int[] ecgResult, int recordNum , int enableHR);
    /**
     * 得到ECG算法库版本信息
     * @return 版本信息
     */
    public native float getEcgDllVersion();

}
