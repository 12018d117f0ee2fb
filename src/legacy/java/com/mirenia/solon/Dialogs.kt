/*
 * Builds a cancelable language-change alert from a radio-group layout, with OK and cancel buttons
 * that only close it; both button labels are turned white when the dialog starts.
 */
package com.mirenia.solon

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import androidx.core.content.ContextCompat

class Dialogs {

    class LanguageChange(context: Context) : AlertDialog(context) {

        init {

            setTitle("Změnit jazyk")
            setCancelable(true)

            val layoutInflater = LayoutInflater.from(context)
            val dialogView = layoutInflater.inflate(R.layout.radio_group_language, null)

            window?.setBackgroundDrawableResource(R.drawable.alert_dialog_background)

            setView(dialogView)

            setButton(BUTTON_POSITIVE, "OK") { dialog, _ -> dismiss() }
            setButton(BUTTON_NEGATIVE, "Zrušit") { dialog, _ -> dismiss() }

        }

        override fun onStart() {
            super.onStart()

            // The buttons only exist once the dialog has started, so their colour cannot be set in
            // init.
            getButton(BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(context, R.color.white))
            getButton(BUTTON_NEGATIVE)?.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
    }
}
