/*
 * Wraps Apache HttpClient POST requests to the server and returns each response body as a String.
 * The form helpers add identity fields to the caller's parameter list and resolve the action name
 * through UrlUtil.preUrl. Except on the login and check-number calls in receiveData, they attach
 * the X-Auth-Token and Scho-App-Info headers. A failed send returns the text "connection
 * interruption", and a non-200 status returns an empty body; the helpers that take a Context also
 * route status 801 to AppUtil.exitLogin and 811 to AppUtil.overdue. The diary methods send
 * multipart bodies and let exceptions propagate.
 */
package com.sylefen.manager.service;

import android.content.Context;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.util.AppUtil;
import com.sylefen.manager.util.UrlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

/**
 * 对http请求进行封装,并以字符串返回响应内容
 */
public class SendService {
	/**
	 * Each method below has a parameter with the same name, so inside those methods the caller's
	 * Context, not this field, is passed to AppUtil.
	 */
	public static Context context =null;
	
	/**
	 * Reads in 1024-char chunks using the platform default charset. A read error ends the loop and
	 * returns whatever was collected so far, and a null stream (left by the callers on a non-200
	 * status) yields "".
	 */
	public static String streamToString(InputStream is) {
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			char[] buffer = new char[1024];
			int len;
			try {
				while ((len = reader.read(buffer))!= -1) {
					line=new String(buffer,0,len);
					sb.append(line);
				}
			} catch (Exception e) { }
			return sb.toString();
		} else {
			return "";
		}
	}
	/**
	 * Adds a field to the caller's list before encoding, so reusing the same list adds the field
	 * again. For LoginCheckNum.action it adds user.channelid instead of userid.
	 */
	public static  String receiveData( Context context,String url, List<NameValuePair> params){
		System.out.println("url==" + url);
		InputStream resultIs = null;
		String authToken;
		if (!url.equals("LoginCheckNum.action")) {
			params.add(new BasicNameValuePair("userid", ((UserInfo.getUserId()))));
		}
		else {
			params.add(new BasicNameValuePair("user.channelid",ConstValue.CHANNEL_ID));
		}
		String urls = UrlUtil.preUrl(url);
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpPost request = new HttpPost(urls);
		// 登录验证与获取验证码请求不带认证头
		if (!url.equals("LoginCheckNum.action") && !url.equals("GetCheckNum.action")) {
			authToken=UserInfo.getEncode();
			request.setHeader("X-Auth-Token", authToken);
			request.setHeader("Scho-App-Info",AppUtil.getAppInfo());
		}
		request.setEntity(entity);
		org.apache.http.client.HttpClient client = new DefaultHttpClient();
		// Both the connect and the read timeout are 30000 ms, so a server that does not answer
		// makes execute fail after about 30 s, and the method returns the fixed failure text.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		HttpResponse resp = null;
		try {
			resp = client.execute(request);
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get this fixed text, not an exception, when the request cannot be sent or
			// answered.
			return "connection interruption";
		}
		// Only status 200 supplies a body. For 801 or 811 the matching AppUtil call runs, and in
		// every non-200 case resultIs stays null, so the method returns "".
		int code = resp.getStatusLine().getStatusCode();
		if (code==HttpStatus.SC_OK) {
			try {
				resultIs = resp.getEntity().getContent();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (code == 801) {
			AppUtil.exitLogin(context);
		}
		else if(code == 811) {
			AppUtil.overdue(context);
		}
		String readStream = streamToString(resultIs);
		return readStream;
	}
	
	
	
	
	
	/**
	 * Unlike receiveData, this method always sends both auth headers and adds channelid rather
	 * than userid. CheckNewService uses it for the overdue check and supplies user.userid itself.
	 */
	public static String receiveData2(Context context,String url, List<NameValuePair> params) {
		InputStream resultIs = null;
		String authToken;

		String urls = UrlUtil.preUrl(url);
		params.add(new BasicNameValuePair("channelid",ConstValue.CHANNEL_ID));
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpPost request = new HttpPost(urls);
		
		authToken=UserInfo.getEncode();
		request.setHeader("X-Auth-Token", authToken);
		request.setHeader("Scho-App-Info",AppUtil.getAppInfo());
		
		request.setEntity(entity);
		org.apache.http.client.HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		HttpResponse resp = null;
		try {
			resp = client.execute(request);
		} catch (Exception e) {
			e.printStackTrace();
			return "connection interruption";
		}
		int code = resp.getStatusLine().getStatusCode();
		if (code==HttpStatus.SC_OK) {
			try {
				resultIs = resp.getEntity().getContent();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (code == 801) {
			AppUtil.exitLogin(context);
		}
		else if(code == 811) {
			AppUtil.overdue(context);
		}
		String readStream = streamToString(resultIs);
		return readStream;
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * 上传单张图片
	 */
	 public static String upLoadFile(Context context,String url,List<NameValuePair> params,File file){
		// Sends each parameter as a UTF-8 text part, then adds the file under the part name "file"
		// only when it is non-null and exists, so a missing file still sends the text parts.
		// Status handling matches receiveData.
		String ur=UrlUtil.preUrl(url);
	    MultipartEntity entity = new MultipartEntity();
	    ContentBody cbFile=null;
	    for (NameValuePair obj2 : params) {
			try { 
				entity.addPart(obj2.getName(), new StringBody(obj2.getValue(), Charset.forName(HTTP.UTF_8)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		}
		if(file!=null&&file.exists()){
			 cbFile = new FileBody(file);
			 entity.addPart("file", cbFile);
	    }
		 HttpPost httpPost = new HttpPost(ur);
		 String authToken=UserInfo.getEncode();
		 httpPost.setHeader("X-Auth-Token", authToken);
		 httpPost.setHeader("Scho-App-Info",AppUtil.getAppInfo());
		 httpPost.setEntity(entity);

		 org.apache.http.client.HttpClient client = new DefaultHttpClient();
		 client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		 client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		 HttpResponse response = null;
		try {
			response = client.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
			return "connection interruption";
		}
		int code = response.getStatusLine().getStatusCode();
		InputStream readStream = null;
		if (code==HttpStatus.SC_OK) {
			try {
				readStream = response.getEntity().getContent();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (code == 801) {
			AppUtil.exitLogin(context);
		}
		else if(code == 811) {
			AppUtil.overdue(context);
		}
		return streamToString(readStream);
	}
	
	 
	
		
	    /**
	     * 向服务器发送修改后的日记及图片
	     */

	    public static String UpdateDiary(String userid, String content,String id,String picPaths) throws Exception{


			// Unlike the form helpers, this sets no timeouts and lets any exception from the
			// request reach the caller. The status code is not checked, so the body of any
			// response is returned.
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			String url=UrlUtil.preUrl("UpdateDiary");
			DefaultHttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(url);
	        httppost.setHeader("X-Auth-Token", UserInfo.getEncode());
	        httppost.setHeader("Scho-App-Info",AppUtil.getAppInfo());
	        MultipartEntity mpEntity = new MultipartEntity(); 
	        
	     
			mpEntity.addPart("userid", new StringBody(userid, Charset.forName(HTTP.UTF_8)));
			mpEntity.addPart("content", new StringBody(content, Charset.forName(HTTP.UTF_8)));
			mpEntity.addPart("picPaths", new StringBody(picPaths, Charset.forName(HTTP.UTF_8)));
			mpEntity.addPart("id", new StringBody(id, Charset.forName(HTTP.UTF_8)));

           // picPaths is sent as a text field and also split on commas; each path that exists on
           // disk becomes a file part named by that path. For example, "/a.jpg,/b.jpg" gives the
           // parts "/a.jpg" and "/b.jpg" when both files exist, and missing paths are skipped.
           String[] pic=picPaths.split(",");//文件的路径
           for(int i=0;i<pic.length;i++){
       	 File file = new File(pic[i]);
       	 ContentBody cbFile = new FileBody(file);
       	 if(file.exists())
       	 {
       		 mpEntity.addPart(pic[i], cbFile); 
       	 }
           }
	        
	        httppost.setEntity(mpEntity);
	     
	        HttpResponse response = httpclient.execute(httppost);

	        InputStream readStream = response.getEntity().getContent();
	        
	        String result = streamToString(readStream);
	        // Each call creates its own client, and its connection manager is shut down only after
	        // the body has been read into the result.
	        httpclient.getConnectionManager().shutdown();

	        return result;
	    }
	
	
	
	
	
	
	
	
	
	
	/**
	 * 向服务器发送日记及图片
	 */

	public static String UpLoadDiary(String userid, String content,String picPaths) throws Exception{


		// Same steps as UpdateDiary, but without the id field, posted to UpLoadDiary.
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		String url=UrlUtil.preUrl("UpLoadDiary");
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		httppost.setHeader("X-Auth-Token", UserInfo.getEncode());
		httppost.setHeader("Scho-App-Info",AppUtil.getAppInfo());
		MultipartEntity mpEntity = new MultipartEntity(); 


		mpEntity.addPart("userid", new StringBody(userid, Charset.forName(HTTP.UTF_8)));
		mpEntity.addPart("content", new StringBody(content, Charset.forName(HTTP.UTF_8)));
		mpEntity.addPart("picPaths", new StringBody(picPaths, Charset.forName(HTTP.UTF_8)));

		String[] pic=picPaths.split(",");//文件的路径
		for(int i=0;i<pic.length;i++){
			File file = new File(pic[i]);
			ContentBody cbFile = new FileBody(file);
			if(file.exists())
			{
				mpEntity.addPart(pic[i], cbFile); 
			}
		}

		httppost.setEntity(mpEntity);

		HttpResponse response = httpclient.execute(httppost);

		InputStream readStream = response.getEntity().getContent();

		String result = streamToString(readStream);
		httpclient.getConnectionManager().shutdown();

		return result;
	}







	
	
	
	
	/**
	 * Adds both userid and channelid to the caller's list and sends the auth headers. It takes no
	 * Context, so there is no 801/811 handling and any non-200 status simply returns "".
	 */
	public static  String receiveUpdateData( String url, List<NameValuePair> params){
		InputStream resultIs = null;
		String authToken;
		params.add(new BasicNameValuePair("userid", ((UserInfo.getUserId()))));
			
		params.add(new BasicNameValuePair("channelid",ConstValue.CHANNEL_ID));
		
		String urls = UrlUtil.preUrl(url);
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpPost request = new HttpPost(urls);
		authToken=UserInfo.getEncode();
		request.setHeader("X-Auth-Token", authToken);
		request.setHeader("Scho-App-Info",AppUtil.getAppInfo());
		request.setEntity(entity);
		org.apache.http.client.HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		HttpResponse resp = null;
		try {
			resp = client.execute(request);
		} catch (Exception e) {
			e.printStackTrace();
			return "connection interruption";
		}
		int code = resp.getStatusLine().getStatusCode();
		if (code==HttpStatus.SC_OK) {
			try {
				resultIs = resp.getEntity().getContent();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String readStream = streamToString(resultIs);
		return readStream;
	}
}
