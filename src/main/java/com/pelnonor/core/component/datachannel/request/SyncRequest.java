package com.pelnonor.core.component.datachannel.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the "sync" event: the stored messages of the room from offset on, in the given
 * encoding.
 */
public class SyncRequest {
  @SerializedName("offset")
  public int offset;
  @SerializedName("encoding")
  public String encoding;
}
