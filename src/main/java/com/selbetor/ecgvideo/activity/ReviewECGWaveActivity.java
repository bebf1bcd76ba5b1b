/*
 * Shows a stored long ECG recording for review. The record arrives as a serializable intent extra,
 * and its twelve lead files are checked on disk. An ECGDataReview view is then added to the frame
 * to draw it. If the record is absent the screen closes at once; if any of its files is absent,
 * the database entry is also deleted before closing. Four lead tabs recolour themselves through
 * setViewColor and pass their number to setSelectLeads. A popup opened from the time label lets
 * the user jump to a minute, either from a list built in onCreate or by typing a number; both go
 * to setOffsetIndex as a 1-based value.
 */
package com.selbetor.ecgvideo.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.dao.ECGDataLong;
import com.selbetor.ecgvideo.dao.ECGDataLongDao;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.view.ECGDataReview;
import com.selbetor.model.util.Constant;
import com.selbetor.model.util.DateUtils;

import java.io.File;
import java.util.Date;

public class ReviewECGWaveActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout frameLayout;
    private ECGDataReview ecgDataReview;
    private TextView titleView;
    private TextView timeSelect, ecgBtn1, ecgBtn2, ecgBtn3, ecgBtn4;
    private LinearLayout leadLyt1, leadLyt2, leadLyt3, leadLyt4;
    private View leadBG1, leadBG2, leadBG3, leadBG4;
    private int SAVEFILE_TYPE;
    /**
     * Set in onCreate before checkIsFilExists runs, because every lead path is built from it.
     */
    private String filePathLong;
    /**
     * Upper bound for a typed minute and equal to the record's getTotalTime(), so with 5 the
     * accepted inputs are 1 to 5.
     */
    private int maxTotalCount;

    /**
     * The twelve lead files of the current record, filled by checkIsFilExists.
     */
    private File[] file;
    private View[] leadBGviews;
    /**
     * This initial array is replaced in onCreate by the four lead name views, in tab order.
     */
    private TextView[] ecgNames = new TextView[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ecglong_review);
        frameLayout = findViewById(R.id.review_ecglong);
        titleView = findViewById(R.id.page_title);
        timeSelect = findViewById(R.id.review_ecgl_time);
        leadLyt1 = findViewById(R.id.review_leadlyt1);
        leadLyt2 = findViewById(R.id.review_leadlyt2);
        leadLyt3 = findViewById(R.id.review_leadlyt3);
        leadLyt4 = findViewById(R.id.review_leadlyt4);
        ecgBtn1 = findViewById(R.id.review_lead1);
        ecgBtn2 = findViewById(R.id.review_lead2);
        ecgBtn3 = findViewById(R.id.review_lead3);
        ecgBtn4 = findViewById(R.id.review_lead4);
        leadBG1 = findViewById(R.id.review_leadbv1);
        leadBG2 = findViewById(R.id.review_leadbv2);
        leadBG3 = findViewById(R.id.review_leadbv3);
        leadBG4 = findViewById(R.id.review_leadbv4);


        titleView.setText("长时间心电数据回顾");
        timeSelect.setText("选择时间段");
        timeSelect.setOnClickListener(this);
        leadLyt1.setOnClickListener(this);
        leadLyt2.setOnClickListener(this);
        leadLyt3.setOnClickListener(this);
        leadLyt4.setOnClickListener(this);

        // From Android 10 the app-specific external files directory is used; earlier versions use
        // the fixed path in Constant.ECGDATA_LONG.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
             filePathLong=getExternalFilesDir(Constant.Version_LONG).getPath()+File.separator;
        }else{
             filePathLong = Constant.ECGDATA_LONG;
        }

        // Both arrays are indexed by tab number minus one, so they must be built before
        // setViewColor is first called at the end of onCreate.
        leadBGviews = new View[]{
                leadBG1, leadBG2, leadBG3, leadBG4
        };
        ecgNames = new TextView[]{
                ecgBtn1, ecgBtn2, ecgBtn3, ecgBtn4
        };
        ECGDataLong ecgDataLong = (ECGDataLong) getIntent().getSerializableExtra("ecg_long");
        // Without a record there is nothing to draw, and the return keeps the rest of onCreate
        // from running after finish().
        if (ecgDataLong == null) {
            Toast.makeText(this, "数据为空，无法查看", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        SAVEFILE_TYPE = ecgDataLong.getSaveFileType();
        // Every lead file must exist. If any is missing, the database entry for this record is
        // deleted before the screen closes; it is looked up by the current user's ID card number
        // and the record time.
        if (!checkIsFilExists(ecgDataLong)) {//判断文件是否存在
            ECGDataLongDao.getECGIntance(PreferUtils.getIntance().getIdCardNo()).deleteECGDataL(ecgDataLong.getTime());
            Toast.makeText(this, "本地数据为空，无法查看", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        maxTotalCount = ecgDataLong.getTotalTime();
        ecgDataReview = new ECGDataReview(this, ecgDataLong);
        frameLayout.addView(ecgDataReview);

        int totalTime = ecgDataLong.getTotalTime();
        // The list and adapter are built only when totalTime exceeds 1. Otherwise the time label
        // is hidden, and since it is the only view that opens initPopWin, the popup never meets a
        // null adapter.
        if (totalTime <= 1) {
            //总时长不超过一分钟，不显示时间段选择
            timeSelect.setVisibility(View.GONE);
        } else {
            datas = new String[totalTime];
            for (int i = 0; i < totalTime; i++) {
                // Labels are 1-based: with totalTime 3 the list reads 第1分钟, 第2分钟, 第3分钟, and the
                // item listener turns them back into 1, 2, 3.
                datas[i] = "第" + (i + 1) + "分钟";
            }
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, datas);

        }
        // Starts with the first lead tab highlighted.
        setViewColor(1);
    }


    /**
     * 检查该次记录的 12 个导联数据文件是否都存在
     */
    private boolean checkIsFilExists(ECGDataLong ecgDataLong) {

        // Each record has its own folder named from the record time through
        // DateUtils.sdf_yyyyMMddHHmmss. Each file name is the raw time value followed by the lead
        // suffix, for example <folder>/<time>ii.txt for lead II.
        String fileTimePath = DateUtils.sdf_yyyyMMddHHmmss.format(new Date(ecgDataLong.getTime())) + "/";
        file = new File[12];
        file[0] = new File(filePathLong + fileTimePath + ecgDataLong.getTime() + "avl.txt");
        file[1] = new File(filePathLong + fileTimePath + ecgDataLong.getTime() + "avf.txt");
        file[2] = new File(filePathLong + fileTimePath + ecgDataLong.getTime() + "avr.txt");
        file[3] = new File(filePathLong + fileTimePath + ecgDataLong.getTime() + "i.txt");
        file[4] = new File(filePathLong + fileTimePath + ecgDataLong.getTime() + "ii.txt");
        file[5] = new File(filePathLong + fileTimePath + ecgDataLong.getTime() + "iii.txt");
        file[6] = new File(filePathLong + fileTimePath + ecgDataLong.getTime() + "v1.txt");
        file[7] = new File(filePathLong + fileTimePath + ecgDataLong.getTime() + "v2.txt");
        file[8] = new File(filePathLong + fileTimePath + ecgDataLong.getTime() + "v3.txt");
        file[9] = new File(filePathLong + fileTimePath + ecgDataLong.getTime() + "v4.txt");
        file[10] = new File(filePathLong + fileTimePath + ecgDataLong.getTime() + "v5.txt");
        file[11] = new File(filePathLong + fileTimePath + ecgDataLong.getTime() + "v6.txt");
        // Stops at the first missing file, so an empty folder already fails on file[0].
        for (int i = 0; i < file.length; i++) {
            if (!file[i].exists()) {
                return false;
            }
        }
        return true;
    }

    public void onBackBottonClick(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // One listener serves the time label, the popup's confirm button and the four lead tabs,
        // told apart by view id.
        if (view.getId() == R.id.review_ecgl_time) {
            initPopWin();
        } else if (view.getId() == R.id.ecglong_timeselect) {
            // timeCount belongs to the most recently opened popup, since initPopWin rebinds it on
            // every call.
            String time = timeCount.getText().toString();
            if (TextUtils.isEmpty(time)) {
                Toast.makeText(this, "请输入正确数值", Toast.LENGTH_SHORT).show();
                return;
            }
            int millis;
            try {
                // Non-numeric text, or a number beyond int range, lands in the catch. With
                // maxTotalCount 5, the range check below rejects "6" and "0", while "3" goes
                // through.
                millis = Integer.valueOf(time);
            } catch (NumberFormatException e) {
                timeCount.setText("");
                Toast.makeText(this, "请输入正确数值", Toast.LENGTH_SHORT).show();
                return;
            }
            if (millis > maxTotalCount || millis <= 0) {
                timeCount.setText("");
                Toast.makeText(this, "请输入正确数值", Toast.LENGTH_SHORT).show();
                return;
            }
            // The popup stays open on invalid input so the user can retry; it is dismissed only
            // after a valid offset is applied.
            ecgDataReview.setOffsetIndex(Integer.valueOf(time));
            if (popWin != null)
                popWin.dismiss();
        } else if (view.getId() == R.id.review_leadlyt1) {
            // Each tab passes its own number 1 to 4 both to setViewColor and to setSelectLeads,
            // keeping the highlight and the drawn leads in step.
            setViewColor(1);
            ecgDataReview.setSelectLeads(1);

        } else if (view.getId() == R.id.review_leadlyt2) {
            setViewColor(2);
            ecgDataReview.setSelectLeads(2);

        } else if (view.getId() == R.id.review_leadlyt3) {
            setViewColor(3);
            ecgDataReview.setSelectLeads(3);

        } else if (view.getId() == R.id.review_leadlyt4) {
            setViewColor(4);
            ecgDataReview.setSelectLeads(4);

        }
    }

    /**
     * Colours the chosen tab's background view and label with title_back_color and resets the
     * other three to a white background and grey text. The index is 1-based, so a value outside 1
     * to 4 leaves every tab unhighlighted.
     */
    private void setViewColor(int index) {
        for (int i = 1; i <= 4; i++) {
            if (i == index) {
                leadBGviews[i - 1].setBackgroundColor(getResources().getColor(R.color.title_back_color));
                ecgNames[i - 1].setTextColor(getResources().getColor(R.color.title_back_color));
            } else {
                leadBGviews[i - 1].setBackgroundColor(getResources().getColor(R.color.white));
                ecgNames[i - 1].setTextColor(getResources().getColor(R.color.color_666666));
            }
        }
    }

    private EditText timeCount;
    private ListView listView;
    private TextView selectBtn;
    private PopupWindow popWin;

    /**
     * Builds a new popup on each call and anchors it below the time label.
     */
    private void initPopWin() {
        View popView = getLayoutInflater().inflate(R.layout.ecglong_timepopw, null);
        // The popup is 400 by 450 pixels; the last argument makes it focusable so its EditText can
        // take keyboard input.
        popWin = new PopupWindow(popView, 400, 450, true);
        popWin.setTouchable(true);
        popWin.setOutsideTouchable(true);
        // A background drawable, even an empty one, is what lets setOutsideTouchable dismiss the
        // popup on older Android versions.
        popWin.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        selectBtn = popView.findViewById(R.id.ecglong_timeselect);
        timeCount = popView.findViewById(R.id.ecglong_timecount);
        listView = popView.findViewById(R.id.ecglong_timelv);
        timeCount.setHint("输入1~~" + maxTotalCount);
        listView.setAdapter(adapter);
        // The confirm button routes back to onClick through the ecglong_timeselect branch.
        selectBtn.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popWin.dismiss();
                String pos = (String) parent.getItemAtPosition(position);
                // Stripping the prefix and suffix from a label such as 第4分钟 leaves "4", the same
                // 1-based number a user would type.
                pos = pos.replace("第", "");
                pos = pos.replace("分钟", "");
                ecgDataReview.setOffsetIndex(Integer.valueOf(pos));
            }
        });

        popWin.showAsDropDown(timeSelect);
    }

    private String[] datas;
    private ArrayAdapter<String> adapter;

}
