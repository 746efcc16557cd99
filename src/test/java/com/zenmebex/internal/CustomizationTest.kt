/*
 * Sets the SDK-wide customization and locale, then checks that FaceFrameView paints with them and
 * that LivenessActivity's locale context uses the configured locale. LivenessSdk.configuration is
 * shared by all tests, so @After puts back the defaults and a null locale.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.customization.CustomizationBundle
import com.zenmebex.liveness.sdk.customization.CustomizationConfig2
import com.zenmebex.liveness.sdk.customization.LowScaleSetting
import com.zenmebex.liveness.sdk.customization.ResultCode
import com.zenmebex.liveness.sdk.customization.StyleConfig2
import com.zenmebex.liveness.sdk.widgets.FaceFrameView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CustomizationTest {
    @After
    fun restoreDefaults() {
        LivenessSdk.configuration.setSettings(CustomizationBundle())
        LivenessSdk.configuration.locale = null
    }

    @Test
    fun theHostsCustomizationShowsInTheFaceFrame() {
        LivenessSdk.configuration.setSettings(
            CustomizationBundle(
                frameStyle = CustomizationConfig2(
                    LowScaleSetting(), 4, ResultCode(R.color.liveness_frame_start),
                    ResultCode(R.color.liveness_frame_end), 100, 50, 5,
                ),
                backgroundStyle = StyleConfig2(ResultCode(R.color.liveness_button_background), 100, 50, true),
            ),
        )
        // The view is laid out at 100x200 and drawn on a canvas that only records the colour of
        // each drawRect call.
        val view = FaceFrameView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())
        view.layout(0, 0, 100, 200)
        val painted = ArrayList<Int>()
        view.draw(object : Canvas(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)) {
            override fun drawRect(rect: RectF, paint: Paint) {
                painted += paint.color
            }
        })
        // The background at half its opacity around the frame; the frame's colour follows the face's fit.
        assertEquals(listOf(0x7F1E88E5), painted)
        // The frame starts in the not-fitted colour and turns white as soon as faceFitted is set,
        // with no redraw.
        assertEquals(0xFFFF5252.toInt(), view.strokePaint.color)
        view.faceFitted = true
        assertEquals(Color.WHITE, view.strokePaint.color)
    }

    @Test
    fun theConfiguredLocaleReachesTheScreensContext() {
        LivenessSdk.configuration.locale = Locale.GERMAN
        val activity = Robolectric.buildActivity(LivenessActivity::class.java).get()
        // The activity is only built, so localeContext must already be set at that point.
        assertEquals(Locale.GERMAN, activity.localeContext!!.resources.configuration.locales[0])
    }
}
