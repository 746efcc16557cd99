// Stand-in for androidx.media3.transformer.Effects of media3-transformer (not served here): the audio
// processors and video effects of an export.
package androidx.media3.transformer;

import androidx.media3.common.Effect;
import androidx.media3.common.audio.AudioProcessor;
import java.util.ArrayList;
import java.util.List;

public final class Effects {
    public static final Effects EMPTY = new Effects(new ArrayList<>(), new ArrayList<>());

    public final List<AudioProcessor> audioProcessors;
    public final List<Effect> videoEffects;

    public Effects(List<AudioProcessor> audioProcessors, List<Effect> videoEffects) {
        this.audioProcessors = audioProcessors;
        this.videoEffects = videoEffects;
    }
}
