/*
 * Runs a single Bluetooth LE MIDI link through a central provider from an external library and
 * exposes it to BaseConnectionMgr as its one Connection. init creates the provider lazily, only
 * when the device can scan, and at that point builds the BleConnection, registers every provider
 * callback and replaces the config. Attach callbacks fill the input and output slots of the shared
 * BleConnection, and the link counts as connected only once both are filled, which also saves the
 * device address. Detach callbacks clear the slots, and when both are empty the manager reports
 * the disconnection and may make one reconnect attempt to the saved address. close tears down the
 * provider and clears all state, so init must run again before scanning or connecting.
 */
package com.soltevo.midicore.ble;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.soltevo.midicore.internal.BaseConnectionMgr;
import com.soltevo.midicore.internal.Connection;
import com.pelnonor.midilogger.MidiloggerLibrary;

import listener.MidiDeviceEventListener;
import jp.selronia.blemidi.config.a_2;
import jp.selronia.blemidi.device.b;
import jp.selronia.blemidi.central.BleMidiCentralProvider;
import jp.selronia.blemidi.d.c;
import jp.selronia.blemidi.d.d;
import jp.selronia.blemidi.d.e;

public class BleMidiManager extends BaseConnectionMgr {

    /**
     * Returned by getConnectionCount, while getConnection ignores its index and always hands back
     * bleConnection, which is null before init succeeds or after close.
     */
    private static final int MAX_BLE_DEVICE_CONNECTION_COUNT = 1;

    /**
     * Caps the attempts made by tryReconnect: with 1, a drop triggers one attempt, and if that
     * attempt also ends in a detach the counter is reset and the manager gives up.
     */
    private static final int MAX_RECONNECT_TIMES = 1;

    private BleMidiCentralProvider bleMidiCentralProvider;
    private BleConnection bleConnection;
    private jp.selronia.blemidi.c.a_2 midiInputDevice;
    private b midiOutputDevice;
    private static a_2 sBleConfig;
    private static BleMidiManager sInstance;

    private MidiDeviceEventListener midiDeviceEventListener;

    private boolean isConnected;

    private boolean reconnect = false;
    private int reconnectTimes = 0;

    /**
     * Compared in BleConnection.sendMsg against a value packed from the first five bytes of an
     * outgoing message.
     */
    private static final long MIDI_SYSTEM_EXCLUSIVE_PREFIX = 1030794259305L;

    /**
     * Writes to logcat under the given tag and also to MidiloggerLibrary, which always receives
     * the tag "BLE".
     */
    private static void log(String tag, String msg) {
        Log.d(tag, msg);
        MidiloggerLibrary.logTag("BLE", msg);
    }


    /**
     * Each new instance overwrites the static reference, so getInstance returns the most recently
     * constructed manager, or null before any exists.
     */
    public BleMidiManager(Context context) {
        super(context);
        sInstance = this;
    }

    public static BleMidiManager getInstance() {
        return sInstance;
    }

    /**
     * Returns false when scanning isn't possible or the provider constructor threw. Once a
     * provider exists, later calls reuse it instead of building a new one.
     */
    public boolean init() {
        if (bleMidiCentralProvider == null) {
            if (jp.selronia.blemidi.e.b.canScanBleDevice(context)) {
                setupCentralProvider(context);
            }
        }
        return bleMidiCentralProvider != null;
    }

    @Override
    public void close() {
        reset();
    }

    public void startScan() {
        if (init()) {
            // After setupCentralProvider has run, this period is the 10000 set there.
            bleMidiCentralProvider.startScanDevice(getConfig().getScanPeriod());
        }
    }

    public void stopScan() {
        if (bleMidiCentralProvider != null) {
            bleMidiCentralProvider.stopScanDevice();
        }
    }

    @Override
    public int getConnectionCount() {
        return MAX_BLE_DEVICE_CONNECTION_COUNT;
    }

