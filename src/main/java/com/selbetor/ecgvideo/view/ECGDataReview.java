/*
 * Shows a stored 12-lead ECG recording page by page on a SurfaceView, three leads at a time. The
 * constructor opens one RandomAccessFile per lead and reads the first page of fileDataCount bytes
 * into bufferMap. surfaceChanged sizes the layout and starts a thread that draws once. Each draw
 * paints a grid, the lead labels, an elapsed-time and heart-rate label, and the three selected
 * leads from bufferMap. Swipes, setOffsetIndex and setSelectLeads move the shared per-lead
 * offsets, refill bufferMap through getFileData and redraw; the offsets must stay in step with
 * each file's pointer, because forward reads seek only when the offset is 0.
 */
package com.selbetor.ecgvideo.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.activity.ReviewECGWaveActivity;
import com.selbetor.ecgvideo.dao.ECGDataLong;
import com.selbetor.model.util.Constant;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.SampleDotIntNew;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own surface callback and as the Runnable for the one-frame draw thread started on
 * each surface change.
 */
public class ECGDataReview extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Leads drawn per screen; LEAD_TYPE * LEADNUM is the index of the first lead in the shown
     * group.
     */
    final private int LEADNUM = 3;
    // 屏幕高宽
    private int screenHeight, screenWidth;
    // 当前显示的导联组，每组三个导联
    private int LEAD_TYPE = 0;

    /**
     * One SampleDotIntNew per lead; it turns a page's samples into the points that are drawn.
     */
    private SampleDotIntNew[] sampleDot;
    /**
     * Keyed by lead index 0 to 11 in leadName order; each value is that lead's current page as
     * converted by DataUtil.toIntArray.
     */
    private Map<Integer, int[]> bufferMap;
    private Paint bigBGPaint, smallBGPaint, wavePaint, textPaint;
    private SurfaceHolder holder;
    private Canvas canvas;
    private Thread thread;
    /**
     * One entry per displayed row: a left shift and the row's vertical centre line, both set in
     * InitYValue.
     */
    private int[] baseX, baseY;

    /**
     * Byte offset into each lead's file. In forward mode it points past the shown page, and in
     * backward mode at the page's start; the time label and the swipe handling both depend on
     * this.
     */
    private long[] fileDataIndexArray = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * One open file per lead, indexed like leadName and closed in onDetachedFromWindow.
     */
    private RandomAccessFile[] fis = new RandomAccessFile[12];
    /**
     * 动作的开始和结束位置
     */
    private int actionOldX, actionOldY, actionCurrentX, actionCurrentY, waveSpeed;
    /**
     * Order matches fis and bufferMap, so a lead's name, file and buffer share one index.
     */
    private String[] leadName = {"I", "II", "III", "avR", "avL", "avF", "V1", "V2", "V3", "V4", "V5", "V6"};
    /**
     * Last y drawn for each lead, so each segment starts where the previous one ended.
     */
    private int[] oldY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Shifts every grid line right and down by this many pixels.
     */
    private final int MARGIN = 4;    // 实际位置变化的偏移
    /**
     * 前后翻阅的index
     */
    private long otherIndex = 0;
    private String filePath;
    /**
     * Bytes read per lead for one page, computed in the constructor from the screen width.
     */
    public int fileDataCount;
    private ReviewECGWaveActivity ctx;
    private String fileNamePath;
    private int heartRate;
    // 默认是true是下一页，false是上一页
    private boolean qianORhou = true;
    // 分辨率放大系数
    private int fenbianlv = 1;

    public ECGDataReview(ReviewECGWaveActivity context, ECGDataLong mECGDataLong) {
        super(context);
        ctx = context;
        DisplayMetrics m = getResources().getDisplayMetrics();
        // Screens taller than 800 pixels get scale factor 2, which doubles the grid spacing, the
        // vertical amplitude and the down-sampling argument.
        if (m.heightPixels <= 800) {
            fenbianlv = 1;
        } else if (m.heightPixels > 800) {
            fenbianlv = 2;
        }
        // From Android Q onward the recordings are read from the app's external files directory;
        // earlier releases use the path in Constant.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            filePath = ctx.getExternalFilesDir(Constant.Version_LONG).getPath() + File.separator;
        } else {
            filePath = Constant.ECGDATA_LONG;
        }
        // The width minus 20 pixels is scaled by 500 / (fenbianlv * 125) and then by 4; a
        // 1080-pixel width with fenbianlv 2 gives (1060 * 500 / 250) * 4 = 8480 bytes.
        fileDataCount = ((m.widthPixels - 20) * 500 / (fenbianlv * 125)) * 4;

        Log.e("TAG", "ECGDataReview 内");

        //设置当前类拥有SurfaceView的Holder
        holder = this.getHolder();
        holder.addCallback(this);
        initPaint();

        // Each recording lives in a folder named after its start time, and each lead file is that
        // time in milliseconds plus a lead suffix.
        fileNamePath = DateUtils.sdf_yyyyMMddHHmmss.format(new Date(mECGDataLong.getTime())) + "/";
        bufferMap = new HashMap<Integer, int[]>();
        try {
            if (mECGDataLong != null) {
                fis[0] = new RandomAccessFile(filePath + fileNamePath + mECGDataLong.getTime() + "i.txt", "r");
                fis[1] = new RandomAccessFile(filePath + fileNamePath + mECGDataLong.getTime() + "ii.txt", "r");
                fis[2] = new RandomAccessFile(filePath + fileNamePath + mECGDataLong.getTime() + "iii.txt", "r");
                fis[3] = new RandomAccessFile(filePath + fileNamePath + mECGDataLong.getTime() + "avr.txt", "r");
                fis[4] = new RandomAccessFile(filePath + fileNamePath + mECGDataLong.getTime() + "avl.txt", "r");
                fis[5] = new RandomAccessFile(filePath + fileNamePath + mECGDataLong.getTime() + "avf.txt", "r");
                fis[6] = new RandomAccessFile(filePath + fileNamePath + mECGDataLong.getTime() + "v1.txt", "r");
                fis[7] = new RandomAccessFile(filePath + fileNamePath + mECGDataLong.getTime() + "v2.txt", "r");
                fis[8] = new RandomAccessFile(filePath + fileNamePath + mECGDataLong.getTime() + "v3.txt", "r");
                fis[9] = new RandomAccessFile(filePath + fileNamePath + mECGDataLong.getTime() + "v4.txt", "r");
                fis[10] = new RandomAccessFile(filePath + fileNamePath + mECGDataLong.getTime() + "v5.txt", "r");
                fis[11] = new RandomAccessFile(filePath + fileNamePath + mECGDataLong.getTime() + "v6.txt", "r");
                Log.e("TAG", "文件长度：" + fis[0].length());
                // Reads the first page of every lead from offset 0; because reading starts at 0,
                // storing the byte count read leaves each offset at the page end, as forward mode
                // expects.
                for (int i = 0; i < 12; i++) {
                    /**
                     * 一次性读取的数据长度
                     */
                    byte[] contentByte = new byte[(fileDataCount)];
                    /**
                     * 读取数据之前设置偏移
                     */
                    fis[i].seek(fileDataIndexArray[i]);
                    fileDataIndexArray[i] = fis[i].read(contentByte);
                    bufferMap.put(i, (DataUtil.toIntArray(contentByte)));
                }
                // Shown in the time label; it is taken from the record and not computed from the
                // samples.
                heartRate = mECGDataLong.getHeartRate();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 采样点
        sampleDot = new SampleDotIntNew[12];
        for (int i = 0; i < 12; i++) {
            sampleDot[i] = new SampleDotIntNew(500);
        }
        // waveSpeed is still 0 here, so each lead's sampler gets 125 * fenbianlv.
        initDeSampleDot(fenbianlv * 125 / (waveSpeed + 1));

    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        // Coarse grid lines. The wave paint's colour and text size are set anew on each draw in
        // drawECGWave.
        bigBGPaint = new Paint();
        bigBGPaint.setStrokeWidth(1.5f);
        bigBGPaint.setColor(getResources().getColor(R.color.ecg_line_cu));

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);

        smallBGPaint = new Paint();
        smallBGPaint.setColor(getResources().getColor(R.color.ecg_line_xi));
    }

    /**
     * SurfaceView变化了，例如大小发生改变、格式发生改变等等
     */
    public void surfaceChanged(SurfaceHolder ecgdataDiagnosisActivityGLSurface, int format, int w, int h) {
        // The row layout depends on the surface size, so baseY is set before the thread draws;
        // each call starts a new thread that draws a single frame.
        screenHeight = h;
        screenWidth = w;
        InitYValue(w, h);
        thread = new Thread(ECGDataReview.this);
        thread.start();
    }

    /**
     * 获取下采样点
     *
     * @param speed 波速
     */
    private void initDeSampleDot(int speed) {
        for (int i = 0; i < 12; i++) {
            sampleDot[i].setDesSampleDot(speed);
        }
    }

    /**
     * 在线程中绘制一次波形
     */
    @Override
    public void run() {
        drawECGWave();
    }

    /**
     * Runs on the thread started in surfaceChanged and directly from the touch handler and the
     * public setters. Each call repaints the whole frame: white fill, grid at 5 * fenbianlv
     * pixels, grey labels, then blue waves.
     */
    private void drawECGWave() {
        //lockCanvas()用于锁定当前的画布，如果你希望在绘图时候是线程安全的，那么最好加入这句
        //lockCanvas(Rect dirty)还可以指定一个“脏”矩形，在这个区域以外的事物都是不需要绘制的
        canvas = holder.lockCanvas();
        //绘制某些你需要显示到屏幕上的内容(纯色)
        canvas.drawColor(Color.WHITE);
        // 绘制网格线
        DrawVerticalLine(canvas, 5 * fenbianlv);
        DrawHorizontalLine(canvas, 5 * fenbianlv);
        wavePaint.setColor(getResources().getColor(R.color.color_666666));
        wavePaint.setTextSize(26);
        DrawWaveTag();
        wavePaint.setColor(Color.BLUE);
        DrawECGWave();
        //当绘图结束后，对画布进行解锁，否则屏幕会一直处于“冻结”状态
        //unlockCanvasAndPost(Canvas canvas)则将你绘制的内容推送到屏幕上
        if (canvas != null)
            holder.unlockCanvasAndPost(canvas);
    }

    /**
     * 绘制心电图波形
     */
    private void DrawECGWave() {
        // Row r shows lead LEAD_TYPE * 3 + r; with LEAD_TYPE 2 the rows are V1, V2 and V3.
        for (int leadIndex = 0; leadIndex < LEADNUM; leadIndex++) {
            int[] currentData = bufferMap.get(LEAD_TYPE * LEADNUM + leadIndex);
            List<Integer> drawData = sampleDot[LEAD_TYPE * LEADNUM + leadIndex].SnapshotSample(currentData);
            // Each point moves one pixel right, starting 20 pixels in. A segment joins point k - 1
            // at its stored y to point k, so point 0 only seeds oldY.
            int x = 0;
            for (int k = 0; k < drawData.size(); k++) {
                /**
                 * 20是横向偏移值
                 */
                int y = changeToScreenPosition(drawData.get(k), leadIndex);
                if (k != 0) {
                    // 绘制心电图曲线
                    canvas.drawLine(x += 20 + baseX[leadIndex], oldY[LEAD_TYPE * LEADNUM + leadIndex], k + 20 + baseX[leadIndex], y, wavePaint);
                }
                oldY[LEAD_TYPE * LEADNUM + leadIndex] = y;
                x = k;
            }

        }
    }

    /**
     * 心电数据在屏幕中的位置
     *
     * @param y  原始数据点
     * @param ch 通道数
     * @return 实际数据点
     */
    private int changeToScreenPosition(int y, int ch) {
        // Unary minus, then integer division, then scaling. A raw value of 1050 with fenbianlv 2
        // gives -1050 / 210 = -5, times 2 = -10, i.e. 10 pixels above the row's centre. Values
        // from -209 to 209 land on the centre line.
        int temp = -y / 210 * fenbianlv;
        return temp + baseY[ch];
    }

    private void DrawWaveTag() {
        //绘制波形tag
        for (int i = 0; i < LEADNUM; i++)
            canvas.drawText(leadName[LEAD_TYPE * LEADNUM + i], baseX[i] + 10, baseY[i] - 30, wavePaint);

        long index1 = 0;
        long index2 = 0;
        // The label counts 2000 bytes as one second and 120000 as one minute; minutes are capped
        // at 1440.
        long minutes = fileDataIndexArray[0] / 120000L;
        if (minutes > 1440l) {
            minutes = 1440l;
        }
        // Both branches aim at the end of the shown page. The forward offset is already there,
        // plus otherIndex after a short read. The backward offset is the page start, so a full
        // page adds fileDataCount: offset 240000 with 8480 per page gives 248480, i.e. minute 2
        // and second 124.
        if (qianORhou) {
            if (otherIndex == 0) {
                index1 = fileDataIndexArray[0] / 2000L;
            } else {
                index1 = ((fileDataIndexArray[0] + otherIndex) / 2000L);
            }
        } else {
            if (otherIndex == 0) {
                index2 = (fileDataCount + fileDataIndexArray[0]);
                minutes = ((index2) / 120000L);
                index1 = ((fileDataCount + fileDataIndexArray[0]) / 2000L);
            } else {
                index1 = ((fileDataIndexArray[0] + otherIndex) / 2000L);
            }
        }

        wavePaint.setTextSize(22);
        String times;
        // Under one minute only seconds are shown; otherwise the seconds are counted within the
        // minute, so a forward offset of 250000 shows minute 2, second 5.
        if (minutes == 0) {
            times = index1 + " 秒";
            canvas.drawText(times, screenWidth / 2, baseY[0] * 2, wavePaint);
        } else {
            times = "第 " + minutes + " 分钟 " + (index1 - minutes * (60)) + " 秒";
            canvas.drawText(times, screenWidth / 2, baseY[0] * 2, wavePaint);
        }
        // Heart rate sits 200 pixels left of the time, on the same baseline a third of the way
        // down.
        canvas.drawText(heartRate + " bpm", screenWidth / 2 - 200, baseY[0] * 2, wavePaint);
    }

    /**
     * Only the down and up positions matter. A horizontal travel of more than 200 pixels counts as
     * a swipe, shorter moves do nothing, and every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //手指放下屏幕
        //Down事件产生的条件为屏幕上已经没有其他手指的存在
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) {
            actionOldX = (int) event.getX();
            actionOldY = (int) event.getY();
        }
        //手指离开屏幕
        if (event.getAction() == MotionEvent.ACTION_UP) {
            actionCurrentX = (int) event.getX();
            actionCurrentY = (int) event.getY();
            // 判断手指向左滑动的差值：大于正值向左，否则向右

            if (actionOldX - actionCurrentX > 200)  //向左滑动
            {
                // Coming from backward mode, the offset is the shown page's start while the file
                // pointer is at its end. Adding fileDataCount realigns the offset with the pointer
                // before the forward read, which reads from the pointer without seeking.
                if (qianORhou == false && fileDataIndexArray[0] == 0) {
                    for (int j = 0; j < fis.length; j++) {
                        fileDataIndexArray[j] = fileDataCount;
                    }
                } else if (qianORhou == false && fileDataIndexArray[0] >= fileDataCount) {
                    for (int j = 0; j < fis.length; j++) {
                        fileDataIndexArray[j] = fileDataIndexArray[j] + fileDataCount;
                    }
                }
                qianORhou = true;
                // A negative result from the last lead read means end of file, so a toast is shown
                // instead of a redraw.
                if (getFileData(false) >= 0) {
                    drawECGWave();
                } else {
                    Toast.makeText(ctx, "没有数据了", Toast.LENGTH_SHORT).show();
                }
                return true;
            } else if (actionCurrentX - actionOldX > 200) {
                // 向右滑动
                if (qianORhou) {
                    // 如果发现otherIndex大于0，那么就需要跳到上一页
                    if (otherIndex > 0) {
                        qianORhou = false;
                        for (int j = 0; j < fis.length; j++) {
                            fileDataIndexArray[j] = fileDataIndexArray[j] - fileDataCount;
                            if (fileDataIndexArray[j] < 0) {
                                fileDataIndexArray[j] = 0;
                            }
                        }
                        if (getFileData(true) >= 0) {
                            drawECGWave();
                        } else {
                            Toast.makeText(ctx, "没有数据了", Toast.LENGTH_SHORT).show();
                        }
                    } else if (fileDataIndexArray[0] > fileDataCount) {
                        // 如果otherIndex为0，而fileDataIndexArray[0] > fileDataCount
                        qianORhou = false;
                        for (int j = 0; j < fis.length; j++) {
                            fileDataIndexArray[j] = fileDataIndexArray[j] - fileDataCount * 2;
                            if (fileDataIndexArray[j] < 0) {
                                fileDataIndexArray[j] = 0;
                            }
                        }
                        if (getFileData(true) >= 0) {
                            drawECGWave();
                        } else {
                            Toast.makeText(ctx, "没有数据了", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Already in backward mode, the offset is the shown page's start, so one page
                    // back is the previous page. Offsets are clamped at 0, so at the start the
                    // first page is read again.
                    qianORhou = false;
                    if (fileDataIndexArray[0] < 0) {
                        Toast.makeText(ctx, "没有数据了", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    for (int j = 0; j < fis.length; j++) {
                        fileDataIndexArray[j] = fileDataIndexArray[j] - fileDataCount;
                        if (fileDataIndexArray[j] < 0) {
                            fileDataIndexArray[j] = 0;
                        }
                    }
                    if (getFileData(true) >= 0) {
                        drawECGWave();
                    } else {
                        Toast.makeText(ctx, "没有数据了", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        return true;
    }

    /**
     * 初始化间隔
     *
     * @param w
     * @param h
     */
    private void InitYValue(int w, int h) {
        // Splits the height into three equal bands with a row centred in each; a height of 1200
        // gives 200, 600 and 1000.
        baseY = new int[3];
        baseX = new int[3];
        for (int i = 0; i < 3; i++) {
            baseY[i] = (h / 6) * (2 * i + 1);
        }
        for (int i = 0; i < 3; i++) {
            baseX[i] = 0;
        }
    }

    /**
     * Draws horizontal grid lines every divide pixels, shifted by MARGIN. The first line and every
     * fifth one after it use the coarse paint, and each line runs one cell past the width.
     */
    private void DrawVerticalLine(Canvas canvas, int divide) {
        //绘制网格，每5格一条粗线
        int yCount = 0;
        for (int y = 0; y <= screenHeight; y += divide) {
            if (yCount == 0) {
                canvas.drawLine(MARGIN, y+MARGIN, screenWidth + divide, y+MARGIN, bigBGPaint);
            } else {
                canvas.drawLine(MARGIN, y+MARGIN, screenWidth + divide, y+MARGIN, smallBGPaint);
            }
            yCount++;
            if (yCount >= 5)
                yCount = 0;
        }
    }

    /**
     * Same pattern for the vertical grid lines, stepping along x and running one cell past the
     * height.
     */
    private void DrawHorizontalLine(Canvas canvas, int divide) {
        int xCount = 0;
        for (int x = 0; x <= screenWidth; x += divide) {
            if (xCount == 0) {
                canvas.drawLine(x+MARGIN, MARGIN, x+MARGIN, screenHeight + divide, bigBGPaint);
            } else {
                canvas.drawLine(x+MARGIN, MARGIN, x+MARGIN, screenHeight + divide, smallBGPaint);
            }
            xCount++;
            if (xCount >= 5)
                xCount = 0;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases every lead file that was opened when the view leaves its window.
        super.onDetachedFromWindow();
        for (int i = 0; i < fis.length; i++) {
            if (fis[i] != null) {
                try {
                    fis[i].close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取一页文件数据
     *
     * @param toQian true读取上一页，false读取下一页
     * @return 最后一次读取的长度，小于0表示没有数据
     */
    private int getFileData(boolean toQian) {
        // 正常读取下一页
        int readLen = -1;
        // Forward reads continue from each file's current pointer and seek only when the offset is
        // 0, so callers must leave the pointer where the page starts. A full read advances the
        // offset and clears otherIndex. A short read keeps the offset and stores its length in
        // otherIndex, which the label adds.
        if (toQian == false) {
            for (int i = 0; i < fis.length; i++) {
                /**
                 * 一次性读取的数据长度
                 */
                byte[] contentByte = new byte[(fileDataCount)];
                try {
                    if (fileDataIndexArray[i] == 0) {
                        fis[i].seek(fileDataIndexArray[i]);
                    }
                    readLen = fis[i].read(contentByte);
                    if (readLen >= 0) {
                        if (readLen < fileDataCount) {
                            otherIndex = readLen;
                            byte[] realByte = new byte[(readLen)];
                            for (int j = 0; j < readLen; j++) {
                                realByte[j] = contentByte[j];
                            }
                            int[] mIntArray = DataUtil.toIntArray(realByte);
                            bufferMap.put(i, (mIntArray));
                        } else {
                            otherIndex = 0;
                            fileDataIndexArray[i] += readLen;
                            int[] mIntArray = DataUtil.toIntArray(contentByte);
                            bufferMap.put(i, (mIntArray));
                        }
                    } else {
                        // End of file stops the loop, so later leads keep their buffers from the
                        // previous page.
                        break;
                    }
                    Log.e("TAG", "读了数据 = " + fileDataIndexArray[i] / 2000 + "每次取数据：" + fileDataCount);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 弹出上一页
        } else if (toQian == true) {
            // Backward reads seek to each offset and never move it, so the offset stays at the
            // page start, as the label and the next swipe expect. otherIndex is cleared because
            // this page is not a short tail.
            otherIndex = 0;
            for (int i = 0; i < fis.length; i++) {
                /**
                 * 一次性读取的数据长度
                 */
                byte[] contentByte = new byte[(fileDataCount)];
                /**
                 * 读取数据之前设置上一页的偏移
                 */
                try {
                    fis[i].seek(fileDataIndexArray[i]);
                    readLen = fis[i].read(contentByte);
                    if (readLen >= 0) {
                        if (readLen < fileDataCount) {
                            // Only the bytes actually read are converted, so a page near the end
                            // of the file comes out shorter and is not padded with zeros.
                            byte[] realByte = new byte[(readLen)];
                            for (int j = 0; j < readLen; j++) {
                                realByte[j] = contentByte[j];
                            }
                            int[] mIntArray = DataUtil.toIntArray(realByte);
                            bufferMap.put(i, (mIntArray));

                        } else {
                            int[] mIntArray = DataUtil.toIntArray(contentByte);
                            bufferMap.put(i, (mIntArray));
                        }
                    } else {
                        break;
                    }
                    Log.e("TAG", "读了数据 = " + fileDataIndexArray[i]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // Reports the last lead processed, not all twelve.
        return readLen;
    }

    /**
     * 跳转页数
     *
     * @param pageCount 第几页
     */
    public void setOffsetIndex(int pageCount) {
        // 下一页
        qianORhou = true;
        // Pages start at 1 and each is 120000 bytes, one minute on the label's scale, so page 3
        // starts at 240000. The seek is needed because the forward read seeks only at offset 0.
        // Values below 1 do nothing.
        if (pageCount - 1 >= 0) {
            for (int j = 0; j < fileDataIndexArray.length; j++) {
                fileDataIndexArray[j] = (pageCount - 1) * 120000;
                try {
                    fis[j].seek(fileDataIndexArray[j]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (getFileData(false) >= 0) {
                drawECGWave();
            } else {
                Toast.makeText(ctx, "没有数据了", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 选择导联
     *
     * @param isSelectLeadsIndex 选择的导联数
     */
    public void setSelectLeads(int isSelectLeadsIndex) {
        // Groups start at 1: group 1 shows I, II and III, and group 4 shows V4, V5 and V6. The
        // frame is redrawn at once on the caller's thread.
        LEAD_TYPE = isSelectLeadsIndex - 1;
        drawECGWave();
    }
}
