package com.selbetor.ecg.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selbetor.ecg.jni.analyse.EcgAnalyse;
import com.selbetor.ecg.jni.filter.EcgFilter;
import com.selbetor.ecg.jni.heartrate.EcgHRDetect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native ecglib through the app's JNI classes, on a synthetic 12-lead ECG at 500 Hz and
 * 10485.76 counts/mV. Runs in the Robolectric sandbox, which is the one class loader that loads the
 * library (as ECGTestActivity does).
 */
@RunWith(RobolectricTestRunner.class)
public class EcgLibTest {
    static {
        System.loadLibrary("ecglib");
    }

    private static final double COUNTS_PER_MV = 10485.76;
    /** Lead gains for a frontal axis of 60 degrees (I, II, III, aVR, aVL, aVF), then V1..V6. */
    private static final double[] GAIN = {0.5, 1, 0.5, -0.866, 0, 0.866, -0.8, -0.4, 0.3, 0.9, 1.5, 1.2};
    private static final double R_FIRST = 0.4;

    /**
     * One beat in mV, t in ms from the R apex: P 200..120 ms before it (0.15 mV), Q/R/S triangles
     * from -40 to +40 ms (-0.1, 1, -0.25 mV), T from 120 to 360 ms (0.3 mV). So PR 160, QRS 80, QT 400.
     */
    private static double beat(double t) {
        if (t >= -200 && t < -120) return 0.15 * hann((t + 200) / 80);
        if (t >= -40 && t < 40) {
            double u = Math.abs(t);
            return t < -20 || t >= 20 ? -(t < 0 ? 0.1 : 0.25) * (1 - Math.abs(u - 30) / 10) : 1 - u / 20;
        }
        if (t >= 120 && t < 360) return 0.3 * hann((t - 120) / 240);
        return 0;
    }

    private static double hann(double x) {
        return 0.5 - 0.5 * Math.cos(2 * Math.PI * x);
    }

    /** Clean 12-lead value in mV of lead c at sample i, R apexes every rr seconds from R_FIRST. */
    private static double clean(int i, int c, double rr) {
        double t = i / 500.0, k = Math.rint((t - R_FIRST) / rr);
        return GAIN[c] * beat((t - R_FIRST - k * rr) * 1000);
    }

    private static int[] frame(int i, double rr, double extraMv) {
        int[] f = new int[12];
        for (int c = 0; c < 12; c++) f[c] = (int) Math.round((clean(i, c, rr) + extraMv) * COUNTS_PER_MV);
        return f;
    }

    @Test
    public void filterRemovesOffsetAndMainsAndKeepsQrsAtItsDelay() {
        EcgFilter filter = new EcgFilter();
        filter.initFilter((short) 3, (short) 11, (short) 22, (short) 33); // 0.25 Hz, EMG off, 50 Hz, 100 Hz
        int offset = filter.GetFilterOffset();
        assertTrue(offset > 0);
        double rr = 0.8;
        double[] leadII = new double[5000];
        for (int i = 0; i < 5000; i++) {
            double extra = 100 + 0.3 * Math.sin(2 * Math.PI * 50 * i / 500.0); // electrode offset and hum
            int[] f = frame(i, rr, extra);
            filter.filter(f, 1, 12);
            leadII[i] = f[1] / COUNTS_PER_MV;
        }
        for (int b = 6; b < 12; b++) {
            int r = (int) Math.round((R_FIRST + b * rr) * 500) + offset;
            assertEquals("R kept at its delay", 1.0, leadII[r] - leadII[r - 30], 0.1); // from the P-R segment
            assertTrue(leadII[r] > leadII[r - 3] && leadII[r] > leadII[r + 3]);
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (int i = r + 200; i < r + 280; i++) { // the T-P segment, 400..560 ms after R
                min = Math.min(min, leadII[i]);
                max = Math.max(max, leadII[i]);
            }
            assertEquals("offset removed", 0, (min + max) / 2, 0.15);
            assertTrue("hum removed", max - min < 0.05);
        }
    }

    @Test
    public void baselineIsUndecidedWhileDriftingAndStableOnceSettled() {
        EcgFilter filter = new EcgFilter();
        filter.initBaseLineJudge();
        for (int i = 0; i < 4000; i++) {
            int[] f = frame(i, 0.8, Math.sin(2 * Math.PI * 0.3 * i / 500.0));
            assertEquals(-1, filter.isBaseLineStable(f, 1, 12));
        }
        filter.initBaseLineJudge();
        int stableAt = -1;
        for (int i = 0; i < 4000 && stableAt < 0; i++) {
            int state = filter.isBaseLineStable(frame(i, 0.8, 20), 1, 12);
            assertTrue(state == -1 || state == 0);
            if (state == 0) stableAt = i;
        }
        assertEquals("decided after three seconds", 1499, stableAt);
    }

    @Test
    public void hrDetectGivesTheRateOncePerBeat() {
        EcgFilter filter = new EcgFilter();
        EcgHRDetect hr = new EcgHRDetect();
        filter.initFilter((short) 2, (short) 13, (short) 22, (short) 32);
        hr.initHr(10485.76f);
        int rates = 0;
        for (int i = 0; i < 5000; i++) {
            int[] f = frame(i, 0.8, 0);
            filter.filter(f, 1, 12);
            int rate = hr.hrDetect(f, 1, 12);
            if (rate > 0) {
                assertEquals(75, rate, 1);
                rates++;
            }
        }
        // 2 s set the detector's levels; the first beat after them has no interval yet.
        assertTrue("once per beat: " + rates, rates >= 8 && rates <= 10);
    }

    @Test
    public void analyseMeasuresTenSeconds() {
        double rr = 60 / 72.0;
        int[] data = new int[5000 * 12];
        for (int i = 0; i < 5000; i++) System.arraycopy(frame(i, rr, 0), 0, data, i * 12, 12);
        EcgAnalyse a = new EcgAnalyse();
        a.Axis = new int[3];
        a.ecgResult = new int[12];
        a.initEcgAnalyseLib(10485.76f);
        a.analyseEcgData(a, data, 5000, 12, new int[5000], 0, 0);

        assertEquals(72, a.HR);
        assertEquals(833, a.RR, 4);
        assertEquals(80, a.QRS, 10);
        assertEquals(160, a.PR, 20);
        assertEquals(400, a.QT, 30);
        assertEquals(a.QT / Math.sqrt(rr), a.QTc, 2);
        assertEquals(60, a.Axis[1], 5);
        assertEquals(1500, a.RV5, 100);
        assertEquals(800, a.SV1, 100);
        assertArrayEquals(new int[]{1}, a.ecgResult);
    }

    @Test
    public void analyseOfAFlatLineMeasuresNothing() {
        EcgAnalyse a = new EcgAnalyse();
        a.Axis = new int[3];
        a.ecgResult = new int[12];
        a.analyseEcgData(a, new int[5000 * 12], 5000, 12, new int[5000], 0, 0);
        assertEquals(0, a.HR);
        assertEquals(0, a.ecgResult.length);
    }
}
