// Stand-in for androidx.camera.core.UseCase of CameraX (not served here): what a camera provider binds
// (preview, image analysis).
package androidx.camera.core;

public abstract class UseCase {
}
