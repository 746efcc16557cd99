/*
 * Declares the HTTP endpoints of the analysis service as a Retrofit interface. Retrofit builds the
 * implementation. Every method takes a Kotlin Continuation as its last parameter, so from Java
 * each is a suspend function: the returned Object is either the result or a suspension marker, and
 * the parsed reply arrives through the continuation. The calls cover folders, media upload,
 * authorization and token refresh, analyses, event sessions and A/B flags.
 */
package com.zenmebex.internal;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.zenmebex.liveness.sdk.customization.ABFlags;
import com.zenmebex.liveness.sdk.network.model.AnalysisRecord;
import com.zenmebex.liveness.sdk.network.model.AnalysisRequestBody;
import com.zenmebex.liveness.sdk.network.model.MediaInfo;

import kotlin.Unit;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface AnalysisApi {

    /**
     * Sends a multipart request with a single part and parses the reply as a Folder.
     */
    @Multipart
    @POST("api/folders")
    Object createFolder(@Part MultipartBody.Part folderCreateRequest,
                        Continuation<? super Folder> continuation);

    /**
     * Uses the same path as createFolder, but sends a complete multipart body and parses the reply
     * as MediasUploadResult instead of Folder.
     */
    @POST("api/folders")
    Object uploadMedias(@Body MultipartBody body,
                        Continuation<? super MediasUploadResult> continuation);

    @GET("api/folders/{folder_id}/")
    Object getFolder(@Path("folder_id") String folderId,
                     Continuation<? super Folder> continuation);

    /**
     * The Headers annotation adds these fixed headers to every request of this method. The reply
     * body is not parsed, hence Unit.
     */
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @DELETE("api/folders/{folder_id}")
    Object deleteFolder(@Path("folder_id") String folderID,
                        Continuation<? super Unit> continuation);

    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @POST("api/authorize/auth")
    Object authorize(@Body AuthRequest authorizationRequest,
                     Continuation<? super AuthResponse> continuation);

    /**
     * The current access token goes in the X-Forensic-Access-Token header, while the refresh
     * request is sent as the JSON body.
     */
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @POST("api/authorize/refresh")
    Object refreshAuthorization(@Header("X-Forensic-Access-Token") String authToken,
                                @Body RefreshTokenRequest refreshAuthorizationRequest,
                                Continuation<? super AuthResponse> continuation);

    @GET("api/folders/{folder_id}/media/")
    Object getFolderMedia(@Path("folder_id") String folderId,
                          Continuation<? super List<MediaInfo>> continuation);

    /**
     * The caller builds the raw RequestBody, so that body sets the content type. The reply is
     * parsed as a list of MediaInfo.
     */
    @POST("api/folders/{folder_id}/media")
    Object uploadMedia(@Path("folder_id") String folderId,
                       @Body RequestBody requestBody,
                       Continuation<? super List<MediaInfo>> continuation);

    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @POST("api/folders/{folder_id}/analyses")
    Object postAnalyses(@Path("folder_id") String folderId,
                        @Body AnalysisRequestBody analysisRequestBody,
                        Continuation<? super List<AnalysisRecord>> continuation);

    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @GET("api/analyses/{analyse_id}")
    Object getAnalysis(@Path("analyse_id") String analysesId,
                       Continuation<? super AnalysisRecord> continuation);

    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @GET("api/folders/{folder_id}/analyses")
    Object getFolderAnalyses(@Path("folder_id") String folderId,
                             Continuation<? super List<AnalysisRecord>> continuation);

    /**
     * Takes a raw RequestBody and replies with an AnalysesResponse rather than a Folder.
     */
    @POST("api/instant/folders")
    Object createInstantFolder(@Body RequestBody request,
                               Continuation<? super AnalysesResponse> continuation);

    /**
     * Posts a RecordsPayload, and any reply body is dropped as Unit.
     */
    @POST("api/event_sessions")
    Object createEventSession(@Body RecordsPayload request,
                              Continuation<? super Unit> continuation);

    /**
     * Takes nothing but the continuation and maps the reply to ABFlags.
     */
    @GET("api/ab-testings-configs")
    Object getAbFlags(Continuation<? super ABFlags> continuation);
}
