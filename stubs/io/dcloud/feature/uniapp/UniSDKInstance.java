// Stand-in for the uni-app runtime's page instance (a host program, not to be had here): it holds
// the host activity and collects the events that components fire to the page.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UniSDKInstance {
    private final Context mContext;
    /** Each event fired to the page: its type and its params. */
    public final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        events.add(new AbstractMap.SimpleEntry<>(type, params));
    }
}
