// Stand-in for androidx.camera.core.ExperimentalGetImage of CameraX (not served here): the opt-in marker
// for ImageProxy.getImage().
package androidx.camera.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ExperimentalGetImage {
}
