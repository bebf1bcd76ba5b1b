/*
 * Checks that each signed-in account keeps its data in its own database and that the data comes
 * back through the DAOs. A token saved under one id card must be invisible under another. A
 * registered user must come back with its device and a valid patient selection. Notification
 * messages must be listed by time and counted while unread. Every test switches accounts through
 * signIn, and the After hook closes the database again so no open handle carries into the next
 * test.
 */
package com.selbetor.ecgvideo.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.model.domain.enumutil.Gender;
import com.selbetor.model.domain.enumutil.NotificationMesageStatus;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.ECGDevice;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.RegisteredUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PerUserDatabaseTest {
    private static final String A = "110101198505050075";
    private static final String B = "110101199009090064";

    /**
     * The application is a singleton shared by all tests, which is why the database is closed
     * around every account switch and after every test.
     */
    private final ECGVideoApplication app = ECGVideoApplication.getInstance();

    @After
    public void closeDatabase() {
        app.closeDB();
    }

    private void signIn(String idCardNo) {
        // The database is closed before the id changes, so the next DAO access opens against the
        // newly set id card, as the token test expects when it switches from A to B and back.
        app.closeDB();
        PreferUtils.getIntance().setIdCardNo(idCardNo);
    }

    @Test
    public void eachAccountKeepsItsTokenInItsOwnDatabase() {
        signIn(A);
        AuthToken token = new AuthToken();
        token.setAccess_token("access-a");
        token.setRefresh_token("refresh-a");
        // The value is above the int range, so the round trip also checks that the expiry is kept
        // as a full long.
        token.setExpires_in(1234567890123L);
        app.setToken(token);

        signIn(B);
        // B never saved a token, so its database must have none even though A saved one just
        // before.
        assertNull(OAuthTokenDao.getIntance(B).getAuthToken());

        // Switching back must reopen A's database with the token still in it.
        signIn(A);
        AuthToken back = OAuthTokenDao.getIntance(A).getAuthToken();
        assertEquals("access-a", back.getAccess_token());
        assertEquals("refresh-a", back.getRefresh_token());
        assertEquals(1234567890123L, back.getExpires_in());
    }

    @Test
    public void savedUserComesBackWithItsDeviceAndPatientsAreSelected() {
        signIn(A);
        RegisteredUser user = new RegisteredUser();
        user.setIdCardNo(A);
        user.setName("张三");
        user.setCellPhone("13800138000");
        ECGDevice device = new ECGDevice();
        device.setSerialNo("C12000001");
        user.setDevice(device);
        // LinkedHashSet keeps insertion order, so A is the first member, and A is the patient
        // chosen when there is no earlier selection.
        user.setPatients(new LinkedHashSet<>());
        user.getPatients().add(patient(A, "张三"));
        user.getPatients().add(patient(B, "李四"));

        app.setRegisterUser(user, false);
        // no earlier selection: the first member is chosen
        assertEquals(A, PreferUtils.getIntance().getSelectedPatid(A));
        // The lookup takes the id card number and returns the saved RegisteredUser, including the
        // device stored with it.
        RegisteredUser back = RegisterUserDao.getInstance(A).getIdCardNo(A);
        assertEquals("张三", back.getName());
        assertEquals("13800138000", back.getCellPhone());
        assertEquals("C12000001", back.getDevice().getSerialNo());

        // a selection still among the members is kept; one that left falls back to the first
        PreferUtils.getIntance().setSelectedPatid(A, B);
        app.setRegisterUser(user, false);
        assertEquals(B, PreferUtils.getIntance().getSelectedPatid(A));
        // A freshly built patient with the same fields, and the same id from patient, is expected
        // to match the stored member B, so the set shrinks to A alone.
        user.getPatients().remove(patient(B, "李四"));
        app.setRegisterUser(user, false);
        assertEquals(A, PreferUtils.getIntance().getSelectedPatid(A));
        // Saving the user without B must also delete B's patient row, not just move the selection.
        assertNull(PatientDao.getInstance(A).getPatientByPatid(B));
    }

    @Test
    public void messagesAreListedNewestFirstAndCountedUntilRead() {
        signIn(A);
        AppNotificationMessageDao dao = AppNotificationMessageDao.getAppInstance(A);
        // The two messages get times 1000 and 2000, so the newer one is m2.
        dao.saveMessage(message("m1", 1000L));
        dao.saveMessage(message("m2", 2000L));
        assertEquals(2, dao.getUnreadMsgCount());

        List<AppNotificationMessage> all = dao.getAllMessageList();
        // The list is newest first, so m2 (time 2000) comes before m1 (time 1000).
        assertEquals("m2", all.get(0).getMessageID());
        AppNotificationMessage first = all.get(1);
        first.setStatus(NotificationMesageStatus.READ);
        // updateMessage must persist the READ status, which drops the unread count from 2 to 1 and
        // leaves only m2 in the unread list.
        dao.updateMessage(first);
        assertEquals(1, dao.getUnreadMsgCount());
        assertEquals("m2", dao.getUnreadMsgs().get(0).getMessageID());
    }

    private static Patient patient(String idCardNo, String name) {
        Patient p = new Patient();
        // The id is the id card's hashCode, so building the same patient twice gives the same id,
        // and the removal by a fresh object depends on that.
        p.setId((long) idCardNo.hashCode());
        p.setIdCardNo(idCardNo);
        p.setName(name);
        p.setGender(Gender.male);
        return p;
    }

    private static AppNotificationMessage message(String id, long time) {
        AppNotificationMessage m = new AppNotificationMessage();
        m.setMessageID(id);
        m.setSubject("NEW_TESTED_DATA");
        m.setTime(time);
        m.setStatus(NotificationMesageStatus.UNREAD);
        return m;
    }
}
