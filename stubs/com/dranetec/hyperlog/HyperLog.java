// Stand-in for the library maker's logging library (com.dranetec.hyperlog): logs to logcat at the
// level set, keeps every line (written by the LogFormat given) in memory, and pushLogs posts the
// kept lines to the URL set, or to the system property dranetec.logs.url when that is set.
package com.dranetec.hyperlog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dranetec.hyperlog.error.HLErrorResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class HyperLog {

    private static final int BATCH_SIZE = 1000;

    private static final List<String> lines = new ArrayList<>();
    private static final ThreadLocal<Boolean> formatting = new ThreadLocal<>();
    private static LogFormat logFormat;
    private static int logLevel = Log.ASSERT + 1;
    private static String url;

    /**
     * The context is ignored in this stub, and lines are kept only in memory for the life of the
     * process, whereas the library itself keeps its log lines in an on-device database that
     * outlives the process.
     */
    public static void initialize(Context context, LogFormat format) {
        logFormat = format;
    }

    /**
     * Lines of this priority (android.util.Log) and above also go to logcat.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setURL(String logsUrl) {
        url = logsUrl;
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        log(Log.ERROR, tag, message + " " + Log.getStackTraceString(throwable));
    }

    public static void exception(String tag, String message) {
        log(Log.ERROR, tag, "EXCEPTION: " + message);
    }

    public static void exception(String tag, Exception exception) {
        log(Log.ERROR, tag, "EXCEPTION: " + Log.getStackTraceString(exception));
    }

    public static void exception(String tag, String message, Exception exception) {
        log(Log.ERROR, tag, "EXCEPTION: " + message + " " + Log.getStackTraceString(exception));
    }

    private static void log(int priority, String tag, String message) {
        if (priority >= logLevel)
            Log.println(priority, tag, message);
        LogFormat format = logFormat;
        // A format that logs while it formats would come back here: such lines are not kept.
        if (format == null || formatting.get() != null)
            return;
        formatting.set(Boolean.TRUE);
        try {
            StackTraceElement caller = caller();
            String line = format.getFormattedLogMessage(Thread.currentThread().getName(),
                    type(priority), tag + ": " + message,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()),
                    null, caller.getClassName(), caller.getMethodName());
            synchronized (lines) {
                lines.add(line);
            }
        } catch (RuntimeException e) {
            Log.w("HyperLog", "line not kept: " + e);
        } finally {
            formatting.remove();
        }
    }

    private static StackTraceElement caller() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(HyperLog.class.getName()))
                return element;
        }
        return new StackTraceElement("?", "?", null, 0);
    }

    private static String type(int priority) {
        switch (priority) {
            case Log.VERBOSE: return "VERBOSE";
            case Log.DEBUG: return "DEBUG";
            case Log.INFO: return "INFO";
            case Log.WARN: return "WARN";
            default: return "ERROR";
        }
    }

    public static boolean hasPendingDeviceLogs() {
        synchronized (lines) {
            return !lines.isEmpty();
        }
    }

    /**
     * Lines are pushed in batches of BATCH_SIZE.
     */
    public static int getDeviceLogBatchCount() {
        synchronized (lines) {
            return (lines.size() + BATCH_SIZE - 1) / BATCH_SIZE;
        }
    }

    /**
     * Posts the kept lines, one per text line, with the given headers (gzipped when compress is
     * set); the lines posted are dropped once the server accepts them. The callback runs on the
     * main thread.
     */
    public static void pushLogs(Context context, final HashMap<String, String> headers,
                                final boolean compress, final HLCallback callback) {
        // The context argument is not used by this stub.
        final List<String> batch;
        synchronized (lines) {
            batch = new ArrayList<>(lines.subList(0, Math.min(lines.size(), BATCH_SIZE)));
        }
        final String target = System.getProperty("dranetec.logs.url", url);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String body;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                    if (compress)
                        connection.setRequestProperty("Content-Encoding", "gzip");
                    for (Map.Entry<String, String> header : headers.entrySet())
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    OutputStream out = connection.getOutputStream();
                    if (compress)
                        out = new GZIPOutputStream(out);
                    StringBuilder text = new StringBuilder();
                    for (String line : batch)
                        text.append(line).append('\n');
                    out.write(text.toString().getBytes("UTF-8"));
                    out.close();
                    code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream read = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; )
                        read.write(buffer, 0, n);
                    body = read.toString("UTF-8");
                } catch (Exception e) {
                    body = String.valueOf(e);
                }
                final int status = code;
                final String response = body;
                if (status >= 200 && status < 300) {
                    synchronized (lines) {
                        lines.subList(0, Math.min(lines.size(), batch.size())).clear();
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null)
                            return;
                        if (status >= 200 && status < 300)
                            callback.onSuccess(response);
                        else
                            callback.onError(new HLErrorResponse(status, response));
                    }
                });
            }
        }).start();
    }
}
