// Stand-in for the media3-effect video effect that the shrunk build names I0.E (media3-effect is not
// served here, and the code does not show the effect's real name): a video effect made without arguments.
package I0;

import androidx.media3.common.Effect;

public final class E_2 implements Effect {
}
