/*
 * Persists chat messages and per-template and per-waiter conversation summaries in SQLite through
 * the DbCreatHelper handed to getInstance, with table names taken from NDbManger. saveMsg and
 * saveLastMsg first probe with a checkNewMsg overload and then either insert a row or hand off to
 * upDateMsg or upDateLastMsg. selectMsg pages messages for one recipient, newest first, and
 * selectLastMsg lists the summary table chosen by the global hasBeenListType. Every method catches
 * its own exceptions and prints them, so callers get no exception; they see null, an unchanged
 * table, or a default boolean instead.
 */
package cn.lorrolor.dbcenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class XNDbHelper {

    /**
     * Holds the most recently built helper; getInstance overwrites it on every call.
     */
    private static XNDbHelper helper = null;
    /**
     * Source of the readable and writable databases; every query and write in this class goes
     * through it.
     */
    private DbCreatHelper db = null;

    private XNDbHelper(DbCreatHelper helper) {
        this.db = helper;
    }


    /**
     * Each call builds a new helper around the given DbCreatHelper and stores it, so the returned
     * object is bound to the argument of that call, not to any earlier one.
     */
    public static XNDbHelper getInstance(DbCreatHelper helper) {
        XNDbHelper.helper = null;
        XNDbHelper.helper = new XNDbHelper(helper);
        return XNDbHelper.helper;
    }

    /**
     * 存储单条聊天消息（converId会话id必须有）
     */
    public void saveMsg(String info){

        try{
            // An empty or null string is ignored without touching the database; text that is not
            // valid JSON throws inside the try and is only printed.
            if (!TextUtils.isEmpty(info)){
                JSONObject infoJs = new JSONObject(info);
                NLogger.t("存消息").json(infoJs.toString());
                // The order of these ten values must match the column list in the insert below:
                // userId goes to fromUser, toUsers to toUser, converId to conversionId, and so on.
                // optString turns a missing key into an empty string instead of failing.
                Object[] args = {
                        infoJs.optString("userId"),									//发件人
                        infoJs.optString("toUsers"),									//收件人
                        infoJs.optString("converId"),								//会话id
                        infoJs.optString("msgTime"),								//消息时间
                        infoJs.optString("msgId"),									//消息id
                        infoJs.optString("msgContent"),								//消息内容
                        infoJs.optString("msgType"),									//消息类型
                        infoJs.optString("superMsgType"),							//消息的主类型
                        infoJs.optString("msgStatus"),								//消息状态
                        infoJs.optString("waiterId")
                };
                SQLiteDatabase ndb = db.getWritableDatabase();
                String tableName = NDbManger.getInstance().getTableName();
                // An existing row is detected by msgID alone, so a second save of the same msgId
                // does not insert a duplicate row.
                if(checkNewMsg(infoJs.optString("msgId"))){
                    //新消息
                    ndb.execSQL("insert into " + tableName + "(fromUser,toUser,conversionId,msgTime,msgID,msgContent,msgType,superMsgType,msgStatus,waiterId)values(?,?,?,?,?,?,?,?,?,?)", args);
                    NLogger.t("存消息").i("......新消息存储.....");
                }else{
                    //老消息，更新
                    upDateMsg(info);
                    NLogger.t("存消息").i("......老消息更新......");
                }
            }

        }catch(Exception xe){

            xe.printStackTrace();

        }
    }

    /**
     * 修改消息内容
     */
    public void upDateMsg(String info){

        try{
            if(!TextUtils.isEmpty(info)){
                JSONObject infoJs = new JSONObject(info);
                String msgContent = infoJs.optString("msgContent");				//消息内容
                String msgId = infoJs.optString("msgId");						//消息id

                SQLiteDatabase ndb=db.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("msgContent", msgContent);
                // When no row has this msgID, the update changes nothing and reports no error.
                ndb.update(NDbManger.getInstance().getTableName(), values, "msgID=?", new String[]{msgId});
            }
        }catch(Exception xe){
            xe.printStackTrace();

        }
    }

    /**
     * 存储最后一条消息到模板列表和客服列表
     */
    public void saveLastMsg(String templateId,String templateName,String waiterId,String waiterName,
                            String lastMsgContent,String unread,String lastMsgTime,String mIcon){
        try{
            // An empty templateId skips both tables, even when waiterId is set.
            if (!TextUtils.isEmpty(templateId)){
                //存储客服ID列表-----------------------------------------
                Object[] args = {
                        templateId,									//templateID
                        templateName,								//模板名
                        lastMsgContent,								//最后一条消息内容
                        unread,										//未读消息个数
                        lastMsgTime,								//最后一条消息时间
                        mIcon										//头像
                };
                SQLiteDatabase ndb = db.getWritableDatabase();
                String tableName = NDbManger.getInstance().getCustListTableName();
                // The summary table keyed by templateId is handled first, then the waiter table
                // keyed by waiterId. Each one is inserted or updated on its own, so a row can be
                // new in one table and old in the other.
                if(checkNewMsg(templateId,tableName,true)){
                    //新消息
                    ndb.execSQL("insert into " + tableName + "(templateId,templateName,lastMsgContent,unReadMsgCount,lastMsgTime,templateIcon)values(?,?,?,?,?,?)", args);
                }else{
                    //老消息，更新
                    upDateLastMsg(templateId,tableName,lastMsgContent,lastMsgTime,1,true);
                }

                //存储客服名称列表-----------------------------------------
                Object[] nArgs = {
                        waiterId,									//waiterId
                        waiterName,									//waiterName
                        lastMsgContent,								//最后一条消息内容
                        unread,										//未读消息个数
                        lastMsgTime,								//最后一条消息时间
                        mIcon										//头像
                };
                tableName = NDbManger.getInstance().getWaiterListTableName();
                // An empty waiterId is still checked and inserted here; upDateLastMsg returns
                // early for an empty id, so only the insert path can write such a row.
                if(checkNewMsg(waiterId,tableName,false)){
                    //新消息
                    ndb.execSQL("insert into " + tableName + "(waiterId,waiterName,lastMsgContent,unReadMsgCount,lastMsgTime,templateIcon)values(?,?,?,?,?,?)", nArgs);
                }else{
                    //老消息，更新
                    upDateLastMsg(waiterId,tableName,lastMsgContent,lastMsgTime,1,false);
                }
            }

        }catch(Exception xe){

            xe.printStackTrace();

        }
    }

    private boolean checkConverID(String converId){
        //本地会话id存储在全局变量里面
        if(converId.trim().length() == 0){
            return false;
        }
        if(converId.equals(GlobalUtilFactory.getGlobalUtil().converId)){
            return false;
        }

        return true;
    }

    /**
     * 分批次返回，一页消息返回
     * @param target 客服ID
     * @param limit
     * @param lastTime
     */
    public List<JSONObject> selectMsg(String target,int limit,long lastTime){

        NLogger.t("取消息").i("数据库取消息step1,target：%s；lastTime：%s；ntid：%s；uid：%s",target,lastTime,
                SDKCoreManager.getInstance().getNtid(),SDKCoreManager.getInstance().getUserId());

        List<JSONObject> jsonList = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase ndb = db.getReadableDatabase();
            if(!TextUtils.isEmpty(target)){
                // lastTime 0 means no time bound and returns the newest page; otherwise only rows
                // older than lastTime are returned. lastTime is a long, so adding it straight into
                // the SQL text can only add digits and a sign.
                String timeSql = lastTime == 0 ? " where toUser =? and msgType IN (?,?,?,?,?,?)"
                        : " where toUser =? and msgType IN (?,?,?,?,?,?)" + " and msgTime < " + lastTime;

                // The first bound value fills toUser; the next six fill the IN list of msgType
                // codes. Rows are sorted by msgTime descending and capped at limit, so a caller
                // can pass the smallest msgTime of one page as lastTime to get the next page.
                cursor = ndb.rawQuery("select * from " + NDbManger.getInstance().getTableName() +
                        timeSql + " order by msgTime desc" +
                        " limit "+ limit + " offset 0", new String[]{target,
                        String.valueOf(11),
                        String.valueOf(12),
                        String.valueOf(13),
                        String.valueOf(15),
                        String.valueOf(14),
                        String.valueOf(17)
                });

                jsonList = new ArrayList<JSONObject>();
                // Tracks msgIDs already added, so that repeated rows in this page appear only
                // once. A page can therefore hold fewer than limit entries.
                List<String> ids = new ArrayList<>();

                if(cursor != null && cursor.getCount() > 0){

                    while (cursor.moveToNext()) {
                        //sql字段
                        String msgType = cursor.getString(cursor.getColumnIndex("msgType"));				//消息类型
                        String msgID = cursor.getString(cursor.getColumnIndex("msgID"));					//消息id
                        String msgContent = cursor.getString(cursor.getColumnIndex("msgContent")) ;		//消息内容
                        String fromUser = cursor.getString(cursor.getColumnIndex("fromUser"))  ;			//发送者
                        String toUser = cursor.getString(cursor.getColumnIndex("toUser"))  ;				//接收者
                        String converId = cursor.getString(cursor.getColumnIndex("conversionId"));		//会话id
                        String superMsgType = cursor.getString(cursor.getColumnIndex("superMsgType"));	//消息分类
                        String msgStatus = cursor.getString(cursor.getColumnIndex("msgStatus"));			//状态
                        String waiterId = cursor.getString(cursor.getColumnIndex("waiterId"));
                        try {
                            // A row whose msgTime is not a number is skipped; the rest still load.
                            long msgTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("msgTime")));			    //时间
                            //处理消息数据
                            JSONObject json = new JSONObject();
                            json.put("msgType",msgType);
                            json.put("msgContent",msgContent);
                            json.put("msgId",msgID);
                            json.put("userId",fromUser);
                            json.put("toUsers",toUser);
                            json.put("converId",converId);
                            json.put("msgTime",msgTime);
                            json.put("superMsgType",superMsgType);
                            json.put("msgStatus",msgStatus);
                            json.put("waiterId",waiterId);
                            
                            // Example: three rows with msgIDs a, b and a give a list of two
                            // entries, a and b, kept in query order.
                            if(!ids.contains(msgID)){
                                jsonList.add(json);
                                ids.add(msgID);
                            }

                            NLogger.t("取消息").i("数据库取消息step2,result：%s",json.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    NLogger.t("取消息").i("数据库取消息step3,size：%s",jsonList.size());
                }else{
                    // No matching rows gives null, not an empty list. An empty target gives null
                    // as well, because jsonList is never assigned in that case.
                    jsonList = null;
                }
            }

        }catch(Exception e){
            e.printStackTrace();
            // Any failure outside the per-row try, such as opening the database or running the
            // query, also returns null. The finally block still closes the cursor.
            return null;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return jsonList ;
    }

    /**
     * 获取最后一条消息
     */
    public List<JSONObject> selectLastMsg(){
        List<JSONObject> lastMlist = null;
        Cursor cursor = null;
        try{
            //首先判断当前是模板或者客服，查询不同表
            int type = GlobalUtilFactory.getGlobalUtil().hasBeenListType;
            String tableName;
            // Type 0 selects the template summary table; any other value selects the waiter table.
            if(type == 0){
                tableName = NDbManger.getInstance().getCustListTableName();
            }else{
                tableName = NDbManger.getInstance().getWaiterListTableName();
            }

            SQLiteDatabase ndb = db.getReadableDatabase();
            cursor = ndb.rawQuery("select * from " + tableName, null);

            lastMlist = new ArrayList<JSONObject>();

            if(cursor != null && cursor.getCount() > 0){

                while (cursor.moveToNext()) {

                    // Only the id and name pair for the active table is read; the other pair stays
                    // as empty strings in the output JSON.
                    String tempID = "";
                    String tempName = "";
                    String waiterId = "";
                    String waiterName = "";
                    if(type == 0){
                        tempID = cursor.getString(cursor.getColumnIndex("templateId"));						//templateId
                        tempName = cursor.getString(cursor.getColumnIndex("templateName"));					//templateName
                    }else{
                        waiterId = cursor.getString(cursor.getColumnIndex("waiterId")) ;					//waiterId
                        waiterName = cursor.getString(cursor.getColumnIndex("waiterName"));					//waiterName
                    }
                    String lastMsgContent = cursor.getString(cursor.getColumnIndex("lastMsgContent")) ;		//msgContent
                    // The count is read as a string and returned as one, in the same form that
                    // saveLastMsg and upDateLastMsg store it.
                    String unReadMsgCount = cursor.getString(cursor.getColumnIndex("unReadMsgCount"))  ;	//未读消息数量
                    String lastMsgTime = cursor.getString(cursor.getColumnIndex("lastMsgTime"))  ;			//lastMessageTime
                    String tempIcon = cursor.getString(cursor.getColumnIndex("templateIcon"))  ;			//templateIcon

                    try {
                        //处理消息数据
                        JSONObject json = new JSONObject();
                        json.put("templateId",tempID);
                        json.put("templateName",tempName);
                        json.put("waiterId",waiterId);
                        json.put("waiterName",waiterName);
                        json.put("lastMsgContent",lastMsgContent);
                        json.put("templateIcon",tempIcon);
                        json.put("lastMsgTime",lastMsgTime);
                        json.put("unReadMsgCount",unReadMsgCount);

                        NLogger.t("取消息").i("数据库取最后一条消息：%s", json.toString());

                        lastMlist.add(json);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                // An empty summary table yields null, matching the way selectMsg reports no rows.
                lastMlist = null;
            }

        }catch(Exception e){
            e.printStackTrace();
            return null;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return lastMlist ;
    }

    /**
     * 根据消息id修改状态
     * @param msgId
     * @param status
     */
    public void upDateMsg(String msgId,int status){
        // Only the stored msgContent changes: it must be a JSON object, and sendstatus is set
        // inside it. The columns, including msgStatus, are left as they were.
        NLogger.t("存消息").i("数据库更新消息状态msgId：%s；status：%s",msgId,status);
        Cursor cursor = null;
        try{
            SQLiteDatabase ndb = db.getWritableDatabase();
            // The writable database is opened before this check, so an empty msgId still opens it
            // but leaves it unchanged.
            if(TextUtils.isEmpty(msgId)){
                return;
            }

            cursor = ndb.rawQuery("select * from " + NDbManger.getInstance().getTableName() + " where msgID=?", new String[]{msgId});

            if(cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()) {
                    String msgContent = cursor.getString(cursor.getColumnIndex("msgContent")) ;
                    try {
                        // If the stored content is not a JSON object, this row is skipped and any
                        // others are still processed.
                        JSONObject mjson = new JSONObject(msgContent);
                        mjson.put("sendstatus",status);
                        msgContent = mjson.toString();
                        ContentValues values = new ContentValues();
                        values.put("msgContent", msgContent);
                        // The update matches by msgID rather than by cursor position, so every row
                        // sharing this msgId gets the content built from the row being read.
                        ndb.update(NDbManger.getInstance().getTableName(), values, "msgID=?", new String[]{msgId});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }catch(Exception xe){
            xe.printStackTrace();

        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }
    /**
     * 修改最后一条消息内容
     * @param tempId
     * @param lastMsgContent
     */
    public void upDateLastMsg(String tempId,String tableName,String lastMsgContent,String time,int type,boolean isTemplate){

        Cursor cursor = null;

        try{
            SQLiteDatabase ndb = db.getWritableDatabase();
            if(TextUtils.isEmpty(tempId)){
                return;
            }

            // isTemplate picks the key column: true uses templateId, false uses waiterId. The same
            // choice must be used in the update below, or the row would not be found.
            cursor = ndb.rawQuery("select * from " + tableName + " where " +
                    (isTemplate ? "templateId" : "waiterId") + "=?", new String[]{tempId});

            if(cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()) {
                    try{
                        ContentValues values = new ContentValues();
                        // The count is reset to "0" unless type is 2. With type 2, a stored count
                        // of "3" becomes "4". Any type other than 1 or 2 only resets the count and
                        // leaves the content and time as they are.
                        String count = "0";
                        if(type == 2){
                            // A count that is not numeric throws here, and the empty catch below
                            // skips that row without printing anything.
                            int cread = Integer.valueOf(cursor.getString(cursor.getColumnIndex("unReadMsgCount")));
                            count = "" + (cread+1);
                        }
                        if(type == 1 || type == 2){
                            values.put("lastMsgContent", lastMsgContent);
                            values.put("lastMsgTime", time);
                        }
                        values.put("unReadMsgCount", count);
                        ndb.update(tableName, values, (isTemplate ? "templateId" : "waiterId")+"=?", new String[]{tempId});

                    } catch (Exception e) {

                    }
                }

            }
        }catch(Exception xe){
            xe.printStackTrace();

        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }
    /**
     * 根据消息id删除单条消息
     * @param msgId
     */
    public boolean deleteMsg(String msgId){
        NLogger.t("存消息").i("数据库删除某一条消息msgId：%s；",msgId);
        try {
            SQLiteDatabase db1 = db.getWritableDatabase();
            // Removes every row whose msgID equals msgId; when nothing matches, the delete does
            // nothing and no error is reported.
            db1.delete(NDbManger.getInstance().getTableName(), "msgID=?",
                    new String[] { msgId });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }
    /**
     * 根据消息id检测是否有此消息
     * @param msgId
     */
    public boolean checkNewMsg(String msgId){
        // Starts as true, meaning no row exists, and stays true if the query throws. In that case
        // saveMsg takes the insert path.
        boolean bool = true;
        SQLiteDatabase ndb = db.getReadableDatabase();
        String tableName = NDbManger.getInstance().getTableName();
        // try-with-resources closes the cursor even when counting fails.
        try(Cursor cursor = ndb.rawQuery("select * from " + tableName + " where msgID=?", new String[]{msgId})) {
            if(cursor != null){
                if(cursor.getCount() > 0){
                    bool =  false ;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return bool ;
    }
    /**
     * 根据id去检测最后一条消息
     * @param id
     * @param tableName
     */
    public boolean checkNewMsg(String id,String tableName,boolean isTemplate){
        // Returns true only when no row has this id in the chosen key column.
        boolean bool = true;
        Cursor cursor = null;
        try{
            SQLiteDatabase ndb = db.getReadableDatabase();
            cursor = ndb.rawQuery("select * from " + tableName + " where " +
                    (isTemplate ? "templateId" : "waiterId") + "=?", new String[]{id});
            if(cursor != null){
                if(cursor.getCount() > 0){
                    bool =  false ;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            // A failed query returns false here, unlike the msgId overload, so saveLastMsg sends
            // the data to upDateLastMsg instead of inserting it.
            bool = false;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return bool ;
    }
}
