/*
 * Collects a new user's registration details (name, surname, birth date, email, city, offer
 * agreement and an optional referral number) and hands them to a presenter taken from Kodein. init
 * binds the presenter and sets which rows are visible, using both the Constants instance and its
 * live stream. It then wires the name, surname, date, email and agreement inputs so each change
 * calls mPresenter.onFieldChanged. The public lock, getter and message methods are what the view
 * exposes after setView(this). Tapping save raises the idling counter and calls onBtnSaveClick.
 * onDestroyView unbinds the presenter and disposes the Rx subscriptions held in mDisposable.
 */
package com.galmevio.shifu.view.fragment.impl;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.salomonbrys.kodein.TypesKt;
import com.google.android.material.textfield.TextInputLayout;
import com.galmevio.shifu.R;
import com.galmevio.shifu.Singleton.ProductListSingleton;
import com.galmevio.shifu.data.net.rxjava.RxCompositeDisposable;
import com.galmevio.shifu.data.utils.AppLogger;
import com.galmevio.shifu.data.utils.IdlingUtil;
import com.galmevio.shifu.di.KodeinX;
import com.galmevio.shifu.extensions.TextInputLayoutExtensions;
import com.galmevio.shifu.presenter.impl.RegistrationFragmentPresenter;
import com.galmevio.shifu.view.activity.base.BaseActivity;
import com.galmevio.shifu.view.activity.impl.MainActivity;
import com.galmevio.shifu.view.dialog.SelectCityDialog;
import com.galmevio.shifu.view.dialog.base.BottomBaseDialog;
import com.galmevio.shifu.view.fragment.base.BaseFragment;
import com.galmevio.shifu.view.utils.constants.Constants;
import com.jakewharton.rxbinding3.widget.RxCompoundButton;
import com.jakewharton.rxbinding3.widget.RxTextView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Implements CitySelectedListener so the city dialog opened by showCities can report back through
 * onCitySelected.
 */
public class RegistrationFragment extends BaseFragment implements SelectCityDialog.CitySelectedListener {

    /**
     * Fields annotated with BindView are filled by RegistrationFragment_ViewBinding once the
     * layout is inflated and set back to null on unbind, so they must only be used between those
     * two points.
     */
    @BindView(R.id.btn)
    View mSaveBtn;
    @BindView(R.id.firstName)
    EditText mFirstName;
    @BindView(R.id.email)
    EditText mEmail;
    @BindView(R.id.dbo)
    TextView mDbo;
    @BindView(R.id.llEmail)
    TextInputLayout llEmail;
    @BindView(R.id.lineCity)
    LinearLayout mLineCity;
    @BindView(R.id.offerAgreement)
    LinearLayout offerAgreement;
    @BindView(R.id.lineLevel)
    View mLineLevel;
    @BindView(R.id.linePhone)
    LinearLayout mLinePhone;
    @BindView(com.ithinkers.husseua.R.id.spinnerCity)
    TextView mSpinnerCity;
    @BindView(R.id.linearDate)
    TextInputLayout mLinearDate;
    @BindView(R.id.offerAgreementCheckBox)
    CheckBox offerAgreementCheckBox;
    @BindView(R.id.surname_container)
    TextInputLayout mSurnameContainer;
    @BindView(R.id.surname)
    EditText mSurname;
    @BindView(com.ithinkers.husseua.R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.lineReferral)
    TextInputLayout mLineReferral;
    @BindView(R.id.tvReferral)
    EditText tvReferral;

    /**
     * Resolved from the Kodein container when the fragment is constructed. init reads it
     * synchronously for cities, referral settings and required flags, while mConstantsFlowable
     * drives the live visibility updates.
     */
    protected Constants mConstants = KodeinX.kodein.Instance(TypesKt.TT(Constants.class), null);
    protected Flowable<Constants> mConstantsFlowable = KodeinX.INSTANCE.constants();

    /**
     * The presenter comes from Kodein rather than inject(); it has no view until setView(this)
     * runs at the start of init.
     */
    protected RegistrationFragmentPresenter mPresenter = KodeinX.kodein.Instance(TypesKt.TT(RegistrationFragmentPresenter.class),
            null);

    /**
     * Dropdown labels: index 0 holds the choose-city placeholder added in init, and real city
     * names follow from index 1.
     */
    private ArrayList<String> cities = new ArrayList<>();

