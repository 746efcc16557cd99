/*
 * Finds the first ActionType whose key() equals the given string, or returns null when none
 * matches.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.model.ActionType

internal object ActionTypeByKey : (String) -> ActionType? {
    override fun invoke(key: String): ActionType? {
        return findByValue(key)
    }

    private fun findByValue(value: String): ActionType? {
        return ActionType.values().find { it.key() == value }
    }
}
