/*
 * Replacement for SVGAPlayer 2.6.x: SVGAParser. decodeFromURL(URL, ParseCompletion, PlayCallback)
 * fetches an SVGA file on a background thread and decodes it (2.x: zlib-deflated protobuf; 1.x: zip
 * with movie.spec and PNG images) into an SVGAVideoEntity handed to the ParseCompletion on the main
 * thread; a failed fetch or decode calls its onError(). Vector shapes, clip paths, mattes and
 * audio are not decoded: the PlayCallback is handed an empty list of audio files.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {

    /** ParseCompletion: onComplete(entity), onError(). */
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /** PlayCallback: onPlay(audio files of the movie). */
    public interface PlayCallback {
        void onPlay(List<File> files);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored in this stub; the library's parser keeps it, for one to read movies
     * from the app's assets.
     */
    public SVGAParser(Context context) {
    }

    /** decodeFromURL(url, callback, playCallback). */
    public void decodeFromURL(final URL url, final ParseCompletion callback, final PlayCallback playCallback) {
        // Each call starts its own thread and downloads the file again with no cache, whereas the
        // library decodes on a shared thread pool and keeps downloaded movies in a cache.
        Thread worker = new Thread(() -> {
            SVGAVideoEntity movie;
            try {
                movie = decode(fetch(url));
            } catch (Exception | OutOfMemoryError e) {
                movie = null;
            }
            final SVGAVideoEntity result = movie;
            mainHandler.post(() -> {
                if (result == null) {
                    if (callback != null) {
                        callback.onError();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onComplete(result);
                }
                if (playCallback != null) {
                    playCallback.onPlay(Collections.<File>emptyList());
                }
            });
        }, "SVGAParser");
        worker.setDaemon(true);
        worker.start();
    }

    private static byte[] fetch(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            return readAll(in);
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static SVGAVideoEntity decode(byte[] data) throws Exception {
        if (data.length > 4 && data[0] == 'P' && data[1] == 'K') {
            return decodeZip(data);
        }
        return decodeProto(inflate(data));
    }

    private static byte[] inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("truncated SVGA data");
                }
                out.write(buffer, 0, n);
            }
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    // ---- 1.x: zip with movie.spec (JSON) and <image>.png ----

    private static SVGAVideoEntity decodeZip(byte[] data) throws Exception {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (!entry.isDirectory() && !entry.getName().contains("..")) {
                    entries.put(entry.getName(), readAll(zip));
                }
            }
        }
        byte[] spec = entries.get("movie.spec");
        if (spec == null) {
            throw new IOException("no movie.spec in SVGA file");
        }
        JSONObject json = new JSONObject(new String(spec, StandardCharsets.UTF_8));
        SVGAVideoEntity movie = new SVGAVideoEntity();
        JSONObject params = json.optJSONObject("movie");
        if (params != null) {
            JSONObject viewBox = params.optJSONObject("viewBox");
            if (viewBox != null) {
                movie.viewBoxWidth = (float) viewBox.optDouble("width", 0);
                movie.viewBoxHeight = (float) viewBox.optDouble("height", 0);
            }
            movie.fps = params.optInt("fps", 20);
            movie.frames = params.optInt("frames", 0);
        }
        JSONObject images = json.optJSONObject("images");
        if (images != null) {
            Iterator<String> keys = images.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                byte[] png = entries.get(images.optString(key) + ".png");
                Bitmap bitmap = png == null ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
                if (bitmap != null) {
                    movie.images.put(key, bitmap);
                }
            }
        }
        JSONArray sprites = json.optJSONArray("sprites");
        for (int s = 0; sprites != null && s < sprites.length(); s++) {
            JSONObject spriteJson = sprites.getJSONObject(s);
            SVGAVideoEntity.Sprite sprite = new SVGAVideoEntity.Sprite();
            sprite.imageKey = spriteJson.optString("imageKey");
            JSONArray frames = spriteJson.optJSONArray("frames");
            for (int f = 0; frames != null && f < frames.length(); f++) {
                JSONObject frameJson = frames.getJSONObject(f);
                SVGAVideoEntity.Frame frame = new SVGAVideoEntity.Frame();
                frame.alpha = (float) frameJson.optDouble("alpha", 0);
                JSONObject layout = frameJson.optJSONObject("layout");
                if (layout != null) {
                    float x = (float) layout.optDouble("x", 0);
                    float y = (float) layout.optDouble("y", 0);
                    frame.layout.set(x, y, x + (float) layout.optDouble("width", 0),
                            y + (float) layout.optDouble("height", 0));
                }
                JSONObject t = frameJson.optJSONObject("transform");
                if (t != null) {
                    frame.transform.setValues(new float[]{
                            (float) t.optDouble("a", 1), (float) t.optDouble("c", 0), (float) t.optDouble("tx", 0),
                            (float) t.optDouble("b", 0), (float) t.optDouble("d", 1), (float) t.optDouble("ty", 0),
                            0f, 0f, 1f});
                }
                sprite.frames.add(frame);
            }
            movie.sprites.add(sprite);
        }
        return movie;
    }

    // ---- 2.x: protobuf MovieEntity ----

    private static SVGAVideoEntity decodeProto(byte[] data) throws IOException {
        SVGAVideoEntity movie = new SVGAVideoEntity();
        Proto in = new Proto(data, 0, data.length);
        while (in.hasMore()) {
            int tag = in.varint();
            switch (tag >>> 3) {
                case 2: { // params
                    Proto params = in.message();
                    while (params.hasMore()) {
                        int t = params.varint();
                        switch (t >>> 3) {
                            case 1: movie.viewBoxWidth = params.float32(); break;
                            case 2: movie.viewBoxHeight = params.float32(); break;
                            case 3: movie.fps = params.varint(); break;
                            case 4: movie.frames = params.varint(); break;
                            default: params.skip(t);
                        }
                    }
                    break;
                }
                case 3: { // images: map<string, bytes>
                    Proto entry = in.message();
                    String key = null;
                    byte[] value = null;
                    while (entry.hasMore()) {
                        int t = entry.varint();
                        if ((t >>> 3) == 1) {
                            key = new String(entry.bytes(), StandardCharsets.UTF_8);
                        } else if ((t >>> 3) == 2) {
                            value = entry.bytes();
                        } else {
                            entry.skip(t);
                        }
                    }
                    Bitmap bitmap = value == null ? null : BitmapFactory.decodeByteArray(value, 0, value.length);
                    if (key != null && bitmap != null) {
                        movie.images.put(key, bitmap);
                    }
                    break;
                }
                case 4: // sprites
                    movie.sprites.add(sprite(in.message()));
                    break;
                default:
                    in.skip(tag);
            }
        }
        return movie;
    }

    private static SVGAVideoEntity.Sprite sprite(Proto in) throws IOException {
        SVGAVideoEntity.Sprite sprite = new SVGAVideoEntity.Sprite();
        while (in.hasMore()) {
            int tag = in.varint();
            if ((tag >>> 3) == 1) {
                sprite.imageKey = new String(in.bytes(), StandardCharsets.UTF_8);
            } else if ((tag >>> 3) == 2) {
                sprite.frames.add(frame(in.message()));
            } else {
                in.skip(tag);
            }
        }
        return sprite;
    }

    private static SVGAVideoEntity.Frame frame(Proto in) throws IOException {
        SVGAVideoEntity.Frame frame = new SVGAVideoEntity.Frame();
        while (in.hasMore()) {
            int tag = in.varint();
            switch (tag >>> 3) {
                case 1:
                    frame.alpha = in.float32();
                    break;
                case 2: { // layout: x, y, width, height
                    float[] v = floats(in.message(), 4, new float[4]);
                    frame.layout.set(v[0], v[1], v[0] + v[2], v[1] + v[3]);
                    break;
                }
                case 3: { // transform: a, b, c, d, tx, ty
                    float[] t = floats(in.message(), 6, new float[6]);
                    frame.transform.setValues(new float[]{t[0], t[2], t[4], t[1], t[3], t[5], 0f, 0f, 1f});
                    break;
                }
                default:
                    in.skip(tag);
            }
        }
        return frame;
    }

    /** Reads float fields 1..count of a message into values (absent ones stay 0). */
    private static float[] floats(Proto in, int count, float[] values) throws IOException {
        while (in.hasMore()) {
            int tag = in.varint();
            int field = tag >>> 3;
            if (field >= 1 && field <= count && (tag & 7) == 5) {
                values[field - 1] = in.float32();
            } else {
                in.skip(tag);
            }
        }
        return values;
    }

    /** A reader of protobuf wire format over a byte range. */
    private static final class Proto {
        private final byte[] data;
        private int pos;
        private final int limit;

        Proto(byte[] data, int pos, int limit) {
            this.data = data;
            this.pos = pos;
            this.limit = limit;
        }

        boolean hasMore() {
            return pos < limit;
        }

        int varint() throws IOException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= limit) {
                    throw new IOException("truncated varint");
                }
                byte b = data[pos++];
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return (int) result;
                }
            }
            throw new IOException("bad varint");
        }

        float float32() throws IOException {
            if (pos + 4 > limit) {
                throw new IOException("truncated float");
            }
            int bits = (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8
                    | (data[pos + 2] & 0xff) << 16 | (data[pos + 3] & 0xff) << 24;
            pos += 4;
            return Float.intBitsToFloat(bits);
        }

        private int length() throws IOException {
            int length = varint();
            if (length < 0 || pos + length > limit) {
                throw new IOException("bad length");
            }
            return length;
        }

        byte[] bytes() throws IOException {
            int length = length();
            byte[] out = new byte[length];
            System.arraycopy(data, pos, out, 0, length);
            pos += length;
            return out;
        }

        Proto message() throws IOException {
            int length = length();
            Proto sub = new Proto(data, pos, pos + length);
            pos += length;
            return sub;
        }

        void skip(int tag) throws IOException {
            switch (tag & 7) {
                case 0: varint(); break;
                case 1: pos += 8; break;
                case 2: {
                    int length = length();
                    pos += length;
                    break;
                }
                case 5: pos += 4; break;
                default: throw new IOException("unsupported wire type " + (tag & 7));
            }
            if (pos > limit) {
                throw new IOException("truncated field");
            }
        }
    }
}
