/*
 * Turns XML into flat key/value results. Two pull-parser methods take an InputStream or a String
 * and walk the parse events once. Each puts every element attribute and every non-blank text node
 * into one Map or JSONObject, so nesting is lost and a repeated key keeps its last value. A third
 * method builds a DOM from a stream and reads only flashserver entries into a name-to-url
 * JSONObject. None of the methods throw: failures are printed, and the caller gets null or
 * whatever was collected before the error.
 */
package cn.lorrolor.servercenter;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

/**
 *说明:XML解析工具
 **/
public class XmlParseUtil
{
    private static final String TAG = "XmlParseUtil";
    /**
     * @title 说明: 将XML文件或XML字符串输出成Map
     * @param object 可以是String 或InputStream 类型.
     */
    public static Map<String, String> pullFromXMLToMap(Object object){
        // Stays null until the parser reports START_DOCUMENT, and a null or unsupported input
        // returns before that point, so callers must be ready for null.
        Map<String, String> map = null;
        String key = null;
        if(object == null){
            Log.w(TAG, "pullFromXMLToMap failed! object is null!");
            return map;
        }
        InputStream is = null;
        try {
            if(object instanceof InputStream){
                is = (InputStream)object;
            }else if(object instanceof String){
                String xmlString = (String)object;
                // Escaping is all or nothing: if the string holds no "&amp;", every "&" is
                // escaped, so "a&b" becomes "a&amp;b". If any "&amp;" is present, the string is
                // left untouched.
                if(!xmlString.contains("&amp;")){
                    xmlString = xmlString.replace("&","&amp;");
                }
                is = new ByteArrayInputStream(xmlString.getBytes());
            }else{
                Log.w(TAG, "pullFromXMLToMap failed! object type must be InputStream or String!");
                return null;
            }
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例  
            parser.setInput(is, "utf-8");                 // 设置输入流 并指明编码方式  
            int eventType = parser.getEventType();
            // Single pass over the events. Each next() call moves the parser forward, so the loop
            // ends only at END_DOCUMENT or when an exception jumps to the catch.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        map = new HashMap<String, String>();
                        break;
                    case XmlPullParser.START_TAG:
                        // The remembered name is used by the next TEXT event and is not reset at
                        // END_TAG. In <a><b>x</b>y</a>, "y" is therefore stored under "b" and
                        // replaces "x".
                        key = parser.getName();
                        //循环遍历属性
                        for(int i = 0; i < parser.getAttributeCount() ; i++){
                            // Attributes of every element share the map with text values. <a
                            // id="1"><id>2</id></a> ends with id=2, because the text arrives after
                            // the attribute.
                            map.put(parser.getAttributeName(i).trim(), parser.getAttributeValue(i).trim());
                        }
                        break;
                    case XmlPullParser.TEXT:
                        String value = parser.getText();
                        if(value != null){
                            // Whitespace-only text between tags, such as indentation, is skipped
                            // so it does not overwrite the value of the last key.
                            if(value.trim().length() == 0){
                                break;
                            }
                            //解析特殊为符号:如：&amp以转换成原本的“&”
                            value = value.replace("&amp;", "&");
                            map.put(key.trim(), value.trim());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // The error is not rethrown. The loop stops and the keys read before the error are
            // still returned.
            e.printStackTrace();
        }finally{
            if(is != null){
                try {
                    // The stream is closed even when the caller passed it in, so it cannot be read
                    // again after this call.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * @title 说明: 将XML文件或XML字符串输出成JSONObject
     * @param object 可以是String 或InputStream 类型.
     */
    public static JSONObject pullFromXMLToJSON(Object object){
        // Same event walk and key rules as pullFromXMLToMap; only the result type differs.
        JSONObject map = null;
        String key = null;
        if(object == null){
            Log.w(TAG, "pullFromXMLToMap failed! object is null!");
            return map;
        }
        InputStream is = null;
        try {
            if(object instanceof InputStream){
                is = (InputStream)object;
            }else if(object instanceof String){
                String xmlString = (String)object;
                // Same all-or-nothing escaping as the String branch of pullFromXMLToMap.
                if(!xmlString.contains("&amp;")){
                    xmlString = xmlString.replace("&","&amp;");
                }
                is = new ByteArrayInputStream(xmlString.getBytes());
            }else{
                Log.w(TAG, "pullFromXMLToMap failed! object type must be InputStream or String!");
                return null;
            }
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(is, "utf-8");                 // 设置输入流 并指明编码方式
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        map = new JSONObject();
                        break;
                    case XmlPullParser.START_TAG:
                        key = parser.getName();
                        //循环遍历属性
                        for(int i = 0; i < parser.getAttributeCount(); i++){
                            map.put(parser.getAttributeName(i).trim(), parser.getAttributeValue(i).trim());
                        }
                        break;
                    case XmlPullParser.TEXT:
                        String value = parser.getText();
                        if(value != null){
                            if(value.trim().length() == 0){
                                break;
                            }
                            //解析特殊为符号:如：&amp以转换成原本的“&”
                            value = value.replace("&amp;", "&");
                            map.put(key.trim(), value.trim());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * @title 说明: 解析flashserver配置, 解析失败时返回null
     * @param is XML输入流
     */
    public static JSONObject parseXml(InputStream is)
    {
        // Null on any failure, including a flashserver without a name or url element, because that
        // null element is dereferenced and control lands in the catch.
        JSONObject jsonObject = null;
        try
        {
            //创建一个NodeList集合
            NodeList nl = null;
            //创建一个解析xml的工厂对象
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // 禁止DOCTYPE声明, 防止外部实体注入; 解析器不支持该特性时忽略
            try
            {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException ignored)
            {
            }
            //解析xml
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            Document doc = db.parse(is);

            //得到xml根元素
            Element root = doc.getDocumentElement();

            Log.i("test", "根标签：" + root.getNodeName());
            //得到xml结点下的子节点flashserver的列表
            nl = root.getElementsByTagName("flashserver");
            jsonObject = new JSONObject();
            //遍历xml下的所有子节点
            for (int i = 0; i < nl.getLength(); i++)
            {
                //得到flashserver结点
                Element SOAPEnvelopElememt = (Element) nl.item(i);
                String id = SOAPEnvelopElememt.getAttribute("id");

                // name and url come from the first matching descendant of this flashserver.
                Element envelopElement = (Element) SOAPEnvelopElememt.getElementsByTagName("name").item(0);
                String name = envelopElement.getTextContent();

                envelopElement = (Element) SOAPEnvelopElememt.getElementsByTagName("url").item(0);
                String url = envelopElement.getTextContent();

                envelopElement = (Element) SOAPEnvelopElememt.getElementsByTagName("use").item(0);
                // When a use element exists, the server is kept only if its text is exactly
                // "true", and its key gets a "@@" suffix: name A with url U gives {"A@@":"U"}. Any
                // other text drops the server. Without a use element, the plain name is the key.
                if(envelopElement!=null){
                    String use = envelopElement.getTextContent();
                    if(use!=null && use.equals("true"))
                    {

                        jsonObject.put(name+"@@", url);
                    }
                }else{
                    // A later entry with the same name overwrites an earlier one.
                    jsonObject.put(name,  url);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Discards entries already added, so a partly parsed document is never returned.
            jsonObject = null;
        }
        return jsonObject;
    }
}
