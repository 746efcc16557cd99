package app.config

import cache.BoundedCache
import com.google.android.gms.internal.measurement.Q_2
import util.Checks
import java.util.LinkedHashMap

/**
 * Created with a bound of 20. Misses are filled by create.
 */
class ConfigLoader(@JvmField val measurement: AppMeasurement) : BoundedCache<String, Q_2>(20) {

   // Called on a cache miss: reads the stored config for the app id and caches its parsed form.
   override fun create(appId: String): Q_2? {
      Checks.checkNotEmpty(appId)
      measurement.ensureReady()
      Checks.checkNotEmpty(appId)
      val database = measurement.owner.database
      ServiceBase.ensureInitialized(database)
      val entry = database.queryConfig(appId)
      // With no stored row, return null and parse or store nothing.
      if (entry == null) {
         return null
      }
      val logger = (measurement.app as AppContext).logger
      AppContext.ensureInitialized(logger)
      logger.trace.log("Populate EES config from database on cache miss. appId", appId)
      // This must run before the snapshot below, which reads back what it stored.
      measurement.storeConfig(appId, measurement.parseConfig(entry.data as ByteArray, appId))
      val cache = measurement.configCache
      // Copy the cache entries under its lock, then look the app id up in the copy.
      val snapshot = LinkedHashMap<Any?, Any?>()
      synchronized(cache.lock) {
         for (item in cache.map.backing.entries) {
            snapshot[item.key] = item.value
         }
      }

      // Null when the copy holds nothing under this app id.
      return snapshot[appId] as Q_2?
   }
}
