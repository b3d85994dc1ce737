package com.pelnonor.core.component.datachannel.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the "remote_sync" event: the other user's id.
 */
public class RemoteSyncInfo {
  @SerializedName("uid")
  public String uid;
}
