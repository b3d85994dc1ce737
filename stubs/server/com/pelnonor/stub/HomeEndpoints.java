package com.pelnonor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnonor.stub.BackendServer.Replies;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the backend stand-in: the home tab (banners by position, popup banner, the tab_home sections) and the
 * files the main screen fetches outside the API: the images under the config's image_service (/img/...), a small
 * PNG made per path, and the update APK at the config's adu URL.
 */
final class HomeEndpoints {
    private HomeEndpoints() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        // BannerApi.fetchBanners: ResponseModel<BannerList{banner:[BannerItem]}>, the "banners" rows of that position
        server.routeSignedIn("GET", "/teacher_app/config/app_banner", (call, teacher) -> {
            JsonArray banners = new JsonArray();
            for (JsonObject row : store.where("banners", "position", call.param("position"))) {
                JsonObject banner = row.deepCopy();
                banner.remove("position");
                banners.add(banner);
            }
            JsonObject list = new JsonObject();
            list.add("banner", banners);
            return Replies.data(list);
        });
        // HomeService.getHomeConfig: ResponseModel<HomeData{videos[img_url,url], sketches[url], questions[question,answer]}>
        server.routeSignedIn("GET", "/teacher_app/config/tab_home",
                (call, teacher) -> Replies.data(store.object("tab_home")));
    }

    /**
     * A file the stand-in serves at a GET path that has no endpoint: {bytes, content type}, null if none. Images
     * under /img/ are a small PNG of a colour taken from the path; the config's adu path is the update APK.
     */
    static byte[][] file(BackendServer server, String path) throws IOException {
        if (path.startsWith("/img/")) {
            return new byte[][]{png(path.hashCode() & 0xffffff), "image/png".getBytes(StandardCharsets.UTF_8)};
        }
        String adu = Store.text(server.store.object("config"), "adu");
        if (!adu.isEmpty() && URI.create(adu).getPath().equals(path)) {
            return new byte[][]{apk(Store.text(server.store.object("config"), "a_ver")),
                    "application/vnd.android.package-archive".getBytes(StandardCharsets.UTF_8)};
        }
        return null;
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        int size = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(9))) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0}; // 8-bit RGB
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** The update package: an APK is a zip; this one names the version it stands for. */
    static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nVersion-Name: " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
