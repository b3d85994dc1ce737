/*
 * Holds one MIDI message's bytes with a timestamp and a delta in milliseconds, which
 * MidiPlayerThread sleeps before sending the message.
 */
package com.soltevo.webmidi.midi.playback;

public class TimedMidiEvent {
    private long timeStamp;
    private byte[] data;
    private long delta;
    public TimedMidiEvent(byte[]data,long ts,long delta){
        timeStamp = ts;
        // Cloned, so later changes to the caller's array do not affect the queued event. A null
        // array throws here.
        this.data = data.clone();
        this.delta = delta;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getDelta() {
        return delta;
    }

    public byte[] getData() {
        return data;
    }

}
