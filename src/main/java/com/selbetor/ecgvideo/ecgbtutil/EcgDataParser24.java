package com.selbetor.ecgvideo.ecgbtutil;

import com.selbetor.ecgvideo.utils.PreferUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte protocol of the ECG device on classic Bluetooth (SPP) and USB serial: packs the host's
 * commands, reads the info reply and turns the data stream into 500 Hz 12-lead frames.
 *
 * <pre>
 * Every frame, both ways:
 *   0xAA | LEN | TYPE | payload (LEN - 5 bytes) | CS | 0x5A
 *   LEN  = length of the whole frame, 5..255
 *   CS   = 1 + (sum of the bytes LEN, TYPE and payload) % 255, so never 0x00 (a BLE
 *          notification ends at its first 0x00, see BleBindThread)
 *
 * Host to device (no payload):
 *   0x15 info   device answers with an info reply at once (the host reads it 260 ms later)
 *   0x16 check  device answers with a frame of type 0x16 (any payload, the host discards it);
 *               it then streams data frames once its Start key is pressed
 *   0x17 start  device streams data frames
 *   0x18 stop   device stops streaming
 *
 * Device to host:
 *   0x15 info reply, payload: 4 ASCII bytes of the model ending in a space ("WWK "), then the
 *        serial number's ASCII bytes, each XOR 0x11 (the frame that BleBindThread reads on BLE)
 *   0x20 data frame, one per 500 Hz sample, LEN 33, payload 28 bytes:
 *        [0..1]  frame counter, unsigned big-endian, +1 a frame, wraps after 65535
 *        [2..3]  status, big-endian: bit i (0..8) set = electrode i is off, in the order of
 *                ECGTestActivity's electrode dots; bit 15 set = pacemaker spike
 *        [4..27] leads I, II, V1..V6, 3 bytes each, signed 24-bit big-endian,
 *                10485.76 counts per mV
 *   III = II - I, aVR = -(I + II) / 2, aVL = I - II / 2, aVF = II - I / 2 (halving by
 *   arithmetic shift, as BleConnectThread does).
 *
 * Bytes that do not start a valid frame (no 0xAA, LEN below 5, wrong tail or checksum) are
 * dropped one at a time until a valid frame starts.
 * </pre>
 */
public class EcgDataParser24 {

    private static final int HEAD = 0xAA;
    private static final int TAIL = 0x5A;
    private static final int CMD_INFO = 0x15;
    private static final int CMD_CHECK = 0x16;
    private static final int CMD_START = 0x17;
    private static final int CMD_STOP = 0x18;
    private static final int ECG_DATA = 0x20;
    private static final int ECG_DATA_LEN = 33;
    private static final int SERIAL_MASK = 0x11;

    private static final int MODE_CMD = 0;
    private static final int MODE_DATA = 1;

    public interface EcgDataGetListener {
        /**
         * @param ecgData  I, II, III, aVR, aVL, aVF, V1..V6 at 10485.76 counts per mV
         * @param EcgMode  the parser's mode (1 = data)
         * @param leadOffs 9 electrode flags, true = off
         * @param Pace     pacemaker spike in this sample
         * @param time     the device's frame counter
         */
        void GetEcgData(int[] ecgData, int EcgMode, boolean[] leadOffs, boolean Pace, int time);
    }

    private final EcgDataGetListener listener;
    /** Bytes of a frame not yet complete; a frame is never longer than 255 bytes. */
    private final byte[] pending = new byte[255];
    private int pendingLen;
    private int mode = MODE_CMD;

    public EcgDataParser24(EcgDataGetListener listener) {
        this.listener = listener;
    }

    /** Forgets any partial frame and waits for setModle before handing on data. */
    public void EcgDataParserInit() {
        pendingLen = 0;
        mode = MODE_CMD;
    }

    /** Stops handing on data: later bytes are ignored until setModle. */
    public void stopInit() {
        EcgDataParserInit();
    }

    /** Data mode: from now on EcgParserPacket hands each data frame to the listener. */
    public void setModle() {
        mode = MODE_DATA;
    }

    public static byte[] PackEcgDeviceInfoCmd() {
        return pack(CMD_INFO);
    }

    public static byte[] PackEcgDeviceCheck() {
        return pack(CMD_CHECK);
    }

    public static byte[] PackEcgDeviceStart() {
        return pack(CMD_START);
    }

