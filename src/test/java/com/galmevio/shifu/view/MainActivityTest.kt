/*
 * Drives MainActivity under Robolectric against the server from startPoster, which setUp starts
 * before each test so the settings already point at it. It reads the screen back as the text of
 * each row in the menu list. open() builds the activity and waits until the list has rows; pick()
 * taps an item in the latest AlertDialog's list. Tests that change Constants or saved preferences
 * do so before open(), so the first menu drawn reflects them.
 */
package com.galmevio.shifu.view

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galmevio.shifu.R
import com.galmevio.shifu.data.preference.PreferencesManager
import com.galmevio.shifu.startPoster
import com.galmevio.shifu.stubs.PosterStub
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.screens.filters.entities.SortType
import com.galmevio.shifu.view.utils.constants.Constants
import com.galmevio.shifu.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var stub: PosterStub
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        stub = startPoster()
    }

    @After
    fun tearDown() {
        stub.stop()
    }

    private fun open() {
        // setup() runs the activity to resumed, but the menu only appears later, so the main
        // looper is run until rows exist.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { menu().isNotEmpty() }
    }

    /**
     * Reads every child as a TextView, so a row of another type would make the cast fail.
     */
    private fun menu() = activity.findViewById<LinearLayout>(R.id.menuContainer).let { list ->
        (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    private fun title() = activity.findViewById<TextView>(R.id.menuTitle)

    /**
     * Clicks the row at that position in the newest AlertDialog, passing the child view the list
     * holds for it.
     */
    private fun pick(position: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.apply { performItemClick(getChildAt(position), position, position.toLong()) }
    }

    @Test
    fun menuIsOrderedAndLeavesOutWhatIsHidden() {
        open()
        // Categories appear as their names, each followed by its products as name — price, with
        // hidden ones left out.
        assertEquals(listOf("Drinks", "Cola — 40", "Rolls", "Philadelphia — 250", "Salmon — 90", "Hot rolls", "Hot roll — 0"), menu())
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.menuBanners).visibility)
    }

    @Test
    fun menuKeepsTheSavedIngredientAndSortAndHidesCategories() {
        Constants.instance.hiddenCategories = listOf("3")
        RuntimeEnvironment.getApplication().getSharedPreferences("shifu", Context.MODE_PRIVATE).edit()
            .putStringSet(PreferencesManager.INGREDIENTS, setOf("Fish"))
            .putString(PreferencesManager.SORT_TYPE, SortType.ASCENDING.name)
            .commit()
        open()
        // Hiding category 3 and keeping the saved Fish ingredient leave only the Rolls row with
        // Salmon and Philadelphia, in ascending price order: 90 before 250.
        assertEquals(listOf("Rolls", "Salmon — 90", "Philadelphia — 250"), menu())
    }

    @Test
    fun searchKeepsMatchingProductsOnly() {
        open()
        activity.findViewById<EditText>(R.id.menuSearch).setText("ROLL")
        // Filtering runs after the text change, so the test waits for three rows; the upper-case
        // query is expected to match regardless of case.
        waitFor { menu().size == 3 }
        assertEquals(listOf("Rolls", "Hot rolls", "Hot roll — 0"), menu())
    }

    @Test
    fun callShowsThePhonesAndDialsThePickedOne() {
        open()
        activity.findViewById<TextView>(R.id.menuBtnCall).performClick()
        waitFor { ShadowDialog.getLatestDialog() != null }
        pick(1)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        // The second phone in the dialog is dialled, not called, through a tel: URI.
        assertEquals("tel:+380671234567", intent.dataString)
    }

    @Test
    fun choosingAPointChangesTheTitleAndTheMenu() {
        open()
        assertEquals("Shifu Center", title().text.toString())
        title().performClick()
        waitFor { ShadowDialog.getLatestDialog() != null }
        // The dialog opens with the current point, the first, checked.
        assertEquals(0, (ShadowDialog.getLatestDialog() as AlertDialog).listView.checkedItemPosition)
        pick(1)
        assertEquals("2", Constants.instance.selectedDeliveryTerminal!!.id)
        // The chosen point is expected to refer back to the very brand instance held in Constants.
        assertSame(Constants.instance.currentBrand, Constants.instance.selectedDeliveryTerminal!!.parentBrand)
        assertEquals("Shifu Riverside", title().text.toString())
        waitFor { "Bar" in menu() }
        assertEquals(listOf("Rolls", "Philadelphia — 260", "Bar", "Lemonade — 50"), menu())
        // Runs the tasks still queued on the main looper before tearDown stops the server.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
