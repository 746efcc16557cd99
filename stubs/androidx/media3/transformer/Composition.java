// Stand-in for androidx.media3.transformer.Composition of media3-transformer (not served here): what an
// export reads.
package androidx.media3.transformer;

import androidx.media3.effect.VideoCompositorSettings;
import java.util.List;

public final class Composition {
    public final List<EditedMediaItemSequence> sequences;
    public final Effects effects;

    public Composition(List<EditedMediaItemSequence> sequences, VideoCompositorSettings videoCompositorSettings,
            Effects effects, boolean forceAudioTrack, boolean transmuxAudio, boolean transmuxVideo, int hdrMode,
            boolean retainHdrFromUltraHdrImage) {
        this.sequences = sequences;
        this.effects = effects;
    }
}
