/*
 * Builds the marks screen, with one row per subject from the shared Vars.marks map. Each row shows
 * the subject, its average and its grades on a background coloured by that average. Marks are read
 * from a cached marks.json when it is flagged as available offline. Otherwise they are fetched in
 * a coroutine, saved and parsed, and the fragment is then swapped for a fresh one that reads the
 * cache. Tapping a row stores its marks in the companion field currentMarks and shows one reused
 * detail dialog, while a map holding only the "-" key gets the no-marks layout instead.
 */
package com.mirenia.solon

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class MarksFragment : Fragment() {
    /**
     * One dialog instance per fragment, shared by the click listener of every row that fragment
     * builds.
     */
    private val marksOneSubjectDialog: DialogFragment = MarksOneSubjectFragment()
    companion object {
        // Kept in the companion, so it is shared by all MarksFragment instances, and each row
        // click overwrites it.
        var currentMarks: List<Mark> = ArrayList()
        var idx = 0
    }
    private var inflater: LayoutInflater? = null
    private var container: ViewGroup? = null
    private var savedInstanceState: Bundle? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.inflater = inflater
        this.container = container
        this.savedInstanceState = savedInstanceState
        // The cache is read only when the offline flag is set and the file has content. Otherwise
        // the network path starts, and this pass builds its layout from whatever Vars.marks
        // already holds.
        if (Vars.marksAvailOffline && !Util.fileIsEmpty("marks.json")) {
            Vars.marksJSON = Util.fileToString("marks.json")
            Vars.marks = Parsing.parseMarksJSON(Vars.marksJSON)
        }
        else {
            // Runs in the fragment's lifecycleScope, so it is cancelled when the fragment is
            // destroyed. The layout built below reads Vars.marks as it stands when execution
            // reaches that point, so a new marks screen replaces it once the fetched marks are
            // saved.
            lifecycleScope.launch {
                Vars.marksJSON = Network.getMarksJSON()
                // The save result becomes the offline flag, so a failed save leaves it false and
                // the next onCreateView fetches again instead of reading the file.
                Vars.marksAvailOffline = Util.saveStringToFile("marks.json", Vars.marksJSON)
                Vars.marks = Parsing.parseMarksJSON(Vars.marksJSON)
                // The replacement fragment takes the cache branch because the flag is now true, so
                // it does not fetch again. When the save failed, no replacement is made.
                if (Vars.marksAvailOffline) requireFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, MarksFragment()).commitAllowingStateLoss()
            }
        }
        // Only the "-" placeholder entry is present: show the "no marks" layout
        if ("-" in Vars.marks.keys && Vars.marks.keys.size == 1) {
            val view = inflater.inflate(R.layout.activity_no_marks, container, false)
            val noMarkContainer = view.findViewById<LinearLayout>(R.id.no_mark_container)
            // This loop runs once, since the map holds exactly the "-" key.
            for (key in Vars.marks.keys) {
                val value = createMarkView(Vars.marks[key]!!)
                if (noMarkContainer!!.indexOfChild(value) != -1) {
                    continue
                }
                noMarkContainer.addView(
                    value
                )
            }
            return view
        }
        else {
            val view = inflater.inflate(R.layout.activity_marks, container, false)
            val root = view.findViewById<LinearLayout>(R.id.root)
            // Each row is followed by a full space, and the last row by a half space. For example,
            // three subjects give row, space, row, space, row, half space.
            for ((i, key) in Vars.marks.keys.withIndex()) {
                root.addView(
                    Vars.marks[key]?.let { createMarkView(it) }
                )
                if (i < Vars.marks.keys.size - 1) root.addView(createSpace()) else root.addView(
                    createHalfSpace()
                )
            }
            return view
        }
    }

    private fun createSpace(): Space {
        return Space(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.cal_week_separator_height)
            )
        }
    }
    /**
     * Integer division, so a 25 px separator dimension gives a 12 px half space.
     */
    private fun createHalfSpace(): Space {
        return Space(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.cal_week_separator_height) / 2
            )
        }
    }
    /**
     * Returns a new rounded rectangle on every call. If any mark equals Mark().none(), the fixed
     * transparent pastel orange is used and no average is computed. Otherwise the colour comes
     * from Util.getAvgBgColor on the Util.avg result.
     */
    private fun makeBackground(marks: List<Mark>): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = resources.getDimension(R.dimen.corner_radius)
        val color = if (!marks.contains(Mark().none())) Util.getAvgBgColor(requireContext(), Util.avg(marks)) else ContextCompat.getColor(requireContext(), R.color.pastel_orange_transparent)
        drawable.setColor(color)
        return drawable
    }
    /**
     * The row height is fixed at 210 px and the margins are 20 px, both in raw pixels rather than
     * density-scaled units. The branch is chosen from marks[0], so an empty list throws
     * IndexOutOfBoundsException.
     */
    private fun createMarkView(marks: List<Mark>): LinearLayout {
        val linearLayout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(20, 0, 20, 0)
                height = 210
            }
            gravity = Gravity.CENTER_VERTICAL
        }
        val font = getContext()?.let { context ->
            ResourcesCompat.getFont(context, R.font.roboto)
        }
        // Three separate drawables of the same colour, one each for the row, the
        // subject-and-average block and the divider holder.
        val rowBackground = makeBackground(marks)
        val avgBackground = makeBackground(marks)
        val lineBackground = makeBackground(marks)
        linearLayout.background = rowBackground
        var subject: TextView
        var avg: TextView
        // The placeholder subject gets a centred 30 sp message and returns early, without the
        // grade text or click listener added below.
        if (marks[0].subject == "Zatím žádné známky.") {
            linearLayout.gravity = Gravity.CENTER
            val message = TextView(requireContext()).apply {
                text = String.format("%s", "Zatím žádné známky.")
                textSize = 30.0f
                setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                gravity = Gravity.CENTER
                setTypeface(font, Typeface.BOLD)
            }
            linearLayout.addView(message)
            return linearLayout
        }
        else {
            subject = TextView(requireContext()).apply {
                text = marks[0].subject.uppercase()
                setPadding(20, 20, 20, 20)
                // In pixels, so the text scales between 65 and 85 px in 1 px steps.
                setAutoSizeTextTypeUniformWithConfiguration(65, 85, 1, TypedValue.COMPLEX_UNIT_PX)

                setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                gravity = Gravity.CENTER
                setTypeface(font, Typeface.BOLD)
            }
            val subjectLayout = FrameLayout(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    210,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                addView(subject)
            }
            avg = TextView(requireContext()).apply {
                typeface = font
                // The decimal point becomes a comma, so an average string "1.67" is shown as
                // "1,67". A none mark shows "-" instead, matching the orange background chosen in
                // makeBackground.
                text = if (!marks.contains(Mark().none())) Util.avg(marks).replace(".", ",") else "-"
                setAutoSizeTextTypeUniformWithConfiguration(65, 85, 1, TypedValue.COMPLEX_UNIT_PX)
                setPadding(20, 20, 20, 20)
                gravity = Gravity.CENTER
                setTypeface(font, Typeface.NORMAL)
                setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            }
            val avgLayout = FrameLayout(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    210,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                addView(avg)
            }
            val avgLayoutParent = LinearLayout(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                orientation = LinearLayout.HORIZONTAL
                background = avgBackground
            }
            val lineLayout = LinearLayout(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                gravity = Gravity.CENTER_VERTICAL
                background = lineBackground
            }
            // A black-filled TextView holding two spaces draws the vertical divider between
            // subject and average. Its width comes from those spaces at 22 sp, and its height
            // follows the parent.
            val line = TextView(requireContext()).apply {
                setPadding(0, 40, 0, 40)
                gravity = Gravity.CENTER_VERTICAL
                text = "  "
                textSize = 22f
                background = ResourcesCompat.getDrawable(resources, R.color.black, null)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            }
            lineLayout.addView(line)
            // The order of these adds sets the left-to-right layout: subject, divider, average.
            avgLayoutParent.addView(subjectLayout)
            avgLayoutParent.addView(lineLayout)
            avgLayoutParent.addView(avgLayout)
            linearLayout.addView(avgLayoutParent)
        }
        val gradeString = TextView(requireContext()).apply {
            // Joins the grades with ", " and skips the separator after the last one, so grades 1,
            // 2 and 3 give "1, 2, 3".
            var result = ""
            for ((i, mark) in marks.withIndex()) {
                result += mark.grade
                if (i < marks.size - 1) {
                    result += ", "
                }
            }
            text = result
            setPadding(20, 20, 20, 20)
            setAutoSizeTextTypeUniformWithConfiguration(45, 65, 1, TypedValue.COMPLEX_UNIT_PX)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            gravity = Gravity.CENTER
            // With no ellipsis and no horizontal scrolling, long grade lists wrap onto more lines
            // rather than being cut off. Autosizing then shrinks the text between 45 and 65 px to
            // fit the row.
            ellipsize = null
            setHorizontallyScrolling(false)
        }
        linearLayout.addView(gradeString)
        linearLayout.setOnClickListener {
            // Set before the dialog is shown, so the companion field holds the tapped row's list
            // by the time the dialog opens.
            currentMarks = marks
            // The dialog is shown only when it is not already showing, so repeated taps do not
            // open it twice; showNow creates it at once, so a second quick tap sees it. The same
            // instance is reused on every click.
            if (marksOneSubjectDialog.dialog?.isShowing != true || marksOneSubjectDialog.dialog == null) marksOneSubjectDialog.showNow(
                requireFragmentManager(), "fragment_mark_details"
            )
        }
        return linearLayout
    }
}
