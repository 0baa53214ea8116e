/*
 * Static helpers for an SDK's Android side: they look up the host app's resources by name, read
 * key/value settings from a bundled asset file, find a local IPv4 address, and persist the login
 * type and the remember-password switch in the private preferences file "pellevo_sdk_cfg". A
 * device id is created once and stored in the app's files directory, and every later read returns
 * that stored text. Account history from a server JSON reply is turned into User rows and handed
 * to SDKDBManager. The login outcome is reported as a JSON string to the static
 * ExternalPlatformInerface.loginListener, and success also records the user and passport names on
 * ExternalPlatformInerface.
 */
package com.pellevo.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;

import com.pellevo.sdk.db.SDKDBManager;
import com.pellevo.sdk.db.User;
import com.pellevo.sdk.platform.ExternalPlatformInerface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 工具类集合 <br>
 * <p>
 */
public class SDKUtils {

    /**
     * Name of the file under getFilesDir() that holds the device id written by
     * writeInstallationFile.
     */
    private static final String INSTALLATION = "INSTALLATION";

    // 获取layout的id
    public static int getResLayoutId(Context mContext, String id) {
        Resources resources = mContext.getResources();
        String packageName = mContext.getPackageName();
        // getIdentifier returns 0 when no layout with this name exists in the app package, so
        // callers must check for 0.
        return resources.getIdentifier(id, "layout", packageName);
    }

    /**
     * 获取style的id
     *
     * @param mContext
     * @param id
     * @return
     */
    public static int getResStyleId(Context mContext, String id) {
        Resources resources = mContext.getResources();
        String packageName = mContext.getPackageName();
        return resources.getIdentifier(id, "style", packageName);
    }

    /**
     * 获取drawable的id
     *
     * @param mContext
     * @param id
     * @return
     */
    public static int getDrawableId(Context mContext, String id) {
        Resources resources = mContext.getResources();
        String packageName = mContext.getPackageName();
        return resources.getIdentifier(id, "drawable", packageName);
    }

    /**
     * 获取字符串类型的内容
     *
     * @param mContext
     * @param id
     * @return
     */
    public static String getStringValue(Context mContext, String id) {
        Resources resources = mContext.getResources();
        String packageName = mContext.getPackageName();
        int ResId = resources.getIdentifier(id, "string", packageName);
        // An unknown name gives ResId 0, and getString(0) throws Resources.NotFoundException,
        // which is not caught here.
        return resources.getString(ResId);
    }

    /**
     * 过滤字符串的特殊符号
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9@_.-]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 获取dimens(像素单位) xml
     * @param context
     * @param dimenString
     * @return
     */
    public static int getDimenValue(Context context, String dimenString) {
        int dimen = 0;
        try {
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            // A missing name yields id 0, which makes getDimensionPixelSize throw; the catch below
            // turns that into a result of 0 pixels.
            int resId = resources.getIdentifier(dimenString, "dimen",
                    packageName);
            dimen = resources.getDimensionPixelSize(resId);
        } catch (Resources.NotFoundException e) {
            dimen = 0;
            e.printStackTrace();
        }
        return dimen;
    }

