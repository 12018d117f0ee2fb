/*
 * Declares callbacks for a host: signing in through a dialog, and launchPhase1.
 */
package com.mirenia.solon

import android.app.Dialog
import android.view.View

interface MainActivityListener {
    fun onSignIn(view: View, wantDelete: Boolean, dialog: Dialog)
    fun launchPhase1()
}
