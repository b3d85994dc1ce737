/*
 * Keeps the app's current server environment. A fixed table maps environment names to base URLs,
 * and the chosen entry is stored as FlavorModel JSON under "flavor_url" through SharedPrefs. The
 * static block seeds that key from the build flavor, and setFlavor overwrites it and clears both
 * caches. getBaseUrl and getFlavor parse the stored JSON once and keep the result. A "master"
 * build flavor skips the stored choice and yields the production values.
 */
package com.pelnonor.pandalibrary.base.flavor;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandalibrary.base.model.FlavorModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class FlavorUrl {
    /**
     * The map is a LinkedHashMap, which keeps insertion order, so getFlavorNames returns dev,
     * test, pre, master in that order.
     */
    private static HashMap<String, String> urls = new LinkedHashMap<>();

    static {
        urls.put("dev", "http://app-dev.service.example");
        urls.put("test", "http://app-test.service.example");
        urls.put("pre", "http://app-pre.service.example");
        urls.put("master", "https://app.service.example");

        // Runs on first use of this class and stores the build flavor only when no selection has
        // been stored yet, so a choice made through setFlavor survives a new process.
        String storedFlavorJson = (String) SharedPrefs.get(LibBaseApplication.getContext(), "flavor_url", "");
        if (TextUtils.isEmpty(storedFlavorJson)) {
            SharedPrefs.put(LibBaseApplication.getContext(), "flavor_url", buildFlavorJson(LibBaseApplication.getContext().getBuildFlavor()));
        }
    }

    //所有环境展示名字
    public static String[] getFlavorNames() {
        // 获取 HashMap 的 key 列表
        List<String> keys = new ArrayList<>(urls.keySet());

        //将列表转换为数组
        String[] keyArray = new String[keys.size()];
        for (int z = 0; z < keys.size(); z++) {
            keyArray[z] = keys.get(z);
        }

        return keyArray;
    }

    //设置环境
    public static void setFlavor(String flavor) {
        // Clearing the caches makes the next getBaseUrl and getFlavor calls reparse the newly
        // stored JSON instead of returning the previous environment.
        baseUrlCache = "";
        flavorCache = "";
        SharedPrefs.put(LibBaseApplication.getContext(), "flavor_url", buildFlavorJson(flavor));
    }

    //获取baseUrl，硬编码
    private static String baseUrlCache = "";

    public static String getBaseUrl() {
        if (LibBaseApplication.getContext().getBuildFlavor().equals("master")) {
            return "https://app.service.example";
        }
        if (TextUtils.isEmpty(baseUrlCache)) {
            // The master JSON is only the fallback for a missing key, because the static block has
            // normally stored a value already.
            String json = (String) SharedPrefs.get(LibBaseApplication.getContext(), "flavor_url", buildFlavorJson("master"));

            FlavorModel flavorsModel = new Gson().fromJson(json, FlavorModel.class);
            baseUrlCache = flavorsModel.getBaseUrl();

            // An empty URL is not cached, so the cache stays empty and each later call rereads and
            // reparses the stored JSON.
            if (TextUtils.isEmpty(baseUrlCache)) {
                return "https://app.service.example";
            }
        }
        return baseUrlCache;
    }

    //获取flavor
    private static String flavorCache = "";

    public static String getFlavor() {
        if (LibBaseApplication.getContext().getBuildFlavor().equals("master")) {
            return "master";
        }
        if (TextUtils.isEmpty(flavorCache)) {

            String json = (String) SharedPrefs.get(LibBaseApplication.getContext(), "flavor_url", buildFlavorJson("master"));

            FlavorModel flavorsModel = new Gson().fromJson(json, FlavorModel.class);
            flavorCache = flavorsModel.getFlavor();

            if (TextUtils.isEmpty(flavorCache)) {
                return "master";
            }
        }
        return flavorCache;
    }


    private static String buildFlavorJson(String flavor) {
        // Take a name missing from urls, such as "qa": the baseUrl is null and Gson leaves it out
        // of the JSON. FlavorModel.getBaseUrl then gives "", so getBaseUrl falls back to the
        // production URL.
        FlavorModel flavorsModel = new FlavorModel(flavor, urls.get(flavor));
        return new Gson().toJson(flavorsModel);
    }
}
