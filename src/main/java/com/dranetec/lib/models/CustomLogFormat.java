/*
 * Builds each HyperLog line from the time, an SDK tag holding the publishable key, the class,
 * function, current user id, thread and message, joined by pipes.
 */
package com.dranetec.lib.models;

import android.content.Context;

import com.dranetec.hyperlog.LogFormat;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.internal.common.util.HTTextUtils;

/**
 * Custom HyperLog's LogFormat for overriding the default log line to rearrange and show use case specific parameters in the log line
 */

public class CustomLogFormat extends LogFormat {

  private transient Context context;

  public CustomLogFormat(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  public String getFormattedLogMessage(String threadName, String type, String message, String dateTime, String baseDirName, String className, String functionName) {
    StringBuilder logMessage = new StringBuilder();

    // Printed as-is when no context is held or no user id is set.
    String userId = "UserId";

    String draneTecIdentifier = "SDK/0.7.16 " +
        DraneTec.getPublishableKey(context) +
        " SDKLog";

    // Resulting shape: dateTime | tag : className | functionName | userId | [threadName]: message.
    logMessage.append(dateTime)
        .append(" | ")
        .append(draneTecIdentifier)
        .append(" : ")
        .append(className)
        .append(" | ")
        .append(functionName)
        .append(" | ");

    if (context != null && !HTTextUtils.isEmpty(DraneTec.getUserId())) {
      userId = DraneTec.getUserId();
    }

    logMessage.append(userId)
        .append(" | ")
        .append("[")
        .append(threadName)
        .append("]: ")
        .append(message);

    return logMessage.toString();
  }
}
