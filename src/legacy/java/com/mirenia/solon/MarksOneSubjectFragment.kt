/*
 * Shows one subject's marks in a dialog: a colored header with the subject name and its average,
 * then one row per mark with its grade and theme. onCreateView inflates the layout, wires the
 * touch handling, then construct builds the views from the shared MarksFragment.currentMarks list.
 * The dialog closes in two ways: a downward fling seen by the GestureDetector while the scroll
 * view is at its top, or a drag handled by handleTouchEvent, which moves the window and dismisses
 * it past 200 px. Releasing a touch on a mark row stores that row's index in MarksFragment.idx and
 * shows a single reused MarkDetailsFragment.
 */
package com.mirenia.solon

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment

class MarksOneSubjectFragment() : DialogFragment() {
    /**
     * Activity with marks on one subject including marks themes.
     */

    private lateinit var rootLayout: LinearLayout
    // implementation for gestures
    private lateinit var gestureDetector: GestureDetector
    private lateinit var scrollView: ScrollView
    /**
     * Reset on every down and set just before a fling dismissal.
     */
    private var isScrollingToDismissEnabled = false
    /**
     * In pixels: a fling must move more than this far down to close the dialog.
     */
    private val swipeThreshold =  100
    /**
     * Screen-space Y of the last ACTION_DOWN; handleTouchEvent measures drag distance from it and
     * resets it to 0 on release.
     */
    private var initialTouchY = 0f
    private lateinit var dialog: Dialog

