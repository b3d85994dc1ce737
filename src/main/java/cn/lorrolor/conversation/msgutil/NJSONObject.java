package cn.lorrolor.conversation.msgutil;

import org.json.JSONObject;

/**
 * JSON object of a message body.
 */
public class NJSONObject extends JSONObject {
}
