/*
 * Converts a Retrofit response body into the target type with the configured Gson adapter. Before
 * that, it scans the body for not-login errors and posts a NotLoginEvent on EventBus for each one
 * found. The body is read once into a string, logged in the debug flavor, parsed as ResponseModel2
 * for the error check, and then parsed again from that string into T.
 */
package com.pelnonor.core.b;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.pelnonor.core.base.BaseApplication;
import com.pelnonor.core.model.ErrorsModel;
import com.pelnonor.core.model.NotLoginEvent;
import com.pelnonor.core.model.ResponseModel2;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) {
        try {
            ResponseModel2 responseModel;
            // string() reads the whole body and consumes it, so the text is kept here and every
            // later parse reads from this string.
            String jsonStr = value.string().trim();
            if (BaseApplication.getContext().getBuildFlavor().equalsIgnoreCase("debug")) {
                Log.d("GsonResponseBodyConvert", jsonStr);
            }
            // Parsed separately as ResponseModel2. Each error whose errNo is "user_not_login" or
            // "teacher_not_login" sends a NotLoginEvent. A null errNo throws and the error is
            // passed on to the caller.
            responseModel = new Gson().fromJson(jsonStr, ResponseModel2.class);
            // A body without an errors list, or with an empty one, skips the check and goes
            // straight to the typed parse.
            if (responseModel != null && responseModel.getErrors() != null && responseModel.getErrors().size() > 0) {
                for (ErrorsModel error : responseModel.getErrors()) {

                    if (error.getErrNo().equals("user_not_login") || error.getErrNo().equals("teacher_not_login")) {
                        com.orhanobut.logger.Logger.t("GsonResponseBodyConvert").d("convert->%s", "not login");

                        // Posted once for each matching error, so a body with two not-login errors
                        // sends two events.
                        EventBus.getDefault().post(new NotLoginEvent());
                    }
                }
            }

            // Re-reading from the saved string is needed because the body stream is already
            // consumed; getBytes and InputStreamReader both use the platform default charset.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(jsonStr.getBytes());
            InputStreamReader r = new InputStreamReader(byteArrayInputStream);
            JsonReader jsonReader = gson.newJsonReader(r);
            return adapter.read(jsonReader);
        } catch (Exception e) {
            com.orhanobut.logger.Logger.t("GsonResponseBodyConvert").d("convert->%s", e.getMessage());
            e.printStackTrace();
            // Every failure, whether JSON, I/O or a null errNo, reaches Retrofit as a
            // RuntimeException wrapping the cause.
            throw new RuntimeException(e);

        } finally {
            // Runs even when parsing fails, so the body is released on every path.
            value.close();
        }
    }


}
