package com.zenmebex.internal

/** Bodies of the requests the SDK sends. */
object RequestBodies {
    object RequestModels {
        /** A runner flattened for sending: its analyses, its media, its options and its name. */
        data class AnalysisRequest(
            val analyses: List<Analysis>,
            val media: List<Media>,
            val options: Map<*, *>,
            val name: String,
            val instant: Boolean
        ) {
            data class Analysis(val type: String, val status: String, val mediaPaths: List<String>)

            data class Media(val actionName: String, val filePath: String, val path: String)
        }
    }

    object Group {
        object Section {
            /** One entry of a section; SizeAndValues keeps a list of them. */
            class Entry
        }
    }
}
