package com.soltevo.webmidi.midi;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Parses web MIDI data, optionally preceded by a two byte timestamp header,
 * into single MIDI messages and passes them to a {@link DataCallback}.
 */
public class MidiParser {
    /**
     * All parser state is static and shared. sysExBuffer is also the lock held by parse and
     * resetStatus, so it must never be reassigned.
     */
    private static ArrayList<Byte> sysExBuffer = new ArrayList<>(); // sysEx consists one or more data packets
    private static byte[] messageBytes = new byte[3]; // each message consists one packet
    /**
     * States: 0 waits for a timestamp, 1 waits for a status byte, 21 waits for a single data byte,
     * 31 and 32 wait for the first and second of two data bytes, and 41 collects SysEx until 0xF7.
     */
    private static int state = 0; // initally ready to receive timestamp
    /**
     * -1 means no timestamp. In that case dispatch reports 0 instead of calling adjustTimestamp.
     */
    private static int pendingTimestamp = -1;
    private static int runningStatus = 0x00; // status byte of the message being parsed
    private static boolean stalled = false;

    private static int zeroTimestampCount = 0;
    private static long lastTimeMillis = 0;
    private static int lastTimestamp;

    public abstract static class DataCallback {
        public abstract void onData(byte[] data, long timestamp);
    }

    public static void parse(@NonNull byte[] data, DataCallback callback) {
        synchronized (sysExBuffer) {
            Log.w("WebMidiParser", "parse["+MidiUtils.bytesToHexString(data)+"]["+state+"]");
            // Packets shorter than two bytes are dropped without touching the state.
            if (data.length >= 2) {
                boolean hasTimestamp = false;
                // A header is assumed only when both leading bytes have the high bit set.
                if ((data[0] & 0x80) == 0x80 && (data[1] & 0x80) == 0x80) {
                    hasTimestamp = true;
                }

                // skip packets whose status byte matches 0xA2
                if(hasTimestamp && data.length>3) {
                    // This mask matches any byte that has all of the 0xA2 bits set, not only 0xA2.
                    // A timestamped packet of exactly three bytes is never skipped here.
                    if((data[2]&0xa2)==0xa2){
                        Log.w("WebMidiParser", "Web skip a2 command");
                        return;
                    }
                }

                // Without a header, the timestamp state is skipped so that the first byte is read
                // as a status byte.
                if (!hasTimestamp && state == 0) {
                    state = 1;
                }

                for (int i = 0; i < data.length; i++) {
                    // Without a header each message starts with its status byte. With one, each
                    // later message starts with a timestamp-low byte under the header's high bits.
                    if (state == 0 && !hasTimestamp) {
                        state = 1;
                    } else if (state == 0 && i >= 2) {
                        pendingTimestamp = data[0] & 0xFF;
                    }
                    parseByte(data[i], callback);
                }
            }
        }
    }

    public static void resetStatus(){
        synchronized (sysExBuffer) {
            reset();
        }
    }

