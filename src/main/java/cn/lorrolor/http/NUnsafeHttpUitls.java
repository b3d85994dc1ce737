/*
 * Sends HTTP and HTTPS requests through one shared instance and reports each outcome in a string
 * map, where key "10" holds the response body and key "20" holds an error message. The public do*
 * methods first check for an active network through the application context and only then call the
 * matching worker: form or JSON POST, GET, file download, or multipart upload. For https URLs,
 * each worker replaces the process-wide default socket factory and hostname verifier before
 * opening its connection, so every later HttpsURLConnection in the process inherits them too. A
 * 3xx reply makes a worker call itself again with the Location header.
 */
package cn.lorrolor.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 数据交互
 */
public class NUnsafeHttpUitls {
	
	/**
	 * Captured when the class initializes, before any worker installs its own verifier as the
	 * default, so checkVerify delegates to this earlier verifier and not back into itself.
	 */
	private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
	
	private NUnsafeHttpUitls(){
	}
	
	/**
	 * Holder class: the instance is created only when getInstance first touches this class, which
	 * the JVM does once and thread-safely.
	 */
	private static class XNHttpUitlsFactory{
		private static NUnsafeHttpUitls instance = new NUnsafeHttpUitls();
	}
	
	public static NUnsafeHttpUitls getInstance(){
		return XNHttpUitlsFactory.instance;
	}
	
	/**
	 * Hands back the shared instance in place of this object.
	 */
	public Object readResolve()  {
		return getInstance();
	}

	/**
	 * 数据 Post 方法
	 * @param url 访问地址
	 * @param param	参数Map
	 * @return 返回请求结果
	 */
	public Map<String, String> doPost(String url, Map<String, Object> param){
		// With no connection this returns an empty map, so callers must treat a map with neither
		// "10" nor "20" as offline.
		if(isNetWorkConnected(GlobalUtilFactory.appContext))
			return xnPost(url,param);
		else
			return new HashMap<String, String>();
	}

	/**
	 * 数据Post 方法
	 * @param url 请求地址
	 * @param fileParam 文件参数
	 * @param param 数据参数
	 * @return 请求结果
	 */
	public Map<String, String> doPostFile(String url, Map<String, File> fileParam, Map<String, String> param){
		// The offline result is an empty map here too; file streams are opened only inside
		// postImg.
		if(isNetWorkConnected(GlobalUtilFactory.appContext))
			return postImg(url,fileParam,param);
		else
			return new HashMap<String, String>();
	}
	
	/**
	 * Get 请求不含参数
	 * @param url 请求地址
	 * @return 请求结果
	 */
	public Map<String, String> doGet(String url){
		// A null parameter map means xnGet sends no token header.
		if(isNetWorkConnected(GlobalUtilFactory.appContext))
			return xnGet(url,null);
		else
			return new HashMap<String, String>();
	}

	/**
	 * Get 请求含有参数
	 * @param url 请求地址
	 * @return 请求结果
	 */
	public Map<String, String> doGet(String url, Map<String, String> param){
		// Only the "action" entry of param is read downstream, and it becomes the token header.
		if(isNetWorkConnected(GlobalUtilFactory.appContext))
			return xnGet(url,param);
		else
			return new HashMap<String, String>();
	}
	
	public File doGetFile(String url, File fileParam){
		// Returns null when offline, the same value xnGetFile returns on any failure.
		if(isNetWorkConnected(GlobalUtilFactory.appContext))
			return xnGetFile(url,fileParam);
		else
			return null;
	}

