/*
 * Keeps one process-wide ITTS engine in sKernel. kernal() creates it on its first call by loading
 * a helper class by name and calling that class's public no-argument constructor through
 * reflection; getProvider() picks which class. The instance methods pass each call on to that
 * shared engine and do nothing while it is null, so kernal() must run first for anything to be
 * spoken.
 */
package cn.lorrolor.tts;

import android.content.Context;

import java.lang.reflect.Constructor;

public class TtsProxy implements ITTS {

    private static ITTS sKernel;


    private TtsProxy() {
    }

    /**
     * Synchronized, so concurrent first calls create one engine. Any reflection failure (class
     * absent, no public no-arg constructor, result not an ITTS) returns null and leaves sKernel
     * null, so the next call tries again.
     */
    public static synchronized ITTS kernal() {
        if (sKernel == null) {
            try {
                switch (getProvider()) {
                    //智能语音
                    case 1:
                        Class cIChat = Class.forName("cn.lorrolor.ntalkerchattts.IFlyTtsHelper");
                        Constructor ctorTTsChat = cIChat.getConstructor();
                        sKernel = (ITTS) ctorTTsChat.newInstance();
                        break;
                    //百度语音
                    case 2:
                        Class cBaidu = Class.forName("cn.lorrolor.ntalkerchattts.BaiduTtsHelper");
                        Constructor ctorTTsBaidu = cBaidu.getConstructor();
                        sKernel = (ITTS) ctorTTsBaidu.newInstance();
                        break;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return sKernel;
    }

    private static int getProvider() {
        return 1;
    }


    @Override
    public void init(Context context) {

    }


    @Override
    public boolean isSpeaking() {
        return sKernel != null ? sKernel.isSpeaking() : false;
    }

    @Override
    public void speak(String text) {
        if (null != sKernel) {
            sKernel.speak(text);
        }
    }

    @Override
    public void stop() {
        if (null != sKernel) {
            sKernel.stop();
        }
    }

    @Override
    public void resume() {
        if (null != sKernel) {
            sKernel.resume();
        }
    }

    @Override
    public void pause() {
        if (null != sKernel) {
            sKernel.pause();
        }
    }
}
