/*
 * Builds a file message body by putting url, name and size into an NJSONObject and returning its
 * toString(); any exception is printed and yields an empty string.
 */
package cn.lorrolor.conversation.msgbean;

import cn.lorrolor.conversation.msgutil.NJSONObject;

/**
 *
 * @Description 封装一个文件消息体
 */

public class NFileMsg {
	
	public NFileMsg(){
		
	}
	
	public String createFileMsg(String fileUrl,String fileName,String fileSize){


    	String fileMsg="";
		try {
			NJSONObject pictureMsg=new NJSONObject();
			pictureMsg.put("url", fileUrl);
			pictureMsg.put("name", fileName);
			pictureMsg.put("size", fileSize);
			fileMsg=pictureMsg.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileMsg;
	}

}
