package time

import kotlin.time.DurationUnit as TimeScale
import kotlin.time.toTimeUnit

open class TimeConverter {
   companion object {
      /**
       * Converts a time value from sourceUnit into targetUnit.
       */
      @JvmStatic
      fun convert(time: Long, sourceUnit: TimeScale, targetUnit: TimeScale): Long {
         return targetUnit.toTimeUnit().convert(time, sourceUnit.toTimeUnit())
      }
   }
}
