// Stand-in for CameraX (a device library, not to be had here): why a photo was not taken.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message) {
        super(message);
    }
}
