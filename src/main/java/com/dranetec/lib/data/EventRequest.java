/*
 * One batch of events to be posted together, with the inherited completion flag recording how that
 * batch's post ended.
 */
package com.dranetec.lib.data;

import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;

import java.util.List;

public class EventRequest extends BaseSDKRequest {

    private List<DraneTecEvent> eventList;

    public EventRequest(List<DraneTecEvent> eventList) {
        this.eventList = eventList;
    }

    public List<DraneTecEvent> getEventList() {
        return eventList;
    }
}
