package com.selbetor.ecgvideo.ecgbtutil;

import android.content.Context;
import android.os.Handler;

import com.selbetor.ecgvideo.utils.ByteFileUtil;
import com.selbetor.model.util.StringUtil;

import java.util.LinkedList;
import java.util.Map;

/**
 * Writes the minutes of a long recording in order, one queued map a minute file (as
 * ExecutorThreadUtils.saveOneMinute does), and tells the screen (897) after each.
 */
public class SaveFileManualThread extends Thread {
    private static final int SAVE_PDF_XML_FILE = 897;

    /** The minutes not yet written; callers lock it around addToQueue. */
    public final LinkedList<Map<String, Object>> queue = new LinkedList<>();
    private final Handler handler;

    public SaveFileManualThread(Context context, Handler handler) {
        this.handler = handler;
        setDaemon(true);
    }

    public void addToQueue(Map<String, Object> map) {
        synchronized (queue) {
            queue.add(map);
            queue.notifyAll();
        }
    }

    @Override
    public void run() {
        while (true) {
            Map<String, Object> map;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                map = queue.removeFirst();
            }
            ByteFileUtil.saveIntegers((Long) map.get("ecg2DeviceData_time"), StringUtil.praseIntegerData(map));
            handler.sendEmptyMessage(SAVE_PDF_XML_FILE);
        }
    }
}
