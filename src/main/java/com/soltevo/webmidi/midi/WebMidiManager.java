/*
 * Connects a web page using the Web MIDI polyfill to an attached MIDI device and to a virtual
 * sound player. Device input arrives through the connection listener, goes through MidiParser and
 * reaches page callbacks as Base64 through the JavascriptEvaluator. Page output arrives either
 * through dispatchWebMessage() or as WebSocket text on loopback port 7788. handleSendMidi()
 * decodes it, then queues it on one of two MidiPlayerThread senders or sends it straight to the
 * device. start() must run before any script reaches the page, and the page's ready message (type
 * 1) enables device input; stop() undoes both and shuts the server.
 */
package com.soltevo.webmidi.midi;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.soltevo.midi_utils.VirtualMidiSoundPlayer;
import com.soltevo.midicore.DeviceInfo;
import com.soltevo.midicore.MidiDevice;
import com.soltevo.midicore.MidiEventListener;
import com.soltevo.midicore.internal.BaseConnectionMgr;
import com.soltevo.midicore.internal.Connection;
import com.soltevo.midicore.internal.ConnectionEventListener;
import com.soltevo.webmidi.midi.playback.MidiPlayerThread;
import com.soltevo.webmidi.midi.playback.MidiQueue;
import com.soltevo.webmidi.midi.playback.TimedMidiEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the Web MIDI API of a web page to the connected midi device
 * and to the virtual midi sound player.
 */

public class WebMidiManager {

    /**
     * Null before start() and after stop(); evaluateJs() silently drops every script while it is
     * null.
     */
    private JavascriptEvaluator jsEvaluator;
    // midi state
    private long   accumulatedTime = 0L;
    /**
     * Cached polyfill text; stays null if the asset could not be read, so loading is tried again
     * on the next injection.
     */
    private String polyfillScript;
    private final String  logTag   = "WebMidiManager";
    /**
     * Set by the page's ready message and cleared by stop(); device data arriving while false is
     * discarded, not parsed.
     */
    private       boolean webReady = false;

    /**
     * Sockets are added on connect and removed on close; otherwise the list is only read for its
     * size in a log line.
     */
    private List<WebSocket> deviceSockets = new ArrayList<>();
    private       Context       context;
    private       MidiDevice    midiDevice;
    private       AsyncHttpServer httpServer;
    private       AsyncServerSocket serverSocket;
    /**
     * Read only in handleSendMidi(), for output port 0.
     */
    private boolean paused;

    /**
     * These first senders are never started; start() replaces both before launching threads, so a
     * stop() before any start() only marks them to quit.
     */
    private MidiPlayerThread deviceSender  = new MidiPlayerThread(false);
    private MidiPlayerThread virtualSender = new MidiPlayerThread(true);
    /**
     * Receive midi message and then callback to web script
     */
    private MidiParser.DataCallback parseListener = new MidiParser.DataCallback() {
        @Override
        public void onData(byte[] data, long timestamp) {
            // A negative timestamp resets the running time and drops that message. Otherwise
            // timestamps are summed: 10 then 5 give times 10 and 15, and because the time
            // parameter is a float the page receives '10.0' and '15.0'. The last argument passed
            // is the message's byte count.
            if (timestamp < 0) {
                accumulatedTime = 0;
                return;
            }
            accumulatedTime += timestamp;
            Log.w(logTag, "onReceiveMidiMessage[" + MidiUtils.bytesToHexString(data) + "]dt[" + accumulatedTime + "]timestamp[" + timestamp + "]");
            callbackReceiveMidi(1, accumulatedTime, Base64.encodeToString(data, Base64.NO_WRAP), data.length);
        }
    };
    /**
     * Kept in a field so the same listener object is added in start() and removed in stop().
     */
    private MidiEventListener midiListener = this::onDeviceStateChanged; //midi listener

