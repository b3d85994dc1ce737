/*
 * Carries one batch of classroom statistics for reporting: a list of key-value maps plus a
 * DataType whose short name labels the batch.
 */
package com.pelnonor.pandalibrary.classroom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused, WeakerAccess")
public class ClassroomStatReportEvent {
    /**
     * 上报数据列表
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * 上报数据类型
     */
    public DataType dataType;

    /**
     * Copies the entries into its own list, so later changes to the caller's list are not seen,
     * but the maps themselves are shared. A null list makes addAll throw.
     */
    public ClassroomStatReportEvent(List<Map<String, Object>> dataList, DataType type) {
        this.dataList.addAll(dataList);
        this.dataType = type;
    }

    public List<Map<String, Object>> getDataList() {
        return this.dataList;
    }

    /**
     * Throws NullPointerException when the event was built with a null type.
     */
    public String getDataTypeName() {
        return this.dataType.getName();
    }

    public enum DataType {
        DataRtcStat(0, "stat"),
        DataLocalVideo(1, "lv"),
        DataRemoteVideo(2, "rv");

        public int index;
        public String name;

        DataType(int index, String name) {
            this.index = index;
            this.name = name;
        }

        /**
         * Searches the constants in order by the index field; an unknown index such as 5 returns
         * null, so callers must check the result.
         */
        public static DataType fromIndex(int index) {
            for (DataType value : DataType.values()) {
                if (value.getIndex() == index) {
                    return value;
                }
            }
            return null;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
