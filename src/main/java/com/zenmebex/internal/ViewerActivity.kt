/*
 * Displays the text held by LivenessSdk.getHashHelper() in a scrollable view and scrolls it down
 * once. A button clears the helper's content and the shown text. The lifecycle overrides only call
 * through to Activity.
 */
package com.zenmebex.internal

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.app.Activity
import com.zenmebex.liveness.sdk.core.LivenessSdk

class ViewerActivity : Activity() {

    companion object {
        private fun scrollDown(binding: ActivityViewerBinding) {
            val scrollView = binding.scrollView
            scrollView.scrollTo(0, scrollView.height)
        }

        @JvmStatic
        fun scrollToBottom(binding: ActivityViewerBinding) {
            scrollDown(binding)
        }

        @JvmStatic
        fun onClearClicked(binding: ActivityViewerBinding, view: View) {
            clearInput(binding, view)
        }

        private fun clearInput(binding: ActivityViewerBinding, view: View) {
            // The helper is cleared before the view, so the two stay in step and a later onCreate
            // shows no old content.
            LivenessSdk.getHashHelper().clear()
            binding.textView.text = ""
        }
    }

    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityViewerBinding.create(layoutInflater)
        setContentView(binding.root)
        val statusView = binding.textView
        statusView.text = LivenessSdk.getHashHelper().content()

        // The scroll is posted to the main looper rather than done directly, because the scroll
        // view's height is still 0 before the first layout pass.
        Handler(Looper.getMainLooper()).postDelayed(
            { scrollToBottom(binding) }, 1L)

        val actionButton = binding.button
        actionButton.setOnClickListener { view ->
            onClearClicked(binding, view)
        }

    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
    }

    public override fun onStart() {
        super.onStart()
    }
}
