package com.selbetor.stub.device;

/**
 * Part of the ECG device stand-in (see EcgDevice): the heart signal that the device measures.
 * The device samples eight leads, I, II and V1..V6, at 500 Hz; III, aVR, aVL and aVF are derived
 * from I and II by the app. A test gives its own signal as a lambda, or takes the synthetic one.
 */
public interface Waveform {

    /**
     * Fills leads I, II, V1..V6 of sample n (500 Hz) in microvolts.
     *
     * @return true when a pacemaker spike falls in this sample
     */
    boolean sample(long n, int[] microvolts);

    /** A synthetic sinus rhythm at the given rate: P, QRS and T of every beat, QRS axis 60 degrees. */
    static Synthetic synthetic(int bpm) {
        return new Synthetic(bpm);
    }

    final class Synthetic implements Waveform {
        /** Gain of the beat in leads I, II, V1..V6: R grows across the chest leads, V1 is rS. */
        private static final double[] GAIN = {0.5, 1, -0.8, -0.4, 0.3, 0.9, 1.5, 1.2};
        /** The first R apex, seconds from the device's first sample. */
        private static final double FIRST_R = 0.3;
        /** A paced beat's spike comes this long before its QRS. */
        private static final double SPIKE_BEFORE = 0.04;
        private static final int SPIKE_UV = 2000;

        private final double rr;
        private boolean paced;

        Synthetic(int bpm) {
            rr = 60.0 / bpm;
        }

        /** Paced beats: a pacemaker spike before each QRS, which the device flags. */
        public Synthetic paced() {
            paced = true;
            return this;
        }

        @Override
        public boolean sample(long n, int[] microvolts) {
            double t = n / 500.0;
            // Seconds since the last R apex; the next beat adds its P wave before its R.
            double since = ((t - FIRST_R) % rr + rr) % rr;
            double mv = beat(since) + beat(since - rr);
            long k = Math.round((t - FIRST_R + SPIKE_BEFORE) / rr);
            boolean spike = paced && n == Math.round(500 * (FIRST_R - SPIKE_BEFORE + k * rr));
            for (int c = 0; c < GAIN.length; c++) {
                microvolts[c] = (int) Math.round(1000 * GAIN[c] * mv) + (spike ? SPIKE_UV : 0);
            }
            return spike;
        }

        /** One beat in mV at s seconds from its R apex, as a sum of Gaussian waves. */
        private static double beat(double s) {
            return wave(s, 0.15, -0.16, 0.025)   // P
                    + wave(s, -0.1, -0.025, 0.008) // Q
                    + wave(s, 1.0, 0, 0.01)        // R
                    + wave(s, -0.25, 0.025, 0.008) // S
                    + wave(s, 0.3, 0.25, 0.04);    // T
        }

        private static double wave(double s, double mv, double at, double width) {
            double d = (s - at) / width;
            return mv * Math.exp(-d * d / 2);
        }
    }
}
