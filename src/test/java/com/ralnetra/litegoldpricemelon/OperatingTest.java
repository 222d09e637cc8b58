/*
 * Exercises the controls that write to the sign once MainActivity is connected, and checks both
 * the labels and the StandInSign fields that the writes reach. ActSetPwDevice and ActAdmin are
 * built with open, and their results are handed back with back, so each write passes through
 * MainActivity's result handling. The sign answers on its own thread, so checks on its fields come
 * after a waitForToast, waitFor or roundTrip.
 */
package com.ralnetra.litegoldpricemelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OperatingTest extends AppRun {
    /**
     * Parallel arrays indexed by line minus one: edit field, shown line, edit button and clear
     * button.
     */
    private static final int[] FIELDS = {R.id.txtEditLine1, R.id.txtEditLine2, R.id.txtEditLine3};
    private static final int[] LINES = {R.id.lblGoldLine1, R.id.lblGoldLine2, R.id.lblGoldLine3};
    private static final int[] EDITS = {R.id.btnEditLine1, R.id.btnEditLine2, R.id.btnEditLine3};
    private static final int[] CLEARS = {R.id.btnClearLine1, R.id.btnClearLine2, R.id.btnClearLine3};

    @Test
    public void changesEachLineWithFiveDigits() {
        start();
        connect();
        for (int i = 0; i < 3; i++) {
            int line = i + 1;
            // An empty field sends nothing: it shows a toast naming the line and gives that field
            // focus.
            type(main, FIELDS[i], "");
            click(EDITS[i]);
            assertEquals("กรุณากรอก ตัวเลขแถว" + line + " ด้วยค่ะ", ShadowToast.getTextOfLatestToast());
            assertTrue(main.findViewById(FIELDS[i]).isFocused());

            // 12, 24 and 36 come back padded to five digits, for example 12 to 00012, and the
            // sign's fifteen-digit display ends as 000120002400036.
            type(main, FIELDS[i], String.valueOf(12 * line));
            click(EDITS[i]);
            waitForToast("เปลี่ยนตัวเลขแถว" + line + "แล้วค่ะ");
            assertEquals("000" + 12 * line, text(main, LINES[i]));
            assertEquals("000" + 12 * line, text(main, FIELDS[i]));
        }
        assertEquals("000120002400036", sign.display);
    }

    @Test
    public void clearEmptiesAndFocusesEachField() {
        start();
        connect();
        // Focus starts on the third field, so the first clear has to move it to field one.
        main.findViewById(R.id.txtEditLine3).requestFocus();
        for (int i = 0; i < 3; i++) {
            click(CLEARS[i]);
            assertEquals("", text(main, FIELDS[i]));
            assertTrue(main.findViewById(FIELDS[i]).isFocused());
        }
    }

    @Test
    public void sleepSendsTheOppositeOfTheConfirmedState() {
        start();
        connect();
        // The sign starts awake, since writeDefault sets sleep false, so the first press sends
        // true; the label, the button text and the line colour follow the confirmed state.
        click(R.id.btnSleep);
        waitFor(() -> text(main, R.id.lblSleepStatus).equals("การแสดงผล : ปิดการแสดงผล"));
        assertTrue(sign.sleep);
        assertEquals("ทำการ แสดงผลปกติ", text(main, R.id.btnSleep));
        assertEquals(main.getColor(R.color.colorGoldprice7SegDark), ((TextView) main.findViewById(R.id.lblGoldLine2)).getCurrentTextColor());

        click(R.id.btnSleep);
        waitFor(() -> text(main, R.id.lblSleepStatus).equals("การแสดงผล : แสดงผลปกติ"));
        assertFalse(sign.sleep);
        assertEquals("ทำการ ปิดการแสดงผล", text(main, R.id.btnSleep));
        assertEquals(main.getColor(R.color.colorGoldprice7Seg), ((TextView) main.findViewById(R.id.lblGoldLine2)).getCurrentTextColor());
    }

    @Test
    public void connectionModeOpensAsShownAndIsSaved() {
        start();
        connect();
        // The radio buttons open on the mode the sign confirmed, password mode by default, and
        // after the save the reopened screen shows the free mode.
        ActSetPwDevice screen = openSetPwDevice();
        assertTrue(((RadioButton) screen.findViewById(R.id.lsd_raoModeUsePw)).isChecked());
        ((RadioButton) screen.findViewById(R.id.lsd_raoModeNoPw)).setChecked(true);
        screen.findViewById(R.id.lsd_btnSaveModePw).performClick();
        back(screen);
        waitFor(() -> text(main, R.id.lblModePwStatus).equals("รูปแบบเชื่อมต่อ : เชื่อมต่อได้อิสระ"));
        assertFalse(sign.modePw);

        screen = openSetPwDevice();
        assertTrue(((RadioButton) screen.findViewById(R.id.lsd_raoModeNoPw)).isChecked());
    }

    @Test
    public void devicePasswordIsSentOnlyWhenBothFieldsMatch() {
        start();
        connect();
        ActSetPwDevice screen = openSetPwDevice();
        // Empty fields, a missing repeat and a mismatch each give their own toast and leave the
        // screen open.
        savePassword(screen, "", "", "กรุณากรอก รหัสผ่านใหม่ ด้วยค่ะ");
        savePassword(screen, "4321", "", "กรุณากรอก รหัสผ่านใหม่อีกครั้ง ด้วยค่ะ");
        savePassword(screen, "4321", "4322", "รหัสผ่านใหม่ และ รหัสผ่านใหม่อีกครั้ง จะต้องเหมือนกันค่ะ");
        assertFalse(screen.isFinishing());

        // The first field still holds 4321 from the mismatch case, so only the repeat is retyped.
        type(screen, R.id.lsd_txtNewPwAgain, "4321");
        screen.findViewById(R.id.lsd_btnSaveNewPw).performClick();
        back(screen);
        waitForToast("ตั้งรหัสผ่านอุปกรณ์แล้วค่ะ");
        assertEquals("4321", sign.password);
    }

    private static void savePassword(ActSetPwDevice screen, String password, String again, String toast) {
        type(screen, R.id.lsd_txtNewPw, password);
        type(screen, R.id.lsd_txtNewPwAgain, again);
        screen.findViewById(R.id.lsd_btnSaveNewPw).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adminWritesReachTheSign() {
        sign.display = "111112222233333";
        start();
        connect();
        admin(R.id.lam_btnWriteDefault);
        waitForToast("WriteDefault : Success");
        waitFor(() -> text(main, R.id.lblGoldLine1).equals("00000"));

        // Seconds, taken before the write, so the date the app writes can be checked as not
        // earlier.
        long now = System.currentTimeMillis() / 1000;
        admin(R.id.lam_btnWriteDateMnfNow);
        waitForToast("Write DateMnf : Success");
        assertTrue(sign.dateMnf >= now);
        assertEquals("วันที่ผลิต : " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(sign.dateMnf * 1000L)),
                text(main, R.id.lblDateMenufactureStatus));

        ActAdmin screen = openAdmin();
        screen.findViewById(R.id.lam_btnWriteWorkTime).performClick();
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.lam_txtWorkTime).isFocused());
        type(screen, R.id.lam_txtWorkTime, "345");
        screen.findViewById(R.id.lam_btnWriteWorkTime).performClick();
        back(screen);
        waitForToast("Write WorkTime : Success");
        assertEquals("เวลาใช้งานรวม : 345", text(main, R.id.lblWorkTimeStatus));

        int[] modes = {R.id.lam_btnWriteConnectedDisplayMode0, R.id.lam_btnWriteConnectedDisplayMode1, R.id.lam_btnWriteConnectedDisplayMode2};
        // Each write gives the same success text, so the toast is reset first to make waitForToast
        // wait for this write's own toast; going 2, 1, 0 makes each assert see a change from the
        // value before.
        for (int mode = 2; mode >= 0; mode--) {
            ShadowToast.reset();
            admin(modes[mode]);
            waitForToast("Write ConnectedDisplayMode : Success");
            assertEquals(mode, sign.connectedDisplayMode);
        }

        admin(R.id.lam_btnWriteMix);
        // WriteMix is checked only by its effects: the work time back to 0 on the sign and on the
        // label, and a date not earlier than now.
        waitFor(() -> sign.workTime == 0);
        waitFor(() -> sign.dateMnf >= now && text(main, R.id.lblWorkTimeStatus).equals("เวลาใช้งานรวม : 0"));
    }

    /** ActSetPwDevice's result takes the admin entry first, then the mode, then a new password. */
    @Test
    public void setPwDeviceResultTakesOneActionInOrder() {
        sign.display = "111112222233333";
        start();
        connect();
        click(R.id.btnSetPwDevice);
        // The request intent is taken from MainActivity so that the hand-made result matches its
        // request.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent all = new Intent().putExtra("raoModeUsePw", false).putExtra("txtNewPw", "9");
        // With Admin set, only the admin screen opens; after it is closed with Up, the unchanged
        // modePw and display show that no mode, password or default write was sent.
        shadowOf(main).receiveResult(request, ClsPresenter.ACT_RESULT_OK, new Intent(all).putExtra("Admin", true));
        ActAdmin screen = open(ActAdmin.class);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        back(screen);
        roundTrip();
        assertTrue(sign.modePw);
        assertEquals("111112222233333", sign.display);

        click(R.id.btnSetPwDevice);
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Without Admin the mode change is sent, and the password staying 1234 after a round trip
        // shows that the new password in the same result was not.
        shadowOf(main).receiveResult(request, ClsPresenter.ACT_RESULT_OK, all);
        waitFor(() -> !sign.modePw);
        roundTrip();
        assertEquals("1234", sign.password);
    }

    /** Toggles sleep and waits for the answer, so that the sign has read everything sent before. */
    private void roundTrip() {
        String shown = text(main, R.id.lblSleepStatus);
        click(R.id.btnSleep);
        // Waits for any change rather than a set text, because the sleep state before the toggle
        // differs between calls.
        waitFor(() -> !text(main, R.id.lblSleepStatus).equals(shown));
    }

    private ActSetPwDevice openSetPwDevice() {
        click(R.id.btnSetPwDevice);
        return open(ActSetPwDevice.class);
    }

    private ActAdmin openAdmin() {
        ActSetPwDevice screen = openSetPwDevice();
        // This pair of entries, left with the back button rather than a save, is what makes
        // MainActivity open ActAdmin, as open asserts.
        type(screen, R.id.lsd_txtNewPw, "0000");
        type(screen, R.id.lsd_txtNewPwAgain, "0800000000");
        screen.findViewById(R.id.lsd_btnBack).performClick();
        back(screen);
        return open(ActAdmin.class);
    }

    private void admin(int button) {
        ActAdmin screen = openAdmin();
        screen.findViewById(button).performClick();
        back(screen);
    }
}
