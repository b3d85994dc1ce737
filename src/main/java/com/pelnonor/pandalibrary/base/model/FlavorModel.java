/*
 * Carries one environment choice, a flavor name and its base URL, which FlavorUrl serializes to
 * JSON for storage and parses back. Both getters turn a missing value into "".
 */
package com.pelnonor.pandalibrary.base.model;

import com.google.gson.annotations.SerializedName;

public class FlavorModel {

    @SerializedName("flavor")
    private String flavor;
    @SerializedName("baseUrl")
    private String baseUrl;
    public FlavorModel(String flavor, String baseUrl) {
        this.flavor = flavor;
        this.baseUrl = baseUrl;
    }

    public String getFlavor() {
        return flavor == null ? "" : flavor;
    }

    public String getBaseUrl() {
        return baseUrl == null ? "" : baseUrl;
    }

    @Override
    public String toString() {
        return "FlavorsModel{" +
                "flavor='" + flavor + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                '}';
    }
}
