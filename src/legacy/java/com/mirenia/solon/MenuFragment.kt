/*
 * Inflates the menu layout and wires its three buttons: sign-out opens a confirmation that, on
 * "Ano", deletes four stored files and ends the process, while sign-in and about each show one
 * reused dialog fragment. The lateinit fields are assigned only in addCallbacks, so they are
 * unusable before onCreateView has run.
 */
package com.mirenia.solon

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import kotlin.system.exitProcess

/**
 * Menu with sign-out, sign-in and about actions.
 */
class MenuFragment : Fragment() {
    /**
     * User menu.
     */

    private lateinit var signOutDialog: Dialog
    /**
     * Each fragment instance is created once per view and reused, so the click guards can check
     * its dialog to avoid showing it twice.
     */
    private lateinit var signInDialog: DialogFragment
    private lateinit var aboutDialog: DialogFragment

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(R.layout.activity_menu, container, false)
        addCallbacks(layout)
        return layout
    }

    private fun addCallbacks(layout: View) {
        val signOutButton: Button = layout.findViewById(R.id.menu_button_sign_out)
        val signInButton: Button = layout.findViewById(R.id.menu_button_sign_in)
        val aboutButton: Button = layout.findViewById(R.id.menu_button_about)

        val builder = AlertDialog.Builder(context, R.style.Theme_Solon_AlertDialog)
        builder.setView(
            LayoutInflater.from(context).inflate(
                R.layout.alert_dialog_sign_out, null
            )
        )
            .setPositiveButton("Ano") { dialog, _ ->
                Util.deleteFile("userdata.json")
                // The files are deleted before the process exits, so nothing after exitProcess can
                // run to undo or skip the deletion.
                Util.deleteFile("timetable.json")
                Util.deleteFile("marks.json")
                Util.deleteFile("account_data.txt")

                dialog.dismiss()
                exitProcess(0)
            }
            .setNegativeButton("Ne") { dialog, _ ->
                dialog.dismiss()
            }
        // One dialog is built and reused, which is what lets the isShowing check in the click
        // listener detect an open copy.
        signOutDialog = builder.create()
        signInDialog = SignInFragment()
        aboutDialog = AboutFragment()

        signOutButton.setOnClickListener {
            // Prevents stacking a second copy of the confirmation.
            if (signOutDialog.isShowing) return@setOnClickListener
            signOutDialog.show()
        }

        signInButton.setOnClickListener {
            val dialog = signInDialog.dialog
            // Returns only when the dialog exists and is showing; a fragment with no dialog yet,
            // or a hidden one, is shown.
            if (dialog?.isShowing == true || dialog == null) {
                if (signInDialog.dialog != null) return@setOnClickListener
            }
            // showNow commits at once, so the fragment's dialog exists before the next click
            // reaches the guard above.
            signInDialog.showNow(requireFragmentManager(), "fragment_sign_in")
        }

        aboutButton.setOnClickListener {
            val dialog = aboutDialog.dialog
            // Same guard as the sign-in button: only an existing, showing dialog stops a new show.
            if (dialog?.isShowing == true || dialog == null) {
                if (aboutDialog.dialog != null) return@setOnClickListener
            }
            aboutDialog.showNow(requireFragmentManager(), "fragment_about")
        }
    }
}
