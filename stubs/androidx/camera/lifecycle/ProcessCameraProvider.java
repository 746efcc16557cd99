// Stand-in for androidx.camera.lifecycle.ProcessCameraProvider of CameraX (not served here). The camera is a
// device: this provider keeps the bound use cases and the lifecycle owner, and opens no camera, so no frame
// reaches an ImageAnalysis.
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();
    private LifecycleOwner owner;
    private CameraSelector selector;

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public synchronized void bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        owner = lifecycleOwner;
        selector = cameraSelector;
        bound.addAll(Arrays.asList(useCases));
    }

    public synchronized void unbindAll() {
        bound.clear();
        owner = null;
        selector = null;
    }
}
