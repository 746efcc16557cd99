// Stand-in for the media3-effect video effect that the obfuscated build names I0.E (media3-effect is not
// served here, and the code doesn't show which effect it is): an effect with no settings, which
// VideoProcessor applies to an oversized video.
package I0;

import androidx.media3.common.Effect;

public final class E_2 implements Effect {
}
