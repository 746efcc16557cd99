package gms.measurement.util

/**
 * The "GmsDynamite" thread that DynamiteValueUtils.getDynamiteClassLoader starts and keeps, so that
 * its context class loader can be read later: it stays alive, waiting, until interrupted.
 */
class DynamiteThread(group: ThreadGroup?, name: String) : Thread(group, name) {
    override fun run() {
        synchronized(this) {
            try {
                while (true) {
                    (this as Object).wait()
                }
            } catch (e: InterruptedException) {
                return
            }
        }
    }
}
