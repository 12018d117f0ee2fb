/*
 * Runs the main screen: a toolbar showing the signed-in user's name and role, and a bottom
 * navigation bar that swaps the timetable, marks and menu fragments into one container. setup
 * reads userdata.json for the toolbar text, picks the tab to show from the fragment already in the
 * container or from Vars.resetNav, and starts a connectivity loop. That loop polls once a second,
 * and when the state moves from offline to online it calls fetchNewData. fetchNewData animates a
 * loading message while a separate coroutine runs MainActivity.callLaunchPhase1, and the shared
 * done flag set by the loader ends the animation.
 */
package com.mirenia.solon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MainFragment : Fragment() {
    private lateinit var navbar: BottomNavigationView
    private lateinit var toolbar: TextView
    /**
     * The loading animation runs only while this is false; fetchNewData clears it and its loader
     * coroutine sets it again.
     */
    private var done = false
    /**
     * Suffix appended to fullName in the toolbar, recomputed in setup and after each load.
     */
    private var role = " - Student"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout
        return inflater.inflate(R.layout.activity_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners
        MainActivity.setListener(requireContext())

        // Inicializace
        setup(view)
    }
    private fun setup(view: View){
        // Připojení k čelnímu panelu
        toolbar = view.findViewById(R.id.toolbar)
        // getDimension returns pixels and setTextSize(float) takes sp, so dividing by
        // scaledDensity converts back, e.g. 40 px at scaledDensity 2 gives 20 sp.
        toolbar.setTextSize(resources.getDimension(R.dimen.text_size_toolbar) / resources.displayMetrics.scaledDensity)
        toolbar.setEllipsize(null)
        toolbar.setHorizontallyScrolling(false)

        // Rodič...
        role = if (Parsing.userIsParent()) " – Rodič" else " – Student"

        // Uživatelské jméno na čelním panelu
        if (Util.fileToString("userdata.json") == "" || !JSONObject(Util.fileToString("userdata.json")).has("fullName")) {
            // The empty-string check runs first, so JSONObject is never built from an empty file.
            toolbar.text = String.format("%s","Přihlašte se, prosím.")
        } else {
            toolbar.text = String.format("%s",JSONObject(Util.fileToString("userdata.json")).getString("fullName") + role)
        }

        // Nastavení navbaru
        navbar = view.findViewById(R.id.bottomNav)
        val fragmentManager = requireFragmentManager()
        var fragment = fragmentManager.findFragmentById(R.id.fragmentContainer)

        // Unless a reset is requested, the tab in the container is kept by creating a fresh
        // instance of the same class, and an empty container falls back to the timetable. The
        // listener is attached only afterwards, so setSelectedItemId here just highlights the item
        // and starts no transaction of its own.
        if (!Vars.resetNav) {
            if (fragment == null || fragment is CalWeekFragment) {
                fragment = CalWeekFragment()
                navbar.setSelectedItemId(R.id.nav_timetable)
            }
            if (fragment is MarksFragment) {
                fragment = MarksFragment()
                navbar.setSelectedItemId(R.id.nav_marks)
            }
            if (fragment is MenuFragment) {
                fragment = MenuFragment()
                navbar.setSelectedItemId(R.id.nav_menu)
            }
        } else {
            fragment = CalWeekFragment()
            navbar.setSelectedItemId(R.id.nav_timetable)
            // The flag is consumed so only this setup resets to the timetable.
            Vars.resetNav = false
        }
        fragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .commit()
        // Known items return true so the bar marks them selected, and the else branch returns
        // before the also block, leaving its transaction uncommitted.
        navbar.setOnItemSelectedListener { item ->
            val transaction = requireFragmentManager().beginTransaction()

            when (item.itemId) {
                R.id.nav_timetable -> {
                    transaction.setCustomAnimations(
                        R.anim.slide_up,
                        R.anim.slide_down
                    )
                    transaction.replace(R.id.fragmentContainer, CalWeekFragment())
                    true
                }

                R.id.nav_marks -> {
                    transaction.setCustomAnimations(
                        R.anim.slide_up,
                        R.anim.slide_down
                    )
                    transaction.replace(R.id.fragmentContainer, MarksFragment())
                    true
                }

                R.id.nav_menu -> {
                    transaction.setCustomAnimations(
                        R.anim.slide_up,
                        R.anim.slide_down
                    )
                    transaction.replace(R.id.fragmentContainer, MenuFragment())
                    true
                }

                else -> return@setOnItemSelectedListener false
            }.also {
                transaction.commit()
            }
        }

        // Dokud není online internet, připoj se na listener
        setOnInternetAvailListener()

        // fetchNewData sets this back to false when a load begins.
        done = true
    }

    /*
    Listener to detect available networks
    - Post online updates
    - Post warning
     */
    private fun setOnInternetAvailListener() {
        viewLifecycleOwner.lifecycleScope.launch {
            var available: Boolean

            // Checks every second. The view's lifecycleScope cancels the loop when the view is
            // destroyed, and the next view starts its own.
            while (true) {
                available = Util.internetAvail(requireContext())

                // Vars.internetAvail holds the state seen on the previous tick, so a fetch starts
                // once per change from offline to online, not on every tick.
                if (available && !Vars.internetAvail) {
                    Vars.internetAvail = Util.internetAvail(requireContext())

                    // fetchNewData only launches coroutines, so this returns at once and polling
                    // continues.
                    withContext(Dispatchers.Main) {
                        // Update the user fullName
                        fetchNewData()
                    }
                } else {
                    if (!Vars.internetAvail) {
                        Vars.internetAvail = Util.internetAvail(requireContext())
                        // Rewritten every second while offline, replacing the name.
                        toolbar.text = String.format("%s","Bez připojení k internetu.")
                    } else {
                        Vars.internetAvail = Util.internetAvail(requireContext())
                    }
                }
                delay(1000)
            }
        }
    }

    /*
    Load new data
     */
    fun fetchNewData() {
        // Tied to the view, so the animation stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            done = false
            val frames =
                arrayOf("Načítání nových dat", "Načítání nových dat.", "Načítání nových dat..", "Načítání nových dat...")
            var frameDelay: Long = 300
            // Checked only between full cycles, so the name can appear up to one cycle after
            // loading ends or the connection drops.
            while (!done && Util.internetAvail(requireContext())) {
                for (s in frames) {
                    toolbar.text = s
                    delay(frameDelay)
                }
                // The reversed array sliced from index 1 skips the repeated three-dot frame,
                // giving 0,1,2,3,2,1,0 dots. With the extra pause below, one cycle takes 8 × 300 =
                // 2400 ms.
                for (s in frames.reversedArray().slice(1..<frames.size)) {
                    toolbar.text = s
                    delay(frameDelay)
                }
                delay(frameDelay)
            }
            // Read again after the loop so the toolbar shows role and fullName as they stand once
            // loading ends.
            role = if (Parsing.userIsParent()) " – Rodič" else " – Student"
            toolbar.text = String.format("%s",JSONObject(Util.fileToString("userdata.json")).getString("fullName") + role)
        }

        // A separate coroutine, so loading runs alongside the animation, which ends once loading
        // is done.
        lifecycleScope.launch {
            // This uses the fragment's lifecycleScope, not the view's, so the load is not
            // cancelled when only the view is destroyed.
            MainActivity.callLaunchPhase1()
            done = true
        }
    }
}
