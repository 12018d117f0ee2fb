/*
 * Shows the sign-in form as a dialog that the user can drag down to close. Each touch on the root
 * view goes both to a GestureDetector, which dismisses on a fast downward fling, and to
 * handleTouchEvent. handleTouchEvent moves the dialog window with the finger and dismisses once
 * the drag passes 200 px. The dialog field is set in onCreateDialog and later read by the drag
 * code and the sign-in button. The password toggle flips Vars.isChecked, a flag shared with
 * SignInMainFragment.
 */
package com.mirenia.solon

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import kotlin.math.abs

class SignInFragment : DialogFragment() {

    private lateinit var gestureDetector: GestureDetector
    private val swipeThreshold = 100
    /**
     * Minimum fling speed in pixels per second; a fling must exceed both this and swipeThreshold
     * to dismiss.
     */
    private val swipeVelocityThreshold = 100
    private var initialTouchY = 0f

    private lateinit var dialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gestureDetector = GestureDetector(requireContext(), SwipeGestureListener())
        setStyle(STYLE_NORMAL, R.style.Theme_Solon)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_sign_in, container, false)
        MainActivity.setListener(requireContext())

        view.setOnTouchListener { _, event ->
            view.performClick()
            gestureDetector.onTouchEvent(event)
            // Its result, always true, is returned, so the root view consumes every touch.
            handleTouchEvent(event)
        }

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.attributes?.windowAnimations = R.style.Theme_Solon_DialogAnimation
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true) // Діалог можна скасувати
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val signInButton = view.findViewById<Button>(R.id.signInButton)
        signInButton.setOnClickListener {
            Vars.resetNav = true

            // Passes false and this dialog, where SignInMainFragment passes true and null.
            MainActivity.callOnSignIn(view, false, this.dialog)
        }

        val passwordField = view.findViewById<EditText>(R.id.passwordField)
        val showHidePasswordButton = view.findViewById<ImageButton>(R.id.showPasswordToggleButton)
        showHidePasswordButton.bringToFront()

        showHidePasswordButton.background = ResourcesCompat.getDrawable(resources, R.drawable.hide, null)

        showHidePasswordButton.setOnClickListener {
            // isChecked true means the password is currently hidden, so this branch reveals it and
            // shows the show icon.
            if (Vars.isChecked) {
                passwordField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                showHidePasswordButton.background = ResourcesCompat.getDrawable(resources, R.drawable.show, null)
                Vars.isChecked = false
            } else {
                passwordField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // Sets the font back to roboto, since the password variation can switch the field
                // to a monospace typeface.
                passwordField.typeface = context?.let { ResourcesCompat.getFont(it, R.font.roboto) }
                showHidePasswordButton.background = ResourcesCompat.getDrawable(resources, R.drawable.hide, null)
                Vars.isChecked = true
            }
            // Changing inputType can move the cursor, so it is put back after the last character.
            passwordField.setSelection(passwordField.text?.length ?: 0)
        }
    }

    private fun handleTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // rawY is in screen coordinates, which stay stable while the window itself moves
                // under the finger.
                initialTouchY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val touchY = event.rawY
                val deltaY = touchY - initialTouchY
                // Example: down at rawY 500, then a move to 620 offsets the window by 120; at 720
                // the delta is 220 > 200 and the dialog is dismissed. Upward drags give negative
                // offsets.
                dialog.window?.attributes?.y = deltaY.toInt()
                dialog.window?.attributes?.windowAnimations = 0
                // Reassigning the attributes is what makes the window apply the changed y offset
                // and the cleared animation.
                dialog.window?.attributes = dialog.window?.attributes
                if (deltaY > 200) {
                    dismiss()
                }
            }
            MotionEvent.ACTION_UP -> {
                initialTouchY = 0f
            }
        }
        return true
    }

    inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val diffY = if (e1 != null) e2.y - e1.y else 0f

            if (diffY > swipeThreshold && abs(velocityY) > swipeVelocityThreshold) {
                dismiss()  // Закривати макет тільки при швидкому русі вниз
                return true
            }
            return false
        }

        override fun onDown(e: MotionEvent): Boolean {
            return true
        }
    }
}
