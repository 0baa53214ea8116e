/*
 * Holds helpers shared by the SDK: manifest meta-data and asset config lookup, JSON result
 * strings, logging, a persisted device id and the activation flag. The device id is generated once
 * into a file under the app's files directory and read back on each call, so it stays the same
 * across launches. The activation flag lives in private SharedPreferences: remberDeviceSet writes
 * it and isDeviceIdRem reads it. Most lookups catch exceptions and return "" or null, while
 * getDeviceID wraps failures in a RuntimeException.
 */
package com.meldatra.cn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK工具类
 */
public class BaseSDKUtils {
	
	/**
	 * Name of the file in getFilesDir() that holds the device id.
	 */
	private static final String INSTALLATION = "INSTALLATION";  

	/**
     * 读取Mate中的内容
     * 
     * @param key
     * @return
     */
	public static String getMetaParam(Activity actcontext, String key) {
		// Stays "" when the app has no meta-data, the key is absent or the lookup throws.
		String ret = "";
		try {
			ApplicationInfo info = actcontext.getApplicationContext()
					.getPackageManager()
					.getApplicationInfo(actcontext.getPackageName(),
							PackageManager.GET_META_DATA);

			if (info.metaData != null) {
				Object content = info.metaData.get(key);
				if (content != null) {
					// toString covers meta-data values that are not strings; for example, an
					// integer App_Id comes back as its decimal text.
					ret = content.toString();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}


	/**
	 * 将玩家登录信息转为JSON
	 * 
	 * @param code
	 * @param uid
	 * @param token
	 * @return
	 */
	public static String loginInfoToJson(String code, String uid, String token) {
		
		String jsonData = "";
		try {
			JSONObject JsonAuthInfo = new JSONObject();
			JsonAuthInfo.put("code", code);
			JsonAuthInfo.put("uid", uid);
			JsonAuthInfo.put("token", token);
			jsonData = JsonAuthInfo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}


	/**
	 * 当玩家初始化后将返回初始化信息
	 * 
	 * @param code
	 * @param msg
	 * @return
	 */
	public static String initInfoToJson(String code, String msg) {
		
		// Builds the same code/message object as logoutInfoToJson and payInfoToJson, and returns
		// "" if building it fails.
		String jsonData = "";
		try {
			JSONObject JsonAuthInfo = new JSONObject();
			JsonAuthInfo.put("code", code);
			JsonAuthInfo.put("message", msg);
			jsonData = JsonAuthInfo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	/**
	 * 当玩家注销账号时将返回的注销信息
	 * 
	 * @param code
	 * @param msg
	 * @return
	 */
	public static String logoutInfoToJson(String code, String msg) {
		
		String jsonData = "";
		try {
			JSONObject JsonAuthInfo = new JSONObject();
			JsonAuthInfo.put("code", code);
			JsonAuthInfo.put("message", msg);
			jsonData = JsonAuthInfo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	/**
	 * 当玩家充值时返回支付信息
	 * 
	 * @param code
	 * @param msg
	 * @return
	 */
	public static String payInfoToJson(String code, String msg) {
		
		String jsonData = "";
		try {
			JSONObject JsonAuthInfo = new JSONObject();
			JsonAuthInfo.put("code", code);
			JsonAuthInfo.put("message", msg);
			jsonData = JsonAuthInfo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonData;
	}
	
	/**
	 * 日志打印
	 * 
	 * @param msg
	 */
	public static void logD(String msg){
		// Appending "" turns a null msg into the text "null", so Log.d always gets a non-null
		// string.
		Log.d("sdk_platform", msg+"");
	}
	
	/**
	 * 获取DeviceID
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static String getDeviceID(Context context) {  
        String sID = null;
        if (sID == null) {  
            // The id file is created on first use only. Later calls read the same file, so the id
            // lasts until app data is cleared. The synchronized method keeps two threads from
            // writing the file at once.
            File installation = new File(context.getFilesDir(), INSTALLATION);  
            try { 
                if (!installation.exists()){ 
                    writeInstallationFile(context,installation);   
                }
                sID = readInstallationFile(installation);
            } catch (Exception e) {  
                // Any I/O failure surfaces as an unchecked exception rather than a null id.
                throw new RuntimeException(e);  
            }  
        }  
  
        return sID;  
    }
	
	/**
	 * Chooses the id to persist, which is ANDROID_ID when usable and otherwise a random UUID, and
	 * writes it with the platform default charset.
	 */
	private static void writeInstallationFile(Context context, File installation) throws IOException {  
		
        String id; 
        
    	String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    	// ANDROID_ID为空或为该固定值时改用随机UUID
    	if (androidID == null) {  
    		id = UUID.randomUUID().toString();
    	}else if ("9774d56d682e549c".equals(androidID)) {  
    		id = UUID.randomUUID().toString();
    	}else{
    		id = androidID;
    	}
        
        try (FileOutputStream out = new FileOutputStream(installation)) {
            out.write(id.getBytes());
        } catch (IOException e) {
            // Deletes a partly written file so the next getDeviceID call writes a new one instead
            // of reading a truncated id.
            installation.delete();
            throw e;
        }
	}
	
	
	private static String readInstallationFile(File installation) throws IOException {  
        RandomAccessFile f = new RandomAccessFile(installation, "r");  
        // Sizes the buffer to the whole file; casting the length to int is enough for an id of a
        // few dozen bytes.
        byte[] bytes = new byte[(int) f.length()];  
        f.readFully(bytes);  
        f.close();  
        return new String(bytes);  
    }
	
    public void remeberDeviceId(Activity activity) {};
	
	/**
     * 获取版本名称(versionName)
     */
    public static String getVersionCode(Activity activity){
    	String versionCode = null;
        try {
        	// Yields versionName (e.g. "1.2.0"), not the numeric code. It stays null when the
        	// package lookup throws.
        	versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
        	
        }
        return versionCode;
    }
    
    /**
	 * 游戏激活后记录当前激活状态，只有激活时候操作
	 * 
	 * @param isRemeber
	 */
	public static void remberDeviceSet(Activity activity, int isRemeber){
		try {
			SharedPreferences sp = activity.getSharedPreferences("pellevo_sdk_cfg", Activity.MODE_PRIVATE); 
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("isRemberDeviceId", isRemeber);
			// commit writes synchronously, so the flag is stored before the success callback
			// returns.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取激活状态
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean isDeviceIdRem(Activity activity){
		
		// Starts as true, so if reading the preferences throws, the method reports the device as
		// activated and device_activation skips the request.
		boolean isRem = true;
		try {
			SharedPreferences sp = activity.getSharedPreferences("pellevo_sdk_cfg", Activity.MODE_PRIVATE);
			// A missing key defaults to 0. Any value other than 1 counts as not activated.
			int isRemberDeviceId = sp.getInt("isRemberDeviceId", 0);
			if(isRemberDeviceId != 1){
				isRem = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isRem;
	}
	
	
	/**
	 * 从sdk_config.cfg读取指定key的配置值
	 * 
	 * @param c
	 * @param key
	 * @return
	 */
	public static String getPropertiesParameter(Context c , String key){
		
		String value = null;
		// try-with-resources closes the asset stream. A missing file or a missing key yields null.
		try (InputStream in = c.getAssets().open("sdk_config.cfg")) {
			Properties properties = new Properties();
			properties.load(in);
			value = properties.getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return value;
	}
}
