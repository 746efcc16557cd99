package com.zenmebex.internal

import app.analysis2.AnalysisType

/** One analysis of a media upload: its type, the names of the files it checks and its parameters. */
data class OzAction(val type: AnalysisType, val mediaNames: List<String>, val params: Map<String, Any?>)
