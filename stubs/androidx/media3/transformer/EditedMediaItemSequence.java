// Stand-in for androidx.media3.transformer.EditedMediaItemSequence of media3-transformer (not served
// here): edited media items played one after another.
package androidx.media3.transformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EditedMediaItemSequence {
    private final List<EditedMediaItem> editedMediaItems;

    public EditedMediaItemSequence(EditedMediaItem editedMediaItem, EditedMediaItem... editedMediaItems) {
        List<EditedMediaItem> items = new ArrayList<>();
        items.add(editedMediaItem);
        items.addAll(Arrays.asList(editedMediaItems));
        this.editedMediaItems = items;
    }
}
