/*
 * Shows a static about screen: a fixed name label plus the device's Android release, read from
 * Build.VERSION.RELEASE at creation, with the action-bar Up arrow closing the activity.
 */
package com.ralnetra.litegoldpricemelon;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActAbout extends AppCompatActivity {


  private TextView lblName;
  private TextView lblBuild;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lay_about);

    // แสดงปุ่ม Back
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    lblName = findViewById(R.id.lab_lblName);
    lblBuild = findViewById(R.id.lab_lblBuild);

    lblName.setText("SmartGold 1.3");

    String strBuild =
        "Build " +
        "Version" +
        "Release : " + Build.VERSION.RELEASE + "\n" +"";

    lblBuild.setText(strBuild);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();

    // Up finishes the activity but still falls through to the superclass, whose return value is
    // passed back to the caller.
    if (id == android.R.id.home) {
      finish();
    }

    return super.onOptionsItemSelected(item);
  }

}
