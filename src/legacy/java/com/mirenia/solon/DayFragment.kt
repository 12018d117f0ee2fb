/*
 * Builds one day's timetable in code and keeps the current lesson outlined while the view exists.
 * onCreateView picks a Day from Vars.dayList using the "dayIndex" argument and hands it to
 * createDayView. createDayView puts a fixed header, a scrolling list of subject rows, a day-end
 * box and a filler into the inflated root layout. Each row's background drawable goes to
 * highlightCurrent, which starts a once-per-second runnable that redraws that drawable's stroke.
 * Every runnable is posted on the one shared main-thread handler, and onDestroyView clears that
 * handler.
 */
package com.mirenia.solon

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import java.time.LocalDate
import java.time.LocalTime

class DayFragment : Fragment() {

    /**
     * Every row's highlight runnable is posted here, so one removeCallbacksAndMessages call in
     * onDestroyView stops them all. The main looper runs them on the UI thread, where they can
     * change drawables and invalidate the view.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the root layout
        val rootView = inflater.inflate(R.layout.fragment_day, container, false)

        // Find the layout in the XML
        val rootLayout = rootView.findViewById<LinearLayout>(R.id.layoutDayMain)

        // Each fragment shows the entry at the index it was given, which must be a valid index
        // into Vars.dayList; a rebuilt view shows the same day.
        val day = Vars.dayList[requireArguments().getInt("dayIndex")]

        // Every view creation builds the content from scratch and starts new highlight runnables,
        // one per subject, which run until onDestroyView.
        createDayView(day, rootLayout, resources)

        return rootView
    }


    // Function to highlight the current subject periodically
    @RequiresApi(Build.VERSION_CODES.O)
    private fun highlightCurrent(
        subj: Subject,
        day: Day,
        subjectDrawable: GradientDrawable,
        subjectStroke: Int,
        i: Int
    ) {
        // Each tick first clears the stroke and then re-applies it only if one of the rules below
        // matches, so a row that stops being current loses its outline within a second.
        val updateRunnable = object : Runnable {
            override fun run() {
                // Reset stroke to default
                subjectDrawable.setStroke(0, 0)
                // The clock is cut to whole minutes to match the minute precision of start and
                // end. At 9:45:30, currentTime becomes 9:45, which counts as equal to an end of
                // 9:45 for that entire minute.
                val current = LocalTime.now()
                val currentDay = LocalDate.now().dayOfMonth
                val currentTime = LocalTime.of(current.hour, current.minute)
                // Only the day-of-month number before the first dot is compared, so a date text of
                // "14.3." yields 14, which is matched against today's day of month.
                val substituteDay = day.date.split(".")[0].toInt()

                val start: LocalTime
                val end: LocalTime

                // Times are read either as plain "HH:mm" or as the text after "T". If either field
                // holds a "T", both are split on "T", so start and end must share one format.
                if (!subj.start.contains("T") && !subj.end.contains("T")) {
                    val startHour = subj.start.split(":")[0].toInt()
                    val startMinute = subj.start.split(":")[1].toInt()
                    val endHour = subj.end.split(":")[0].toInt()
                    val endMinute = subj.end.split(":")[1].toInt()
                    start = LocalTime.of(startHour, startMinute)
                    end = LocalTime.of(endHour, endMinute)
                } else {
                    val startHour = subj.start.split("T")[1].split(":")[0].toInt()
                    val startMinute = subj.start.split("T")[1].split(":")[1].toInt()
                    val endHour = subj.end.split("T")[1].split(":")[0].toInt()
                    val endMinute = subj.end.split("T")[1].split(":")[1].toInt()
                    start = LocalTime.of(startHour, startMinute)
                    end = LocalTime.of(endHour, endMinute)
                }

                // The window is inclusive at both ends. Two back-to-back rows can therefore both
                // match during the shared boundary minute.
                if (currentTime >= start && currentTime <= end && currentDay == substituteDay) {
                    // A lesson followed by another lesson keeps its outline through its end
                    // minute. Any row followed by a free row, and a free row followed by a lesson,
                    // drops the outline in its end minute, leaving it to the next row. The last
                    // row is outlined for its whole window.
                    if (i < day.subjects.size - 1 && !day.subjects[i + 1].free && !subj.free
                    ) {
                        subjectDrawable.setStroke(10, ContextCompat.getColor(requireContext(), subjectStroke))
                    } else if (i < day.subjects.size - 1 && day.subjects[i + 1].free && currentTime != end
                    ) {
                        subjectDrawable.setStroke(10, ContextCompat.getColor(requireContext(), subjectStroke))
                    } else if (i < day.subjects.size - 1 && subj.free && !day.subjects[i + 1].free && currentTime != end
                    ) {
                        subjectDrawable.setStroke(10, ContextCompat.getColor(requireContext(), subjectStroke))
                    } else if (i == day.subjects.size - 1) {
                        subjectDrawable.setStroke(10, ContextCompat.getColor(requireContext(), subjectStroke))
                    }
                } else if(currentDay == substituteDay && i > 0) {
                    val previous = day.subjects[i - 1]
                    val previousEnd: LocalTime

                    // The previous row's end is parsed with the same two-format rule as above.
                    if(!previous.start.contains("T") && !previous.end.contains("T")) {
                        previousEnd = LocalTime.of(
                            previous.end.split(":")[0].toInt(),
                            previous.end.split(":")[1].toInt()
                        )
                    } else {
                        previousEnd = LocalTime.of(
                            previous.end.split("T")[1].split(":")[0].toInt(),
                            previous.end.split("T")[1].split(":")[1].toInt()
                        )
                    }
                    if (currentTime < start && currentTime > previousEnd) {
                        subjectDrawable.setStroke(10, ContextCompat.getColor(requireContext(), subjectStroke))
                    }
                }

                // This is needed so the changed stroke actually gets drawn. requireView throws
                // when the fragment has no view, so the chain must not outlive onDestroyView.
                requireView().postInvalidate() // Force the view to update
                // The runnable reposts itself, so the chain never ends on its own. Only clearing
                // the handler in onDestroyView stops it.
                handler.postDelayed(this, 1000) // Repeat every 1 second
            }
        }
        // Start the runnable immediately
        handler.postDelayed(updateRunnable, 0)
    }

    /**
     * Passing a null token removes every pending callback and message on the handler, which ends
     * the highlight chains of all rows at once.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Stop the handler with callbacks when the view is destroyed
        handler.removeCallbacksAndMessages(null)
    }


    // Create a view for each day
    @SuppressLint("WrongConstant")
    private fun createDayView(day: Day, rootLayout: LinearLayout, resources: Resources) {
        // The font is null when the fragment has no context, and it is passed to the setTypeface
        // calls below as it is.
        val typeface = context?.let { ResourcesCompat.getFont(it, R.font.roboto) }

        // Create a ScrollView
        val scrollView = ScrollView(requireContext(), null, 0, R.style.Theme_Solon_Scrollbar)
        // This vertical layout holds the rows and goes inside the ScrollView. The header is added
        // straight to rootLayout, so it stays in place while the rows scroll.
        val linearLayout = LinearLayout(requireContext())
        linearLayout.orientation = LinearLayout.VERTICAL

        // Create a name and date TextView
        val nameDateTextView = TextView(requireContext())
        @SuppressLint("DefaultLocale")
        nameDateTextView.text = String.format("%s %s", day.name, day.date)
        nameDateTextView.setTypeface(typeface, Typeface.BOLD_ITALIC)
        nameDateTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        nameDateTextView.setPadding(10, 0, 10, 40)
        nameDateTextView.gravity = Gravity.CENTER_HORIZONTAL
        rootLayout.addView(nameDateTextView)

        // Create a subject TextViews based on the day's subjects
        // Also add a GradientDrawable as a background to each subject TextView
        // Color of subject text is based on its type

        var previous = Subject()
        // This blank subject gives previous a value on the first pass. The separator test below
        // also requires i != 0, so these values never decide anything.
        previous.name = ""
        previous.place = ""
        previous.substitute = ""
        previous.teacher = ""
        previous.number = ""
        previous.start = ""
        previous.end = ""
        previous.free = false

        for((i, subj) in day.subjects.withIndex()) {
            val subjectColor : Int
            val subjectStroke : Int

            // The substitute code picks a background and stroke colour pair as resource ids. For
            // "0", "1" and "2", a place of "Volno" switches to the free colours instead. Any other
            // code uses the primary colours regardless of place. The stroke id is resolved to a
            // colour only when highlightCurrent outlines the row.
            when (subj.substitute) {
                "0" -> {
                    if (subj.place != "Volno") {
                        subjectColor = R.color.primary_transparent_bg
                        subjectStroke = R.color.primary
                    } else {
                        subjectColor = R.color.cal_week_free_transparent_bg
                        subjectStroke = R.color.cal_week_free
                    }
                }
                "1" -> {
                    if (subj.place != "Volno") {
                        subjectColor = R.color.cal_week_substitute_transparent_bg
                        subjectStroke = R.color.cal_week_substitute
                    } else {
                        subjectColor = R.color.cal_week_free_transparent_bg
                        subjectStroke = R.color.cal_week_free
                    }
                }
                "2" -> {
                    if (subj.place != "Volno") {
                        subjectColor = R.color.cal_week_event_transparent_bg
                        subjectStroke = R.color.cal_week_event
                    } else {
                        subjectColor = R.color.cal_week_free_transparent_bg
                        subjectStroke = R.color.cal_week_free
                    }
                }
                else -> {
                    subjectColor = R.color.primary_transparent_bg
                    subjectStroke = R.color.primary
                }
            }

            // Create a GradientDrawable for the TextView background
            val subjectDrawable = GradientDrawable()
            subjectDrawable.shape = GradientDrawable.RECTANGLE
            subjectDrawable.cornerRadius = resources.getDimension(R.dimen.corner_radius)
            subjectDrawable.setColor(ContextCompat.getColor(requireContext(), subjectColor))

            // Highlight the current subject
            highlightCurrent(subj, day, subjectDrawable, subjectStroke, i)


            // Create a LinearLayout for each subject
            val layout = LinearLayout(requireContext())
            layout.orientation = LinearLayout.HORIZONTAL
            layout.gravity = Gravity.CENTER_VERTICAL
            layout.background = subjectDrawable


            // Create a spacer view for each subject and add it to the layout
            val space = View(requireContext())
            // A zero-width, 160 px high spacer gives each wrap-content row a minimum height of 160
            // px.
            space.layoutParams = LinearLayout.LayoutParams(0, 160)
            layout.addView(space)

            // Create a subject number TextView and add it to the layout
            val numberDrawable = GradientDrawable()
            numberDrawable.shape = GradientDrawable.RECTANGLE
            numberDrawable.cornerRadius = resources.getDimension(R.dimen.corner_radius)
            numberDrawable.setColor(ContextCompat.getColor(requireContext(), subjectColor))

            val numberTextView = TextView(requireContext())
            numberTextView.typeface = typeface
            numberTextView.text = subj.number
            numberTextView.setPadding(20, 20, 20, 20)
            numberTextView.gravity = Gravity.CENTER
            numberTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            numberTextView.background = numberDrawable
            val numberLayout = FrameLayout(requireContext())
            numberLayout.foregroundGravity = Gravity.CENTER
            // The number column is 120 px wide and as tall as the row.
            numberLayout.layoutParams = LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.MATCH_PARENT)
            numberLayout.addView(numberTextView)
            // Rows with code "2" get no number column. They also get no place or time column
            // below, leaving only the name, which the pre-draw listener widens.
            if (subj.substitute != "2") {
                layout.addView(numberLayout)
            }


            // Create a sub-layout for name and place
            val namePlaceLL = LinearLayout(requireContext())
            namePlaceLL.orientation = LinearLayout.VERTICAL

            // Create a name TextView and add it to the layout
            val subjNameTextView = TextView(requireContext())
            // A name of "Volno" leaves the name view empty. Other names are shown in upper case.
            if(subj.name != "Volno") {
                subjNameTextView.text = subj.name.uppercase()
            }
            subjNameTextView.setTypeface(typeface, Typeface.BOLD)
            subjNameTextView.setPadding(0, 0, 0, 0)
            subjNameTextView.gravity = Gravity.CENTER_VERTICAL
            subjNameTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            // Free rows have no name view at all, and their place view shows "Volno " instead.
            if(!subj.free) {
                namePlaceLL.addView(subjNameTextView)
            }

            // Create a place TextView and add it to the layout
            val subjPlaceTextView = TextView(requireContext())
            subjPlaceTextView.typeface = typeface
            subjPlaceTextView.text = subj.place
            subjPlaceTextView.setPadding(0, 0, 0, 0)
            if(subj.free) {
                subjPlaceTextView.setTypeface(typeface, Typeface.ITALIC)
                subjPlaceTextView.text = "Volno "
            }
            subjPlaceTextView.gravity = Gravity.CENTER_VERTICAL
            subjPlaceTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            if (subj.substitute != "2") {
                namePlaceLL.addView(subjPlaceTextView)
            }
            namePlaceLL.setPadding(30, 15, 0, 15)
            layout.addView(namePlaceLL)


            // Create a time TextView and add it to the layout
            val linearLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            linearLayoutParams.gravity = Gravity.END
            val timeLL = LinearLayout(requireContext())
            timeLL.orientation = LinearLayout.VERTICAL
            timeLL.layoutParams = linearLayoutParams
            timeLL.gravity = Gravity.CENTER_VERTICAL

            // The start and end texts are shown exactly as stored, joined by an en dash.
            // "T"-format times therefore appear in full.
            val timeString = subj.start + "–" + subj.end
            val timeTextView = TextView(requireContext())
            timeTextView.typeface = typeface
            timeTextView.text = timeString
            timeTextView.setPadding(10, 0, 20, 0)
            timeTextView.gravity = Gravity.END
            timeTextView.isSingleLine = true
            timeTextView.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
            timeTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))

            // Create a teacher TextView and add it to the layout
            val teacherTV = TextView(requireContext())
            teacherTV.text = subj.teacher
            teacherTV.typeface = typeface
            teacherTV.setPadding(0, 10, 20, 10)
            teacherTV.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
            teacherTV.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            timeLL.addView(timeTextView)
            // When a teacher line is added, the time view's padding is changed so that time and
            // teacher stack with a small gap.
            if (subj.name != "Volno") {
                timeTextView.setPadding(0, 10, 20, 0)
                timeLL.addView(teacherTV)
            }
            timeLL.setPadding(0, 0, 10, 0)
            if (subj.substitute != "2") {
                layout.addView(timeLL)
            }

            // Drawables in the substitute and event colors
            val substituteColor = GradientDrawable()
            substituteColor.shape = GradientDrawable.RECTANGLE
            substituteColor.cornerRadius = resources.getDimension(R.dimen.corner_radius)
            substituteColor.setColor(ContextCompat.getColor(requireContext(), R.color.cal_week_substitute))
            val eventColor = GradientDrawable()
            eventColor.shape = GradientDrawable.RECTANGLE
            eventColor.cornerRadius = resources.getDimension(R.dimen.corner_radius)
            eventColor.setColor(ContextCompat.getColor(requireContext(), R.color.cal_week_event))

            // This listener is needed in order for widths to be defined after onCreate
            rootLayout.viewTreeObserver.addOnPreDrawListener (
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {

                        rootLayout.viewTreeObserver.removeOnPreDrawListener(this)

                        // Set layout widths
                        if(subj.free) {
                            subjPlaceTextView.text = "Volno "
                        }

                        // The header is made full width so that its centre gravity spans the
                        // screen. Every row's listener repeats this.
                        nameDateTextView.layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )

                        // An event row has no number or time column. Its name view is set to the
                        // measured row width and centred, so the name sits in the middle of the
                        // row.
                        if (subj.substitute == "2") {
                            namePlaceLL.textAlignment = View.TEXT_ALIGNMENT_CENTER
                            namePlaceLL.setPadding(0, 0, 0, 0)
                            subjNameTextView.layoutParams = LinearLayout.LayoutParams(
                                layout.width,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            subjNameTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                            subjNameTextView.gravity = Gravity.CENTER_VERTICAL

                        }
                        // Returning true lets the pending draw go ahead with the new parameters.
                        return true
                    }
                }
            )

            // Add the layout to the main layout
            val margins = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The side margins are a quarter of the separator height, using integer division. A 42
            // px separator gives 10 px on each side.
            margins.setMargins(resources.getDimensionPixelSize(R.dimen.cal_week_separator_height) / 4, 0, resources.getDimensionPixelSize(R.dimen.cal_week_separator_height) / 4, 0)
            layout.layoutParams = margins

            // Add a space between subjects for visual pleasure
            if(previous.name != subj.name && i != 0) {
                val separatorSpace = Space(requireContext())
                separatorSpace.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.cal_week_separator_height)
                )
                linearLayout.addView(separatorSpace)
            } else if (i != 0) {
                val separatorLine = ImageView(requireContext())
                separatorLine.setImageResource(R.drawable.squiggly_line_100_yellow_transparent_one_color_edge)
                separatorLine.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.cal_week_separator_height)
                )
                linearLayout.addView(separatorLine)
            }

            // Set text sizes
            numberTextView.textSize = resources.getDimension(R.dimen.text_size_subject_number) / resources.displayMetrics.scaledDensity
            subjNameTextView.textSize = resources.getDimension(R.dimen.text_size_subject_name) / resources.displayMetrics.scaledDensity
            if(subj.free) {
                // Free rows use their own size for the "Volno " label.
                subjPlaceTextView.textSize = resources.getDimension(R.dimen.text_size_subject_place_free) / resources.displayMetrics.scaledDensity
            } else {
                subjPlaceTextView.textSize = resources.getDimension(R.dimen.text_size_subject_place) / resources.displayMetrics.scaledDensity
            }
            timeTextView.textSize = resources.getDimension(R.dimen.text_size_subject_time) / resources.displayMetrics.scaledDensity
            teacherTV.textSize = resources.getDimension(R.dimen.text_size_subject_teacher) / resources.displayMetrics.scaledDensity

            // Add the main layout to the container
            linearLayout.addView(layout)

            // This keeps the current row so the next iteration can compare names when choosing a
            // separator.
            previous = subj
        }

        // Add space between the last subject and accurate day end
        val space = Space(requireContext())
        space.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(R.dimen.cal_week_separator_height)
        )
        linearLayout.addView(space)

        // Add text with real end of the lessons
        val dayEnd = day.subjects[day.subjects.size - 1].end

        // Initialize day end text view
        val dayEndTextView = TextView(requireContext())
        // dayEnd is the end text of the last subject, so day.subjects must not be empty here. The
        // string is stored in Vars as well, so the fragment built most recently sets its value.
        Vars.dayEndString = "Den končí v $dayEnd"
        dayEndTextView.text = Vars.dayEndString
        dayEndTextView.setTypeface(typeface)
        dayEndTextView.setPadding(0, 25, 0, 25)
        dayEndTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        dayEndTextView.gravity = Gravity.CENTER
        dayEndTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))

        // Define drawable for day end
        val dayEndDrawable = GradientDrawable()
        dayEndDrawable.shape = GradientDrawable.RECTANGLE
        dayEndDrawable.cornerRadius = resources.getDimension(R.dimen.corner_radius)
        dayEndDrawable.setColor(ContextCompat.getColor(requireContext(), R.color.primary_transparent_bg))
        // Unlike subject rows, the day-end box always has a stroke, and it never changes after
        // this point.
        dayEndDrawable.setStroke(10, ContextCompat.getColor(requireContext(), R.color.primary))

        // Add initialized day end drawable as a background for text view
        dayEndTextView.background = dayEndDrawable

        // Add space before and after day end text view
        val separatorSpaceBeforeDayEnd = Space(requireContext())
        separatorSpaceBeforeDayEnd.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(R.dimen.cal_week_separator_height)
        )
        val separatorSpaceAfterDayEnd = Space(requireContext())
        separatorSpaceAfterDayEnd.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(R.dimen.cal_week_separator_height)
        )

        // Add day end text view to the linear layout with spaces
        val margins = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            130
        )
        // The box uses the same quarter-separator side margins as the subject rows, with a fixed
        // height of 130 px.
        margins.setMargins(resources.getDimensionPixelSize(R.dimen.cal_week_separator_height) / 4, 0, resources.getDimensionPixelSize(R.dimen.cal_week_separator_height) / 4, 0)
        dayEndTextView.layoutParams = margins
        linearLayout.addView(separatorSpaceBeforeDayEnd)
        linearLayout.addView(dayEndTextView)
        linearLayout.addView(separatorSpaceAfterDayEnd)

        // Add the linear layout (which is a child of the main layout) to the scroll view, and then the scroll view to the main layout
        scrollView.addView(linearLayout)
        // The scroll view is added after the header, so it sits below it in rootLayout.
        rootLayout.addView(scrollView)

        // rootLayout has not been measured or laid out yet while onCreateView runs, so its height
        // reads 0. The filler is then Vars.height pixels tall.
        val filler = Space(requireContext())
        filler.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            Vars.height - rootLayout.height
        )
        rootLayout.addView(filler)

        // Set text sizes to be styleable
        nameDateTextView.textSize = resources.getDimension(R.dimen.text_size_name_date) / resources.displayMetrics.scaledDensity
        dayEndTextView.textSize = resources.getDimension(R.dimen.text_size_day_end) / resources.displayMetrics.scaledDensity
    }
}
