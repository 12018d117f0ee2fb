/*
 * Shows the details of one mark in a full-screen dialog and lets the user close it by dragging or
 * flinging downward. onCreateView inflates the layout, wires the touch handling and then builds
 * the content from MarksFragment.currentMarks at MarksFragment.idx, so both must be set before the
 * dialog is shown. Each field becomes a row: a bold label above its value in a tinted box,
 * followed by a spacer. There are two ways to dismiss: a GestureDetector on the scroll view acts
 * on a downward fling only while the content is scrolled to the top, and the root view's touch
 * handler moves the window with the finger and dismisses it past a fixed distance.
 */
package com.mirenia.solon

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment

class MarkDetailsFragment : DialogFragment()
{
    /**
     * Raw screen Y saved on ACTION_DOWN; handleTouchEvent measures the window offset from it.
     */
    private var initialTouchY = 0f

    /**
     * Minimum downward distance, in pixels, between the start and end events of a fling for
     * onFling to dismiss.
     */
    private val swipeThreshold = 100 // Adjust this threshold as needed
    private var isScrollingToDismissEnabled = false

    private lateinit var gestureDetector: GestureDetector
    /**
     * Starts true to match the scroll reset in gestures; the scroll listener keeps it current, and
     * onFling dismisses only while it is true.
     */
    private var isScrollingToTop = true
    private lateinit var scrollView: ScrollView

