/*
 * Drives RegistrationActivity under Robolectric against the server from startPoster, opening it
 * with a phone passed under Constants.PHONE_NUMBER_ARG. The helpers fill the form the way a user
 * would. Texts are set directly, the birthday goes through the DatePickerDialog and the city
 * through the list in an AlertDialog, and each click is followed by idling the main looper. Tests
 * then check what the server stored, what the preferences hold, which activity starts next and
 * which toast or dialog the screen shows.
 */
package com.galmevio.shifu.view

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.galmevio.shifu.R
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.startPoster
import com.galmevio.shifu.stubs.PosterStub
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.activity.impl.RegistrationActivity
import com.galmevio.shifu.view.dialog.base.BottomBaseDialog
import com.galmevio.shifu.view.utils.constants.Constants
import com.galmevio.shifu.waitFor
import com.github.salomonbrys.kodein.instance
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    private lateinit var stub: PosterStub
    private lateinit var activity: RegistrationActivity

    @Before
    fun setUp() {
        stub = startPoster()
    }

    @After
    fun tearDown() {
        stub.stop()
    }

    /**
     * The default phone has a plus, spaces and dashes; the client is expected on the server as
     * digits only.
     */
    private fun open(phone: String = "+380 93-111-2233") {
        val intent = Intent(RuntimeEnvironment.getApplication(), RegistrationActivity::class.java)
            .putExtra(Constants.PHONE_NUMBER_ARG, phone)
        activity = Robolectric.buildActivity(RegistrationActivity::class.java, intent).setup().get()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun text(id: Int, value: String) = view<TextView>(id).setText(value)

    private fun click(id: Int) {
        view<View>(id).performClick()
        idle() // lets ButterKnife take the next click
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun fillForm(name: String, email: String) {
        text(R.id.firstName, name)
        text(R.id.surname, "Koval")
        text(R.id.email, email)
        click(R.id.item_birthday)
        (dialog() as DatePickerDialog).apply {
            // DatePicker months start at 0, so 2 is the third month, shown as 03 in the birthday
            // field.
            updateDate(1995, 2, 5)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        click(R.id.item_city)
        (dialog() as AlertDialog).listView.apply { performItemClick(getChildAt(1), 1, 1) }
        idle()
        view<CheckBox>(R.id.offerAgreementCheckBox).isChecked = true
    }

    @Test
    fun registerANewClientAndOpenTheMenu() {
        open()
        assertEquals(View.VISIBLE, view<View>(R.id.offerAgreement).visibility)
        assertEquals("380", view<TextView>(R.id.tvReferral).text.toString())
        text(R.id.tvReferral, "38067111223344")
        // Typing 14 digits leaves the first 12 in the referral field.
        assertEquals("380671112233", view<TextView>(R.id.tvReferral).text.toString())
        fillForm("Olena", "olena@example.com")
        assertEquals("1995-03-05", view<TextView>(R.id.dbo).text.toString())
        assertEquals("Lviv", view<TextView>(R.id.spinnerCity).text.toString())
        // The save button enables itself only after the form is checked, so the test waits for it.
        waitFor { view<View>(R.id.btn).isEnabled }
        click(R.id.btn)

        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Registration opens MainActivity and finishes itself.
        assertTrue(activity.isFinishing)
        val client = stub.clients().last().asJsonObject
        assertEquals(listOf("380931112233", "Olena", "Koval", "olena@example.com", "1995-03-05", "Lviv"),
            listOf("phone_number", "firstname", "lastname", "email", "birthday", "city").map { client[it].asString })
        val prefs = KodeinX.kodein.instance<IPreferencesManager>()
        // The id the server gave the new client is stored as the user in preferences, and the
        // typed referral phone is kept.
        assertEquals(client["client_id"].asString, prefs.user.id)
        assertEquals("380671112233", prefs.referralPhone)
    }

    @Test
    fun offerAgreementLinkOpensTheConfiguredPage() {
        open()
        click(R.id.offerAgreementLink)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The link opens the address configured in Constants.
        assertEquals(Constants.instance.offerAgreementLink, intent.dataString)
    }

    @Test
    fun saveStaysLockedAndNamesWhatIsWrong() {
        open("+380 50-123-4567") // the sample data's client
        text(R.id.firstName, "Olena")
        // Waits and idles before checking that a name alone does not enable save.
        Thread.sleep(600)
        idle()
        assertFalse(view<View>(R.id.btn).isEnabled)
        // A click on the locked button still answers, with a toast asking to fill the form.
        click(R.id.btn)
        assertEquals(activity.getString(R.string.please_fill), ShadowToast.getTextOfLatestToast())

        // A one-letter name passes the form check but is refused on save as too short.
        fillForm("O", "olena@example.com")
        waitFor { view<View>(R.id.btn).isEnabled }
        click(R.id.btn)
        assertEquals(activity.getString(R.string.fragment_registration_short_name), ShadowToast.getTextOfLatestToast())

        text(R.id.firstName, "Olena")
        // An email with nothing after the @ is refused as invalid.
        text(R.id.email, "olena@")
        click(R.id.btn)
        assertEquals(activity.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast())

        text(R.id.email, "olena@example.com")
        text(R.id.tvReferral, "380671112233")
        // A snapshot of the server's clients, to show that the refused save added nobody.
        val clients = stub.clients().toString()
        click(R.id.btn) // Poster refuses a second client with that phone
        waitFor { dialog() is BottomBaseDialog }
        assertTrue(dialog().isShowing)
        assertNull(shadowOf(activity).peekNextStartedActivity())
        assertEquals(clients, stub.clients().toString())
        val prefs = KodeinX.kodein.instance<IPreferencesManager>()
        // Nothing is saved on refusal: the user id stays empty and no referral phone is kept.
        assertEquals("", prefs.user.id)
        assertNull(prefs.referralPhone)

        dialog().dismiss()
        // With the server stopped, the failed save is expected to end in the same bottom dialog.
        stub.stop()
        click(R.id.btn)
        waitFor { dialog().isShowing }
        assertTrue(dialog() is BottomBaseDialog)
    }

    @Test
    fun oneCityIsTakenWithoutAskingAndAStoredReferralIsReadOnly() {
        // A settings object with a single city replaces the loaded one before the screen opens.
        Constants.instance.settings = Constants.Settings().apply { city = listOf(Constants.City().apply { name = "Kyiv" }) }
        KodeinX.kodein.instance<IPreferencesManager>().setReferralPhone("380671112233")
        open()
        // With one city, the city line is hidden and that city is filled in.
        assertEquals(View.GONE, view<View>(R.id.lineCity).visibility)
        assertEquals("Kyiv", view<TextView>(R.id.spinnerCity).text.toString())
        // A referral phone already stored is shown but cannot be edited.
        assertFalse(view<View>(R.id.tvReferral).isEnabled)
        assertEquals("380671112233", view<TextView>(R.id.tvReferral).text.toString())
    }
}
