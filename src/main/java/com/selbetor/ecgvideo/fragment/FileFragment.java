/*
 * Lists the selected patient's records for one chosen year and month in a single list, with `type`
 * picking the mode: 1 is ECG records fetched from the server and merged with locally stored ones,
 * 2 is medical records fetched from the server, and 3 is long ECG records read from a local DAO,
 * whose waveform files sit under `filePath`. The year arrows, month grid and patient popup change
 * `selectYear`, `selectMonth` or `selectIdNo`. `initSelecTime` then rebuilds the
 * `starTime`/`endTime` window, and the loader for the current `type` runs again. Network loaders
 * run on background threads and post result codes to `handler`, which applies them only while
 * `isOnStart` is true. Views are bound in `onActivityCreated`, and `update` can flag an ECG reload
 * for the next return from the detail screen.
 */
package com.selbetor.ecgvideo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.activity.ECGFileDetailActivity;
import com.selbetor.ecgvideo.activity.LoginActivity;
import com.selbetor.ecgvideo.activity.MediCaseActivity;
import com.selbetor.ecgvideo.activity.ReviewECGWaveActivity;
import com.selbetor.ecgvideo.adapter.ECGFileAdapter;
import com.selbetor.ecgvideo.adapter.ECGLongFileAdapter;
import com.selbetor.ecgvideo.adapter.MediCaseAdapter;
import com.selbetor.ecgvideo.adapter.MonthAdapter;
import com.selbetor.ecgvideo.adapter.PatientAdapter;
import com.selbetor.ecgvideo.dao.ECGDao;
import com.selbetor.ecgvideo.dao.ECGDataLong;
import com.selbetor.ecgvideo.dao.ECGDataLongDao;
import com.selbetor.ecgvideo.dao.PatientDao;
import com.selbetor.ecgvideo.service.BaseNotifyObserver;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.ParseExcepiton;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.ecgvideo.view.LoadingDialog;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_other.SelbeTorECGData;
import com.selbetor.interfaces.inter_other.SelbeTorToken;
import com.selbetor.interfaces.inter_third.SelbeTorHHAccount;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.ECGDataPassHelper;
import com.selbetor.model.domain.model.HHMedicalRecord;
import com.selbetor.model.domain.model.HHResult;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.util.Constant;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.MD5Util;
import com.selbetor.model.util.ParseRetrofitError;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import retrofit2.Response;

/**
 * @Function function name：文档fragment
 */
public class FileFragment extends Fragment implements View.OnClickListener, Observer {

    private TextView titleName, yearTV, noticeTV;
    private ListView detailLV, patientListView;
    private PopupWindow pop;
    private View view;
    private ImageView prinerIMG, nextIMG;
    private GridView monthGV;
    // 适配器-------------------------------
    private MonthAdapter monthAdapter;
    private PatientAdapter patientAdapter;
    private ECGFileAdapter ecgFileAdapter;
    private MediCaseAdapter mediCaseAdapter;
    private ECGLongFileAdapter ecgLongFileAdapter;
    // 时间变量--------------------------------
    private String reason, filePath, hhUserToken, hhUUid, regIdCardNo;
    /**
     * `selectMonth` is 1-based (1 to 12), while the month grid uses 0-based positions.
     * `currentYear` is the upper bound for the year arrows.
     */
    private int currentYear, selectYear, selectMonth;
    /**
     * `starTime` and `endTime` hold the selected month as "year-month-day time" strings built by
     * `initSelecTime`. `selectIdNo` is the ID-card number of the patient whose records are shown.
     */
    private String selectIdNo, starTime, endTime;// 返回选择选择，账号，以及所选中的账号
    private RelativeLayout switchNameLyt;// 切换名字
    private RelativeLayout dateLyt;
    private LinearLayout ecgLyt, ecgLongLyt, casehisLyt;
    private TextView ecgTV, ecgLongTV, casehisTV;
    private View ecgLine, ecgLongline, casehisLine;
    private LoadingDialog loaDialog;
    /**
     * For type 1, `ecgDataList` is assigned on the loader thread and then sorted and extended on
     * the handler thread after the SUCCESS message arrives.
     */
    private List<ECGDataPassHelper> ecgDataList;
    /**
     * `ecgDataLongList` is the list given to `ecgLongFileAdapter`, so list positions index it
     * directly in the long-click listener.
     */
    private List<ECGDataLong> ecgDataLongList;// 数据库数据
    /**
     * Scratch array that `checkIsFilExists` and `deleteFiles` overwrite on every call; it holds
     * the 12 per-lead waveform files of one long record.
     */
    private File[] file;

