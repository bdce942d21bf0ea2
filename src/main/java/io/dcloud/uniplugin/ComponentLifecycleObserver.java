/*
 * Logs each lifecycle event of whatever owner it observes at debug level, tagged with the runtime
 * simple class name, so each subclass logs under its own name.
 */
package io.dcloud.uniplugin;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * 组件生命周期观察者：记录组件收到的每个生命周期事件
 */
public class ComponentLifecycleObserver implements LifecycleEventObserver {
    protected final String TAG = this.getClass().getSimpleName();

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        Log.d(TAG, "LifeCycle " + event.name());
    }
}
