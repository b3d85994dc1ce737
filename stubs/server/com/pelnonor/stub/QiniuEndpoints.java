package com.pelnonor.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnonor.stub.BackendServer.Call;
import com.pelnonor.stub.BackendServer.Replies;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Uploads (Qiniu, as the served Android SDK 7.3.15 speaks it): the app's upload token (GET /api/qiniu/token, read
 * as QiNiuTokenModel / QiNiuTokenModel2: uptoken, baseurl, file_folder), the SDK's zone query (HTTPS uc.qbox.me),
 * its statistics (HTTPS uplog.qbox.me) and the upload hosts (plain HTTP upload.qiniup.com / up.qiniup.com): form
 * upload and, for files over 4 MB, the resumable mkblk/bput/mkfile protocol.
 * <p>
 * A token's put policy names the bucket and a key prefix ("scope": "bucket:app/", isPrefixalScope); an upload with
 * a token the stand-in did not issue, out of date, or with a key outside the prefix is refused as Qiniu does. Each
 * upload is a row of the "uploads" table (key, bucket, size, hash, teacher_id, url) with its bytes kept in memory,
 * and is served back at https://app.service.example/&lt;key&gt; (the token's baseurl is that host plus file_folder,
 * so baseurl + "/" + name is the file stored under file_folder + "/" + name).
 */
final class QiniuEndpoints {
    static final String BUCKET = "teacher-files";
    static final String ACCESS_KEY = "stubAccessKey";
    /** Every key the app builds starts here: app/log, app/netlog, app/img, and each teacher's file_folder. */
    static final String KEY_PREFIX = "app/";
    static final long TOKEN_SECONDS = 3600;
    /** Zone hosts the SDK uploads to: names of the hosts file, answered by the plain HTTP server. */
    private static final String ZONE_HOSTS = "{\"main\":[\"upload.qiniup.com\"],\"backup\":[\"up.qiniup.com\"]}";

    private final BackendServer server;
    private final Store store;
    /** key -> the bytes uploaded under it */
    private final Map<String, byte[]> files = new HashMap<>();
    /** resumable upload: block id -> its bytes so far */
    private final Map<String, ByteArrayOutputStream> blocks = new LinkedHashMap<>();

