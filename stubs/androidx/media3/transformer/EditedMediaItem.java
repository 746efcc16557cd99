// Stand-in for androidx.media3.transformer.EditedMediaItem of media3-transformer (not served here): a media
// item and the effects to apply to it in an export.
package androidx.media3.transformer;

import androidx.media3.common.MediaItem;

public final class EditedMediaItem {
    public final MediaItem mediaItem;
    public final Effects effects;

    public EditedMediaItem(MediaItem mediaItem, boolean removeAudio, boolean removeVideo, boolean flattenForSlowMotion,
            long durationUs, int frameRate, Effects effects) {
        this.mediaItem = mediaItem;
        this.effects = effects;
    }
}
