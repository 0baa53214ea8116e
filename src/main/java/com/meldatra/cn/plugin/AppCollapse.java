/*
 * Records crash reports for both Java and native crashes in text files on the device.
 * appCollapseInit installs the singleton as the default uncaught-exception handler, keeping the
 * previous handler, and starts native crash capture when the native library loaded. A Java crash
 * becomes a report of device info, message, stack traces and optional SDK version; a native crash
 * becomes a report holding recent logcat output, written either via AppCollapseProxy or directly.
 * Reports go to a fixed folder on mounted external storage, or otherwise to the app cache, under a
 * file name built from package, version, device id and a timestamp.
 */
package com.meldatra.cn.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.meldatra.cn.utils.BaseSDKUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏异常崩溃捕获类，会把异常信息保存到本地。
 *
 */

public class AppCollapse implements Thread.UncaughtExceptionHandler {

    /**
     * 是否加载so库成功
     */
    private boolean isLibraryLoaded = false;
    /**
     * SDK的appId
     */
    private String appId;
    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler appCollapseHandler;
    /**
     * CrashHandler实例
     */
    private static AppCollapse mInstance = null;
    /**
     * 程序的Context对象
     */
    private Context mContext;
    /**
     * 存储设备信息和异常信息的文件名
     */
    private String mFileName;
    /**
     * Written into reports as an SDKVersion line only when not null, so it stays absent until the
     * three-argument appCollapseInit runs.
     */
    private String pellevoSDKVersion;
    /**
     * Refreshed by each getDeviceInfo call and reused when the report file name is built right
     * after.
     */
    private String mDeviceId;

