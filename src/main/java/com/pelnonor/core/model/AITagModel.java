/*
 * Gson-bound response that holds an error list and a data object whose single flag reports whether
 * the user is an AI student.
 */
package com.pelnonor.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AITagModel implements Serializable {

    /**
     * errors : []
     * data : {"is_ai_student":true}
     */

    @SerializedName("errors")
    private List<ErrorsModel> errors;

    @SerializedName("data")
    private AiTag aiTag;

    /**
     * Succeeds only when the errors list was present and empty; a missing errors key leaves it
     * null and counts as failure.
     */
    public boolean isSuccessful(){
        return errors != null && errors.size() == 0;
    }

    public AiTag getAiTag() {
        return aiTag;
    }

    public class AiTag{
        @SerializedName("is_ai_student")
        private boolean isAiStudent;

        public boolean isAiStudent() {
            return isAiStudent;
        }
    }

}
