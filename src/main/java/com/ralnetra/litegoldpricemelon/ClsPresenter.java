/*
 * Connects a view (InfView) to a Bluetooth link (ClsBtsNew) for a device that shows three
 * five-digit number lines. subPsSetup builds the link and a listener. On CONNECTED, after 500 ms,
 * a device that has announced the GoldPrice type through an SCM DeviceType message is sent Login
 * with the stored password; any other device is disconnected. A successful Login reply triggers
 * RequestData, and its answer fills the cached line and status fields. Button clicks and activity
 * results become JSON commands flagged SCM, and RCM-flagged replies with a successful RSS update
 * the cache and refresh the view. subPsDestroy nulls the view, which the listener and the status
 * refresh check before using it.
 */
package com.ralnetra.litegoldpricemelon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * new Handler() binds to the calling thread's Looper, so the methods that schedule delayed work
 * must be called on a thread that has one, such as the main thread.
 */
public class ClsPresenter {
    /**
     * A connected device must announce this type before Login is sent.
     * subDelayCheckDeviceTypeSendLogin compares it ignoring case.
     */
    public static final String DEVICETYPE_GOLDPRICE = "GoldPrice";

    /**
     * Each name goes out as the "CMD" value, and a reply carries the same name back, which is
     * matched ignoring case. DeviceType is the one name that is only received, as an SCM message
     * from the device.
     */
    public static final String GOLDPRICE_CMD_DEVICETYPE = "DeviceType";
    public static final String GOLDPRICE_CMD_LOGIN = "Login";
    public static final String GOLDPRICE_CMD_CHANGENUM = "ChangeNum";
    public static final String GOLDPRICE_CMD_CHANGE_LINE1 = "ChangeLine1";
    public static final String GOLDPRICE_CMD_CHANGE_LINE2 = "ChangeLine2";
    public static final String GOLDPRICE_CMD_CHANGE_LINE3 = "ChangeLine3";
    public static final String GOLDPRICE_CMD_CHANGE_MODEPW = "ChangeModePw";
    public static final String GOLDPRICE_CMD_CHANGE_PWCN = "ChangePwCn";
    public static final String GOLDPRICE_CMD_REQUEST_DATA = "RequestData";

    public static final String GOLDPRICE_CMD_SLEEP = "Sleep";


    //--- Admin Update
    public static final String GOLDPRICE_CMD_WRITE_DEFAULT = "WriteDefault";
    public static final String GOLDPRICE_CMD_WRITE_SERIALNUMBER = "WriteSerialNumber";
    public static final String GOLDPRICE_CMD_WRITE_DATEMNF = "WriteDateMnf";
    public static final String GOLDPRICE_CMD_WRITE_WORKTIME = "WriteWorkTime";
    public static final String GOLDPRICE_CMD_WRITE_CONNECTEDDISPLAYMODE = "WriteConnectedDisplayMode";



    /**
     * Values of a reply's "RSS" field. Any non-success value leaves the cached state unchanged.
     * Only a Login reply with PWCNINCORRECT also shows an error toast.
     */
    public static final int RETURN_RSS_FAIL = 0;
    public static final int RETURN_RSS_SUCCESS = 1;
    public static final int RETURN_RSS_PWCNINCORRECT = 2; // incorrect
    public static final int RETURN_RSS_AUTHINCORRECT = 3; // incorrect


    /**
     * Milliseconds since the epoch at the last CONNECTED, or 0 if there has been none yet. The
     * LISTEN branch uses it to spot a link that drops within one second.
     */
    private long vlongTimeConnected = 0;


    /**
     * These match the Android Activity result values, RESULT_OK (-1) and RESULT_CANCELED (0), as
     * passed into subActResult.
     */
    public static final int ACT_RESULT_OK = -1;
    public static final int ACT_RESULT_CANCELED = 0;

    /**
     * Set only by an incoming DeviceType message and cleared on CONNECTING. An empty value means
     * the current link has not announced itself.
     */
    private String vstrDeviceType = "";

    /**
     * Request codes passed to the view's subStartActivityForResult and matched again in
     * subActResult when the activity returns.
     */
    public static final int REQUEST_AFR_SETPWLOGIN = 8001;
    public static final int REQUEST_AFR_HOWTOSELECTDEVICE = 8002;
    public static final int REQUEST_AFR_HOWTORESETPW = 8003;
    public static final int REQUEST_AFR_ABOUT = 8004;
    public static final int REQUEST_AFR_SETPWDEVICE = 8005;
    public static final int REQUEST_AFR_ADMIN = 8006;

    /**
     * Last five-character value the device confirmed for each line. These change only when a reply
     * or a RequestData answer arrives, never when a command is sent.
     */
    private String vstrDeviceLine1State = "00000";
    private String vstrDeviceLine2State = "00000";
    private String vstrDeviceLine3State = "00000";


    /**
     * Cached sleep flag. btnSleep sends its negation, so the toggle is only as right as this cache
     * is current.
     */
    private boolean vbooDeviceSleepStatus = false;
    private boolean vbooDeviceModePwStatus = true;

