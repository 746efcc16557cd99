package com.zenmebex.internal

import com.google.gson.Gson
import com.zenmebex.liveness.sdk.exceptions.OzException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RuleEngineTest {
    private fun rule(output: String, operator: String, threshold: Float, key: String, extra: String = "") =
        """{"output":["$output"],"transformation":["AVERAGE"],"operator":"$operator","threshold":$threshold,
            "message_key":"$key"$extra}"""

    private val json = """{"podium_version":"1","rules_version":"1","action":"SMILE","constants":[],"callbacks":[],
        "stages":{
          "start":{"union_operation":"and","actions":["SMILE"],"rules":[
            ${rule("face", "GREATER_THAN", 0.3f, "closer", ""","sub_rules":[${rule("face", "LESS_THAN", 0.9f, "away")}]""")},
            ${rule("light", "GREATER_OR_EQUAL", 0.2f, "dark")}]},
          "reset":{"union_operation":"or","actions":["SMILE"],"rules":[
            ${rule("face", "LESS_THAN", 0.1f, "lost")}, ${rule("faces", "GREATER_THAN", 1f, "many")}]},
          "gesture":{"union_operation":"and","actions":["SMILE"],"rules":[
            {"output":["smile"],"transformation":["SCORE","SIGMOID"],"operator":"GREATER_OR_EQUAL","threshold":0.5,
             "message_key":"smile"}]}},
        "capture":[{"output":"frames","length":10,"insert_policy":"append","transformation":["POSITIVE_HALF"]}]}"""

    private val stages = Gson().fromJson(json, PodiumConfig::class.java).stages()

    @Test
    fun allRulesMustHoldForAnAndSet() {
        val start = stages.startFlags
        assertNull(start.failing(mapOf("face" to 0.5f, "light" to 0.4f)))
        assertEquals("dark", start.failing(mapOf("face" to 0.5f, "light" to 0.1f))!!.messageKey())
        assertEquals("closer", start.failing(mapOf("face" to 0.2f, "light" to 0.4f))!!.messageKey())
        // The rule holds, its sub-rule doesn't; a missing output fails its rule.
        assertEquals("away", start.failing(mapOf("face" to 0.95f, "light" to 0.4f))!!.messageKey())
        assertEquals("dark", start.failing(mapOf("face" to 0.5f))!!.messageKey())
    }

    @Test
    fun oneRuleIsEnoughForAnOrSet() {
        val reset = stages.resetFlags
        assertNull(reset.failing(mapOf("face" to 0.05f, "faces" to 1f)))
        assertEquals("lost", reset.failing(mapOf("face" to 0.5f, "faces" to 1f))!!.messageKey())
    }

    @Test
    fun transformationsRunInTurn() {
        val gesture = stages.gestureFlags
        assertNull(gesture.failing(mapOf("smile" to 0f)))
        val failed = gesture.failing(mapOf("smile" to -1f))
        assertSame(gesture.rules[0], failed)
        // The hint behind a message key is a hidden string.
        val error = runCatching { failed!!.message() }.exceptionOrNull()
        assertTrue(error.toString(), generateSequence(error) { it.cause }.any { it is OzException || it.javaClass.`package` == OzException::class.java.`package` })
    }
}
