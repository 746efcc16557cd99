package com.zenmebex.liveness.sdk.core.model

import java.util.UUID

/** Makes the id that names a media ([BaseModel.path]) the first time it is asked for. */
class IdGenerator(private val model: BaseModel) : () -> String {
    override fun invoke(): String = UUID.randomUUID().toString()
}
