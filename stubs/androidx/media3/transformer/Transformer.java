// Stand-in for androidx.media3.transformer.Transformer of media3-transformer (not served here). The
// transcoder is an engine: this stand-in exports nothing and reports at once to its listeners that no
// transcoder is in this build; the callers then keep the original file.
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
        ExportException error = new ExportException("no transcoder in this build: " + path, null);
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
