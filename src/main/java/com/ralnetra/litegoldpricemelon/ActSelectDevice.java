package com.ralnetra.litegoldpricemelon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Set;

public class ActSelectDevice extends AppCompatActivity {

    private String TAG = "---"+"SelectDevice"+"---";

    private Button btnScan;
    private ListView lisDevice;

    private ArrayAdapter<String> vadvaDeviceAdapter;
    private Set<BluetoothDevice> vbdvDevice;
    private BluetoothAdapter vbtaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_select_device);

        //กำหนด back button & back listener
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //กำหนดค่าให้ตัวแปร result ให้เป็น cancel
        setResult(RESULT_CANCELED);

        lisDevice = findViewById(R.id.lsd_lisDevice);
        btnScan = findViewById(R.id.lsd_btnScan);

        setTitle("เลือกการเชื่อมต่อ");

        //กำหนดค่าตัวแปร 2 ตัว
        vbtaAdapter = BluetoothAdapter.getDefaultAdapter();
        vadvaDeviceAdapter = new ArrayAdapter<>(ActSelectDevice.this, R.layout.device_name);

        //กำหนดค่าให้ ListView Array ด้วยค่าตัวแปร 'vadvaDeviceAdapter'
        lisDevice.setAdapter(vadvaDeviceAdapter);

        //เพิ่มค่าตัวแปร 'vbdvDevice' เป็น ListView Array ด้วยคำสั่ง "vadvaDeviceAdapter.add"
        subUpdateDeviceAdapter();

        //ดักตอน btnScan on click
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivityForResult(intent, 11);
            }
        });
        //ดักตอน lisDevice on click
        lisDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long idx) {

                //Get the device MAC address, which is the last 17 chars in the View
                TextView tvwSelected=(TextView)clickedView;
                if (tvwSelected.getText().toString().equalsIgnoreCase(STR_NO_DEVICES_FOUND))
                {
                    //no real action
                }
                else
                {
                    String info = tvwSelected.getText().toString();
                    String address = info.substring(info.length() - 17);
                    String name = info.substring(0, info.length() - 18);
                    //Construct the Intent and put the listDevices extras to bring data back to the caller
                    Intent intent = new Intent();
                    intent.putExtra("lisDevice_Name", name);
                    intent.putExtra("lisDevice_Address", address);
                    //Set result and finish this Activity
                    setResult(AppCompatActivity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //เมื่อคลิก home button จะปิดหน้านี้
        if (item.getItemId() == android.R.id.home) {
            Log.d(TAG, "MenuHomeOnClick()");
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 11:
                // กลับมาจากหน้าตั้งค่าบลูทูธ
                subUpdateDeviceAdapter();
                break;
        }
    }

    private void subUpdateDeviceAdapter() {

        //เคลียร์ค่า ListView Array
        vadvaDeviceAdapter.clear();

        //ดึงอุปกรณ์ที่ paired แล้ว & เอาไปใส่ไว้ในตัวแปร
        vbdvDevice = vbtaAdapter.getBondedDevices();

        //กรณีพบอุปกรณ์ที่ paired แล้ว
        if (vbdvDevice.size() > 0) {

            //วน ตัวแปร 'vbdvDevice' เพื่อเพิ่มค่าไปใส่ ListView Array
            for (BluetoothDevice device : vbdvDevice) {
                vadvaDeviceAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        }

        //กรณีไม่พบอุปกรณ์ที่ paired แล้ว
        else {
            //เพิ่มค่าว่า 'No devices found' ใส่ ListView Array
            vadvaDeviceAdapter.add(STR_NO_DEVICES_FOUND);
        }
    }

    private static final String STR_NO_DEVICES_FOUND = "No devices found";
}
