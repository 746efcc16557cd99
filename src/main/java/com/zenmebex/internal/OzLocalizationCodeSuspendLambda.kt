/*
 * Adapts an OzLocalizationCode into a two-argument suspend function: invoke casts its arguments,
 * create makes a fresh instance that holds the input, and invokeSuspend passes that input's
 * entries through a fixed chain of stages and returns the last one's result.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.zenmebex.internal

import K6.D_2
import K6.L_2
import K6.k_2
import K6.l_2
import K6.v_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend lambda that turns an input into a flow built from the code's entries for it.
 */
internal class OzLocalizationCodeSuspendLambda(
    private val code: OzLocalizationCode,
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {

    // Argument handed to create(), read when the body runs
    private var input: Any? = null

    /**
     * Each call gets a new instance from create, so this instance's own input is left unchanged,
     * and the body then starts at once with a Unit result.
     */
    private fun start(input: LocalizationInput, continuation: Continuation<*>): Any? =
        (create(input, continuation) as OzLocalizationCodeSuspendLambda).invokeSuspend(Result.success(Unit))

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        val lambda = OzLocalizationCodeSuspendLambda(code, completion as Continuation<Any?>)
        lambda.input = value
        return lambda
    }

    override fun invoke(p1: Any?, p2: Any?): Any? =
        start(p1 as LocalizationInput, p2 as Continuation<*>)

    /**
     * The result argument is ignored, and no resume state is kept, so the body always runs from
     * the start.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        // This cast fails if the instance was not built through create, because input is then
        // still null.
        val input = this.input as LocalizationInput
        val entries = OzLocalizationCode.entriesFor(code, input)
        val buffered = k_2.`buffer$default`(l_2(0, entries), -1, null, 2, null)
        val firstStage = v_2(buffered, `OzLocalizationCode$1$5$5`(3, null))
        val secondStage = D_2(firstStage, `OzLocalizationCode$1$5$1`(code, null), 3)
        val thirdStage = v_2(secondStage, `OzLocalizationCode$1$5$3`(code, input, null), 3)
        return L_2(thirdStage, 0)
    }
}
