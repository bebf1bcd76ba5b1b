/*
 * Stand-in for the ECG device maker's native algorithm library "ecglib" (libecglib.so), written from
 * its callers: com.selbetor.ecg.jni.filter.EcgFilter, .heartrate.EcgHRDetect and .analyse.EcgAnalyse.
 * It does the signal work for real:
 *  - EcgFilter.initFilter(base, emg, ac, lp) takes the app's filter codes (base 1 OFF, 2/3/4 = 0.05/
 *    0.25/0.5 Hz; emg 11 OFF, 12/13/14 = 25/35/45 Hz; ac 21 OFF, 22/23 = 50/60 Hz; lp 31 OFF, 32/33/34/
 *    35/36 = 75/100/150/40/25 Hz). filter() runs, per channel and in place, a one-pole baseline high-pass,
 *    a mains notch and a linear-phase FIR low-pass (windowed sinc at the lower of the emg and lp cut-offs).
 *    GetFilterOffset() is the FIR's group delay in samples (0 with no low-pass).
 *  - EcgFilter.isBaseLineStable(): -1 while undecided, 0 once the medians of three consecutive seconds
 *    lie within 0.2 mV of each other on every channel.
 *  - EcgHRDetect.hrDetect(): streaming QRS detection (slope energy of all channels, 40 ms moving
 *    integral, adaptive threshold, 200 ms refractory); returns the heart rate (mean of the last up to
 *    four RR intervals) on the frame that completes a beat, else 0.
 *  - EcgAnalyse.analyseEcgData(): measurements of the 10 s record from its averaged beat: HR, RR, PR,
 *    QRS, QT, QTc (Bazett), frontal P/QRS/T axes from leads I and aVF, RV5 and SV1 (uV, SV1 as a depth).
 * Full interpretation would outgrow its callers and answers plainly: typeEcg is 0 and ecgResult
 * becomes {1} ("measured, not interpreted"), or an empty array when fewer than two beats were found.
 * Pacemaker flags are not interpreted, and the filter offset handed back is not needed (the record is
 * measured as filtered).
 * Frames are nCh interleaved ints (I, II, III, aVR, aVL, aVF, V1..V6) at 500 Hz and 10485.76 counts
 * per mV, the value the app hands to initHr and initEcgAnalyseLib. The Java objects hold no handle, so
 * the state is process-global (one live stream), guarded by one mutex.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define FS 500
#define MAXCH 16
#define FIR_D 50                /* FIR group delay: 2*FIR_D+1 taps */
#define FIR_N (2 * FIR_D + 1)
#define INT_W 20                /* moving integral, 40 ms */
#define REFRACT 100             /* 200 ms */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static double countsPerMv = 10485.76;

/* ---------- filter ---------- */
static struct {
    int primed, hp, notch, lp;
    double hpA, nB1, nA1, nA2, nGain, h[FIR_N];
    double hpX[MAXCH], hpY[MAXCH], nx[MAXCH][2], ny[MAXCH][2], ring[MAXCH][FIR_N];
    int pos;
} flt;

