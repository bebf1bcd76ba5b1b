/*
 * File kinds for results, each pairing a display label with a file format; toString joins the two.
 */
package com.selbetor.model.domain.enumutil;

import com.selbetor.model.domain.interfaceutil.NamedObject;

/**
 * 结果签名、报告的文件类型及格式
 */
public enum ResultType implements NamedObject {
    signature("签名", "jpg"),
    report("报告", "jpg"),
    reportPDF("报告PDF", "pdf");

    private String text;
    private String format;

    private ResultType(String text, String format) {
        this.text = text;
        this.format = format;
    }

    @Override
    public String getText() {
        return text;
    }

    public String getFormat() {
        return format;
    }

    /**
     * Matches constant names such as "reportPDF", not toString output, so getType("报告PDF(pdf)")
     * returns null.
     */
    public static ResultType getType(String name) {
        try {
            return ResultType.valueOf(name);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Gives the label followed by the format in brackets, so signature prints as 签名(jpg).
     */
    @Override
    public String toString()
    {
        return text+"("+format+")";
    }
}
