package io.dcloud.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Outline;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.uniplugin.http.Api;
import okhttp3.HttpUrl;
import uni.dcloud.io.uniplugin_component.R;

/**
 * The example host: does the uni-app runtime's part for one page, under Robolectric. Run it as
 * mvn test -Dtest=ExampleHost -DuserKey=K1 -Dlid=7 -Dradius=16 [-Dcall=FaceRecognition]
 * [-Dwithhold=true] [-Dapi.baseUrl=http://127.0.0.1:8080/mobile/]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    final UniSDKInstance instance = new UniSDKInstance(activity);
    BaseComponent<?> component;

    /**
     * Creates the component that the app's plug-in registration names on a thread of its own (the
     * host's JS thread), then builds its host view into the activity on the UI thread.
     */
    BaseComponent<?> create(boolean grantPermissions) throws Exception {
        ShadowEnvironment.addExternalDir(new File(activity.getCacheDir(), "volume").getPath());
        if (grantPermissions) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        JsonObject plugin = JsonParser.parseReader(new InputStreamReader(activity.getAssets().open("dcloud_uniplugins.json"), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("nativePlugins").get(0).getAsJsonObject()
                .getAsJsonArray("plugins").get(0).getAsJsonObject();
        Class<?> type = Class.forName(plugin.get("class").getAsString());
        List<Exception> failures = new ArrayList<>();
        Thread js = new Thread(() -> {
            try {
                component = (BaseComponent<?>) type.getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                        .newInstance(instance, null, new AbsComponentData());
            } catch (Exception e) {
                failures.add(e);
            }
        }, "JSThread");
        js.start();
        js.join();
        if (!failures.isEmpty()) {
            throw failures.get(0);
        }
        idle();
        activity.setContentView(component.getHostView());
        idle();
        return component;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the API server's replacement where Api.baseUrl points, for the tests. */
    static ApiServer serve(String signKey) throws IOException {
        return new ApiServer(HttpUrl.get(Api.baseUrl).port(), signKey);
    }

    /** Sets a page attribute through the setter whose @UniComponentProp names it. */
    void setAttribute(String name, String value) throws Exception {
        for (Method method : component.getClass().getMethods()) {
            UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                method.invoke(component, value);
            }
        }
    }

    /** Calls the @UniJSMethod of that name, then runs the main looper until an event comes or 10 s pass. */
    void call(String name) throws Exception {
        int before = instance.events.size();
        Method method = component.getClass().getMethod(name);
        if (method.getAnnotation(UniJSMethod.class) == null) {
            throw new NoSuchMethodException(name + " is no @UniJSMethod");
        }
        method.invoke(component);
        for (long end = System.currentTimeMillis() + 10000; instance.events.size() == before && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(10);
        }
    }

    /** The detail of each shutterCamera event the page got. */
    List<Object> details() {
        List<Object> details = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> event : instance.events) {
            if (event.getKey().equals("shutterCamera")) {
                details.add(event.getValue().get("detail"));
            }
        }
        return details;
    }

    /** The corner radius the host view clips to, 0 when it does not clip. */
    float clipRadius() {
        View view = component.getHostView();
        Outline outline = new Outline();
        if (!view.getClipToOutline()) {
            return 0;
        }
        view.getOutlineProvider().getOutline(view, outline);
        return outline.getRadius();
    }

    @Test
    public void run() throws Exception {
        create(!Boolean.getBoolean("withhold"));
        for (String name : new String[]{"userKey", "lid", "radius"}) {
            if (System.getProperty(name) != null) {
                setAttribute(name, System.getProperty(name));
            }
        }
        component.onActivityResume();
        if (System.getProperty("call") != null) {
            call(System.getProperty("call"));
        }
        component.onActivityPause();
        component.onActivityStop();
        component.onActivityDestroy();
        for (Object detail : details()) {
            System.out.println("shutterCamera: " + detail);
        }
        System.out.println("viewFinder: " + (component.getHostView().findViewById(R.id.viewFinder) != null));
        System.out.println("clip radius: " + clipRadius());
    }
}
