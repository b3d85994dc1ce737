/*
 * Holds picture message fields and builds a picture message body. createPicMsg uses none of the
 * fields: it puts the local filePath under "url", the remote fileUrl under "sourceurl", plus name
 * and size, and returns "" if building throws.
 */
package cn.lorrolor.conversation.msgbean;

import org.json.JSONObject;

/**
 *
 * @Description 封装一个图片消息体
 */

public class NPictureMsg {

	public String picturelocal;//供图片发送成功以后修改本地数据库适用

    public String picturesource;

	public String picturethumblocal;

	public String picturethumb;

    public String basemessage;

    public int isemotion;

	public String picturename;

	public String filesize;

	public String picturetype;
	
	public NPictureMsg(){
		
	}
	
	public String createPicMsg(String filePath,String fileUrl,String fileName,String fileSize){

    	String picMsg="";
		try {
			JSONObject pictureMsg=new JSONObject();
			pictureMsg.put("url", filePath);
			pictureMsg.put("sourceurl", fileUrl);
			pictureMsg.put("name", fileName);
			pictureMsg.put("size", fileSize);
			picMsg=pictureMsg.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return picMsg;
	}

}