    /**
     * Defaults shown until the first RequestData answer. That answer resets missing fields to 0 or
     * "-", not to these values. DateMnf is in seconds since the epoch, and StartTime is a counter
     * that subTimer1Sec advances.
     */
    private long vlngDeviceSerialNumberStatus = 100000000L;
    private int vintDeviceDateMnfStatus = 0;
    private int vintDeviceWorkTimeStatus = 0;
    private int vintDeviceStartTimeStatus = 0;

    private String vstrDeviceFirmwareVersionStatus = "0.00";
    private String vstrDeviceModelStatus = "-";


    /**
     * Nulled by subPsDestroy. The listener callbacks and subUpdateBtsState check it for null;
     * every other method here uses it without a check.
     */
    private InfView vifView;
    private Context vcoContext;
    private SharedPreferences vspSp;
    private SharedPreferences.Editor vspeEditor;
    /**
     * Login password, read from the "Setting" preferences under key "vstrRmPwLogin" with a
     * built-in default. A SETPWLOGIN result replaces it.
     */
    private String vstrRmPwLogin;

    private ClsBtsNew vbtsBtsNew;

    private String TAG;

    /**
     * vifView must be assigned before subPsSetup, because setup calls the view at once.
     */
    public ClsPresenter(InfView voInfView, Context voContext) {
        TAG = "---PR:" + voContext.getApplicationInfo().loadLabel(voContext.getPackageManager()).toString() + "---";
        vifView = voInfView;
        Log.d(TAG, "ClsPresenter(InfView,Context)");

        subPsSetup(voContext);
    }

    public void subPsSetup(Context voContext) {
        vcoContext = voContext;

        // The editor is created once and kept, then committed later when a new login password is
        // saved.
        vspSp = vcoContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        vspeEditor = vspSp.edit();
        vstrRmPwLogin = vspSp.getString("vstrRmPwLogin", "1234");

        // The status shows state NONE with no address until the Bluetooth object below exists and
        // reports.
        vifView.subUiBtsStatus(ClsBtsNew.BTS_STATE_NONE, "");
        // This shows the default status fields. It runs before vbtsBtsNew is created, so nothing
        // in it may touch the link.
        subUpdateDeviceStatus();

        vbtsBtsNew = new ClsBtsNew(vcoContext);

        // Each state change is first checked against whether Bluetooth is on. A Bluetooth-off
        // report wins over whatever nState says.
        vbtsBtsNew.subSetOnBtsNewListener(new ClsBtsNew.InfBtsNewListener() {
            @Override
            public void onStateChanged(int nState, int nStateOld) {
                if (vifView == null) {
                    Log.w(TAG, "onServiceStateChanged : vifView == null");
                } else {
                    // With Bluetooth off, the UI is marked disconnected and the one-second timer
                    // is stopped whatever state is reported.
                    if (vbtsBtsNew.funIsBluetoothEnabled() == false) {
                        vifView.subUiConnectedState(false);
                        vifView.subStopTimer1Sec();
                        subUpdateBtsState();
                    } else if (nState == ClsBtsNew.BTS_STATE_NONE) {
                        subUpdateBtsState();
                    } else if (nState == ClsBtsNew.BTS_STATE_LISTEN) { // Disconnected
                        vifView.subUiConnectedState(false);
                        vifView.subStopTimer1Sec();

                        // A drop soon after connecting is reported. For example, connected at
                        // 10,000 ms and LISTEN at 10,600 ms gives 600 < 1000, so the red toast is
                        // shown. vlongTimeConnected is not reset, so a later LISTEN is timed from
                        // the same connect.
                        if (vlongTimeConnected != 0) {
                            if ((new Date().getTime() - vlongTimeConnected) < 1000) {
                                ClsToast clsToast = new ClsToast();
                                clsToast.subRedShow(vcoContext, "อุปกรณ์ไม่ถูกต้องหรือไม่ว่างค่ะ");
                            }
                        }


                        subUpdateBtsState();
                    } else if (nState == ClsBtsNew.BTS_STATE_CONNECTING) {
                        // CONNECTING clears the device type, so a new connection must announce
                        // itself again before Login is sent.
                        subUpdateBtsState();
                        vstrDeviceType = "";
                    } else if (nState == ClsBtsNew.BTS_STATE_CONNECTED) { // Connected
                        vifView.subUiConnectedState(true);
                        // The 500 ms wait gives the device time to send its DeviceType message
                        // before the type is checked.
                        subDelayCheckDeviceTypeSendLogin(500);
                        vifView.subRunTimer1Sec();
                        vlongTimeConnected = (new Date()).getTime();

                        subUpdateBtsState();
                    }
                }
            }

            @Override
            public void onDataReceived(byte[] bytes, String strBuff) {
                // A line still pending after subPsDestroy is dropped, as state changes are.
                if (vifView != null) subDataReceive(strBuff);
            }
        });
        Log.d(TAG, "subPsSetup()");
    }

