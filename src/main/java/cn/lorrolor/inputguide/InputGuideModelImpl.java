/*
 * Fetches guide questions for one keyword from the AI server on a pool thread and hands them to
 * the presenter. requestGuide runs the GET, parseSuccessResult turns a code-200 JSON body into an
 * InputGuideBean for getBridge().onGuideResult, and the bridge is released once the response is
 * handled. run() only schedules requestGuide, which schedules its own task, so the request happens
 * two pool hops later.
 */
package cn.lorrolor.inputguide;

import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.inputguide.baseimpl.BaseModleImpl;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InputGuideModelImpl
        extends BaseModleImpl<InputGuideContract.InputGuidePresenter>
        implements InputGuideContract.InputGuideModel<InputGuideContract.InputGuidePresenter>, Runnable {

    private String mKeyword;

    private static final String TEST_RESULT = "{\"code\": 0,\"msg\": \"success\",\"data\": {\"guideList\": [" +
            "{\"order\": \"1\",\"question\": \"在不在?\",\"question_id\": \"111\",\"kbName\": \"售后库\"}, " +
            "{\"order\": \"2\",\"question\": \"在不?\",\"question_id\": \"222\",\"kbName\": \"售后库\"}, " +
            "{\"order\": \"3\",\"question\": \"卧槽, 到底在不在?\",\"question_id\": \"333\",\"kbName\": \"售后库\"}" +
            "]}}";

    public InputGuideModelImpl(InputGuideContract.InputGuidePresenter presenter, String keyword) {
        super(presenter);

        mKeyword = keyword;
    }

    @Override
    public void requestGuide() {
        // The HTTP call and the presenter callback both happen on this pool thread, not the UI
        // thread.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                Map result = NHttpUitls.getInstance().doGet(makeGuideUrl(), makeGuideParamsMap(mKeyword));
                // A "10" key means a response body is present; either way the bridge is released
                // after handling, so each request yields at most one onGuideResult.
                if (result != null) {
                    if (result.containsKey("10")) {
                        NLogger.t("输入引导").d("输入引导请求的数据：%s", result.get("10"));
                        parseSuccessResult((String) result.get("10"));
                        releaseBridge();
                    } else {
                        NLogger.t("输入引导").d("输入引导请求失败！");
                        releaseBridge();
                    }
                }
            }
        });
    }

    @Override
    public void run() {
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                requestGuide();
            }
        });
    }

    private String makeGuideUrl() {
        String ai_server = (String) SDKCoreManager.getInstance().getServer("输入引导").get("ai_server");

        String url = ai_server + "/guide";
        NLogger.t("输入引导").d("输入引导的url：%s", url);
        return url;
    }

    /**
     * The keyword travels as "question"; the robot, session, sender and site values are read from
     * shared SDK state at request time.
     */
    private Map<String, String> makeGuideParamsMap(String keyword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("question", keyword);

        //robotId
        params.put("robotId", NSDKMsgUtils.getInstance().getConversationManager().waiterId);

        //sessionId
        params.put("sessionId", GlobalUtilFactory.getGlobalUtil().converId);

        //senderId
        params.put("senderId", GlobalUtilFactory.getGlobalUtil().getMachineId());

        //siteid
        params.put("siteid", GlobalUtilFactory.siteId);

        NLogger.t("输入引导").i(params.toString());
        return params;
    }

    private void parseSuccessResult(String result) {
        try {
            JSONObject jsonResult = new JSONObject(result);

            int code = jsonResult.optInt("code");
            // Only code 200 is accepted; other codes, a missing data object or an empty guideList
            // produce no callback.
            if (code == 200) {

                JSONObject dataObject = jsonResult.optJSONObject("data");
                if (dataObject != null) {
                    JSONArray guideList = dataObject.optJSONArray("guideList");
                    if (guideList != null && guideList.length() > 0) {
                        // The bean keeps mKeyword so the adapter highlights against the keyword
                        // that was requested, and questions keep array order; a missing "question"
                        // adds "" via optString.
                        InputGuideBean bean = new InputGuideBean(mKeyword, new ArrayList<String>());
                        String question;
                        JSONObject singleObject;
                        for (int i = 0; i < guideList.length(); i++) {
                            singleObject = guideList.getJSONObject(i);
                            question = singleObject.optString("question");
                            bean.getGuideList().add(question);
                        }

                        getBridge().onGuideResult(bean);
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON is printed and dropped, and no callback is made.
            e.printStackTrace();
        }
    }
}
