// Stand-in for androidx.media3.transformer.Transformer of media3-transformer (not served here): the
// transcoding engine is not rebuilt, so an export started here ends at once in its listeners' onError, and
// the caller keeps its source file.
package androidx.media3.transformer;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public final class Transformer {
    private final List<Listener> listeners;

    private Transformer(List<Listener> listeners) {
        this.listeners = listeners;
    }

    public void start(Composition composition, String path) {
        ExportException error = new ExportException("no video transcoder in this build: " + path, null);
        for (Listener listener : listeners) {
            listener.onError(composition, new ExportResult(), error);
        }
    }

    public interface Listener {
        default void onCompleted(Composition composition, ExportResult exportResult) {
        }

        default void onError(Composition composition, ExportResult exportResult, ExportException exportException) {
        }
    }

    public static final class Builder {
        private final List<Listener> listeners = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addListener(Listener listener) {
            listeners.add(listener);
            return this;
        }

        public Transformer build() {
            return new Transformer(new ArrayList<>(listeners));
        }
    }
}
