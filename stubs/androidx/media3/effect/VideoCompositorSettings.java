// Stand-in for androidx.media3.effect.VideoCompositorSettings of media3-effect (not served here): how the
// sequences of an export are laid over each other; only its default.
package androidx.media3.effect;

public interface VideoCompositorSettings {
    VideoCompositorSettings DEFAULT = new VideoCompositorSettings() {
    };
}
