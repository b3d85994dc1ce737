/*
 * Turns calls on a proxied interface into NativeRequests for a NativeInvoker. newProxyInstance
 * builds the proxy. invoke() resolves the script-side name from JsMethod, copies the arguments,
 * and, when ReturnType is present, takes the last argument as the Callback and wraps it so the
 * string reply is parsed into that type. invoke() always returns null, so the interface's methods
 * are declared void.
 */
package com.soltevo.webmidi.score.core.invoke;

import android.util.Log;

import androidx.annotation.Nullable;

import com.soltevo.webmidi.score.annotation.JsMethod;
import com.soltevo.webmidi.score.annotation.ReturnType;
import com.soltevo.webmidi.score.bridge.Callback;
import com.soltevo.webmidi.score.core.JsonUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JsInvocationHandler implements InvocationHandler {

    private final NativeInvoker invoker;

    private JsInvocationHandler(NativeInvoker invoker) {
        this.invoker = invoker;
    }

    @SuppressWarnings({"unchecked", "RedundantCast"})
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // For example, sync goes out as "onSync", while setCursorPosition keeps its own name.
        String method_name = resolveJsName(method);
        Log.d("JsInvokeProxy", "invoke: " + method_name + " args:" + Arrays.toString(args));

        // A mutable copy, since the Callback is taken out of it before the request is sent; args
        // is null for methods without parameters.
        List<Object> invoke_args = args == null ? null : new ArrayList<>(Arrays.asList(args));

        //返回类型
        Type returnType = resolveReturnType(method);

        Callback back = null;

        // A ReturnType on a method without parameters leaves invoke_args null, so no callback is
        // attached.
        if (invoke_args != null && returnType != null) {
            //js回调，最后一个参数为回调对象
            // The last argument must be a Callback; it receives the reply parsed as returnType.
            Callback callback = (Callback) invoke_args.remove(invoke_args.size() - 1);
            // Receives the raw reply string. For getTagCount, a reply of "3" is parsed to Integer
            // 3 and passed to cb.
            back = (Callback<String>) (data) -> {
                callback.accept(JsonUtils.fromJson(data, returnType));
            };
        }

        // seq is not set here, so these requests carry 0.
        NativeRequest request = new NativeRequest()
                .setMethod(method_name)
                .setArgs(invoke_args)
                .setCallback(back);

        invoker.nativeInvoke(request);


        return null;
    }

    @SuppressWarnings("ConstantConditions")
    public static <T> T newProxyInstance(NativeInvoker invoker, Class<T> clazz) {
        // Each proxy gets its own handler holding the given invoker.
        return clazz.cast(Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new JsInvocationHandler(invoker)));
    }


    private static String resolveJsName(Method method) {
        return method.isAnnotationPresent(JsMethod.class)
                ? method.getAnnotation(JsMethod.class).value()
                : method.getName();
    }

    @Nullable
    private static Class<?> resolveReturnType(Method method) {
        return method.isAnnotationPresent(ReturnType.class)
                ? method.getAnnotation(ReturnType.class).value()
                : null;
    }
}
