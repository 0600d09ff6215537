/*
 * Checks the screen shown after a reservation is accepted, inside an activity built by
 * Robolectric. The test adds the fragment with a description and checks that the text view shows
 * it. It then clicks share and checks the chooser that gets started. Finally it clicks close and
 * expects the activity to be finishing.
 */
package com.galmevio.shifu.view

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.galmevio.shifu.R
import com.galmevio.shifu.view.activity.base.BaseActivity
import com.galmevio.shifu.view.fragment.impl.ReservationAcceptedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReservationAcceptedFragmentTest {
    @Test
    fun showsTheDescriptionSharesItAndCloses() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val description = "Table 2 is yours on June 1 at 19:00"
        // commitNow attaches the fragment synchronously, so its views can be looked up on the very
        // next line.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ReservationAcceptedFragment.newInstance(description))
            .commitNow()
        assertEquals(description, activity.findViewById<TextView>(R.id.description).text.toString())

        activity.findViewById<TextView>(R.id.share).performClick()
        // Runs the tasks queued on the main looper, so the started intent is recorded before the
        // shadow activity is asked for it.
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual share intent in EXTRA_INTENT, and the !! fails the test
        // with an exception if it is absent.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(description, share.getStringExtra(Intent.EXTRA_TEXT))

        activity.findViewById<TextView>(R.id.btn_close).performClick()
        shadowOf(Looper.getMainLooper()).idle() // lets ButterKnife take the next click
        assertTrue(activity.isFinishing)
    }
}
