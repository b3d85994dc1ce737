/*
 * Turns MIDI data coming from the web page into calls on the MidiDevice singleton, and builds
 * helper values for the page. getMidiDataFromSendBuf turns a text buffer into bytes.
 * sendMidiSystemExclusive reads command bytes at fixed offsets, while sendMidiSystemCommonMessage
 * switches on the status byte. The JSON builders describe one device, and the hex and volume
 * helpers serve logging and level scaling. Every member is static and the class keeps no mutable
 * state.
 */
package com.soltevo.webmidi.midi;

import android.util.Log;

import com.soltevo.midicore.MidiDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MidiUtils {
    public static final long SYSEX_CMD_TYPE = 0xF000202B69L;
    /**
     * Matched against bytes 5 to 8 of a system exclusive packet packed big-endian, so bytes 00 00
     * 55 79 give this value.
     */
    public static final long SYSEX_CMD_CONNECT = ((0x00 << 24) | (0x00 << 16) | (0x55 << 8) | 0x79);
    public static final long SYSEX_CMD_DISCONNECT = ((0x00 << 24) | (0x01 << 16) | (0x55 << 8) | 0x79);

    /**
     * Two-byte command codes, matched against bytes 5 and 6 packed as byte 5 times 256 plus byte
     * 6, so 0x16, 0x02 selects SYSEX_CMD_LIGHT_ALL.
     */
    public static final int SYSEX_CMD_QUERY_DEV_STATIC_INFO = ((0x01 << 8) | 0x00);
    public static final int SYSEX_CMD_QUERY_DEV_CONFIG_INFO = ((0x01 << 8) | 0x01);
    public static final int SYSEX_CMD_LIGHT_ALL = ((0x16 << 8) | 0x02);

    public static final int SYSEX_CMD_QUERY_KEY_CONFIG_INFO = ((0x1D << 8) | 0x01);    //  琴的键数信息
    public static final int SYSEX_CMD_MIDI_IN_VOLUME  = ((0x09 << 8) | 0x01);          //  midi_in接口音量
    public static final int SYSEX_CMD_QUERY_MIN_PITCH  = ((0x1D << 8) | 0x00);         //  琴的音高信息
    public static final int SYSEX_CMD_AUTO_SHUTDOWN_TIME  = ((0x15 << 8) | 0x00);  //  设置自动关机时间
    public static final int SYSEX_CMD_POWER_OFF_INFO  = ((0x2B << 8) | 0x00);          //  获取自动关机信息
    public static final int SYSEX_CMD_EFFECT_CONFIG_INFO = ((0x2B << 8) | 0x01);     // 获取琴音效信息
    public static final int SYSEX_CMD_TEMPOS_CONFIG_INFO = ((0x2B << 8) | 0x03);     // 获取速度信息


    public static final int MIDI_CMD_LIGHT = 0XA2;
    public static final int MIDI_CMD_PRESSED = 0X90;
    public static final int MIDI_CMD_RELEASED = 0X80;

    /**
     * Returns null for a null or empty buffer, or when no '[' comes before the first ']'.
     */
    public static byte[] getMidiDataFromSendBuf(String sendBuf) {
        if (sendBuf == null || sendBuf.isEmpty()) {
            return null;
        }

        int startIndex = sendBuf.indexOf('[');
        int endIndex = sendBuf.indexOf(']');
        byte[] midiData = null;
        // Only the text between the first '[' and the first ']' is read, so "x[144,60,100]" yields
        // 0x90, 0x3C, 0x64.
        if (startIndex != -1 && endIndex != -1 && startIndex < endIndex) {
            String strMidiArray = sendBuf.substring(startIndex + 1, endIndex);
            final String[] arrMidi = strMidiArray.split(",");
            midiData = new byte[arrMidi.length];
            for (int i = 0; i < arrMidi.length; i++) {
                // Entries must be plain decimal integers with no spaces, or Integer.valueOf throws
                // NumberFormatException. Values above 127 wrap to negative bytes through the cast.
                midiData[i] = (byte)Integer.valueOf(arrMidi[i]).intValue();
            }
        }
        return midiData;
    }

    public static void sendMidiSystemExclusive(byte[] data) {
        int cmd;
        // Packets longer than nine bytes carry the four-byte connect or disconnect code. Packets
        // of exactly nine bytes carry a two-byte code plus one argument byte at index 7.
        if (data.length > 9) {
            cmd = (data[5] << 24) | (data[6] << 16) | (data[7] << 8) | data[8];
            if (SYSEX_CMD_CONNECT == cmd) {
                Log.w("LabUtils", "sendMidiSystemExclusive: connect!");
                MidiDevice.getInstance().connect();
            } else if (SYSEX_CMD_DISCONNECT == cmd) {
                Log.w("LabUtils", "sendMidiSystemExclusive: disconnect!");
                MidiDevice.getInstance().disconnect();
            } else {
                Log.w("LabUtils", "sendMidiSystemExclusive: ignore command!" + "len[" + data.length + "]");
            }
        } else if (data.length > 8) {
            cmd = (data[5] << 8) | data[6];

            switch (cmd) {
                case SYSEX_CMD_QUERY_DEV_STATIC_INFO:
                    MidiDevice.getInstance().queryDevStaticInfo();
                    break;
                case SYSEX_CMD_MIDI_IN_VOLUME:
                    MidiDevice.getInstance().setMidiVolume(data[7]);
                    break;
                case SYSEX_CMD_LIGHT_ALL:
                    // An argument of zero switches all lights off, and any other value is passed
                    // on as the light argument.
                    if (data[7] == 0) {
                        MidiDevice.getInstance().turnOffAllLights(false);
                    } else {
                        MidiDevice.getInstance().turnOnAllLights(data[7]);
                    }
                    break;
                case SYSEX_CMD_QUERY_MIN_PITCH:
                    MidiDevice.getInstance().queryDevMinPitch();
                    break;
                case SYSEX_CMD_QUERY_KEY_CONFIG_INFO:
                    MidiDevice.getInstance().queryDevKeyboardInfo();
                    break;
                case SYSEX_CMD_AUTO_SHUTDOWN_TIME:
                    MidiDevice.getInstance().setAutoShutdownTime(data[7]);
                    break;
                case SYSEX_CMD_POWER_OFF_INFO:
                    MidiDevice.getInstance().queryDevAutoShotdownTime();
                    break;
                case SYSEX_CMD_EFFECT_CONFIG_INFO:
                    MidiDevice.getInstance().queryDevEffectInfo();
                    break;
                case SYSEX_CMD_TEMPOS_CONFIG_INFO:
                    MidiDevice.getInstance().queryDevTemposInfo();
                    break;
                default:
                    Log.e("LabUtils", "sendMidiSystemExclusive: unknown System Exclusive command!!" + "len[" + data.length + "]");
            }
        } else {
            Log.w("LabUtils", "ignore mid System Exclusive command!!" + "len[" + data.length + "]");
        }
    }

    public static void sendMidiSystemCommonMessage(byte[] data) {
        // Bytes past the third are ignored, and shorter messages are only logged.
        if (data.length >= 3) {
            // The status byte is masked to 0 to 255 so it can match the int constants, and only
            // exact values match, so 0x91 falls to the default branch.
            switch (data[0] & 0xff) {
                case MIDI_CMD_PRESSED:
                    // data[1] is the key and data[2] the velocity.
                    MidiDevice.getInstance().pressKey(data[1], data[2], 0);
                    break;
                case MIDI_CMD_RELEASED:
                    MidiDevice.getInstance().releaseKey(data[1], 0);
                    break;
                case MIDI_CMD_LIGHT:
                    // A zero third byte turns that key's light off instead of lighting it.
                    if (data[2] == 0) {
                        MidiDevice.getInstance().turnOffLight(data[1]);
                    } else {
                        MidiDevice.getInstance().turnOnLight(data[1], data[2]);
                    }
                    break;
                default:
                    Log.w("LabUtils", "default: ignore " + "sendMidiSystemCommonMessage!" + "len[" + data.length + "]" + "" + (data[0] & 0xff) +"]");
                    break;
            }
        } else {
            Log.w("LabUtils", "ignore sendMidiSystemCommonMessage!" + "len[" + data.length + "]");
        }
    }

    /**
     * Wraps the same fields as createDeviceInfo in a one-element array. The device name fills both
     * manufacturer and name, and version is always 0.
     */
    public static JSONArray createDeviceInfoArray(String deviceName, int index) {
        JSONArray array = null;

        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("id", index);
            jsonObject.put("manufacturer", deviceName);
            jsonObject.put("name", deviceName);
            jsonObject.put("version", 0);

            array = new JSONArray();
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null if JSONException was thrown.
        return array;
    }

    public static JSONObject createDeviceInfo(String deviceName, int index) {
        JSONObject jsonObject=null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("id", index);
            jsonObject.put("manufacturer", deviceName);
            jsonObject.put("name", deviceName);
            jsonObject.put("version", 0);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single digits so each byte takes two lowercase hex characters with no
            // separator, so 0x0A, 0xFF gives "0aff".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static byte enlargeVirtualMidiVolume(byte midiVolume) {
        byte result = midiVolume;
        if (result != 0x00) {
            // Adds v times (127 - v) / 127 to v and truncates. So 64 becomes 64 + 31.75, giving
            // 95, while 127 and 0 stay unchanged.
            result = (byte) (midiVolume + ((127 - midiVolume) / (double) 127) * midiVolume);
        }
        return result;
    }
}
