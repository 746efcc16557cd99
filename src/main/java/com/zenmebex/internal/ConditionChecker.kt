package com.zenmebex.internal

import android.content.Context

internal class ConditionChecker(context: Context) {

    private val primarySenders: List<Condition> = listOf(EnvironmentChecker(context), DeviceBuildCheck())
    private val secondarySenders: List<Condition> = listOf(CommandOutputCheck(), SecondRequiredCondition())


    fun runAnalysis() {
        // A single primary condition that holds is enough to notify the handler
        if (primarySenders.any { it.isMet() }) {
            ConditionHandler.Companion.onConditionsMet()
            return
        }

        // Otherwise every secondary condition has to hold; a check that throws counts as not met
        if (secondarySenders.all { runCatching { it.isMet() }.getOrDefault(false) }) {
            ConditionHandler.Companion.onConditionsMet()
        }
    }
}
