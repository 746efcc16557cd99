/*
 * Converts a long amount between Kotlin duration units through TimeUnit.convert, which truncates
 * fractions and saturates on overflow.
 */
package time

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

open class TimeConverter {
   companion object {
      @JvmStatic
      fun convert(time: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long {
         return targetUnit.toTimeUnit().convert(time, sourceUnit.toTimeUnit())
      }
   }
}
