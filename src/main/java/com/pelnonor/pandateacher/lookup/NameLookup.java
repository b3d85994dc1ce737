package com.pelnonor.pandateacher.lookup;

import java.util.List;

import com.pelnonor.pandalibrary.model.LimitInfo;
import com.pelnonor.pandateacher.storage.LocalCache;

public class NameLookup {

    private static List<LimitInfo> items = LocalCache.getBgWarningConfig();

    public static String getNameById(int id) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        for (LimitInfo item : items) {
            if (item.limitCount.contains(id)) {
                return item.message;
            }
        }
        return "";
    }
}
