package com.pelnonor.core.component.datachannel.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the "remote_leave" event: the other user's id.
 */
public class RemoteLeaveInfo {
  @SerializedName("uid")
  public String uid;
}
