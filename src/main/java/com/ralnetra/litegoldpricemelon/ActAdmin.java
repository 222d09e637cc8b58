/*
 * Presents a set of admin buttons that each end the screen with a distinct result code for the
 * launching activity to act on. The screen reuses its own launching intent as the result data,
 * attaching an extra where a value is needed: 9904 carries "txtWorkTime", and the three 9905
 * buttons carry "intConnectedDisplayMode" as 0, 1 or 2. Codes 9901, 9910 and 9903 carry no added
 * extra.
 */
package com.ralnetra.litegoldpricemelon;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class ActAdmin extends AppCompatActivity {

  private String TAG;

  private Button btnWriteDefault;
  private Button btnWriteMix;
  private Button btnWriteDateMnfNow;
  private EditText txtWorkTime;
  private Button btnWriteWorkTime;
  private Button btnWriteConnectedDisplayMode0;
  private Button btnWriteConnectedDisplayMode1;
  private Button btnWriteConnectedDisplayMode2;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.lay_admin);

    // แสดงปุ่ม Back
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    setTitle("Admin");
    // Set before any click so that leaving by Back or the Up arrow reports RESULT_CANCELED; each
    // button replaces this with its own code just before finish.
    setResult(Activity.RESULT_CANCELED, getIntent());

    TAG = "---ActAdmin---";

    btnWriteDefault = findViewById(R.id.lam_btnWriteDefault);
    btnWriteMix = findViewById(R.id.lam_btnWriteMix);
    btnWriteDateMnfNow = findViewById(R.id.lam_btnWriteDateMnfNow);
    txtWorkTime = findViewById(R.id.lam_txtWorkTime);
    btnWriteWorkTime = findViewById(R.id.lam_btnWriteWorkTime);
    // intConnectedDisplayMode
    btnWriteConnectedDisplayMode0 = findViewById(R.id.lam_btnWriteConnectedDisplayMode0);
    btnWriteConnectedDisplayMode1 = findViewById(R.id.lam_btnWriteConnectedDisplayMode1);
    btnWriteConnectedDisplayMode2 = findViewById(R.id.lam_btnWriteConnectedDisplayMode2);

    btnWriteDefault.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(TAG, "btnWriteDefault()");
        // Any extras already on the launching intent come back unchanged with this code.
        setResult(9901, getIntent());
        finish();
      }
    });

    btnWriteMix.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(TAG, "btnWriteMix()");
        setResult(9910, getIntent());
        finish();
      }
    });

    btnWriteDateMnfNow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(TAG, "btnWriteDateMnfNow()");
        setResult(9903, getIntent());
        finish();
      }
    });

    btnWriteWorkTime.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(TAG, "btnWriteWorkTime()");
        // A blank or non-numeric entry keeps the screen open with the field focused.
        try {
          // Integer.parseInt also accepts a sign, so "-5" is sent as -5, while a value beyond int
          // range such as "3000000000" throws and is handled like non-numeric text. Typing "45"
          // stores 45 under "txtWorkTime" and returns code 9904.
          getIntent().putExtra("txtWorkTime", Integer.parseInt(txtWorkTime.getText().toString()));
        } catch (NumberFormatException e) {
          txtWorkTime.requestFocus();
          return;
        }
        setResult(9904, getIntent());
        finish();
      }
    });

    btnWriteConnectedDisplayMode0.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(TAG, "btnWriteConnectedDisplayMode0()");
        // All three display-mode buttons share result code 9905, so the receiver must read this
        // extra to tell them apart.
        getIntent().putExtra("intConnectedDisplayMode", 0);
        setResult(9905, getIntent());
        finish();
      }
    });

    btnWriteConnectedDisplayMode1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(TAG, "btnWriteConnectedDisplayMode1()");
        getIntent().putExtra("intConnectedDisplayMode", 1);
        setResult(9905, getIntent());
        finish();
      }
    });

    btnWriteConnectedDisplayMode2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(TAG, "btnWriteConnectedDisplayMode2()");
        getIntent().putExtra("intConnectedDisplayMode", 2);
        setResult(9905, getIntent());
        finish();
      }
    });

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();

    // Finishing here keeps whatever result was last set, which is the cancelled one from onCreate
    // unless a button already ran.
    if (id == android.R.id.home) {
      finish();
    }

    return super.onOptionsItemSelected(item);
  }

  public void subReceive() {

  }

}
