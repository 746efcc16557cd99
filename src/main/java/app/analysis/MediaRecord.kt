/*
 * Describes one captured media item: its MediaType, optional paths to the video, best shot,
 * preferred media, archive and lossless frame, and an optional ActionType tag.
 */
package app.analysis

import com.zenmebex.liveness.sdk.core.model.ActionType

data class MediaRecord(
    val fileType: MediaType,
    val videoPath: String?,
    val bestShotPath: String?,
    val preferredMediaPath: String?,
    val archivePath: String?,
    val tag: ActionType?,
    val losslessFrame: String?,
) {
    override fun toString(): String =
        "OzMedia(fileType=$fileType, videoPath=$videoPath, bestShotPath=$bestShotPath, preferredMediaPath=$preferredMediaPath, archivePath=$archivePath, tag=$tag, losslessFrame=$losslessFrame)"
}
