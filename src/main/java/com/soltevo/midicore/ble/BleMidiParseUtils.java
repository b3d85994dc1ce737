/*
 * Decodes incoming MIDI bytes, either BLE MIDI packets or plain MIDI, into complete messages and
 * hands each one to a listener. parse() looks at the packet header, then feeds every byte to
 * parseMidiEvent(), a state machine. Its state, timestamp, pending status byte, short-message
 * buffer and SysEx buffer are all static, so every caller shares them. Both public entry points
 * lock on the SysEx list, so calls from different threads run one at a time. State persists
 * between calls, which lets a SysEx message continue across packets, and resetStatus() returns the
 * machine to waiting for a timestamp.
 */
package com.soltevo.midicore.ble;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class BleMidiParseUtils {
    private final static String TAG = "BleMidiParseUtils";
    // parser state
    private static final int MIDI_STATE_TIMESTAMP = 0;
    /**
     * Waiting for a status byte; data bytes and unlisted status bytes arriving here are dropped
     * and the state stays as it is.
     */
    private static final int MIDI_STATE_WAIT = 1;
    /**
     * A two-byte message's status byte was read; the next byte goes to index 1 of parsedData and
     * the message is delivered.
     */
    private static final int MIDI_STATE_SIGNAL_2BYTES_2 = 21;
    /**
     * A three-byte message's status byte was read; the next byte is checked against that status
     * and goes to index 1.
     */
    private static final int MIDI_STATE_SIGNAL_3BYTES_2 = 31;
    /**
     * Only the final byte of a three-byte message is missing; it goes to index 2 and the message
     * is delivered.
     */
    private static final int MIDI_STATE_SIGNAL_3BYTES_3 = 32;
    /**
     * Inside a SysEx message: data bytes accumulate in sysData until 0xF7 ends it.
     */
    private static final int MIDI_STATE_SIGNAL_SYSEX = 41;
    /**
     * Marks that no BLE header byte has been seen yet for the current packet, so the next
     * timestamp-state byte is stored as the header.
     */
    private static final int TIMESTAMP_UNKNOWN = -1;

    /**
     * Collects a SysEx message from 0xF0 through 0xF7; the list is also the lock guarding all
     * static state here, so it is cleared but never replaced.
     */
    private static ArrayList<Byte> sysData = new ArrayList<>();
    /**
     * Holds the short message being built; the listener receives this very array, so it must copy
     * the bytes before the next parse call overwrites them.
     */
    private static byte[] parsedData = new byte[3];
    private static int midiState = MIDI_STATE_TIMESTAMP;
    private static int timestamp = TIMESTAMP_UNKNOWN;
    /**
     * The full status byte of the message being built, channel nibble included, so later states
     * can check both the family and the exact value.
     */
    private static int midiEventKind = 0;

    /**
     * A buffer whose first two bytes both have the top bit set is treated as a BLE MIDI packet,
     * header plus timestamp. Buffers shorter than two bytes are ignored, so a lone one-byte
     * message never reaches the listener.
     */
    public static void parse(@NonNull byte[] src, BleMidiParserListener listener) {
        synchronized (sysData) {
            Log.w(TAG, "parse[" + bytesToHexString(src) + "][" + midiState + "]");
            if (src.length >= 2) {
                boolean bleFlag = false;
                if (((src[0] & 0x80) == 0x80) && ((src[1] & 0x80) == 0x80)) {
                    bleFlag = true;
                }
                // A BLE packet whose third byte has all of the 0xA2 bits set is dropped whole with
                // parser state untouched; 0xA2 and 0xB3 both match, 0x90 does not.
                if (bleFlag && (src.length > 2) && ((src[2] & 0xA2) == 0xA2)) {
                    Log.w(TAG, "Ble skip a2 command");
                    return;
                }
                // A new BLE packet starts a new timestamp, so its header byte is stored fresh
                // rather than combined with the previous packet's value.
                if (bleFlag) {
                    timestamp = TIMESTAMP_UNKNOWN;
                }
                // Without a BLE header the first byte must be read as a status byte, so timestamp
                // parsing is skipped; any other pending state, such as an unfinished SysEx,
                // carries on.
                if (!bleFlag && midiState == MIDI_STATE_TIMESTAMP) {
                    midiState = MIDI_STATE_WAIT;
                }
                for (byte b : src) {
                    parseMidiEvent(b, listener);
                }
            }
        }
    }

    public static void resetStatus() {
        synchronized (sysData) {
            resetData();
        }
    }

    /**
     * Advances the state machine by one byte. Normally one state branch runs per byte, but a data
     * byte seen while a timestamp is expected switches to WAIT in the first block and is then
     * examined, and dropped, by the WAIT branch in the same call.
     */
    private static void parseMidiEvent(byte midiEvent, BleMidiParserListener listener) {
        int zeroToFF = midiEvent & 0xFF;
        // Clearing sysData here discards leftover SysEx bytes; a finished SysEx has already been
        // delivered before this state is reached.
        if (midiState == MIDI_STATE_TIMESTAMP) {
            if ((midiEvent & 0x80) == 0) {
                midiState = MIDI_STATE_WAIT;
                timestamp = TIMESTAMP_UNKNOWN;
            }
            sysData.clear();
        }

        if (midiState == MIDI_STATE_TIMESTAMP) {
            if ((midiEvent & 0x80) == 0x80) {
                if (timestamp == TIMESTAMP_UNKNOWN) {
                    timestamp = zeroToFF;
                } else {
                    // Header 0x81 then timestamp 0x85: the first byte stores 129, then ((129 &
                    // 0x3F) << 7) | (0x85 & 0x7F) = (1 << 7) | 5 = 133, and the next byte is read
                    // as a status.
                    timestamp = (((timestamp & 0b111111) << 7) | (zeroToFF & 0b1111111));
                    midiState = MIDI_STATE_WAIT;
                }
            } else {
                midiState = MIDI_STATE_WAIT;
                timestamp = TIMESTAMP_UNKNOWN;
            }
        } else if (midiState == MIDI_STATE_WAIT) {
            // The high nibble picks the message family; the switch below then accepts only exact
            // status bytes.
            int kind = (zeroToFF & 0xF0);
            if (((kind == 0x80) || (kind == 0x90) || (kind == 0xA0) || (kind == 0xB0))) {
                // Only 0xB0 and 0x90 to 0x92 start a message; other statuses of these families,
                // such as 0x80 or 0x93, are ignored and the parser keeps waiting.
                switch (zeroToFF) {
                    case 0xB0:
                        // no break, fall through
                    case 0x90:
                        // no break, fall through
                    case 0x91:
                        // no break, fall through
                    case 0x92:
                        parsedData[0] = (byte) zeroToFF;
                        midiEventKind = zeroToFF;
                        midiState = MIDI_STATE_SIGNAL_3BYTES_2;
                        break;
                    default:
                        midiState = MIDI_STATE_WAIT;
                        break;
                }
            }  else if ((kind == 0xC0) || (kind == 0xD0)) {
                // Program change and channel pressure on any channel take one data byte.
                parsedData[0] = (byte) zeroToFF;
                midiEventKind = zeroToFF;
                midiState = MIDI_STATE_SIGNAL_2BYTES_2;
            } else if (kind == 0xF0) {
                // 0xF4, 0xF5, 0xF7, 0xF9 and 0xFD reach the default branch and are ignored.
                switch (zeroToFF) {
                    // real-time bytes: go back to reading a timestamp
                    case 0xF6:
                        // no break, fall through
                    case 0xF8:
                        // no break, fall through
                    case 0xFA:
                        // no break, fall through
                    case 0xFB:
                        // no break, fall through
                    case 0xFC:
                        // no break, fall through
                    case 0xFE:
                        // no break, fall through
                    case 0xFF:
                        midiState = MIDI_STATE_TIMESTAMP;
                        break;
                    // System exclusive
                    case 0xF0:
                        // Any partial SysEx is discarded and the new one starts with its 0xF0
                        // byte.
                        sysData.clear();
                        sysData.add((byte) zeroToFF);
                        midiState = MIDI_STATE_SIGNAL_SYSEX;
                        break;
                    // 1-byte system common events
                    case 0xF1:
                        // no break, fall through
                    case 0xF3:
                        parsedData[0] = (byte) zeroToFF;
                        midiEventKind = zeroToFF;
                        midiState = MIDI_STATE_SIGNAL_2BYTES_2;
                        break;
                    // 2-byte system common events
                    case 0xF2:
                        parsedData[0] = (byte) zeroToFF;
                        midiEventKind = zeroToFF;
                        midiState = MIDI_STATE_SIGNAL_3BYTES_2;
                        break;
                    default:
                        break;
                }
            }
        } else if (midiState == MIDI_STATE_SIGNAL_2BYTES_2) {
            // The stored status decides the branch, so any byte here, even one with the top bit
            // set, is taken as the data byte.
            int kind = (midiEventKind & 0xF0);
            if ((kind == 0xC0) || (kind == 0xD0)) {
                parsedData[1] = (byte) zeroToFF;
                onData(listener, parsedData);
                // After a complete message the next byte is expected to be a timestamp, as in a
                // BLE packet; the timestamp value is kept.
                midiState = MIDI_STATE_TIMESTAMP;
            } else {
                if (kind == 0xF0) {
                    switch (midiEventKind) {
                        // 1-byte system common events
                        case 0xF1:
                            // no break, fall through
                        case 0xF3:
                            parsedData[1] = (byte) zeroToFF;
                            onData(listener, parsedData);
                            midiState = MIDI_STATE_TIMESTAMP;
                            break;
                        default:
                            timestamp = TIMESTAMP_UNKNOWN;
                            midiState = MIDI_STATE_TIMESTAMP;
                            break;
                    }
                } else {
                    timestamp = TIMESTAMP_UNKNOWN;
                    midiState = MIDI_STATE_TIMESTAMP;
                }
            }
        } else if (midiState == MIDI_STATE_SIGNAL_3BYTES_2) {
            int kind = (midiEventKind & 0xF0);
            if (((kind == 0x80) || (kind == 0x90) || (kind == 0xA0) || (kind == 0xB0) || (kind
                    == 0xE0)) || (kind == 0xF0)) {
                // Anything not accepted below abandons the message and forgets the timestamp, so
                // it is never delivered.
                switch (midiEventKind) {
                    case 0xB0:
                        // Only controller numbers 0x40, 0x42 and 0x43 are kept; 0xB0 0x07 is
                        // dropped.
                        switch (zeroToFF) {
                            case 0x40:
                                // no break, fall through
                            case 0x42:
                                // no break, fall through
                            case 0x43:
                                parsedData[1] = (byte) zeroToFF;
                                midiState = MIDI_STATE_SIGNAL_3BYTES_3;
                                break;
                            default:
                                timestamp = TIMESTAMP_UNKNOWN;
                                midiState = MIDI_STATE_TIMESTAMP;
                                break;
                        }
                        break;
                    case 0x90:
                        // no break, fall through
                    case 0x91:
                        // no break, fall through
                    case 0x92:
                        // Note numbers 21 to 108 inclusive pass: 0x90 0x14 (20) is dropped, 0x90
                        // 0x15 (21) is kept.
                        if ((zeroToFF >= 21) && (zeroToFF <= 108)) {
                            parsedData[1] = (byte) zeroToFF;
                            midiState = MIDI_STATE_SIGNAL_3BYTES_3;
                        } else {
                            timestamp = TIMESTAMP_UNKNOWN;
                            midiState = MIDI_STATE_TIMESTAMP;
                        }
                        break;
                    default:
                        timestamp = TIMESTAMP_UNKNOWN;
                        midiState = MIDI_STATE_TIMESTAMP;
                        break;
                }
            } else {
                timestamp = TIMESTAMP_UNKNOWN;
                midiState = MIDI_STATE_TIMESTAMP;
            }
        } else if (midiState == MIDI_STATE_SIGNAL_3BYTES_3) {
            int kind = (midiEventKind & 0xF0);
            if (((kind == 0x80) || (kind == 0x90) || (kind == 0xA0) || (kind == 0xB0) || (kind
                    == 0xE0)) || (kind == 0xF0)) {
                parsedData[2] = (byte) zeroToFF;
                onData(listener, parsedData);
                // keep the timestamp: the next byte in this packet is a timestamp byte
                midiState = MIDI_STATE_TIMESTAMP;
            } else {
                timestamp = TIMESTAMP_UNKNOWN;
                midiState = MIDI_STATE_TIMESTAMP;
            }
        } else if (midiState == MIDI_STATE_SIGNAL_SYSEX) {
            // 0xF7 ends the SysEx: the collected bytes, framing included, are copied into a new
            // array, so unlike short messages the listener may keep it.
            if (zeroToFF == 0xF7) {
                sysData.add((byte) zeroToFF);
                byte[] data = new byte[sysData.size()];
                for (int i = 0; i < sysData.size(); i++) {
                    data[i] = sysData.get(i);
                }
                onData(listener, data);
                sysData.clear();
                midiState = MIDI_STATE_TIMESTAMP;
            } else if ((zeroToFF & 0x80) == 0) {
                sysData.add((byte) zeroToFF);
            }
        }
    }

    /**
     * A null listener or an empty array delivers nothing, though the message is still logged.
     */
    private static void onData(BleMidiParserListener listener, byte[] data) {
        Log.w(TAG, "onData[" + bytesToHexString(data) + "]");
        if (listener != null && data != null && data.length > 0) {
            listener.onData(data);
        }
    }

    /**
     * parsedData and midiEventKind are left as they are; a new status byte overwrites them before
     * the next delivery.
     */
    private static void resetData() {
        sysData.clear();
        timestamp = TIMESTAMP_UNKNOWN;
        midiState = MIDI_STATE_TIMESTAMP;
    }

    /**
     * Renders bytes as lowercase two-digit hex with no separators, e.g. {0x0A, 0xFF} gives "0aff";
     * null or empty input gives null, which the log lines print as "null".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if ((src == null) || (src.length <= 0)) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Receives each decoded message: short messages in a reused buffer, SysEx in a fresh array.
     */
    public static abstract class BleMidiParserListener {
        public abstract void onData(byte[] data);
    }
}
