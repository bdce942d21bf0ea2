/*
 * Gives a uni-app component its own AndroidX lifecycle and view-model store, so subclasses can
 * bind CameraX use cases and observe LiveData against the component instead of the host activity.
 * The three-argument constructor captures the activity, moves the lifecycle to STARTED on the UI
 * thread, builds the view model through the subclass hook, then lets the subclass register
 * observers. Host activity callbacks move the registry on to RESUMED and back through pause and
 * stop. On destroy the registry and store are torn down and set to null, so nothing may use them
 * after onActivityDestroy.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

/**
 * 首先解决生命周期问题
 */
abstract class BaseComponent<T extends ViewModel> extends UniComponent<ConstraintLayout> implements LifecycleOwner {

    /**
     * Uses the runtime class's simple name, so log lines from a subclass carry that subclass's
     * name, e.g. ComponentCamera.
     */
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Registry owned by this component; getLifecycle returns it, and observers and camera bindings
     * follow its state.
     */
    protected LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);
    protected Context mContext;
    protected FragmentActivity mFragmentActivity;
    protected T mViewModel;
    /**
     * Added to the registry in initLifecycle, then removed and set to null in onComponentRecycled.
     */
    protected ComponentLifecycleObserver mLifecycleObserver = new ComponentLifecycleObserver();
    /**
     * Store private to this component, so view models from getViewModel live until
     * onComponentRecycled clears it, not as long as the activity.
     */
    protected ViewModelStore mViewModelStore = new ViewModelStore();

    public BaseComponent(UniSDKInstance instance, AbsVContainer parent, int ref, AbsComponentData componentData) {
        // Only forwards to the superclass; on this path context, activity, lifecycle and view
        // model are not set up here.
        super(instance, parent, ref, componentData);
    }

    public BaseComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
        mContext = getContext();
        // mFragmentActivity is set only when the context is a FragmentActivity; otherwise it stays
        // null.
        if (mContext instanceof FragmentActivity) {
            mFragmentActivity = (FragmentActivity) mContext;
        }
        // Order matters: mViewModel is assigned before initObserve, whose task may run at once
        // when the component is built on the UI thread.
        initLifecycle();
        mViewModel = initViewModel();
        initObserve();
        onComponentCreate();
    }

    /**
     * Hook for subclasses to register LiveData observers; it runs after mViewModel has been
     * assigned.
     */
    public void initObserve() {
    }

    public void initLifecycle() {
        /**
         * 主线程
         */
        mFragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLifecycleRegistry.addObserver(mLifecycleObserver);
                // Each event moves the registry to that event's target state, so registered
                // observers see CREATED and then STARTED.
                mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
                mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
                mLifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
                mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            }
        });

    }


    /**
     * Subclass supplies its view model, usually through getViewModel; the constructor calls it
     * once.
     */
    public abstract T initViewModel();

    public T getViewModel(Class<T> cls) {
        // The anonymous owner gives the provider this component's own store, so repeated calls
        // with the same class return one instance until the store is cleared.
        return new ViewModelProvider(new ViewModelStoreOwner() {
            @NonNull
            @Override
            public ViewModelStore getViewModelStore() {
                return mViewModelStore;
            }
        }).get(cls);
    }


    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        Log.d(TAG, "getLifecycle");
        return mLifecycleRegistry;
    }


    public void onComponentCreate() {
        Log.d(TAG, "LifeCycle onComponentCreate");
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        Log.d(TAG, "LifeCycle onActivityResume");
        mLifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        Log.d(TAG, "LifeCycle onActivityPause");
        // ON_PAUSE drops the registry back to STARTED and ON_STOP drops it to CREATED; LiveData
        // observers bound here go inactive below STARTED.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        Log.d(TAG, "LifeCycle onActivityStop");
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    public void onActivityDestroy() {
        onComponentRecycled();
        onFragmentRecycled();
        super.onActivityDestroy();
        Log.d(TAG, "LifeCycle onActivityDestroy");
    }

    protected void onComponentRecycled() {
        // The observer is removed before DESTROYED is dispatched, so it never receives ON_DESTROY.
        mLifecycleRegistry.removeObserver(mLifecycleObserver);
        mLifecycleObserver = null;
        mLifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        // Reaching DESTROYED removes LiveData observers bound to this owner and unbinds any
        // CameraX use cases bound to it.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        mLifecycleRegistry = null;
        // clear() calls onCleared on each stored view model before the store reference is dropped.
        mViewModelStore.clear();
        mViewModelStore = null;
    }

    protected void onFragmentRecycled() {
    }

    /**
     * Returns how many fragments the activity's support fragment manager currently holds;
     * instanceId only labels the log line.
     */
    public int printlnFragmentSize(String instanceId) {
        List<Fragment> fragments = mFragmentActivity.getSupportFragmentManager().getFragments();
        Log.d(TAG, instanceId + " getFragments.size::" + fragments.size());
        return fragments.size();
    }

    public void printlnThreadName() {
        Log.d(TAG, "当前所在线程::" + Thread.currentThread().getName());
    }
}
