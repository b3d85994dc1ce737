/*
 * Forwards video-chat presenter calls to a kernel implementation that is loaded by reflection, so
 * callers depend only on the interface. getInstance creates the single proxy under double-checked
 * locking and attempts the kernel load once at that moment. kernal caches the loaded object in the
 * static sKernel. Each forwarding method checks sKernel first, so without a kernel the calls do
 * nothing, getChatVideoTime reports 0 and isStarting reports false.
 */
package cn.lorrolor.videochat;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public class VideoChatProxy implements IVideoChatPresenter {
    private IChatVideoStatusChangeListener innerChatVideoStatusChangeListener;
    /**
     * Shared by all instances and methods; stays null until a kernal call succeeds.
     */
    private static IVideoChatPresenter sKernel;

    /**
     * volatile so a thread that reads the reference outside the lock also sees a fully constructed
     * object.
     */
    private static volatile VideoChatProxy instance = null;

    private VideoChatProxy() {
    }

    public static VideoChatProxy getInstance() {
        if (instance == null) {
            synchronized (VideoChatProxy.class) {
                if (instance == null) {
                    instance = new VideoChatProxy();
                    // The load is attempted here only on first creation; if it fails, proxy calls
                    // stay no-ops unless kernal is called again directly.
                    kernal();
                }
            }
        }
        return instance;
    }

    // 通过反射加载视频内核实现
    public static synchronized IVideoChatPresenter kernal() {
        // A failed load returns null and caches nothing, so each later call retries the reflective
        // lookup.
        if (sKernel == null) {
            try {
                Class<?> clazz = Class.forName("cn.lorrolor.ntalkerchatagora.NtChatAgora");
                Method method = clazz.getMethod("getInstance");
                // getInstance is static, so invoke takes null as its target; a result that is not
                // an IVideoChatPresenter fails the cast and also ends in the catch.
                sKernel = (IVideoChatPresenter) method.invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return sKernel;
    }

    @Override
    public void init(Context context, IChatVideoStatusChangeListener iChatVideoStatusChangeListener) {
        if (sKernel != null) {
            // The listener is stored only when a kernel exists to receive it.
            innerChatVideoStatusChangeListener = iChatVideoStatusChangeListener;
            sKernel.init(context, innerChatVideoStatusChangeListener);
        }
    }

    /**
     * 释放IChatVideoStatusChangeListener
     */
    public void destroyIChatVideoStatusChangeListener() {
        if (innerChatVideoStatusChangeListener != null) {
            innerChatVideoStatusChangeListener = null;
        }
    }

    @Override
    public void joinChannel(String channelName) {
        if (sKernel != null) {
            sKernel.joinChannel(channelName);
        }
    }

    @Override
    public void setupLocalVideo(Activity object, ViewGroup localContainer) {
        if (sKernel != null) {
            sKernel.setupLocalVideo(object, localContainer);
        }
    }

    @Override
    public void setupRemoteVideo(Context context, ViewGroup container) {
        if (sKernel != null) {
            sKernel.setupRemoteVideo(context, container);
        }
    }

    @Override
    public void switchCamera() {
        if (sKernel != null) {
            sKernel.switchCamera();
        }
    }

    @Override
    public void muteLocalAudioStream(boolean isMute) {
        if (sKernel != null) {
            sKernel.muteLocalAudioStream(isMute);
        }
    }

    @Override
    public void muteLocalVideoStream(boolean isMute) {
        if (sKernel != null) {
            sKernel.muteLocalVideoStream(isMute);
        }
    }

    @Override
    public void levelChannel() {
        if (sKernel != null) {
            sKernel.levelChannel();
        }
    }

    @Override
    public int getChatVideoTime() {
        return (sKernel == null) ? 0 : sKernel.getChatVideoTime();
    }

    @Override
    public void showNotify(String title, String text, String content, int number) {
        if (sKernel != null) {
            sKernel.showNotify(title, text, content, number);
        }
    }

    @Override
    public void destroy() {
        if (sKernel != null) {
            sKernel.destroy();
        }
    }

    @Override
    public boolean isStarting() {
        return sKernel != null && sKernel.isStarting();
    }
}
