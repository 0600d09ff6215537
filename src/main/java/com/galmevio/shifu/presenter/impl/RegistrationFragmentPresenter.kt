/*
 * The fragment is held only between setView and unbindView, so each handler returns early when
 * none is bound. onFieldChanged locks or unlocks the save button by form completeness. Saving
 * rechecks the form, validates name length and email shape, builds a User, then chains createUser
 * into getUser on the io scheduler and delivers the result on the main thread. The city comes from
 * the dialog pick when there is one, otherwise from the view.
 */
package com.galmevio.shifu.presenter.impl

import android.util.Patterns
import com.galmevio.shifu.data.net.rxjava.RxCompositeDisposable
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.repository.base.IDataRepository
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.view.fragment.impl.RegistrationFragment
import com.galmevio.shifu.view.utils.constants.Constants
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Registration form logic: checks the form against the settings, creates the client on the server,
 * loads it back and keeps it as the signed-in user.
 */
class RegistrationFragmentPresenter(
    private val repository: IDataRepository,
    val preferencesManager: IPreferencesManager,
    private val constants: Constants
) {
    private var view: RegistrationFragment? = null
    /**
     * Holds the save subscription so that unbindView can dispose it when it drops the view.
     */
    private val disposable = RxCompositeDisposable()

    /** The city picked through the dialog; null until one is picked. */
    private var selectedCity: String? = null

    fun setView(view: RegistrationFragment) {
        this.view = view
    }

    fun unbindView() {
        view = null
        disposable.dispose()
    }

    fun onFieldChanged() {
        // With no bound view there is no form to check.
        val view = view ?: return
        if (isFormComplete(view)) view.unLockSaveBtn() else view.lockSaveButton()
    }

    fun onBtnSaveClick() {
        val view = view ?: return
        if (!isFormComplete(view)) {
            view.showFillDataMsg()
            return
        }
        val firstName = view.userName.trim()
        // Length is counted after trimming: "  A " becomes "A" and is rejected, while "Al" passes.
        if (firstName.length < 2) {
            view.showShortNameError()
            return
        }
        val email = view.email.trim()
        // An empty email is allowed and later stored as null; only a non-empty email must match
        // the pattern.
        if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            view.showIncorrectEmailMsg()
            return
        }

        // A null phone becomes an empty string, which is also the value getUser is later called
        // with.
        val phone = view.phoneNumber ?: ""
        val user = User().apply {
            this.phone = phone
            this.firstName = firstName
            lastName = view.surname.trim()
            this.email = email.ifEmpty { null }
            dbo = view.dateOfBirth.trim().ifEmpty { null }
        }
        // A city picked in the dialog wins over the view's own city value.
        val city = selectedCity ?: view.city
        // Read now, on the main thread, so the chain uses the value present at the time of the
        // tap.
        val typedReferral = view.tvReferral

        disposable.add(repository.createUser(user, city)
            // A client the server refuses ends here in NoSuchElementException: shown as the error.
            .filter { it }
            .flatMapSingle {
                // Only the first referral is kept: a phone already saved is never replaced, and a
                // typed value of any other length is silently dropped.
                if (constants.referralConditions.isReferralSystemActive
                    && preferencesManager.referralPhone == null
                    && typedReferral.length == REFERRAL_PHONE_LENGTH
                ) {
                    preferencesManager.setReferralPhone(typedReferral)
                }
                // Reloads the user from the server by phone, so the preferences store the server's
                // copy rather than the locally built User.
                repository.getUser(phone)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ createdUser ->
                preferencesManager.user = createdUser
                // The view may have been unbound while the request ran, hence the null-safe call.
                this.view?.successUserLogin()
            }, { e ->
                AppLogger.e(e)
                this.view?.showErrorMessage()
            }))
    }

    /**
     * Null cities and null city names are dropped from the list.
     */
    fun onItemCityClick() {
        view?.showCities(constants.citiesAvailable.mapNotNull { it?.cityName })
    }

    fun onCitySelected(city: String) {
        selectedCity = city
        // Picking a city can complete the form, so the save button state is rechecked.
        onFieldChanged()
    }

    private fun isFormComplete(view: RegistrationFragment): Boolean {
        if (view.userName.isBlank()) return false
        // Each optional field is required only when it is both enabled and marked required.
        if (constants.surnameFieldEnable && constants.surnameFieldRequired && view.surname.isBlank()) return false
        if (constants.emailFieldEnable && constants.emailFieldRequired && view.email.isBlank()) return false
        if (constants.birthdayFieldEnable && constants.birthdayFieldRequired && view.dateOfBirth.isBlank()) return false
        // The agreement is enforced only when a link to it is configured.
        if (constants.offerAgreement && constants.offerAgreementLink.isNotEmpty() && !view.isOfferAgreement) return false
        // With exactly one configured city no pick is needed; with zero, two or more cities the
        // user must pick one in the dialog.
        if (constants.settings.city.size != 1 && selectedCity == null) return false
        return true
    }

    private companion object {
        /** "380" and nine digits. */
        const val REFERRAL_PHONE_LENGTH = 12
    }
}