	/**
	 * xn请求方法
	 * @param url 请求地址
	 * @param param 请求参数Map
	 * @return 请求数据Map
	 */
	@SuppressWarnings("resource")
	protected Map<String, String> xnPost(String url, Map<String, Object> param) {
		// The "action" entry chooses the body: "json" or "form" sends the "param" entry's text
		// unchanged, and anything else URL-encodes every entry. A URL that starts with neither
		// "http:" nor "https:" leaves connection null, so the first setter throws and the catch
		// records a "20" entry.
		OutputStreamWriter out = null;
		BufferedReader in = null;
        StringBuilder result = new StringBuilder();
        Map<String, String> resultMap = new HashMap<String, String>();
        HttpURLConnection connection = null;
        try {  
        	if (url.startsWith("http:"))
        	{
        		 URL xnUrl = new URL(url);
                 connection = (HttpURLConnection) xnUrl
                         .openConnection();
        	}
        	else if(url.startsWith("https:"))
        	{
        		// Accepts whatever checkVerify accepts for the host the connection reaches.
        		HostnameVerifier hv=new HostnameVerifier() {
    				@Override
    				public boolean verify(String hostname, SSLSession session) {
    					return checkVerify(hostname,session);
    				}
    			};
        		X509TrustManager[] xtmArray = new X509TrustManager[] { new X509TrustManager() {  
        			@Override  
        			public X509Certificate[] getAcceptedIssuers() {  
        				return null;  
        			}  
        			@Override  
        			public void checkServerTrusted(  
        					java.security.cert.X509Certificate[] chain, String authType) {  
        			}  
        			@Override  
        			public void checkClientTrusted(  
        					java.security.cert.X509Certificate[] chain, String authType) {  
        			}  
        		} };  
        		
        		SSLContext context = null;
        		TrustManager[] tm = xtmArray;
        		context = SSLContext.getInstance("TLS");
        		// Passing null key and trust managers makes the context use the platform's default
        		// managers.
        		context.init(null, null, new SecureRandom());
    			if (context != null)
    			{
    				// This changes the default for the whole process, so it must come before
    				// openConnection below, which takes its factory from the defaults at creation.
    				HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    			}
    			// Also process-wide, so plain HttpsURLConnection users elsewhere in the app get
    			// this verifier as well.
    			HttpsURLConnection.setDefaultHostnameVerifier(hv);
        		HttpsURLConnection https = (HttpsURLConnection) new URL(url).openConnection();
        		connection = https;
        	}
            // Waits 10 s to connect and 20 s between reads, in milliseconds.
            connection.setConnectTimeout(1000*10);
            connection.setReadTimeout(1000*20);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);

            // param is dereferenced here before the null check further down, so a null map throws
            // and comes back as a "20" entry.
            if("json".equals(param.get("action"))){
            	connection.setRequestProperty("Content-Type", "application/json");
            	// JSON requests also carry the token held by the SDK core manager.
            	connection.setRequestProperty("token", SDKCoreManager.getInstance().getToken());
            } else if ("form".equals(param.get("action"))) {
            	connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
            } else {
            	connection.setRequestProperty("Content-Type",
            			"application/x-java-serialized-object");
            }
            
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            out = new OutputStreamWriter(connection.getOutputStream(),"utf-8");
            StringBuilder requestData = new StringBuilder();
            if (param != null) {
            	if("json".equals(param.get("action")) || "form".equals(param.get("action"))){
            		// Only the "param" entry is sent; its toString() is written as-is, so the
            		// caller must already have built JSON or form text.
            		out.write(param.get("param").toString());
            	} else {
            		// Every entry, including "action" itself, becomes key=value& in HashMap
            		// iteration order; for example {a=1, b="x y"} yields "a=1&b=x+y&" before the
            		// trim.
            		for (Entry<String, Object> entry : param.entrySet()) {
                        requestData.append(entry.getKey()).append("=");
                        requestData.append(URLEncoder.encode(String
                                .valueOf(entry.getValue()), "UTF-8"));
                        requestData.append("&");
                    }
                    // Drops the trailing "&"; an empty map makes this deleteCharAt(-1) throw,
                    // which ends as a "20" entry.
                    requestData.deleteCharAt(requestData.length() - 1);
                    out.write(requestData.toString());
            	}
            }
            out.flush();
            // getResponseCode sends the buffered request if needed and blocks until the status
            // line arrives.
            int code = connection.getResponseCode();
            if(code==200)
            {
            	InputStream is = connection.getInputStream();
                in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int ch;
                // Reads one UTF-8 char at a time until end of stream; line breaks are kept.
                while ((ch = in.read()) != -1) {
                    result.append((char) ch);
                }
                // On success "10" is the only key in the map.
                resultMap.put("10", result.toString());
            }else{
                if(connection.getResponseCode()/100==3)
                {
                    String locationUrl = connection.getHeaderField("Location");
                    // The recursive call gets the same param map and builds a fresh connection;
                    // the finally block still closes this connection's streams after the return
                    // value is computed.
                    return xnPost(locationUrl,param);
                }
                else{
                	resultMap.put("20", "状态码　："+code);
                }
            }
            
            
        } catch (Exception e) {
        	// Any failure, including a bad URL, a timeout or a null param, is reported as a "20"
        	// entry; the exception is never rethrown.
        	e.printStackTrace();
        	resultMap.put("20", e.getLocalizedMessage());
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Each connection is disconnected here, including one that answered with a redirect.
            if (null != connection) {
                connection.disconnect();
            }
        }