    private QiniuEndpoints(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    static QiniuEndpoints register(BackendServer server) {
        QiniuEndpoints qiniu = new QiniuEndpoints(server);
        // ProfileApi / mine TeacherApi / core QiNiuTokenApi getQiniuToken: {uptoken, baseurl, file_folder, errors}
        server.routeSignedIn("GET", "/api/qiniu/token", qiniu::token);
        return qiniu;
    }

    /** Whether a request for this host is Qiniu's (zone query, statistics or upload), not the app backend's. */
    static boolean isQiniuHost(String host) {
        return host.equals("uc.qbox.me") || host.equals("uplog.qbox.me") || host.endsWith(".qiniup.com") || host.endsWith(".qbox.me");
    }

    private JsonElement token(Call call, JsonObject teacher) {
        String teacherId = Store.text(teacher, "teacher_id");
        long deadline = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        String policy = "{\"scope\":\"" + BUCKET + ":" + KEY_PREFIX + "\",\"isPrefixalScope\":1,\"deadline\":" + deadline + "}";
        String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getUrlEncoder().encodeToString(sha1((UUID.randomUUID() + encoded).getBytes(StandardCharsets.UTF_8)));
        String upToken = ACCESS_KEY + ":" + signature + ":" + encoded;
        JsonObject row = new JsonObject();
        row.addProperty("uptoken", upToken);
        row.addProperty("teacher_id", teacherId);
        row.addProperty("deadline", deadline);
        store.table("upload_tokens").add(row);
        String folder = KEY_PREFIX + "teacher/" + teacherId;
        JsonObject reply = Replies.ok();
        reply.addProperty("uptoken", upToken);
        reply.addProperty("baseurl", "https://" + BackendServer.HOST + "/" + folder);
        reply.addProperty("file_folder", folder);
        return reply;
    }

    /** The bytes stored under a key, null if nothing was uploaded there. */
    byte[] file(String key) {
        synchronized (server) {
            return files.get(key);
        }
    }

    /** The keys uploaded so far, oldest first. */
    java.util.List<String> keys() {
        synchronized (server) {
            java.util.List<String> keys = new java.util.ArrayList<>();
            for (JsonElement e : store.table("uploads")) keys.add(Store.text(e.getAsJsonObject(), "key"));
            return keys;
        }
    }

    /** Answers a request to a Qiniu host (see {@link #isQiniuHost}). */
    void serve(HttpExchange ex, String host) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = BackendServer.readAll(ex.getRequestBody());
        String[] reply;
        synchronized (server) {
            if (host.equals("uc.qbox.me")) {
                // GET /v2/query?ak=..&bucket=..: where the bucket's uploads go
                reply = new String[]{"200", "{\"ttl\":86400,\"up\":{\"acc\":" + ZONE_HOSTS + ",\"src\":" + ZONE_HOSTS
                        + ",\"old_acc\":" + ZONE_HOSTS + ",\"old_src\":" + ZONE_HOSTS + "}}"};
            } else if (host.equals("uplog.qbox.me")) {
                reply = new String[]{"200", "{}"};
            } else if (path.startsWith("/mkblk/") || path.startsWith("/bput/") || path.startsWith("/mkfile/")) {
                reply = resumable(ex, path, body);
            } else {
                reply = formUpload(ex, body);
            }
        }
        server.print("qiniu " + ex.getRequestMethod() + " " + host + ex.getRequestURI() + " -> " + reply[0]);
        byte[] bytes = reply[1].getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("X-Reqid", "stub" + System.nanoTime()); // without it the SDK takes the reply for not Qiniu's
        ex.sendResponseHeaders(Integer.parseInt(reply[0]), bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** POST / multipart/form-data: token, key, crc32, file. */
    private String[] formUpload(HttpExchange ex, byte[] body) {
        Map<String, byte[]> parts = multipart(body, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        byte[] file = parts.get("file");
        if (!parts.containsKey("token") || file == null) return error(400, "missing token or file");
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        return store(new String(parts.get("token"), StandardCharsets.UTF_8), key, file);
    }

    /**
     * POST /mkblk/&lt;blockSize&gt; (a block's first chunk), /bput/&lt;ctx&gt;/&lt;offset&gt; (its next chunks),
     * /mkfile/&lt;size&gt;[/key/&lt;urlsafe-b64&gt;]... (body: the last ctx of each block, comma separated); the token
     * comes as "Authorization: UpToken ...". The SDK checks each chunk's crc32 against the reply's.
     */
    private String[] resumable(HttpExchange ex, String path, byte[] body) {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        String token = auth.startsWith("UpToken ") ? auth.substring("UpToken ".length()) : "";
        String refused = check(token, null);
        if (refused != null) return error(401, refused);
        String[] seg = path.split("/");
        if (path.startsWith("/mkfile/")) {
            String key = null;
            for (int i = 3; i + 1 < seg.length; i += 2) {
                if (seg[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
            }
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream block = blocks.remove(ctx.split("_")[0]);
                if (block == null) return error(701, "unknown block " + ctx);
                file.write(block.toByteArray(), 0, block.size());
            }
            if (file.size() != Long.parseLong(seg[2])) return error(400, "size " + seg[2] + " but blocks hold " + file.size());
            return store(token, key, file.toByteArray());
        }
        String id;
        if (path.startsWith("/mkblk/")) {
            id = "blk" + UUID.randomUUID().toString().replace("-", "");
            blocks.put(id, new ByteArrayOutputStream());
        } else {
            id = seg[2].split("_")[0];
            if (!blocks.containsKey(id)) return error(701, "unknown block " + seg[2]);
        }
        ByteArrayOutputStream block = blocks.get(id);
        block.write(body, 0, body.length);
        CRC32 crc = new CRC32();
        crc.update(body);
        return new String[]{"200", "{\"ctx\":\"" + id + "_" + block.size() + "\",\"checksum\":\"\",\"crc32\":" + crc.getValue()
                + ",\"offset\":" + block.size() + ",\"host\":\"http://upload.qiniup.com\"}"};
    }

    /** Null if the token is one the stand-in issued, in date, and the key is within its scope; else why not. */
    private String check(String token, String key) {
        JsonObject issued = store.find("upload_tokens", "uptoken", token);
        if (issued == null) return "bad token";
        String[] pieces = token.split(":");
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(pieces[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) return "token out of date";
        String scope = Store.text(policy, "scope");
        String prefix = scope.contains(":") ? scope.substring(scope.indexOf(':') + 1) : "";
        if (key != null && !key.startsWith(prefix)) return "key doesn't match with scope";
        return null;
    }

    private String[] store(String token, String key, byte[] file) {
        String refused = check(token, key);
        if (refused != null) return error(refused.startsWith("key") ? 403 : 401, refused);
        if (key == null) key = hash(file); // no key: Qiniu names the file by its hash
        JsonObject issued = store.find("upload_tokens", "uptoken", token);
        JsonObject row = store.find("uploads", "key", key);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("key", key);
            store.table("uploads").add(row);
        }
        row.addProperty("bucket", BUCKET);
        row.addProperty("size", file.length);
        row.addProperty("hash", hash(file));
        row.addProperty("teacher_id", Store.text(issued, "teacher_id"));
        row.addProperty("url", "https://" + BackendServer.HOST + "/" + key);
        row.addProperty("time", System.currentTimeMillis() / 1000);
        files.put(key, file);
        JsonObject reply = new JsonObject();
        reply.addProperty("hash", hash(file));
        reply.addProperty("key", key);
        return new String[]{"200", reply.toString()};
    }

    /** GET https://app.service.example/&lt;key&gt;: the uploaded file, or null if none is stored there. */
    byte[][] download(String path) {
        synchronized (server) {
            return stored(path);
        }
    }

    private byte[][] stored(String path) {
        String key = path.startsWith("/") ? path.substring(1) : path;
        byte[] file = files.get(key);
        if (file == null) return null;
        String type = URLConnection.guessContentTypeFromName(key);
        return new byte[][]{file, (type == null ? "application/octet-stream" : type).getBytes(StandardCharsets.UTF_8)};
    }

    private static String[] error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return new String[]{String.valueOf(status), error.toString()};
    }

    /** Qiniu's etag: urlsafe-base64 of 0x16 + SHA-1 (one 4 MB block), or 0x96 + SHA-1 of the blocks' SHA-1s. */
    static String hash(byte[] file) {
        int block = 4 * 1024 * 1024;
        byte[] digest;
        byte tag;
        if (file.length <= block) {
            digest = sha1(file);
            tag = 0x16;
        } else {
            ByteArrayOutputStream sums = new ByteArrayOutputStream();
            for (int off = 0; off < file.length; off += block) {
                byte[] sum = sha1(Arrays.copyOfRange(file, off, Math.min(file.length, off + block)));
                sums.write(sum, 0, sum.length);
            }
            digest = sha1(sums.toByteArray());
            tag = (byte) 0x96;
        }
        byte[] etag = new byte[digest.length + 1];
        etag[0] = tag;
        System.arraycopy(digest, 0, etag, 1, digest.length);
        return Base64.getUrlEncoder().encodeToString(etag);
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** multipart/form-data: part name -> bytes. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) return parts;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delim, headersEnd);
            if (next < 0) break;
            Matcher name = NAME.matcher(new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1));
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2)); // without CRLF
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
