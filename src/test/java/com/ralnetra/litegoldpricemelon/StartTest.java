/*
 * Covers MainActivity before any connection: the Bluetooth status while the adapter comes on, the
 * four close buttons and the close menu item, the help screens, the saved connection password, and
 * the device picker in ActSelectDevice. Screens started for a result are built with open. The
 * picker's own Bluetooth settings request is answered with receiveResult, which makes it read the
 * bonded devices again.
 */
package com.ralnetra.litegoldpricemelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppRun {
    @Test
    public void opensDisconnectedAndTurnsBluetoothOn() {
        // The adapter starts off in each run; setup turns it on, but the label still shows the off
        // state until a later refresh.
        assertFalse(bluetoothOn());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Bluetooth ปิดอยู่", text(main, R.id.lblBtsStatus));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabDisconnectState).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tabConnectedState).getVisibility());
        assertEquals(5, ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().size());
        assertTrue(bluetoothOn());

        // Bluetooth that takes a while to come on is still noticed, and the screen is not held meanwhile.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Two seconds of looper time with the adapter off leave the label as it is, and turning
        // the adapter on afterwards is still picked up by a later refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Bluetooth ปิดอยู่", text(main, R.id.lblBtsStatus));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        waitFor(() -> text(main, R.id.lblBtsStatus).equals("ไม่มีการเชื่อมต่อ"));

        // With Bluetooth already on, the label shows no connection at once.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("ไม่มีการเชื่อมต่อ", text(main, R.id.lblBtsStatus));
    }

    @Test
    public void closesFromEitherPanelAndTheMenu() {
        // The first two buttons keep Bluetooth on and the two AndBt buttons turn it off, hence i <
        // 2; start runs again each time and waits until Bluetooth is back and the label shows no
        // connection.
        int[] closes = {R.id.btnClose, R.id.btnCloseConnected, R.id.btnCloseAndBt, R.id.btnCloseConnectedAndBt};
        for (int i = 0; i < closes.length; i++) {
            start();
            click(closes[i]);
            assertTrue(main.isFinishing());
            assertEquals(i < 2, bluetoothOn());
        }
        start();
        shadowOf(main).clickMenuItem(R.id.mnuClose);
        assertTrue(main.isFinishing());
    }

    @Test
    public void helpScreensOpenFromTheMenuAndCloseWithUp() {
        start();
        help(R.id.mnuHowtoSelectDevice, ActHowtoSelectDevice.class, R.id.lhs_lblNum1, "1. บริเวณด้านล่าง คลิกปุ่ม 'ไปหน้าค้นหาอุปกรณ์' จะไปที่หน้าจอบลูทูธ");
        help(R.id.mnuHowtoResetPw, ActHowtoResetPw.class, R.id.lhr_lblNum2, "2. เปิดป้ายแสดงราคาทองโดยการ เปิดสวิตท์ Power");
        help(R.id.mnuAbout, ActAbout.class, R.id.lab_lblName, "SmartGold 1.3");
    }

    /**
     * Opens the menu item's screen, checks one label's text and closes the screen with Up.
     */
    private void help(int item, Class<? extends Activity> screen, int label, String shown) {
        shadowOf(main).clickMenuItem(item);
        Activity help = open(screen);
        assertEquals(shown, text(help, label));
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }

    @Test
    public void connectionPasswordIsSavedOnlyWhenGiven() {
        start();
        shadowOf(main).clickMenuItem(R.id.mnuSetPwLogin);
        ActSetPwLogin screen = open(ActSetPwLogin.class);
        // Saving an empty password keeps the screen open with a toast.
        screen.findViewById(R.id.lsl_btnSave).performClick();
        assertFalse(screen.isFinishing());
        assertEquals("กรุณากรอก รหัสผ่านเชื่อมต่อ ด้วยค่ะ", ShadowToast.getTextOfLatestToast());

        ((android.widget.EditText) screen.findViewById(R.id.lsl_txtPw)).setText("5678");
        screen.findViewById(R.id.lsl_btnSave).performClick();
        back(screen);
        assertEquals("ใส่รหัสเชื่อมต่อแล้วค่ะ", ShadowToast.getTextOfLatestToast());
        // The password is kept in the Setting preferences under vstrRmPwLogin.
        assertEquals("5678", main.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("vstrRmPwLogin", null));
    }

    @Test
    public void devicePickerListsPairedDevicesReadsThemAgainAndReturnsTheAddress() {
        start();
        click(R.id.btnSelectConnect);
        ActSelectDevice picker = open(ActSelectDevice.class);
        ListView list = picker.findViewById(R.id.lsd_lisDevice);
        // Each entry is the name and the address on two lines.
        assertEquals("SmartGold\n" + ADDRESS, list.getAdapter().getItem(0));

        // Scan starts the system Bluetooth settings for a result; when that returns, the list is
        // read again from the bonded devices.
        picker.findViewById(R.id.lsd_btnScan).performClick();
        Intent settings = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());
        // With nothing bonded, the list holds one 'No devices found' entry, and clicking it does
        // not finish the picker.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        shadowOf(picker).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("No devices found", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        assertFalse(picker.isFinishing());

        // pair adds to the bonded set emptied above, so the new device is the only entry, and
        // clicking it returns its name and address as extras.
        StandInSign.pair("SmartGold 2", "66:77:88:99:AA:BB");
        shadowOf(picker).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).performItemClick(0);
        assertEquals("66:77:88:99:AA:BB", shadowOf(picker).getResultIntent().getStringExtra("lisDevice_Address"));
        assertEquals("SmartGold 2", shadowOf(picker).getResultIntent().getStringExtra("lisDevice_Name"));
    }
}
