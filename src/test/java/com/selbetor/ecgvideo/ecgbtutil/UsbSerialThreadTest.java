/*
 * Runs UsbSerialThread against a scripted port and checks the handshake. Command 0x15 fetches
 * device info and 0x16 starts the stream, while the thread reports progress as handler messages
 * and hands each data frame to the listener. A valid info reply stores the serial number and leads
 * on to 0x16. An invalid one ends the run after that first command, and in both runs the port is
 * closed at the end.
 */
package com.selbetor.ecgvideo.ecgbtutil;

import static com.selbetor.ecgvideo.ecgbtutil.EcgDataParser24Test.dataFrame;
import static com.selbetor.ecgvideo.ecgbtutil.EcgDataParser24Test.frame;
import static com.selbetor.ecgvideo.ecgbtutil.EcgDataParser24Test.infoReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selbetor.ecgvideo.usbutil.UsbSerialPort;
import com.selbetor.ecgvideo.utils.PreferUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric's USB shadows hand bulk reads no incoming data, so the thread runs here on a port
 * that answers the commands in the protocol of EcgDataParser24.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbSerialThreadTest {

    /**
     * Answers writes by queueing replies that later reads hand back, so the thread sees each
     * request's response in order. The test and the serial thread both touch it, hence the
     * blocking queue, synchronized list and volatile flag.
     */
    static class AnsweringPort implements UsbSerialPort {
        final LinkedBlockingQueue<byte[]> incoming = new LinkedBlockingQueue<>();
        final List<Integer> commands = Collections.synchronizedList(new ArrayList<>());
        final byte[] infoReply;
        volatile boolean closed;

        AnsweringPort(byte[] infoReply) {
            this.infoReply = infoReply;
        }

        @Override
        public void open(UsbDeviceConnection connection) {
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) {
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws java.io.IOException {
            try {
                // A timeout returns 0 bytes, as an idle port would, instead of blocking. Each
                // reply is handed over whole in one read.
                byte[] chunk = incoming.poll(timeoutMillis, TimeUnit.MILLISECONDS);
                if (chunk == null) {
                    return 0;
                }
                System.arraycopy(chunk, 0, dest, 0, chunk.length);
                return chunk.length;
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
        }

        @Override
        public void write(byte[] src, int timeoutMillis) {
            // Byte 2 of each command is its code. Only 0x15 and 0x16 get replies, so any other
            // command, such as the 0x18 seen later, is recorded and left unanswered.
            commands.add(src[2] & 0xFF);
            if (src[2] == 0x15) {
                incoming.add(infoReply);
            } else if (src[2] == 0x16) {
                // The check reply, then the stream once the device's Start key is pressed.
                incoming.add(frame(0x16, new byte[]{1}));
                for (int i = 0; i < 3; i++) {
                    incoming.add(dataFrame(i, 0, 1, 2, 3, 4, 5, 6, 7, 8));
                }
            }
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    private final List<Integer> messages = new ArrayList<>();
    /**
     * Records each message's what on the main looper. The tests idle that looper after joining the
     * thread, so every posted message is handled before the list is compared.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };

    @Test
    public void handshakeThenFramesReachTheListenerUntilStopped() throws Exception {
        List<int[]> frames = Collections.synchronizedList(new ArrayList<>());
        AnsweringPort port = new AnsweringPort(infoReply("C1200042"));
        UsbSerialThread thread = new UsbSerialThread(null, port, handler,
                (ecgData, mode, leadOffs, pace, time) -> frames.add(ecgData));

        thread.start();
        // Polls for up to 200 × 10 ms, two seconds, until the three queued data frames have
        // reached the listener.
        for (int i = 0; i < 200 && frames.size() < 3; i++) {
            Thread.sleep(10);
        }
        thread.stopSerial();
        thread.join(2000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, frames.size());
        assertEquals(8, frames.get(2)[11]);
        assertEquals("C1200042", PreferUtils.getIntance().getTempSerialNo());
        // The success path posts these three codes in this order; the failing run below shares the
        // first, 996, and then gets 997.
        assertEquals(Arrays.asList(996, 1000, 990), messages);
        assertEquals(Arrays.asList(0x15, 0x16, 0x18), port.commands);
        assertTrue(port.closed);
    }

    @Test
    public void noValidInfoReplyFailsTheConnection() throws Exception {
        byte[] reply = infoReply("C1200042");
        // Zeroing the last byte makes the reply invalid, so the thread never sends 0x16.
        reply[reply.length - 1] = 0;
        AnsweringPort port = new AnsweringPort(reply);
        UsbSerialThread thread = new UsbSerialThread(null, port, handler,
                (ecgData, mode, leadOffs, pace, time) -> { });

        thread.start();
        thread.join(2000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(996, 997), messages);
        assertEquals(Arrays.asList(0x15), port.commands);
        assertTrue(port.closed);
    }
}
