// Stand-in for androidx.media3.transformer.EditedMediaItem of media3-transformer (not served here): a
// media item with the effects to apply to it.
package androidx.media3.transformer;

import androidx.media3.common.MediaItem;

public final class EditedMediaItem {
    private final MediaItem mediaItem;
    private final Effects effects;

    private EditedMediaItem(MediaItem mediaItem, Effects effects) {
        this.mediaItem = mediaItem;
        this.effects = effects;
    }

    public static final class Builder {
        private final MediaItem mediaItem;
        private Effects effects = Effects.EMPTY;

        public Builder(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        public Builder setEffects(Effects effects) {
            this.effects = effects;
            return this;
        }

        public EditedMediaItem build() {
            return new EditedMediaItem(mediaItem, effects);
        }
    }
}
