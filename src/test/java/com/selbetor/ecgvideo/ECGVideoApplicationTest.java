/*
 * Checks the application object under Robolectric. The first test confirms that the runner's
 * application is the ECGVideoApplication singleton and that it kept its starting server address.
 * The second pushes a chat message through EMClient and expects it to be stored unread in the
 * per-account notification store and to reach the observers of BaseNotifyObserver once. The After
 * method closes the account database, so the next test does not inherit this one's open database.
 */
package com.selbetor.ecgvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.hyphenate.chat.EMClient;
import com.selbetor.ecgvideo.dao.AppNotificationMessageDao;
import com.selbetor.ecgvideo.service.BaseNotifyObserver;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.model.domain.enumutil.NotificationMesageStatus;
import com.selbetor.model.domain.model.AppNotificationMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class ECGVideoApplicationTest {

    @After
    public void closeDatabase() {
        // Without this, a database opened for one ID card number could still be open when the next
        // test signs in with another.
        ECGVideoApplication.getInstance().closeDB();
    }

    @Test
    public void startKeepsTheManifestServerAddress() {
        assertSame(RuntimeEnvironment.getApplication(), ECGVideoApplication.getInstance());
        assertEquals("http://127.0.0.1:18080/", PreferUtils.getIntance().getServerUrl());
    }

    @Test
    public void pushedMessageIsStoredUnreadAndObserved() {
        // The store read below is keyed by this ID card number, and the pushed JSON carries the
        // same number in msgPatientIdCardNo.
        PreferUtils.getIntance().setIdCardNo("110101198505050075");
        List<Object> seen = new ArrayList<>();
        Observer observer = (o, arg) -> seen.add(arg);
        // Removing the observer in finally keeps the shared singleton from holding this lambda and
        // its list into later tests, even when receiveMessage throws.
        BaseNotifyObserver.getInstance().addObserver(observer);
        try {
            EMClient.getInstance().receiveMessage("{\"subject\":\"Ecg__Manual_Diagnosis_Result\","
                    + "\"message\":\"医生已完成读图\",\"msgOther\":\"1024\",\"msgPatientIdCardNo\":\"110101198505050075\"}");
        } finally {
            BaseNotifyObserver.getInstance().deleteObserver(observer);
        }

        List<AppNotificationMessage> stored = AppNotificationMessageDao.getAppInstance("110101198505050075").getAllMessageList();
        assertEquals(1, stored.size());
        AppNotificationMessage msg = stored.get(0);
        assertEquals("Ecg__Manual_Diagnosis_Result", msg.getSubject());
        assertEquals("1024", msg.getMsgOther());
        assertEquals(NotificationMesageStatus.UNREAD, msg.getStatus());
        assertEquals(1, seen.size());
        // Comparing message IDs proves the observer got the very record that was stored, not just
        // a message with the same subject.
        assertEquals(msg.getMessageID(), ((AppNotificationMessage) seen.get(0)).getMessageID());
    }
}