static double codeHz(int code, const int *codes, const double *hz, int n) {
    for (int i = 0; i < n; i++) if (codes[i] == code) return hz[i];
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selbetor_ecg_jni_filter_EcgFilter_initFilter(JNIEnv *env, jobject self,
        jshort base, jshort emg, jshort ac, jshort lp) {
    static const int baseC[] = {2, 3, 4}, emgC[] = {12, 13, 14}, acC[] = {22, 23}, lpC[] = {32, 33, 34, 35, 36};
    static const double baseH[] = {0.05, 0.25, 0.5}, emgH[] = {25, 35, 45}, acH[] = {50, 60},
            lpH[] = {75, 100, 150, 40, 25};
    double hpHz = codeHz(base, baseC, baseH, 3), notchHz = codeHz(ac, acC, acH, 2);
    double e = codeHz(emg, emgC, emgH, 3), l = codeHz(lp, lpC, lpH, 5);
    double lpHz = e > 0 && (l == 0 || e < l) ? e : l;
    pthread_mutex_lock(&lock);
    memset(&flt, 0, sizeof flt);
    flt.hp = hpHz > 0;
    flt.hpA = exp(-2 * M_PI * hpHz / FS);
    flt.notch = notchHz > 0;
    if (flt.notch) {
        double c = cos(2 * M_PI * notchHz / FS), r = 0.98;
        flt.nB1 = -2 * c;
        flt.nA1 = -2 * r * c;
        flt.nA2 = r * r;
        flt.nGain = (1 + flt.nA1 + flt.nA2) / (2 + flt.nB1);   /* unit gain at DC */
    }
    flt.lp = lpHz > 0;
    if (flt.lp) {
        double sum = 0, fc = lpHz / FS;
        for (int k = 0; k < FIR_N; k++) {
            int m = k - FIR_D;
            double sinc = m == 0 ? 2 * fc : sin(2 * M_PI * fc * m) / (M_PI * m);
            flt.h[k] = sinc * (0.54 - 0.46 * cos(2 * M_PI * k / (FIR_N - 1)));
            sum += flt.h[k];
        }
        for (int k = 0; k < FIR_N; k++) flt.h[k] /= sum;
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

static double filterOne(int c, double x) {
    if (!flt.primed) {          /* the first frame sets every stage's state: no start-up step */
        flt.hpX[c] = x;
        flt.hpY[c] = 0;
    }
    if (flt.hp) {
        flt.hpY[c] = flt.hpA * (flt.hpY[c] + x - flt.hpX[c]);
        flt.hpX[c] = x;
        x = flt.hpY[c];
    }
    if (!flt.primed) {
        flt.nx[c][0] = flt.nx[c][1] = flt.ny[c][0] = flt.ny[c][1] = x;
        for (int k = 0; k < FIR_N; k++) flt.ring[c][k] = x;
    }
    if (flt.notch) {
        double y = flt.nGain * (x + flt.nB1 * flt.nx[c][0] + flt.nx[c][1]) - flt.nA1 * flt.ny[c][0] - flt.nA2 * flt.ny[c][1];
        flt.nx[c][1] = flt.nx[c][0];
        flt.nx[c][0] = x;
        flt.ny[c][1] = flt.ny[c][0];
        flt.ny[c][0] = y;
        x = y;
    }
    if (flt.lp) {
        double y = 0;
        flt.ring[c][flt.pos] = x;
        for (int k = 0; k < FIR_N; k++) y += flt.h[k] * flt.ring[c][(flt.pos - k + FIR_N) % FIR_N];
        x = y;
    }
    return x;
}

JNIEXPORT jint JNICALL Java_com_selbetor_ecg_jni_filter_EcgFilter_filter(JNIEnv *env, jobject self,
        jintArray data, jint nFrames, jint nCh) {
    jsize len = (*env)->GetArrayLength(env, data);
    if (nCh <= 0 || nCh > MAXCH || nFrames * nCh > len) return -1;
    jint *p = (*env)->GetIntArrayElements(env, data, NULL);
    pthread_mutex_lock(&lock);
    for (int f = 0; f < nFrames; f++) {
        for (int c = 0; c < nCh; c++) p[f * nCh + c] = (jint) lround(filterOne(c, p[f * nCh + c]));
        flt.primed = 1;
        flt.pos = (flt.pos + 1) % FIR_N;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseIntArrayElements(env, data, p, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selbetor_ecg_jni_filter_EcgFilter_GetFilterOffset(JNIEnv *env, jobject self) {
    return flt.lp ? FIR_D : 0;
}

/* ---------- baseline judge ---------- */
static struct {
    int n, seconds;
    int win[MAXCH][FS];
    double med[3][MAXCH];
} bl;

static int cmpDouble(const void *a, const void *b) {
    double x = *(const double *) a, y = *(const double *) b;
    return (x > y) - (x < y);
}

static int cmpInt(const void *a, const void *b) {
    int x = *(const int *) a, y = *(const int *) b;
    return (x > y) - (x < y);
}

JNIEXPORT jint JNICALL Java_com_selbetor_ecg_jni_filter_EcgFilter_initBaseLineJudge(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    memset(&bl, 0, sizeof bl);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selbetor_ecg_jni_filter_EcgFilter_isBaseLineStable(JNIEnv *env, jobject self,
        jintArray data, jint nFrames, jint nCh) {
    jsize len = (*env)->GetArrayLength(env, data);
    if (nCh <= 0 || nCh > MAXCH || nFrames * nCh > len) return -1;
    jint *p = (*env)->GetIntArrayElements(env, data, NULL);
    int state = -1;
    pthread_mutex_lock(&lock);
    for (int f = 0; f < nFrames && state == -1; f++) {
        for (int c = 0; c < nCh; c++) bl.win[c][bl.n] = p[f * nCh + c];
        if (++bl.n < FS) continue;
        bl.n = 0;
        memmove(bl.med[0], bl.med[1], sizeof bl.med[0] * 2);
        for (int c = 0; c < nCh; c++) {
            qsort(bl.win[c], FS, sizeof(int), cmpInt);
            bl.med[2][c] = bl.win[c][FS / 2];
        }
        if (++bl.seconds < 3) continue;
        state = 0;
        for (int c = 0; c < nCh; c++) {
            double lo = fmin(bl.med[0][c], fmin(bl.med[1][c], bl.med[2][c]));
            double hi = fmax(bl.med[0][c], fmax(bl.med[1][c], bl.med[2][c]));
            if (hi - lo >= 0.2 * countsPerMv) state = -1;
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseIntArrayElements(env, data, p, JNI_ABORT);
    return state;
}

/* ---------- QRS detection ---------- */
typedef struct {
    long n, lastBeat;
    int learning, nrr, rr[4];
    double prev[MAXCH][2], win[INT_W], sum, m1, m2, spk, npk, learnMax, learnSum;
} Qrs;

static Qrs hr;

/* Feeds one frame; returns the position of a detected beat (the centre of its slope integral), or -1. */
static long qrsStep(Qrs *q, const jint *frame, int nCh) {
    double e = 0, m;
    long beat = -1;
    for (int c = 0; c < nCh; c++) {
        if (q->n >= 2) e += fabs(frame[c] - q->prev[c][1]);
        q->prev[c][1] = q->prev[c][0];
        q->prev[c][0] = frame[c];
    }
    q->sum += e - q->win[q->n % INT_W];
    q->win[q->n % INT_W] = e;
    m = q->sum / INT_W;
    if (q->learning) {          /* the first 2 s only set the signal and noise levels */
        q->learnMax = fmax(q->learnMax, m);
        q->learnSum += m;
        if (q->learning == 1 && q->n == 2 * FS - 1) {
            q->learning = 0;
            q->spk = q->learnMax;
            q->npk = q->learnSum / (2 * FS);
        }
    } else if (q->n >= 2 && q->m1 > q->m2 && q->m1 >= m) {     /* a peak of the integral at n-1 */
        double thr = q->npk + 0.25 * (q->spk - q->npk);
        if (q->m1 > thr && (q->lastBeat < 0 || q->n - 1 - q->lastBeat > REFRACT)) {
            q->spk = 0.125 * q->m1 + 0.875 * q->spk;
            beat = q->n - 1 - INT_W / 2;
            if (q->lastBeat >= 0) {
                memmove(q->rr + 1, q->rr, sizeof q->rr[0] * 3);
                q->rr[0] = (int) (beat - q->lastBeat);
                if (q->nrr < 4) q->nrr++;
            }
            q->lastBeat = beat;
        } else if (q->m1 <= thr) {
            q->npk = 0.125 * q->m1 + 0.875 * q->npk;
        }
    }
    q->m2 = q->m1;
    q->m1 = m;
    q->n++;
    return beat;
}

static int qrsRate(const Qrs *q) {
    double s = 0;
    for (int i = 0; i < q->nrr; i++) s += q->rr[i];
    return q->nrr ? (int) lround(60.0 * FS * q->nrr / s) : 0;
}

JNIEXPORT jint JNICALL Java_com_selbetor_ecg_jni_heartrate_EcgHRDetect_initHr(JNIEnv *env, jobject self, jfloat scale) {
    pthread_mutex_lock(&lock);
    if (scale > 0) countsPerMv = scale;
    memset(&hr, 0, sizeof hr);
    hr.learning = 1;
    hr.lastBeat = -1;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selbetor_ecg_jni_heartrate_EcgHRDetect_hrDetect(JNIEnv *env, jobject self,
        jintArray data, jint nFrames, jint nCh) {
    jsize len = (*env)->GetArrayLength(env, data);
    if (nCh <= 0 || nCh > MAXCH || nFrames * nCh > len) return -1;
    jint *p = (*env)->GetIntArrayElements(env, data, NULL);
    int rate = 0;
    pthread_mutex_lock(&lock);
    if (hr.n == 0) {            /* never initialised */
        hr.learning = 1;
        hr.lastBeat = -1;
    }
    for (int f = 0; f < nFrames; f++)
        if (qrsStep(&hr, p + f * nCh, nCh) >= 0) rate = qrsRate(&hr);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseIntArrayElements(env, data, p, JNI_ABORT);
    return rate;
}

/* ---------- 10 s analysis ---------- */
typedef struct { int hr, rr, pr, qrs, qt, qtc, axis[3], rv5, sv1, beats; } Result;

static int ms(double samples) { return (int) lround(samples * 1000.0 / FS); }

static int axisOf(double i, double avf) { return (i == 0 && avf == 0) ? 0 : (int) lround(atan2(avf, i) * 180 / M_PI); }

/* First k from 'from' stepping by 'step' where v[k] stays below thr for 4 samples; bounded by [lo, hi). */
static int quietFrom(const double *v, int from, int step, double thr, int lo, int hi) {
    int run = 0, k = from;
    for (; k >= lo && k < hi; k += step) {
        run = v[k] < thr ? run + 1 : 0;
        if (run == 4) return k - 3 * step;
    }
    return k < lo ? lo : hi - 1;
}

static void analyse(const jint *data, int nF, int nCh, Result *r) {
    const int pre = FS * 35 / 100, post = FS * 6 / 10, len = pre + post;
    long *beats = malloc(sizeof(long) * (nF / REFRACT + 2));
    int nb = 0, used = 0;
    Qrs q;
    memset(r, 0, sizeof *r);
    /* no learning period: the signal level is the median of the 2 s blocks' largest integrals, the noise
       level the record's mean integral */
    double blockMax[32] = {0}, sum = 0;
    int nBlocks = (nF + 2 * FS - 1) / (2 * FS);
    memset(&q, 0, sizeof q);
    q.learning = 2;             /* only collects */
    for (int f = 0; f < nF; f++) {
        qrsStep(&q, data + f * nCh, nCh);
        if (f / (2 * FS) < 32) blockMax[f / (2 * FS)] = fmax(blockMax[f / (2 * FS)], q.m1);
        sum += q.m1;
    }
    if (nBlocks > 32) nBlocks = 32;
    qsort(blockMax, nBlocks, sizeof(double), cmpDouble);
    memset(&q, 0, sizeof q);
    q.lastBeat = -1;
    q.spk = blockMax[nBlocks / 2];
    q.npk = sum / nF;
    for (int f = 0; f < nF; f++) {
        long b = qrsStep(&q, data + f * nCh, nCh);
        if (b < 0) continue;
        /* the beat's fiducial: largest deviation, over all channels, from 100 ms before the detection */
        long ref = b - FS / 10 > 0 ? b - FS / 10 : 0, best = b;
        double bestA = -1;
        for (long k = b - FS / 20 > 0 ? b - FS / 20 : 0; k <= b + FS / 20 && k < nF; k++) {
            double a = 0;
            for (int c = 0; c < nCh; c++) a += fabs((double) data[k * nCh + c] - data[ref * nCh + c]);
            if (a > bestA) { bestA = a; best = k; }
        }
        beats[nb++] = best;
    }
    r->beats = nb;
    if (nb < 2) { free(beats); return; }
    double rr = (double) (beats[nb - 1] - beats[0]) / (nb - 1);
    r->hr = (int) lround(60.0 * FS / rr);
    r->rr = ms(rr);

    /* averaged beat, fiducial at index pre */
    double *avg = calloc((size_t) nCh * len, sizeof(double)), *slope = calloc(len, sizeof(double)),
            *amp = calloc(len, sizeof(double)), base[MAXCH];
    for (int b = 0; b < nb; b++) {
        long s = beats[b] - pre;
        if (s < 0 || s + len > nF) continue;
        used++;
        for (int k = 0; k < len; k++)
            for (int c = 0; c < nCh; c++) avg[c * len + k] += data[(s + k) * nCh + c];
    }
    if (used == 0) { free(beats); free(avg); free(slope); free(amp); return; }
    for (int i = 0; i < nCh * len; i++) avg[i] /= used;
    double smax = 0;
    for (int k = 1; k < len - 1; k++) {
        for (int c = 0; c < nCh; c++) slope[k] += fabs(avg[c * len + k + 1] - avg[c * len + k - 1]);
        if (abs(k - pre) <= FS / 20) smax = fmax(smax, slope[k]);
    }
    int on = quietFrom(slope, pre, -1, 0.1 * smax, 1, len - 1);
    int off = quietFrom(slope, pre, 1, 0.1 * smax, 1, len - 1);
    r->qrs = ms(off - on);
    for (int c = 0; c < nCh; c++) base[c] = avg[c * len + (on - FS / 100 > 0 ? on - FS / 100 : 0)];
    double qrsAmp = 0;
    for (int k = 0; k < len; k++) {
        for (int c = 0; c < nCh; c++) amp[k] += fabs(avg[c * len + k] - base[c]);
        if (k >= on && k <= off) qrsAmp = fmax(qrsAmp, amp[k]);
    }
    /* T wave: largest deflection after the QRS and before the next beat; its end where it falls to 10% */
    int tEndLimit = pre + (int) (rr * 0.85) < len ? pre + (int) (rr * 0.85) : len;
    int tPeak = -1;
    for (int k = off + FS * 6 / 100; k < tEndLimit; k++) if (tPeak < 0 || amp[k] > amp[tPeak]) tPeak = k;
    if (tPeak >= 0 && amp[tPeak] > 0.03 * qrsAmp) {
        int tEnd = tPeak;
        while (tEnd + 1 < tEndLimit && amp[tEnd] >= 0.1 * amp[tPeak]) tEnd++;
        r->qt = ms(tEnd - on);
        r->qtc = (int) lround(r->qt / sqrt(rr / FS));
    } else {
        tPeak = -1;
    }
    /* P wave: largest deflection 30..250 ms before the QRS onset */
    int pPeak = -1;
    for (int k = on - FS / 4 > 0 ? on - FS / 4 : 0; k < on - FS * 3 / 100; k++) if (pPeak < 0 || amp[k] > amp[pPeak]) pPeak = k;
    if (pPeak >= 0 && amp[pPeak] > 0.03 * qrsAmp) {
        int pOn = pPeak;
        while (pOn > 0 && amp[pOn] >= 0.1 * amp[pPeak]) pOn--;
        r->pr = ms(on - pOn);
    } else {
        pPeak = -1;
    }
    if (nCh >= 12) {
        double areaI = 0, areaF = 0, rv5 = 0, sv1 = 0;
        for (int k = on; k <= off; k++) {
            areaI += avg[k] - base[0];
            areaF += avg[5 * len + k] - base[5];
            rv5 = fmax(rv5, avg[10 * len + k] - base[10]);
            sv1 = fmax(sv1, base[6] - avg[6 * len + k]);
        }
        if (pPeak >= 0) r->axis[0] = axisOf(avg[pPeak] - base[0], avg[5 * len + pPeak] - base[5]);
        r->axis[1] = axisOf(areaI, areaF);
        if (tPeak >= 0) r->axis[2] = axisOf(avg[tPeak] - base[0], avg[5 * len + tPeak] - base[5]);
        r->rv5 = (int) lround(rv5 / countsPerMv * 1000);
        r->sv1 = (int) lround(sv1 / countsPerMv * 1000);
    }
    free(beats);
    free(avg);
    free(slope);
    free(amp);
}

static void setInt(JNIEnv *env, jobject o, jclass cls, const char *name, int v) {
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, name, "I"), v);
}

JNIEXPORT jint JNICALL Java_com_selbetor_ecg_jni_analyse_EcgAnalyse_initEcgAnalyseLib(JNIEnv *env, jobject self, jfloat scale) {
    pthread_mutex_lock(&lock);
    if (scale > 0) countsPerMv = scale;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selbetor_ecg_jni_analyse_EcgAnalyse_analyseEcgData(JNIEnv *env, jobject self,
        jobject info, jintArray data, jint nFrames, jint nCh, jintArray pace, jint paceCount, jint filterOffset) {
    Result r;
    jsize len = (*env)->GetArrayLength(env, data);
    if (info == NULL || nCh <= 0 || nCh > MAXCH || nFrames <= 0 || nFrames * nCh > len) return -1;
    jint *p = (*env)->GetIntArrayElements(env, data, NULL);
    analyse(p, nFrames, nCh, &r);
    (*env)->ReleaseIntArrayElements(env, data, p, JNI_ABORT);

    jclass cls = (*env)->GetObjectClass(env, info);
    setInt(env, info, cls, "HR", r.hr);
    setInt(env, info, cls, "RR", r.rr);
    setInt(env, info, cls, "PR", r.pr);
    setInt(env, info, cls, "QRS", r.qrs);
    setInt(env, info, cls, "QT", r.qt);
    setInt(env, info, cls, "QTc", r.qtc);
    setInt(env, info, cls, "RV5", r.rv5);
    setInt(env, info, cls, "SV1", r.sv1);
    setInt(env, info, cls, "typeEcg", 0);
    jfieldID axisId = (*env)->GetFieldID(env, cls, "Axis", "[I");
    jintArray axis = (jintArray) (*env)->GetObjectField(env, info, axisId);
    if (axis == NULL || (*env)->GetArrayLength(env, axis) < 3) {
        axis = (*env)->NewIntArray(env, 3);
        (*env)->SetObjectField(env, info, axisId, axis);
    }
    (*env)->SetIntArrayRegion(env, axis, 0, 3, r.axis);
    jint code = 1;
    jintArray result = (*env)->NewIntArray(env, r.beats >= 2 ? 1 : 0);
    if (r.beats >= 2) (*env)->SetIntArrayRegion(env, result, 0, 1, &code);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "ecgResult", "[I"), result);
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_selbetor_ecg_jni_analyse_EcgAnalyse_getEcgDllVersion(JNIEnv *env, jobject self) {
    return 1.0f;
}