    /**
     * 读取assets目录下properties配置参数
     *
     * @param mContext
     * @param key
     * @return
     */
    public static String getPropertiesParameter(Context mContext, String key) {

        String url = null;
        // The asset is opened and parsed again on every call. The result is null when the key is
        // absent or the file cannot be read.
        try (InputStream in = mContext.getAssets().open("sdk_config.cfg")) {
            Properties properties = new Properties();
            // 读取assets目录下配置文件，配置文件名称为：sdk_config.cfg
            properties.load(in);
            url = properties.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 获取ip地址
     *
     * @param mActivity
     * @return
     */
    public static String getPhoneIp(Activity mActivity) {
        // The activity is not used; the result comes only from the network interfaces.
        return getLocalIpAddress();
    }

    /**
     * 将获得int类型的ip转换为String类型
     *
     * @param ipAddress
     * @return
     */
    private static String intToIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
    }

    /**
     * 获取 内网ip 的IPV4 类型 地址
     *
     * @return
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback IPv4 address in enumeration order, so a
                    // device with several interfaces gets whichever the system lists first. IPv6
                    // addresses are skipped.
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address)
                        return inetAddress.getHostAddress();
                }
            }
        } catch (SocketException ex) {

            Log.e("here", ex.toString());
        }
        // Empty string, not null, when no address is found or the enumeration fails.
        return "";
    }

    public static void SDKLog(String msg) {
        Log.d("sdk_platform", msg);
    }

    /**
     * 获取登录方式
     */
    public static int getLoginType(Activity mActivity) {
        int loginType = 0;
        try {

            SharedPreferences sp = mActivity.getSharedPreferences("pellevo_sdk_cfg", Activity.MODE_PRIVATE);
            // Returns 0 both when nothing was saved and when reading fails, the same value
            // clearLoginType writes.
            loginType = sp.getInt("loginType", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginType;
    }

    /**
     * 存储登录方式
     */
    public static void saveLoginType(Activity mActivity, int loginType, String... params) {

        // For a Facebook login, params[0] must be passed. This check runs before the try, so a
        // missing argument throws ArrayIndexOutOfBoundsException to the caller.
        if (loginType == SDKConstant.FACEBOOK_LOGIN) {
            ExternalPlatformInerface.userName = params[0];
        }
        try {
            SharedPreferences sp = mActivity.getSharedPreferences("pellevo_sdk_cfg", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            editor.putInt("loginType", loginType);
            // commit writes synchronously, so getLoginType sees the new value as soon as this
            // returns.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 清除登录保存的方式
     */
    public static void clearLoginType(Activity mActivity) {
        try {
            SharedPreferences sp = mActivity.getSharedPreferences("pellevo_sdk_cfg", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("loginType", 0);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置记住密码开关 1是开 其他为关
     *
     */
    public static void remberPwdSet(Activity mActivity, int isSelet) {

        try {
            SharedPreferences sp = mActivity.getSharedPreferences("pellevo_sdk_cfg", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            // Stores the raw int; isRemberPwd treats only SDKConstant.REMBER_PWD as on.
            editor.putInt("isRember", isSelet);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取记住密码开关状态
     */
    public static boolean isRemberPwd(Activity mActivity) {

        boolean isRember = true;
        try {
            SharedPreferences sp = mActivity.getSharedPreferences("pellevo_sdk_cfg", Activity.MODE_PRIVATE);

            // The default is REMBER_PWD, so remembering is on until another value is saved, and it
            // also stays on if reading throws.
            int type = sp.getInt("isRember", SDKConstant.REMBER_PWD);
            if (type == SDKConstant.REMBER_PWD) {
                isRember = true;
            } else {
                isRember = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isRember;
    }

    /**
     * 存储所有账号，不存密码
     *
     * @param mActivity
     * @param accountList
     */
    public static void saveHistoryAccount(Activity mActivity, String accountList) {

        try {
            JSONObject jsObject = new JSONObject(accountList);
            String result = jsObject.optString("result");
            // optString returns "" for a missing key, so an absent result just skips the save; a
            // numeric 1 also reads as "1".
            if (result.equals("1")) {
                // If "value" is missing, jsArray is null, and the NullPointerException in the loop
                // is swallowed by the catch, so nothing is saved.
                JSONArray jsArray = jsObject.optJSONArray("value");

                List<User> list = new ArrayList<User>();
                for (int i = 0; i < jsArray.length(); i++) {
                    JSONObject o = jsArray.getJSONObject(i);
                    // Only passportType "1" entries are kept. Each gets an empty password, the
                    // current time as last login, and status and visitor set to 0.
                    if (o.optString("passportType").equals("1")) {
                        User user = new User();
                        user.setUserName(o.optString("passportName"));
                        user.setPassword("");
                        user.setLastLoginTime(System.currentTimeMillis());
                        user.setStatus(0);
                        user.setVisitor(0);
                        list.add(user);
                    }

                }

                // creatDB is called with the activity before saveUsers writes the list.
                SDKDBManager.getInstance().creatDB(mActivity);
                SDKDBManager.getInstance().saveUsers(list);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取设备唯一id
     *
     * @return
     */
    public static synchronized String getDeviceID(Context context) {
        String sID = null;
        // sID is a fresh local set to null, so this branch runs every time and the id is read from
        // the file on each call. The method is synchronized so two threads cannot both create the
        // file.
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists())
                    writeInstallationFile(context, installation);
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                // Any I/O failure reaches the caller as an unchecked RuntimeException, not as
                // null.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    private static void writeInstallationFile(Context context,
                                              File installation) throws IOException {
        String androidID = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        SDKLog("writeInstallationFile androidID is:" + androidID);
        String id = null;
        // A random UUID replaces ANDROID_ID when it is null or equals the one fixed value checked
        // next; otherwise ANDROID_ID itself is stored.
        if (androidID == null) {
            id = UUID.randomUUID().toString();
        } else if ("9774d56d682e549c".equals(androidID)) {
            id = UUID.randomUUID().toString();
        } else {
            id = androidID;
        }
        try (FileOutputStream out = new FileOutputStream(installation)) {
            out.write(id.getBytes());
        } catch (IOException e) {
            // The partly written file is removed so the next getDeviceID call writes a new id
            // instead of reading a truncated one.
            installation.delete();
            throw e;
        }
    }

    private static String readInstallationFile(File installation)
            throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // Reads the whole file; the bytes are decoded with the platform default charset, which is
        // also what getBytes used when writing.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    /**
     * 登录成功
     *
     * @param mActivity
     * @param userName
     * @param token
     * @param passportName
     */
    public static void loginSuccess(Activity mActivity, String userName, String token, String passportName) {
        //登录成功回调
        ExternalPlatformInerface.getInstance().userName = userName;
        // userId in the JSON below carries passportName, not userName.
        ExternalPlatformInerface.getInstance().passportName = passportName;
        try {
            JSONObject object = new JSONObject();
            object.put("result", 1);
            object.put("token", token);
            object.put("userId", passportName);
            object.put("extParamter", "");
            // With no listener registered the result is dropped silently; the names above are
            // still stored.
            if (null != ExternalPlatformInerface.loginListener) {
                ExternalPlatformInerface.loginListener.onSuccess(SDKConstant.LOGIN_SUCCESS, object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录失败
     */
    public static void loginFail() {
        try {
            JSONObject object = new JSONObject();
            // A failure always reports result -1 with empty token, userId and extParamter, passed
            // to onFail with SDKConstant.LOGIN_FAIL.
            object.put("result", -1);
            object.put("token", "");
            object.put("userId", "");
            object.put("extParamter", "");
            // 登录失败统一返回-1
            if (null != ExternalPlatformInerface.loginListener) {
                ExternalPlatformInerface.loginListener.onFail(SDKConstant.LOGIN_FAIL, object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
