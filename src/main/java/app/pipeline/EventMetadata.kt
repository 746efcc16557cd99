/*
 * Value holder pairing a session id and timestamp with arbitrary custom keys.
 */
package app.pipeline

data class EventMetadata(
    val sessionId: String,
    val timestamp: Long,
    val additionalCustomKeys: Map<String, Any?>
)
