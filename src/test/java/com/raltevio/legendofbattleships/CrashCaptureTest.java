/*
 * Checks that, after init, the SDK writes a crash report file and still passes the crash on. For a
 * Java exception, it goes to the default uncaught-exception handler set before init; for an ABRT
 * signal, to the signal handler set before init. Each test installs a recording handler first,
 * triggers the crash, and restores the original handler in a finally block, so the JVM running the
 * tests keeps its normal handling. For the signal, the report comes from the proxy activity the
 * SDK starts, and onlyReport reads the single file it writes.
 */
package com.raltevio.legendofbattleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.meldatra.cn.implement.SDKExternalInterface;
import com.meldatra.cn.plugin.AppCollapseProxy;
import com.meldatra.cn.utils.BaseSDKUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/** Crash capture installed by SDKInit: Java exceptions and fatal native signals become report files. */
public class CrashCaptureTest extends SdkHost {

    /**
     * Fails unless the directory holds exactly one file; a missing directory makes listFiles
     * return null, and the test fails there instead. The file is read as UTF-8.
     */
    private static String onlyReport(File directory) throws Exception {
        File[] reports = directory.listFiles();
        assertEquals(1, reports.length);
        return new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void uncaughtExceptionWritesAReportThenRunsThePreviousHandler() throws Exception {
        // Mounted external storage, so the report goes under the external storage directory
        // checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        // Installed before init, so it is the handler the SDK finds and runs after writing its
        // report.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.add(error));
        try {
            init();
            IllegalStateException crash = new IllegalStateException("boom");
            // Calls the handler that is now the default, the one init installed, directly on this
            // thread, so the test thread itself is not ended.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), passedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        String report = onlyReport(new File(Environment.getExternalStorageDirectory(), "pellevo/exception"));
        // Report entries are key=value lines ending in CR LF; the device id must match the SDK's
        // own getDeviceID for this game.
        assertTrue(report, report.contains("CrashReason=boom\r\n"));
        assertTrue(report.contains("java.lang.IllegalStateException: boom"));
        assertTrue(report.contains("DeviceId=" + BaseSDKUtils.getDeviceID(game) + "\r\n"));
    }

    @Test
    public void fatalSignalStartsTheProxyWhichWritesTheNativeReport() throws Exception {
        List<Signal> passedOn = new CopyOnWriteArrayList<>();
        // Signal.handle returns the handler it replaces, which is kept for restoring; the
        // recording one is installed before init.
        SignalHandler original = Signal.handle(new Signal("ABRT"), passedOn::add);
        try {
            init();
            // Runs the system kill command against this JVM's own process id, so ABRT arrives as a
            // real signal; the wait ends once it has reached the recording handler.
            new ProcessBuilder("kill", "-ABRT", String.valueOf(ProcessHandle.current().pid())).start().waitFor();
            waitFor(() -> !passedOn.isEmpty());
        } finally {
            Signal.handle(new Signal("ABRT"), original);
        }
        // Handling the signal made the game start the proxy activity, and setting that activity up
        // is what writes the native report into the app's cache directory.
        Intent proxy = shadowOf(game).getNextStartedActivity();
        assertEquals(AppCollapseProxy.class.getName(), proxy.getComponent().getClassName());
        Robolectric.buildActivity(AppCollapseProxy.class, proxy).setup();
        String report = onlyReport(new File(app.getCacheDir(), "exception"));
        assertTrue(report, report.contains("AppCollapse=jni Collapse\r\n"));
    }
}
