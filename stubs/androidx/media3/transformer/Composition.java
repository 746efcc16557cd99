// Stand-in for androidx.media3.transformer.Composition of media3-transformer (not served here): the
// sequences of edited media items that an export reads.
package androidx.media3.transformer;

import java.util.ArrayList;
import java.util.List;

public final class Composition {
    private final List<EditedMediaItemSequence> sequences;

    private Composition(List<EditedMediaItemSequence> sequences) {
        this.sequences = sequences;
    }

    public static final class Builder {
        private final List<EditedMediaItemSequence> sequences;

        public Builder(List<EditedMediaItemSequence> sequences) {
            this.sequences = new ArrayList<>(sequences);
        }

        public Composition build() {
            return new Composition(sequences);
        }
    }
}
