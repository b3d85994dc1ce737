/*
 * Keeps a JSON object and returns its text from parseJson, or the empty string for null. The three
 * public strings stay null here.
 */
package cn.lorrolor.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyRobotSwitchArtiFail {

    public String converid = null;//会话ID
    public String waiter = null;
    public String reason = null;
    private JSONObject jo;
    public RemoteNotifyRobotSwitchArtiFail(JSONObject jo){
        this.jo = jo;
    }


    public String parseJson(){
        if(jo == null){
            return "";
        }

        return jo.toString();
    }

}
