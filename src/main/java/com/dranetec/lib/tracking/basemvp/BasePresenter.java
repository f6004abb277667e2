/*
 * A presenter contract bound to a view type V, with map adapter and map callback settings and an
 * attach and detach lifecycle.
 */
package com.dranetec.lib.tracking.basemvp;

import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;

public interface BasePresenter<V> {

    void attach(V mvpView);

    void refreshData();

    void detach();

    void setMapAdapter(DraneTecMapAdapter mapAdapter);

    boolean isAttached();

    void setMapCallback(MapFragmentCallback mapCallback);
}