        return resultMap;
    }


	/**
	 * GET with the same result keys as xnPost; only param's "action" value is used, and it goes
	 * out as the token header, so other entries never reach the server.
	 */
	protected Map<String, String> xnGet(String url, Map<String, String> param)
	{
		StringBuilder result = new StringBuilder();
		Map<String, String> resultMap = new HashMap<String, String>();
		BufferedReader in = null;
		DataOutputStream out = null;
		HttpURLConnection connection = null;
		try {
        	if (url.startsWith("http:"))
        	{
        		URL xnUrl = new URL(url);
        		connection = (HttpURLConnection) xnUrl
        				.openConnection();
        	}
        	else if(url.startsWith("https:"))
        	{
        		HostnameVerifier hv=new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return checkVerify(hostname,session);
					}
        		};
        		X509TrustManager[] xtmArray = new X509TrustManager[] { new X509TrustManager() {  
        			@Override  
        			public X509Certificate[] getAcceptedIssuers() {  
        				return null;  
        			}  
        			@Override  
        			public void checkServerTrusted(  
        		             java.security.cert.X509Certificate[] chain, String authType) {  
        			}  
        			@Override  
        			public void checkClientTrusted(  
        			     java.security.cert.X509Certificate[] chain, String authType) {  
        			 }  
        			} };  
        		
        		SSLContext context = null;
        		TrustManager[] tm = xtmArray;
        		context = SSLContext.getInstance("SSL");
        		context.init(null, null, new SecureRandom());
        		if (context != null)
        		{
        			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        		}
        		HttpsURLConnection.setDefaultHostnameVerifier(hv);
        		HttpsURLConnection https = (HttpsURLConnection) new URL(url).openConnection();
        		connection = https;
        	}
			//设置连接超时和读取超时
            connection.setConnectTimeout(1000*10);
            connection.setReadTimeout(1000*20);
            connection.setRequestMethod("GET");
            if(param!=null&&param.containsKey("action")){
            	connection.setRequestProperty("token", param.get("action"));
            }
            connection.setRequestProperty("Content-Type", "application/json");
			// connect() is not strictly needed before getResponseCode, which connects implicitly,
			// but it makes connection errors surface here.
			connection.connect();
			int code=connection.getResponseCode();
			if (code==200)
			{
				InputStream is = connection.getInputStream();
				in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int ch;
				while ((ch = in.read()) != -1) {
					result.append((char) ch);
				}
				resultMap.put("10", result.toString());
			}
			else
			{
				// getResponseCode is cached after the first call, so this repeats no network round
				// trip.
				if(connection.getResponseCode()/100==3)
				{
					String locationUrl = connection.getHeaderField("Location");
					return xnGet(locationUrl,param);
				}
				else
				{
					// The text "服务异常  " is followed by the status code, for example 500.
					resultMap.put("20", "服务异常  "+code);
				}
			}
		} catch (Exception e) {
			// The message is prefixed with "异常"; a null message gives "异常null".
			resultMap.put("20", "异常"+e.getMessage());
			e.printStackTrace();
		} finally {
			 if (null != out) {
	                try {
	                    out.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	            if (null != in) {
	                try {
	                    in.close();
	                } catch (IOException e) {
	                	e.printStackTrace();
	                }
	            }
	            if (null != connection) {
	                connection.disconnect();
	            }
		}
		return resultMap;
	}
	
	/**
	 * Downloads the body of a 200 reply into fileParam and returns that same File, or null on a
	 * non-200, non-3xx status or on any exception. The map filled on errors never leaves this
	 * method, so callers only see null.
	 */
	protected File xnGetFile(String url, File fileParam)
	{
		int file_size;
		Map<String, String> resultMap = new HashMap<String, String>();
		HttpURLConnection connection = null;
		try {
        	if (url.startsWith("http:"))
        	{
        		URL xnUrl = new URL(url);
        		connection = (HttpURLConnection) xnUrl
        				.openConnection();
        	}
        	else if(url.startsWith("https:"))
        	{
        		HostnameVerifier hv=new HostnameVerifier() {
							@Override
							public boolean verify(String hostname, SSLSession session) {
								return checkVerify(hostname,session);
							}
        		};
        		X509TrustManager[] xtmArray = new X509TrustManager[] { new X509TrustManager() {  
        		 		public X509Certificate[] getAcceptedIssuers() {  
        					return null;  
        				 }  
        				@Override  
        				public void checkServerTrusted(  
        		             java.security.cert.X509Certificate[] chain, String authType) {  
        				 }  
        				@Override  
        				public void checkClientTrusted(  
        		             java.security.cert.X509Certificate[] chain, String authType) {  
        				 }  
        		} };  
        		
        		SSLContext context = null;
        		TrustManager[] tm = xtmArray;
        		context = SSLContext.getInstance("SSL");
        		context.init(null, null, new SecureRandom());
        		if (context != null)
        		{
        			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        		}
        		HttpsURLConnection.setDefaultHostnameVerifier(hv);
        		HttpsURLConnection https = (HttpsURLConnection) new URL(url).openConnection();
        		connection = https;
        	}
			//设置连接超时和读取超时
            connection.setConnectTimeout(1000*10);
            connection.setReadTimeout(1000*20);
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type",
				"application/json");
			connection.connect();
			int code=connection.getResponseCode();
			if (code==200)
			{
				InputStream is = connection.getInputStream();
				// FileOutputStream truncates an existing file; a null fileParam throws here and
				// the method returns null.
				OutputStream os = new FileOutputStream(fileParam);
				byte buf[] = new byte[1024];
				// Copies up to 1024 bytes per read until read returns -1; for example, a 2500-byte
				// body takes writes of 1024, 1024 and 452 bytes.
				do {
					file_size = is.read(buf, 0, 1024);
					if(file_size==-1)
						break;
					os.write(buf, 0, file_size);
				} while (true);
				
				is.close();
				os.close();
			}
			else
			{
				if(connection.getResponseCode()/100==3)
				{
					String locationUrl = connection.getHeaderField("Location");
					// The same File is reused for the redirect, and whatever that call returns is
					// returned unchanged.
					return xnGetFile(locationUrl,fileParam);
				}
				else
				{
					resultMap.put("20", "超时异常");
				}
				// Clearing the reference here is what makes a non-200 outcome return null.
				fileParam = null;
			}
		} catch (Exception e) {
			resultMap.put("20", e.getLocalizedMessage());
			fileParam = null;
		} finally {
			if (null != connection) {
                connection.disconnect();
            }
		}
		return fileParam;
	}
	
	//校验主机名
	private boolean checkVerify(String hostname, SSLSession session)
	{
		// A hostname exactly equal to "wwww" is accepted without looking at the session; every
		// other name is checked by the verifier captured at class load.
		boolean ret=false;
		if(hostname.equals("wwww"))
			ret=true;
		else
			ret=DEFAULT_HOSTNAME_VERIFIER.verify(hostname, session);
		return ret;
	}
	
	
	/**
	 * 上传文件
	 * @param url 地址
	 * @param fileParam 文件参数
	 * @param param 参数
	 * @return 返回信息
	 */
	protected Map<String, String> postImg(String url, Map<String, File> fileParam, Map<String, String> param){
		// A random UUID per call separates the multipart parts; a redirect calls postImg again and
		// so gets a new boundary.
		final String boundary = UUID.randomUUID().toString();
		Map<String, String> resultMap = new HashMap<String, String>();
		try {
			HttpURLConnection connection = null;
        	if (url.startsWith("http:"))
        	{
        		URL xnUrl = new URL(url);
        		connection = (HttpURLConnection) xnUrl
        				.openConnection();
        	}
        	else if(url.startsWith("https:"))
        	{
        		// 确认主机名匹配
    		 	HostnameVerifier hv=new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return checkVerify(hostname,session);
					}
    		 	};
    		 	
    		 	X509TrustManager[] xtmArray = new X509TrustManager[] { new X509TrustManager() {  
    		 		public X509Certificate[] getAcceptedIssuers() {  
    		 			return null;  
    		 		}  
    		 		@Override  
    		 		public void checkServerTrusted(  java.security.cert.X509Certificate[] chain, String authType) {  
    		 		}  
    		 		@Override  
    		 		public void checkClientTrusted(  java.security.cert.X509Certificate[] chain, String authType) {  
    		 		}  
    		 		} };  
    		 	
    		 	SSLContext context = null;
    		 	TrustManager[] tm = xtmArray;
    		 	context = SSLContext.getInstance("TLS");
    		 	context.init(null, null, new SecureRandom());
    		 	if (context != null)
    		 	{
    		 		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    		 	}
    		 	HttpsURLConnection.setDefaultHostnameVerifier(hv);
    		 	HttpsURLConnection https = (HttpsURLConnection) new URL(url).openConnection();
    		 	connection = https;
        	}
			// Only a 15 s read timeout is set here; the connect timeout stays at the connection's
			// default.
			connection.setReadTimeout(15000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("connection", "keep-alive");
			connection.setRequestProperty("Charsert", "UTF-8");
			// The boundary sent in this header must match the one written between parts below, or
			// the server cannot split the body.
			connection.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);
			DataOutputStream ds = new DataOutputStream(
					connection.getOutputStream());
			// Each text field becomes a part, for example key k with value v gives "--B", then
			// Content-Disposition with name k, text/plain and 8bit headers, a blank line, then "v"
			// and CRLF, where B is the boundary.
			if(param != null){
				StringBuilder builder = new StringBuilder();
				for(Entry<String, String> info : param.entrySet()){
					builder.append("--");
					builder.append(boundary);
					builder.append("\r\n");
					builder.append("Content-Disposition: form-data; name=\""
							+ info.getKey() + "\"\r\n");
					builder.append("Content-Type: text/plain; charset="
		                    + "UTF-8" + "\r\n");
					builder.append("Content-Transfer-Encoding: 8bit" + "\r\n");
					builder.append("\r\n");
					builder.append(info.getValue());
					builder.append("\r\n");
				}
				// getBytes() with no argument encodes using the platform default charset.
				ds.write(builder.toString().getBytes());
			}
			// File parts follow the text parts; each header names the form field and the file's
			// own name and is followed by the raw file bytes.
			if(fileParam != null){
				for(Entry<String, File> info : fileParam.entrySet()){

					String filenameTemp = "Content-Disposition: form-data; name=\""
							+ info.getKey()
							+ "\"; filename=\""
							+ info.getValue().getName()
							+ "\"\r\n";
					String filenameTemp2 = "Content-Type: application/octet-stream; charset="
							+ "UTF-8" + "\r\n";

					StringBuilder builder = new StringBuilder();
					builder.append("--");
					builder.append(boundary);
					builder.append("\r\n");
					builder.append(filenameTemp);
					builder.append(filenameTemp2);
					builder.append("\r\n");
					ds.write(builder.toString().getBytes());
					// Each file is streamed through a 10 KB buffer, so large files are not loaded
					// into memory at once.
					InputStream is = new FileInputStream(info.getValue());
					byte[] buffer = new byte[1024 * 10];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						ds.write(buffer, 0, len);
					}
					is.close();
					// CRLF ends the file's content before the next boundary line.
					ds.write("\r\n".getBytes());

				}
			}
			// The closing delimiter is the boundary with "--" on both sides, which tells the
			// server no parts follow.
			byte[] end_data = ("--" + boundary + "--\r\n").getBytes();// 定义最后数据分隔线
			ds.write(end_data);
			ds.flush();

			/**
			 * 获取响应码 200=成功 当响应成功，获取响应的流
			 */
			int res = connection.getResponseCode();
			String str = "";
			InputStream is = null;
			if (res == 200) {
				is = connection.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader bufferedReader = new BufferedReader(isr);
				String inputLine = null;
				// readLine drops line terminators, so a multi-line reply comes back joined into
				// one string.
				while ((inputLine = bufferedReader.readLine()) != null) {
					str += inputLine;
				}
			} else if (connection.getResponseCode()/100==3){
				String location = connection.getHeaderField("Location");
				ds.close();
				connection.disconnect();
				return postImg(location,fileParam,param);
			}else{
				// Any other status is recorded as "超时异常", the same text used for a timeout.
				resultMap.put("20", "超时异常");
			}
			
			ds.close();
			// is is set only on a 200 reply, so "10" is added only for success.
			if (is != null) {
				is.close();
				resultMap.put("10", str.toString());
			}
			connection.disconnect();
		} catch (Exception e) {
			// The exception is not logged here; only its localized message reaches the caller.
			resultMap.put("20", e.getLocalizedMessage());
		}
		return resultMap;
	}
    
    /**
     * Builds a form-encoded string such as "a=1&b=2" from param, with each value URL-encoded in
     * the given charset name and the pairs in map iteration order. Errors are printed and what was
     * built so far is returned: an empty map returns an empty buffer after deleteCharAt(-1)
     * throws, and a null value or unknown charset stops the loop partway.
     */
    public static StringBuffer getRequestData(Map<String, String> param,String encode) {   
        StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息   
        try {   
            for(Map.Entry<String, String> entry : param.entrySet()){   
                stringBuffer.append(entry.getKey())   
                        .append("=")   
                        .append(URLEncoder.encode(entry.getValue(), encode))   
                        .append("&");   
            }   
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"   
        } catch (Exception e) {   
            e.printStackTrace();   
        }   
        return stringBuffer;   
    }
    
    /**
     * 网络判断
     * @param context 上下文环境
     * @return 是否可用
     */
    public static boolean isNetWorkConnected(Context context) {
        // A null context skips the lookup, logs, and reports no network.
        if (context != null) {    
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);    
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();    
            // No active network gives a null NetworkInfo and falls through to the log; an inactive
            // but present network returns false without logging.
            if (mNetworkInfo != null) {    
                return mNetworkInfo.isAvailable();    
            }    
        }
		NLogger.i("网络连接异常!");

        return false;    
    }  
}
