/*
 * Holds an integer kind and an untyped payload behind several interfaces, so one base type can
 * back an app context, a fragment operation or a list of keyframes. Each constructor fixes the
 * kind, and each method casts the payload to the type it expects, so calling a method meant for
 * another kind fails with a ClassCastException. Subclasses supply the abstract protobuf and
 * lifecycle methods, and most of the video and surface methods throw unless they are overridden.
 */
package app.config

import android.content.Context
import android.graphics.Bitmap
import android.view.Surface
import android.view.View
import animation.AnimatedValue
import host.Host
import keyframe.Keyframe
import media.StreamFormat
import settings.Settings
import timing.TimestampSequence
import util.Checks
import video.VideoConfig
import video.VideoOutput
import video.VideoOutputListener
import java.security.GeneralSecurityException
import java.util.Arrays
import java.util.Collections

abstract class ValueHolder : ComponentProvider, VideoOutput, AnimatedValue {
   @JvmField
   val kind: Int
   @JvmField
   val payload: Any?

   constructor(kind: Int, payload: Any?) {
      this.kind = kind
      this.payload = payload
   }

   constructor(app: AppContext?) {
      kind = 0
      // A null app is rejected before the payload is stored.
      Checks.checkNotNull(app)
      payload = app
   }

   constructor(operation: androidx.fragment.app.x0_2) {
      kind = 3
      payload = operation
   }

   open fun verifyScheduler() {
      // This cast only works when the payload is an AppContext, as set by the kind-0 constructor.
      val scheduler = (payload as AppContext).scheduler
      AppContext.ensureInitialized(scheduler)
      scheduler.verify()
   }

   override fun getLogger(): Logger {
      throw NullPointerException()
   }

   override fun getScheduler(): Scheduler {
      throw NullPointerException()
   }

   override fun getContext(): Context {
      throw NullPointerException()
   }

   override fun getSettings(): Settings {
      throw NullPointerException()
   }

   override fun getHost(): Host {
      throw NullPointerException()
   }

   open fun getSurface(): Surface {
      throw UnsupportedOperationException()
   }

   // True unless the view's visibility moves to or from VISIBLE.
   open fun isVisibilityUnchanged(): Boolean {
      val operation = payload as androidx.fragment.app.x0_2
      val view: View? = operation.c.w0
      val currentState: androidx.fragment.app.z0_2?
      if (view != null) {
         currentState = androidx.fragment.app.y0_2.a(view)
      } else {
         currentState = null
      }
      val finalState = operation.a
      if (currentState != finalState) {
         val visible = androidx.fragment.app.z0_2.VISIBLE
         // Differing states count as a change only if one side is VISIBLE, so a move between two
         // other states still returns true.
         if (currentState == visible || finalState == visible) {
            return false
         }
      }
      return true
   }

   open fun getExtras(): Map<*, *> {
      return Collections.EMPTY_MAP
   }

   open fun drawBitmap(bitmap: Bitmap, format: StreamFormat, timestamps: TimestampSequence) {
      throw UnsupportedOperationException()
   }

   open fun schedule(delay: Long, param: Int) {
      throw UnsupportedOperationException()
   }

   open fun apply(format: StreamFormat) {
      throw UnsupportedOperationException()
   }

   open fun onFormatChanged(format: StreamFormat) {}

   override fun getValues(): List<*> {
      return payload as List<*>
   }

   override fun toString(): String {
      // For kind 5, a list of two values prints as values=[a, b] and an empty list prints as an
      // empty string; other kinds use the inherited form.
      when (kind) {
         5 -> {
            val sb = StringBuilder()
            val value = payload as List<*>
            if (!value.isEmpty()) {
               sb.append("values=")
               sb.append(Arrays.toString(value.toTypedArray()))
            }
            return sb.toString()
         }
         else -> return super.toString()
      }
   }

   open fun setListener(listener: VideoOutputListener) {
      throw UnsupportedOperationException()
   }

   override fun isStatic(): Boolean {
      val list = payload as List<*>
      // No keyframes, or exactly one keyframe that reports itself static, counts as static; two or
      // more keyframes always return false.
      return list.isEmpty() || list.size == 1 && (list[0] as Keyframe).isStatic()
   }

   abstract fun create(format: com.google.crypto.tink.shaded.protobuf.Z_2): com.google.crypto.tink.shaded.protobuf.Z_2

   abstract fun getCount(): Int

   @Throws(com.google.crypto.tink.shaded.protobuf.K_2::class)
   abstract fun parse(bytes: com.google.crypto.tink.shaded.protobuf.i_2): com.google.crypto.tink.shaded.protobuf.Z_2

   abstract fun start()

   abstract fun configure(config: VideoConfig)

   abstract fun stop()

   @Throws(GeneralSecurityException::class)
   abstract fun validate(format: com.google.crypto.tink.shaded.protobuf.Z_2)
}
