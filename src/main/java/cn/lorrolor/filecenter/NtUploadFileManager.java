/*
 * Uploads a local file as a multipart POST and returns one entry from the server's reply map,
 * which the comment describes as the download link. A single lazily created instance serves all
 * callers. The base URL is looked up per media type from SDKCoreManager, and a type-specific path
 * is appended. Picture, voice and video send the same form fields; FILE, an empty path and any
 * exception during the request all produce null.
 */
package cn.lorrolor.filecenter;

import android.text.TextUtils;

import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NtUploadFileManager {
    /**
     * Created on the first getInstance call.
     */
    private static NtUploadFileManager manager = null;

    public static NtUploadFileManager getInstance() {
        if (manager == null) {
            manager = new NtUploadFileManager();
        }
        return manager;
    }

    /**
     * FILE has no upload branch and yields null.
     */
    public enum FileType {
        PICTURE,
        VOICE,
        VEDIO,
        FILE
    }

    /**
     * 返回上传文件的下载链接
     */
    public String upLoadFile(String filePath, FileType type) {
        // A null or empty path returns null without any request.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        } else {
            File file = new File(filePath);
            // Only an existing zero-length file is rejected; a path that does not exist still goes
            // on to the request.
            if (file.exists() && file.length() <= 0) {
                return null;
            }
            // The form parts are the file under field "file" and the text field "path" set to
            // "/guest", shared by every branch.
            Map<String, File> stringFileMap = new HashMap<>();
            Map<String, String> stringMap = new HashMap<>();
            stringFileMap.put("file", file);
            stringMap.put("path", "/guest");
            switch (type) {
                //图片上传
                case PICTURE:
                    // The base URL is the file_server value of the server entry looked up by a
                    // media label; a base B gives B/file/image.
                    String fileService = (String) SDKCoreManager.getInstance().getServer("图片").get("file_server");
                    //上传文件地址
                    String filePathUrl = fileService + "/file/image";
                    try {
                        Map<String, String> map = NHttpUitls.getInstance().doPostFile(filePathUrl,
                                stringFileMap, stringMap);
                        NLogger.t("图片").i("文件服务器上传地址： %s", filePathUrl);
                        //服务器返回参数
                        NLogger.t("图片").i("文件服务器返回的数据： %s", map);
                        // Returns the reply's entry under key "10" as the method's result.
                        return map.get("10");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any request or logging failure prints the stack trace and returns null.
                        return null;
                    }

                //语音上传
                case VOICE:
                    String fileService2 = (String) SDKCoreManager.getInstance().getServer("语音").get("file_server");
                    // Voice uses the same form with the /file/voice path.
                    String filePathUrl2 = fileService2 + "/file/voice";
                    try {
                        Map<String, String> map = NHttpUitls.getInstance().doPostFile(filePathUrl2,
                                stringFileMap, stringMap);
                        NLogger.t("图片").i("文件服务器上传地址： %s", filePathUrl2);
                        //服务器返回参数
                        NLogger.t("语音").i("文件服务器返回的数据： %s", map);
                        return map.get("10");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }


                case VEDIO:
                    //视频上传
                    String fileService3 = (String) SDKCoreManager.getInstance().getServer("视频").get("file_server");
                    // A base B gives B/file/smallVideo?terminal=android.
                    String filePathUrl3 = fileService3 + "/file/smallVideo" + "?terminal=android";
                    try {
                        // Puts the same entries already set above, so the form is unchanged.
                        stringFileMap.put("file", file);
                        stringMap.put("path", "/guest");
                        Map<String, String> map = NHttpUitls.getInstance().doPostFile(filePathUrl3,
                                stringFileMap, stringMap);
                        NLogger.t("图片").i("文件服务器上传地址： %s", filePathUrl3);
                        //服务器返回参数
                        NLogger.t("视频").i("文件服务器返回的数据： %s", map);
                        return map.get("10");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                // Reached by FILE.
                default:
                    return null;
            }

        }

    }
}
