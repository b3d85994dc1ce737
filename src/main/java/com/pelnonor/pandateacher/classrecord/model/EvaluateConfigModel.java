/*
 * Gson target for the evaluation-form config. errors carries server errors, problems holds titled
 * tag groups with a subtitle, and suggestions holds titled tag groups without one. Both kinds of
 * tag share one class, so the same code can show them and toggle them.
 */
package com.pelnonor.pandateacher.classrecord.model;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import java.util.List;

/**
 * Tags the evaluation form offers: problems seen in class and recommended practice methods, each a
 * titled group of check-box tags.
 */
public class EvaluateConfigModel {

    /**
     * Filled by the server on failure.
     */
    @SerializedName("errors")
    private List<ErrorsModel> errors;

    @SerializedName("problems")
    private List<ProblemsBean> problems;

    @SerializedName("suggestions")
    private List<SuggestionsBean> suggestions;

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public List<ProblemsBean> getProblems() {
        return problems;
    }

    public List<SuggestionsBean> getSuggestions() {
        return suggestions;
    }

    /**
     * A problem group: key identifies it, title and subtitle head it, and tags are its check
     * boxes.
     */
    public static class ProblemsBean {

        @SerializedName("key")
        private String key;

        @SerializedName("title")
        private String title;

        @SerializedName("subtitle")
        private String subtitle;

        @SerializedName("tags")
        private List<TagsBeanX> tags;

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public List<TagsBeanX> getTags() {
            return tags;
        }

        public static class TagsBeanX {

            @SerializedName("id")
            private String id;

            @SerializedName("content")
            private String content;

            /**
             * Also UI state: setChecked changes it as the user ticks the box.
             */
            @SerializedName("checked")
            private boolean checked;

            /**
             * Gson builds this class through its no-argument constructor, so the initializer runs
             * and a missing "clickable" key leaves the tag clickable.
             */
            @SerializedName("clickable")
            private boolean clickable = true;

            public String getId() {
                return id;
            }

            public String getContent() {
                return content;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }

            public boolean isClickable() {
                return clickable;
            }
        }
    }

    /**
     * Like a problem group but without a subtitle.
     */
    public static class SuggestionsBean {

        @SerializedName("key")
        private String key;

        @SerializedName("title")
        private String title;

        @SerializedName("tags")
        private List<TagsBean> tags;

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        /**
         * Adds nothing, so suggestion tags have the same fields and checked state as problem tags.
         */
        public static class TagsBean extends ProblemsBean.TagsBeanX {
        }
    }
}
