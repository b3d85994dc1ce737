/*
 * Gson-mapped response whose "details" array becomes TuneFullHistoryModel items, plus a title item
 * type so both kinds can share one list through the HistoryItem interface. HistoryItem extends
 * MultiItemEntity, so a multi-type adapter can choose a row layout from getItemType. Data rows
 * always report the fixed value 10002, while title rows report whatever setItemType stored.
 * Selection state is held only on the client and is toggled with setSelect.
 */
package com.pelnonor.uploadstaff2.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StaffTuneFullHistoryModel extends BaseResponseModel implements Serializable {
    
    @SerializedName("details")
    private List<TuneFullHistoryModel> tunes;

    public List<TuneFullHistoryModel> getTunes() {
        return tunes;
    }

    /**
     * Common type for the mixed list of history rows and title rows.
     */
    public interface HistoryItem extends MultiItemEntity {
    }

    public static class TuneFullHistoryModel implements HistoryItem, Serializable {
        @SerializedName("schedule_id")
        private int scheduleId;

        @SerializedName("date")
        private String date;

        @SerializedName("pic_url")
        private String picUrl;

        @SerializedName("opern_name")
        private String opernName;

        @SerializedName("opern_id")
        private int opernId;
        
        /**
         * It has no SerializedName, so Gson maps it only from an "isSelect" key and otherwise
         * leaves it false. It tracks whether the row is selected.
         */
        private boolean isSelect;

        @SerializedName("ids")
        private List<String> ids;

        @Override
        public int getItemType() {
            return 10002;
        }

        public int getScheduleId() {
            return scheduleId;
        }

        public String getDate() {
            return date;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getOpernName() {
            return opernName;
        }

        public int getOpernId() {
            return opernId;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public List<String> getIds() {
            return ids;
        }

        @Override
        public String toString() {
            return "StaffRecentTuneFullHistoryModel{" +
                    "id=" + scheduleId +
                    "schedule_id=" + scheduleId +
                    ", date='" + date + '\'' +
                    ", pic_url='" + picUrl + '\'' +
                    ", opern_name='" + opernName + '\'' +
                    '}';
        }
    }
    
    /**
     * Built on the client rather than parsed, since its title and type are set through setters.
     * Unlike the data rows, it is not Serializable.
     */
    public static class TitleHistoryModel implements HistoryItem {
        private String title;
        /**
         * Stays 0 until setItemType is called, and getItemType returns it unchanged.
         */
        private int itemType;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
        
        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        @Override
        public int getItemType() {
            return itemType;
        }

        @Override
        public String toString() {
            return "TitleHistoryModel{" +
                    "title='" + title + '\'' +
                    ", itemType=" + itemType +
                    '}';
        }
    }
}
