/*
 * JNA direct-mapped bindings to the native midilogger library, with the static natives registered
 * against it when the class loads. Callers pass a working directory and two callbacks to init,
 * then can start and stop recording, read a socket port and write log lines.
 */
package com.pelnonor.midilogger;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

public class MidiloggerLibrary implements Library {
    public static final String JNA_LIBRARY_NAME = "midilogger";
    public static final NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(MidiloggerLibrary.JNA_LIBRARY_NAME);

    static {
        Native.register(MidiloggerLibrary.class, MidiloggerLibrary.JNA_NATIVE_LIB);
    }

    public static native void init(String workdir, StatusCallback status,OutputCallback output);

    public static native int getSocketPort();

    public static native void startRecord();

    public static native void stopRecord();
    public static native void logTag(String tag,String msg);
    public static native void logMsg(String msg);


    /**
     * Native code calls these with raw pointers; reading them is up to the implementation.
     */
    public interface StatusCallback extends Callback {
        void apply(Pointer status);
    }
    public interface OutputCallback extends Callback {
        void apply(Pointer outputFile);
    }
}
