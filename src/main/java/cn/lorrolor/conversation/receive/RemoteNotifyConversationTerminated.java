/*
 * Stores a termination notice as a JSON object and returns its text form, or the empty string for
 * null. The package-private fields are left unset by this class.
 */
package cn.lorrolor.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyConversationTerminated {

    String method ;

    String converId ;

    String fromUser ;

    JSONObject reason ;

    private JSONObject jo;

    public RemoteNotifyConversationTerminated(JSONObject jo) {
        this.jo = jo;
    }

    public String parseConversationTerminatedParse(){
        if(jo == null){
            return "";
        }
        return jo.toString();
    }
}
