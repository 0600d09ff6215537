/*
 * Binds ReservationAcceptedFragment's description text view and routes taps on the close and share
 * views to onBtnCloseClick and onBtnShareClick. unbind clears the fragment's field and both
 * listeners, and a second call throws IllegalStateException.
 */
package com.galmevio.shifu.view.fragment.impl;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmevio.shifu.R;

public final class ReservationAcceptedFragment_ViewBinding implements Unbinder {
  private ReservationAcceptedFragment target;

  /**
   * Kept only so unbind can detach the close listener; the next field does the same for share.
   */
  private View view7f0a00fe;

  private View view7f0a051f;

  public ReservationAcceptedFragment_ViewBinding(final ReservationAcceptedFragment target,
      View source) {
    this.target = target;

    View view;
    // Fails at bind time if the description id is missing or is not a TextView.
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'tvDescription'", TextView.class);
    view = Utils.findRequiredView(source, com.ithinkers.husseua.R.id.btn_close, "method 'onBtnCloseClick'");
    view7f0a00fe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'onBtnShareClick'");
    view7f0a051f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnShareClick();
      }
    });
  }

  @Override
  public void unbind() {
    ReservationAcceptedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDescription = null;

    view7f0a00fe.setOnClickListener(null);
    view7f0a00fe = null;
    view7f0a051f.setOnClickListener(null);
    view7f0a051f = null;
  }
}
