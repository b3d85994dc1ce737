package com.pelnonor.uploadstaff2.model.search;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.core.model.ErrorsModel;
import com.pelnonor.uploadstaff2.model.StaffBookListModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Search response of the book list endpoint: matching books and pieces. Each entry is a
 * SearchItem of its own type, so the lists can go straight into the search adapter.
 */
public class StaffSearchModel implements Serializable {
    @SerializedName("errors")
    private List<ErrorEntity> errors;

    @SerializedName("books")
    private List<BookItemEntity> books;

    @SerializedName("operns")
    private List<OpernItemEntity> operns;

    public boolean isSuccess() {
        return errors == null || errors.isEmpty();
    }

    public List<ErrorEntity> getErrors() {
        return errors;
    }

    public List<BookItemEntity> getBooks() {
        if (books == null) {
            books = new ArrayList<>();
        }
        return books;
    }

    public List<OpernItemEntity> getOperns() {
        if (operns == null) {
            operns = new ArrayList<>();
        }
        return operns;
    }

    public static class ErrorEntity extends ErrorsModel {
        public String getErrorMessage() {
            return getErrMsg();
        }
    }

    public static class BookItemEntity extends StaffBookListModel.BookModel implements SearchItem {
        @Override
        public int getItemType() {
            return 10001;
        }
    }

    public static class OpernItemEntity extends StaffBookListModel.BookOpernModel implements SearchItem {
        /**
         * Whether the piece is in the upload cart; not part of the JSON.
         */
        private boolean isSelect;

        @Override
        public int getItemType() {
            return 10002;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }

    /**
     * Section header row ("books" / "pieces"), built in code.
     */
    public static class HistoryHeadItem implements SearchItem {
        private String title;

        @Override
        public int getItemType() {
            return 10003;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
