package com.zenmebex.internal

import android.view.View

class CloseClickListener(
    private val owner: ClosableScreen,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        ScreenCloser.shutDown(owner, 13)
    }
}
