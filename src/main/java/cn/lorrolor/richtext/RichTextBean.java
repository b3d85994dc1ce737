/*
 * Turns a message string into a JSON array of rendering blocks, each with text, textSize and,
 * where present, a textStyles string. Content that is not a JSON object, or that does not contain
 * the word blocks, becomes one 14-size block whose style range spans the whole text. A JSON object
 * with a blocks array becomes one entry per block, sized by its header type and carrying the first
 * entity's type plus an image src or link url. isJsonObject chooses between the two paths by
 * test-parsing the content.
 */
package cn.lorrolor.richtext;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function  消息类型转换
 */
public class RichTextBean{

    /**
     * Returns null for empty input, for an empty blocks array, and for any exception outside the
     * per-entity handling; otherwise it returns one entry per output block.
     */
    public JSONArray parseRichText(String content) {
        try {
            if (TextUtils.isEmpty(content)){
                return null;
            }
            // The substring test is loose: a JSON object whose text merely mentions "blocks" still
            // enters the block path, where getJSONArray throws and the method returns null.
            if (!content.contains("blocks") || !isJsonObject(content)) {
                JSONArray jArray = new JSONArray();
                JSONObject jo = new JSONObject();
                String text;
                // A JSON object with a "message" field shows that field's text, or an empty string
                // if the word appears only elsewhere. Any other content is shown verbatim, JSON
                // included.
                if (content.contains("message") && isJsonObject(content))
                {
                    Log.i("sysmsg",content);
                    text = new JSONObject(content).optString("message", "");
                    jo.put("text", text);
                }else {
                    jo.put("text", content);
                    text = content;
                }
                JSONArray jArray2 = new JSONArray();
                JSONObject jostyle = new JSONObject();
                // The single style range covers the whole text. For "hello" it is offset 0, length
                // 5, and textStyles holds that array as a string, not a nested array.
                jostyle.put("offset", 0);
                jostyle.put("length", text.length());
                jArray2.put(jostyle);
                // This path sets no richType or data keys, unlike the block path.
                jo.put("textSize", 14);
                jo.put("textStyles", jArray2.toString());
                jArray.put(jo);
                return jArray;
            }else{
                JSONObject json = new JSONObject(content);
                JSONArray textList = json.getJSONArray("blocks");
                if (textList.length() == 0) {
                    return null;
                }
                JSONArray resultArray = new JSONArray();
                int textLength = textList.length();
                for (int i = 0; i < textLength; i++) {
                    JSONObject richtext = new JSONObject();
                    JSONObject block = textList.getJSONObject(i);
                    String text = block.optString("text");
                    String richType = "";
                    String richContent = "";
                    String type = block.optString("type");
                    int textSize;
                    // Header levels one to six map to 22, 20, 18, 16, 14 and 12; unstyled and
                    // unknown types use 14.
                    if ("unstyled".equals(type)) {
                        textSize = 14;
                    } else if ("header-one".equals(type)) {
                        textSize = 22;
                    } else if ("header-two".equals(type)) {
                        textSize = 20;
                    } else if ("header-three".equals(type)) {
                        textSize = 18;
                    } else if ("header-four".equals(type)) {
                        textSize = 16;
                    } else if ("header-five".equals(type)) {
                        textSize = 14;
                    } else if ("header-six".equals(type)) {
                        textSize = 12;
                    } else {
                        textSize = 14;
                    }
                    JSONArray styleList;
                    // A block without inlineStyleRanges gets no textStyles key at all.
                    if (block.has("inlineStyleRanges")) {
                        styleList = block.getJSONArray("inlineStyleRanges");
                    } else {
                        styleList = null;
                    }
                    if (block.has("entityRanges")) {
                        try {
                            JSONArray entityList = block.getJSONArray("entityRanges");
                            // Only the first entity range counts. Its numeric key is looked up in
                            // entityMap as a string, so key 3 reads entityMap["3"].
                            if (entityList.length() != 0) {
                                JSONObject entityJson = entityList.getJSONObject(0);
                                int keyId = entityJson.optInt("key");
                                JSONObject richJson = json.getJSONObject("entityMap").getJSONObject("" + keyId);
                                richType = richJson.optString("type");
                                // Entity types other than image and link keep richType but leave
                                // data empty.
                                if ("image".equals(richType)) {
                                    richContent = richJson.getJSONObject("data").optString("src");
                                } else if ("link".equals(richType)) {
                                    richContent = richJson.getJSONObject("data").optString("url");
                                }
                            }
                        } catch (Exception e) {
                            // A broken entity lookup is caught here, so the block is still
                            // emitted, with richType possibly set but data empty.
                            e.printStackTrace();
                        }
                    }
                    richtext.put("text", text);
                    richtext.put("textSize", textSize);
                    if (styleList != null) {
                        richtext.put("textStyles", styleList.toString());
                    }
                    richtext.put("richType", richType);
                    richtext.put("data", richContent);
                    resultArray.put(richtext);
                }
                return resultArray;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Test-parses the whole string, so a JSON array or any non-object text returns false.
     */
    private static boolean isJsonObject(String content) {
        try {
            new JSONObject(content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