    /**
     * What-codes for messages from the ECG loader thread to `handler`; FAILED means an empty or
     * null body, and TIMEOUT means an exception was thrown.
     */
    private final int OBTAIN_ECGDATA_SUCCESS = 100;
    private final int OBTAIN_ECGDATA_FAILED = 101;
    private final int OBTAIN_ECGDATA_TIMEOUT = 102;

    /**
     * Same scheme for the medical-record loader; TIMEOUT here also covers a non-successful HTTP
     * response.
     */
    private final int OBTAIN_MEDICALLIST_SUCCESS = 200;
    private final int OBTAIN_MEDICALLIST_FAILED = 201;
    private final int OBTAIN_MEDICALLIST_TIMEOUT = 202;

    /**
     * Request code for `ECGFileDetailActivity`, checked in `onActivityResult`.
     */
    private final int REQUEST_UPLOAD_ECGDATA = 600;

    /**
     * `isOnStart` is true only between `onStart` and `onStop`, and `handler` drops every result
     * outside that window. `isBrowse` comes from `getIsRegister()` and turns on the local-only,
     * restricted mode.
     */
    private boolean isOnStart, isBrowse;

    private int type = 1;// 1--ecg data 2--medica case 3--长时间心电

    /**
     * Set by `update` when an `HHResult` notification arrives, then consumed once by
     * `onActivityResult`.
     */
    private boolean isUploadECG = false;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static FileFragment newInstance(String param1, String param2) {
        FileFragment fragment = new FileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the shared notifier so `update` receives broadcasts; `onDestroy` removes
        // the registration so the notifier stops calling this fragment.
        BaseNotifyObserver.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseNotifyObserver.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; view lookups happen in `onActivityCreated` through
        // `getView()`.
        return inflater.inflate(R.layout.fragment_file, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the window in which queued loader results may touch the views.
        isOnStart = true;
        // In browse mode the local database is re-read on every start, so records saved while
        // another screen was in front show up. If the stored list is empty, the current views are
        // left as they are.
        if (isBrowse) {
            dateLyt.setVisibility(View.GONE);
            // 数据库里面取
            ecgDataList = ECGDao.getECGIntance(regIdCardNo).getAllECGDataHelpers();
            if (ecgDataList != null && !ecgDataList.isEmpty()) {
                noticeTV.setVisibility(View.GONE);
                detailLV.setVisibility(View.VISIBLE);
                ecgFileAdapter.setList(ecgDataList);
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isOnStart = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The registered ID-card number keys every DAO instance and the per-account preference
        // values used below.
        regIdCardNo = PreferUtils.getIntance().getIdCardNo();
        yearTV = (TextView) getView().findViewById(R.id.fragfile_year);
        prinerIMG = (ImageView) getView().findViewById(R.id.fragfile_priner);
        nextIMG = (ImageView) getView().findViewById(R.id.fragfile_next);
        monthGV = (GridView) getView().findViewById(R.id.fragfile_gridview);

        detailLV = (ListView) getView().findViewById(R.id.fragfile_listview);

        titleName = (TextView) getView().findViewById(R.id.fragfile_title_name);
        noticeTV = (TextView) getView().findViewById(R.id.list_notice);
        switchNameLyt = (RelativeLayout) getView().findViewById(R.id.fragfile_title_layout);

        ecgLyt = (LinearLayout) getView().findViewById(R.id.fragfile_ecglyt);
        ecgLongLyt = (LinearLayout) getView().findViewById(R.id.fragfile_ecglonglyt);
        ecgLine = (View) getView().findViewById(R.id.fragfile_ecgline);
        ecgLongline = (View) getView().findViewById(R.id.fragfile_ecglongline);
        ecgTV = (TextView) getView().findViewById(R.id.fragfile_ecgtv);
        ecgLongTV = (TextView) getView().findViewById(R.id.fragfile_ecglongtv);

        casehisLyt = (LinearLayout) getView().findViewById(R.id.fragfile_casehislyt);
        casehisLine = (View) getView().findViewById(R.id.fragfile_casehisline);
        casehisTV = (TextView) getView().findViewById(R.id.fragfile_casehistv);

        dateLyt = (RelativeLayout) getView().findViewById(R.id.fragfile_datelyt);

        monthAdapter = new MonthAdapter(getActivity());
        ecgFileAdapter = new ECGFileAdapter(getActivity());
        mediCaseAdapter = new MediCaseAdapter(getActivity());
        ecgLongFileAdapter = new ECGLongFileAdapter(getActivity());

        prinerIMG.setOnClickListener(this);
        nextIMG.setOnClickListener(this);
        switchNameLyt.setOnClickListener(this);
        casehisLyt.setOnClickListener(this);
        ecgLyt.setOnClickListener(this);
        ecgLongLyt.setOnClickListener(this);

        loaDialog = new LoadingDialog(getActivity());
        // When this flag is true, the patient switcher does nothing and the medical-record and
        // long-ECG tabs show the login dialog instead.
        isBrowse = PreferUtils.getIntance().getIsRegister();

        // Restores the patient last chosen in the popup. If no patient matches, `selectIdNo` stays
        // null and the title keeps its layout text.
        String patId = PreferUtils.getIntance().getSelectedPatid(regIdCardNo);
        Patient p = PatientDao.getInstance(regIdCardNo).getPatientByPatid(patId);
        if (p != null) {
            if (TextUtils.isEmpty(p.getNickName())) {
                titleName.setText(p.getName());
            } else {
                titleName.setText(p.getNickName());
            }
            selectIdNo = p.getIdCardNo();
        }
        type = 1;
        detailLV.setAdapter(ecgFileAdapter);
        monthGV.setAdapter(monthAdapter);
        // On Android Q and later, files are read from the app-specific external directory; older
        // versions use the fixed `Constant` path. Both end in a separator, so the dated directory
        // name can be appended directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            filePath = getActivity().getExternalFilesDir(Constant.Version_LONG).getPath() + File.separator;
        } else {
            filePath = Constant.ECGDATA_LONG;
        }

        // The year comes from formatting today's date with the year-only formatter. For example,
        // on a date in March the month formatter gives 3, so the grid highlights position 2.
        currentYear = Integer.valueOf(DateUtils.sdf_yyyy.format(new Date()));
        selectYear = currentYear;
        yearTV.setText(selectYear + "");
        monthGV.setOnItemClickListener(gridItemLister);
        selectMonth = Integer.valueOf(DateUtils.sdf_MM.format(new Date()));
        monthAdapter.setCurrent(selectMonth - 1);

        // Must run before any loader, because each loader parses `starTime` and `endTime`.
        initSelecTime();

        detailLV.setOnItemClickListener(ecgVideoListener);

        // Type 1 is the initial tab, so its label and underline are highlighted and the other two
        // are dimmed.
        ecgTV.setTextColor(getResources().getColor(R.color.title_back_color));
        ecgLine.setVisibility(View.VISIBLE);
        casehisTV.setTextColor(getResources().getColor(R.color.color_333333));
        casehisLine.setVisibility(View.INVISIBLE);
        ecgLongTV.setTextColor(getResources().getColor(R.color.color_333333));
        ecgLongline.setVisibility(View.INVISIBLE);

        detailLV.setOnItemLongClickListener(deletEcgLongDataListener);

        // In browse mode, a non-empty local list ends setup here and no network request is made.
        // An empty list falls through to `ObtainECGData`.
        if (isBrowse) {
            dateLyt.setVisibility(View.GONE);
            // 数据库里面取
            ecgDataList = ECGDao.getECGIntance(regIdCardNo).getAllECGDataHelpers();
            if (ecgDataList != null && !ecgDataList.isEmpty()) {
                noticeTV.setVisibility(View.GONE);
                detailLV.setVisibility(View.VISIBLE);
                ecgFileAdapter.setList(ecgDataList);
                return;
            }
        }

        ObtainECGData();
    }

    /**
     * get selected time
     */
    private void initSelecTime() {
        // The month is not zero-padded. For example, year 2023 and month 2 give "2023-2-01
        // 00:00:00" and, if `getDayOfMonth` returns 28, "2023-2-28 23:59:59". The window therefore
        // covers the whole month up to its last second.
        starTime = selectYear + "-" + selectMonth + "-" + "01" + " " + "00:00:00";

        int maxDay = DateUtils.getDayOfMonth(selectYear, selectMonth);
        endTime = selectYear + "-" + selectMonth + "-" + maxDay + " " + "23:59:59";

    }

    /**
     * Maps the tapped 0-based grid position to a 1-based month, so position 11 selects December.
     * The year stays unchanged and only the loader for the active tab runs.
     */
    AdapterView.OnItemClickListener gridItemLister = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores taps that `isNotFastClick` rejects, so repeated taps do not start
            // overlapping loads.
            if (!CommUtils.isNotFastClick()) {
                return;// check if fast click
            }
            monthAdapter.setCurrent(position);
            selectMonth = position + 1;

            // 时间
            initSelecTime();

            if (type == 1) {
                ObtainECGData();
            }

            if (type == 2) {
                ObtainMedicalCase();
            }

            if (type == 3) {
                ObtainLongECGData();
            }

        }
    };

