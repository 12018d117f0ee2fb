/*
 * Shows an about screen in a dialog that can be closed by dragging it down or by flinging
 * downward, and turns two text views into underlined links that open web pages. onCreate sets the
 * dialog's theme, and onCreateDialog builds the dialog and keeps it in a field so the drag handler
 * can move its window. onCreateView inflates the layout and sends every touch on the root to both
 * the gesture detector and handleTouchEvent. A link tap opens its page only if Vars.internetAvail
 * is true, and otherwise shows a short toast.
 */
package com.mirenia.solon

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment

class AboutFragment : DialogFragment() {

    private lateinit var dialog: Dialog
    /**
     * Raw screen Y of the latest down event, and 0 between gestures; each move's drag distance is
     * measured from it.
     */
    private var initialTouchY = 0f
    /**
     * Both fling limits are in pixels, and pixels per second for the velocity; each must be
     * exceeded, not just met.
     */
    private val swipeThreshold = 100
    private val swipeVelocityThreshold = 100
    private lateinit var gestureDetector: GestureDetector

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle only takes effect if it runs before the dialog is created, so it belongs here
        // rather than in onCreateDialog.
        this.setStyle(STYLE_NORMAL, R.style.Theme_Solon)

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.activity_about, container, false)

        gestureDetector = GestureDetector(requireContext(), SwipeGestureListener())

        // Every touch on the root goes to the gesture detector and to handleTouchEvent, which
        // returns true so the move and up events keep arriving.
        rootView.setOnTouchListener(View.OnTouchListener { _, event ->
            rootView.performClick()
            // The detector's return value is discarded, so only handleTouchEvent decides whether
            // the event is consumed.
            gestureDetector.onTouchEvent(event)
            handleTouchEvent(event)
        }
        )

        val link = rootView.findViewById<TextView>(R.id.link)
        val spannableContent = SpannableString(link.text)
        // The first 8 characters stay plain, and the same offset is passed below so the clickable
        // range matches the underline; for a 20-character text, indices 8 to 19 get both spans.
        spannableContent.setSpan(UnderlineSpan(), 8, link.text.length, 0)
        link.text = spannableContent
        makeTextViewClickable(link, "https://code.example/author", 8)

        val sourceCode = rootView.findViewById<TextView>(R.id.sourceCode)
        val spannableContent2 = SpannableString(sourceCode.text)
        // The underline starts at index 1, but the click span below uses the default offset 0, so
        // the first character is clickable without being underlined.
        spannableContent2.setSpan(UnderlineSpan(), 1, sourceCode.text.length, 0)
        sourceCode.text = spannableContent2
        makeTextViewClickable(sourceCode, "https://code.example/author/solon")

        return rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.attributes?.windowAnimations = R.style.Theme_Solon_DialogAnimation

        // A window feature can only be requested before the dialog's content is set, which is why
        // this is done here.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        dialog.setCancelable(true)

        return dialog
    }

    /**
     * Wraps the current text, keeping the underline it already has, in a new Spannable and adds a
     * click span from offset to the end of the text; offset must not exceed the text length.
     */
    private fun makeTextViewClickable(link: TextView, url: String, offset: Int = 0) {

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The flag is read at tap time, not when the link is set up.
                if (Vars.internetAvail) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                } else {
                    Toast.makeText(
                        requireContext(),
                        "Bez připojení k internetu.",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }

        val spannable = Spannable.Factory.getInstance().newSpannable(link.text)
        spannable.setSpan(
            clickableSpan, offset, link.text.length, Spanned.SPAN_COMPOSING
        )
        link.text = spannable
        // Without this movement method the ClickableSpan never receives taps.
        link.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Example: a down at rawY 500 and a move to 650 set the window's y to 150, and a later move to
     * 720 gives 220, which is over 200 and dismisses the dialog.
     */
    private fun handleTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Store the initial touch position
                initialTouchY = event.rawY
            }

            MotionEvent.ACTION_UP -> {
                // Reset initial touch position on finger lift
                initialTouchY = 0f
            }

            MotionEvent.ACTION_MOVE -> {
                // Calculate the vertical drag distance
                val verticalDrag = event.rawY - initialTouchY

                // Update the dialog window position based on the vertical drag
                dialog.window?.attributes?.y = verticalDrag.toInt()

                // Disable the window animation while dragging
                dialog.window?.attributes?.windowAnimations = 0
                // Assigning the attributes back makes the window apply the changed y and
                // animation.
                dialog.window?.attributes = dialog.window?.attributes

                // If dragged down beyond the desired threshold, dismiss the dialog
                if (verticalDrag > 200) {
                    dismiss()
                }
            }
        }
        return true
    }

    inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {


        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // With no start event the distance is 0, so the fling cannot dismiss; for example,
            // e1.y 100, e2.y 260 and velocityY 900 pass both limits.
            val distanceY = if (e1 != null) e2.y - e1.y else 0f
            if (distanceY > swipeThreshold && Math.abs(velocityY) > swipeVelocityThreshold) {
                // Swipe down, dismiss the dialog
                dismiss()
                return true
            }
            return false
        }
    }
}