    /**
     * Gates fling dismissal, so a downward fling inside content that is scrolled down scrolls it
     * back up instead of closing the dialog.
     */
    private var isScrollingToTop = true
    /**
     * One instance serves every row tap; its dialog stays null until it is first shown, which
     * handleTouchEvent's show condition relies on.
     */
    private val markDetailsDialog: DialogFragment = MarkDetailsFragment()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Solon)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // construct adds its views to rootLayout, so rootLayout must be assigned before construct
        // runs.
        val layout = inflater.inflate(R.layout.activity_marks_one_subject, container, false)
        rootLayout = layout.findViewById(R.id.mark_details_root)
        gestures(layout)
        construct()
        return layout
    }

    private fun gestures(layout: View) {
        // implementation for gestures
        gestureDetector = GestureDetector(requireContext(), SwipeGestureListener())
        scrollView = layout.findViewById(R.id.mark_details_scroll)
        scrollView.setScrollY(0)
        // The detector only observes the events; returning false leaves scrolling to the scroll
        // view itself.
        scrollView.setOnTouchListener { _, event ->
            scrollView.performClick()
            gestureDetector.onTouchEvent(event)
            false // false, cause i have many children with handleTouchEvent() function
        }
        // Track scrolling position
        scrollView.viewTreeObserver.addOnScrollChangedListener {
            // canScrollVertically(-1) is false only when the content cannot scroll any further up.
            isScrollingToTop = !scrollView.canScrollVertically(-1)
        }

        // Swipe dialog window callbacks
        layout.setOnTouchListener { _, event ->
            layout.performClick()
            handleTouchEvent(event)
        }
    }

    private fun construct() {
        // construct reads subjectMarks[0], so this list must hold at least one mark.
        val subjectMarks =
            MarksFragment.currentMarks // current subject marks

        val font = context?.let { context ->
            ResourcesCompat.getFont(context, R.font.roboto)
        }

        // COLORING FOR LAYOUT
        val primaryColor = if (!subjectMarks.contains(Mark().none()))
            Util.getAvgBgColor(requireContext(), Util.avg(subjectMarks))
        else ContextCompat.getColor(requireContext(), R.color.pastel_orange)

        val secondaryColor = if (!subjectMarks.contains(Mark().none()))
            Util.getAvgStrokeColor(requireContext(), Util.avg(subjectMarks))
        else ContextCompat.getColor(requireContext(), R.color.pastel_orange)
        // COLORING END

        var drawable = GradientDrawable().apply {
            setColor(primaryColor)
            setStroke(
                10,
                secondaryColor
            )
            cornerRadius = resources.getDimension(R.dimen.corner_radius)
        }

        val average = LinearLayout(requireContext())
        average.orientation = LinearLayout.HORIZONTAL
        average.setPadding(20, 20, 20, 20)
        average.background = drawable
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, 40, 0, 40) // Adding some margin above and below the average layout
        average.layoutParams = params

        val subjectName = TextView(requireContext()) // Create a new TextView
        // A subject key with no entry in subjectNameMap is shown as the raw key from the first
        // mark.
        subjectName.text = Vars.subjectNameMap[subjectMarks[0].subject] ?: subjectMarks[0].subject
        subjectName.textSize = 28f // Set text size
        subjectName.gravity = Gravity.CENTER // Center the text
        subjectName.setPadding(20, 30, 10, 30) // Add padding around the text
        subjectName.setTypeface(font, Typeface.BOLD) // Set bold font
        subjectName.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        ) // Set text color
        subjectName.setEllipsize(null);
        subjectName.setHorizontallyScrolling(false);
        average.addView(subjectName) // Add the TextView to the container

        val avgTextView = TextView(requireContext())
        // Shows the average with a decimal comma, so "4.5" becomes "4,5".
        avgTextView.text = "${Util.avg(subjectMarks).replace(".", ",")} "
        avgTextView.textSize = 28f
        avgTextView.setTypeface(font, Typeface.BOLD_ITALIC)
        avgTextView.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
        // In the horizontal header this fills the width left after the name, and end alignment
        // pushes the number to the right edge.
        avgTextView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
        )
        avgTextView.setPadding(30, 30, 30, 30)
        avgTextView.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        ) // Set text color
        average.addView(avgTextView)

        val marksList = LinearLayout(requireContext()) // create container for marks
        marksList.orientation = LinearLayout.VERTICAL
        // The index travels into each touch listener, so a release opens details for that exact
        // mark.
        for ((idx, mark) in subjectMarks.withIndex()) {
            val markLayout = LinearLayout(requireContext())
            markLayout.orientation = LinearLayout.HORIZONTAL
            markLayout.gravity = Gravity.CENTER_VERTICAL

            val markTextView = TextView(requireContext()) // Create a new TextView for mark
            markTextView.text = mark.grade
            markTextView.setPadding(30, 30, 30, 30)
            markTextView.textSize = 30f
            markTextView.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                )
            )
            markLayout.addView(markTextView)

            val markTheme = TextView(requireContext())
            markTheme.text = mark.theme
            markTheme.setPadding(20, 20, 20, 20)
            markTheme.textSize = 20f
            markTheme.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                )
            ) // Set text color
            // The theme text and its row share this handler, so a touch on either one opens the
            // same mark.
            markTheme.setOnTouchListener { _, event ->
                handleTouchEvent(event, idx)
            }
            markTheme.setTypeface(font, Typeface.NORMAL)
            markTheme.setEllipsize(null);
            markTheme.setHorizontallyScrolling(false);
            markLayout.setOnTouchListener { _, event ->
                handleTouchEvent(event, idx)
            }

            markLayout.addView(markTheme)
            marksList.addView(markLayout)
        }

        rootLayout.addView(average)
        rootLayout.addView(marksList)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Swipe dialog window callbacks start
        dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.attributes?.windowAnimations = R.style.Theme_Solon_DialogAnimation
        // The title feature is requested here, before the dialog's content is set.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        // Swipe dialog window callbacks end
        return dialog
    }

    inner class SwipeGestureListener :
        GestureDetector.SimpleOnGestureListener() {

        // implementation for gestures
        override fun onDown(e: MotionEvent): Boolean {
            // Returning true keeps the detector receiving the rest of the gesture, so it can
            // report the fling.
            isScrollingToDismissEnabled = false
            return true
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // A null start event gives 0, which never passes the threshold.
            val deltaY =
                if (e1 != null) e2.y - e1.y else 0f // Scrolling down positive, scrolling up negative

            // For example, a fling from y=300 to y=450 gives 150 > 100, so the dialog closes if
            // the list is at its top.
            if (deltaY > swipeThreshold && isScrollingToTop) {
                // Swipe down to close the dialog
                isScrollingToDismissEnabled = true
                this@MarksOneSubjectFragment.dismiss()
            }
            return false
        }
    }

    /**
     * A null idx means the touch came from the background rather than from a mark row.
     */
    private fun handleTouchEvent(event: MotionEvent, idx: Int? = null): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // rawY is in screen coordinates, so moving the window during the drag does not
                // shift the reference point.
                initialTouchY = event.rawY
            }

            MotionEvent.ACTION_MOVE -> {
                val deltaY = event.rawY - initialTouchY
                // For example, a down at 500 and a move to 620 set the window's y offset to 120.
                dialog.window?.attributes?.y = deltaY.toInt()
                // Animations are cleared so the window's moves during a drag are not animated;
                // setting the attributes again applies them to the shown window.
                dialog.window?.attributes?.windowAnimations = 0
                // After any drag, windowAnimations stays 0, so the animation set in onCreateDialog
                // no longer applies.
                dialog.window?.attributes = dialog.window?.attributes
                // Continuing the example, a move to 720 gives 220, which is past 200 and dismisses
                // the dialog mid-drag.
                if (deltaY > 200) {
                    // If the swipe down is beyond a certain threshold, dismiss the dialog
                    dismiss()
                }
            }

            MotionEvent.ACTION_UP -> {
                if (dialog.isShowing && idx != null) { // if idx is null=> user clicked on background
                    MarksFragment.idx = idx
                    val detailsDialog = markDetailsDialog.dialog
                    // Because && binds tighter than ||, the details are shown whenever their
                    // dialog is still null, even if the index check fails. Otherwise they are
                    // shown only for an in-range index while the existing details dialog is
                    // hidden.
                    if (idx >= 0 && idx < MarksFragment.currentMarks.size && detailsDialog != null && !detailsDialog.isShowing
                        || markDetailsDialog.dialog == null) {
                        markDetailsDialog.showNow(
                            requireFragmentManager(),
                            "fragment_mark_details"
                        )
                    }
                }
                // Resetting here means the next drag's distance is measured from its own down
                // position.
                initialTouchY = 0f  // Reset the initialTouchY when touch is released
            }
        }
        // Every event is reported as handled, whatever its action.
        return true
    }
}
