/*
 * Stores key-value settings as JSON text inside TEXT columns of an SQLite table named config. The
 * first construction opens the database into a static handle that every instance shares, and
 * inserts a row with _id 0 if the table is empty. setConfigDBKeyName picks the column that later
 * calls use, so it must be called before any put or get. Each put reads that column's JSON through
 * getJson, changes one key and writes the whole object back to row 0. Each get parses the same
 * column and falls back to a default when the key is absent.
 */
package cn.lorrolor.dbcenter.configdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lorrolor.dbcenter.DbCreatHelper;

import org.json.JSONObject;

public class NtConfigDbHelper {

    private volatile static NtConfigDbHelper instance = null;

    private static SQLiteDatabase writableDatabase;

    public static final String CONFIG_DB_NAME = "config";
    
    public static final String UPLOAD_PUSH_ENABLE = "UPLOAD_PUSH_ENABLE";

    private String configDBKeyName;
    /**
     * 唯一指定
     */
    public static NtConfigDbHelper getInstance() {
        // The JVM creates the holder's instance on first access of the holder class; the public
        // constructor can still make other instances, and they all share the static database
        // handle.
        return NtConfigDbHelperHolder.sInstance;
    }

    private static class NtConfigDbHelperHolder {
        private static final NtConfigDbHelper sInstance = new NtConfigDbHelper();
    }

    public NtConfigDbHelper() {
        // Only a construction that finds the handle null opens the database. If opening throws,
        // the exception is printed and the handle stays null, so the next construction tries
        // again.
        if (writableDatabase == null) {
            Cursor cursor = null;
            try {
                DbCreatHelper dbCreatHelper = new DbCreatHelper(CONFIG_DB_NAME, 2, getCreateConfigSql());
                writableDatabase = dbCreatHelper.getWritableDatabase();
                cursor = writableDatabase.query(CONFIG_DB_NAME, null, null, null, null, null, null);
                // An empty table gets a row with _id 0, which is the row every put updates;
                // without that row the updates match nothing and no value is stored.
                if (!(cursor.moveToNext())) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_id", 0);
                    writableDatabase.insert(CONFIG_DB_NAME, null, contentValues);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public void setConfigDBKeyName(String configDBKeyName) {
        this.configDBKeyName = configDBKeyName;
    }

    public void putInt(String key, int value) {
        try {
            JSONObject jsonObject = getJson();
            jsonObject.put(key, value);
            ContentValues contentValues = new ContentValues();
            // The column name comes from setConfigDBKeyName; while it is still null, toString
            // throws, the empty catch drops the exception and nothing is written.
            contentValues.put(configDBKeyName.toString(), jsonObject.toString());
            writableDatabase.update(CONFIG_DB_NAME, contentValues, "_id = ?", new String[]{"0"});
        } catch (Exception e) {
        }
    }

    public void putString(String key, String value) {
        try {
            JSONObject jsonObject = getJson();
            jsonObject.put(key, value);
            ContentValues contentValues = new ContentValues();
            contentValues.put(configDBKeyName.toString(), jsonObject.toString());
            writableDatabase.update(CONFIG_DB_NAME, contentValues, "_id = ?", new String[]{"0"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getInt(String key) {
        JSONObject jsonObject = getJson();
        // optInt gives 0 for a missing key, and also when the column could not be read, because
        // getJson then returns an empty object.
        return jsonObject.optInt(key);
    }

    public int getInt(String key, int defalut) {
        JSONObject jsonObject = getJson();
        return jsonObject.optInt(key, defalut);
    }

    public String getString(String key) {
        JSONObject jsonObject = getJson();
        // optString gives an empty string for a missing key.
        return jsonObject.optString(key);
    }

    public String getString(String key, String defult) {
        JSONObject jsonObject = getJson();
        return jsonObject.optString(key, defult);
    }

    // 读取当前键名对应列中保存的 JSON，读取失败时返回空对象
    private JSONObject getJson() {
        Cursor cursor = null;
        try {
            // Selects only the chosen column from every row and reads the first row. An empty
            // table, a null column value or unparsable text all end in the catch, which returns an
            // empty object.
            cursor = writableDatabase.query(CONFIG_DB_NAME, new String[]{configDBKeyName.toString()}, null, null, null, null, null);
            cursor.moveToNext();
            String jsonString = cursor.getString(0);
            JSONObject jsonObject = new JSONObject(jsonString);
            return jsonObject;
        } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            return jsonObject;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 创建config数据表的 Sql 语句
     */
    private static String getCreateConfigSql() {
        // Each TEXT column can hold the JSON document for one configDBKeyName value. _id is
        // autoincrement, but the constructor inserts the value 0 explicitly.
        return "create table if not exists " + CONFIG_DB_NAME +
                "(_id integer primary key autoincrement," +
                "callback TEXT," +
                "token TEXT," +
                "ntid TEXT," +
                "app TEXT," +
                "localConfig TEXT," +
                "NMachineid TEXT," +
                "chatwindowsettings TEXT," +
                "saveServer TEXT," +
                "ntloginuserinfo TEXT," +
                "UPLOAD_PUSH TEXT," +
                "ENABLE_INPUT_GUIDE TEXT," +
                "sdkParamData TEXT" +
                ")";
    }


    public void putBoolean(String s, boolean b) {
        try {
            JSONObject jsonObject = getJson();
            jsonObject.put(s, b);
            ContentValues contentValues = new ContentValues();
            contentValues.put(configDBKeyName.toString(), jsonObject.toString());
            writableDatabase.update(CONFIG_DB_NAME, contentValues, "_id = ?", new String[]{"0"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getBoolean(String s, boolean b) {

        JSONObject jsonObject = getJson();
        // Returns b when the key is absent or its value cannot be read as a boolean.
        return jsonObject.optBoolean(s, b);
    }

}
