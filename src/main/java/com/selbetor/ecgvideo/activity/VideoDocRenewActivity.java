/*
 * Shows a renewal screen with year and season buttons; both only show the same short toast, and
 * onBack closes the screen.
 */
package com.selbetor.ecgvideo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.ToastUtil;

public class VideoDocRenewActivity extends BaseActivity implements View.OnClickListener{
    private Button yearBtn, seasonBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vidoc_renew);

        yearBtn = findViewById(R.id.vidoc_renew_yearbtn);
        seasonBtn = findViewById(R.id.vidoc_renew_sensonbtn);

        yearBtn.setOnClickListener(this);
        seasonBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The two checks are independent ifs rather than else-if, but a click comes from only one
        // view, so at most one toast appears.
        if(v == yearBtn) {

            ToastUtil.showShort(this,"此功能待开发");
        }

        if(v == seasonBtn) {

            ToastUtil.showShort(this,"此功能待开发");
        }
    }

    public void onBack(View v){  finish(); }
}
