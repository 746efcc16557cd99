/*
 * Gson-mapped response that holds the analysis records read from the JSON field "analyses".
 */
package com.zenmebex.internal;

import com.zenmebex.liveness.sdk.network.model.AnalysisRecord;

import java.util.List;
import com.google.gson.annotations.SerializedName;

public final class AnalysesResponse {

    @SerializedName("analyses")
    private List<AnalysisRecord> analysesResults;

    /**
     * Returns the stored list itself, which is null when "analyses" was absent.
     */
    public final List<AnalysisRecord> getAnalyses() {
        return this.analysesResults;
    }
}