    /**
     * Enabling Bluetooth is asynchronous, so the status is polled after a delay instead of read at
     * once.
     */
    public void subPsStart() {
        if (vbtsBtsNew.funIsBluetoothEnabled() == false) {
            vbtsBtsNew.subSetEnableBluetooth(true);
            subDelayUiBtsStatus(500);
        } else subUpdateBtsState();
        Log.d(TAG, "subPsStart()");
    }

    /**
     * The link is torn down before the view is dropped. Runnables already posted to a Handler are
     * not cancelled and may still run after this.
     */
    public void subPsDestroy() {
        vbtsBtsNew.subDestroy();
        vifView = null;
        Log.d(TAG, "subPsDestroy()");
    }

    /**
     * Item ids that match no branch are ignored.
     */
    public void subMnuClick(int voIntItemId) {
        if (voIntItemId == R.id.mnuSetPwLogin) {
            Log.d(TAG, "subMnuSetPwLoginClick()");
            vifView.subStartActivityForResult(REQUEST_AFR_SETPWLOGIN);
        } else if (voIntItemId == R.id.mnuHowtoSelectDevice) {
            Log.d(TAG, "subMnuHowtoSelectDeviceClick()");
            vifView.subStartActivityForResult(REQUEST_AFR_HOWTOSELECTDEVICE);
        } else if (voIntItemId == R.id.mnuHowtoResetPw) {
            Log.d(TAG, "subMnuHowtoResetPwClick()");
            vifView.subStartActivityForResult(REQUEST_AFR_HOWTORESETPW);
        } else if (voIntItemId == R.id.mnuAbout) {
            Log.d(TAG, "subMnuAboutClick()");
            vifView.subStartActivityForResult(REQUEST_AFR_ABOUT);
        } else if (voIntItemId == R.id.mnuClose) {
            Log.d(TAG, "subMnuCloseClick()");
            vifView.subFinish();
        }
    }

    /**
     * Most branches either open an activity whose result returns through subActResult or send a
     * command whose reply returns through subDataReceive.
     */
    public void subBtnClick(int voIntBtnId) {
        if (voIntBtnId == R.id.btnSelectConnect) {
            Log.d(TAG, "subBtnSelectConnectClick()");
            // The picker opens only in LISTEN, which the state listener treats as disconnected.
            if (vbtsBtsNew.funGetState() == ClsBtsNew.BTS_STATE_LISTEN) {
                vifView.subStartActivityForResult(ClsBtsNew.REQUEST_CONNECT_DEVICE);
            }
        } else if (voIntBtnId == R.id.btnSetPwLogin) {
            Log.d(TAG, "subBtnSetPwLoginClick()");
            vifView.subStartActivityForResult(REQUEST_AFR_SETPWLOGIN);
        } else if (voIntBtnId == R.id.btnClose) {
            Log.d(TAG, "subBtnCloseClick()");
            vifView.subFinish();
        } else if (voIntBtnId == R.id.btnCloseAndBt) {
            Log.d(TAG, "subBtnCloseAndBtClick()");
            // Turns Bluetooth off before closing the screen. The btnCloseConnectedAndBt branch
            // does the same.
            vbtsBtsNew.subSetEnableBluetooth(false);
            vifView.subFinish();
        } else if (voIntBtnId == R.id.btnClearLine1) {
            Log.d(TAG, "subBtnClearLine1Click()");
            vifView.subSetTextView("txtEditLine1", "");
            vifView.subSetFocusView("txtEditLine1");
        } else if (voIntBtnId == R.id.btnClearLine2) {
            Log.d(TAG, "subBtnClearLine2Click()");
            vifView.subSetTextView("txtEditLine2", "");
            vifView.subSetFocusView("txtEditLine2");
        } else if (voIntBtnId == R.id.btnClearLine3) {
            Log.d(TAG, "subBtnClearLine3Click()");
            vifView.subSetTextView("txtEditLine3", "");
            vifView.subSetFocusView("txtEditLine3");
        } else if (voIntBtnId == R.id.btnEditLine1) {
            Log.d(TAG, "subBtnEditLine1Click()");
            // An empty field gets focus and a warning, and nothing is sent.
            if (vifView.funGetTextView("txtEditLine1").isEmpty()) {
                vifView.subSetFocusView("txtEditLine1");
                ClsToast clsToast = new ClsToast();
                clsToast.subOrangeShow(vcoContext, "กรุณากรอก ตัวเลขแถว1 ด้วยค่ะ");
            } else {
                // Pads the text on the left with zeros to five characters, so "42" becomes
                // "00042". Text of five or more characters is sent as it is. The cached line
                // changes only when the device's reply returns the value.
                String strNum = vifView.funGetTextView("txtEditLine1");
                while (strNum.length() < 5) strNum = "0" + strNum;
                subSendJsonCommand(GOLDPRICE_CMD_CHANGE_LINE1, strNum);
            }
        } else if (voIntBtnId == R.id.btnEditLine2) {
            Log.d(TAG, "subBtnEditLine2Click()");
            if (vifView.funGetTextView("txtEditLine2").isEmpty()) {
                vifView.subSetFocusView("txtEditLine2");
                ClsToast clsToast = new ClsToast();
                clsToast.subOrangeShow(vcoContext, "กรุณากรอก ตัวเลขแถว2 ด้วยค่ะ");
            } else {
                String strNum = vifView.funGetTextView("txtEditLine2");
                while (strNum.length() < 5) strNum = "0" + strNum;
                subSendJsonCommand(GOLDPRICE_CMD_CHANGE_LINE2, strNum);
            }
        } else if (voIntBtnId == R.id.btnEditLine3) {
            Log.d(TAG, "subBtnEditLine3Click()");
            if (vifView.funGetTextView("txtEditLine3").isEmpty()) {
                vifView.subSetFocusView("txtEditLine3");
                ClsToast clsToast = new ClsToast();
                clsToast.subOrangeShow(vcoContext, "กรุณากรอก ตัวเลขแถว3 ด้วยค่ะ");
            } else {
                String strNum = vifView.funGetTextView("txtEditLine3");
                while (strNum.length() < 5) strNum = "0" + strNum;
                subSendJsonCommand(GOLDPRICE_CMD_CHANGE_LINE3, strNum);
            }
        } else if (voIntBtnId == R.id.btnSleep) {
            Log.d(TAG, "subBtnSleepClick()");
            // The cache changes only when the reply arrives. Two quick clicks before a reply
            // therefore send the same value twice.
            subSendCmdSleep(!vbooDeviceSleepStatus);

        } else if (voIntBtnId == R.id.btnSetPwDevice) {
            Log.d(TAG, "subBtnSetPwDeviceClick()");
            vifView.subStartActivityForResult(REQUEST_AFR_SETPWDEVICE);
        } else if (voIntBtnId == R.id.btnDisconnect) {
            Log.d(TAG, "subBtnDisconnectClick()");
            // The UI is not changed here. It follows from the LISTEN state the listener receives
            // afterwards.
            vbtsBtsNew.subDisconnect();
        } else if (voIntBtnId == R.id.btnCloseConnected) {
            Log.d(TAG, "subBtnCloseConnectedClick()");
            vifView.subFinish();
        } else if (voIntBtnId == R.id.btnCloseConnectedAndBt) {
            Log.d(TAG, "subBtnCloseConnectedAndBtClick()");
            vbtsBtsNew.subSetEnableBluetooth(false);
            vifView.subFinish();
        }
    }

