package com.ralnetra.litegoldpricemelon;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for the gold-price sign, a Bluetooth device that is not rebuilt here. It is paired to
 * Robolectric's Bluetooth adapter and plays the sign's side of the JSON line protocol over each
 * RFCOMM socket that the app opens to its address ({@link Radio}): it announces its device type,
 * answers each command with RCM, CMD, RSS and the echoed V, and keeps its own state from what the
 * app writes. It serves only the run that paired it, until {@link #offAll()}.
 */
public class StandInSign implements Runnable {
    /** How long the sign holds a connect, as a real link takes time. */
    private static final long LINK_MILLIS = 100;

    /** The signs that are on, by address. */
    private static final Map<String, StandInSign> PAIRED = new ConcurrentHashMap<>();

    private final BlockingQueue<BluetoothSocket> links = new LinkedBlockingQueue<>();
    private Thread thread;
    private final long poweredOn = System.currentTimeMillis();

    /** The type announced on connect; null announces none. */
    volatile String deviceType = ClsPresenter.DEVICETYPE_GOLDPRICE;

    volatile String display;
    volatile boolean sleep;
    volatile boolean modePw;
    volatile String password;
    volatile long serialNumber = 100000001L;
    volatile int dateMnf;
    volatile int workTime;
    volatile int connectedDisplayMode;
    final String firmware = "1.30";
    final String model = "GP-3L";

    private boolean loggedIn;

    private StandInSign() {
        writeDefault();
    }

    /** Pairs a new sign with the default adapter, beside any devices paired before it. */
    public static StandInSign pair(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) bonded.addAll(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);

        StandInSign sign = new StandInSign();
        sign.thread = new Thread(sign, "StandInSign " + address);
        sign.thread.setDaemon(true);
        sign.thread.start();
        PAIRED.put(address, sign);
        return sign;
    }

    /** Turns every paired sign off and waits until each has stopped. */
    public static void offAll() throws InterruptedException {
        for (StandInSign sign : PAIRED.values()) {
            sign.thread.interrupt();
            sign.thread.join();
        }
        PAIRED.clear();
    }

    /** Robolectric's Bluetooth device, whose RFCOMM socket reaches the sign paired at its address. */
    @Implements(BluetoothDevice.class)
    public static class Radio extends ShadowBluetoothDevice {
        @RealObject private BluetoothDevice device;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            StandInSign sign = PAIRED.get(device.getAddress());
            if (sign == null) return super.createRfcommSocketToServiceRecord(uuid);
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            shadowOf(socket).blockConnect();
            sign.links.add(socket);
            return socket;
        }
    }

    private void writeDefault() {
        display = "000000000000000";
        sleep = false;
        modePw = true;
        password = "1234";
        dateMnf = 0;
        workTime = 0;
        connectedDisplayMode = 0;
    }

    /** Serves one connection after another, each on the next socket that the app opened to it. */
    @Override
    public void run() {
        try {
            while (true) {
                BluetoothSocket socket = links.take();
                ShadowBluetoothSocket link = shadowOf(socket);
                while (!socket.isConnected()) Thread.sleep(10);
                Thread.sleep(LINK_MILLIS);
                link.unblockConnect();
                serve(socket, link.getOutputStreamSink(), link.getInputStreamFeeder());
            }
        } catch (Exception e) {
            // The sign is off.
        }
    }

    private void serve(BluetoothSocket socket, InputStream fromApp, OutputStream toApp) throws Exception {
        loggedIn = false;
        if (deviceType != null) {
            send(toApp, new JSONObject().put("SCM", true).put("CMD", ClsPresenter.GOLDPRICE_CMD_DEVICETYPE).put("V", deviceType));
        }
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (socket.isConnected()) {
            if (fromApp.available() == 0) {
                Thread.sleep(5);
                continue;
            }
            int b = fromApp.read();
            if (b == '\n') continue;
            if (b != '\r') {
                line.write(b);
                continue;
            }
            try {
                send(toApp, answer(new JSONObject(line.toString("UTF-8"))));
            } catch (JSONException e) {
                // Not a command: the sign ignores it.
            }
            line.reset();
        }
    }

    private static void send(OutputStream toApp, JSONObject message) throws IOException {
        toApp.write((message.toString() + "\r").getBytes("UTF-8"));
        toApp.flush();
    }

    JSONObject answer(JSONObject command) throws JSONException {
        String cmd = command.getString("CMD");
        JSONObject reply = new JSONObject().put("RCM", true).put("CMD", cmd);
        if (command.has("V")) reply.put("V", command.get("V"));
        int rss = ClsPresenter.RETURN_RSS_SUCCESS;
        try {
            if (cmd.equals(ClsPresenter.GOLDPRICE_CMD_LOGIN)) {
                loggedIn = !modePw || password.equals(command.getString("V"));
                if (!loggedIn) rss = ClsPresenter.RETURN_RSS_PWCNINCORRECT;
            } else if (!loggedIn) {
                rss = ClsPresenter.RETURN_RSS_AUTHINCORRECT;
            } else if (cmd.startsWith("ChangeLine")) {
                int at = (Integer.parseInt(cmd.substring("ChangeLine".length())) - 1) * 5;
                String digits = command.getString("V");
                if (!digits.matches("[0-9]{5}")) throw new JSONException("a line takes five digits");
                display = display.substring(0, at) + digits + display.substring(at + 5);
            } else if (cmd.equals(ClsPresenter.GOLDPRICE_CMD_SLEEP)) {
                sleep = command.getBoolean("V");
            } else if (cmd.equals(ClsPresenter.GOLDPRICE_CMD_CHANGE_MODEPW)) {
                modePw = command.getBoolean("V");
            } else if (cmd.equals(ClsPresenter.GOLDPRICE_CMD_CHANGE_PWCN)) {
                password = command.getString("V");
            } else if (cmd.equals(ClsPresenter.GOLDPRICE_CMD_REQUEST_DATA)) {
                reply.put("JRD", new JSONObject()
                        .put("DISP", display).put("SLEP", sleep).put("MOPW", modePw)
                        .put("SNUM", serialNumber).put("DMNF", dateMnf).put("WOTM", workTime)
                        .put("STTM", (System.currentTimeMillis() - poweredOn) / 1000 + 1)
                        .put("FWVS", firmware).put("MDEL", model).toString());
            } else if (cmd.equals(ClsPresenter.GOLDPRICE_CMD_WRITE_DEFAULT)) {
                writeDefault();
            } else if (cmd.equals(ClsPresenter.GOLDPRICE_CMD_WRITE_SERIALNUMBER)) {
                serialNumber = command.getLong("V");
            } else if (cmd.equals(ClsPresenter.GOLDPRICE_CMD_WRITE_DATEMNF)) {
                dateMnf = command.getInt("V");
            } else if (cmd.equals(ClsPresenter.GOLDPRICE_CMD_WRITE_WORKTIME)) {
                workTime = command.getInt("V");
            } else if (cmd.equals(ClsPresenter.GOLDPRICE_CMD_WRITE_CONNECTEDDISPLAYMODE)) {
                connectedDisplayMode = command.getInt("V");
            }
        } catch (JSONException | RuntimeException e) {
            rss = ClsPresenter.RETURN_RSS_FAIL;
        }
        return reply.put("RSS", rss);
    }
}
