/*
 * Checks two decoders. The first is the report map built from cloud diagnosis codes, with its
 * level and the class and text read back from its result string. The second is the BLE
 * notification packets, whose header byte selects 24-bit or 16-bit signed samples, lead-off flags
 * or gain.
 */
package com.selbetor.ecgvideo.ecgbtutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.ECGDataUtil;

import org.junit.Test;

import java.util.Map;

/** How results are ranked and shown, and how BLE notification packets decode. */
public class ResultAndPacketDecodingTest {

    /**
     * Wraps the given codes in a cloud reply with code 0, each entry described as t plus its code,
     * so the joined description text can be checked exactly.
     */
    private static Map<String, String> cloud(String... codes) {
        StringBuilder d = new StringBuilder();
        for (String c : codes) d.append(d.length() == 0 ? "" : ",").append("{\"code\":").append(c).append(",\"description\":\"t").append(c).append("\"}");
        return NalonResult.obtainECGResult("{\"code\":0,\"data\":{\"diagnosis\":[" + d + "]}}");
    }

    @Test
    public void cloudCodesRankByTheirWorstAndDecodeForTheReport() {
        // The level follows the worst code present: 1100 with 9110 gives 1, adding 1101 lifts it
        // to 2, and 1101 with 1103 reaches 3.
        assertEquals("1", cloud("1100", "9110").get("level"));
        assertEquals("2", cloud("1100", "1101").get("level"));
        Map<String, String> red = cloud("1101", "1103");
        assertEquals("3", red.get("level"));
        assertEquals("高危心电图", ECGDataUtil.getClassByJson(red.get("result")));
        // The descriptions are joined in the order given, with a full-width semicolon between
        // them.
        assertEquals("t1101；t1103", ECGDataUtil.getResuByJson(red.get("result")));
        assertEquals("[1101, 1103]", ECGDataUtil.decodeResult(red.get("result")).getResult().keySet().toString());
        // a doctor's free text has no class and shows as it is
        assertEquals("", ECGDataUtil.getClassByJson("窦性心律"));
        assertEquals("窦性心律", ECGDataUtil.getResuByJson("窦性心律"));
        // the native library found no beats: no codes, and says it could not analyse
        String none = ECGData_Analyse.analyseECGDataResult(0, new int[0]);
        assertEquals("无法分析", ECGDataUtil.getClassByJson(none));
        assertTrue(ECGDataUtil.decodeResult(none).getResult().isEmpty());
    }

    @Test
    public void blePacketsDecodeSignedSamplesLeadFlagsAndGain() {
        // Header 0xE1 is followed by six 3-byte big-endian samples, sign-extended from bit 23: FF
        // FF FF is -1 and 80 00 00 is -0x800000.
        byte[] six = {(byte) 0xE1, 7, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x7F, (byte) 0xFF, (byte) 0xFF,
                0, 0, 1, (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 2};
        assertArrayEquals(new int[]{-1, 0x7FFFFF, 1, -0x800000, 0, 2}, DataUtil.bleParsePackECG(six));
        // Header 0xE9 is followed by sixteen 2-byte big-endian signed samples, so bytes 2 and 3,
        // FF FE, give -2, and byte 33 alone gives 5 in the last sample.
        byte[] sixteen = new byte[34];
        sixteen[0] = (byte) 0xE9;
        sixteen[2] = (byte) 0xFF;
        sixteen[3] = (byte) 0xFE;
        sixteen[33] = 5;
        int[] samples = DataUtil.bleParsePackECG2(sixteen);
        assertEquals(-2, samples[0]);
        assertEquals(5, samples[15]);
        // Byte 4 is the gain: it reads as 1 while the byte is 0 and as 4 once it is set to 4. The
        // ten lead flags come out set at both ends and clear next to them.
        byte[] status = {(byte) 0xC1, 8, 0x02, 0x01, 0, 0, 0, 0x12, 0x34};
        boolean[] off = DataUtil.bleParseLeadState(status);
        assertEquals(10, off.length);
        assertTrue(off[0] && off[9]);
        assertEquals(false, off[1] || off[8]);
        assertEquals(1, DataUtil.bleParseGain(status));
        status[4] = 4;
        assertEquals(4, DataUtil.bleParseGain(status));
    }
}
