/*
 * Builds the outgoing evaluation message for a conversation. The constructor stores the
 * conversation id, type, remark and evaluation items, and createMsg4Send sets the message code,
 * writes them into a JSONObject and passes it to the inherited ntEvaluation. Each item becomes an
 * object with its fields and a one-element option array.
 */
package cn.lorrolor.conversation.send;

import android.text.TextUtils;

import cn.lorrolor.conversation.msgutil.BaseMsg;
import cn.lorrolor.conversation.msgutil.NMsgCode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteEvaluationConversion extends BaseMsg {
    int type;
    String converid;
    /**
     * Varargs array from the constructor, left null by the no-argument constructor.
     */
    NtEvaluation[] evaluation;
    String remark;

    public static class NtOption {
        public String content = "";
        public int score = 0;
        public String optionid = "";
    }

    public static class NtEvaluation {
        public String itemid = "";
        public String title = "";
        public String content = "";
        public int rank = 0;
        public int optiontype = 0;
        public String result = "";
        public ArrayList<String> option = new ArrayList<>();
    }

    public RemoteEvaluationConversion() {
    }

    public RemoteEvaluationConversion(String converid, int type, String remark, NtEvaluation... evaluation) {
        this.converid = converid;
        this.type = type;
        this.evaluation = evaluation;
        this.remark = remark;
    }

    @Override
    public String createMsg4Send() {
        // The code is set before serialisation, so it is in place even if building the JSON fails.
        this.m = NMsgCode.remoteEvaluationConverstion;
        JSONObject submitmsgCommonjson = null;
        try {
            submitmsgCommonjson = new JSONObject();
            submitmsgCommonjson.put("converid", this.converid);
            submitmsgCommonjson.put("type", this.type);
            submitmsgCommonjson.put("remark", this.remark);
            JSONArray jsonarray = new JSONArray();
            NtEvaluation[] ntEvaluationArr = this.evaluation;
            for (NtEvaluation item : ntEvaluationArr) {
                // Items with an empty itemid are left out of the array entirely.
                if (!item.itemid.isEmpty()) {
                    JSONObject subobj = new JSONObject();
                    JSONArray optarray = new JSONArray();
                    subobj.put("itemid", item.itemid);
                    subobj.put("title", item.title);
                    subobj.put("content", item.content);
                    subobj.put("optiontype", item.optiontype);
                    subobj.put("rank", item.rank);
                    subobj.put("result", item.result);
                    JSONArray optjsonarry = new JSONArray();
                    // With empty content the option array holds a single empty string. Otherwise
                    // the first option entry is parsed as a JSON object string, so option must
                    // then be non-empty and hold valid JSON.
                    if (TextUtils.isEmpty(item.content)) {
                        optjsonarry.put("");
                    } else {
                        JSONObject optobj = new JSONObject(item.option.get(0));
                        optjsonarry.put(optobj);
                    }
                    subobj.put("option", optjsonarry);
                    jsonarray.put(subobj);
                }
            }
            // Any exception above, including a null evaluation array, skips this put, and
            // ntEvaluation then gets an object with no evaluation key.
            submitmsgCommonjson.put("evaluation", jsonarray);
        } catch (Exception e) {
        }
        return super.ntEvaluation(submitmsgCommonjson);
    }
}
