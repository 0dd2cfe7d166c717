/*
 * Decides which slider screen is shown and keeps its own stack of SliderFragment instances
 * alongside the support FragmentManager. Navigation without a back-stack entry clears both stacks
 * and installs a new base fragment by replace. Back-stack navigation adds the new fragment on top
 * and records a FragmentManager back-stack entry. onBackPressed pops only the local stack and
 * moves currentFragment to the new top, and refreshCurrentFragment calls refresh on every fragment
 * still in the stack.
 */
package com.lornetec.slideronepro.fragments

import android.support.v4.app.FragmentManager
import com.lornetec.slideronepro.R
import com.lornetec.slideronepro.SliderONEPROApplication

import java.util.Stack

class SliderFragmentManager(private val fragmentManager: FragmentManager) {
    /**
     * Holds the base fragment at the bottom and each back-stack fragment above it, in the order
     * they were shown.
     */
    private val sliderFragmentStack: Stack<SliderFragment>
    private var currentFragment: SliderFragment? = null
    /**
     * The fragment that was last shown without a back-stack entry. currentFragment falls back to
     * it when the stack is cleared.
     */
    private var baseFragment: SliderFragment? = null

    init {
        sliderFragmentStack = Stack()
    }

    fun setCurrentFragmentType(fragmentType: SliderFragmentType, addToBackStack: Boolean) {
        // Nothing happens while the activity is not visible, or when the requested screen is
        // already current.
        if (SliderONEPROApplication.isActivityVisible && currentFragment?.fragmentType !== fragmentType) {
            if (!addToBackStack) {
                clearBackStack()
            }

            when (fragmentType) {
                SliderFragmentType.SLIDER_FRAGMENT_TYPE_MAIN_SCREEN -> currentFragment = MainFragment()
                SliderFragmentType.SLIDER_FRAGMENT_TYPE_SEARCH -> currentFragment = SearchingFragment()
                SliderFragmentType.SLIDER_FRAGMENT_TYPE_TIMELAPSE_START -> currentFragment = TimelapseStartFragment()
                SliderFragmentType.SLIDER_FRAGMENT_TYPE_STOP_MOTION_SETUP -> currentFragment = StopMotionSetupFragment()
                SliderFragmentType.SLIDER_FRAGMENT_TYPE_TIMELAPSE_STATUS -> currentFragment = TimelapseStatusFragment()
                SliderFragmentType.SLIDER_FRAGMENT_TYPE_STOP_MOTION -> currentFragment = StopMotionFragment()
                SliderFragmentType.SLIDER_FRAGMENT_TYPE_FIRMWARE -> currentFragment = FirmwareFragment()
                SliderFragmentType.SLIDER_FRAGMENT_TYPE_SETTINGS -> currentFragment = SettingsFragment()
            }

            if (!addToBackStack) {
                baseFragment = currentFragment
            }
            // The exhaustive when assigns currentFragment on every branch, so the non-null
            // assertion holds.
            val newFragment = currentFragment!!

            sliderFragmentStack.add(newFragment)

            val transaction = fragmentManager.beginTransaction()
            // Replace the contents of the container with the new fragment
            if (addToBackStack) {
                transaction.add(R.id.fragment_container, newFragment)
                        // and add the transaction to the back stack so the user can navigate back
                        .addToBackStack(fragmentType.toString())
            } else {
                transaction.replace(R.id.fragment_container, newFragment)
            }
            try {
                // A failed commit is only printed. The local stack has already been updated, so it
                // can then list a fragment that is not on screen.
                transaction.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun setBackToMainFragment() {
        // Makes the main screen the new base, unless it is already the base or already showing.
        if (baseFragment?.fragmentType != SliderFragmentType.SLIDER_FRAGMENT_TYPE_MAIN_SCREEN) {
            if (currentFragment?.fragmentType != SliderFragmentType.SLIDER_FRAGMENT_TYPE_MAIN_SCREEN) {
                setCurrentFragmentType(SliderFragmentType.SLIDER_FRAGMENT_TYPE_MAIN_SCREEN, false)
            }
        }
    }

    fun isBackStackEmpty(): Boolean {
        // The one remaining entry is the base fragment, so a size of 1 or less counts as empty.
        return sliderFragmentStack.size <= 1
    }

    // iterates over a copy so the stack may change during refresh
    fun refreshCurrentFragment() {
        // Every fragment in the stack is refreshed, not only the one on top. A failing refresh is
        // printed and the loop moves on to the next one.
        val tempStack = sliderFragmentStack.clone() as Stack<SliderFragment>
        for (sf in tempStack) {
            try {
                sf.refresh()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun getCurrentFragmentType(): SliderFragmentType? {
        return currentFragment?.fragmentType
    }

    fun clearBackStack() {
        // currentFragment is reset here because setCurrentFragmentType calls this before creating
        // the next fragment.
        currentFragment = baseFragment
        sliderFragmentStack.clear()
        if (fragmentManager.backStackEntryCount > 0) {
            try {
                // Passing a null name with the inclusive flag pops every FragmentManager
                // back-stack entry at once.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun onBackPressed(): Boolean {
        if (currentFragment?.fragmentType == SliderFragmentType.SLIDER_FRAGMENT_TYPE_STOP_MOTION ||
                currentFragment?.fragmentType == SliderFragmentType.SLIDER_FRAGMENT_TYPE_TIMELAPSE_STATUS) {
            // The stop motion and timelapse status screens return false without touching the
            // stack.
            return false
        } else {
            if (isBackStackEmpty()) {
                return true
            } else {
                sliderFragmentStack.pop()
                // For example, with the stack [main, settings], pressing back pops settings and
                // main becomes current again.
                currentFragment = if (sliderFragmentStack.isEmpty()) baseFragment else sliderFragmentStack.peek()
                return true
            }
        }
    }
}
