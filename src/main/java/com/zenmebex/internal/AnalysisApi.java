package com.zenmebex.internal;

import G7.a_2;
import G7.b_2;
import G7.f_2;
import G7.i_2;
import G7.k_2;
import G7.l_2;
import G7.o_2;
import G7.q_2;
import G7.s_2;

import S6.F_2;
import S6.O_2;

import com.zenmebex.liveness.sdk.customization.ABFlags;
import com.zenmebex.liveness.sdk.network.model.AddFolderResponse;
import com.zenmebex.liveness.sdk.network.model.AnalysisRecord;
import com.zenmebex.liveness.sdk.network.model.AnalysisRequestBody;
import com.zenmebex.liveness.sdk.network.model.MediaInfo;

import i6.r_2;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface AnalysisApi {

    @l_2
    @o_2("api/folders")
    Object createFolder(@q_2 F_2 folderCreateRequest,
                        Continuation<? super AddFolderResponse> continuation);

    @f_2("api/folders/{folder_id}/")
    Object getFolder(@s_2("folder_id") String folderId,
                     Continuation<? super FolderResponse> continuation);

    @k_2({"Content-Type: application/json", "Cache-Control: no-cache"})
    @b_2("api/folders/{folder_id}")
    Object deleteFolder(@s_2("folder_id") String folderID,
                        Continuation<? super r_2> continuation);

    @k_2({"Content-Type: application/json", "Cache-Control: no-cache"})
    @o_2("api/authorize/auth")
    Object authorize(@a_2 AuthRequest authorizationRequest,
                     Continuation<? super AuthResponse> continuation);

    @k_2({"Content-Type: application/json", "Cache-Control: no-cache"})
    @o_2("api/authorize/refresh")
    Object refreshAuthorization(@i_2("X-Forensic-Access-Token") String authToken,
                                @a_2 RefreshTokenRequest refreshAuthorizationRequest,
                                Continuation<? super AuthResponse> continuation);

    @f_2("api/folders/{folder_id}/media/")
    Object getFolderMedia(@s_2("folder_id") String folderId,
                          Continuation<? super List<MediaInfo>> continuation);

    @o_2("api/folders/{folder_id}/media")
    Object uploadMedia(@s_2("folder_id") String folderId,
                       @a_2 O_2 requestBody,
                       Continuation<? super List<MediaInfo>> continuation);

    @k_2({"Content-Type: application/json", "Cache-Control: no-cache"})
    @o_2("api/folders/{folder_id}/analyses")
    Object postAnalyses(@s_2("folder_id") String folderId,
                        @a_2 AnalysisRequestBody analysisRequestBody,
                        Continuation<? super List<AnalysisRecord>> continuation);

    @k_2({"Content-Type: application/json", "Cache-Control: no-cache"})
    @f_2("api/analyses/{analyse_id}")
    Object getAnalysis(@s_2("analyse_id") String analysesId,
                       Continuation<? super AnalysisRecord> continuation);

    @k_2({"Content-Type: application/json", "Cache-Control: no-cache"})
    @f_2("api/folders/{folder_id}/analyses")
    Object getFolderAnalyses(@s_2("folder_id") String folderId,
                             Continuation<? super List<AnalysisRecord>> continuation);

    @o_2("api/instant/folders")
    Object createInstantFolder(@a_2 O_2 request,
                               Continuation<? super AnalysesResponse> continuation);

    @o_2("api/event_sessions")
    Object createEventSession(@a_2 EventSessionRequest request,
                              Continuation<? super r_2> continuation);

    @f_2("api/ab-testings-configs")
    Object getAbFlags(Continuation<? super ABFlags> continuation);
}
