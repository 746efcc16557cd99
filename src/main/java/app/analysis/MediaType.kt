package app.analysis

/**
 * What a [MediaRecord] holds: a recorded video (with its best shot and frames) or a photo.
 */
enum class MediaType {
    VIDEO,
    PHOTO,
}
