/*
 * Dispatches a list of server events to a listener. Each event is skipped if it is null or empty;
 * otherwise its type selects one of three callbacks: a config change, a log push request, or the
 * start of user consumption. Other event types fall through the switch and do nothing, and a null
 * listener turns every event into a no-op. The stored context and controls manager are not read
 * here.
 */
package com.dranetec.lib.internal;

import android.content.Context;

import com.dranetec.lib.internal.common.models.ServerEventListResponse;
import com.dranetec.lib.internal.common.models.ServerEvents;
import com.dranetec.lib.internal.transmitter.controls.SDKControlsManager;

import java.util.List;

public class ServerEventManager {
    private Context context;
    private SDKControlsManager controlsManager;
    private ServerEventChange serverEventChangeListener;

    public ServerEventManager(Context context, SDKControlsManager controlsManager, ServerEventChange serverEventChangeListener) {
        this.context = context;
        this.controlsManager = controlsManager;
        this.serverEventChangeListener = serverEventChangeListener;
    }

    /**
     * Null and empty events are filtered out before getEventType is called on them.
     */
    private void processServerEvent(ServerEvents serverEvent) {
        if (serverEvent == null)
            return;
        if (serverEvent.isEmpty())
            return;
        switch (serverEvent.getEventType()) {
            case SDK_CONFIG_CHANGED:
                if (serverEventChangeListener != null) {
                    serverEventChangeListener.sdkControlChangedOnServer();
                }
                break;
            case USER_PUSH_LOGS:
                if (serverEventChangeListener != null)
                    serverEventChangeListener.pushDeviceLogs();
                break;
            case USER_CONSUMPTION_STARTED:
                if (serverEventChangeListener != null)
                    serverEventChangeListener.onUserConsumptionStarted();
                break;
        }
    }

    /**
     * A null or empty list returns early. Events are handled in list order with one callback per
     * matching event, so repeated events fire the same callback again.
     */
    public void processServerEventList(ServerEventListResponse serverEventListResponse) {
        List<ServerEvents> serverEvents = serverEventListResponse.getServerEvents();
        if (serverEvents == null)
            return;
        if (serverEvents.isEmpty())
            return;

        for (ServerEvents serverEvent : serverEvents) {
            processServerEvent(serverEvent);
        }
    }

    public interface ServerEventChange {
        void sdkControlChangedOnServer();
        void pushDeviceLogs();
        void onUserConsumptionStarted();
    }
}
