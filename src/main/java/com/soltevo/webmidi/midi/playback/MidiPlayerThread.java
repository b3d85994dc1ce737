/*
 * Plays queued MIDI events on a dedicated thread, sending each one either to the virtual sound
 * player or to the MIDI device. run() loops until quit is set. On each pass it takes the queue's
 * read list. If that list is empty, it waits on lock until play() notifies it, unless events are
 * already in the write list, and then swaps the queue. Each event is delayed by its delta, minus
 * however late the previous event was, before it is sent. Callers call play() after enqueuing to
 * wake an idle thread, and setQuit(true) also wakes it so the loop can end.
 */
package com.soltevo.webmidi.midi.playback;

import android.util.Log;

import com.soltevo.midi_utils.VirtualMidiSoundPlayer;
import com.soltevo.midicore.MidiDevice;
import com.soltevo.webmidi.midi.MidiUtils;

import java.util.Iterator;
import java.util.List;

public class MidiPlayerThread implements  Runnable{

    /**
     * Volatile because it is written from the caller's thread and read by the playback loop
     * outside the lock.
     */
    private volatile boolean  quit = false;
    /**
     * Monitor used only to pair lock.wait() in run() with lock.notify() in play().
     */
    private Object lock = new Object();
    private MidiQueue queue;
    /**
     * Log prefix: "[V]" when the virtual player is used, "[M]" otherwise.
     */
    private String name = "[M]";
    private boolean useVirtual;
    public MidiPlayerThread(boolean useVirtualPlayer){
        useVirtual = useVirtualPlayer;
        if(useVirtual){
            name = "[V]";
        }
        queue = new MidiQueue();
    }
    public void setQuit(boolean v){
        quit = v;
        // Notifies after setting the flag, so a thread blocked in lock.wait() wakes up and sees
        // the new value.
        play();
    }
    public MidiQueue getQueue(){
        return queue;
    }
    public void play(){
        try{
            synchronized (lock){
                // notify only wakes a thread that is already waiting. run() checks the write list
                // size under this same lock before waiting, so a play() issued after writing is
                // not lost.
                lock.notify();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public String getName(){
        return name;
    }
    public void run(){
        try{
            while (!quit){
                List<TimedMidiEvent> myQ = queue.getReadList();
                synchronized (lock){
                    if(myQ.isEmpty()){
                        // Waits only when both lists are empty and quit is not set. Whether it
                        // waited or not, the swap below runs.
                        if(queue.getWriteListSize() == 0 && !quit){
                            Log.w("MidiRunnable",name+"wait....");
                            lock.wait();
                        }
                        queue.swap();
                    }
                }
                Log.w("MidiRunnable","queue read size["+myQ.size()+"]" +
                        "queue write size["+queue.getWriteListSize()+"]");
                long lastPlayedTime = 0;
                Iterator<TimedMidiEvent> iterator = myQ.iterator();
                while (iterator.hasNext()){
                    TimedMidiEvent event = iterator.next();
                    // Events with a negative delta are skipped and never played.
                    if(event.getDelta() < 0)
                        continue;
                    // Once quit is set, the remaining events are skipped instead of played, so the
                    // pass ends without sleeping.
                    if(quit)
                        continue;

                    // lastPlayedTime holds how much the previous sleep plus send overran its
                    // delta. For example, a 100 ms delta that took 105 ms gives 5, so a next raw
                    // delta of 50 sleeps only 45.
                    long delta = (event.getDelta() - (lastPlayedTime>0?lastPlayedTime : 0));
                    long t1 = System.currentTimeMillis();
                    Log.w("MidiRunnable",name+
                            "enQueue play:t1["+t1+"]delta["+delta+"]" +
                            "rawDelta["+event.getDelta()+"]]" +
                            "lastPlayedTime["+lastPlayedTime+"]["+
                            MidiUtils.bytesToHexString(event.getData())+"]" +
                            "queue write size["+queue.getWriteListSize()+"]");
                    // A zero or negative adjusted delta sends the event at once.
                    if(delta > 0){
                        Thread.sleep(delta);
                    }
                    if(useVirtual){
                        VirtualMidiSoundPlayer.getInstance().play(event.getData());
                    }else{
                        MidiDevice.getInstance().sendMidi(event.getData());
                    }
                    long t2 = System.currentTimeMillis();
                    if(delta > 0){
                        // The overrun covers both the sleep and the send call, because t1 is taken
                        // before the sleep and t2 after the send.
                        lastPlayedTime = (t2 - t1 ) - delta;
                    }else{
                        // Reset to 0 when no sleep happened, so lateness carries over only from an
                        // event that slept.
                        lastPlayedTime = 0;
                    }
                }
                // Empties the played list, then swaps right away if more events were written
                // meanwhile, so the next pass does not wait.
                myQ.clear();
                if(queue.getWriteListSize() > 0)
                    queue.swap();
            }
            // Reached only when the loop ends through quit. It swaps the queue and empties the
            // read list that results.
            clearQueue();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        Log.w("MidiRunnable",name+"MidiRunnable quit!!");
    }
    private void clearQueue(){
        queue.swap();
        queue.getReadList().clear();
    }
}
