// Stand-in for the library maker's logging library (com.dranetec.hyperlog): how a stored log line
// is written; a subclass may override getFormattedLogMessage.
package com.dranetec.hyperlog;

import android.content.Context;

public class LogFormat {

    public LogFormat(Context context) {
    }

    public String getFormattedLogMessage(String threadName, String type, String message, String dateTime,
                                         String baseDirName, String className, String functionName) {
        return dateTime + " | " + type + " | " + className + " | " + functionName + " | [" + threadName + "]: " + message;
    }
}
