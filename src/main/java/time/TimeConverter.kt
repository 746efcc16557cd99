package time

open class TimeConverter {
   companion object {
      /**
       * Converts a time value from sourceUnit into targetUnit.
       */
      @JvmStatic
      fun convert(time: Long, sourceUnit: TimeScale, targetUnit: TimeScale): Long {
         return targetUnit.timeUnit.convert(time, sourceUnit.timeUnit)
      }
   }
}
