package com.zenmebex.internal

import com.zenmebex.liveness.sdk.network.AuthMethod
import com.zenmebex.liveness.sdk.network.ServiceCredentials
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

internal class SessionManager(
    scope: CoroutineScope,
    companion: OzAbstractMediaCompanion,
    private val internalMetaData: InternalMetaData,
    private val onDeviceConfidence: ApiFactory,
    private val md5Hash: HashHelper,
) : AttemptsSettingsRepository {
    private var run: AnalysisApi? = null

    val hasRun get() = run != null

    private val photoPath: SessionStateSource = SessionStateSource(internalMetaData, companion, onDeviceConfidence, md5Hash)

    init {
        scope.launch {
            photoPath.mediaSink.collect(PhotoAnalysisCollector())
        }
    }

    // Polls every 200 ms until a run is available, giving up after two seconds.
    suspend fun awaitRun(): AnalysisApi? =
        withTimeout(2000) {
            while (!hasRun) {
                delay(200)
            }
            run
        }

    fun loadAnalyses(){
        photoPath.load()
    }

    fun getServiceCredentials() = photoPath.getCredentials()

    suspend fun authorize(credentials: ServiceCredentials): OzAttemptsSettings =
        photoPath.authorize(credentials)

    override suspend fun loadAttemptsSettings(credentials: ServiceCredentials): OzAttemptsSettings? = authorize(credentials)

    internal inner class PhotoAnalysisCollector : FlowCollector<OzAbstractMediaOzDocumentPhoto> {

        override suspend fun emit(value: OzAbstractMediaOzDocumentPhoto) {
            updateRun(value)
        }

        private suspend fun updateRun(photo: OzAbstractMediaOzDocumentPhoto) {
            run = when (photo) {
                is OzAbstractMediaOzDocumentPhoto.Connected -> {
                    if (photo.connection().authMethod() != AuthMethod.TOKEN) onDeviceConfidence.create(
                        internalMetaData,
                        photo.connection(),
                        photoPath,
                        true,
                        md5Hash
                    )
                    else {
                        onDeviceConfidence.create(
                            photo.connection().host(),
                            md5Hash,
                            photo.connection().token(),
                        )
                    }
                }
                else -> null
            }
        }
    }

    companion object {
        internal fun create(
            session: OzAbstractMediaCompanion,
            metaDataProvider: InternalMetaData,
            checker: ApiFactory,
            md5Hash: HashHelper,
            scope: CoroutineScope,
        ): SessionManager = SessionManager(scope, session, metaDataProvider, checker, md5Hash)
    }
}
