/*
 * Wraps the dialog_add_io_easy layout, giving typed access to its cancel and save buttons and its
 * three TextInputLayout fields. The inflate methods create the layout and pass its root to bind.
 * bind finds all five views by id and throws on the first one that is absent before it constructs
 * the binding.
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

import com.google.android.material.textfield.TextInputLayout;
import com.zalroria.myai.R;

public final class DialogAddIoEasyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonSave;

  @NonNull
  public final TextInputLayout textId;

  @NonNull
  public final TextInputLayout textName;

  @NonNull
  public final TextInputLayout textToken;

  private DialogAddIoEasyBinding(@NonNull LinearLayout rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonSave, @NonNull TextInputLayout textId, @NonNull TextInputLayout textName,
      @NonNull TextInputLayout textToken) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSave = buttonSave;
    this.textId = textId;
    this.textName = textName;
    this.textToken = textToken;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddIoEasyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddIoEasyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent only to get layout params and never attaches inside the
    // inflater; a true attachToParent with a null parent throws on addView.
    View root = inflater.inflate(R.layout.dialog_add_io_easy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddIoEasyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // The lookups go in a fixed order, so the reported id is the first missing one: if
    // buttonCancel and buttonSave exist but textId does not, the break leaves id at R.id.textId.
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.textId;
      TextInputLayout textId = ViewBindings.findChildViewById(rootView, id);
      if (textId == null) {
        break missingId;
      }

      id = R.id.textName;
      TextInputLayout textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.textToken;
      TextInputLayout textToken = ViewBindings.findChildViewById(rootView, id);
      if (textToken == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws before the binding exists.
      return new DialogAddIoEasyBinding((LinearLayout) rootView, buttonCancel, buttonSave, textId,
          textName, textToken);
    }
    // Only reached through a break, so id is always the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
