package cn.lorrolor.tts;

import android.content.Context;

/**
 * Text-to-speech engine as TtsProxy hands it on: the engine classes loaded by name implement it.
 */
public interface ITTS {

    void init(Context context);

    boolean isSpeaking();

    void speak(String text);

    void stop();

    void resume();

    void pause();
}
