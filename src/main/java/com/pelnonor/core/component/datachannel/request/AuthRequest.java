package com.pelnonor.core.component.datachannel.request;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Body of the "authenticate" event.
 */
public class AuthRequest {
  @SerializedName("uid")
  public String uid;
  @SerializedName("token")
  public String token;

  /**
   * A null field leaves its key out; on any error the partly filled object is still returned.
   */
  public JSONObject toJson() {
    JSONObject authRequest = new JSONObject();
    try {
      authRequest.put("uid", uid);
      authRequest.put("token", token);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return authRequest;
  }
}
