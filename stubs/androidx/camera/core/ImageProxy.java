// Stand-in for androidx.camera.core.ImageProxy of CameraX (not served here): one analysis frame, wrapping
// an android.media.Image.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    @ExperimentalGetImage
    Image getImage();

    @Override
    void close();
}