    private static void parseByte(byte bt, DataCallback callback) {
        int byteInt = bt & 0xFF;

        // Every byte seen in state 0 clears the SysEx buffer. A byte with the high bit clear
        // cannot be a timestamp byte, so the parser moves on to status.
        if (state == 0) {
            // Ready to receive timestamp.
            if ((byteInt & 0x80) == 0) {
                state = 1;
                pendingTimestamp = -1;
            }
            sysExBuffer.clear();
        }

        if (state == 0) {

            // This should be the first timestamp byte.
            if ((bt & 0x80) == 0x80) {
                if (pendingTimestamp == -1) {
                    pendingTimestamp = byteInt;
                } else {
                    // The header holds 6 plus 7 bits, for a range of 0 to 8191. For example, 0x81
                    // 0x85 gives (1 << 7) | 5 = 133.
                    pendingTimestamp = (pendingTimestamp & 0x3F) << 7 | (byteInt & 0x7F);
                    state = 1;
                }
            } else {
                // Inconsistent timestamp packet, just wait.
                state = 1;
                pendingTimestamp = -1;
            }
        } else if (state == 1) {
            // Following timestamp byte, can be status or data bytes.

            int byteType = byteInt & 0xF0;
            // Any channel is accepted for program change and channel pressure.
            if (byteType == 0xC0 ||                // 0xC0, one data byte
                    byteType == 0xD0) {                // 0xD0, one data byte
                messageBytes[0] = bt;
                runningStatus = byteInt;

                // expect 1st data-byte
                state = 21;
            } else if (byteType == 0xF0) {
                switch (byteInt) {
                    case 0xF0:                                  // Start System Exclusive
                        sysExBuffer.clear();
                        sysExBuffer.add(bt);
                        // wait for System exclusive end
                        state = 41;
                        break;
                    case 0xF1:                                  // One data byte
                    case 0xF3:                                  // Song Select
                        messageBytes[0] = bt;
                        runningStatus = byteInt;

                        // expect 1st data-byte
                        state = 21;
                        break;
                    case 0xF2:                                  // Two data bytes
                        messageBytes[0] = bt;
                        runningStatus = byteInt;

                        // expect 1st data-byte
                        state = 31;
                        break;
                    case 0xF6:                                  // tune request
                    case 0xF8:                                  // MIDI clock
                    case 0xFA:                                  // MIDI start
                    case 0xFB:                                  // MIDI continue
                    case 0xFC:                                  // MIDI stop
                    case 0xFE:                                  // Active sense
                    case 0xFF:                                  // reset
                        // Single-byte system messages are consumed without being dispatched.
                        pendingTimestamp = -1;
                        state = 0; // ready to receive next timestamp
                        break;
                    default:
                        break;
                }
            } else if (byteInt == 0xB0 ||                      // control change, channel 1
                    byteInt == 0x90 ||                         // note on, channels 1-3
                    byteInt == 0x91 ||
                    byteInt == 0x92) {
                messageBytes[0] = bt;
                runningStatus = byteInt;

                // expect 1st data-byte
                state = 31;
            } else {
                // Data bytes without a status are ignored rather than reused under running status.
                state = 1; // ready to receive next command
            }
        } else if (state == 21) {

            int byteType = runningStatus &  0xF0;
            if (byteType == 0xC0 || // 0xC0, one data byte
                    byteType == 0xD0) { // 0xD0, one data byte

                messageBytes[1] = bt;
                dispatch(callback, messageBytes, pendingTimestamp);
                pendingTimestamp = -1;
                state = 0; // expect new timestamp
            } else {
                if (runningStatus == 0xF1 || runningStatus == 0xF3) {             // 0xF1 One data byte

                    messageBytes[1] = bt;
                    dispatch(callback, messageBytes, pendingTimestamp);
                    pendingTimestamp = -1;
                    state = 0; // expect new timestamp
                } else {

                    pendingTimestamp = -1;
                    state = 0; // expect new timestamp
                }
            }
        } else if (state == 31) {
            // First data byte of a command received.

            int byteType = runningStatus &  0xF0;
            if (byteType == 0x80 ||        // 0x80, two data bytes
                    byteType == 0x90 ||        // 0x90, two data bytes
                    byteType == 0xA0 ||        // 0xA0, two data bytes
                    byteType == 0xB0 ||        // 0xB0, two data bytes
                    byteType == 0xE0 ||        // 0xE0, two data bytes
                    byteType == 0xF0) {        // 0xF0, one or more

                boolean isAllowedDataByte;
                switch (runningStatus) {
                    case 0x90:                              // Note on
                    case 0x91:
                    case 0x92:
                        // Notes from 0x15 to 0x6C (21 to 108) are kept. A note outside this range
                        // drops the whole message.
                        isAllowedDataByte = (byteInt >= 0x15 && byteInt <= 0x6c);
                        break;
                    case 0xB0:                              // Control change
                        // Only controllers 64, 66 and 67 pass. These are the standard sustain,
                        // sostenuto and soft pedal numbers.
                        isAllowedDataByte = (byteInt == 0x40 || byteInt == 0x42 || byteInt == 0x43);
                        break;
                    default:
                        // Other statuses that reach state 31, such as 0xF2, are dropped here.
                        isAllowedDataByte = false;
                        break;
                }

                if (isAllowedDataByte) {
                    messageBytes[1] = bt;

                    state = 32;
                } else {
                    pendingTimestamp = -1;
                    state = 0; // expect new timestamp
                }
            } else {
                pendingTimestamp = -1;
                state = 0; // expect new timestamp
            }
        } else if (state == 32) {
            // Second byte of a command received.

            int byteType = runningStatus & 0xF0;
            if (byteType == 0x80 ||        // 0x80, two data bytes
                    byteType == 0x90 ||        // 0x90, two data bytes
                    byteType == 0xA0 ||        // 0xA0, two data bytes
                    byteType == 0xB0 ||        // 0xB0, two data bytes
                    byteType == 0xE0 ||        // 0xE0, two data bytes
                    byteType == 0xF0 ) {        // 0xF0
                messageBytes[2] = bt;
                // messageBytes is the same static array for every message and is overwritten by
                // the next one, so a callback that keeps the data must copy it.
                dispatch(callback, messageBytes, pendingTimestamp);
                pendingTimestamp = -1;
                state = 0; // expect new timestamp
            } else {
                // inconsistent data
                pendingTimestamp = -1;
                state = 0; // wait for timestamp
            }
        } else if (state == 41) {
            // received system exclusive
            // should wait sysEx end
            if (byteInt == 0xf7) {
                // The array is sized before the trailing 0xF7 is added to the buffer, so the extra
                // slot is for that byte.
                byte[] sysEx = new byte[sysExBuffer.size() + 1];

                sysExBuffer.add(bt);
                for (int i = 0; i < sysExBuffer.size(); i++) {
                    sysEx[i] = sysExBuffer.get(i);
                }

                dispatch(callback, sysEx, pendingTimestamp);
                sysExBuffer.clear();

                pendingTimestamp = -1;
                state = 0; // expect new timestamp
            } else if ((byteInt & 0x80) == 0) {
                sysExBuffer.add(bt);
            }
        }
    }

