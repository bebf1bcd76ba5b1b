/*
 * Feeds hand-built byte frames to EcgDataParser24 and checks what it hands to its listener or
 * stores. The static helpers build the framing the parser expects: a 0xAA head, a whole-frame
 * length byte, a type byte, the payload, a checksum and a 0x5A tail. They are used for info
 * replies (type 0x15) and 28-byte data payloads (type 0x20), and collect records each listener
 * call as a Frame. The tests cover serial extraction, garbage and corrupt frames, arbitrary chunk
 * boundaries, the twelve leads derived from eight, and that frames pass only between setModle and
 * stopInit.
 */
package com.selbetor.ecgvideo.ecgbtutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbetor.ecgvideo.utils.PreferUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EcgDataParser24Test {

    /** One frame as the class comment describes it, built here as the device would. */
    static byte[] frame(int type, byte[] payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = (byte) 0xAA;
        // The length byte counts the whole frame, head and tail included, so a 28-byte payload
        // gives 33.
        f[1] = (byte) f.length;
        f[2] = (byte) type;
        System.arraycopy(payload, 0, f, 3, payload.length);
        int sum = 0;
        // The checksum sums the length, type and payload bytes as unsigned values. 1 + sum % 255
        // keeps it in 1..255, so it is never 0.
        for (int i = 1; i < f.length - 2; i++) {
            sum += f[i] & 0xFF;
        }
        f[f.length - 2] = (byte) (1 + sum % 255);
        f[f.length - 1] = 0x5A;
        return f;
    }

    static byte[] infoReply(String serial) {
        byte[] payload = ("WWK " + serial).getBytes();
        // The 4-byte "WWK " prefix stays plain, and each serial byte after it is XORed with 0x11,
        // as the parser expects to undo.
        for (int i = 4; i < payload.length; i++) {
            payload[i] ^= 0x11;
        }
        return frame(0x15, payload);
    }

    /** leads: I, II, V1..V6. */
    static byte[] dataFrame(int counter, int status, int... leads) {
        // The payload is a 2-byte counter, 2-byte status and eight 3-byte leads, all big-endian: 4
        // + 8 × 3 = 28. Each lead keeps only its low 24 bits.
        byte[] p = new byte[28];
        p[0] = (byte) (counter >> 8);
        p[1] = (byte) counter;
        p[2] = (byte) (status >> 8);
        p[3] = (byte) status;
        for (int c = 0; c < 8; c++) {
            p[4 + 3 * c] = (byte) (leads[c] >> 16);
            p[5 + 3 * c] = (byte) (leads[c] >> 8);
            p[6 + 3 * c] = (byte) leads[c];
        }
        return frame(0x20, p);
    }

    /**
     * Holds one listener call so assertions can run after all input is fed.
     */
    static class Frame {
        int[] ecg;
        boolean[] leadOffs;
        boolean pace;
        int time;
    }

    static EcgDataParser24.EcgDataGetListener collect(List<Frame> frames) {
        return (ecgData, mode, leadOffs, pace, time) -> {
            Frame f = new Frame();
            f.ecg = ecgData;
            f.leadOffs = leadOffs;
            f.pace = pace;
            f.time = time;
            frames.add(f);
        };
    }

    @Test
    public void infoReplyStoresTheSerial() {
        EcgDataParser24 parser = new EcgDataParser24(collect(new ArrayList<>()));
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // A stray 0x00 and 0xAA before the real frame test that the parser skips a false head to
        // find the info reply.
        reply.write(0x00);
        reply.write(0xAA);
        reply.writeBytes(infoReply("C1200042"));

        assertTrue(parser.EcgParserCMDInfo(reply.toByteArray()));
        assertEquals("C1200042", PreferUtils.getIntance().getTempSerialNo());
    }

    @Test
    public void infoReplyWithBadChecksumIsRefused() {
        PreferUtils.getIntance().setTempSerialNo("");
        byte[] reply = infoReply("C1200042");
        // Raising the checksum byte by one makes it mismatch, so the reply must be refused and the
        // temporary serial left empty.
        reply[reply.length - 2]++;

        assertFalse(new EcgDataParser24(collect(new ArrayList<>())).EcgParserCMDInfo(reply));
        assertFalse(new EcgDataParser24(collect(new ArrayList<>())).EcgParserCMDInfo(new byte[0]));
        assertEquals("", PreferUtils.getIntance().getTempSerialNo());
    }

    @Test
    public void framesSplitIntoChunksAfterGarbageGiveTwelveLeadsAndFlags() {
        List<Frame> frames = new ArrayList<>();
        EcgDataParser24 parser = new EcgDataParser24(collect(frames));
        parser.EcgDataParserInit();
        // setModle must come before the packets or no frame reaches the listener, as the last test
        // shows.
        parser.setModle();
        byte[] corrupt = dataFrame(7, 0, 1, 1, 1, 1, 1, 1, 1, 1);
        // f[10] is payload byte 7, the high byte of lead II. Flipping a bit there breaks the
        // checksum, so the frame must be dropped.
        corrupt[10] ^= 0x40;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Garbage, a header whose length runs into the next frame, then frames and a corrupt one.
        stream.writeBytes(new byte[]{0x12, (byte) 0xAA, 0x03, 0x5A, (byte) 0xAA, 33, 0x20, 0x01});
        // Status bit 15 is the pace flag, and bits 2 and 8 are lead-off flags. Counter 65535
        // checks that the time is read unsigned.
        stream.writeBytes(dataFrame(65535, 0x8000 | 1 << 2 | 1 << 8,
                10486, -20972, 100, -100, 8388607, -8388608, 0, 5));
        stream.writeBytes(corrupt);
        stream.writeBytes(dataFrame(0, 0, 1000, 3000, 1, 2, 3, 4, 5, 6));
        byte[] bytes = stream.toByteArray();
        // Chunk sizes cycle through 1 to 64 bytes, so frames straddle chunk boundaries. Each chunk
        // sits in a 12000-byte buffer with only n bytes valid, so the parser must use the count,
        // not the array length.
        int[] sizes = {1, 2, 3, 5, 7, 11, 13, 64};
        for (int pos = 0, k = 0; pos < bytes.length; k++) {
            int n = Math.min(sizes[k % sizes.length], bytes.length - pos);
            byte[] chunk = new byte[12000];
            System.arraycopy(bytes, pos, chunk, 0, n);
            parser.EcgParserPacket(chunk, n);
            pos += n;
        }

        // Only the two intact frames count: the garbage yields none and the corrupt frame is
        // dropped.
        assertEquals(2, frames.size());
        Frame first = frames.get(0);
        assertArrayEquals(new int[]{10486, -20972, -31458, 5243, 20972, -26215,
                100, -100, 8388607, -8388608, 0, 5}, first.ecg);
        // Status bits 2 and 8 become flags 2 and 8 of nine.
        assertArrayEquals(new boolean[]{false, false, true, false, false, false, false, false, true},
                first.leadOffs);
        assertTrue(first.pace);
        assertEquals(65535, first.time);
        Frame second = frames.get(1);
        assertArrayEquals(new int[]{1000, 3000, 2000, -2000, -500, 2500, 1, 2, 3, 4, 5, 6}, second.ecg);
        assertArrayEquals(new boolean[9], second.leadOffs);
        assertFalse(second.pace);
        assertEquals(0, second.time);
    }

    @Test
    public void aStrayHeadWithALongLengthLosesNoFrameBehindIt() {
        List<Frame> frames = new ArrayList<>();
        EcgDataParser24 parser = new EcgDataParser24(collect(frames));
        parser.EcgDataParserInit();
        parser.setModle();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The 0xFF length claims a 255-byte frame reaching over several real ones. The parser must
        // resync on the next head instead of skipping those bytes.
        stream.writeBytes(new byte[]{(byte) 0xAA, (byte) 0xFF});
        for (int counter = 0; counter < 10; counter++) {
            stream.writeBytes(dataFrame(counter, 0, 1, 2, 3, 4, 5, 6, 7, 8));
        }
        byte[] chunk = stream.toByteArray();
        parser.EcgParserPacket(chunk, chunk.length);

        // All ten frames must arrive in order, each with its counter as the time.
        assertEquals(10, frames.size());
        for (int counter = 0; counter < 10; counter++) {
            assertEquals(counter, frames.get(counter).time);
        }
    }

    @Test
    public void framesAreHandedOnOnlyBetweenSetModleAndStopInit() {
        List<Frame> frames = new ArrayList<>();
        EcgDataParser24 parser = new EcgDataParser24(collect(frames));
        parser.EcgDataParserInit();
        byte[] f = dataFrame(1, 0, 1, 2, 3, 4, 5, 6, 7, 8);

        // Before setModle the frame is parsed but not handed on. After stopInit it is dropped
        // again, so only the middle call counts.
        parser.EcgParserPacket(f, f.length);
        parser.setModle();
        parser.EcgParserPacket(f, f.length);
        parser.stopInit();
        parser.EcgParserPacket(f, f.length);

        assertEquals(1, frames.size());
    }
}
