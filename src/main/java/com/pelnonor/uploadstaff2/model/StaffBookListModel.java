/*
 * Gson-mapped response that carries a list of books and a list of "operns", each parsed into its
 * own nested Serializable item class, and inherits the errors check from BaseResponseModel. Every
 * item field is kept as the string that was sent. Either list is null when its key is missing from
 * the JSON.
 */
package com.pelnonor.uploadstaff2.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StaffBookListModel extends BaseResponseModel implements Serializable {
    @SerializedName("books")
    private List<BookModel> books;

    /**
     * Filled from the JSON key "operns" and read through getBookOperns.
     */
    @SerializedName("operns")
    private List<BookOpernModel> operns;

    public List<BookModel> getBooks() {
        return books;
    }

    public List<BookOpernModel> getBookOperns() {
        return operns;
    }


    public static class BookModel implements Serializable {
        @SerializedName("id")
        private String id;

        @SerializedName("sort")
        private String sort;

        @SerializedName("name")
        private String name;

        @SerializedName("cover_pic")
        private String coverPic;

        @SerializedName("level")
        private String level;

        @SerializedName("history")
        private String history;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCoverPic() {
            return coverPic;
        }

        /**
         * Parses the "history" string as an int and compares it to 1, so "1" gives true and "0"
         * gives false. A null or non-numeric value throws NumberFormatException.
         */
        public boolean isHistory() {
            return Integer.parseInt(history) == 1;
         }

        public void setId(String id) {
            this.id = id;
        }
    }

    public static class BookOpernModel implements Serializable {
        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        @SerializedName("pic_url")
        private String picUrl;

        @SerializedName("author")
        private String author;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getAuthor() {
            return author;
        }
    }
}
