// Stand-in for CameraX (a device library, not to be had here): the preview use case keeps the
// surface it would draw on.
package androidx.camera.core;

public class Preview {
    private SurfaceProvider mSurfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        mSurfaceProvider = surfaceProvider;
    }

    public interface SurfaceProvider {
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
