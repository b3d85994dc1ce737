package com.pelnonor.core.component.datachannel.request;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the "join" event; status 0 means success.
 */
public class JoinResult {
  @SerializedName("status")
  public int status;
}
