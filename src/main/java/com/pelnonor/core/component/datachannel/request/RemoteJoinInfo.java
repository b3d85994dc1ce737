package com.pelnonor.core.component.datachannel.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the "remote_join" event: the other user's id.
 */
public class RemoteJoinInfo {
  @SerializedName("uid")
  public String uid;
}
