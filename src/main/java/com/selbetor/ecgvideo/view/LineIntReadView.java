/*
 * Draws three ECG leads as blue polylines over a millimetre-style grid, with red ticks at pace
 * markers. Callers pass raw samples to either setLinePoint overload, which turns each sample into
 * a screen point and appends it to that lead's list, then invalidates. onDraw rebuilds the lead
 * baselines, the scale factor and the grid paints on every pass, then joins each list's points in
 * order. The lists only grow until clearView empties them. Samples are mapped using baseY and
 * WaveGain, so the view must have drawn once and setWaveGain must have been given a non-zero value
 * before points are added.
 */
package com.selbetor.ecgvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.selbetor.ecgvideo.R;

import java.util.ArrayList;
import java.util.List;

public class LineIntReadView extends View {
    private final String TAG = "LineView";
    private List<Point> mList1Point = new ArrayList<Point>();
    private List<Point> mList2Point = new ArrayList<Point>();
    private List<Point> mList3Point = new ArrayList<Point>();
    private Paint mPaint = new Paint();
    private Paint pacePaint = new Paint();
    /**
     * Sentinel y value for a pace marker in int data; such a sample is stored as-is rather than
     * scaled, and drawLine treats any point with this y as a marker.
     */
    private int paceMarker = Integer.MAX_VALUE;
    /**
     * Same role for short data. drawLine checks both sentinels on every list, whichever overload
     * filled it.
     */
    private int paceMarkerShort = Short.MAX_VALUE;
    private int Margin_Left = 30;// 做为原点坐标的RawData[0]前面留30个空位，用于显示标尺
    /**
     * Scale factor for amplitude and grid spacing, set in onDraw: 1 on screens up to 800 px wide,
     * otherwise 2.
     */
    private int fenbianlv = 1;  // 根据屏幕宽度取1或2
    private final int MARGIN = 0;
    private final int LEADNUM = 3; // 3导

    /**
     * Vertical centre line of each lead, rebuilt in every onDraw. Until the first draw it is null,
     * so points cannot be added before then.
     */
    private int[] baseY;
    private int WaveGain;// 波形增益 mm
    private Paint subGridPaint;
    private Paint topGridPaint;

    public LineIntReadView(Context context) {
        super(context);
        Log.e(TAG, "LineIntReadView.super(context)");
    }

    public LineIntReadView(Context context,AttributeSet attrs) {
        super(context, attrs);
        Log.e(TAG, "手机宽度："+context.getResources().getDisplayMetrics().widthPixels);
        Log.e(TAG, "LineIntReadView.super(context, attrs)");
    }

    public LineIntReadView(Context context,AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        Log.e(TAG, "LineIntReadView.super(context, attrs, defStyle)");
    }

    public void setWaveGain (int WaveGain) { // 波形增益 mm
        this.WaveGain = WaveGain;
    }

    /**
     * Integer division truncates toward zero before scaling. For example, with WaveGain 10,
     * fenbianlv 2, value -2100 and baseY 100, the result is 2100/1050 = 2, times 2 = 4, giving
     * 104. Any magnitude below WaveGain*105 lands on the baseline, and larger values sit higher on
     * screen.
     */
    private float changeToScreenPosition(int value, int i){
        return baseY[i]+ (-value/(WaveGain*105)*fenbianlv);
    }

