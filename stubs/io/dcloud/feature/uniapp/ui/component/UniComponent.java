// Stand-in for the uni-app runtime's component base (a host program, not to be had here): the host
// builds the view once through initComponentHostView, forwards the activity's lifecycle to the
// onActivity hooks and hands fired events to the page instance.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import java.util.Map;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public abstract class UniComponent<T extends View> {
    private final UniSDKInstance mInstance;
    private final AbsVContainer mParent;
    private final AbsComponentData mData;
    private T mHost;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, int ref, AbsComponentData componentData) {
        this(instance, parent, componentData);
    }

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        mInstance = instance;
        mParent = parent;
        mData = componentData;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    protected abstract T initComponentHostView(Context context);

    public T getHostView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
        return mHost;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(type, params);
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }
}
