/*
 * Receives JSON messages from page JavaScript through a WebView bridge and dispatches them to a
 * ScoreListener by reflection. native_callback reads the message type and first offers the raw
 * JSON to a handler declared by an @Events annotation on ScoreListener. Only if that handler does
 * not accept the message does it use the switch. An EVENT or SYNC message names a listener method
 * that is invoked with zero arguments or with one argument parsed from "obj". An ERROR message is
 * only logged.
 */
package com.soltevo.webmidi.score.core.callback;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.soltevo.webmidi.score.annotation.Event;
import com.soltevo.webmidi.score.annotation.Events;
import com.soltevo.webmidi.score.bridge.ScoreListener;
import com.soltevo.webmidi.score.core.JsonUtils;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class JsCallbackProxy {

    private final ScoreListener target;

    private JsCallbackProxy(ScoreListener target) {
        this.target = target;
    }

    public static JsCallbackProxy of(ScoreListener target) {
        return new JsCallbackProxy(target);
    }

    @JavascriptInterface
    public void native_callback(String json) throws JSONException {
        Log.d("JsCallbackProxy", "native_callback: " + json);
        if (target == null) {
            return;
        }
        JSONObject object = new JSONObject(json);
        // getString throws JSONException for a missing key; this happens outside the try, so the
        // exception propagates out of the bridge call.
        String typeName = object.getString("type");
        EventType type = EventType.of(typeName);
        if (handleAnnotation(type, json)) {
            return;
        }

        String method = null;

        switch (type) {
            case EVENT:
                method = object.getString("name");
                break;
            case SYNC:
                method = object.getString("method");
                break;
            case ERROR:
                Log.e("JsCallbackProxy", "native_callback: error: " +
                        "\nmessage: " + object.getJSONObject("message") +
                        "\nstack:" + object.getJSONObject("stack"));
                return;
        }
        // A type that the switch does not handle leaves method null, and the message is dropped.
        if (method == null) {
            return;
        }

        try {
            // Methods are matched by name only and the first one found is used; if no listener
            // method has the name, nothing is invoked and nothing is logged.
            for (Method declaredMethod : ScoreListener.class.getMethods()) {
                if (declaredMethod.getName().equals(method)) {
                    Class<?>[] paramTypes = declaredMethod.getParameterTypes();
                    if (paramTypes.length == 0) {
                        declaredMethod.invoke(target);
                    } else if (paramTypes.length == 1) {
                        // The "obj" field is converted to the method's single parameter type, for
                        // example a method taking one model class receives obj parsed as that
                        // class.
                        Object param = JsonUtils.fromJson(object.getString("obj"), paramTypes[0]);
                        declaredMethod.invoke(target, param);
                    } else {
                        // Thrown inside the try, so this only reaches the catch below and is
                        // logged; the caller never sees it.
                        throw new RuntimeException("不支持多参数回调！method:" + method);
                    }
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("JsCallbackProxy", "native_callback: unknown error!!!");
        }
    }

    /**
     * Returns true only when an annotation-declared handler exists for this type and itself
     * returns true. Any reflection failure counts as not handled, including a missing method
     * taking a String and a return value that is not a boolean. In each of those cases normal
     * dispatch continues.
     */
    private boolean handleAnnotation(EventType type, String json) {
        if (!ScoreListener.class.isAnnotationPresent(Events.class)) {
            return false;
        }
        Event[] events = ScoreListener.class.getAnnotation(Events.class).value();
        Event event = null;
        // Only the first Event declared for a type is used; later duplicates are ignored.
        for (Event e : events) {
            if (e.type() == type) {
                event = e;
                break;
            }
        }
        if (event == null) {
            return false;
        }

        try {
            Method method = ScoreListener.class.getMethod(event.method(), String.class);
            return (boolean) method.invoke(target, json);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
