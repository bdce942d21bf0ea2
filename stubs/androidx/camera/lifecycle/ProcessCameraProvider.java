// Stand-in for CameraX (a device library, not to be had here): one provider for the process that
// binds the use cases to a lifecycle owner.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    /** The owner the camera is bound to, or null. */
    public LifecycleOwner owner;
    private ImageCapture mImageCapture;

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public void bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, Preview preview, ImageCapture imageCapture) {
        owner = lifecycleOwner;
        mImageCapture = imageCapture;
        imageCapture.owner = lifecycleOwner;
    }

    public void unbindAll() {
        owner = null;
        if (mImageCapture != null) {
            mImageCapture.owner = null;
        }
    }
}
