/*
 * Covers ID-card validation, reading birth date, gender and age from an ID, gzip and byte-array
 * conversions of samples, order strings, server error parsing and month lengths.
 */
package com.selbetor.model.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetor.model.domain.model.ResultPassHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class IdCardAndDataTest {

    @Test
    public void idCardNeedsItsCheckCharacterAndARealBirthDate() {
        // The check character may be X in either case, and changing the last character to 1 breaks
        // the checksum.
        assertTrue(IDCardValidator.isValidateIDCard("11010519491231002X"));
        assertTrue(IDCardValidator.isValidateIDCard("11010519491231002x"));
        assertFalse(IDCardValidator.isValidateIDCard("110105194912310021"));
        // Feb 30th, with a matching check digit
        assertFalse(IDCardValidator.isValidateIDCard("110101199002300014"));
        // Seventeen characters fail, and null gives false.
        assertFalse(IDCardValidator.isValidateIDCard("11010519491231002"));
        assertFalse(IDCardValidator.isValidateIDCard(null));
    }

    @Test
    public void birthDateGenderAndAgeComeFromTheIdCard() {
        // Characters 7 to 14 give the birth date and the 17th digit the gender. The 6 in ...0064
        // is even, giving 女 and 1, while the 7 in ...0075 is odd, giving 男 and 0.
        assertEquals("1990-09-09", StringUtil.getBirthDay("110101199009090064"));
        assertEquals("女", StringUtil.getGender("110101199009090064"));
        assertEquals(1, StringUtil.getIntGender("110101199009090064"));
        assertEquals("男", StringUtil.getGender("110101198505050075"));
        assertEquals(0, StringUtil.getIntGender("110101198505050075"));
        int thisYear = Integer.parseInt(DateUtils.sdf_yyyy.format(new java.util.Date()));
        String today = new java.text.SimpleDateFormat("MMdd").format(new java.util.Date());
        // Age is one less before this year's birthday: if today is 0504, it sorts before 0505, so
        // 1 is taken off the year difference.
        assertEquals(thisYear - 1985 - (today.compareTo("0505") < 0 ? 1 : 0), StringUtil.getAge("110101198505050075"));
        assertEquals(0, StringUtil.getAge("not an id"));
        // An 11-digit phone number is type 1, a valid ID card type 2, and anything else 0.
        assertEquals(1, DataUtil.checkIdType("13800138000"));
        assertEquals(2, DataUtil.checkIdType("110101198505050075"));
        assertEquals(0, DataUtil.checkIdType("12345"));
    }

    @Test
    public void gzippedLeadBytesComeBackAsTheWrittenInts() throws Exception {
        int[] samples = {0, 1, -1, 10485, -2097152, Integer.MAX_VALUE};
        // ByteBuffer writes the ints big-endian, four bytes each, which is the layout toIntArray
        // reads back after unzipping.
        ByteBuffer raw = ByteBuffer.allocate(samples.length * 4);
        raw.asIntBuffer().put(samples);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write(raw.array());
        }
        assertArrayEquals(samples, DataUtil.toIntArray(ZipUtil.unGZip(zipped.toByteArray())));
        // Bytes that are not gzip data give null.
        assertNull(ZipUtil.unGZip(new byte[]{1, 2, 3}));

        short[] shorts = {0, 300, -300, Short.MIN_VALUE, Short.MAX_VALUE};
        assertArrayEquals(shorts, DataUtil.toShortArray(DataUtil.toByteArray(shorts)));
    }

    @Test
    public void orderStringsRoundTripWithEncodedValues() {
        Map<String, String> order = new LinkedHashMap<>();
        order.put("subject", "视频医生 服务");
        order.put("total_amount", "365.00");
        // With true, values are URL-encoded so the space disappears, and str2Map decodes them back
        // into an equal map. With false, values are written raw, so the + that str2Map decoded as
        // a space stays a space.
        String text = DataUtil.mapToString(order, true);
        assertFalse(text.contains(" "));
        assertEquals(order, DataUtil.str2Map(text));
        assertEquals("a=1&b=x y", DataUtil.mapToString(DataUtil.str2Map("a=1&b=x+y"), false));
    }

    @Test
    public void serverErrorsAreReadAsTheirOAuthCodeOrText() {
        ResultPassHelper oauth = ParseRetrofitError.parse("{\"error\":\"invalid_client\",\"error_description\":\"x\"}");
        assertEquals("error", oauth.getName());
        assertEquals("invalid_client", oauth.getValue());
        // Text that is not OAuth JSON comes back as it is, and an empty body reads as timeout.
        assertEquals("400 bad request", ParseRetrofitError.parse("400 bad request").getValue());
        assertEquals("timeout", ParseRetrofitError.parse("").getValue());
        // Months count from 1, so this is February 2024, a leap year with 29 days.
        assertEquals(29, DateUtils.getDayOfMonth(2024, 2));
    }
}
