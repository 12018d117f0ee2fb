/*
 * Shows the settings layout as a dialog that closes when the user flings downward while the scroll
 * view is at its very top. A touch listener on the ScrollView passes each event to a
 * GestureDetector without consuming it. A scroll listener keeps isScrollingToTop current, and
 * onFling reads that flag before dismissing. The language button opens a language change dialog.
 */
package com.mirenia.solon

import android.app.Dialog
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ScrollView
import androidx.fragment.app.DialogFragment

class SettingsFragment : DialogFragment() {

    private var isScrollingToDismissEnabled = false
    private lateinit var scrollView: ScrollView
    private var isScrollingToTop = true
    /**
     * Lazy, so requireContext() is first called on a touch, after the fragment is attached.
     */
    private val gestureDetector by lazy { GestureDetector(requireContext(), SwipeGestureListener()) }
    private val swipeThreshold = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_Solon)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_settings, container, false)

        scrollView = view.findViewById(R.id.scrollViewSettings)

        // Забезпечення того, що ScrollView завжди починається з верхньої позиції
        scrollView.scrollY = 0

        // Встановлення слухача торкання для розпізнавання жестів
        scrollView.setOnTouchListener { _, event ->
            scrollView.performClick()

            // Перевірка на вертикальний свайп
            gestureDetector.onTouchEvent(event)
            // Returning false lets the ScrollView still handle the event and scroll, while the
            // detector only observes it.
            false
        }

        // Встановлення слухача змін прокрутки
        scrollView.viewTreeObserver.addOnScrollChangedListener {
            // canScrollVertically(-1) is false only when nothing lies above, so the flag is true
            // exactly at the top.
            isScrollingToTop = !scrollView.canScrollVertically(-1)
        }

        val choiceButton = view.findViewById<Button>(R.id.setting_language_button_choice)

        choiceButton.setOnClickListener {
            Dialogs.LanguageChange(requireContext()).show()
        }

        return view
    }

    inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            // Вимкнення режиму закриття при початку нового дотику
            isScrollingToDismissEnabled = false
            // onDown must return true, otherwise GestureDetector never reports the later fling.
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Example: a fling from y=300 to y=450 gives 150, above the 100 px threshold, so the
            // dialog closes if at the top; a missing start event gives 0 and never dismisses.
            val diffY = if (e1 != null) e2.y - e1.y else 0f

            // Перевірка, чи є жест свайбом вниз і чи ми знаходимося на самому верху сторінки
            if (diffY > swipeThreshold && isScrollingToTop) {
                isScrollingToDismissEnabled = true
                dismiss()  // Закриває фрагмент при свайпі вниз
            }

            return false
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // requestFeature has to run before the dialog's content is set, so it is applied here
            // to the freshly created dialog.
            requestFeature(Window.FEATURE_NO_TITLE)
            attributes?.windowAnimations = R.style.Theme_Solon_DialogAnimation
        }
        return dialog
    }

}