    public void subActResult(
            int voInSentCode, int voInResultCode, Intent voItnData) {
        // REQUEST_CONNECT_DEVICE is the device picker opened from btnSelectConnect. Its result
        // carries the chosen address under "lisDevice_Address".
        if (voInSentCode == ClsBtsNew.REQUEST_CONNECT_DEVICE) {
            if (voInResultCode == ACT_RESULT_OK) {
                // With ACT_RESULT_OK, the result Intent and its extras are assumed present.
                String address = voItnData.getExtras().getString("lisDevice_Address");
                vbtsBtsNew.subConnect(address);
            }
        } else if (voInSentCode == ClsBtsNew.REQUEST_ENABLE_BT) {
            // If the user refuses to enable Bluetooth, a toast is shown and the screen closes.
            if (voInResultCode == ACT_RESULT_OK) {
                subUpdateBtsState();
            } else {
                ClsToast clsToast = new ClsToast();
                clsToast.subRedShow(vcoContext, "Bluetooth was not enabled.");
                vifView.subFinish();
            }
        } else if (voInSentCode == REQUEST_AFR_SETPWLOGIN) {
            if (voInResultCode == ACT_RESULT_OK) {
                // The new password is saved and committed synchronously. It is used by the next
                // Login and is not sent to the device now.
                vstrRmPwLogin = voItnData.getStringExtra("txtPw");
                vspeEditor.putString("vstrRmPwLogin", vstrRmPwLogin);
                vspeEditor.commit();

                ClsToast clsToast = new ClsToast();
                clsToast.subGreenShow(vcoContext, "ใส่รหัสเชื่อมต่อแล้วค่ะ");
            }
        } else if (voInSentCode == REQUEST_AFR_HOWTOSELECTDEVICE) {

        } else if (voInSentCode == REQUEST_AFR_HOWTORESETPW) {

        } else if (voInSentCode == REQUEST_AFR_ABOUT) {

        } else if (voInSentCode == REQUEST_AFR_SETPWDEVICE) {
            if (voInResultCode == ACT_RESULT_OK) {
                // Checked in this order: the Admin flag, then a mode change, then a new device
                // password. At most one action is taken per result.
                if(voItnData.getBooleanExtra("Admin", false) == true) {
                    vifView.subStartActivityForResult(REQUEST_AFR_ADMIN);
                } else if (voItnData.hasExtra("raoModeUsePw") == true) {
                    subSendJsonCommand(GOLDPRICE_CMD_CHANGE_MODEPW, voItnData.getBooleanExtra("raoModeUsePw", true));
                } else if (voItnData.hasExtra("txtNewPw") == true) {
                    subSendJsonCommand(GOLDPRICE_CMD_CHANGE_PWCN, voItnData.getStringExtra("txtNewPw"));
                }
            }
        } else if (voInSentCode == REQUEST_AFR_ADMIN) {
            // The admin screen returns custom result codes rather than OK or CANCELED. Codes 9903
            // and 9910 pass the current time in whole seconds, the millisecond value divided by
            // 1000 and narrowed to int.
            if (voInResultCode == 9901) {
                subSendWriteDefault();
            } else if (voInResultCode == 9903) {
                subSendWriteDateMnf((int)(new Date().getTime() / 1000));
            } else if (voInResultCode == 9904) {
                subSendWriteWorkTime(voItnData.getIntExtra("txtWorkTime", 0));
            } else if (voInResultCode == 9910) {
                // 9910 sends WriteDefault, followed by the timestamp as WriteDateMnf two seconds
                // later, through subSendWriteMix.
                subSendWriteMix((int)(new Date().getTime() / 1000));
            } else if (voInResultCode == 9905) {
                subSendWriteConnectedDisplayMode(voItnData.getIntExtra("intConnectedDisplayMode", 0));
            }
        }



    }

