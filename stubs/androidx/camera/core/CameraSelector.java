// Stand-in for CameraX (a device library, not to be had here): a camera choice.
package androidx.camera.core;

public class CameraSelector {
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector();
}
