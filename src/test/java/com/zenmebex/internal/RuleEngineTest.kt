/*
 * Checks how a podium configuration parsed from JSON judges a map of output values. The podium
 * helper builds one config whose gesture stage has two rules joined by the given union operation,
 * and the first rule has a sub-rule. The tests pass value maps to failing, which returns the
 * failing rule or null. One more test parses a single rule and runs its chain of transformations.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.exceptions.OzException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RuleEngineTest {
    /**
     * The union string is spliced into the JSON, so the "and" and "or" tests judge the same rules.
     */
    private fun podium(union: String) = provideGson(arrayOf(), 0, 0, 0, 0, 0, 0).fromJson(
        """{"podium_version":"1","rules_version":"1","action":"blink","constants":[],"callbacks":[],
        "stages":{"start":{"union_operation":"and","actions":[],"rules":[]},
                  "reset":{"union_operation":"and","actions":[],"rules":[]},
                  "gesture":{"union_operation":"$union","actions":["blink"],"rules":[
            {"output":["left_eye","right_eye"],"transformation":["average"],"operator":"greater_or_equal",
             "threshold":0.5,"message_key":"eyes_open",
             "sub_rules":[{"output":["yaw"],"transformation":["absolute"],"operator":"less_than",
                           "threshold":10,"message_key":"look_straight"}]},
            {"output":["face_size"],"transformation":[],"operator":"greater_than","threshold":0.3,
             "message_key":"move_closer"}]}},
        "capture":[{"output":"frame","length":4,"insert_policy":"append","transformation":["positive_half"]}]}""",
        PodiumConfig::class.java,
    )

    @Test
    fun gestureStageNamesTheFirstRuleThatFails() {
        val gesture = podium("and").stages().gestureFlags
        // Eyes average (0.6 + 0.8) / 2 = 0.7 ≥ 0.5, |-3| = 3 < 10 and 0.5 > 0.3, so no rule fails.
        val good = mapOf("left_eye" to 0.6f, "right_eye" to 0.8f, "yaw" to -3f, "face_size" to 0.5f)
        assertNull(gesture.failing(good))
        // With left_eye at 0.1 the average is 0.45, below 0.5.
        assertEquals("eyes_open", gesture.failing(good + ("left_eye" to 0.1f))?.messageKey())
        // |-20| = 20 is not below 10, so the sub-rule fails and its own key is reported, not its
        // parent's.
        assertEquals("look_straight", gesture.failing(good + ("yaw" to -20f))?.messageKey())
        // 0.3 is not greater than 0.3, since greater_than is strict.
        assertEquals("move_closer", gesture.failing(good + ("face_size" to 0.3f))?.messageKey())
    }

    @Test
    fun orStageHoldsOnOneRuleAndAMissingValueFailsItsRule() {
        val gesture = podium("or").stages().gestureFlags
        // Under "or", face_size 0.5 alone passes the second rule, so the stage holds although no
        // eye values are given.
        assertNull(gesture.failing(mapOf("face_size" to 0.5f)))
        // Both rules fail here (the missing eye values fail the first), and the first rule's key
        // is the one reported.
        assertEquals("eyes_open", gesture.failing(mapOf("face_size" to 0.1f))?.messageKey())
    }

    @Test
    fun transformationsRunInTurnAndTheHintIsHidden() {
        val rule = provideGson(arrayOf(), 0, 0, 0, 0, 0, 0).fromJson(
            """{"output":["smile"],"transformation":["score","sigmoid"],"operator":"greater_or_equal",
            "threshold":0.5,"message_key":"smile"}""",
            Rule::class.java,
        )
        // The last step is sigmoid, whose value at 0 is exactly the 0.5 threshold, so 0 passes
        // greater_or_equal while -1 falls below it.
        assertNull(rule.failing(mapOf("smile" to 0f)))
        assertEquals(rule, rule.failing(mapOf("smile" to -1f)))
        // The hint behind a message key is a hidden string: the SDK's own exception.
        val error = runCatching { rule.message() }.exceptionOrNull()
        // Any class in the SDK's exceptions package counts, at any depth of the cause chain.
        assertTrue(error.toString(), generateSequence(error) { it.cause }.any { it.javaClass.`package` == OzException::class.java.`package` })
    }
}
