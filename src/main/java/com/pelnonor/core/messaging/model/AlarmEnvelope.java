/*
 * Gson-mapped report that carries a list of alarm items of type T under the "alarm" key.
 */
package com.pelnonor.core.messaging.model;

import com.google.gson.annotations.SerializedName;

import com.pelnonor.core.report.model.ReportBase;

import java.util.List;

public class AlarmEnvelope<T extends AlarmItem> extends ReportBase {
    @SerializedName("alarm")
    public List<T> data;
}
