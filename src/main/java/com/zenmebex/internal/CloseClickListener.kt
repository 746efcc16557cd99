/*
 * Clicking the bound view shuts down the owning analysis view with code 13, whichever view was
 * clicked.
 */
package com.zenmebex.internal

import android.view.View

class CloseClickListener(
    private val owner: AnalysisContract.AnalysisView,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        owner.shutDown(13)
    }
}
