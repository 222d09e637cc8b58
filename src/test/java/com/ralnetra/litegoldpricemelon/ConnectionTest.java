/*
 * Drives MainActivity through connecting to the StandInSign that AppRun pairs. It also feeds
 * ClsPresenter raw messages. The connection tests start, pick or connect, then wait on labels,
 * because the sign answers on its own thread and waitFor is what advances the main looper. The
 * last two tests skip the link and call subDataReceive with hand-made JSON, to show which replies
 * the presenter reads and what it shows for a RequestData with no keys.
 */
package com.ralnetra.litegoldpricemelon;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ConnectionTest extends AppRun {
    @Test
    public void connectsLogsInAndShowsTheSign() {
        // Fifteen digits read as three five-digit lines: 00012, 00345 and 00678, which the asserts
        // below expect in lblGoldLine1 to 3 and in txtEditLine3.
        sign.display = "000120034500678";
        // Seconds since the epoch; the expected date below multiplies them by 1000 and formats
        // them in the default time zone, as the label must.
        sign.dateMnf = 1700000000;
        sign.workTime = 42;
        start();
        pick();
        // The connecting text can be caught because the sign holds each connect for LINK_MILLIS,
        // 100 ms, before letting it through.
        waitFor(() -> text(main, R.id.lblBtsStatus).equals("กำลังเชื่อมต่อ"));
        waitFor(() -> text(main, R.id.lblBtsStatus).equals("เชื่อมต่อป้ายแสดงราคาทอง " + ADDRESS));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabConnectedState).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tabDisconnectState).getVisibility());
        // The model comes only in the RequestData reply, which the sign answers only after a
        // login, so this wait also proves the login.
        waitFor(() -> text(main, R.id.lblModelStatus).equals("รุ่น : GP-3L"));
        assertEquals("00012", text(main, R.id.lblGoldLine1));
        assertEquals("00345", text(main, R.id.lblGoldLine2));
        assertEquals("00678", text(main, R.id.lblGoldLine3));
        assertEquals("00678", text(main, R.id.txtEditLine3));
        assertEquals("การแสดงผล : แสดงผลปกติ", text(main, R.id.lblSleepStatus));
        assertEquals("รูปแบบเชื่อมต่อ : ต้องใช้รหัสผ่าน", text(main, R.id.lblModePwStatus));
        assertEquals("ซีเรียลนัมเบอร์ : 100000001", text(main, R.id.lblSerialNumberStatus));
        assertEquals("วันที่ผลิต : " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(1700000000000L)),
                text(main, R.id.lblDateMenufactureStatus));
        assertEquals("เวลาใช้งานรวม : 42", text(main, R.id.lblWorkTimeStatus));
        assertEquals("เฟิร์มแวร์เวอร์ชั่น : 1.30", text(main, R.id.lblFirmwareVersionStatus));
    }

    @Test
    public void dropsADeviceThatIsNotAGoldPriceSign() {
        // Any announced type other than DEVICETYPE_GOLDPRICE: the link still comes up, then the
        // app drops it and shows a toast.
        sign.deviceType = "Clock";
        start();
        pick();
        waitFor(() -> text(main, R.id.lblBtsStatus).startsWith("เชื่อมต่อป้ายแสดงราคาทอง"));
        waitFor(() -> text(main, R.id.lblBtsStatus).equals("ไม่มีการเชื่อมต่อ"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabDisconnectState).getVisibility());
        assertEquals("อุปกรณ์ไม่ถูกต้องหรือไม่ว่างค่ะ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginReportsAWrongPasswordAndUsesTheSavedOne() {
        // The sign now wants 5678, which the app does not send until it is saved as the connection
        // password further down.
        sign.password = "5678";
        start();
        pick();
        waitForToast("รหัสผ่าน ไม่ถูกต้อง");
        // Before a login the sign answers other commands with RETURN_RSS_AUTHINCORRECT, so no
        // RequestData values reached the labels.
        assertEquals("รุ่น : -", text(main, R.id.lblModelStatus));
        click(R.id.btnDisconnect);
        waitFor(() -> text(main, R.id.lblBtsStatus).equals("ไม่มีการเชื่อมต่อ"));

        saveConnectionPassword("5678");
        connect();
    }

    @Test
    public void startTimeCountsUpEachSecondWhileConnected() {
        start();
        connect();
        String label = text(main, R.id.lblStartTimeStatus);
        // Takes the number after ': ', for example 7 from a label ending ': 7', then waits for 8;
        // waitFor's five-second limit bounds the wait for one tick.
        int started = Integer.parseInt(label.substring(label.indexOf(": ") + 2));
        waitFor(() -> text(main, R.id.lblStartTimeStatus).equals("ระยะเวลาเปิดใช้งาน : " + (started + 1)));
    }

    @Test
    public void disconnectBringsBackTheDisconnectedPanel() {
        start();
        connect();
        click(R.id.btnDisconnect);
        waitFor(() -> text(main, R.id.lblBtsStatus).equals("ไม่มีการเชื่อมต่อ"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabDisconnectState).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tabConnectedState).getVisibility());
    }

    /** The presenter reads replies and announcements only when they are JSON, flagged and successful. */
    @Test
    public void presenterDropsWhatIsNotAFlaggedSuccessfulReply() {
        start();
        // A second presenter on the same activity, fed strings through subDataReceive with no
        // Bluetooth link.
        ClsPresenter presenter = new ClsPresenter(main, main);
        String reply = "{\"RCM\":true,\"CMD\":\"ChangeLine1\",\"V\":\"00077\",\"RSS\":%d}";
        // In turn: plain text, JSON without RCM, a flagged reply with RSS fail, one with RSS
        // auth-incorrect, and a Login reply with RSS 3; none of them may change a label or show a
        // toast.
        presenter.subDataReceive("ChangeLine1 00077");
        presenter.subDataReceive("{\"CMD\":\"ChangeLine1\",\"V\":\"00077\",\"RSS\":1}");
        presenter.subDataReceive(String.format(reply, ClsPresenter.RETURN_RSS_FAIL));
        presenter.subDataReceive(String.format(reply, ClsPresenter.RETURN_RSS_AUTHINCORRECT));
        presenter.subDataReceive("{\"RCM\":true,\"CMD\":\"Login\",\"RSS\":3}");
        assertEquals("", text(main, R.id.lblGoldLine1));
        assertEquals(0, ShadowToast.shownToastCount());
        presenter.subDataReceive(String.format(reply, ClsPresenter.RETURN_RSS_SUCCESS));
        assertEquals("00077", text(main, R.id.lblGoldLine1));
    }

    @Test
    public void requestDataWithoutKeysShowsTheDefaults() {
        start();
        ClsPresenter presenter = new ClsPresenter(main, main);
        // JRD is itself a JSON string; an empty object makes each field fall back, for example the
        // lines to 00000, the numbers to 0, and firmware and model to '-'.
        presenter.subDataReceive("{\"RCM\":true,\"CMD\":\"RequestData\",\"RSS\":1,\"JRD\":\"{}\"}");
        assertEquals("00000", text(main, R.id.lblGoldLine2));
        assertEquals("การแสดงผล : ปิดการแสดงผล", text(main, R.id.lblSleepStatus));
        assertEquals("รูปแบบเชื่อมต่อ : ต้องใช้รหัสผ่าน", text(main, R.id.lblModePwStatus));
        assertEquals("ซีเรียลนัมเบอร์ : 0", text(main, R.id.lblSerialNumberStatus));
        assertEquals("เวลาใช้งานรวม : 0", text(main, R.id.lblWorkTimeStatus));
        assertEquals("ระยะเวลาเปิดใช้งาน : 0", text(main, R.id.lblStartTimeStatus));
        assertEquals("เฟิร์มแวร์เวอร์ชั่น : -", text(main, R.id.lblFirmwareVersionStatus));
        assertEquals("รุ่น : -", text(main, R.id.lblModelStatus));
    }
}