    private static void reset(){
        sysExBuffer.clear();
        pendingTimestamp = -1;
        state = 0; // initally ready to receive timestamp
        zeroTimestampCount = 0;
        stalled = false;
        lastTimeMillis=0;
        lastTimestamp = 0;
    }

    private static void dispatch(DataCallback callback, byte[] data, int timestamp){
        Log.w("WebMidiParser", "onData["+MidiUtils.bytesToHexString(data)+"]timestamp["+timestamp+"]");
        if (callback != null && data != null && data.length > 0) {
            // The callback receives 0 when there is no timestamp, and -1 when adjustTimestamp
            // resets the parser.
            callback.onData(data, timestamp!=-1 ? adjustTimestamp(data, timestamp) : 0);
        }
    }

    /**
     * Returns milliseconds since the previous timestamped message, not an absolute time. For
     * example, if the last value was 8000 and the new one is 100 within 8192 ms, the result is 100
     * + 8192 - 8000 = 292.
     */
    private static long adjustTimestamp(byte[] data, int timestamp) {
        long currentTimeMillis = System.currentTimeMillis();
        // Resets the whole parser, including the parse state and the timestamp baseline, which are
        // reseeded by the next message.
        if(timestamp>8192){
            reset();
            return -1;
        }

        if(stalled) {
            return 0;
        }

        if (timestamp == 0) {
            // After more than 100 consecutive zero timestamps, the parser stalls and every later
            // result is 0 until reset.
            if(zeroTimestampCount < 100) {
                zeroTimestampCount ++;
            } else {
                stalled = true;
                return 0;
            }
        } else {
            zeroTimestampCount = 0;
            stalled = false;
        }

        // The first message after a reset only seeds the baseline and reports 0.
        if(lastTimeMillis == 0) {
            lastTimestamp = timestamp;
            lastTimeMillis = currentTimeMillis;
            return 0;
        }

        long offset = 0;
        // After a gap this long, the wall-clock difference is used, because the 13-bit counter may
        // have wrapped more than once.
        if (currentTimeMillis - lastTimeMillis >= 8192) {
            // at least 8192 ms since the last message
            if (lastTimestamp == 0 && timestamp == 0 && zeroTimestampCount > 2) {
                // continous 0, ignore
                lastTimeMillis = currentTimeMillis;
                return 0;
            }
            offset = currentTimeMillis - lastTimeMillis;
            lastTimestamp = timestamp;
            lastTimeMillis = currentTimeMillis;
        } else {
            // the timestamp wraps around at 8192
            int wrappedTimestamp = timestamp;
            if (timestamp < lastTimestamp) {
                wrappedTimestamp += 8192;
            }
            offset = wrappedTimestamp - lastTimestamp;
            lastTimestamp = timestamp;
            lastTimeMillis = currentTimeMillis;
            Log.w("WebMidiParser", ">>>>>>> data["+MidiUtils.bytesToHexString(data)+"]original timeStamp["+timestamp+"]adjust timeStamp["+offset+"]");
        }
        return offset;
    }
}
