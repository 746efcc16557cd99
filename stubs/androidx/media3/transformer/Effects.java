// Stand-in for androidx.media3.transformer.Effects of media3-transformer (not served here): the audio
// processors and video effects of an edited media item.
package androidx.media3.transformer;

import androidx.media3.common.Effect;
import androidx.media3.common.audio.AudioProcessor;
import java.util.ArrayList;
import java.util.List;

public final class Effects {
    public static final Effects EMPTY = new Effects(new ArrayList<>(), new ArrayList<>());

    private final List<AudioProcessor> audioProcessors;
    private final List<Effect> videoEffects;

    public Effects(List<AudioProcessor> audioProcessors, List<Effect> videoEffects) {
        this.audioProcessors = audioProcessors;
        this.videoEffects = videoEffects;
    }
}
