package com.ralnetra.litegoldpricemelon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Client side of one RFCOMM link. State changes and received lines reach the listener through a
 * Handler made in the constructor, so callbacks run on the thread that built this object.
 */
public class ClsBtsNew {

	public interface InfBtsNewListener {
		public void onDataReceived(byte[] abData, String strData);
		public void onStateChanged(int intState, int intStateOld);
	}
		
	private static final String TAG = "---BtsNew---";
	
	// Intent request codes
	public static final int REQUEST_CONNECT_DEVICE = 3 * 128;		// 384
	public static final int REQUEST_ENABLE_BT = 3 * 128 + 1;		// 385
	
	// Service UUIDs for the RFCOMM connection
	public static final UUID UUID_ANDROID_DEVICE = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
	public static final UUID UUID_OTHER_DEVICE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	// Member objects
	private BluetoothAdapter vbtaAdapter;
	private Handler voHandler;
	
	private Context voContext;
	
	private InfBtsNewListener vifBtsNewListener = null;
	
	private String vstrDeviceName = null;
	private String vstrDeviceAddress = null;
	
	// Constants that indicate the current connection state
	public static final int BTS_STATE_NULL = -1;
	public static final int BTS_STATE_NONE = 0;  		// we're doing nothing
    public static final int BTS_STATE_LISTEN = 1;  		// idle, not connected
    public static final int BTS_STATE_CONNECTING = 2; 	// now initiating an outgoing connection
    public static final int BTS_STATE_CONNECTED = 3;  	// now connected to a remote device
	private int vintState = BTS_STATE_NONE;
	
	private boolean vbooDeviceIsAndroid = false;		// default is false
	
	// ~ Member Threads
	private ThdConnect vthdConnect = null;
	private ThdConnected vthdConnected = null;
    
	public ClsBtsNew(Context context) {
		// Handler() binds to the calling thread's Looper, so the constructor must run on a thread
		// that has one, such as the UI thread.
		voHandler = new Handler();
		voContext = context;
		
		// Get the local Bluetooth adapter
		vbtaAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // No listener is set yet, so this first change posts no callback. After this line the NONE
        // guards in subConnect and subDisconnect no longer stop anything, since no call in this
        // class sets NONE.
        subSetState(BTS_STATE_LISTEN);
	}
	
	public void subSetOnBtsNewListener(InfBtsNewListener cifBtsNewListener) {
		vifBtsNewListener = cifBtsNewListener;
	}
	
	public boolean funIsBluetoothEnabled() {
		return vbtaAdapter.isEnabled();
	}
	
	public void subSetEnableBluetooth(boolean cbooEnable) {
		Log.d(TAG, "subSetEnableBluetooth() : " + cbooEnable);
		
		if (cbooEnable)
			vbtaAdapter.enable();
		else
			vbtaAdapter.disable();
	}
	
	public int funGetState() {
		return vintState;
	}
	
    public boolean funIsConnected() {
    	return vintState == BTS_STATE_CONNECTED;  
    }
    
    public String funGetDeviceName() {
    	return vstrDeviceName;
    }
    
    public String funGetDeviceAddress() {
    	return vstrDeviceAddress;
    }
    
    public void subConnect(String cstrBtDeviceAddress) {
    	Log.d(TAG, "subConnect()");
    	
    	if (vintState == BTS_STATE_NONE)
    		return;
    	
		BluetoothDevice lowBtDevice = vbtaAdapter.getRemoteDevice(cstrBtDeviceAddress);
		
        // Any earlier attempt or live link is closed first, so only one connect or connected
        // thread exists at a time.
        subClearThread();
        
        vthdConnect = new ThdConnect(lowBtDevice);
        vthdConnect.start();
		
		subSetState(BTS_STATE_CONNECTING);
    }
    
    public void subDisconnect() {
    	Log.d(TAG, "subDisconnect()");
    	
    	if (vintState == BTS_STATE_NONE) return;
    	// Only CONNECTING or CONNECTED is torn down, so calling this again while in LISTEN does
    	// nothing.
    	if (vintState != BTS_STATE_LISTEN) {
    		subClearThread();
    		subSetState(BTS_STATE_LISTEN);
    	}
    }
    
