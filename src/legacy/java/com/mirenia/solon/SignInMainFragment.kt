/*
 * Shows the same sign-in layout as SignInFragment, but as a plain embedded fragment with no drag
 * or swipe handling. The sign-in button calls MainActivity.callOnSignIn with true and no dialog.
 * The password toggle flips the shared Vars.isChecked flag, so its state carries over between this
 * fragment and the dialog version.
 */
package com.mirenia.solon

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

class SignInMainFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_sign_in, container, false)
        MainActivity.setListener(requireContext())

        val signInButton = view.findViewById<Button>(R.id.signInButton)
        signInButton.setOnClickListener {
            // Unlike the dialog version, Vars.resetNav is not set here.
            MainActivity.callOnSignIn(view, true, null)
        }

        val passwordField = view.findViewById<EditText>(R.id.passwordField)
        val showHidePasswordButton = view.findViewById<ImageButton>(R.id.showPasswordToggleButton)
        showHidePasswordButton.bringToFront()

        showHidePasswordButton.background = ResourcesCompat.getDrawable(resources, R.drawable.hide, null)

        showHidePasswordButton.setOnClickListener {
            // isChecked true means the password is hidden, so this branch reveals it and shows the
            // show icon.
            if (Vars.isChecked) {
                passwordField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                showHidePasswordButton.background = ResourcesCompat.getDrawable(resources, R.drawable.show, null)
                Vars.isChecked = false
            } else {
                passwordField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                passwordField.typeface = context?.let { ResourcesCompat.getFont(it, R.font.roboto) }
                showHidePasswordButton.background = ResourcesCompat.getDrawable(resources, R.drawable.hide, null)
                Vars.isChecked = true
            }
            // Keeps the cursor at the end after the inputType change.
            passwordField.setSelection(passwordField.text?.length ?: 0)
        }

        return view
    }
}
