// Stand-in for androidx.media3.transformer.Transformer of media3-transformer (not served here): only its
// Listener, through which an export reports its end.
package androidx.media3.transformer;

public final class Transformer {
    private Transformer() {
    }

    public interface Listener {
        default void onCompleted(Composition composition, ExportResult exportResult) {
        }

        default void onError(Composition composition, ExportResult exportResult, ExportException exportException) {
        }
    }
}