    /**
     * Phone number from the fragment arguments with plus signs, spaces and dashes removed in
     * onCreate.
     */
    private String mUsersPhoneNumber;
    /**
     * Mirrors the save button's enabled state: true after lockSaveButton, false after
     * unLockSaveBtn.
     */
    private boolean mSaveButtonLocked = true;
    private Disposable mDisposableName;
    private Disposable mDisposableEmail;
    private Disposable mDisposableDBO;
    /**
     * Set to 1, the first real entry after the placeholder, when exactly one city is available.
     */
    private int positionSpinnerCity;

    /**
     * Collects the subscriptions created in init and createTextChangeListener; disposed in
     * onDestroyView.
     */
    private final RxCompositeDisposable mDisposable = new RxCompositeDisposable();

    /**
     * Left empty because dependencies are taken from Kodein in the field initializers instead.
     */
    @Override
    protected void inject() {

    }

    @Override
    protected int setLayoutRes() {
        return R.layout.user_profile_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onOptionsItemSelected to receive the toolbar's home button.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            // Strips formatting characters, e.g. "+1 23-45" becomes "12345"; the result is what
            // getPhoneNumber returns.
            mUsersPhoneNumber = args.getString(Constants.Companion.getPHONE_NUMBER_ARG());
            mUsersPhoneNumber = mUsersPhoneNumber.replace("+", "");
            mUsersPhoneNumber = mUsersPhoneNumber.replace(" ", "");
            mUsersPhoneNumber = mUsersPhoneNumber.replace("-", "");
        }
        // Lowers the idling counter by one; clickEventObserver raises it again before saving.
        IdlingUtil.INSTANCE.decrease();
    }

    @Override
    protected void init(View view) {
        // Bound first so the presenter has its view before any listener below can call
        // onFieldChanged.
        mPresenter.setView(this);
        // The toolbar becomes the action bar, with this drawable as its up indicator; its clicks
        // arrive at onOptionsItemSelected.
        Drawable drawable = getActivity().getDrawable(R.drawable.all_btn_back);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(drawable);
        // The level and phone rows are hidden here; the phone number comes from the fragment
        // arguments instead.
        mLineLevel.setVisibility(View.GONE);
        mLinePhone.setVisibility(View.GONE);
        // The agreement row is shown only when the flag is on and there is a link for
        // clickOfferAgreementLink to open.
        if (Constants.Companion.getInstance().getOfferAgreement() && !Constants.Companion.getInstance().getOfferAgreementLink().isEmpty())
            offerAgreement.setVisibility(View.VISIBLE);
        // The button starts disabled; only unLockSaveBtn enables it.
        lockSaveButton();

        cities.add(getString(R.string.choose_city));

        // requireNonNull throws if any configured city entry is null.
        for (int i = 0; i < Constants.Companion.getInstance().getCitiesAvailable().size(); i++) {
            cities.add(Objects.requireNonNull(Constants.Companion.getInstance().getCitiesAvailable().get(i)).getCityName());
        }

        createTextChangeListener(mFirstName);
        createTextChangeListener(mSurname);
        createTextChangeListener(mDbo);
        createTextChangeListener(mEmail);

        // checkedChanges emits the current state on subscribe, so onFieldChanged runs once
        // immediately and then on every toggle.
        mDisposable.add(RxCompoundButton.checkedChanges(offerAgreementCheckBox)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> mPresenter.onFieldChanged()));

        // Position 0, the placeholder, is disabled and drawn grey so it cannot be picked; the
        // other rows are enabled and black.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                Objects.requireNonNull(getActivity()), android.R.layout.simple_spinner_dropdown_item, cities) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // With exactly one city there is nothing to choose, so the row is hidden and the position
        // points at that city.
        if (mConstants.getCitiesAvailable().size() == 1) {
            positionSpinnerCity = 1;
            mLineCity.setVisibility(View.GONE);
        }

        // Re-applied on each Constants emission. A single city is written straight into
        // mSpinnerCity, which getCity then returns, and the birthday, email and surname rows
        // follow their enable flags. On error the failure is logged and reported, and the stream
        // sends no further updates.
        mDisposable.add(mConstantsFlowable.
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(constants -> {

                            if (constants.getSettings().getCity().size() == 1) {
                                mSpinnerCity.setText(constants.getSettings().getCity().get(0).getName());
                                mLineCity.setVisibility(View.GONE);
                            } else {
                                mLineCity.setVisibility(View.VISIBLE);
                            }

                            mLinearDate.setVisibility(constants.getBirthdayFieldEnable() ? View.VISIBLE : View.GONE);
                            llEmail.setVisibility(constants.getEmailFieldEnable() ? View.VISIBLE : View.GONE);
                            mSurnameContainer.setVisibility(constants.getSurnameFieldEnable() ? View.VISIBLE : View.GONE);

                        },
                        e -> {
                            AppLogger.e(e);
                            AppLogger.toCrashlytics(e);
                        }));

        // Three cases: a stored referral phone is shown read-only, no stored phone gives an
        // editable field seeded with 380, and an inactive referral system hides the row.
        if (mPresenter.getPreferencesManager().getReferralPhone() != null && mConstants.getReferralConditions().isReferralSystemActive()) {
            mLineReferral.setVisibility(View.VISIBLE);
            tvReferral.setText(mPresenter.getPreferencesManager().getReferralPhone());
            tvReferral.setEnabled(false);
        } else if (mPresenter.getPreferencesManager().getReferralPhone() == null && mConstants.getReferralConditions().isReferralSystemActive()) {
            mLineReferral.setVisibility(View.VISIBLE);
            tvReferral.setEnabled(true);
            tvReferral.setText("380");
            // Keeps the referral number starting with "380" and at most 12 characters long
            tvReferral.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String text;
                    // Calling setText here re-enters onTextChanged. The recursion ends because the
                    // replaced text already starts with 380 and is at most 12 characters. For
                    // example, deleting down to "38" resets the field to "380", and
                    // "3801234567890" (13 chars) is cut to "380123456789". The cursor moves to the
                    // end each time.
                    if (charSequence != null) {
                        text = charSequence.toString();
                        if (!text.startsWith("380")) {
                            tvReferral.setText("380");
                            tvReferral.setSelection(tvReferral.getText().length());
                            return;
                        }
                        if (text.length() > 12) {
                            tvReferral.setText(text.substring(0, 12));
                            tvReferral.setSelection(tvReferral.getText().length());
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } else mLineReferral.setVisibility(View.GONE);

        // Runs after visibility is settled and marks required containers from the Constants flags.
        checkRequiredFields();
    }

    private void createTextChangeListener(TextView view) {
        // textChanges emits the current text on subscribe. debounce waits for 500 ms without
        // typing, so a burst of keystrokes yields a single onFieldChanged. debounce emits on a
        // computation thread, hence the observeOn back to the main thread.
        mDisposable.add(RxTextView.textChanges(view)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(charSequence -> mPresenter.onFieldChanged())
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkRuntimeFields() {
        mPresenter.onFieldChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Enables saving and clears mSaveButtonLocked; lockSaveButton does the reverse.
     */
    public void unLockSaveBtn() {
        mSaveButtonLocked = false;
        mSaveBtn.setEnabled(true);
    }

    public void lockSaveButton() {
        mSaveButtonLocked = true;
        mSaveBtn.setEnabled(false);
    }

    @OnClick(R.id.offerAgreementLink)
    void clickOfferAgreementLink(View view) {
        // Opens the configured agreement link in whatever app handles it; if no app can, the
        // exception is dropped and the tap does nothing.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(Constants.Companion.getInstance().getOfferAgreementLink()));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException ignored) {

        }
    }

    @OnClick(R.id.btn)
    void clickEventObserver(View view) {
        // Raises the idling counter before the save request starts; the keyboard is hidden before
        // the presenter acts.
        IdlingUtil.INSTANCE.increase();
        hideKeyboard();
        mPresenter.onBtnSaveClick();
    }

    public String getPhoneNumber() {
        return mUsersPhoneNumber;
    }

    /**
     * Returns whatever mSpinnerCity displays, as set by onCitySelected or by the single-city
     * branch in init.
     */
    public String getCity() {
        return mSpinnerCity.getText().toString();
    }

    /**
     * These getters read the widget text at the moment of the call rather than a cached copy.
     */
    public String getUserName() {
        return mFirstName.getText().toString();
    }

    public String getSurname() {
        return mSurname.getText().toString();
    }

    public String getEmail() {
        return mEmail.getText().toString();
    }

    public String getDateOfBirth() {
        return mDbo.getText().toString();
    }

    public boolean isOfferAgreement() {
        return offerAgreementCheckBox.isChecked();
    }

    /**
     * Shows the login error message in a bottom dialog with an OK button.
     */
    public void showErrorMessage() {
        BottomBaseDialog dialog = new BottomBaseDialog(requireContext());
        dialog.setMessage(R.string.registration_msg_error_login);
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.show();
    }

    @OnClick(com.ithinkers.husseua.R.id.item_birthday)
    public void onClickData() {
        // The picker opens on today's date, and setMaxDate below prevents picking a future date.
        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        int color = requireActivity().getTheme().getResources().
                getColor(R.color.background);
        // Uses the dark holo picker when the theme background equals that exact color, and the
        // light one otherwise.
        int theme = Color.parseColor("#17181A") == color ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT;
        DatePickerDialog dialog = new DatePickerDialog(Objects.requireNonNull(getActivity()),
                theme,
                (view, year1, monthOfYear, dayOfMonth) -> {
                    // DatePicker months are zero-based, hence the +1, and both parts are
                    // zero-padded. For example, year 2000, month 0, day 5 gives "2000-01-05", the
                    // text getDateOfBirth returns.
                    String day1 = String.valueOf(dayOfMonth);
                    String month1 = String.valueOf(monthOfYear + 1);
                    if (day1.length() == 1) {
                        day1 = "0" + dayOfMonth;
                    }
                    if (month1.length() == 1) {
                        month1 = "0" + month1;
                    }
                    mDbo.setText(year1 + "-" + month1 + "-" + day1);
                    mPresenter.onFieldChanged();
                }, year, month, day);
        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        dialog.show();
    }

    @OnClick(R.id.item_city)
    void onItemCityClick() {
        mPresenter.onItemCityClick();
    }

    /**
     * Passing this as the listener routes the chosen city back to onCitySelected.
     */
    public void showCities(List<String> cities) {
        SelectCityDialog dialog = SelectCityDialog.Companion.newInstance(this, cities);
        dialog.show(Objects.requireNonNull(getFragmentManager()), null);
    }

    @Override
    public void onCitySelected(String cityName, int position) {
        // Shows the choice locally and forwards the name; city changes go to the presenter's
        // onCitySelected rather than onFieldChanged.
        mSpinnerCity.setText(cityName);
        mPresenter.onCitySelected(cityName);
    }

    public void successUserLogin() {
        hideProgress();
        // Clears the cached product list before switching to MainActivity after login.
        ProductListSingleton.getInstance().setProductList(null);
        ((BaseActivity) Objects.requireNonNull(getActivity())).runActivity(MainActivity.class, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding the presenter and disposing subscriptions keeps debounced and Constants
        // callbacks from reaching views that are gone.
        mPresenter.unbindView();
        if (mDisposableName != null) mDisposableName.dispose();
        if (mDisposableEmail != null) mDisposableEmail.dispose();
        if (mDisposableDBO != null) mDisposableDBO.dispose();
        mDisposable.dispose();
    }

    public void showFillDataMsg() {
        Toast.makeText(getActivity(), R.string.please_fill, Toast.LENGTH_LONG).show();
    }

    public void showIncorrectEmailMsg() {
        Toast.makeText(getActivity(), R.string.email_invalid, Toast.LENGTH_LONG).show();
    }

    public void showShortNameError() {
        Toast.makeText(getActivity(), R.string.fragment_registration_short_name, Toast.LENGTH_LONG).show();
    }

    private void checkRequiredFields() {
        if (mConstants.getBirthdayFieldRequired())
            TextInputLayoutExtensions.INSTANCE.markRequired(mLinearDate);

        if (mConstants.getEmailFieldRequired())
            TextInputLayoutExtensions.INSTANCE.markRequired(llEmail);

        if (mConstants.getSurnameFieldRequired())
            TextInputLayoutExtensions.INSTANCE.markRequired(mSurnameContainer);
    }

    /**
     * Returns the referral text, which starts with 380 whenever the editable branch's watcher is
     * installed.
     */
    public String getTvReferral() {
        return tvReferral.getText().toString();
    }
}
