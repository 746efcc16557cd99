/*
 * Collects sample maps into a capped list. addBatch turns each SampleValue into plain values and
 * appends the map while fewer than batchSize maps are held, then sets the full flag. reset empties
 * the list and restores a cap of 10.
 */
package com.zenmebex.internal

class BatchCollector {

    private val batches = mutableListOf<Map<String, Any>>()
    private var batchSize = 10
    private var full = false

    /**
     * Once full is set, adds stop even if setBatchSize later raises the cap; only reset clears the
     * flag.
     */
    private val canAddBatch: Boolean
        get() = full.not() && batches.size < batchSize

    val getBatches: List<Map<String, Any>>
        get() = batches

    fun setBatchSize(batchSize: Int) {
        this.batchSize = batchSize
    }

    fun reset() {
        batches.clear()
        batchSize = 10
        full = false
    }

    fun addBatch(map: Map<String, SampleValue>) {
        if (canAddBatch) {
            // A quad reading becomes a four-element list and Points becomes a list of per-point
            // lists, so stored maps hold only plain values.
            val mapNew = map.mapValues { (_, value) ->
                when (value) {
                    is SampleValue.Amount -> value.amount
                    is SampleValue.Scalar -> value.value
                    is SampleValue.QuadReading -> listOf(
                        value.first,
                        value.second,
                        value.third,
                        value.fourth
                    )
                    is SampleValue.Points -> value.points.map { it.toList() }
                }
            }
            batches.add(mapNew)

            if (batches.size >= batchSize) {
                full = true
            }
        }
    }
}