    /**
     * Data is dropped without notice unless the state is CONNECTED. The line end added here is 10
     * then 13, for example {0x41} becomes {0x41, 10, 13}. The reader side ends a line on 13 and
     * skips 10.
     */
    public void subSend(byte[] cabData, boolean cbooAddCRLF) {
    	byte[] labByte;
    	
    	if (vintState != BTS_STATE_CONNECTED)
    		return;
    
    	// Append "\n\r" when requested, then write
    	if (cbooAddCRLF) {
        	labByte = new byte[cabData.length + 2];
        	for (int i=0; i<cabData.length; i++)
        		labByte[i] = cabData[i];
        	labByte[labByte.length - 2] = 10;	// "\n"
        	labByte[labByte.length - 1] = 13;	// "\r"
            vthdConnected.write(labByte);
    	}
    	else {
    		vthdConnected.write(cabData);
    	}
    }
    
    public void subSend(String cstrData, boolean cbooAddCRLF) {
    	if (funGetState() != BTS_STATE_CONNECTED)
    		return;
    
    	if (cbooAddCRLF)
    		cstrData += "\r\n";
        // getBytes() encodes with the platform default charset. The terminator here is "\r\n", not
        // the "\n\r" used by the byte overload.
        vthdConnected.write(cstrData.getBytes());
    }
        
    public void subDestroy() {
    	Log.d(TAG, "subDestroy()");
    	subDisconnect();
    }
    
    // local funcs()
    private void subSetState(int cintState) {
		Log.d(TAG, "setState() " + vintState + " -> " + cintState);
		// The old state is copied into a final, so the posted callback reports this exact
		// transition even if the state changes again first.
		final int lintStateOld = vintState;
		vintState = cintState;
		
		if (vifBtsNewListener != null)
	        voHandler.post(new Runnable() {
	            @Override
	            public void run() {
	            	vifBtsNewListener.onStateChanged(cintState, lintStateOld);
	            }
	        });
	}
    
    private void subRead(byte[] cabRead) {
		// A line made only of a 13 produces an empty array. It is logged but never passed to the
		// listener.
		final String lstrData = new String(cabRead);
		if ((cabRead.length > 0) && (vifBtsNewListener != null))
			voHandler.post(new Runnable() {
	            @Override
	            public void run() {
	            	vifBtsNewListener.onDataReceived(cabRead, lstrData);
	            }
	        });
		Log.d(TAG, "ReceiveData : " + lstrData);
    }
    
    private void subConnected(BluetoothSocket cowBtSocket, BluetoothDevice cowBtDevice) {
        // Cancel the thread that completed the connection
        subClearThread();
        
        // Start the thread to manage the connection and perform transmissions
        vthdConnected = new ThdConnected(cowBtSocket);
        vthdConnected.start();
        
        // Remember the connected device
        vstrDeviceName = cowBtDevice.getName();
        vstrDeviceAddress = cowBtDevice.getAddress();
        
        subSetState(BTS_STATE_CONNECTED);
    }
    
    private synchronized void subClearThread() {
    	// Cancel the thread that completed the connection
        if (vthdConnect != null) {vthdConnect.cancel(); vthdConnect = null;}

        // Cancel any thread currently running a connection
        if (vthdConnected != null) {vthdConnected.cancel(); vthdConnected = null;}
    }

    /**
     * This thread attempts to connect to remote device
     */
    private class ThdConnect extends Thread {
        private BluetoothSocket cvoBtSocket;
        private BluetoothDevice cvoBtDevice;

        public ThdConnect(BluetoothDevice device) {
        	cvoBtDevice = device;
        }

