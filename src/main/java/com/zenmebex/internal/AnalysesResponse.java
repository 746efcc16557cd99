package com.zenmebex.internal;

import com.zenmebex.liveness.sdk.network.model.AnalysisRecord;

import java.util.List;

public final class AnalysesResponse {

    @b5.b_2("analyses")
    private List<AnalysisRecord> analysesResults;

    public final List<AnalysisRecord> getAnalyses() {
        return this.analysesResults;
    }
}
