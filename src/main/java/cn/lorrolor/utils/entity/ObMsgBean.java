/*
 * Holds a message type code, a path string and a list of payload objects. Because setType empties
 * the list, callers must set the type first and then add items with setMsg. getMsg returns the
 * live list itself, so changes made through it change this bean.
 */
package cn.lorrolor.utils.entity;

import java.util.ArrayList;

public class ObMsgBean {
    public static int CHAT_ADAPTER = 100;
    public static int CHAT_AVATAR = 101;
    public static int CHAT_BUBBLE = 102;
    public static int CHAT_VIDEO = 103;
    public static int CHAT_VIDEO_TIME = 107;
    public static int CHAT_VOICE_RECO = 104;
    public static int CHAT_ROBOT_CHANGE = 105;
    public static int CHAT_PHOTO_CHANGE = 106;
    public int getType() {
        return type;
    }

    // 设置类型时会清空已有数据
    public void setType(int type) {
        this.cleanData();
        this.type = type;

    }
    /**
     * Resets the type to 0 as well, but setType overwrites that right after.
     */
    private void cleanData(){
        this.type = 0;
        list.clear();

    }
    int type;

    String path = "";

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 添加一条数据
     */
    public void setMsg(Object object) {
        list.add(object);
    }

    /**
     * 返回已添加的数据
     */
    public ArrayList<Object> getMsg(){
        return this.list;
    }
    /**
     * Starts empty, is never null, and accepts any object, null included.
     */
    private ArrayList<Object> list = new ArrayList<>();
}
