/*
 * Runs the screen for a gold-price display board reached over Bluetooth, acting as the passive
 * view in an MVP pair. onCreate binds the widgets, shows the disconnected panel, and sends button
 * clicks, menu picks, activity results and the start and destroy lifecycle events to a
 * ClsPresenter built with this activity as its view. The presenter calls back through the InfView
 * methods to switch panels, fill labels and edit fields, read, write or focus the three edit lines
 * by name, open child screens and show toasts. A one-second Timer, started and stopped at the
 * presenter's request, calls the presenter's tick on the UI thread.
 */
package com.ralnetra.litegoldpricemelon;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements InfView {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so the menu inflated in onCreateOptionsMenu appears
        // in it.
        setSupportActionBar(toolbar);

        //Create UI Object and Control Properties
        {
            // Every view field is filled only here, so an InfView callback that arrives before
            // onCreate would hit null fields.
            tabDisconnectState = findViewById(R.id.tabDisconnectState);
            tabConnectedState = findViewById(R.id.tabConnectedState);
            {
                btnSelectConnect = findViewById(R.id.btnSelectConnect);
                btnSetPwLogin = findViewById(R.id.btnSetPwLogin);
                btnClose = findViewById(R.id.btnClose);
                btnCloseAndBt = findViewById(R.id.btnCloseAndBt);
                lblGoldLine1 = findViewById(R.id.lblGoldLine1);
                lblGoldLine2 = findViewById(R.id.lblGoldLine2);
                lblGoldLine3 = findViewById(R.id.lblGoldLine3);
                lblBtsStatus=findViewById(R.id.lblBtsStatus);
                {
                    txtEditLine1 = findViewById(R.id.txtEditLine1);
                    txtEditLine2 = findViewById(R.id.txtEditLine2);
                    txtEditLine3 = findViewById(R.id.txtEditLine3);
                    btnClearLine1 = findViewById(R.id.btnClearLine1);
                    btnClearLine2 = findViewById(R.id.btnClearLine2);
                    btnClearLine3 = findViewById(R.id.btnClearLine3);
                    btnEditLine1 = findViewById(R.id.btnEditLine1);
                    btnEditLine2 = findViewById(R.id.btnEditLine2);
                    btnEditLine3 = findViewById(R.id.btnEditLine3);
                    btnSleep = findViewById(R.id.btnSleep);
                    btnSetPwDevice = findViewById(R.id.btnSetPwDevice);
                    btnDisconnect = findViewById(R.id.btnDisconnect);
                    btnCloseConnected = findViewById(R.id.btnCloseConnected);
                    btnCloseConnectedAndBt = findViewById(R.id.btnCloseConnectedAndBt);
                    lblSleepStatus=findViewById(R.id.lblSleepStatus);
                    lblModePwStatus=findViewById(R.id.lblModePwStatus);
                    lblSerialNumberStatus=findViewById(R.id.lblSerialNumberStatus);
                    lblDateMenufactureStatus=findViewById(R.id.lblDateMenufactureStatus);
                    lblWorkTimeStatus=findViewById(R.id.lblWorkTimeStatus);
                    lblStartTimeStatus=findViewById(R.id.lblStartTimeStatus);
                    lblFirmwareVersionStatus=findViewById(R.id.lblFirmwareVersionStatus);
                    lblModelStatus=findViewById(R.id.lblModelStatus);
                }
            }
        }

        //Link View Presenter
        vPs = new ClsPresenter(this, this);

        //Initial View
        {
            // The two panels are kept mutually exclusive, and the screen starts disconnected until
            // the presenter calls subUiConnectedState(true).
            tabDisconnectState.setVisibility(View.VISIBLE);
            tabConnectedState.setVisibility(View.GONE);
        }

        //Create Event
        {
            // All buttons share one listener that passes on only the view id, so the presenter
            // tells buttons apart by id alone. The listener field is set by its initializer when
            // the activity is constructed, so it is not null here.
            btnSelectConnect.setOnClickListener(oOnClickListener);
            btnSetPwLogin.setOnClickListener(oOnClickListener);
            btnClose.setOnClickListener(oOnClickListener);
            btnCloseAndBt.setOnClickListener(oOnClickListener);
            {
                // The connected-panel buttons get their listener now, while hidden, so they work
                // as soon as that panel is shown.
                btnClearLine1.setOnClickListener(oOnClickListener);
                btnClearLine2.setOnClickListener(oOnClickListener);
                btnClearLine3.setOnClickListener(oOnClickListener);
                btnEditLine1.setOnClickListener(oOnClickListener);
                btnEditLine2.setOnClickListener(oOnClickListener);
                btnEditLine3.setOnClickListener(oOnClickListener);
                btnSleep.setOnClickListener(oOnClickListener);
                btnSetPwDevice.setOnClickListener(oOnClickListener);
                btnDisconnect.setOnClickListener(oOnClickListener);
                btnCloseConnected.setOnClickListener(oOnClickListener);
                btnCloseConnectedAndBt.setOnClickListener(oOnClickListener);
            }
        }

    }

    //Pattern MVP
    private ClsPresenter vPs;

    @Override
    protected void onStart() {
        // onStart runs each time the activity becomes visible, so subPsStart can be called more
        // than once for one instance, always after onCreate has created vPs.
        super.onStart();

        //Call Pattern MVP
        vPs.subPsStart();
    }

    @Override
    protected void onDestroy() {
        //Call Pattern MVP
        vPs.subPsDestroy();

        // The presenter is notified before super.onDestroy, while the views are still attached.
        super.onDestroy();
    }

    //Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Pattern MVP
        vPs.subMnuClick(item.getItemId());

        // The value returned comes from the base class whether or not the presenter acted on the
        // item.
        return super.onOptionsItemSelected(item);
    }

    //InfView Property
    @Override
    protected void onActivityResult(int vreqcode, int vrescode, Intent vdata) {
        // The request code arriving here is the same intActCode that subStartActivityForResult
        // passed to startActivityForResult, which lets the presenter match a result to the screen
        // it opened.
        super.onActivityResult(vreqcode, vrescode, vdata);

        //Pattern MVP
        vPs.subActResult(vreqcode, vrescode, vdata);
    }

    @Override
    public void subToast(String txtToast) {
        ClsToast toast = new ClsToast();
        toast.subNShow(this, txtToast);
    }

    @Override
    public void subFinish() {
        // Finishing leads on to onDestroy, which in turn calls subPsDestroy.
        finish();
    }

    @Override
    public void subStartActivityForResult(int intActCode) {
        // Each request code maps to one child screen, and the same code is reused as the request
        // code of the result. A code with no match returns without starting anything.
        Intent itn=null;
        if (intActCode == ClsBtsNew.REQUEST_CONNECT_DEVICE) {
            itn = new Intent(getApplicationContext(), ActSelectDevice.class);
        } else if (intActCode == ClsPresenter.REQUEST_AFR_SETPWLOGIN) {
            itn = new Intent(getApplicationContext(), ActSetPwLogin.class);
        } else if (intActCode == ClsPresenter.REQUEST_AFR_HOWTOSELECTDEVICE) {
            itn = new Intent(getApplicationContext(), ActHowtoSelectDevice.class);
        } else if (intActCode == ClsPresenter.REQUEST_AFR_HOWTORESETPW) {
            itn = new Intent(getApplicationContext(), ActHowtoResetPw.class);
        } else if (intActCode == ClsPresenter.REQUEST_AFR_ABOUT) {
            itn = new Intent(getApplicationContext(), ActAbout.class);
        } else if (intActCode == ClsPresenter.REQUEST_AFR_SETPWDEVICE) {
            itn = new Intent(getApplicationContext(), ActSetPwDevice.class);

            // The flag is true only when the mode label contains "รหัส". subUiDeviceStatus writes
            // "ต้องใช้รหัสผ่าน" when bNeedPw is true, which contains it, and "เชื่อมต่อได้อิสระ"
            // when false, which does not. So the flag follows the last device status shown, or the
            // layout's text if no status has arrived yet.
            itn.putExtra("send_raoModeUsePw",lblModePwStatus.getText().toString().indexOf("รหัส")!=-1);

        } else if (intActCode == ClsPresenter.REQUEST_AFR_ADMIN) {
            itn = new Intent(getApplicationContext(), ActAdmin.class);
        } else{
            return;
        }
        startActivityForResult(itn, intActCode);
    }

    @Override
    public String funGetTextView(String strControlName) {

        // Names must match exactly, since equals is case-sensitive. An unknown name returns null,
        // so callers must check for it. A null name throws NullPointerException.
        if (strControlName.equals("txtEditLine1")) {
            return txtEditLine1.getText().toString();
        }else if(strControlName.equals("txtEditLine2")){
            return txtEditLine2.getText().toString();
        }else if(strControlName.equals("txtEditLine3")){
            return txtEditLine3.getText().toString();
        }else{
            return null;
        }

    }

    @Override
    public void subSetTextView(String strControlName, String strData) {

        // An unknown name is ignored, so a misspelled control name fails silently.
        if (strControlName.equals("txtEditLine1")) {
            txtEditLine1.setText(strData);
        }else if(strControlName.equals("txtEditLine2")){
            txtEditLine2.setText(strData);
        }else if(strControlName.equals("txtEditLine3")){
            txtEditLine3.setText(strData);
        }else{
            return;
        }

    }

    @Override
    public void subSetFocusView(String strControlName) {

        // Uses the same name matching as funGetTextView. Unknown names do nothing.
        if (strControlName.equals("txtEditLine1")) {
            txtEditLine1.requestFocus();
        }else if(strControlName.equals("txtEditLine2")){
            txtEditLine2.requestFocus();
        }else if(strControlName.equals("txtEditLine3")){
            txtEditLine3.requestFocus();
        }else{
            return;
        }

    }

    @Override
    public void subUiBtsStatus(int intStateTag,String strDeviceAddress) {
        // Tags 0–3 map to off, no connection, connecting and connected. Any other tag leaves the
        // label as it was. strDeviceAddress is shown only for tag 3.
        if(intStateTag==ClsBtsNew.BTS_STATE_NONE) {
            //บลูทูธปิดอยู่
            lblBtsStatus.setBackgroundColor(getColor(R.color.colorBtsRed));
            lblBtsStatus.setText("Bluetooth ปิดอยู่");
        }else if(intStateTag==ClsBtsNew.BTS_STATE_LISTEN) {
            //ไม่มีการเชื่อมต่อ
            lblBtsStatus.setBackgroundColor(getColor(R.color.colorBtsOrange));
            lblBtsStatus.setText("ไม่มีการเชื่อมต่อ");
        }else if(intStateTag==ClsBtsNew.BTS_STATE_CONNECTING) {
            //กำลังเชื่อมต่อ
            lblBtsStatus.setBackgroundColor(getColor(R.color.colorBtsYellow));
            lblBtsStatus.setText("กำลังเชื่อมต่อ");

        }else if(intStateTag==ClsBtsNew.BTS_STATE_CONNECTED){
            //เชื่อมต่อแล้ว
            lblBtsStatus.setBackgroundColor(getColor(R.color.colorBtsGreen));
            // The address is joined as given, so a null address would show as the text "null".
            lblBtsStatus.setText("เชื่อมต่อป้ายแสดงราคาทอง " + strDeviceAddress);
        }
    }

    /**
     * These fields are assigned once in onCreate and never reassigned.
     */
    private LinearLayout tabDisconnectState,tabConnectedState;
    private Button btnSelectConnect, btnSetPwLogin, btnClose, btnCloseAndBt;
    private TextView lblGoldLine1, lblGoldLine2, lblGoldLine3;
    private TextView lblBtsStatus;
    private EditText txtEditLine1, txtEditLine2, txtEditLine3;
    private Button btnClearLine1, btnClearLine2, btnClearLine3, btnEditLine1, btnEditLine2, btnEditLine3, btnSleep, btnSetPwDevice, btnDisconnect, btnCloseConnected, btnCloseConnectedAndBt;
    private TextView lblSleepStatus,lblModePwStatus,lblSerialNumberStatus,lblDateMenufactureStatus,lblWorkTimeStatus,lblStartTimeStatus,lblFirmwareVersionStatus,lblModelStatus;

    @Override
    public void subUiConnectedState(boolean booConnected) {
        // The panels are always set as a pair, so exactly one of them is visible after each call.
        if(booConnected){
            tabDisconnectState.setVisibility(View.GONE);
            tabConnectedState.setVisibility(View.VISIBLE);
        }else{
            tabDisconnectState.setVisibility(View.VISIBLE);
            tabConnectedState.setVisibility(View.GONE);
        }
    }

    @Override
    public void subUiDeviceGold(String strLine1,String strLine2,String strLine3) {
        // The labels and edit fields both take the device's text, so editing starts from what the
        // board shows. Any unsaved text the user typed in an edit field is overwritten.
        lblGoldLine1.setText(strLine1);
        lblGoldLine2.setText(strLine2);
        lblGoldLine3.setText(strLine3);

        txtEditLine1.setText(strLine1);
        txtEditLine2.setText(strLine2);
        txtEditLine3.setText(strLine3);

    }

    /**
     * The password-mode label written here is read back by subStartActivityForResult to build the
     * extra for ActSetPwDevice, so changing its wording changes that flag.
     */
    @Override
    public void subUiDeviceStatus(boolean bInSleep,boolean bNeedPw,long lngSerialNumber,String strProductionDate,String strWorkTime,String strStartTime,String strFirmwareVersion,String strModel) {

        //Sleep
        if(bInSleep){
            // While asleep, the button offers the opposite action, to show normally, and the price
            // lines switch to the dark colour.
            btnSleep.setText("ทำการ แสดงผลปกติ");
            lblGoldLine1.setTextColor(getColor(R.color.colorGoldprice7SegDark));
            lblGoldLine2.setTextColor(getColor(R.color.colorGoldprice7SegDark));
            lblGoldLine3.setTextColor(getColor(R.color.colorGoldprice7SegDark));
            lblSleepStatus.setText("การแสดงผล : ปิดการแสดงผล");
        }else{
            btnSleep.setText("ทำการ ปิดการแสดงผล");
            lblGoldLine1.setTextColor(getColor(R.color.colorGoldprice7Seg));
            lblGoldLine2.setTextColor(getColor(R.color.colorGoldprice7Seg));
            lblGoldLine3.setTextColor(getColor(R.color.colorGoldprice7Seg));
            lblSleepStatus.setText("การแสดงผล : แสดงผลปกติ");
        }

        //bNeedPw
        lblModePwStatus.setText("รูปแบบเชื่อมต่อ : " + (bNeedPw?"ต้องใช้รหัสผ่าน":"เชื่อมต่อได้อิสระ"));

        //lngSerialNumber
        lblSerialNumberStatus.setText("ซีเรียลนัมเบอร์ : " + lngSerialNumber);

        //strProductionDate
        lblDateMenufactureStatus.setText("วันที่ผลิต : " + strProductionDate);

        //strWorkTime
        lblWorkTimeStatus.setText("เวลาใช้งานรวม : " + strWorkTime);

        //strStartTime
        lblStartTimeStatus.setText("ระยะเวลาเปิดใช้งาน : " + strStartTime);

        //strFirmwareVersion
        lblFirmwareVersionStatus.setText("เฟิร์มแวร์เวอร์ชั่น : " + strFirmwareVersion);

        //strModel
        lblModelStatus.setText("รุ่น : " + strModel);
    }

    //Pattern View
    private View.OnClickListener oOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Pattern MVP
            vPs.subBtnClick(v.getId());
        }
    };

    /**
     * This is null whenever no one-second timer is running, and subStopTimer1Sec relies on that.
     */
    private Timer vtimTimer1Sec;

    @Override
    public void subRunTimer1Sec() {
        //Stop old timer
        subStopTimer1Sec();

        //Create timer again
        vtimTimer1Sec = new Timer();
        // A delay of 0 gives the first tick at once, then one every 1000 ms. java.util.Timer
        // schedule with a period is fixed-delay, so a late tick pushes the later ones back.
        // Stopping any old timer first keeps at most one timer held in this field.
        vtimTimer1Sec.schedule(new ttaskTimer1Sec(), 0, 1000);
    }

    @Override
    public void subStopTimer1Sec() {
        //Stop Timer
        if (vtimTimer1Sec != null) {
            // cancel stops future ticks, but a tick already posted to the UI thread by
            // runOnUiThread can still run once afterwards.
            vtimTimer1Sec.cancel();
            vtimTimer1Sec.purge();

            // Clearing the field makes repeated stop calls harmless and lets subRunTimer1Sec start
            // a fresh Timer.
            vtimTimer1Sec = null;
        }
    }

    /**
     * TimerTask.run executes on the Timer's own background thread, so it must not touch views or
     * the presenter directly.
     */
    private class ttaskTimer1Sec extends TimerTask {

        @Override
        public void run() {
            // Each tick is posted to the UI thread, so subTimer1Sec always runs on the same thread
            // as every other presenter call from this activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Call Presenter in ui thread
                    vPs.subTimer1Sec();
                }
            });
        }
    }

}
