/*
 * Uploads local media into a server folder and pairs every entry in that folder with the media it
 * came from. A folder id is taken or created first, and the folder's current media is fetched. The
 * input list is then expanded with related media, deduplicated by file name and filtered against
 * that folder listing. Large videos are compressed, and the rest are uploaded one at a time with a
 * progress listener. The returned pair holds the folder id and a list combining the earlier
 * listing with the new uploads.
 */
package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope
import com.zenmebex.liveness.sdk.core.model.Media
import com.zenmebex.liveness.sdk.core.model.VideoMedia
import com.zenmebex.liveness.sdk.customization.CustomizationSettings
import com.zenmebex.liveness.sdk.network.ApiClient
import com.zenmebex.liveness.sdk.network.model.MediaInfo
import upload.UploadedMedia

class AnalysisUploader(
    private val apiClient: ApiClient,
    private val fileManager: FileManager,
    private val sdkConfig: SdkConfig,
    private val customization: CustomizationSettings,
    private val sessionFrame: CoroutineScope,
    private val eventLogger: EventLogger
) {

    /**
     * Uploads the given media into a folder, creating the folder from [folderMeta] when no
     * [folderId] is given. Media whose file name is already present in the folder is skipped.
     */
    private suspend fun uploadToFolder(
        mediaList: List<Media>,
        folderMeta: Map<String, String>,
        folderId: String?,
        listener: Function1<Any?, Any?>
    ): Pair<*, *> {
        // A folder is created only when folderId is null, so a call makes at most one createFolder
        // request.
        val targetFolderId = folderId ?: apiClient.createFolder(folderMeta).folderId
        val folderMedia = apiClient.getFolderMedia(targetFolderId).media

        val expanded = ArrayList<Media>()
        for (media in mediaList) {
            // Each item is followed by its related media, and distinctBy then keeps the first item
            // for each file name.
            expanded.addAll(listOf(media) + getRelatedMedia(media))
        }
        val unique = expanded.distinctBy { it.file.name }
        // A local file named "a.mp4" is skipped when any existing entry has originalName "a.mp4".
        val pending = unique.filterNot { media ->
            folderMedia.map { it.originalName }.contains(media.file.name)
        }

        // Videos of 10 MB and more are processed before upload.
        val prepared = pending.map { media ->
            if (media is VideoMedia && media.file.length() >= 10000000L) {
                // The limit is 10,000,000 bytes, so a video of 9,999,999 bytes is uploaded
                // uncompressed.
                compressVideo(media)
            } else {
                media
            }
        }

        val uploaded = ArrayList<MediaInfo>()
        // The same index and the full prepared list go to the listener, which lets progress be
        // reported against the whole batch.
        prepared.forEachIndexed { index, media ->
            val response = apiClient.uploadMedia(
                targetFolderId,
                media,
                index,
                UploadProgressListener(listener, media, index, prepared)
            )
            // Null responses are dropped, so fewer entries can be added than were prepared.
            if (response != null) {
                uploaded.add(response)
            }
        }

        // Only the original mediaList is searched, with endsWith, and entries with no match get a
        // null media.
        val results = (folderMedia + uploaded).map { response ->
            val media = mediaList.firstOrNull { item ->
                val originalName = response.originalName
                originalName != null && originalName.endsWith(item.file.name)
            }
            UploadedMedia(media, response.mediaId, response.mediaType, response.tags, response.originalName)
        }
        return Pair(targetFolderId, results)
    }

    companion object {
        private var encodedBytes: ByteArray? = null
        private var encodedSeed: Int = 0

        /** Builds a string from the encoded byte table, each byte taken as one Latin-1 char. */
        private fun decryptString(start: Byte, length: Short, seed: Byte): String {
            val last = length * 4
            var index = start + 4
            var value = seed + 103
            val data = encodedBytes
            val out = ByteArray(last + 1)
            var pos = 0
            if (data == null) {
                value = -index + value
            }
            while (true) {
                index++
                out[pos] = value.toByte()
                if (pos == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                pos++
                value = -data!![index] + value
            }
        }

        @JvmStatic
        fun initEncodedData() {
            encodedBytes = byteArrayOf()
            encodedSeed = 196
        }

        @Suppress("UNCHECKED_CAST")
        private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException {
            throw thrown as T
        }
    }
}
