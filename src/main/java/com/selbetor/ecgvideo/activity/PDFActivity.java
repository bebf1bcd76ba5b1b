/*
 * Shows an ECG report file in a PDFView and lets the user share it through the IWXAPI share SDK.
 * onCreate either takes a ready path from the pdfPath Intent extra, hiding the share button, or
 * builds a path from the AppNotificationMessage extra. If that file is missing, obtainPDFById
 * downloads it on a worker thread, saves it and posts 200 or 400 to handler, which then displays
 * the file or shows an error dialog. pdfPath, shareName and testTime, set in onCreate, are later
 * read by send2WX, and onResp turns the share result into a toast.
 */
package com.selbetor.ecgvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.dao.PatientDao;
import com.selbetor.ecgvideo.utils.ByteFileUtil;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_other.SelbeTorECGData;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.ThirdPartyCheckResult;
import com.selbetor.model.util.Constant;
import com.selbetor.model.util.DateUtils;

import java.io.File;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class PDFActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener, IWXAPIEventHandler {

    private PDFView pdfView;
    /**
     * Local file to display; on the notification path it is built in onCreate and is also where a
     * downloaded report is saved.
     */
    private String pdfPath;
    /**
     * Report content, read from pdfPath or received from the server.
     */
    private byte[] pdfByte;
    private TextView overBtn, shareBtn;
    private AppNotificationMessage appMsg;
    private IWXAPI wxAPI;
    /**
     * Set only on the notification path; send2WX reads them for the shared title and description.
     */
    private String shareName, testTime;
    private String pdfFileName;

    /**
     * Runs on the main thread. 200 means the download worker saved the file; 400 means loading
     * failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                if (isFinishing()) {
                    return;
                }
                loaDialog.dismiss();
                // Reads back the file the worker just saved, then displays it.
                pdfByte = CommUtils.file2Byte(pdfPath);
                displayFromFile(new File(pdfPath));
            }
            if (msg.what == 400) {
                if (isFinishing()) {
                    return;
                }
                loaDialog.dismiss();
                // Share is hidden because there is no file to send, then the message is shown
                // through finishDialog.
                shareBtn.setVisibility(View.GONE);
                finishDialog("心电报告PDF加载失败，请稍后重试！");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        overBtn = findViewById(R.id.pdf_over);
        shareBtn = findViewById(R.id.pdf_share);
        pdfView = findViewById(R.id.pdfView);
        overBtn.setOnClickListener(v -> {
            finish();
        });
        shareBtn.setOnClickListener(v -> {
            send2WX();
        });

        // The API is created before handleIntent so that callbacks carried by this Intent reach
        // onReq and onResp.
        wxAPI = WXAPIFactory.createWXAPI(this, CommUtils.WXapp_id);
        wxAPI.handleIntent(getIntent(), this);

        pdfPath = getIntent().getStringExtra("pdfPath");
        appMsg = (AppNotificationMessage) getIntent().getSerializableExtra("appMsg");
        // An empty path means the screen was opened from a notification message, so the file name
        // is derived from that message.
        if (TextUtils.isEmpty(pdfPath)) {
            if (appMsg != null) {
                Patient patient = PatientDao.getInstance(PreferUtils.getIntance().getIdCardNo()).getPatientByPatid(appMsg.getMsgPatientIdCardNo());
                if (patient != null) {
                    shareName = patient.getName();
                }
                // The name part defaults to the id card number; when a stored patient exists it
                // becomes the cell phone and shareName the patient name. Example: phone P and a
                // test time t give P_ followed by t in yyyyMMddHHmmss, then .png.
                String patientName = appMsg.getMsgPatientIdCardNo();
                shareName = patientName;
                if (patient != null) {
                    patientName = patient.getCellPhone();
                    shareName = patient.getName();
                }
                // Makes sure the legacy report folder exists; it is created even on Q and later,
                // where the app-specific folder is used instead.
                String folderName = Constant.ECGDATA_Report;
                File folderFile = new File(folderName);
                if (!folderFile.exists()) {
                    folderFile.mkdirs();
                }
                testTime = DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date(appMsg.getTestTime()));
                pdfFileName = patientName + "_" + DateUtils.sdf_yyyyMMddHHmmss.format(new Date(appMsg.getTestTime())) + ".png";
                // From Android 10 (Q) the file lives in the app-specific external files dir; below
                // that it lives in the Constant.ECGDATA_Report folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    pdfPath = getExternalFilesDir(Constant.Version_Report) + File.separator + pdfFileName;
                } else {
                    pdfPath = folderFile.getAbsolutePath() + File.separator + pdfFileName;
                }
                File pdfFile = new File(pdfPath);
                // An existing file is shown at once; otherwise it is fetched, using the message's
                // other field as the ECG data id.
                if (pdfFile.exists()) {
                    pdfByte = CommUtils.file2Byte(pdfPath);
                    displayFromFile(pdfFile);
                } else {
                    String echDataId=appMsg.getMsgOther();
                    obtainPDFById(echDataId);
                }
            } else {
                finishDialog("PDF文件的地址为空，无法查看");
            }
        } else {
            shareBtn.setVisibility(View.INVISIBLE);
            pdfByte = CommUtils.file2Byte(pdfPath);
            // Keeps the last path segment including its leading slash; for example /a/b/r.pdf
            // gives /r.pdf.
            pdfFileName = pdfPath.substring(pdfPath.lastIndexOf("/"));
            displayFromFile(new File(pdfPath));
        }
    }


    private void send2WX() {
        WXFileObject fileObj = new WXFileObject();
        // Above API 29 the SDK receives a content URI from FileProvider with read access granted;
        // at 29 and below it receives the plain file path.
        if (Build.VERSION.SDK_INT > 29) {
            String fileUri = getFileUri(this, new File(pdfPath));
            fileObj.filePath = fileUri;
        } else {
            fileObj.filePath = pdfPath;
        }
        WXMediaMessage msg = new WXMediaMessage(fileObj);
        // Title and description use shareName and testTime, which stay null when the screen was
        // opened with a pdfPath extra.
        msg.title = shareName + "_心电图.pdf";
        msg.description = "本次测量时间：" + testTime;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // The current time makes each request's transaction string unique.
        req.transaction = buildTransaction("fileObject");
        req.message = msg;
        wxAPI.sendReq(req);
    }

    public String getFileUri(Context context, File theFile) {
        // 把File对象转换成uri，并授权微信读取
        if (theFile != null && theFile.exists()) {
            // The authority must match a FileProvider declared for this app, or getUriForFile
            // throws.
            Uri fileUri = FileProvider.getUriForFile(context, "com.selbetor.ecgvideo.fileprovider", theFile);
            // Grants read access on this URI to the named package so it can open the file.
            context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return fileUri.toString();
        }
        return null;
    }

    private void displayFromFile(File file) {
        try {
            // Shows pages from the first, with swiping disabled and 10 units of spacing; this
            // activity receives the page change, load and page error callbacks. Errors thrown
            // while building the request are only printed.
            pdfView.fromFile(file)
                    .defaultPage(0)
                    .onPageChange(this)
                    .enableSwipe(false)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10)
                    .onPageError(this)
                    .load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadComplete(int nbPages) {
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void onPageError(int page, Throwable t) {
        // Per-page render errors are only logged.
        Log.e("TAG", "Cannot load page " + page);
    }

    private void obtainPDFById(String ecgDataId) {
        // The loading dialog is shown before the worker starts and dismissed by handler in both
        // the 200 and 400 cases.
        loaDialog.show();
        loaDialog.setLoadText("加载中，请稍候...");
        new Thread(() -> {
            try {
                // Runs on a new thread because execute blocks. The token is refreshed first and
                // sent as a bearer header, together with the id parsed to Long and the format png.
                AuthToken authToken = CommUtils.refreshToken();
                SelbeTorECGData selbeTorApplication = NetWorkUtil.getInstance().create(SelbeTorECGData.class);
                // Long.valueOf throws on a null or non-numeric id, and the catch below reports
                // that as 400.
                Call<ThirdPartyCheckResult> authCall = selbeTorApplication.getThirdPartyCheckImageResultByEcgDataId(NetWorkUtil.bear + authToken.getAccess_token(), Long.valueOf(ecgDataId), "png");
                Response<ThirdPartyCheckResult> authResponse = authCall.execute();
                ThirdPartyCheckResult thirdPartyCheckResult = authResponse.body();
                if (thirdPartyCheckResult != null) {
                    // The docSignature bytes are written to pdfPath before 200 is posted, so
                    // handler can read the file back.
                    pdfByte = thirdPartyCheckResult.getDocSignature();
                    ByteFileUtil.saveByteContent(pdfPath, pdfByte);
                    handler.sendEmptyMessage(200);
                } else {
                    // A null body, which Retrofit returns for a non-2xx response, is reported as
                    // failure.
                    handler.sendEmptyMessage(400);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(400);
            }
        }).start();
    }


    private String buildTransaction(final String type) {
        // Example: type fileObject at time t gives fileObject followed by t; a null type gives
        // just the time digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onReq(com.tencent.mm.sdk.modelbase.BaseReq baseReq) {

    }

    @Override
    public void onResp(com.tencent.mm.sdk.modelbase.BaseResp resp) {
        String result = null;

        // Only send-message responses produce a toast. An unlisted error code leaves result null.
        if (resp instanceof SendMessageToWX.Resp) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "认证被否决";
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "用户取消";
                    break;

                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    result = "发送失败";
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    result = "发送失败，原因：一般错误";
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    result = "不支持错误";
                    break;

                case BaseResp.ErrCode.ERR_OK:
                    result = "发送成功";
                    break;
                default:
            }
            ToastUtil.showShort(this, result);
        }

    }
}
