/*
 * Pairs a Firebase installation id with its auth token; both may be null.
 */
package app.tracking

data class FirebaseInstallationId(val fid: String?, val authToken: String?)
