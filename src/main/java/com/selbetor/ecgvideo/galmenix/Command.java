/*
 * Holds string constants for call replies (accept, refuse, cancel) and two department codes, adult
 * and child.
 */
package com.selbetor.ecgvideo.galmenix;

public class Command {
    public static final String ACCEPT = "ACCEPT";
    public static final String REFUSE = "REFUSE";
    //取消
    public static final String CANCEL = "CANCEL";

    public static final String DEPT_ADULT = "ADULT";
    public static final String DEPT_CHILD = "CHILD";
}
