/*
 * Asks for a connection password and hands it back to the screen that opened this one. When the
 * save button finds a non-empty entry, it adds it to the launching intent as "txtPw" and returns
 * that intent with RESULT_OK. The back button and the up arrow only close the screen, which keeps
 * the RESULT_CANCELED set when it opened.
 */
package com.ralnetra.litegoldpricemelon;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class ActSetPwLogin extends AppCompatActivity {

    private String TAG;

    private EditText txtPw;
    private Button btnSave;
    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_set_pw_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //กำหนดค่าให้ตัวแปร result ให้เป็น cancel
        setResult(RESULT_CANCELED, getIntent());
        TAG = "---ActSetPwLogin---";
        txtPw = findViewById(R.id.lsl_txtPw);
        btnSave = findViewById(R.id.lsl_btnSave);
        btnBack = findViewById(R.id.lsl_btnBack);
        //btnOndClick ภาค1
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.d(TAG,"btnSaveOnClick()");
                // Only an empty field is rejected: focus moves to it and a warning shows. Any
                // other text, even spaces only, is accepted as typed.
                if (txtPw.getText().toString().isEmpty()) {
                    txtPw.requestFocus();
                    new ClsToast().subOrangeShow(getApplicationContext(), "กรุณากรอก รหัสผ่านเชื่อมต่อ ด้วยค่ะ");
                } else {
                    // The extra goes onto the intent that started this screen, so the caller gets
                    // back its own extras plus "txtPw".
                    getIntent().putExtra("txtPw", txtPw.getText().toString());
                    //ตั้งค่าเพื่อส่งข้อมูลกลับไปยังหน้าที่เรียก
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        });
        //btnOndClick ภาค2
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.d(TAG,"btnBackOnClick()");
                // No result is set here, so the caller sees the RESULT_CANCELED set in onCreate.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //เมื่อคลิก home button จะปิดหน้านี้
        if (item.getItemId() == android.R.id.home) {
            // Like the back button, this closes without data, and the canceled result stays.
            Log.d(TAG, "MenuHomeOnClick()");
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
