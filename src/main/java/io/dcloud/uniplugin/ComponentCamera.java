/*
 * Embeds a front-camera preview in a uni-app page, takes a photo when page script calls
 * FaceRecognition, compresses it, and hands it to CameraViewModel for upload and verification. The
 * host view is inflated and the camera started when permissions are present, and each activity
 * resume binds the preview and capture use cases to this component's lifecycle again. Page
 * properties supply the key, lid and corner radius. Upload results come back through the observers
 * set up in initObserve, where a returned file name triggers the check request. Every message or
 * error reaches the page as a shutterCamera event whose detail holds the text.
 */
package io.dcloud.uniplugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Outline;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.google.common.util.concurrent.ListenableFuture;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import uni.dcloud.io.uniplugin_component.R;

public class ComponentCamera extends BaseComponent<CameraViewModel> {
    /**
     * Both must be granted; this class only checks them and never requests them, so a missing one
     * produces an event instead.
     */
    private static final String[] REQUIRED_PERMISSIONS =
            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Pattern for photo file names, down to milliseconds so two shots in the same second get
     * different files.
     */
    private static final String FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS";
    /**
     * Created once in initCamera and reused; the same instance is bound again on every
     * startCamera.
     */
    private ImageCapture imageCapture;
    private PreviewView mPreviewView;
    private ExecutorService cameraExecutor;
    private File outputDirectory;
    /**
     * Corner radius in pixels, read by the outline provider each time the outline is computed.
     */
    private int mRadius = 0;
    private ConstraintLayout mRootView;

    public ComponentCamera(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
    }

    /**
     * 初始化Camera
     */
    private void initCamera() {
        // Must exist before startCamera, which binds this instance alongside the preview.
        imageCapture = new ImageCapture.Builder().build();
        cameraExecutor = Executors.newSingleThreadExecutor();
        outputDirectory = getOutputDirectory();
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected ConstraintLayout initComponentHostView(@NonNull Context context) {
        // Inflated without a parent; the returned view becomes the component's host view.
        mRootView = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.component_camera, null);
        mPreviewView = mRootView.findViewById(R.id.viewFinder);
        initCamera();
        if (allPermissionsGranted()) {
            startCamera();
        } else {
            // Without permissions only an event is fired; the next activity resume checks again.
            postEvent("请授予相关权限");
        }
        return mRootView;
    }


    @Override
    public void onActivityResume() {
        // super moves the lifecycle to RESUMED first; binding again here is allowed because
        // startCamera unbinds everything before binding.
        super.onActivityResume();
        if (allPermissionsGranted()) {
            startCamera();
        } else {
            postEvent("请授予相关权限");
        }
    }


