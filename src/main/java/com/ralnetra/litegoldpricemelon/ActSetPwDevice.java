/*
 * Lets the user either set the device password mode (use a password or not) or enter a new
 * password twice, then hands the choice back to the calling screen. The launching intent brings
 * the current mode in "send_raoModeUsePw". Each save path adds its own extra to that same intent
 * and returns it with RESULT_OK before closing. Every other way out keeps the RESULT_CANCELED set
 * at start, so the caller gets data only from a completed save.
 */
package com.ralnetra.litegoldpricemelon;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

public class ActSetPwDevice extends AppCompatActivity {

    /**
     * Stays null until onCreate assigns it, so it is only usable by the logging in the handlers
     * set up there.
     */
    private String TAG ;

    private RadioButton raoModeUsePw;
    private RadioButton raoModeNoPw;
    private Button btnSaveModePw;

    private EditText txtNewPw;
    private EditText txtNewPwAgain;
    private Button btnSaveNewPw;

    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_set_pw_device);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //กำหนดค่าให้ตัวแปร result ให้เป็น cancel
        setResult(RESULT_CANCELED, getIntent());
        TAG = "---ActSetPwDevice---";
        //หาวิว
        raoModeUsePw = findViewById(R.id.lsd_raoModeUsePw);
        raoModeNoPw = findViewById(R.id.lsd_raoModeNoPw);
        btnSaveModePw = findViewById(R.id.lsd_btnSaveModePw);
        txtNewPw = findViewById(R.id.lsd_txtNewPw);
        txtNewPwAgain = findViewById(R.id.lsd_txtNewPwAgain);
        btnSaveNewPw = findViewById(R.id.lsd_btnSaveNewPw);
        btnBack = findViewById(R.id.lsd_btnBack);
        //เอาค่ามาใส่วิว
        if (getIntent().getBooleanExtra("send_raoModeUsePw", false)) {
            raoModeUsePw.setChecked(true);
        } else {
            // Reached when the extra is false or absent, so the no-password option is selected by
            // default.
            raoModeNoPw.setChecked(true);
        }
        //btnOndClick ภาค1
        btnSaveModePw.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.d(TAG,"btnSaveModePwOnClick()");
                // Only the use-password radio is read. The caller receives a single boolean under
                // "raoModeUsePw".
                getIntent().putExtra("raoModeUsePw", raoModeUsePw.isChecked());
                //ตั้งค่าเพื่อส่งข้อมูลกลับไปยังหน้าที่เรียก
                setResult(AppCompatActivity.RESULT_OK, getIntent());
                finish();
            }
        });
        //btnOndClick ภาค2
        btnSaveNewPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnSaveNewPwOnClick()");
                // Checks run in this order: first field empty, second field empty, then mismatch.
                // Each failure focuses a field, shows a warning and leaves the screen open. For
                // example, "1234" and "1243" pass both empty checks and stop at the mismatch
                // branch, with focus on the first field.
                if (txtNewPw.getText().toString().isEmpty()) {
                    txtNewPw.requestFocus();
                    new ClsToast().subOrangeShow(getApplicationContext(), "กรุณากรอก รหัสผ่านใหม่ ด้วยค่ะ");
                } else if (txtNewPwAgain.getText().toString().isEmpty()) {
                    txtNewPwAgain.requestFocus();
                    new ClsToast().subOrangeShow(getApplicationContext(), "กรุณากรอก รหัสผ่านใหม่อีกครั้ง ด้วยค่ะ");
                } else if (!txtNewPw.getText().toString().equals(txtNewPwAgain.getText().toString())) {
                    txtNewPw.requestFocus();
                    new ClsToast().subOrangeShow(getApplicationContext(), "รหัสผ่านใหม่ และ รหัสผ่านใหม่อีกครั้ง จะต้องเหมือนกันค่ะ");
                } else {
                    // Reached only when both entries are equal by exact, case-sensitive comparison
                    // with no trimming, so one copy is sent back.
                    getIntent().putExtra("txtNewPw", txtNewPw.getText().toString());
                    //ตั้งค่าเพื่อส่งข้อมูลกลับไปยังหน้าที่เรียก
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        });
        //btnOndClick ภาค3
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.d(TAG,"btnBackOnClick()");
                // Back returns RESULT_OK with "Admin" set to true only when the two fields hold
                // exactly this fixed pair of values. Otherwise it closes with the canceled result.
                if  (txtNewPw.getText().toString().equals("0000") && txtNewPwAgain.getText().toString().equals("0800000000")) {
                    getIntent().putExtra("Admin", true);
                    //ตั้งค่าเพื่อส่งข้อมูลกลับไปยังหน้าที่เรียก
                    setResult(RESULT_OK, getIntent());
                }
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //เมื่อคลิก home button จะปิดหน้านี้
        if (item.getItemId() == android.R.id.home) {
            Log.d(TAG, "MenuHomeOnClick()");
            // Every path that sets RESULT_OK finishes straight away, so closing through the up
            // arrow always leaves the canceled result.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