        /**
         * Runs on its own thread. When the connect fails, subDisconnect puts the state back to
         * LISTEN, unless a later subConnect or subDisconnect has already replaced this thread.
         */
        public void run() {
            // Always cancel discovery because it will slow down a connection
        	vbtaAdapter.cancelDiscovery();

            // Get a BluetoothSocket for a connection with the given BluetoothDevice
            try {
            	if (vbooDeviceIsAndroid)
            		cvoBtSocket = cvoBtDevice.createRfcommSocketToServiceRecord(UUID_ANDROID_DEVICE);
            	else
            		cvoBtSocket = cvoBtDevice.createRfcommSocketToServiceRecord(UUID_OTHER_DEVICE);
            } catch (IOException e) {
                Log.w(TAG, "ThdConnect run cvoBtDevice.createRfcommSocketToServiceRecord : " + e.toString());
                synchronized (ClsBtsNew.this) {
                	if (vthdConnect == this) subDisconnect();
                }
                return;
            }
            
            // Make a connection to the BluetoothSocket
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                cvoBtSocket.connect();
            } catch (IOException e) {
            	Log.w(TAG, "ThdConnect run cvoBtSocket.connect : " + e.toString());
                // Close the socket
                try {
                	cvoBtSocket.close();
                } catch (IOException e2) {
                    
                }
                synchronized (ClsBtsNew.this) {
                	if (vthdConnect == this) subDisconnect();
                }
                return;
            }

            // vthdConnect is cleared before subConnected so that subClearThread does not cancel
            // this thread and close the socket it just opened. A thread that was cancelled or
            // replaced meanwhile closes its socket instead.
            synchronized (ClsBtsNew.this) {
            	if (vthdConnect != this) {
            		cancel();
            		return;
            	}
            	vthdConnect = null;
            }

            // Start the connected thread
            subConnected(cvoBtSocket, cvoBtDevice);
        }

        public void cancel() {
            // The socket is only created once run() has started
            if (cvoBtSocket == null)
            	return;
            try {
            	cvoBtSocket.close();
            } catch (IOException e) {
            
            }
        }
    }

    /**
     * This thread runs during a connection with a remote device.
     * It handles all incoming and outgoing transmissions.
     */
    private class ThdConnected extends Thread {
        private final BluetoothSocket cvoBtSocket;
        private final InputStream cvoInStream;
        private final OutputStream cvoOutStream;

        public ThdConnected(BluetoothSocket socket) {
            cvoBtSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {

            }

            cvoInStream = tmpIn;
            cvoOutStream = tmpOut;
        }
        
        /**
         * The stream is split into lines. Byte 13 ends a line and byte 10 is dropped wherever it
         * appears, so 'O','K',13,10 delivers "OK".
         */
        public void run() {
			//Keep listening to the InputStream while connected
        	int lintRead = 0;
        	ArrayList<Byte> lalRead = new ArrayList<Byte>();
        	byte[] lab;
        	byte lbCr = 13, lbLf = 10;
            while (true) {
                try {
                	//Read from the InputStream
                	lintRead = cvoInStream.read();
                	
                	if (lintRead == lbLf) continue;
                	
                	if (lintRead == lbCr) {
                		//Send the obtained bytes to the listener
                		lab = new byte[lalRead.size()];
                		for (int i=0; i<lalRead.size(); i++)
                			lab[i] = lalRead.get(i).byteValue();
                    	subRead(lab);
                		lalRead = new ArrayList<Byte>();
                	}
                	else
                		lalRead.add(Byte.valueOf((byte)lintRead));
                } catch (IOException e) {
                    // subDisconnect closes the socket, which makes read() throw. The LISTEN check
                    // tells that case apart from a lost connection.
                    if (vintState != BTS_STATE_LISTEN) {
                    	Log.w(TAG, "ThdConnected run : Connection Lost : " + e.toString());
                    	subDisconnect();
                    }
                    break;
                }
            }
        }

        /**
         * Write to the connected OutStream.
         * @param buffer  The bytes to write
         */
        public void write(byte[] buffer) {
            // Write errors are only logged. The caller gets no sign that the data was not sent.
            try {
            	cvoOutStream.write(buffer);
            	Log.d(TAG, "SendData : " + new String(buffer));
            } catch (IOException e) {
            	Log.w(TAG, "ThdConnected write : " + e.toString());
            }
        }

        public void cancel() {
            try {
            	cvoBtSocket.close();
            } catch (IOException e) {
                
            }
        }
    }
    
}