    /**
     * The parameter is a delay in milliseconds. After it, Bluetooth is polled up to 10 times, 500
     * ms apart, each poll posted to the handler so that the thread is never held. The status is
     * refreshed at most once, and polling gives up about 5 s after the delay if Bluetooth never
     * comes on.
     */
    public void subDelayUiBtsStatus(int intDelayMs) {
        final Handler handler = new Handler();
        // The first check fires at intDelayMs + 500. With the 500 from subPsStart that is 1000 ms,
        // and the tenth and last check comes at 5500 ms.
        handler.postDelayed(new Runnable() {
            // The counter lives in this Runnable instance. Reposting "this" therefore carries the
            // count from one poll to the next.
            int i = 0;
            @Override
            public void run() {
                if (vbtsBtsNew.funIsBluetoothEnabled() == true) {
                    subUpdateBtsState();
                } else if (++i < 10) {
                    handler.postDelayed(this, 500);
                }
            }
        }, intDelayMs + 500);
    }

    /**
     * The parameter is a delay in milliseconds, as postDelayed takes it. The check runs only if
     * the link is still CONNECTED. A GoldPrice type, compared ignoring case, triggers Login.
     * Anything else, including no announcement at all, disconnects.
     */
    public void subDelayCheckDeviceTypeSendLogin(int intDelayMs) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vbtsBtsNew.funGetState() == ClsBtsNew.BTS_STATE_CONNECTED) {
                    // vstrDeviceType is cleared on CONNECTING, so an announcement from an earlier
                    // link cannot pass this check.
                    if (vstrDeviceType.equalsIgnoreCase(DEVICETYPE_GOLDPRICE) == true) {
                        subSendLogin();
                    } else {
                        vbtsBtsNew.subDisconnect();
                    }
                }
            }
        }, intDelayMs);
    }

    public void subUpdateBtsState() {
        // A status poll still pending after subPsDestroy finds no view and does nothing.
        if (vifView != null)
            vifView.subUiBtsStatus(vbtsBtsNew.funGetState(), vbtsBtsNew.funGetDeviceAddress());
    }

    /**
     * Pushes the three cached line values to the view without a null check. It is called from
     * reply handling.
     */
    public void subUpdateDeviceGold() {
        vifView.subUiDeviceGold(vstrDeviceLine1State, vstrDeviceLine2State, vstrDeviceLine3State);
    }

    public void subUpdateDeviceStatus() {
        // A new formatter is made on each call and uses the default locale and time zone.
        final SimpleDateFormat ftShort = new SimpleDateFormat("yyyy-MM-dd");
        // Seconds are multiplied by 1000L so the product is computed as a long. A value such as
        // 1,700,000,000 times 1000 would overflow an int. A value of 0 formats as the epoch day.
        String strBuffDateMnf = ftShort.format(new Date(vintDeviceDateMnfStatus  * 1000L));
        String strBuffWorkTime = String.valueOf(vintDeviceWorkTimeStatus);
        String strBuffStartTime = String.valueOf(vintDeviceStartTimeStatus);

        vifView.subUiDeviceStatus(vbooDeviceSleepStatus, vbooDeviceModePwStatus, vlngDeviceSerialNumberStatus, strBuffDateMnf, strBuffWorkTime, strBuffStartTime, vstrDeviceFirmwareVersionStatus, vstrDeviceModelStatus);

    }

    /**
     * Called each second by the view between subRunTimer1Sec and subStopTimer1Sec. The counter
     * moves only while connected and after the device has reported a non-zero StartTime, and the
     * next RequestData overwrites it.
     */
    public void subTimer1Sec() {
        if (vbtsBtsNew.funGetState() == ClsBtsNew.BTS_STATE_CONNECTED) {
            if (vintDeviceStartTimeStatus != 0) {
                vintDeviceStartTimeStatus++;
                subUpdateDeviceStatus();
            }
        }
    }

    /**
     * Gives the current local time as a 15-character yyyyMMdd_HHmmss string.
     */
    public String funTime() {
        final SimpleDateFormat ftShort = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return ftShort.format(new Date());
    }

    /**
     * Sends the stored password as a string V. The reply is handled in the Login branch of
     * subProcessJsonReturnCommand.
     */
    public void subSendLogin() {
        subSendJsonCommand(GOLDPRICE_CMD_LOGIN, vstrRmPwLogin);
    }

    public void subSendCmdSleep(boolean voBooSleep) {
        subSendJsonCommand(GOLDPRICE_CMD_SLEEP, voBooSleep);
    }

    public void subSendWriteDefault() {
        subSendJsonCommand(GOLDPRICE_CMD_WRITE_DEFAULT, true);
    }

    /**
     * Sends WriteDefault at once and WriteDateMnf with voIntMix two seconds later, on a fixed
     * timer that does not wait for the first reply. The WriteDefault reply separately triggers a
     * RequestData.
     */
    public void subSendWriteMix(int voIntMix) {
        subSendJsonCommand(GOLDPRICE_CMD_WRITE_DEFAULT, true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                subSendJsonCommand(GOLDPRICE_CMD_WRITE_DATEMNF, voIntMix);
            }
        }, 2000);
    }

    public void subSendWriteDateMnf(int voIntDate) {
        subSendJsonCommand(GOLDPRICE_CMD_WRITE_DATEMNF, voIntDate);
    }

    public void subSendWriteWorkTime(int voIntWorkTime) {
        subSendJsonCommand(GOLDPRICE_CMD_WRITE_WORKTIME, voIntWorkTime);
    }

    public void subSendWriteConnectedDisplayMode(int voIntValue) {
        subSendJsonCommand(GOLDPRICE_CMD_WRITE_CONNECTEDDISPLAYMODE, voIntValue);
    }


    /**
     * The RCM test runs before the SCM test, so a line carrying both flags is treated as a reply.
     * Lines that fail to parse or carry neither flag are dropped without notice.
     */
    public void subDataReceive(String voStrIn) {
        JSONObject joRcv;


        if (funCheckIsJsonReturnCommand(voStrIn) == true) {
            try {
                joRcv = new JSONObject(voStrIn);
                subProcessJsonReturnCommand(joRcv);
            } catch (final JSONException e) {
            }
        } else if (funCheckIsJsonCommand(voStrIn) == true) {
            try {
                joRcv = new JSONObject(voStrIn);
                subProcessJsonCommand(joRcv);
            } catch (final JSONException e) {
            }
        }
    }


    /**
     * The passed object is changed in place: SCM true, an empty A and T set to the current time in
     * milliseconds are added before it is sent as one JSON string.
     */
    public void subSendJsonCommand(JSONObject voJoCommand) {
        try {
            voJoCommand.put("SCM", true);
            voJoCommand.put("A", "");
            voJoCommand.put("T", (new Date()).getTime());

            Log.d(TAG, "subSendJsonCommand()");
            vbtsBtsNew.subSend(voJoCommand.toString(), true);
        } catch (JSONException e) {
            Log.w(TAG, "subSendJsonCommand() JSON: " + e.getMessage());
        }
    }

    /**
     * The overloads differ only in the JSON type of V. That type matters, because replies are read
     * back with getBoolean, getInt or getString.
     */
    public void subSendJsonCommand(String voStrCmd, boolean voBooValue) {
        JSONObject joBuff = new JSONObject();
        try {
            joBuff.put("CMD", voStrCmd);
            joBuff.put("V", voBooValue);
            subSendJsonCommand(joBuff);
        } catch (JSONException e) {
            Log.w(TAG, "subSendJsonCommand() JSON: " + e.getMessage());
        }
    }

    public void subSendJsonCommand(String voStrCmd, int voIntValue) {
        JSONObject joBuff = new JSONObject();
        try {
            joBuff.put("CMD", voStrCmd);
            joBuff.put("V", voIntValue);
            subSendJsonCommand(joBuff);
        } catch (JSONException e) {
            Log.w(TAG, "subSendJsonCommand() JSON: " + e.getMessage());
        }
    }

    public void subSendJsonCommand(String voStrCmd, String voStrValue) {
        JSONObject joBuff = new JSONObject();
        try {
            joBuff.put("CMD", voStrCmd);
            joBuff.put("V", voStrValue);
            subSendJsonCommand(joBuff);
        } catch (JSONException e) {
            Log.w(TAG, "subSendJsonCommand() JSON: " + e.getMessage());
        }
    }

    /**
     * Returns true only if the text parses as JSON and SCM reads as true. A missing SCM key throws
     * inside the try and yields false.
     */
    public boolean funCheckIsJsonCommand(String voStrIn) {

        JSONObject joBuff;
        boolean booBuff = false;

        try {
            joBuff = new JSONObject(voStrIn);
            if (joBuff.getBoolean("SCM") == true) {
                booBuff = true;
            }
        } catch (JSONException e) {
        }

        return booBuff;
    }

    /**
     * Same test as funCheckIsJsonCommand, for the RCM flag that marks replies.
     */
    public boolean funCheckIsJsonReturnCommand(String voStrIn) {

        JSONObject joBuff;
        boolean booBuff = false;

        try {
            joBuff = new JSONObject(voStrIn);
            if (joBuff.getBoolean("RCM") == true) {
                booBuff = true;
            }
        } catch (JSONException e) {
        }

        return booBuff;
    }

    /**
     * Returns false when RSS is missing, is not an integer or is any value other than
     * RETURN_RSS_SUCCESS.
     */
    public boolean funCheckJsonRssSuccess(JSONObject voJoIn) {
        try {
            int buffInt = voJoIn.getInt("RSS");
            if (buffInt == RETURN_RSS_SUCCESS) return true;
            else return false;
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * Login is handled whatever its RSS value; every other command needs RSS success. A
     * JSONException ends processing silently, and fields already assigned by then keep their new
     * values.
     */
    public void subProcessJsonReturnCommand(JSONObject voJoIn) {
        try {
            if (voJoIn.getString("CMD").equalsIgnoreCase(GOLDPRICE_CMD_LOGIN) == true) {

                int intBuff = voJoIn.getInt("RSS");
                if (intBuff == RETURN_RSS_SUCCESS) {
                    // A successful Login chains straight into RequestData, which fills the cache
                    // for the new link.
                    subSendJsonCommand(GOLDPRICE_CMD_REQUEST_DATA, "");
                } else if (intBuff == RETURN_RSS_PWCNINCORRECT) {
                    ClsToast clsToast = new ClsToast();
                    clsToast.subRedShow(vcoContext, "รหัสผ่าน ไม่ถูกต้อง");
                }

            } else if (funCheckJsonRssSuccess(voJoIn) == true) {
                // A successful ChangeNum reply is accepted but changes nothing.
                if (voJoIn.getString("CMD").equalsIgnoreCase(GOLDPRICE_CMD_CHANGENUM) == true) {

                } else if (voJoIn.getString("CMD").equalsIgnoreCase(GOLDPRICE_CMD_CHANGE_LINE1) == true) {
                    // The cache takes the V the device sends back, not the text the user entered.
                    vstrDeviceLine1State = voJoIn.getString("V");
                    subUpdateDeviceGold();
                    ClsToast clsToast = new ClsToast();
                    clsToast.subGreenShow(vcoContext, "เปลี่ยนตัวเลขแถว1แล้วค่ะ");

                } else if (voJoIn.getString("CMD").equalsIgnoreCase(GOLDPRICE_CMD_CHANGE_LINE2) == true) {
                    vstrDeviceLine2State = voJoIn.getString("V");
                    subUpdateDeviceGold();
                    ClsToast clsToast = new ClsToast();
                    clsToast.subGreenShow(vcoContext, "เปลี่ยนตัวเลขแถว2แล้วค่ะ");

                } else if (voJoIn.getString("CMD").equalsIgnoreCase(GOLDPRICE_CMD_CHANGE_LINE3) == true) {
                    vstrDeviceLine3State = voJoIn.getString("V");
                    subUpdateDeviceGold();
                    ClsToast clsToast = new ClsToast();
                    clsToast.subGreenShow(vcoContext, "เปลี่ยนตัวเลขแถว3แล้วค่ะ");

                } else if (voJoIn.getString("CMD").equalsIgnoreCase(GOLDPRICE_CMD_CHANGE_MODEPW) == true) {
                    // The toast wording follows the new mode value.
                    vbooDeviceModePwStatus = voJoIn.getBoolean("V");
                    subUpdateDeviceStatus();
                    ClsToast clsToast = new ClsToast();
                    String strBuff = "เชื่อมต่อได้อิสระ";
                    if (vbooDeviceModePwStatus == true) strBuff = "ต้องใช้รหัสผ่าน";
                    clsToast.subGreenShow(vcoContext, "ตั้งรูปแบบเชื่อมต่อ:" + strBuff + "แล้วค่ะ");


                } else if (voJoIn.getString("CMD").equalsIgnoreCase(GOLDPRICE_CMD_CHANGE_PWCN) == true) {
                    ClsToast clsToast = new ClsToast();
                    clsToast.subGreenShow(vcoContext, "ตั้งรหัสผ่านอุปกรณ์แล้วค่ะ");

                } else if (voJoIn.getString("CMD").equalsIgnoreCase(GOLDPRICE_CMD_SLEEP) == true) {
                    vbooDeviceSleepStatus = voJoIn.getBoolean("V");
                    subUpdateDeviceStatus();
                    ClsToast clsToast = new ClsToast();
                    String strBuff = "ปิดการแสดงผล";
                    if (vbooDeviceSleepStatus == false) strBuff = "แสดงผลปกติ";
                    clsToast.subGreenShow(vcoContext, "การแสดงผล:" + strBuff + "แล้วค่ะ");

                } else if (voJoIn.getString("CMD").equalsIgnoreCase(GOLDPRICE_CMD_REQUEST_DATA) == true) {
                    // JRD holds a JSON object encoded as a string, so it is parsed a second time
                    // here.
                    JSONObject joBuff = new JSONObject(voJoIn.getString("JRD"));


                    // DISP is read as three five-character fields. "123450123409876" gives
                    // "12345", "01234" and "09876". The third field is everything after the tenth
                    // character, so DISP needs at least ten characters.
                    if (joBuff.has("DISP") == true) {
                        String strBuff = joBuff.getString("DISP");
                        vstrDeviceLine1State = strBuff.substring(0, 5);
                        vstrDeviceLine2State = strBuff.substring(5, 10);
                        vstrDeviceLine3State = strBuff.substring(10);
                    } else {
                        vstrDeviceLine1State = "00000";
                        vstrDeviceLine2State = "00000";
                        vstrDeviceLine3State = "00000";
                    }
                    subUpdateDeviceGold();

                    // A missing SLEP or MOPW is taken as true. Missing numeric fields become 0,
                    // and missing text fields become "-".
                    if (joBuff.has("SLEP") == true) {
                        vbooDeviceSleepStatus = joBuff.getBoolean("SLEP");
                    } else {
                        vbooDeviceSleepStatus = true;
                    }

                    if (joBuff.has("MOPW") == true) {
                        vbooDeviceModePwStatus = joBuff.getBoolean("MOPW");
                    } else {
                        vbooDeviceModePwStatus = true;
                    }

                    if (joBuff.has("SNUM") == true) {
                        vlngDeviceSerialNumberStatus = joBuff.getLong("SNUM");
                    } else {
                        vlngDeviceSerialNumberStatus = 0;
                    }

                    if (joBuff.has("DMNF") == true) {
                        vintDeviceDateMnfStatus = joBuff.getInt("DMNF");
                    } else {
                        vintDeviceDateMnfStatus = 0;
                    }

                    if (joBuff.has("WOTM") == true) {
                        vintDeviceWorkTimeStatus = joBuff.getInt("WOTM");
                    } else {
                        vintDeviceWorkTimeStatus = 0;
                    }

                    if (joBuff.has("STTM") == true) {
                        vintDeviceStartTimeStatus = joBuff.getInt("STTM");
                    } else {
                        vintDeviceStartTimeStatus = 0;
                    }

                    if (joBuff.has("FWVS") == true) {
                        vstrDeviceFirmwareVersionStatus = joBuff.getString("FWVS");
                    } else {
                        vstrDeviceFirmwareVersionStatus = "-";
                    }

                    if (joBuff.has("MDEL") == true) {
                        vstrDeviceModelStatus = joBuff.getString("MDEL");
                    } else {
                        vstrDeviceModelStatus = "-";
                    }
                    // The status view is refreshed once, after every field has been assigned.
                    subUpdateDeviceStatus();
                } else if (voJoIn.getString("CMD").equalsIgnoreCase(GOLDPRICE_CMD_WRITE_DEFAULT) == true) {

                    // Data is requested again so that the cache shows the defaults the device has
                    // just written.
                    subSendJsonCommand(GOLDPRICE_CMD_REQUEST_DATA, "");
                    ClsToast clsToast = new ClsToast();
                    clsToast.subGreenShow(vcoContext, "WriteDefault : Success");
                } else if (voJoIn.getString("CMD").equalsIgnoreCase(GOLDPRICE_CMD_WRITE_SERIALNUMBER) == true) {

                    vlngDeviceSerialNumberStatus = voJoIn.getInt("V");
                    subUpdateDeviceStatus();
                    ClsToast clsToast = new ClsToast();
                    clsToast.subGreenShow(vcoContext, "Write SerialNumber : Success");
                } else if (voJoIn.getString("CMD").equalsIgnoreCase(GOLDPRICE_CMD_WRITE_DATEMNF) == true) {

                    vintDeviceDateMnfStatus = voJoIn.getInt("V");
                    subUpdateDeviceStatus();
                    ClsToast clsToast = new ClsToast();
                    clsToast.subGreenShow(vcoContext, "Write DateMnf : Success");
                } else if (voJoIn.getString("CMD").equalsIgnoreCase(GOLDPRICE_CMD_WRITE_WORKTIME) == true) {

                    vintDeviceWorkTimeStatus = voJoIn.getInt("V");

                    subUpdateDeviceStatus();
                    ClsToast clsToast = new ClsToast();
                    clsToast.subGreenShow(vcoContext, "Write WorkTime : Success");

                } else if (voJoIn.getString("CMD").equalsIgnoreCase(GOLDPRICE_CMD_WRITE_CONNECTEDDISPLAYMODE) == true) {
                    ClsToast clsToast = new ClsToast();
                    clsToast.subGreenShow(vcoContext, "Write ConnectedDisplayMode : Success");
                }

            }
        } catch (JSONException e) {
        }
    }

    /**
     * Only DeviceType is acted on. Its V is stored for the delayed check in
     * subDelayCheckDeviceTypeSendLogin, and SCM is tested again inside the same try.
     */
    public void subProcessJsonCommand(JSONObject voJoIn) {
        try {
            if (voJoIn.getBoolean("SCM") == true) {
                if (voJoIn.getString("CMD").equalsIgnoreCase(GOLDPRICE_CMD_DEVICETYPE) == true) {
                    vstrDeviceType = voJoIn.getString("V");
                }
            }
        } catch (JSONException e) {
        }
    }
}