    /**
     * Opens a detail screen that depends on the active tab. Type 1 starts for a result so a
     * pending upload can trigger a reload, type 2 passes the record with the "home_file" marker,
     * and type 3 first checks the waveform files on disk.
     */
    AdapterView.OnItemClickListener ecgVideoListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (!CommUtils.isNotFastClick()) {
                return;// check if fast click
            }
            if (type == 1) {
                ECGDataPassHelper ecgVideo = (ECGDataPassHelper) parent
                        .getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), ECGFileDetailActivity.class);
                intent.putExtra("ecg", ecgVideo);
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_UPLOAD_ECGDATA);
            }

            if (type == 2) {
                HHMedicalRecord mc = (HHMedicalRecord) parent.getItemAtPosition(position);
                Intent i = new Intent(getActivity(), MediCaseActivity.class);
                i.putExtra("type", "home_file");
                i.putExtra("mc", mc);
                startActivity(i);
            }

            if (type == 3) {
                // 检测文件在本地是否为空
                ECGDataLong ecgDataLong = (ECGDataLong) parent.getItemAtPosition(position);
                // If any of the 12 lead files is missing, the database row keyed by the record
                // time is deleted and the list reloaded, so the stale entry disappears instead of
                // opening an empty viewer.
                if (!checkIsFilExists(ecgDataLong)) {
                    ECGDataLongDao.getECGIntance(regIdCardNo).deleteECGDataL(ecgDataLong.getTime());
                    ToastUtil.showShort(getActivity(), "本地数据为空，无法查看");
                    ObtainLongECGData();
                    return;
                }
                Intent intent = new Intent(getActivity(), ReviewECGWaveActivity.class);
                intent.putExtra("ecg_long", ecgDataLong);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The new year is taken from the text in `yearTV`, not from `selectYear`. With 2014 shown,
        // a tap gives 2013, which is below the floor, so a toast is shown and nothing else
        // changes. The selected month is kept across year changes.
        if (v == prinerIMG) {// 年份递减
            int selectYeay = Integer.valueOf(yearTV.getText().toString()) - 1;
            if (selectYeay < 2014) {
                ToastUtil.showShort(getActivity(), "时间太久，查不到了");
                return;
            }
            selectYear = selectYeay;
            yearTV.setText(selectYear + "");

            initSelecTime();

            if (type == 1) {
                ObtainECGData();
            } else if (type == 2) {
                ObtainMedicalCase();
            } else if (type == 3) {
                ObtainLongECGData();
            }
        }

        // The upper bound is the year read at setup. If `currentYear` is 2024 and 2024 is shown, a
        // tap gives 2025 and is refused with a toast.
        if (v == nextIMG) {// 年份递增
            int selectYeay = Integer.valueOf(yearTV.getText().toString()) + 1;
            if (selectYeay > currentYear) {
                ToastUtil.showShort(getActivity(), "请不要选择未来时间");
                return;
            }
            selectYear = selectYeay;
            yearTV.setText(selectYear + "");

            initSelecTime();

            if (type == 1) {
                ObtainECGData();
            } else if (type == 2) {
                ObtainMedicalCase();
            } else if (type == 3) {
                ObtainLongECGData();
            }

        }
        // The patient popup opens only outside browse mode.
        if (switchNameLyt == v) {// 切换人物
            if (isBrowse) {
                return;
            }
            initPatientAddPopuwindow();
        }

        // The adapter is swapped before loading so the list shows ECG rows. This tab is available
        // in browse mode too.
        if (v == ecgLyt) {
            ecgTV.setTextColor(getResources().getColor(R.color.title_back_color));
            ecgLine.setVisibility(View.VISIBLE);
            casehisTV.setTextColor(getResources().getColor(R.color.color_333333));
            casehisLine.setVisibility(View.INVISIBLE);
            ecgLongTV.setTextColor(getResources().getColor(R.color.color_333333));
            ecgLongline.setVisibility(View.INVISIBLE);
            type = 1;
            detailLV.setAdapter(ecgFileAdapter);
            ObtainECGData();
        }
        // The list stays hidden until `ObtainLongECGData` finds rows. `regIdCardNo` is re-read so
        // the local DAO follows the account currently stored in preferences.
        if (v == ecgLongLyt) {
            if (isBrowse) {
                skipClassDialog("您目前在试用，不可以使用该服务。请前往注册或登录！");
                return;
            }
            regIdCardNo = PreferUtils.getIntance().getIdCardNo();
            ecgTV.setTextColor(getResources().getColor(R.color.color_333333));
            ecgLine.setVisibility(View.INVISIBLE);
            casehisTV.setTextColor(getResources().getColor(R.color.color_333333));
            casehisLine.setVisibility(View.INVISIBLE);
            ecgLongTV.setTextColor(getResources().getColor(R.color.title_back_color));
            ecgLongline.setVisibility(View.VISIBLE);
            type = 3;
            noticeTV.setVisibility(View.VISIBLE);
            detailLV.setVisibility(View.GONE);
            detailLV.setAdapter(ecgLongFileAdapter);
            ObtainLongECGData();
        }

        if (v == casehisLyt) {
            if (isBrowse) {
                skipClassDialog("您目前在试用，不可以使用该服务。请前往注册或登录！");
                return;
            }
            // The medical-record tab needs a stored token for this account. If the token is empty,
            // a toast is shown and the tab, adapter and `type` stay unchanged. `hhUUid` is sent
            // along with the record query.
            regIdCardNo = PreferUtils.getIntance().getIdCardNo();
            // 获取汇医账号和视频id
            hhUUid = PreferUtils.getIntance().getHHUUid(regIdCardNo);
            hhUserToken = PreferUtils.getIntance().getHHUserToken(regIdCardNo);
            if (TextUtils.isEmpty(hhUserToken)) {
                ToastUtil.showShort(getActivity(), "您还未开通视频医生服务");
                return;
            }
            ecgTV.setTextColor(getResources().getColor(R.color.color_333333));
            ecgLine.setVisibility(View.INVISIBLE);
            casehisTV.setTextColor(getResources().getColor(R.color.title_back_color));
            casehisLine.setVisibility(View.VISIBLE);
            ecgLongTV.setTextColor(getResources().getColor(R.color.color_333333));
            ecgLongline.setVisibility(View.INVISIBLE);
            type = 2;
            detailLV.setAdapter(mediCaseAdapter);
            ObtainMedicalCase();
        }

    }

    /**
     * Runs synchronously on the calling thread against the local DAO, filtered by the month window
     * and `selectIdNo`. If parsing fails, both bounds stay -1 and are still passed to the query.
     * An empty result shows a toast and the notice view; otherwise the rows are ordered by
     * `ECGDataLong`'s natural ordering before display.
     */
    private void ObtainLongECGData() {
        long starTimeInMillis = -1, endTimeInMillis = -1;
        try {
            starTimeInMillis = DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.parse(starTime).getTime();
            endTimeInMillis = DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.parse(endTime).getTime();

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        ecgDataLongList = ECGDataLongDao.getECGIntance(regIdCardNo).getECGDataLsByTimeId(starTimeInMillis, endTimeInMillis, selectIdNo);

        if (ecgDataLongList == null || ecgDataLongList.isEmpty()) {

            ToastUtil.showShort(getActivity(), "您还未做过长时间的心电测量");

            noticeTV.setVisibility(View.VISIBLE);
            detailLV.setVisibility(View.GONE);
            return;
        }
        noticeTV.setVisibility(View.GONE);
        detailLV.setVisibility(View.VISIBLE);
        Collections.sort(ecgDataLongList);
        ecgLongFileAdapter.setList(ecgDataLongList);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_UPLOAD_ECGDATA:
                if (isUploadECG) {
                    ObtainECGData();
                    isUploadECG = false;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returning true consumes every long press, so no item click follows in any tab. Only type 3
     * acts on it, reading the row straight from `ecgDataLongList` at the pressed position.
     */
    AdapterView.OnItemLongClickListener deletEcgLongDataListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            if (type == 3) {
                ECGDataLong e = ecgDataLongList.get(position);
                deleteDataDialog(e);
            }
            return true;
        }
    };

    /**
     * Builds a non-cancelable confirmation. Confirming deletes the database row by record time,
     * then the files, then re-queries so the list drops the row; cancelling only closes the
     * dialog.
     */
    protected void deleteDataDialog(final ECGDataLong ecgDataLong) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("友情提示");
        builder.setMessage("您确定删除该心电数据？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (ecgDataLong != null) {
                    // 删除数据和本地文件
                    ECGDataLongDao.getECGIntance(regIdCardNo).deleteECGDataL(ecgDataLong.getTime());
                    deleteFiles(ecgDataLong);
                    ObtainLongECGData();

                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Builds a fresh popup on every open, filled with all patients of the account. It is as wide
     * as the title bar and a quarter of the screen height, so a 1920-pixel-high screen gives 480
     * pixels. A focusable window with a fully transparent background drawable closes when the user
     * touches outside it.
     */
    private void initPatientAddPopuwindow() {
        List<Patient> nameList = PatientDao.getInstance(regIdCardNo).getAllPatients();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels / 4;
        view = getLayoutInflater().inflate(R.layout.pop_patient, null);
        pop = new PopupWindow(view, switchNameLyt.getWidth(), height);
        patientListView = (ListView) view.findViewById(R.id.pop_lv);
        patientAdapter = new PatientAdapter(getActivity());
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00F8F8F8")));
        patientListView.setAdapter(patientAdapter);

        patientAdapter.setNameList(nameList);
        patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Patient p = (Patient) parent.getItemAtPosition(position);
                if (TextUtils.isEmpty(p.getNickName())) {
                    titleName.setText(p.getName());
                } else {
                    titleName.setText(p.getNickName());
                }
                selectIdNo = p.getIdCardNo();
                // Persists the choice under the account's key, which lets `onActivityCreated`
                // restore the same patient next time.
                PreferUtils.getIntance().setSelectedPatid(regIdCardNo, selectIdNo);

                pop.dismiss();
                if (type == 1) {
                    ObtainECGData();

                } else if (type == 2) {
                    ObtainMedicalCase();

                } else if (type == 3) {
                    ObtainLongECGData();
                }
            }
        });
        // Anchored 6 pixels below the title bar.
        pop.showAsDropDown(switchNameLyt, 0, 6);
    }

    /**
     * When offline, only the patient's local records are shown. Online, the list is cleared and a
     * loading dialog is shown while a background thread gets a token. It tries `refreshToken`
     * first and falls back to a full authorize call with the stored password; a password shorter
     * than 32 characters is MD5-hashed first, and longer values are sent as stored. A new token is
     * saved on the application, and then the month window is queried.
     */
    private void ObtainECGData() {
        if (!CommUtils.isNetWorkConnected(getActivity())) {
            ObtainLocalData();
            ToastUtil.showShort(getActivity(), "网络不可用");
            return;
        } else {
            noticeTV.setVisibility(View.GONE);
            detailLV.setVisibility(View.VISIBLE);
            ecgFileAdapter.clearLists();
            loaDialog.setLoadText("正在获取心电数据");
            loaDialog.show();
            new Thread(() -> {
                long starTimeInMillis = -1, endTimeInMillis = -1;
                try {
                    starTimeInMillis = DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.parse(starTime).getTime();
                    endTimeInMillis = DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.parse(endTime).getTime();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                AuthToken at = null;
                try {
                    at = CommUtils.refreshToken();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (at == null) {
                    try {
                        String pwd = PreferUtils.getIntance().getPassword();
                        if (pwd.length() < 32) {
                            pwd = MD5Util.md5(pwd);
                        }
                        Response<AuthToken> response = NetWorkUtil.getInstance()
                                .create(SelbeTorToken.class)
                                .authorize(NetWorkUtil.cli_cred, "RegisteredUser",
                                        regIdCardNo, pwd).execute();
                        at = response.body();
                        if (at != null) {
                            ECGVideoApplication.getInstance().setToken(at);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                try {
                    Response<List<ECGDataPassHelper>> response = NetWorkUtil
                            .getInstance().create(SelbeTorECGData.class)
                            .getECGDataHelperByIdCard(NetWorkUtil.bear + at.getAccess_token(), selectIdNo, starTimeInMillis, endTimeInMillis, -1, 1000).execute();
                    // The body is stored in the shared field rather than in the message, so
                    // `handler` reads `ecgDataList` when it processes SUCCESS.
                    ecgDataList = response.body();
                    if (ecgDataList == null || ecgDataList.isEmpty()) {
                        handler.sendEmptyMessage(OBTAIN_ECGDATA_FAILED);
                        return;
                    }
                    handler.sendEmptyMessage(OBTAIN_ECGDATA_SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();

                    // Any exception, including one from an absent token, becomes a TIMEOUT
                    // message. The parsed error value becomes the toast text, and the
                    // "oauth_token_error" value is replaced by the re-login message.
                    ResultPassHelper rph = ParseExcepiton.parsException(e);
                    reason = rph.getValue();
                    if ("oauth_token_error".equals(rph.getValue())) {
                        reason = "您的登录信息已失效，请退出后重新登录";
                    }
                    handler.sendEmptyMessage(OBTAIN_ECGDATA_TIMEOUT);
                }
            }).start();
        }

    }

    /**
     * Local fallback keyed only by patient, with no month filter. An empty result shows the notice
     * view instead of the list.
     */
    private void ObtainLocalData() {
        // 从本地获取
        ecgDataList = ECGDao.getECGIntance(regIdCardNo).getECGDataHelperByPatId(selectIdNo);
        if (ecgDataList == null || ecgDataList.isEmpty()) {
            noticeTV.setVisibility(View.VISIBLE);
            detailLV.setVisibility(View.GONE);
            return;
        }
        noticeTV.setVisibility(View.GONE);
        detailLV.setVisibility(View.VISIBLE);
        ecgFileAdapter.setList(ecgDataList);
    }


    /**
     * Unlike the ECG loader, there is no local fallback: offline shows the notice and a toast. On
     * a background thread, a non-successful HTTP response has its error body parsed into `reason`
     * and posts TIMEOUT. The record list travels in `msg.obj` rather than in a field.
     */
    public void ObtainMedicalCase() {
        if (!CommUtils.isNetWorkConnected(getActivity())) {
            noticeTV.setVisibility(View.VISIBLE);
            detailLV.setVisibility(View.GONE);
            ToastUtil.showShort(getActivity(), "网络不可用");
            return;
        } else {
            noticeTV.setVisibility(View.GONE);
            detailLV.setVisibility(View.VISIBLE);
            mediCaseAdapter.clearLists();
            loaDialog.setLoadText("正在获取病历");
            loaDialog.show();
            new Thread(() -> {
                long starTimeInMillis = -1, endTimeInMillis = -1;
                try {
                    starTimeInMillis = DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.parse(starTime).getTime();
                    endTimeInMillis = DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.parse(endTime).getTime();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    AuthToken at = CommUtils.refreshToken();
                    Response<List<HHMedicalRecord>> response = NetWorkUtil.getInstance()
                            .create(SelbeTorHHAccount.class)
                            .getMedicalRecordByIdCard(NetWorkUtil.bear + at.getAccess_token(), selectIdNo,
                                    starTimeInMillis,
                                    endTimeInMillis, hhUUid).execute();
                    if (!response.isSuccessful()) {
                        ResultPassHelper rph = ParseRetrofitError.parse(response.errorBody().string());
                        reason = rph.getValue();
                        if ("oauth_token_error".equals(rph.getValue())) {
                            reason = "您的登录信息已失效，请退出后重新登录";
                        }
                        handler.sendEmptyMessage(OBTAIN_MEDICALLIST_TIMEOUT);
                        return;
                    }
                    List<HHMedicalRecord> mcList = response.body();
                    if (mcList == null || mcList.isEmpty()) {
                        handler.sendEmptyMessage(OBTAIN_MEDICALLIST_FAILED);
                        return;
                    }
                    Message msg = handler.obtainMessage(OBTAIN_MEDICALLIST_SUCCESS);
                    msg.obj = mcList;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    ResultPassHelper rph = ParseExcepiton.parsException(e);
                    reason = rph.getValue();
                    if ("oauth_token_error".equals(rph.getValue())) {
                        reason = "您的登录信息已失效，请退出后重新登录";
                    }
                    handler.sendEmptyMessage(OBTAIN_MEDICALLIST_TIMEOUT);
                }
            }).start();
        }

    }

    /**
     * Created with the no-argument constructor, it binds to the Looper of the thread that builds
     * the fragment, which is where the loader results are applied to views. Each case returns
     * early while the fragment is stopped.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case OBTAIN_ECGDATA_SUCCESS:
                    if (!isOnStart) {
                        return;
                    }
                    loaDialog.dismiss();
                    noticeTV.setVisibility(View.GONE);
                    detailLV.setVisibility(View.VISIBLE);

                    // The server list is sorted, and then each local record is inserted at index
                    // 0. Local records end up before the server ones in reverse DAO order: local
                    // [a, b] and server [x, y] become [b, a, x, y].
                    Collections.sort(ecgDataList);
                    // 获取本地数据进行拼装
                    List<ECGDataPassHelper> list = ECGDao.getECGIntance(regIdCardNo).getECGDataHelperByPatId(selectIdNo);
                    if (list != null) {
                        for (ECGDataPassHelper e : list) {
                            ecgDataList.add(0, e);
                        }
                    }
                    ecgFileAdapter.setList(ecgDataList);
                    break;
                case OBTAIN_ECGDATA_FAILED:
                    if (!isOnStart) {
                        return;
                    }
                    loaDialog.dismiss();
                    ToastUtil.showShort(getActivity(), "没有获取到心电数据");
                    // Without server data, the list falls back to the patient's local records.
                    ObtainLocalData();
                    break;
                case OBTAIN_ECGDATA_TIMEOUT:
                    if (!isOnStart) {
                        return;
                    }
                    loaDialog.dismiss();
                    ToastUtil.showShort(getActivity(), reason);
                    ObtainLocalData();
                    break;

                case OBTAIN_MEDICALLIST_SUCCESS:
                    if (!isOnStart) {
                        return;
                    }
                    loaDialog.dismiss();
                    noticeTV.setVisibility(View.GONE);
                    detailLV.setVisibility(View.VISIBLE);
                    List<HHMedicalRecord> l = (List<HHMedicalRecord>) message.obj;
                    mediCaseAdapter.setLists(l);
                    break;
                case OBTAIN_MEDICALLIST_FAILED:
                    if (!isOnStart) {
                        return;
                    }
                    // Clears any rows from an earlier month so the empty result is not mixed with
                    // old data.
                    mediCaseAdapter.clearLists();
                    loaDialog.dismiss();
                    ToastUtil.showShort(getActivity(), "没有获取到病历");
                    noticeTV.setVisibility(View.VISIBLE);
                    detailLV.setVisibility(View.GONE);
                    break;
                case OBTAIN_MEDICALLIST_TIMEOUT:
                    if (!isOnStart) {
                        return;
                    }
                    loaDialog.dismiss();
                    ToastUtil.showShort(getActivity(), reason);
                    noticeTV.setVisibility(View.VISIBLE);
                    detailLV.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }

        }

    };

    @Override
    public void update(Observable o, Object data) {
        if (data instanceof HHResult) {
            isUploadECG = true;
        }
    }


    /**
     * The directory name is the record time formatted as year through second, plus "/". Each file
     * is that directory followed by the time in milliseconds and a lead suffix, for example
     * `filePath` + formatted time + "/" + time + "v1.txt". The method returns false at the first
     * of the 12 files that is missing.
     */
    private boolean checkIsFilExists(ECGDataLong ecgdl) {
        String dirName = DateUtils.sdf_yyyyMMddHHmmss.format(new Date(ecgdl.getTime())) + "/";
        file = new File[12];
        file[0] = new File(filePath + dirName + ecgdl.getTime() + "avl.txt");
        file[1] = new File(filePath + dirName + ecgdl.getTime() + "avf.txt");
        file[2] = new File(filePath + dirName + ecgdl.getTime() + "avr.txt");
        file[3] = new File(filePath + dirName + ecgdl.getTime() + "i.txt");
        file[4] = new File(filePath + dirName + ecgdl.getTime() + "ii.txt");
        file[5] = new File(filePath + dirName + ecgdl.getTime() + "iii.txt");
        file[6] = new File(filePath + dirName + ecgdl.getTime() + "v1.txt");
        file[7] = new File(filePath + dirName + ecgdl.getTime() + "v2.txt");
        file[8] = new File(filePath + dirName + ecgdl.getTime() + "v3.txt");
        file[9] = new File(filePath + dirName + ecgdl.getTime() + "v4.txt");
        file[10] = new File(filePath + dirName + ecgdl.getTime() + "v5.txt");
        file[11] = new File(filePath + dirName + ecgdl.getTime() + "v6.txt");
        for (int i = 0; i < file.length; i++) {
            if (!file[i].exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 删除文件
     */
    private void deleteFiles(ECGDataLong ecgdl) {
        String dirName = DateUtils.sdf_yyyyMMddHHmmss.format(new Date(ecgdl.getTime())) + "/";
        file = new File[12];
        file[0] = new File(filePath + dirName + ecgdl.getTime() + "avl.txt");
        file[1] = new File(filePath + dirName + ecgdl.getTime() + "avf.txt");
        file[2] = new File(filePath + dirName + ecgdl.getTime() + "avr.txt");
        file[3] = new File(filePath + dirName + ecgdl.getTime() + "i.txt");
        file[4] = new File(filePath + dirName + ecgdl.getTime() + "ii.txt");
        file[5] = new File(filePath + dirName + ecgdl.getTime() + "iii.txt");
        file[6] = new File(filePath + dirName + ecgdl.getTime() + "v1.txt");
        file[7] = new File(filePath + dirName + ecgdl.getTime() + "v2.txt");
        file[8] = new File(filePath + dirName + ecgdl.getTime() + "v3.txt");
        file[9] = new File(filePath + dirName + ecgdl.getTime() + "v4.txt");
        file[10] = new File(filePath + dirName + ecgdl.getTime() + "v5.txt");
        file[11] = new File(filePath + dirName + ecgdl.getTime() + "v6.txt");
        for (int i = 0; i < file.length; i++) {
            file[i].delete();
        }
        File dir = new File(filePath + dirName);
        dir.delete();
    }

    /**
     * Confirming opens `LoginActivity` and finishes the host activity; cancelling only closes the
     * dialog, and back or outside taps cannot dismiss it.
     */
    protected void skipClassDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("友情提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定", (dialog, which) -> {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            dialog.dismiss();
            getActivity().finish();
        });
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.show();
    }
}
