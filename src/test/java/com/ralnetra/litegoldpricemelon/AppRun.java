package com.ralnetra.litegoldpricemelon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Runs the app from MainActivity with the stand-in sign paired, as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSign.Radio.class)
public abstract class AppRun {
    static final String ADDRESS = "00:11:22:33:44:55";

    StandInSign sign;
    MainActivity main;

    @Before
    public void pairSign() {
        sign = StandInSign.pair("SmartGold", ADDRESS);
    }

    /** Drops the app's link, then turns the signs off, so that nothing of this run reaches the next. */
    @After
    public void unpairSigns() throws InterruptedException {
        if (main != null) click(R.id.btnDisconnect);
        StandInSign.offAll();
    }

    MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(main, R.id.lblBtsStatus).equals("ไม่มีการเชื่อมต่อ"));
        return main;
    }

    /** Picks the sign in the device list, which starts the connection. */
    void pick() {
        click(R.id.btnSelectConnect);
        ActSelectDevice picker = open(ActSelectDevice.class);
        ListView list = picker.findViewById(R.id.lsd_lisDevice);
        shadowOf(list).performItemClick(0);
        back(picker);
    }

    /** Connects, logs in and waits for the sign's data. */
    void connect() {
        pick();
        waitFor(() -> text(main, R.id.lblModelStatus).equals("รุ่น : " + sign.model));
    }

    void saveConnectionPassword(String password) {
        click(R.id.btnSetPwLogin);
        ActSetPwLogin screen = open(ActSetPwLogin.class);
        type(screen, R.id.lsl_txtPw, password);
        screen.findViewById(R.id.lsl_btnSave).performClick();
        back(screen);
    }

    /** Lets the main looper run in step with the clock until done holds, for five seconds at most. */
    static void waitFor(BooleanSupplier done) {
        long last = System.currentTimeMillis(), end = last + 5000;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (done.getAsBoolean()) return;
            assertTrue("timed out", now < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void click(int id) {
        main.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static boolean bluetoothOn() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /** Opens the screen that MainActivity started for a result. */
    <A extends Activity> A open(Class<A> screen) {
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the finished screen's result back to MainActivity. */
    void back(Activity screen) {
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(main).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }
}
