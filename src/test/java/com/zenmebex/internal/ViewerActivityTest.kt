/*
 * Checks that the viewer activity shows the shared journal's events and errors, and that its clear
 * button empties both the text view and the journal itself. The entries are written through
 * LivenessSdk's hash helper before the activity is built, so the first layout already shows them.
 */
package com.zenmebex.internal

import android.widget.Button
import android.widget.TextView
import com.zenmebex.liveness.sdk.core.LivenessSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewerActivityTest {
    @Test
    fun showsTheJournalAndItsButtonClearsIt() {
        LivenessSdk.getHashHelper().sendEvent("camera", "opened")
        LivenessSdk.getHashHelper().logError("upload failed")
        // setup() runs create, start and resume, so the details text is filled in before it is
        // read.
        val activity = Robolectric.buildActivity(ViewerActivity::class.java).setup().get()
        val details = activity.findViewById<TextView>(R.id.tvDetails)!!
        assertTrue(details.text.contains("camera: opened"))
        assertTrue(details.text.contains("upload failed"))

        activity.findViewById<Button>(R.id.btnClear)!!.performClick()
        assertEquals("", details.text.toString())
        // The journal is emptied at its source, not only in the view.
        assertEquals("", LivenessSdk.getHashHelper().content().toString())
    }
}