    /**
     * Same mapping for short samples with the smaller divisor WaveGain*10. For example, value 300
     * with WaveGain 10 and fenbianlv 1 gives -3, so the point sits 3 px above its baseline.
     */
    private float changeToScreenPositionShort(int value, int i){
        return baseY[i]+ (-value/(WaveGain*10)*fenbianlv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Width ignores the parent's spec and is fixed by screen class, so the view is wider than
        // the screen and is meant to be scrolled. Height comes from the spec's size.
        int w = screenWidth <= 800 ? 1350 : 2600;
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        baseY = new int[LEADNUM];
        for (int i = 0; i < LEADNUM; i++){
            // Splits the height into three equal bands and centres each lead in its own band. For
            // example, a height of 600 gives 100, 300 and 500.
            baseY[i] = getHeight()/(LEADNUM*2)*(2*i+1);
        }
        if (screenWidth <= 800) { // 小屏幕一个点一个点画，否则画不下
            fenbianlv = 1;
        } else if (screenWidth > 800) {
            fenbianlv = 2;
        }
        // The grid paints must exist, and fenbianlv must be set, before drawBackground, which uses
        // both.
        subGridPaint = new Paint();
        topGridPaint = new Paint();
        topGridPaint.setColor(getResources().getColor(R.color.ecg_line_cu));
        topGridPaint.setStrokeWidth(1.5f);
        subGridPaint.setColor(getResources().getColor(R.color.ecg_line_xi));
        pacePaint.setColor(Color.RED);
        // The grid and white fill are drawn straight onto this canvas inside drawBackground, so
        // the waveform lines drawn after it sit on top.
        Bitmap background = drawBackground(getHeight(),getWidth(),canvas);
        canvas.drawBitmap(background,0,0,null);
        mPaint.setColor(Color.BLUE);
        mPaint.setAntiAlias(true);

        drawLine(canvas,mList1Point);
        drawLine(canvas,mList2Point);
        drawLine(canvas,mList3Point);
    }

    /**
     * Joins consecutive points with mPaint. When a point carries a pace sentinel, it draws a 40 px
     * red vertical tick at that point's x, centred on the previous point's y. It then skips
     * updating startP, so the next segment still starts from the point before the marker.
     */
    private void drawLine(Canvas canvas, List<Point> list){
        Point startP = null;
        Point stopP = null;
        for (int i = 0; i < list.size(); i++) {
            stopP = (Point) list.get(i);
            if (i > 0) {
                if(stopP.y == paceMarker || stopP.y == paceMarkerShort){ // 绘制起搏点的逻辑，起点保持不变

                    canvas.drawLine(stopP.x, startP.y-20, stopP.x, startP.y+20, pacePaint);
                    // PaintFlagsDrawFilter(0, flags) clears nothing and forces anti-aliasing and
                    // bitmap filtering for later draws on this canvas.
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    continue;
                }else{
                    canvas.drawLine(startP.x,startP.y,stopP.x,stopP.y,mPaint);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                }
            }
            startP = stopP;
        }

    }

    private Bitmap drawBackground(int height, int width,Canvas canvas){
        Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        // 绘制背景
        canvas.drawColor(getResources().getColor(R.color.white));
        // 绘制竖线
        DrawVerticalLine(canvas,5*fenbianlv,height,width);
        // 绘制横线
        DrawHorizontalLine(canvas,5*fenbianlv,height,width);
        return  bitmap;
    }

    /**
     * Steps down the height every grid px and draws a line across the full width at each step. The
     * first line and every fifth after it use the heavier topGridPaint.
     */
    private void DrawVerticalLine(Canvas canvas, int grid, int height, int width) {
        int count = 0;
        for (int i=0; i <= height; i += grid) {
            if (count == 0) {
                canvas.drawLine(0, i, width+grid, i, topGridPaint);
            } else {
                canvas.drawLine(0, i, width+grid, i, subGridPaint);
            }
            count++;
            if (count >= 5) {
                count = 0;
            }
        }
    }

    /**
     * 画 水平 方向的网格
     * @param canvas
     */
    private void DrawHorizontalLine(Canvas canvas, int grid, int width, int height) {
        int count = 0;
        for (int i=0; i <= height; i += grid) {
            if (count == 0) {
                canvas.drawLine(i, 0, i, width+grid, topGridPaint);
            } else {
                canvas.drawLine(i, 0, i, height+grid, subGridPaint);
            }
            count++;
            if (count >= 5) {
                count = 0;
            }
        }
    }

    /**
     * Appends to the existing lists rather than replacing them, so repeated calls extend the
     * trace. x is Margin_Left plus the sample index, leaving room on the left. A null or empty
     * array leaves that lead unchanged.
     */
    public void setLinePoint(int[] data1, int[] data2, int[] data3) {

        if (data1 != null && data1.length > 0) {
            for (int i = 0; i < data1.length; i++) {
                if(data1[i] == paceMarker){
                    mList1Point.add(new Point(Margin_Left + i, paceMarker));
                }else{
                    mList1Point.add(new Point(Margin_Left + i, (int) changeToScreenPosition(data1[i],0)));
                }
            }
        }

        if (data2 != null && data2.length > 0) {
            for (int i = 0; i < data2.length; i++) {
                if(data2[i] == paceMarker){
                    mList2Point.add(new Point(Margin_Left + i, paceMarker));
                }else{
                    mList2Point.add(new Point(Margin_Left + i, (int) changeToScreenPosition(data2[i],1)));
                }
            }
        }
        if (data3 != null && data3.length > 0){
            for (int i = 0; i < data3.length; i++) {
                if(data3[i] == paceMarker){
                    mList3Point.add(new Point(Margin_Left + i, paceMarker));
                }else{
                    mList3Point.add(new Point(Margin_Left + i, (int) changeToScreenPosition(data3[i],2)));
                }
            }
        }

        invalidate();
    }

    /**
     * Same as the int overload, but x starts at 0 with no left margin and uses the short scaling
     * and sentinel.
     */
    public void setLinePoint(short[] data1, short[] data2, short[] data3){

        if (data1 != null && data1.length > 0) {
            for (int i = 0; i < data1.length; i++) {
                if(data1[i] == paceMarkerShort){
                    mList1Point.add(new Point(i, paceMarkerShort));
                }else{
                    mList1Point.add(new Point(i, (int) changeToScreenPositionShort(data1[i],0)));
                }
            }
        }

        if (data2 != null && data2.length > 0) {
            for (int i = 0; i < data2.length; i++) {
                if(data2[i] == paceMarkerShort){
                    mList2Point.add(new Point(i, paceMarkerShort));
                }else{
                    mList2Point.add(new Point(i, (int) changeToScreenPositionShort(data2[i],1)));
                }
            }
        }
        if (data3 != null && data3.length > 0){
            for (int i = 0; i < data3.length; i++) {
                if(data3[i] == paceMarkerShort){
                    mList3Point.add(new Point(i, paceMarkerShort));
                }else{
                    mList3Point.add(new Point(i, (int) changeToScreenPositionShort(data3[i],2)));
                }
            }
        }

        invalidate();

    }

    /**
     * Empties all three leads and redraws, leaving only the grid.
     */
    public void clearView() {
        mList1Point.clear();
        mList2Point.clear();
        mList3Point.clear();
        invalidate();
    }
}
