package com.pelnonor.core.component.datachannel.request;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the "authenticate" event; status 0 means success.
 */
public class AuthResult {
  @SerializedName("status")
  public int status;
}