    private lateinit var rootLayout: LinearLayout
    /**
     * Assigned in onCreateDialog, which DialogFragment runs before onCreateView, so
     * handleTouchEvent can move this window.
     */
    private lateinit var dialog: Dialog


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_Solon)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View
    {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        val view = inflater.inflate(R.layout.activity_mark_details, container, false)

        rootLayout = view.findViewById<LinearLayout>(R.id.one_mark_root)

        // rootLayout must be assigned before construct runs, because construct appends its views
        // to it.
        gestures(view)
        construct()

        return view
    }

    private fun gestures(view: View)
    {
        gestureDetector = GestureDetector(requireContext(), SwipeGestureListener())

        // Attach touch event listener to the ScrollView
        scrollView = view.findViewById<ScrollView>(R.id.mark_detail_scroll)

        scrollView.scrollY = 0
        // Returning false leaves the ScrollView free to scroll; the detector only watches the
        // event stream.
        scrollView.setOnTouchListener { _, event ->

            scrollView.performClick()
            gestureDetector.onTouchEvent(event)
            false
        }


        //we need to know if we're all the way up or not
        scrollView.viewTreeObserver.addOnScrollChangedListener {
            // canScrollVertically(-1) is false once there is no content above, that is, at the
            // top.
            isScrollingToTop = !scrollView.canScrollVertically(-1)
        }

        // handleTouchEvent returns true, so this view takes the whole gesture that lands on it.
        view.setOnTouchListener { _, event ->

            view.performClick()
            handleTouchEvent(event)
        }
    }

    private fun construct()
    {
        val marks = MarksFragment.currentMarks

        val idx = MarksFragment.idx

        // An index outside the list, such as -1 or any index into an empty list, leaves the dialog
        // empty instead of throwing.
        if(idx < 0 || idx >= marks.size)
        {
            return
        }

        // If the fragment has no context, the typeface is null and setTypeface falls back to the
        // default font in the requested style.
        val fontMain = context?.let { ResourcesCompat.getFont(it, R.font.roboto) }

        val bigNumber = TextView(requireContext())
        bigNumber.text = marks[idx].grade
        bigNumber.textSize = 60f
        bigNumber.setTypeface(fontMain, Typeface.BOLD)
        bigNumber.background = Util.getAvgDrawable(requireContext(), marks[idx].grade)
        bigNumber.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        // A square one third of the display width, for example 360x360 px on a 1080 px display,
        // with 100 px margins above and below.
        bigNumber.layoutParams = LinearLayout.LayoutParams(Util.getDisplayWidth(requireContext()) / 3, Util.getDisplayWidth(requireContext()) / 3).apply { setMargins(0, 100, 0, 100) }
        bigNumber.setPadding(20, 20, 20, 20)
        bigNumber.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))

        // Labels use the Int overload for a fixed width, and values use the Float overload for a
        // text size; the subject label gets half the width and the other labels a third.
        val subjectName = makeTV("Předmět:", Typeface.BOLD, Util.getDisplayWidth(requireContext()) / 2)
        // Falls back to the raw subject value when the map has no entry for it.
        val subjectNameDT = makeTV(Vars.subjectNameMap[marks[idx].subject] ?: marks[idx].subject, Typeface.NORMAL, 22f)

        val markDesc = makeTV("Popis:", Typeface.BOLD, Util.getDisplayWidth(requireContext()) / 3)
        val markDescDT = makeTV(marks[idx].theme, Typeface.NORMAL, 22f)

        val markDate = makeTV("Datum:", Typeface.BOLD, Util.getDisplayWidth(requireContext()) / 3)
        val markDateDT = makeTV(getDate(marks[idx].date), Typeface.NORMAL, 22f)

        val markWeight = makeTV("Váha:", Typeface.BOLD, Util.getDisplayWidth(requireContext()) / 3)
        // The decimal point is shown as a comma, for example "0.5" becomes "0,5".
        val markWeightDT = makeTV(marks[idx].weight.replace(".",","), Typeface.NORMAL, 22f)

        val rowSubject = makeRow(subjectName, subjectNameDT )
        val rowDesc = makeRow(markDesc, markDescDT)
        val rowDate = makeRow(markDate, markDateDT)
        val rowWeight = makeRow(markWeight, markWeightDT)

        rootLayout.addView(bigNumber)
        rootLayout.addView(rowSubject)
        rootLayout.addView(rowDesc)
        rootLayout.addView(rowDate)
        rootLayout.addView(rowWeight)
    }

    /**
     * Keeps the text before "T", splits it on "-" as year, month and day, and returns "day. month.
     * year" with the parts unchanged. Input with fewer than three dash-separated parts throws.
     */
    private fun getDate(dateIn: String): String {
        val leftSide = dateIn.split("T")[0]

        val parts = leftSide.split("-")

        return (parts[2] + ". " + parts[1] + ". " + parts[0])
    }

    /**
     * Label variant: fixed pixel width, full parent height and a 25sp font.
     */
    private fun makeTV(txt: String, typeface: Int, width: Int) : TextView
    {
        val fontMain = context?.let { ResourcesCompat.getFont(it, R.font.roboto) }

        val textView = TextView(requireContext())
        textView.text = txt
        textView.textSize = 25f
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        textView.setPadding(40, 20, 20, 20)
        textView.setTypeface(fontMain, typeface)
        textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        textView.layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT)
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.ellipsize = null
        textView.setHorizontallyScrolling(false)

        return textView
    }

    /**
     * Value variant: wraps its content, is centred in the row and uses the given sp size.
     */
    private fun makeTV(txt: String, typeface: Int, size: Float) : TextView
    {
        val fontMain = context?.let { ResourcesCompat.getFont(it, R.font.roboto) }

        val textView = TextView(requireContext())
        textView.text = txt
        textView.textSize = size
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        textView.setPadding(40, 20, 20, 20)

        textView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply{ gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL }
        textView.setTypeface(fontMain, typeface)
        textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.ellipsize = null
        textView.setHorizontallyScrolling(false)

        return textView
    }

    /**
     * Nests the tinted label-and-value box and a spacer holder in an outer vertical layout, so the
     * gap between rows stays outside the coloured area.
     */
    private fun makeRow(lbl: TextView, value: TextView) : LinearLayout
    {
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL

        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        params.setMargins(20,0,20,0)

        layout.layoutParams = params

        //solid color for main linear layout (part visible to the user)
        layout.background = ResourcesCompat.getDrawable(resources, R.drawable.pastel_yellow_no_stroke, null)!!

        //make sure the headers fit properly and look ok
        layout.addView(lbl)
        layout.addView(value)

        val linearLayoutDummy = LinearLayout(requireContext())
        linearLayoutDummy.orientation = LinearLayout.VERTICAL
        linearLayoutDummy.addView(createSpace())

        val llOutside = LinearLayout(requireContext())
        llOutside.orientation = LinearLayout.VERTICAL
        // Display width minus 40 px, which matches the 20 px side margins of the inner box.
        llOutside.layoutParams = LinearLayout.LayoutParams(Util.getDisplayWidth(requireContext()) - 40, LinearLayout.LayoutParams.MATCH_PARENT)

        //put these two views into one unified view
        llOutside.addView(layout)
        llOutside.addView(linearLayoutDummy)

        return llOutside
    }

    private fun createSpace(): Space {
        val space = Space(requireContext())

        // Reuses the calendar week separator height as the gap between rows.
        val heightPx = resources.getDimensionPixelSize(R.dimen.cal_week_separator_height)
        space.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx)
        return space
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.attributes?.windowAnimations = R.style.Theme_Solon_DialogAnimation
        // requestFeature must come before content is set, and DialogFragment sets the content only
        // after this method returns.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)

        return dialog
    }

    /**
     * Always returns true so that it keeps receiving the MOVE and UP events of the gesture.
     */
    private fun handleTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                initialTouchY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaY = event.rawY - initialTouchY
                // The window follows the finger by its vertical offset from DOWN. Animations are
                // turned off so the move is not animated, and setting the attributes again applies
                // them to the shown window.
                dialog.window?.attributes?.y = deltaY.toInt()
                dialog.window?.attributes?.windowAnimations = 0
                dialog.window?.attributes = dialog.window?.attributes

                // For example, DOWN at 500 and MOVE at 710 gives deltaY 210, which dismisses. An
                // upward drag gives a negative delta that moves the window up but never dismisses.
                if (deltaY > 200.0f) { // Threshold for dismissing when dragged down
                    dismiss()
                }
            }
            MotionEvent.ACTION_UP -> {
                initialTouchY = 0f // Reset initial position
            }
        }
        return true
    }

    inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener()
    {
        /**
         * Returning true here is needed for the detector to go on and report onFling.
         */
        override fun onDown(e: MotionEvent): Boolean {
            // Reset the dismiss flag at the start of a gesture
            isScrollingToDismissEnabled = false
            return true
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // Detect swipe down gesture
            val diffY = e1?.let { e2.y - it.y } ?: 0f

            // A 150 px downward fling dismisses while the content is at the top; the same fling is
            // ignored once the content is scrolled down.
            if (diffY > swipeThreshold && isScrollingToTop) {
                isScrollingToDismissEnabled = true
                dismiss()
            }

            // Returns false so the fling is not reported as consumed.
            return false
        }
    }
}