    @Override
    public Connection getConnection(int index) {
        return bleConnection;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void connect(@NonNull String address) {
        if (bleMidiCentralProvider != null) {
            bleMidiCentralProvider.connect(address);
        }
    }

    /**
     * Passing false also clears the saved address, so a later tryReconnect finds nothing to
     * reconnect to. The flag and counter are reset after the provider call.
     */
    public void disconnect(boolean reconnect) {
        log("blemidi", "disconnect:" + reconnect);
        if (!reconnect) {
            jp.selronia.blemidi.e.b.clearSavedConnectedBleDevice(context);
        }
        if (bleMidiCentralProvider != null) {
            bleMidiCentralProvider.disconnect(midiInputDevice, midiOutputDevice, reconnect);
        }
        this.reconnect = reconnect;
        this.reconnectTimes = 0;
    }

    public void disconnect() {
        disconnect(false);
    }

    /**
     * Before init succeeds or after close, bleConnection is null, and the message is only logged,
     * not sent.
     */
    public void sendMsg(byte[] bytes) {
        if (bleConnection != null) {
            bleConnection.sendMsg(bytes);
        } else {
            log("blemidi", "sendMidiData not send!!!");
        }
    }

    @Override
    public void open() {

    }

    @Override
    public void suspend() {

    }

    @Override
    public void resume() {

    }

    /**
     * The config is static and shared by all instances. It is created lazily with defaults if
     * nobody has set one.
     */
    public static a_2 getConfig() {
        if (sBleConfig == null) {
            setConfig(a_2.createDefault());
        }
        return sBleConfig;
    }

    public static void setConfig(@NonNull a_2 config) {
        sBleConfig = config;
    }

    public void setMidiDevEventListener(MidiDeviceEventListener midiDeviceEventListener) {
        this.midiDeviceEventListener = midiDeviceEventListener;
    }

    public void setOnBleMidiDeviceEventListener(jp.selronia.blemidi.d.b listener) {
        if (bleMidiCentralProvider != null) {
            bleMidiCentralProvider.setOnBleMidiDeviceEventListener(listener);
        }
    }

    public boolean canScanBle() {
        return jp.selronia.blemidi.e.b.isBluetoothEnabled(context);
    }

    /**
     * A constructor exception is swallowed and leaves the provider null, so init reports false.
     * The connection is created before the listeners are registered so the callbacks find it in
     * place. Any config set earlier through setConfig is overwritten here.
     */
    private void setupCentralProvider(Context context) {
        try {
            bleMidiCentralProvider = new BleMidiCentralProvider(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != bleMidiCentralProvider) {
            initConnection();
            initListeners();
            setConfig(new a_2.a_3()
                    .setScanPeriod(10000)
                    .setDebugMode(false)
                    .build());
        }
    }

    private void initListeners() {
        // Each callback stores its device both in the manager and in bleConnection. If the input
        // attaches first, checkAttached still sees a null output and does nothing, and only the
        // second attach marks the link connected.
        bleMidiCentralProvider.setOnMidiDeviceAttachedListener(new d() {
            @Override
            public void onMidiInputDeviceAttached(@NonNull jp.selronia.blemidi.c.a_2 bleDevice) {
                log("blemidi", "onMidiInputDeviceAttached![" + bleDevice + "]");
                midiInputDevice = bleDevice;
                if (bleConnection != null) {
                    bleConnection.inputDevice = bleDevice;
                }
                checkAttached(bleDevice.getDeviceAddress());
            }

            @Override
            public void onMidiOutputDeviceAttached(@NonNull b bleDeviceBase) {
                log("blemidi", "onMidiOutputDeviceAttached![" + bleDeviceBase + "]");
                midiOutputDevice = bleDeviceBase;
                if (bleConnection != null) {
                    bleConnection.outputDevice = bleDeviceBase;
                }
                checkAttached(bleDeviceBase.getDeviceAddress());
            }
        });

        bleMidiCentralProvider.setOnMidiDeviceDetachedListener(new e() {
            @Override
            public void onMidiInputDeviceDetached(@NonNull jp.selronia.blemidi.c.a_2 bleDevice, boolean b) {
                log("blemidi", "onMidiInputDeviceDetached![" + midiInputDevice + "]");
                midiInputDevice = null;
                if (bleConnection != null) {
                    bleConnection.inputDevice = null;
                }
                checkDetached(b);
            }

            @Override
            public void onMidiOutputDeviceDetached(@NonNull b bleDeviceBase, boolean b) {
                log("blemidi", "onMidiOutputDeviceDetached![" + midiOutputDevice + "]");
                midiOutputDevice = null;
                if (bleConnection != null) {
                    bleConnection.outputDevice = null;
                }
                checkDetached(b);
            }

            // disconnect resets reconnectTimes to 0, so the count is saved and restored around it.
            // This keeps the cap working: after one attempt the count is 1, and tryReconnect sees
            // 1 >= 1 and stops.
            @Override
            public void onMidiDeviceDisconnect(String address, boolean b) {
                int times = reconnectTimes;
                disconnect(b);
                reconnectTimes = times;
                checkDetached(b);
            }
        });

        bleMidiCentralProvider.setOnBleMidiDataListener(new jp.selronia.blemidi.d.a_2() {
            @Override
            public void onMidiData(jp.selronia.blemidi.c.a_2 bleDevice, byte[] bytes) {
                // Data goes first to the app listener and then to receiveMidiData in the base
                // class, tagged with the shared connection.
                log("blemidi", "onMidiData!!!!!" + bleDevice + " Data: " + BleMidiParseUtils.bytesToHexString(bytes));
                if (midiDeviceEventListener != null) {
                    midiDeviceEventListener.onMidiData(bytes);
                }
                receiveMidiData(bleConnection, bytes);
            }
        });

        bleMidiCentralProvider.setOnBleWriteErrorListener(new c() {

            @Override
            public void onWriteError() {
                log("blemidi", "onWriteError: ");
                MidiloggerLibrary.logTag("BLE", "onWriteError!!!");
                // Reconnect is false here, so the saved address is cleared and no reconnect
                // follows a write failure.
                disconnect(false);
            }
        });
    }

    /**
     * A non-null address ends any reconnect cycle and is saved as the target for later reconnects.
     */
    private void checkAttached(String address) {
        if (bleConnection != null && bleConnection.inputDevice != null && bleConnection.outputDevice != null) {
            isConnected = true;
            if (midiDeviceEventListener != null) {
                midiDeviceEventListener.onConnected();
            }
            attach(bleConnection);
            if (address != null) {
                this.reconnect = false;
                this.reconnectTimes = 0;
                saveConnectedAddress(address);
            }
        }
    }

    /**
     * isConnected drops as soon as either slot clears, but the listener, deatch and reconnect run
     * only once both slots are empty.
     */
    private void checkDetached(boolean reconnect) {
        isConnected = false;
        if (bleConnection != null && bleConnection.inputDevice == null && bleConnection.outputDevice == null) {
            log("blemidi", "checkDetached: times[" + reconnectTimes + "]reconnect[" + this.reconnect + "]system[" + reconnect + "]");
            if (midiDeviceEventListener != null) {
                midiDeviceEventListener.onDisconnected();
            }
            deatch(bleConnection);
            tryReconnect(reconnect);
        }
    }

    /**
     * The provider's reconnect flag overwrites the stored one. The method gives up and resets when
     * the cap is reached or no address is saved; otherwise it counts the attempt and asks the
     * provider to reconnect.
     */
    private void tryReconnect(boolean reconnect) {
        log("blemidi", "start tryReconnect: system[" + reconnect + "]times[" + reconnectTimes + "]saved[" + getSavedConnectedAddress() + "]");
        this.reconnect = reconnect;
        if (reconnectTimes >= MAX_RECONNECT_TIMES || TextUtils.isEmpty(getSavedConnectedAddress())) {
            reconnectTimes = 0;
            this.reconnect = false;
            return;
        }
        if (this.reconnect) {
            reconnectTimes++;
            log("blemidi", "tryReconnect: " + reconnectTimes);
            if (bleMidiCentralProvider != null) {
                bleMidiCentralProvider.tryReconnect(getSavedConnectedAddress());
            }
        }
    }

    private void initConnection() {
        bleConnection = new BleConnection();
    }

    /**
     * Terminating the provider and removing its listeners stops further callbacks. Nulling
     * bleConnection means getConnection returns null until init builds a new one.
     */
    private void reset() {
        if (bleMidiCentralProvider != null) {
            bleMidiCentralProvider.terminate();
            bleMidiCentralProvider.setOnMidiDeviceAttachedListener(null);
            bleMidiCentralProvider.setOnMidiDeviceDetachedListener(null);
            bleMidiCentralProvider.setOnBleMidiDeviceEventListener(null);
            bleMidiCentralProvider.setOnBleMidiDataListener(null);
            bleMidiCentralProvider.setOnBleWriteErrorListener(null);
            bleMidiCentralProvider = null;
        }
        bleConnection = null;
        midiInputDevice = null;
        midiOutputDevice = null;
        isConnected = false;
        reconnectTimes = 0;
        reconnect = false;
    }

    private void saveConnectedAddress(String address) {
        jp.selronia.blemidi.e.b.saveConnectedBleDevice(context, address);
    }

    private String getSavedConnectedAddress() {
        return jp.selronia.blemidi.e.b.getSavedConnectedAddress(context);
    }

    /**
     * Holds the device slots that the manager's attach and detach callbacks write directly.
     * validated starts true and no shown code changes it.
     */
    private static class BleConnection implements Connection {

        b outputDevice = null;
        jp.selronia.blemidi.c.a_2 inputDevice = null;
        boolean validated = true;

        @Override
        public int getType() {
            return 1002;
        }

        @Override
        public void sendMsg(byte[] data) {
            // Messages sent while the output side is not attached are dropped after logging.
            if (outputDevice == null) {
                log("blemidi", "sendMsg:outputDevice is null?ignore!!! ==================== ");
                return;
            }
            // Only arrays longer than 6 bytes are checked against the packed prefix. Both paths
            // pass the whole array unchanged to transferData in a single call.
            if (data.length > 6) {
                if (((long) (data[0] + 256) << 32 | data[1] << 24 | data[2] << 16 | data[3] << 8 | data[4]) == MIDI_SYSTEM_EXCLUSIVE_PREFIX) {
                    outputDevice.transferData(data);
                    return;
                }
            }
            outputDevice.transferData(data);
        }

        @Override
        public void resume() {

        }

        @Override
        public void suspend() {

        }

        @Override
        public boolean isValidated() {
            return validated;
        }
    }
}
