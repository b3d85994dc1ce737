package com.pelnonor.core.component.datachannel.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the "remote_disconnect" event: the other user's id.
 */
public class RemoteDisconnectInfo {
  @SerializedName("uid")
  public String uid;
}
