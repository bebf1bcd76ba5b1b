/*
 * Shows a fixed description of the ECG recorder and the serial number stored for the current ID
 * card number, read from PreferUtils.
 */
package com.selbetor.ecgvideo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.PreferUtils;

public class DeviceActivity extends BaseActivity {


    private TextView serialTV,detailTV;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        detailTV = findViewById(R.id.device_detail);
        serialTV = findViewById(R.id.device_serialno);
        detailTV.setText("示例医疗便携式智能十二导联心电图仪，国家二类药械，医用级标准。\n" +
                "适用于各种心脏病（冠心病、心梗病史、心律失常、肺心病、风湿性心脏病、心瓣膜病、心力衰竭）高血压、糖尿病等。\n" +
                "广泛应用于门诊心电图检查、急救车/院前急救、居民心血管病筛查、社区义诊活动、家庭医生上门服务、慢病管理、家庭检测等。");
        //初始化序列号
        String serialNO = PreferUtils.getIntance().getSerialNo(PreferUtils.getIntance().getIdCardNo());
        // An empty or null serial means no device is bound to this ID card, so a dialog with that
        // message is shown instead of a serial line.
        if (TextUtils.isEmpty(serialNO)){
            finishDialog("您还未绑定设备");
        }else {
            serialTV.setText("设备序列号：" +serialNO);
        }

    }

    public void onBack(View view) {
        finish();
    }


}
