/*
 * Hides the binding's title view while the edited text is null or empty and shows it once any text
 * is present; of the three callbacks, only afterTextChanged acts.
 */
package com.zenmebex.internal

import android.text.Editable
import android.text.TextWatcher
import android.view.View

class VisibilityWatcher(
    private val binding: ActivityLivenessBinding,
) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
        // Do nothing
    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        // Do nothing
    }

    override fun afterTextChanged(editable: Editable?) {
        // Runs after every edit, so clearing the field hides the title at once.
        binding.titleView.visibility = if (editable.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }
}
