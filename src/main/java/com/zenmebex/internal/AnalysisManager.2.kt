package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope
import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.util.Base64
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.SdkCore
import com.zenmebex.liveness.sdk.core.model.LocalMedia
import com.zenmebex.liveness.sdk.core.model.Media
import com.zenmebex.liveness.sdk.core.model.MediaType
import com.zenmebex.liveness.sdk.core.model.UrlMedia
import com.zenmebex.liveness.sdk.customization.SdkSettings
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.network.NetworkClient
import app.analysis2.AnalysisResult
import app.analysis2.MediaRequest
import app.analysis2.Resolution
import analysis.AnalysisRunner

class AnalysisManager
private constructor(
    private val md5Hash: HashHelper?,
    private val bitmapInitializer: BitmapInitializer?,
    private val sessionConfig: SdkSettings,
    private val sessionFrame: CoroutineScope?,
    private val iatHelper: IatHelper?,
    private val mediaUploader: NetworkClient?
) {

    // Applies each stage's analysis mode to its media; media not named in the results are appended as they are.
    private suspend fun applyAnalysisResults(
        response: List<AnalysisResult>,
        models: MutableSet<Media>
    ): List<Media> {
        val uniqueModels = ArrayList<Media>()
        for (singleStageResult in response) {
            val singleStageResultModels = ArrayList<Media>()
            for (result in singleStageResult.getResults()) {
                predicateCounter = (predicateSeed + 35) % 128
                var model: Media? = null
                val request = singleStageResult.getRequest()
                if (request != null) {
                    predicateSeed = (predicateCounter + 123) % 128
                    val requestCheck = MediaRequest.predicateCounter + 67
                    MediaRequest.predicateSeed = requestCheck % 128
                    if (requestCheck % 2 != 0) {
                        throw NullPointerException()
                    }
                    val mode = request.mode
                    if (mode != null) {
                        val item = result.getMediaItem()
                        if (item != null) {
                            predicateSeed = (predicateCounter + 115) % 128
                            model = item.getMedia()
                            if (model != null) {
                                models.remove(model)
                                val isLocal = model is LocalMedia
                                var applyMode = false
                                if (isLocal && result.getResolution() == Resolution.SUCCESS) {
                                    val stageCheck = predicateCounter + 79
                                    predicateSeed = stageCheck % 128
                                    val stageFailed: Boolean
                                    if (stageCheck % 2 == 0) {
                                        val status = singleStageResult.getStatus()
                                        val failed = Resolution.FAILED
                                        44 / 0
                                        stageFailed = status == failed
                                    } else {
                                        stageFailed = singleStageResult.getStatus() == Resolution.FAILED
                                    }
                                    applyMode = !stageFailed
                                }
                                if (applyMode) {
                                    when (mode.ordinal) {
                                        0 -> {}
                                        1 -> model = processMedia(model as LocalMedia)
                                        2 -> {
                                            val local = if (isLocal) model as LocalMedia else null
                                            if (local != null) {
                                                LocalMedia.predicateCounter = (LocalMedia.predicateSeed + 67) % 128
                                                val uploadedUrl = local.uploadedUrl
                                                val converted: Media?
                                                if (uploadedUrl != null) {
                                                    converted = UrlMedia(local.getType(), uploadedUrl, null, null,
                                                        local.getCaption(), local.getKey(), 972)
                                                    LocalMedia.predicateSeed = (LocalMedia.predicateCounter + 29) % 128
                                                } else {
                                                    converted = null
                                                }
                                                if (converted != null) {
                                                    model = converted
                                                }
                                            }
                                        }
                                        3 -> model = null
                                        else -> throw NoWhenBranchMatchedException()
                                    }
                                } else {
                                    predicateSeed = (predicateCounter + 31) % 128
                                }
                            }
                        }
                    }
                }
                if (model != null) {
                    val confidenceCheck = predicateCounter + 91
                    predicateSeed = confidenceCheck % 128
                    val confidence = singleStageResult.getConfidence()
                    val mediaCheck = Media.predicateSeed + 73
                    Media.predicateCounter = mediaCheck % 128
                    model.confidence = confidence
                    if (confidenceCheck % 2 == 0 || mediaCheck % 2 == 0) {
                        throw NullPointerException()
                    }
                    singleStageResultModels.add(model)
                }
            }
            uniqueModels.addAll(singleStageResultModels)
        }

        return uniqueModels + models
    }

    companion object {

        private lateinit var decryptionTable: CharArray
        private var decryptionKey: Char = '\u0000'
        private var predicateCounter: Int = 0
        private var predicateSeed: Int = 0

        @java.lang.Deprecated
        private val folderId: String? = null

        // Selects one of the merged method bodies from the key arguments.
        @JvmStatic
        fun dispatch(key1: Int, key2: Int, key3: Int, key4: Int, key5: Int, args: Array<Any?>, key6: Int): Any? {
            val orMask = key1 or key6
            val notKey4 = key4.inv()
            val mask1 = orMask or notKey4
            val mask2 = (notKey4 or key1).inv()
            val mask3 = orMask.inv() or mask2
            val mask4 = mask2 or (key1.inv() or key6.inv()).inv()
            val sum = 2071835342 * key3 + (1699743442 * key5 + (key1 + key6 + key2))
            val sumSquared = sum * sum
            val hash = sumSquared * -597164032 + (key3 * -943812730 + (key5 * 2119243930 + (key2 * -355763899 +
                    (mask4 * 521 + (mask3 * -521 + (mask1 * 521 + (key6 * -355764420 + (key1 * -355764420 - 259725689))))))))
            val selector = hash * hash * 58195968 + (1296564224 * sumSquared + (-1801453568 * key3 + (-648019968 * key5 +
                    (1630535680 * key2 + (-2106796043 * mask4 +
                    (2106796043 * mask3 + (mask1 * -2106796043 + (-557635572 * key6 + (key1 * -557635572 - 1375207424)))))))))
            return when (selector) {
                1 -> dispatchOne(args)
                2 -> dispatchTwo(args)
                3 -> dispatchThree(args)
                4 -> {
                    val release = args[0] as AnalysisManager
                    val media = args[1] as Media
                    var urlMedia: UrlMedia? = null
                    if (media.getRemoteUrl() != null) {
                        val settings = release.sessionConfig
                        SdkSettings.predicateCounter = (SdkSettings.predicateSeed + 57) % 128
                        val urlRequestFlag = settings.options.isUrlRequestEnabled()
                        val urlRequestEnabled: Boolean
                        if (urlRequestFlag != null) {
                            val flagCheck = SdkSettings.predicateCounter + 31
                            SdkSettings.predicateSeed = flagCheck % 128
                            if (flagCheck % 2 != 0) {
                                throw NullPointerException()
                            }
                            urlRequestEnabled = urlRequestFlag
                        } else {
                            urlRequestEnabled = false
                        }
                        SdkSettings.predicateSeed = (SdkSettings.predicateCounter + 79) % 128
                        if (urlRequestEnabled) {
                            predicateSeed = (predicateCounter + 45) % 128
                            val headers: Map<String, String>
                            if (release.sessionConfig.isAuthHeaderEnabled()) {
                                val token = SdkCore.getConfig().getCredentials().getToken()
                                val prefixKey = ((android.os.Process.myTid() shr 22) + 20).toByte()
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val prefixLength = 8 - zoomControlsTimeout.compareTo(0L)
                                val prefixOut = arrayOfNulls<Any>(1)
                                decryptString("", prefixKey, prefixLength, prefixOut)
                                val bytes = ((prefixOut[0] as String).intern() + token).toByteArray(Charsets.UTF_8)
                                val encoded = Base64.encodeToString(bytes, 2)
                                val nameKey = (android.os.Process.getGidForName("") + 61).toByte()
                                val length = PointF.length(0.0f, 0.0f)
                                val nameLength = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 15
                                val nameOut = arrayOfNulls<Any>(1)
                                decryptString("", nameKey, nameLength, nameOut)
                                val headerName = (nameOut[0] as String).intern()
                                headers = mapOf(Pair(headerName, encoded))
                            } else {
                                headers = emptyMap()
                            }
                            val type = MediaType.URL
                            val remoteUrl = media.getRemoteUrl()
                            val url = remoteUrl ?: ""
                            val tagSettings = release.sessionConfig
                            val tagCheck = SdkSettings.predicateCounter + 81
                            SdkSettings.predicateSeed = tagCheck % 128
                            if (tagCheck % 2 != 0) {
                                tagSettings.options.isTagListEnabled()
                                throw NullPointerException()
                            }
                            val tagFlag = tagSettings.options.isTagListEnabled()
                            val tagEnabled: Boolean
                            if (tagFlag != null) {
                                tagEnabled = tagFlag
                            } else {
                                SdkSettings.predicateCounter = (SdkSettings.predicateSeed + 77) % 128
                                tagEnabled = false
                            }
                            val tags: List<String>
                            if (tagEnabled) {
                                val branchCheck = predicateSeed + 69
                                predicateCounter = branchCheck % 128
                                if (branchCheck % 2 != 0) {
                                    val tagKey = (26 shr TextUtils.indexOf("", 'a', 0, 0)).toByte()
                                    val tagLength = 37 shl Color.green(0)
                                    val tagOut = arrayOfNulls<Any>(1)
                                    decryptString("", tagKey, tagLength, tagOut)
                                    tags = listOf((tagOut[0] as String).intern())
                                } else {
                                    val tagKey = (TextUtils.indexOf("", '0', 0, 0) + 104).toByte()
                                    val tagLength = Color.green(0) + 8
                                    val tagOut = arrayOfNulls<Any>(1)
                                    decryptString("", tagKey, tagLength, tagOut)
                                    tags = listOf((tagOut[0] as String).intern())
                                }
                            } else {
                                tags = emptyList()
                            }
                            Media.predicateCounter = (Media.predicateSeed + 101) % 128
                            val label = media.getLabel()
                            val labelCheck = Media.predicateSeed + 67
                            var counter = labelCheck % 128
                            Media.predicateCounter = counter
                            if (labelCheck % 2 == 0) {
                                62 / 0
                            }
                            counter += 7
                            Media.predicateSeed = counter % 128
                            val identifier = media.getIdentifier()
                            val identifierCheck = Media.predicateCounter + 31
                            Media.predicateSeed = identifierCheck % 128
                            if (identifierCheck % 2 != 0) {
                                throw NullPointerException()
                            }
                            urlMedia = UrlMedia(type, url, tags, headers, label, identifier, 960)
                        }
                    }
                    if (urlMedia != null) {
                        listOf(urlMedia)
                    } else {
                        emptyList()
                    }
                }
                5 -> {
                    val name = (args[0] as AnalysisRunner).name
                    if (name != null && name.isBlank()) {
                        predicateCounter = (predicateSeed + 125) % 128
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val messageKey = (70 - packedPositionForGroup.compareTo(0L)).toByte()
                        val messageLength = TextUtils.getTrimmedLength("") + 137
                        val messageOut = arrayOfNulls<Any>(1)
                        decryptString("", messageKey, messageLength, messageOut)
                        val message = (messageOut[0] as String).intern()
                        throw OzException(message, null, null, 30)
                    }
                    predicateSeed = (predicateCounter + 113) % 128
                    null
                }
                else -> dispatchFallback(args)
            }
        }
    }

}
