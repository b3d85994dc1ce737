/*
 * Wraps JSON text that is already serialised so Gson writes it as-is rather than as a quoted
 * string. JsApi.sync uses it for its data argument. Only writing is supported.
 */
package com.soltevo.webmidi.score.core;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(RawJson.RawJsonAdapter.class)
public class RawJson {
    public String json;

    public RawJson(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }

    static class RawJsonAdapter extends TypeAdapter<RawJson> {

        @Override
        public void write(JsonWriter out, RawJson value) throws IOException {
            // Inserts the stored text directly. For example, {"x":1} appears as a nested object,
            // not as the string "{\"x\":1}".
            out.jsonValue(value.json);
        }

        @Override
        public RawJson read(JsonReader in) {
            // Reading always throws, so RawJson cannot be the target of Gson parsing, such as a
            // ReturnType or a payload field.
            throw new RuntimeException("unsupported for now!");
        }
    }
}
