/*
 * Displays a fixed Thai-language guide for resetting the password that connects the app to the
 * gold-price display board, one step per label, with the Up arrow closing the screen.
 */
package com.ralnetra.litegoldpricemelon;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActHowtoResetPw extends AppCompatActivity {


  private TextView lblText;
  private TextView lblNum1;
  private TextView lblNum2;
  private TextView lblNum3;
  private TextView lblNum4;
  private TextView lblNum5;
  private TextView lblNote;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lay_howto_reset_pw);

    // แสดงปุ่ม Back
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    lblText = findViewById(R.id.lhr_lblText);
    lblNum1 = findViewById(R.id.lhr_lblNum1);
    lblNum2 = findViewById(R.id.lhr_lblNum2);
    lblNum3 = findViewById(R.id.lhr_lblNum3);
    lblNum4 = findViewById(R.id.lhr_lblNum4);
    lblNum5 = findViewById(R.id.lhr_lblNum5);
    lblNote = findViewById(R.id.lhr_lblNote);

    // The intro says a forgotten connection password can be reset on the board back to a default
    // value, and leads into the numbered steps.
    lblText.setText(

        "ในกรณีที่คุณลืมรหัสผ่านที่ใช้สำหรับเชื่อมต่อป้ายแสดงราคาทอง "+
        "คุณสามารถทำการ Reset รหัสผ่านของป้ายแสดงราคาทองให้กลับไปเป็น 1234 ได้ "+
        "โดยทำดังนี้"
    );

    lblNum1.setText(

        "1. ปิดป้ายแสดงราคาทองก่อนโดยการ ปิดสวิตท์ Power"
    );

    lblNum2.setText(

        "2. เปิดป้ายแสดงราคาทองโดยการ เปิดสวิตท์ Power"
    );

    // Step 3 is the timing-critical one: the Reset switch must be pressed five times within ten
    // seconds of switching power back on.
    lblNum3.setText(

        "3. หลังจากเปิดสวิตท์ Power ให้รีบ กดสวิตท์ Reset จำนวน 5ครั้ง อย่างรวดเร็ว ภายใน10วินาทีหลังจากเปิดสวิตท์ Power"
    );

    lblNum4.setText(

        "4. หากทำสำเร็จ หน้าจอป้ายแสดงราคาทองจะแสดงคำว่า rESEt 1234 แสดงว่ารหัสผ่านของป้ายแสดงราคาทองถูก Reset ไปเป็น 1234 เรียบร้อยแล้ว"
    );

    lblNum5.setText(

        "5. แอป LiteGoldPriceMelon ให้กดปุ่ม แก้ไขรหัสผ่านเชื่อมต่อ ในช่องรหัสผ่านเชื่อมต่อให้ใส่ 1234 แล้วกดปุ่ม ใส่รหัสผ่านเชื่อมต่อ เพียงเท่านี้ก็จะสามารถเชื่อมต่อกับป้ายแสดงราคาทองได้อีกครั้ง"
    );

    // The note restates that the ten-second window cannot be reopened without cycling power and
    // starting over.
    lblNote.setText(

        "หมายเหตุ หลังจาก เปิดสวิตท์ Power คุณมีเวลาเพียง10วินาทีเท่านั้น ที่จะทำการกดสวิตท์ Reset ให้ครบ5ครั้ง หากคุณไม่ได้กด สวิตท์ Reset หรือกดไม่ครบ 5ครั้ง หลังจากผ่าน10วินาทีไปแล้ว คุณจะไม่สามารถทำการ Reset รหัสผ่านได้อีก หากคุณต้องการ Reset รหัสผ่าน คุณต้องทำการ ปิดสวิตท์ Power แล้วเริ่มขั้นตอนใหม่ด้วยการ เปิดสวิตท์ Power"
    );
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();

    // As in the other screens, Up finishes the activity and the superclass result is still
    // returned.
    if (id == android.R.id.home) {
      finish();
    }

    return super.onOptionsItemSelected(item);
  }

}
