/*
 * Carries the room id for a join event and builds the org.json object sent with it, using the same
 * key Gson uses.
 */
package com.pelnonor.core.component.datachannel.request;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class RoomJoinRequest {


  public static final String JOIN_EVENT = "join";
  @SerializedName("roomId")
  public String roomId;




  public JSONObject toJson() {
    JSONObject joinRequest = new JSONObject();
    try {
      joinRequest.put("roomId", roomId);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return joinRequest;
  }


}
