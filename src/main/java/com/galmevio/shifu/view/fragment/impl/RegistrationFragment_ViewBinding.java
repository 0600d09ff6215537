/*
 * Connects RegistrationFragment's annotated fields to the views of its inflated layout and routes
 * clicks on four views to the fragment's handlers. The constructor looks up each id in source,
 * casting where a specific type is needed, and keeps each clickable view in its own field. unbind
 * nulls the fragment's fields and detaches those listeners, so neither side keeps the other.
 * Calling unbind a second time throws IllegalStateException.
 */
package com.galmevio.shifu.view.fragment.impl;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.galmevio.shifu.R;

public class RegistrationFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; null marks the binding as already released.
   */
  private RegistrationFragment target;

  /**
   * Each of the four view fields keeps a clickable view only so unbind can remove its listener
   * later.
   */
  private View view7f0a00d3;

  private View view7f0a042f;

  private View view7f0a0337;

  private View view7f0a0339;

  public RegistrationFragment_ViewBinding(final RegistrationFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception naming this description if the id is missing from
    // the layout. The save button is both a field and a click source.
    view = Utils.findRequiredView(source, R.id.btn, "field 'mSaveBtn' and method 'clickEventObserver'");
    target.mSaveBtn = view;
    view7f0a00d3 = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so one tap calls
    // clickEventObserver once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEventObserver(p0);
      }
    });
    // findRequiredViewAsType also checks that the view matches the given class, so a wrong widget
    // type fails here at bind time.
    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.firstName, "field 'mFirstName'", EditText.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", EditText.class);
    target.mDbo = Utils.findRequiredViewAsType(source, R.id.dbo, "field 'mDbo'", TextView.class);
    target.llEmail = Utils.findRequiredViewAsType(source, R.id.llEmail, "field 'llEmail'", TextInputLayout.class);
    target.mLineCity = Utils.findRequiredViewAsType(source, R.id.lineCity, "field 'mLineCity'", LinearLayout.class);
    target.offerAgreement = Utils.findRequiredViewAsType(source, R.id.offerAgreement, "field 'offerAgreement'", LinearLayout.class);
    // mLineLevel is declared as a plain View, so no cast is needed.
    target.mLineLevel = Utils.findRequiredView(source, R.id.lineLevel, "field 'mLineLevel'");
    target.mLinePhone = Utils.findRequiredViewAsType(source, R.id.linePhone, "field 'mLinePhone'", LinearLayout.class);
    target.mSpinnerCity = Utils.findRequiredViewAsType(source, com.ithinkers.husseua.R.id.spinnerCity, "field 'mSpinnerCity'", TextView.class);
    target.mLinearDate = Utils.findRequiredViewAsType(source, R.id.linearDate, "field 'mLinearDate'", TextInputLayout.class);
    target.offerAgreementCheckBox = Utils.findRequiredViewAsType(source, R.id.offerAgreementCheckBox, "field 'offerAgreementCheckBox'", CheckBox.class);
    target.mSurnameContainer = Utils.findRequiredViewAsType(source, R.id.surname_container, "field 'mSurnameContainer'", TextInputLayout.class);
    target.mSurname = Utils.findRequiredViewAsType(source, R.id.surname, "field 'mSurname'", EditText.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, com.ithinkers.husseua.R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mLineReferral = Utils.findRequiredViewAsType(source, R.id.lineReferral, "field 'mLineReferral'", TextInputLayout.class);
    target.tvReferral = Utils.findRequiredViewAsType(source, R.id.tvReferral, "field 'tvReferral'", EditText.class);
    // Click-only bindings such as this one set no fragment field; the view is kept only in the
    // holder field for unbind.
    view = Utils.findRequiredView(source, R.id.offerAgreementLink, "method 'clickOfferAgreementLink'");
    view7f0a042f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOfferAgreementLink(p0);
      }
    });
    view = Utils.findRequiredView(source, com.ithinkers.husseua.R.id.item_birthday, "method 'onClickData'");
    view7f0a0337 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickData();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_city, "method 'onItemCityClick'");
    view7f0a0339 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemCityClick();
      }
    });
  }

  @Override
  public void unbind() {
    RegistrationFragment target = this.target;
    // Guards against a double unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields stops it from holding views after its view hierarchy is
    // destroyed.
    target.mSaveBtn = null;
    target.mFirstName = null;
    target.mEmail = null;
    target.mDbo = null;
    target.llEmail = null;
    target.mLineCity = null;
    target.offerAgreement = null;
    target.mLineLevel = null;
    target.mLinePhone = null;
    target.mSpinnerCity = null;
    target.mLinearDate = null;
    target.offerAgreementCheckBox = null;
    target.mSurnameContainer = null;
    target.mSurname = null;
    target.mToolbar = null;
    target.mLineReferral = null;
    target.tvReferral = null;

    // Detaching the listeners removes the views' references to the fragment through the anonymous
    // classes.
    view7f0a00d3.setOnClickListener(null);
    view7f0a00d3 = null;
    view7f0a042f.setOnClickListener(null);
    view7f0a042f = null;
    view7f0a0337.setOnClickListener(null);
    view7f0a0337 = null;
    view7f0a0339.setOnClickListener(null);
    view7f0a0339 = null;
  }
}