    public static byte[] PackEcgDeviceStop() {
        return pack(CMD_STOP);
    }

    private static byte[] pack(int type) {
        byte[] frame = {(byte) HEAD, 5, (byte) type, 0, (byte) TAIL};
        frame[3] = (byte) checksum(frame, 1, 2);
        return frame;
    }

    private static int checksum(byte[] b, int from, int count) {
        int sum = 0;
        for (int i = from; i < from + count; i++) {
            sum += b[i] & 0xFF;
        }
        return 1 + sum % 255;
    }

    /**
     * @return the length of the valid frame starting at off, 0 while it is incomplete, -1 when
     * no valid frame starts there
     */
    private static int frameAt(byte[] b, int off, int avail) {
        if ((b[off] & 0xFF) != HEAD) {
            return -1;
        }
        if (avail < 2) {
            return 0;
        }
        int len = b[off + 1] & 0xFF;
        if (len < 5) {
            return -1;
        }
        if (avail < len) {
            return 0;
        }
        boolean valid = (b[off + len - 1] & 0xFF) == TAIL
                && (b[off + len - 2] & 0xFF) == checksum(b, off + 1, len - 3);
        return valid ? len : -1;
    }

    /**
     * Looks for an info reply in the bytes read after the info command and stores its serial
     * number as the temporary serial.
     *
     * @return true when a valid info reply with a serial number was found
     */
    public boolean EcgParserCMDInfo(byte[] reply) {
        for (int i = 0; i < reply.length; i++) {
            int len = frameAt(reply, i, reply.length - i);
            // 9 = frame bytes around the serial: head, LEN, type, 4 model bytes, CS, tail.
            if (len > 9 && reply[i + 2] == CMD_INFO) {
                byte[] serial = new byte[len - 9];
                for (int k = 0; k < serial.length; k++) {
                    serial[k] = (byte) (reply[i + 7 + k] ^ SERIAL_MASK);
                }
                PreferUtils.getIntance().setTempSerialNo(new String(serial, StandardCharsets.US_ASCII));
                return true;
            }
        }
        return false;
    }

    /** Consumes one chunk of the stream; frames may be split across chunks at any byte. */
    public void EcgParserPacket(byte[] buf, int len) {
        if (mode != MODE_DATA) {
            return;
        }
        for (int i = 0; i < len; i++) {
            pending[pendingLen++] = buf[i];
            while (pendingLen > 0) {
                int frameLen = frameAt(pending, 0, pendingLen);
                if (frameLen == 0) {
                    break;
                }
                if (frameLen < 0) {
                    pendingLen--;
                    System.arraycopy(pending, 1, pending, 0, pendingLen);
                } else {
                    byte[] frame = Arrays.copyOf(pending, frameLen);
                    pendingLen -= frameLen;
                    System.arraycopy(pending, frameLen, pending, 0, pendingLen);
                    onFrame(frame);
                }
            }
        }
    }

    private void onFrame(byte[] f) {
        if (f[2] != ECG_DATA || (f[1] & 0xFF) != ECG_DATA_LEN) {
            return;
        }
        int time = (f[3] & 0xFF) << 8 | (f[4] & 0xFF);
        int status = (f[5] & 0xFF) << 8 | (f[6] & 0xFF);
        int[] leads = new int[8];
        for (int c = 0; c < 8; c++) {
            int p = 7 + 3 * c;
            // The first byte keeps its sign, so the shifted sum is the signed 24-bit value.
            leads[c] = f[p] << 16 | (f[p + 1] & 0xFF) << 8 | (f[p + 2] & 0xFF);
        }
        int one = leads[0];
        int two = leads[1];
        int[] ecgData = new int[12];
        ecgData[0] = one;
        ecgData[1] = two;
        ecgData[2] = two - one;
        ecgData[3] = -((one + two) >> 1);
        ecgData[4] = one - (two >> 1);
        ecgData[5] = two - (one >> 1);
        System.arraycopy(leads, 2, ecgData, 6, 6);
        boolean[] leadOffs = new boolean[9];
        for (int i = 0; i < leadOffs.length; i++) {
            leadOffs[i] = (status >> i & 1) != 0;
        }
        listener.GetEcgData(ecgData, mode, leadOffs, (status & 0x8000) != 0, time);
    }
}