    private ConnectionEventListener connectionListener = new ConnectionEventListener() {
        @Override
        public void onMidiData(BaseConnectionMgr arg, Connection device, byte[] data) {
            // Deliveries without a device or data are ignored.
            if (device == null || data == null) {
                return;
            }
            Log.w(logTag, "onMidiData[" + device + "]data[" + data.length + "][" + MidiUtils.bytesToHexString(data) + "]");
            onDeviceMidiData(data);
        }

        @Override
        public void onAttached(BaseConnectionMgr arg, Connection device) {
        }

        @Override
        public void onDetached(BaseConnectionMgr arg, Connection device) {
        }
    };

    /**
     * The server starts here already, so the startServer() call in start() does nothing until
     * stop() has cleared it.
     */
    public WebMidiManager(Context context) {
        this.context = context;
        VirtualMidiSoundPlayer.getInstance().setContext(context.getApplicationContext());
        startServer();
        midiDevice = MidiDevice.getInstance();
    }

    // state 100 removes the device from the page, state 102 adds it
    private void onDeviceStateChanged(int nState, int[] values) {
        switch (nState) {
            case 100:
                resetDevice();
                break;
            case 102:
                notifyDeviceConnected();
                break;
            default:
                break;
        }
    }

    /**
     * The evaluator is set first so that callbacks triggered by the listeners registered next can
     * reach the page.
     */
    public void start(JavascriptEvaluator jsEvaluator) {
        setJsEvaluator(jsEvaluator);

        VirtualMidiSoundPlayer.getInstance().open();
        MidiDevice.getInstance().addConnectionEventListener(connectionListener);
        MidiDevice.getInstance().addMidiEventListener(midiListener);
        startServer();
        // stop() quits the senders for good, so each start plays through fresh ones.
        deviceSender = new MidiPlayerThread(false);
        virtualSender = new MidiPlayerThread(true);
        new Thread(deviceSender).start();
        new Thread(virtualSender).start();
    }

    /**
     * webReady is cleared first so device data arriving during teardown is dropped. Port removal
     * runs before detachEvaluator(), since once the evaluator is null the removal scripts would be
     * dropped.
     */
    public void stop() {
        webReady = false;
        deviceSender.setQuit(true);
        virtualSender.setQuit(true);
        if (httpServer != null) {
            httpServer.stop();
            serverSocket.stop();
            // Clearing httpServer lets the next startServer() call create a new server.
            httpServer = null;
        }
        VirtualMidiSoundPlayer.getInstance().close();
        removeAllDevices();
        detachEvaluator();
        MidiDevice.getInstance().removeConnectionEventListener(connectionListener);
        MidiDevice.getInstance().removeMidiEventListener(midiListener);
    }

    /**
     * If the polyfill asset cannot be read the script is null and nothing is evaluated.
     */
    public void injectWebMidiJs() {
        evaluateJs(loadPolyfillScript());
    }

    public Object createJavascriptInterface() {
        return new WebMidiJsBridge(this);
    }

    public String geJavascriptInterfaceName() {
        return "Android";
    }

    public void onPause(boolean isPause) {
        this.paused = isPause; //if paused, midi for the virtual device is dropped
    }

    //type: 1 web ready, 2 send midi event, 3 timestamp reset
    protected void dispatchWebMessage(int type, String information) {
        // WebSocket text always arrives here as type 2.
        switch (type) {
            case 1:
                onWebConnected(information);
                break;
            case 2:
                handleSendMidi(information);
                break;
            case 3:
                scheduleTimestampReset(information);
                break;
            default:
                Log.w(logTag, logTag + ":" + type + " ignored!" );
                break;
        }
    }

    /**
     * Adds the connected device to the web page as source and destination
     */
    private void notifyDeviceConnected() {
        MidiParser.resetStatus();
        DeviceInfo.StaticInfo info = new DeviceInfo.StaticInfo();
        MidiDevice.getInstance().getDevStaticInfo(info);
        JSONObject deviceInfo     = MidiUtils.createDeviceInfo(info.deviceName, 123456);
        JSONObject deviceInfo2    = MidiUtils.createDeviceInfo(info.deviceName, 654321);
        // If either info object cannot be built the page is left unchanged.
        if (deviceInfo == null || deviceInfo2 == null) {
            return;
        }
        Log.w(logTag, "deviceConnected: [" + deviceInfo + "][" + deviceInfo2 + "]");
        // Received-message times restart from zero for the newly connected device.
        accumulatedTime = 0L;

        int outputPortIndex = 1;

        // Port 1 is removed as source and destination before it is added again, so calls from a
        // state change and from the page's ready message both start from an emptied slot.
        callbackRemoveSource(outputPortIndex);
        callbackRemoveDestination(outputPortIndex);

        callbackAddSource(outputPortIndex,deviceInfo);
        callbackAddDestination(outputPortIndex,deviceInfo2);
    }

