package com.zenmebex.internal

/** The liveness session that is running now, if any (set while the screen runs a session). */
object SessionHolder {
    @Volatile
    private var current: AnalysisSession? = null

    @JvmStatic
    fun getCurrentSession(): AnalysisSession? = current

    @JvmStatic
    fun setCurrentSession(session: AnalysisSession?) {
        current = session
    }
}
