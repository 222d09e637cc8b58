/*
 * Shows a fixed help page on what to do when the wanted device is missing from the device
 * selection list. onCreate loads the layout, turns on the action bar up arrow, then writes one
 * intro line and four numbered steps into five labels: open the Bluetooth screen, wait for the
 * scan, tap the device to pair it, and come back. The up arrow only closes the page.
 */
package com.ralnetra.litegoldpricemelon;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActHowtoSelectDevice extends AppCompatActivity {

    private TextView lblText, lblNum1, lblNum2, lblNum3, lblNum4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_howto_select_device);
        //กำหนด back button & back listener
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lblText = findViewById(R.id.lhs_lblText);
        lblNum1 = findViewById(R.id.lhs_lblNum1);
        lblNum2 = findViewById(R.id.lhs_lblNum2);
        lblNum3 = findViewById(R.id.lhs_lblNum3);
        lblNum4 = findViewById(R.id.lhs_lblNum4);
        // Any text the layout gives these five labels is replaced here, so the steps are changed
        // in these strings.
        lblText.setText("ในกรณีที่ไม่พบอุปกรณ์เชื่อมต่อที่ต้องการในหน้าเลือกอุปกรณ์เชื่อมต่อ ให้ทำดังนี้");
        lblNum1.setText("1. บริเวณด้านล่าง คลิกปุ่ม 'ไปหน้าค้นหาอุปกรณ์' จะไปที่หน้าจอบลูทูธ");
        lblNum2.setText("2. หน้าจอบลูทูธ รอการสแกนประมาณ5วินาที ในหัวข้อ 'อุปกรณ์ที่พบ' จะมีรายชื่ออุปกรณ์ที่พบแสดงขึ้นมา\t");
        lblNum3.setText("3. ในหัวข้อ 'อุปกรณ์ที่พบ' ให้หาอุปกรณ์ SmartGold ที่ต้องการเชื่อมต่อแล้วทำการคลิก1ครั้ง อุปกรณ์ที่ต้องการจะไปปรากฏที่หัวข้อ 'อุปกรณ์ที่จับคู่' พร้อมมีรูปเครื่องหมายเฟืองอยู่ที่ด้านหลัง");
        lblNum4.setText("4. กดปุ่มกลับที่ด้านล่างซ้าย เพื่อกลับไปที่หน้าจอเลือกอุปกรณ์ จะพบว่ามีรายชื่ออุปกรณ์ที่ต้องการเชื่อมต่อปรากฏขึ้นมาแล้ว");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //เมื่อคลิก home button จะปิดหน้านี้
        if (item.getItemId() == android.R.id.home) {
            // Closing returns to the screen that opened this one. super is still called, so other
            // menu items keep their default handling.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
