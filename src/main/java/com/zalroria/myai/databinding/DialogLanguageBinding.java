/*
 * Binds the dialog_language layout and exposes its two buttons as typed fields. bind finds both
 * buttons by id, in order, and throws naming the first one it cannot find. The inflate methods
 * only inflate the layout and delegate to bind.
 */
package com.zalroria.myai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalroria.myai.R;

public final class DialogLanguageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonLanEn;

  @NonNull
  public final Button buttonLanVi;

  private DialogLanguageBinding(@NonNull LinearLayout rootView, @NonNull Button buttonLanEn,
      @NonNull Button buttonLanVi) {
    this.rootView = rootView;
    this.buttonLanEn = buttonLanEn;
    this.buttonLanVi = buttonLanVi;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLanguageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // If button_lan_en is missing, the break fires at once and button_lan_vi is never looked up,
    // so at most one missing id is reported.
    missingId: {
      id = R.id.button_lan_en;
      Button buttonLanEn = ViewBindings.findChildViewById(rootView, id);
      if (buttonLanEn == null) {
        break missingId;
      }

      id = R.id.button_lan_vi;
      Button buttonLanVi = ViewBindings.findChildViewById(rootView, id);
      if (buttonLanVi == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a root of another type throws ClassCastException here.
      return new DialogLanguageBinding((LinearLayout) rootView, buttonLanEn, buttonLanVi);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
