/*
 * Robolectric tests of ComponentCamera, created through ExampleHost. They check that creation puts
 * the viewfinder into the host view and binds the camera to the component, and that the view model
 * is observed. They also check that missing permissions give page events instead of a camera, how
 * the radius attribute clips corners, and that activity callbacks drive the component's lifecycle
 * and that destroy releases the observers, the view models and the executor.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;

import uni.dcloud.io.uniplugin_component.R;

@RunWith(RobolectricTestRunner.class)
public class ComponentCameraTest {
    private final ExampleHost host = new ExampleHost();
    private ProcessCameraProvider provider;

    /**
     * The provider is one instance for the process, so an owner bound in an earlier test would
     * remain; unbinding first makes the owner checks below meaningful.
     */
    @Before
    public void unbindCamera() throws Exception {
        provider = ProcessCameraProvider.getInstance(host.activity).get();
        provider.unbindAll();
    }

    @Test
    public void hostViewHoldsViewFinderAndFrontCameraIsBoundToComponent() throws Exception {
        BaseComponent<?> component = host.create(true);
        assertNotNull(component.getHostView().findViewById(R.id.viewFinder));
        // The component itself is the LifecycleOwner passed to the camera provider.
        assertSame(component, provider.owner);
        // With permissions granted, creation sends no shutterCamera event.
        assertTrue(host.details().isEmpty());
    }

    @Test
    public void componentBuiltOnUiThreadObservesItsViewModel() {
        // Built on the test thread rather than on the separate thread ExampleHost uses; idling the
        // main looper lets any work the constructor posted run before the checks.
        ComponentCamera component = new ComponentCamera(host.instance, null, new AbsComponentData());
        host.idle();
        assertTrue(component.mViewModel.getFileUrl().hasObservers());
        assertTrue(component.mViewModel.getError().hasObservers());
        assertTrue(component.mViewModel.getCheck().hasObservers());
    }

    @Test
    public void withoutPermissionsPageIsAskedAtCreationAndResumeAndNoCameraStarts() throws Exception {
        BaseComponent<?> component = host.create(false);
        // Creation alone sends one event with this detail, and each resume sends another.
        assertEquals(List.of("请授予相关权限"), host.details());
        component.onActivityResume();
        host.idle();
        assertEquals(List.of("请授予相关权限", "请授予相关权限"), host.details());
        assertNull(provider.owner);
    }

    @Test
    public void radiusRoundsCornersEmptyAndZeroKeepThemNonNumberFlattensThem() throws Exception {
        host.create(true);
        host.setAttribute("radius", "16");
        assertEquals(16, host.clipRadius(), 0);
        host.setAttribute("radius", "");
        host.setAttribute("radius", "0");
        assertEquals(16, host.clipRadius(), 0);
        host.setAttribute("radius", "sixteen");
        assertEquals(0, host.clipRadius(), 0);
    }

    @Test
    public void componentFollowsHostActivityAndDestroyReleasesCameraAndViewModels() throws Exception {
        ComponentCamera component = (ComponentCamera) host.create(true);
        Lifecycle lifecycle = component.getLifecycle();
        // Although the host activity is already resumed, the component stays at STARTED until
        // onActivityResume; pause and stop then step it back.
        assertEquals(Lifecycle.State.STARTED, lifecycle.getCurrentState());
        assertTrue(component.mViewModel.getError().hasObservers());
        component.onActivityResume();
        assertEquals(Lifecycle.State.RESUMED, lifecycle.getCurrentState());
        component.onActivityPause();
        assertEquals(Lifecycle.State.STARTED, lifecycle.getCurrentState());
        component.onActivityStop();
        assertEquals(Lifecycle.State.CREATED, lifecycle.getCurrentState());

        // The store and the private executor are taken before destroy so that they can be checked
        // after it; the executor is read by reflection.
        ViewModelStore store = component.mViewModelStore;
        Field executor = ComponentCamera.class.getDeclaredField("cameraExecutor");
        executor.setAccessible(true);
        component.onActivityDestroy();
        assertEquals(Lifecycle.State.DESTROYED, lifecycle.getCurrentState());
        assertFalse(component.mViewModel.getError().hasObservers());
        assertTrue(store.keys().isEmpty());
        assertTrue(((ExecutorService) executor.get(component)).isShutdown());

        // The logging helpers still work after destroy. Only the last two log lines under this tag
        // are read, so nothing may log between these calls.
        assertEquals(0, component.printlnFragmentSize("page"));
        component.printlnThreadName();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ComponentCamera");
        assertEquals("page getFragments.size::0", logs.get(logs.size() - 2).msg);
        assertEquals("当前所在线程::" + Thread.currentThread().getName(), logs.get(logs.size() - 1).msg);
    }
}
