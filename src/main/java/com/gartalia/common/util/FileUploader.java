package com.gartalia.common.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.gartalia.vrlauncher.util.CommonUtils;

public class FileUploader {

	/**
	 * Sends the file as the multipart part "headImage" and returns "httpUrl" from the reply. It
	 * returns null for a null file, a non-200 status, a nonzero rtn, or any caught exception.
	 */
	public static String uploadFile(File file, String RequestURL) {
		String result = null;
		// The boundary is random so it is unlikely to appear inside the file bytes.
		String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成  
		String PREFIX = "--" , LINE_END = "\r\n";  
		String CONTENT_TYPE = "multipart/form-data";   //内容类型
		Log.e("uploadFile", "RequestURL=" + RequestURL);
		try {
			URL url = new URL(RequestURL);  
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
			conn.setReadTimeout(1000 * 60);  
			conn.setConnectTimeout(1000 * 60);  
			conn.setDoInput(true);  //允许输入流  
			conn.setDoOutput(true); //允许输出流  
			conn.setUseCaches(false);  //不允许使用缓存  
			conn.setRequestMethod("POST");  //请求方式  
			conn.setRequestProperty("Charset", "utf-8");  //设置编码  
			conn.setRequestProperty("connection", "keep-alive");  
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);  
			String language = Locale.getDefault().getLanguage();
			// Only Chinese with country TW is sent as "zh_tw". Every other locale sends its bare
			// language code.
			if (Locale.getDefault().getCountry().toLowerCase().equals("tw")
					&& language.toLowerCase().equals("zh")) {
				language = "zh_tw";
			}
			conn.setRequestProperty("language", language);
			conn.setRequestProperty("superProjectId", Integer.toString(AppConstants.superProjectId));
			conn.setRequestProperty("hardwareId", CommonUtils.getDefaultMacAddress());
			conn.setRequestProperty("clientId",Integer.toString(AppConstants.clientId));
			if(file!=null) {
				/** 
				 * 当文件不为空，把文件包装并且上传 
				 */  
				OutputStream outputStream = conn.getOutputStream();  
		        
				DataOutputStream dos = new DataOutputStream(outputStream);  
				StringBuffer sb = new StringBuffer();  
		        sb.append(PREFIX);  
		        sb.append(BOUNDARY);  
		        sb.append(LINE_END);  
		        // The blank line appended after these part headers separates them from the raw
		        // file bytes.
		        sb.append("Content-Disposition: form-data; name=\"headImage\"; filename=\""+file.getName()+"\""+LINE_END);  
		        sb.append("Content-Type: application/octet-stream; charset=utf-8"+LINE_END); 
		        sb.append(LINE_END);
		        dos.write(sb.toString().getBytes());  
		        InputStream is = new FileInputStream(file);  
		        try {
		            byte[] bytes = new byte[1024];  
		            int len = 0;  
		            while((len=is.read(bytes))!=-1){  
		                dos.write(bytes, 0, len);  
		            }  
		        } finally {
		            is.close();  
		        }
		        // The CRLF ends the file part. The closing delimiter then carries the trailing
		        // "--" that ends the body.
		        dos.write(LINE_END.getBytes());  
		        byte[] end_data = (PREFIX+BOUNDARY+PREFIX+LINE_END).getBytes();  
		        dos.write(end_data);  
		        dos.flush();  
		        
               /** 
                * 获取响应码 200=成功 
                * 当响应成功，获取响应的流   
                */  
		        int res = conn.getResponseCode();
		        Log.e("uploadFile", "response code:"+res);
		        // Only status 200 reads the body. Any other code falls through to null.
		        if(res==HttpURLConnection.HTTP_OK) { 
		        	  
		            InputStream input =  conn.getInputStream();
		            ByteArrayOutputStream baos = new ByteArrayOutputStream();
		            byte[] buffer = new byte[1024];
		            int len2 = 0;
		            while( (len2 = input.read(buffer)) != -1) {
		            	baos.write(buffer,0,len2);
		            }
		            input.close();
		            // This decodes with the platform default charset.
		            result = baos.toString();
		            Log.e("uploadFile", "response_data = "+result);
		            baos.close();
		            JSONObject jsonObject = new JSONObject(result);
		            // A missing key throws JSONException, which is caught and yields null.
		            int rtn = jsonObject.getInt("rtn");
		            if (rtn == 0) {
		            	// The expected reply shape is uploadResults.headImage with its own rtn and
		            	// httpUrl. Both rtn values must be 0.
		            	jsonObject = jsonObject.getJSONObject("uploadResults");
		            	jsonObject = jsonObject.getJSONObject("headImage");
		            	rtn = jsonObject.getInt("rtn");
		            	if (rtn == 0) {
		            		return jsonObject.getString("httpUrl");
		            	}
		            }
		        }  
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