    /**
     * Runs on device state 100; only port 1 is removed, port 0 stays.
     */
    private void resetDevice() {
        MidiParser.resetStatus();
        callbackRemoveSource(1);
        callbackRemoveDestination(1);
    }

    /**
     * Received midi midi message from device and then to parse,then callback to web script
     */
    private void onDeviceMidiData(byte[] data) {
        if (!webReady) {
            Log.w(logTag, "Received midi data from device, bug the web is not ready. ignore it!" + "len[" + data.length + "]");
            return;
        }
        Log.w(logTag, "deviceMidiData[" + MidiUtils.bytesToHexString(data) + "]");
        MidiParser.parse(data,  parseListener);
    }

    /**
     * Resets the queue timestamps after a short delay.
     */
    private void scheduleTimestampReset(String information) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the reset then runs there 50 ms later.
        Handler handler = new Handler();
        handler.postDelayed(() -> resetTimestamps(), 50);
    }

    private void resetTimestamps() {
        clearQueueTimestamps();
    }

    private void onWebConnected(String information) {
        // webReady becomes true before parsing, so device input is forwarded even if the message
        // is not valid JSON; only the port setup below depends on the JSON.
        accumulatedTime = 0L;
        JSONObject jsonObj = null;
        webReady = true;   //初始化完成
        try {
            jsonObj = new JSONObject(information);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != jsonObj) {

            JSONObject jsOptions = null;
            String     wsUrl     = "";
            boolean    sysEx = false;
            try {
                jsOptions = jsonObj.getJSONObject("options");
                wsUrl = jsonObj.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (null != jsOptions) sysEx = jsOptions.getBoolean("sysex");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The ready callback with the virtual ports goes first; the device is then announced
            // only if it is already in state 102, as a later connection arrives through
            // onDeviceStateChanged().
            addVirtualMidiDevices();

            if (MidiDevice.getInstance().getConnectState() == 102) {
                notifyDeviceConnected();
            }
        }
    }

    /**
     * Each field read falls back to 0 when missing, so a message without outputPortIndex is routed
     * to the virtual player.
     */
    private void handleSendMidi(String information) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(information);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == jsonObj)
            return;

        long timeStamp = 0L;
        try {
            timeStamp = jsonObj.getLong("timestamp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        long now = 0L;
        try {
            now = jsonObj.getLong("now");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int outPutIndex = 0;
        try {
            outPutIndex = jsonObj.getInt("outputPortIndex");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The MIDI bytes come from the raw message text; if none can be read, nothing is sent.
        byte[] data = MidiUtils.getMidiDataFromSendBuf(information);
        if (data == null) return;
        Log.w("WebSocket", "timestamp[" + timeStamp + "]" + "delayed[" + (System.currentTimeMillis() - now) + "]" + "sockets[" + deviceSockets.size() + "]");

        Log.w(logTag, "outPutIndex: " + outPutIndex);

        if (0 == outPutIndex) {
            Log.w(logTag, "send midi to virtual midi device!!![" + MidiUtils.bytesToHexString(data) + "]" );

            if (paused){
                return;
            }
            // Only three-byte messages whose channel nibble is 0 or 1 reach the virtual player:
            // 0x91 0x3C 0x40 passes, while 0x92 0x3C 0x40 or any two-byte message is dropped.
            if (((data[0] & 0xF) > 1) || 3 != data.length) return;
            // Note-on velocity is changed in place before queuing.
            if ((data[0] & 0xF0) == 0x90) {
                data[2] = MidiUtils.enlargeVirtualMidiVolume(data[2]);
            }

            // The virtual player sounds only when the device is not in state 102 or reports class
            // 37 or 35; otherwise the message is discarded here.
            if ((midiDevice.getConnectState() != 102) || getDeviceClass() == 37 || getDeviceClass() == 35) {
            	enqueueMidi(virtualSender, data, timeStamp);
            }
            return;
        } else {
            Log.w(logTag, "send midi to midi device[" + MidiUtils.bytesToHexString(data) + "]" );
            // Three-byte messages are timed through the device sender's queue; any other length
            // bypasses the queue and is sent at once.
            if (data.length == 3) {
                enqueueMidi(deviceSender, data, timeStamp);
            } else {
                MidiDevice.getInstance().sendMidi(data);
            }
        }
    }

    /**
     * cb:receive midi data
     *
     */
    private void callbackReceiveMidi(long id, float timestamp, String data, int deviceId) {
        // All four values are passed to the page callback as quoted string arguments.
        evaluateJs("_callback_receiveMIDIMessage('" + id + "','" + timestamp + "','" + data + "','" + deviceId + "')");
    }

    private void callbackReady(JSONArray sourceArray,JSONArray destArray) {
        // Both arrays are embedded as their JSON text inside single quotes.
        evaluateJs("_callback_onReady('" + sourceArray + "','" + destArray + "')");
    }


    private void callbackAddDestination(long i, JSONObject destInfo) {
        evaluateJs("_callback_addDestination('" + i + "','" + destInfo + "')");
    }

    private void callbackAddSource(long i, JSONObject srcInfo) {
        evaluateJs("_callback_addSource('" + i + "','" + srcInfo + "')");
    }

    private void callbackRemoveDestination(int index) {
        // Unlike the add callbacks, the index is passed unquoted.
        evaluateJs("_callback_removeDestination(" + index + ")");
    }

    private void callbackRemoveSource(int index) {
        evaluateJs("_callback_removeSource(" + index + ")");

    }

    private void setJsEvaluator(JavascriptEvaluator jsEvaluator) {
        this.jsEvaluator = jsEvaluator;
    }


    private void detachEvaluator() {
        this.jsEvaluator = null;
    }

    private void evaluateJs(String script) {
        if (null != jsEvaluator && null != script)
            jsEvaluator.evaluateJavascript(script);
    }

    /**
     * Reads the asset into memory in 1024-byte chunks, and toString() decodes it with the platform
     * default charset. The result is cached only when the read succeeds, and the stream is closed
     * in every case.
     */
    private String loadPolyfillScript() {
        if (null == this.polyfillScript) {
            InputStream inStream = null;
            try {
                inStream = context.getAssets().open("WebMIDIAPIPolyfill.js");
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = inStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                this.polyfillScript = outputStream.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != inStream)
                    try {
                        inStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
            }
        }
        return this.polyfillScript;
    }

    private void addVirtualMidiDevices() {
        // The first array becomes the page's source list and the second its destination list.
        JSONArray ret = MidiUtils.createDeviceInfoArray("XYZVirtualDest", 987654);
        JSONArray ret2 = MidiUtils.createDeviceInfoArray("XYZVirtualDest", 456789);
        if (ret == null || ret2==null) {
            return;
        }
        Log.w(logTag, "addVirtualMidiDevice: [" + ret + "][" + ret2 + "]");

        callbackReady(ret, ret2);
    }

    private void removeAllDevices() {
        // Removes the port 0 entries; port 1 is not removed here.
        callbackRemoveDestination(0);
        callbackRemoveSource(0);
    }

    private void startServer() {
        // Does nothing while a server exists; stop() sets httpServer to null so a later call can
        // start a new one.
        if (null != httpServer)
            return;

        httpServer = new AsyncHttpServer();
        httpServer.setErrorCallback(WebMidiManager::logSocketError);
        // Only this device's pages may drive the MIDI device, so the port listens on loopback alone.
        serverSocket = AsyncServer.getDefault().listen(InetAddress.getLoopbackAddress(), 7788, httpServer.getListenCallback());
        // Each WebSocket opened on /midi is handled by onSocketConnected().
        httpServer.websocket("/midi",
                (socket, request) -> WebMidiManager.this.onSocketConnected(socket, request));
    }

    private static void logSocketError(Exception ex) {
        Log.e("WebSocket", "An error occurred", ex);
    }

    private void onSocketConnected(WebSocket socket, AsyncHttpServerRequest request) {
        // Every text frame from any socket is treated as a send request, type 2.
        deviceSockets.add(socket);
        socket.setClosedCallback(ex -> WebMidiManager.this.onSocketClosed(socket, ex));
        socket.setStringCallback(s -> WebMidiManager.this.onStringReceived(s));
    }

    private void onSocketClosed(WebSocket socket, Exception ex) {
        // The finally block removes the socket even if logging throws.
        try {
            if (null != ex) {
                Log.e("WebSocket", "An error occurred", ex);
            }
        } finally {
            Log.e("WebSocket", "setClosedCallback!");
            deviceSockets.remove(socket);
        }
    }

    private void onStringReceived(String s) {
        Log.w("WebSocket", "onStringAvailable![" + System.currentTimeMillis() + "]" + "[" + s + "]");
        dispatchWebMessage(2, s);
    }

    /**
     * A negative last timestamp means no sequence is running. Each event stores its gap from the
     * previous one: with last 1000, a new 1250 pushes a gap of 250. A new 5000 instead gives 3750,
     * over 3000, so it starts a new sequence with gap 0, as does any timestamp earlier than the
     * last. play() is called on every path.
     */
    private void enqueueMidi(MidiPlayerThread sender,byte[] data, long timeStamp) {
        MidiQueue queue = sender.getQueue();
        long lastTimeStamp = queue.getLastTimeStamp();
        if (lastTimeStamp >= 0) {
        	long timeDif = timeStamp - lastTimeStamp;
			if (timeDif > 3000 || timeDif < 0) {
				// large or negative gap: start a new sequence
				Log.w(logTag, sender.getName()+"Ready init enQueue:[" + timeDif + "][" + MidiUtils.bytesToHexString(data) + "]" + "timestamp[" + timeStamp +"]" + "lastTimeStamp["+lastTimeStamp+"]");
				enqueueInitialMidi(sender.getName(), queue, data, timeStamp);
                sender.play();
				return;
			}
            Log.w(logTag, sender.getName()+"enQueue[" + timeDif + "][" + MidiUtils.bytesToHexString(data) + "]" + "timestamp[" + timeStamp +"]" + "lastTimeStamp["+lastTimeStamp+"]");
            queue.push(new TimedMidiEvent(data, timeStamp, timeDif));
            queue.setLastTimeStamp(timeStamp);
        } else {
			enqueueInitialMidi(sender.getName(), queue, data, timeStamp);
        }
        sender.play();

    }

    /**
     * Pushes the event with gap 0 and makes its timestamp the reference for the next gap.
     */
    private void enqueueInitialMidi(String name, MidiQueue queue, byte[] data, long timeStamp) {
		Log.w(logTag, name+"init enQueue[" + 0 + "][" + MidiUtils.bytesToHexString(data) + "]" + "timestamp[" + timeStamp +"]" );
		queue.push(new TimedMidiEvent(data, timeStamp, 0));
		queue.setLastTimeStamp(timeStamp);
	}

    private void clearQueueTimestamps() {
    	// -1 makes the next enqueueMidi() on each sender start a fresh sequence.
    	deviceSender.getQueue().setLastTimeStamp(-1);
    	virtualSender.getQueue().setLastTimeStamp(-1);
    }

    private int getDeviceClass() {
        // -1 means no device, an unvalidated device or a failed info lookup, and it never matches
        // class 37 or 35.
        if(midiDevice == null) return -1;
        if (!MidiDevice.getInstance().isValidated()) return -1;

        DeviceInfo.StaticInfo staInfoEntity = new DeviceInfo.StaticInfo();
        boolean ret = MidiDevice.getInstance().getDevStaticInfo(staInfoEntity);
        if(ret)
            return staInfoEntity.deviceClass;
        else
            return -1;
    }

}