    /**
     * 保证只有一个CrashHandler实例
     */
    private AppCollapse() {
        // UnsatisfiedLinkError is caught so construction still succeeds without the native
        // library; the flag then stays false and appCollapseInit skips NDKCollapseInit.
        try {
            if (!isLibraryLoaded) {
                System.loadLibrary("AppCollapse");
                isLibraryLoaded = true;
            }
        } catch (Exception | UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取AppCollapse实例 ,单例模式
     *
     * @return
     */
    public static AppCollapse getInstance() {
        // The first call creates the instance, which also tries to load the native library.
        if (mInstance == null)
            mInstance = new AppCollapse();
        return mInstance;
    }

    /**
     * 初始化collapse模块，可另外全局初始化处理异常。
     *
     * @param context
     */
    public void appCollapseInit(Context context) {
        // The earlier default handler is saved before this object replaces it, so
        // uncaughtException can hand the crash on afterwards.
        mContext = context;
        appCollapseHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        if (isLibraryLoaded)
            NDKCollapseInit();
    }

    /**
     * 初始化collapse模块，可另外全局初始化处理异常。
     *
     * @param context
     * @param appId            SDK的标识
     * @param pellevoSDKVersion
     */
    public void appCollapseInit(Context context, String appId, String pellevoSDKVersion) {
        // appId and version are set after the handler is installed, so a crash in between is
        // written without them.
        appCollapseInit(context);
        this.appId = appId;
        this.pellevoSDKVersion = pellevoSDKVersion;
    }

    /**
     * 异常处理
     *
     * @param throwable 异常对象
     * @return 已处理返回true，否则返回false
     */
    public boolean handleException(Throwable throwable) {
        // A null throwable writes nothing and returns false; otherwise a report is written and
        // true is returned even if the file write failed.
        if (throwable == null) {
            return false;
        }
        appCollapseInformation(mContext, throwable);
        return true;
    }

    /**
     * 收集设备参数信息
     *
     * @param ctx
     */
    public HashMap<String, String> getDeviceInfo(Context ctx) {
        // Time is epoch milliseconds as text and "phone type" joins brand and product with no
        // separator. If getDeviceID throws, DeviceId is left out of the map and mDeviceId keeps
        // its earlier value. HashMap order is unspecified, so lines appear in the report in no
        // fixed order.
        HashMap<String, String> devicelogInfo = new HashMap<String, String>();
        devicelogInfo.put("PackageName", ctx.getPackageName());
        devicelogInfo.put("VersionCode", getVersion(ctx));
        devicelogInfo.put("AppName", getApplicationName(ctx));
        devicelogInfo.put("Time", "" + new Date().getTime());
        devicelogInfo.put("phone type", Build.BRAND + Build.PRODUCT);
        devicelogInfo.put("Os Version", android.os.Build.VERSION.RELEASE);
        try {
            mDeviceId = BaseSDKUtils.getDeviceID(ctx);
            devicelogInfo.put("DeviceId", mDeviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        devicelogInfo.put("Cpu", Build.CPU_ABI);
        return devicelogInfo;

    }

    /**
     * 保存异常信息到本地文本
     *
     * @param context
     * @param throwable 异常对象
     * @return
     */
    private String appCollapseInformation(Context context, Throwable throwable) {
        // The report is plain key=value lines ending in CRLF: device fields first, then
        // CrashReason, ErrorLog and, when known, SDKVersion.
        HashMap<String, String> devicelogInfo = this.getDeviceInfo(context);

        StringBuffer mStringBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : devicelogInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            mStringBuffer.append(key + "=" + value + "\r\n");
        }

        mStringBuffer.append("CrashReason=" + throwable.getMessage() + "\r\n");

        Writer mWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mWriter);
        throwable.printStackTrace(mPrintWriter);
        // Also prints the trace to standard error, separate from the copy captured in mWriter for
        // the file.
        throwable.printStackTrace();
        // Walks the cause chain, appending each cause's trace followed by CRLF into the same
        // buffer.
        Throwable mThrowable = throwable.getCause();
        while (mThrowable != null) {
            mThrowable.printStackTrace(mPrintWriter);
            mPrintWriter.append("\r\n");
            mThrowable = mThrowable.getCause();
        }
        mPrintWriter.close();
        mStringBuffer.append("ErrorLog=" + mWriter.toString() + "\r\n");
        if (null != pellevoSDKVersion)
            mStringBuffer.append("SDKVersion=" + pellevoSDKVersion + "\r\n");
        Log.d("CrashHandler", "java crash!");
        // With appId set the name is package_version_deviceId_millis.txt; without it, the app
        // label goes in front. The appId itself is not part of this name.
        if (null != appId && appId.length() > 0)
            mFileName = devicelogInfo.get("PackageName") + "_" + devicelogInfo.get("VersionCode") + "_" + mDeviceId + "_" + System.currentTimeMillis() + ".txt";
        else
            mFileName = devicelogInfo.get("AppName") + "_" + devicelogInfo.get("PackageName") + "_" + devicelogInfo.get("VersionCode") + "_" + mDeviceId + "_" + System.currentTimeMillis() + ".txt";
        // When external storage is mounted the report goes to a fixed folder under its root,
        // otherwise to an exception folder in the app cache. The file name is returned after
        // writing, or null if writing threw.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File mDirectory = new File(Environment.getExternalStorageDirectory() + "/pellevo/exception");
                if (!mDirectory.exists()) {
                    mDirectory.mkdirs();
                }
                try (FileOutputStream mFileOutputStream = new FileOutputStream(mDirectory + "/" + mFileName);
                     OutputStreamWriter mOutputStreamWriter = new OutputStreamWriter(mFileOutputStream, "utf-8")) {
                    mOutputStreamWriter.write(mStringBuffer.toString());
                }
                Log.d("CrashHandler", "java crash:" + mStringBuffer);
                return mFileName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                File mDirectory = new File(mContext.getCacheDir() + "/" + "exception");
                if (!mDirectory.exists()) {
                    mDirectory.mkdirs();
                }
                try (FileOutputStream mFileOutputStream = new FileOutputStream(mDirectory + "/" + mFileName);
                     OutputStreamWriter mOutputStreamWriter = new OutputStreamWriter(mFileOutputStream, "utf-8")) {
                    mOutputStreamWriter.write(mStringBuffer.toString());
                }
                return mFileName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Native-crash variant: same device lines, then a marker line AppCollapse=jni Collapse and the
     * logcat text as ErrorLog. Nothing is returned, and only FileNotFoundException and IOException
     * are caught.
     */
    private void appCollapseInformation(Context context, String logcat) {
        HashMap<String, String> devicelogInfo = this.getDeviceInfo(context);
        StringBuffer mStringBuffer = new StringBuffer();

        for (Map.Entry<String, String> entry : devicelogInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            mStringBuffer.append(key + "=" + value + "\r\n");
        }
        mStringBuffer.append("AppCollapse=jni Collapse" + "\r\n");
        mStringBuffer.append("ErrorLog=" + logcat + "\r\n");
        if (null != pellevoSDKVersion)
            mStringBuffer.append("SDKVersion=" + pellevoSDKVersion + "\r\n");
        // Here the appId, when set, leads the file name, unlike the Java-crash name.
        if (null != appId && appId.length() > 0)
            mFileName = appId + "_" + devicelogInfo.get("PackageName") + "_" + mDeviceId + "_" + devicelogInfo.get("VersionCode") + "_" + mDeviceId + "_" + System.currentTimeMillis() + ".txt";
        else
            mFileName = devicelogInfo.get("PackageName") + "_" + devicelogInfo.get("VersionCode") + "_" + mDeviceId + "_" + System.currentTimeMillis() + ".txt";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File mDirectory = new File(Environment.getExternalStorageDirectory() + "/pellevo/exception");
                if (!mDirectory.exists()) {
                    mDirectory.mkdirs();
                }
                try (FileOutputStream mFileOutputStream = new FileOutputStream(mDirectory + "/" + mFileName);
                     OutputStreamWriter mOutputStreamWriter = new OutputStreamWriter(mFileOutputStream, "utf-8")) {
                    mOutputStreamWriter.write(mStringBuffer.toString());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                File mDirectory = new File(context.getCacheDir() + "/" + "exception");
                if (!mDirectory.exists()) {
                    mDirectory.mkdirs();
                }
                try (FileOutputStream mFileOutputStream = new FileOutputStream(mDirectory + "/" + mFileName);
                     OutputStreamWriter mOutputStreamWriter = new OutputStreamWriter(mFileOutputStream, "utf-8")) {
                    mOutputStreamWriter.write(mStringBuffer.toString());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取APP版本信息
     *
     * @param context 程序上下文对象
     * @return APP的版本信息
     */
    private String getVersion(Context context) {
        // Returns versionName, which is stored under the VersionCode key, or "" on any error.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取 应用程序名称
     */
    public String getApplicationName(Context context) {
        // Reads the application label through the application context's package manager; a failed
        // lookup leaves applicationInfo null before the label is requested.
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = null;
        if (packageManager != null)
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * 获取设备logCat信息
     */
    private static String getLogcat() {
        // Runs logcat with -d to dump and exit, -t 300 for the last 300 lines, threadtime format
        // and every tag at verbose. Output is read in 10 KB chunks until the stream ends and
        // decoded with the default charset; an IOException yields "".
        String content = "";
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "300", "-v", "threadtime", "*:V"});
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            InputStream is = process.getInputStream();
            int read;
            byte[] buffer = new byte[10240];
            while ((read = is.read(buffer)) > 0)
                sb.write(buffer, 0, read);
            is.close();
            process.destroy();
            content = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 捕获JNI层的崩溃异常
     */
    public static void onNativeCollapse() {
        // Uses the singleton's saved context, so appCollapseInit must have run first.
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start AppCollapseProxy. If starting
        // it throws, the logcat report is written directly instead, and any error from that is
        // ignored.
        try {
            Intent intent = new Intent();
            intent.setClass(mInstance.mContext, AppCollapseProxy.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mInstance.mContext.startActivity(intent);
        } catch (Exception e) {
            try {
                mInstance.nativeException(mInstance.mContext);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * 保存JNI层的崩溃异常
     */
    public void nativeException(Context context) {
        // Captures logcat at the moment it is called, so the report holds whatever recent lines
        // are still in the buffer.
        Log.d("CrashHandler", "jni crash!");
        mInstance.appCollapseInformation(context, getLogcat());
    }

    /**
     * 捕获JAVA层的崩溃异常
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // After recording, the saved earlier handler is restored as the default and given the same
        // crash, so its normal handling still runs; with no saved handler, nothing further happens
        // here.
        handleException(throwable);
        if (appCollapseHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(appCollapseHandler);
            appCollapseHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * 初始化C层处理崩溃信息的方法。
     */
    private native void NDKCollapseInit();

}