    @Override
    public void onActivityDestroy() {
        Log.d(TAG, "Lifecycle onActivityDestroy");
        // The executor is null when initComponentHostView never ran.
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }
        // super destroys the component lifecycle, which also unbinds the camera use cases bound to
        // it.
        super.onActivityDestroy();
    }

    @Override
    public void initObserve() {
        try {
            // LiveData.observe must be called on the main thread; mViewModel is already assigned
            // when this runs.
            mFragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mViewModel.getFileUrl().observe(ComponentCamera.this, new Observer<String>() {
                        @Override
                        public void onChanged(String s) {
                            Log.d(TAG, "" + s);
                            // A successful upload chains straight into check, using mKey and mLid
                            // as the page properties left them at that moment.
                            ComponentCamera.this.mViewModel.check(mKey, s, mLid, mViewModel.mPid);
                        }
                    });
                    mViewModel.getError().observe(ComponentCamera.this, new Observer<String>() {
                        @Override
                        public void onChanged(String s) {
                            Log.d(TAG, "" + s);
                            postEvent(s);
                        }
                    });
                    mViewModel.getCheck().observe(ComponentCamera.this, new Observer<String>() {
                        @Override
                        public void onChanged(String s) {
                            Log.d(TAG, "" + s);
                            postEvent(s);
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public CameraViewModel initViewModel() {
        // Goes through the base class's per-component store, so this component gets its own
        // CameraViewModel.
        return this.getViewModel(CameraViewModel.class);
    }

    /**
     * All feedback uses one event name; the payload is a map with the single key detail holding
     * the message.
     */
    private void postEvent(String detail) {
        Map<String, Object> params = new HashMap<>();
        params.put("detail", detail);
        fireEvent("shutterCamera", params);
    }

    private void startCamera() {
        // The provider arrives asynchronously; the listener runs on the main executor once the
        // future completes.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(mContext);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    // get() returns at once because the future has completed; a failed future
                    // throws here and reaches the catch below.
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    // Preview
                    Preview preview = new Preview.Builder().build();
                    preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());
                    // Select front camera
                    CameraSelector cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
                    // Unbind use cases before rebinding
                    cameraProvider.unbindAll();
                    // Bind use cases to camera
                    cameraProvider.bindToLifecycle(ComponentCamera.this, cameraSelector, preview, imageCapture);
                } catch (Exception e) {
                    postEvent("" + e.getMessage());
                    Log.d(TAG, "" + e.getMessage());
                }


            }
        }, ContextCompat.getMainExecutor(mContext));
    }

    /**
     * 上传的时候需要用到
     */
    private String mKey;
    /**
     * 上传的时候需要用到
     */
    private String mLid;


    /**
     * 添加到页面的时候，组件附带的属性
     */
    @UniComponentProp(name = "userKey")
    public void setKey(String s) {
        mKey = s;
    }

    /**
     * 添加到页面的时候，组件附带的属性
     */
    @UniComponentProp(name = "lid")
    public void setLid(String s) {
        mLid = s;
    }

    @UniComponentProp(name = "radius")
    public void setRadius(String radius) {
        if (TextUtils.isEmpty(radius)) {
            return;
        }
        try {
            int value = Integer.parseInt(radius);
            // Zero or negative values are ignored and leave any earlier outline in place;
            // non-numeric text resets mRadius to 0.
            if (value > 0) {
                mRadius = value;
                mRootView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // Rounded rectangle over the whole view, e.g. radius "16" gives 16-pixel
                        // corners; clipToOutline then crops the preview to it.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
                    }
                });
                mRootView.setClipToOutline(true);
            }
        } catch (NumberFormatException e) {
            mRadius = 0;
            Log.d(TAG, "" + e.getMessage());
            e.printStackTrace();
        }
    }


    @UniJSMethod
    public void FaceRecognition() {
        // Page-callable entry point; it only starts a capture, and results return later as
        // shutterCamera events.
        takePhoto();
    }

    private File getOutputDirectory() {
        // Prefers a folder named after the app under the first external media directory; if that
        // entry is null or the folder does not exist after mkdirs, the internal files directory is
        // used.
        File[] mediaDirs = mFragmentActivity.getExternalMediaDirs();
        File mediaDir = null;
        if (mediaDirs[0] != null) {
            mediaDir = new File(mediaDirs[0], mFragmentActivity.getResources().getString(R.string.app_name));
            mediaDir.mkdirs();
        }
        return mediaDir != null && mediaDir.exists() ? mediaDir : mFragmentActivity.getFilesDir();
    }

    private void takePhoto() {
        // Get a stable reference of the modifiable image capture use case
        if (imageCapture != null) {
            // Create time-stamped output file to hold the image
            File photoFile = new File(outputDirectory,
                    new SimpleDateFormat(FILENAME_FORMAT, Locale.US).format(System.currentTimeMillis()) + ".jpg");
            // Create output options object which contains file + metadata
            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();
            // Set up image capture listener, which is triggered after photo has been taken
            imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(mContext),
                    new ImageCapture.OnImageSavedCallback() {
                        @Override
                        public void onError(@NonNull ImageCaptureException exc) {
                            Log.d(TAG, "" + exc.getMessage());
                            postEvent("" + exc.getMessage());
                        }

                        @Override
                        public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
                            Uri savedUri = Uri.fromFile(photoFile);
                            Log.d("CameraXBasic", "Photo capture succeeded: " + savedUri);
                            // Compress the saved photo, then upload it
                            Luban.with(mContext)
                                    .load(savedUri)
                                    .ignoreBy(500)
                                    .filter(new CompressionPredicate() {
                                        @Override
                                        public boolean apply(String path) {
                                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                        }
                                    }).setCompressListener(new OnCompressListener() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess(File file) {
                                            try {
                                                // The upload result arrives through the observers,
                                                // while an encoding failure thrown here becomes an
                                                // event.
                                                mViewModel.upload(mKey, mLid, file);
                                            } catch (Exception e) {
                                                postEvent(e.getMessage());
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Log.d(TAG, e.getMessage());
                                            postEvent(e.getMessage());
                                        }
                                    }).launch();
                        }
                    });
        }
    }

    /**
     * Returns false at the first permission not granted; true only when every listed permission is
     * granted.
     */
    private final boolean allPermissionsGranted() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
