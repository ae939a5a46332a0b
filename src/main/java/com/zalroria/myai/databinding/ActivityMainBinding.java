/*
 * Holds typed references to the views of the activity_main layout so callers can reach them
 * without repeated lookups. A caller either inflates the layout through an inflate method, which
 * hands the new root to bind, or passes an already inflated root straight to bind. bind looks up
 * twelve child views by id and fails on the first one it cannot find. Only when all twelve are
 * found does it build the immutable binding through the private constructor.
 */
package com.zalroria.myai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.zalroria.myai.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The same root view passed to bind, typed as LinearLayout because bind casts it to that type;
   * getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final MaterialButton buttonNewchat;

  @NonNull
  public final Button buttonReplyable;

  @NonNull
  public final Button buttonSend;

  @NonNull
  public final MaterialButton buttonShortcuts;

  @NonNull
  public final MaterialButton buttonTtsSwitch;

  @NonNull
  public final Button buttonVoice;

  @NonNull
  public final FrameLayout main;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextInputEditText textRealtimeSpeak;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final WebView webview;

  /**
   * Private so that every instance comes from bind, which has already checked each argument for
   * null.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull MaterialButton buttonNewchat, @NonNull Button buttonReplyable,
      @NonNull Button buttonSend, @NonNull MaterialButton buttonShortcuts,
      @NonNull MaterialButton buttonTtsSwitch, @NonNull Button buttonVoice,
      @NonNull FrameLayout main, @NonNull ProgressBar progressBar,
      @NonNull TextInputEditText textRealtimeSpeak, @NonNull MaterialToolbar toolbar,
      @NonNull WebView webview) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.buttonNewchat = buttonNewchat;
    this.buttonReplyable = buttonReplyable;
    this.buttonSend = buttonSend;
    this.buttonShortcuts = buttonShortcuts;
    this.buttonTtsSwitch = buttonTtsSwitch;
    this.buttonVoice = buttonVoice;
    this.main = main;
    this.progressBar = progressBar;
    this.textRealtimeSpeak = textRealtimeSpeak;
    this.toolbar = toolbar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching, so the root gets no layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from it, with attaching
    // turned off; attaching is then done by hand below. When attachToParent is true the parent
    // must be non-null, or the addView call throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // A break out of this labeled block skips the constructor call and leaves id holding the
    // lookup that failed, so the code after the block can report it. The lookups run in a fixed
    // order: if appbar is found but button_newchat is not, id is R.id.button_newchat at the break
    // and the message names that resource.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.button_newchat;
      MaterialButton buttonNewchat = ViewBindings.findChildViewById(rootView, id);
      if (buttonNewchat == null) {
        break missingId;
      }

      id = R.id.button_replyable;
      Button buttonReplyable = ViewBindings.findChildViewById(rootView, id);
      if (buttonReplyable == null) {
        break missingId;
      }

      id = R.id.button_send;
      Button buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.button_shortcuts;
      MaterialButton buttonShortcuts = ViewBindings.findChildViewById(rootView, id);
      if (buttonShortcuts == null) {
        break missingId;
      }

      id = R.id.button_tts_switch;
      MaterialButton buttonTtsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (buttonTtsSwitch == null) {
        break missingId;
      }

      id = R.id.button_voice;
      Button buttonVoice = ViewBindings.findChildViewById(rootView, id);
      if (buttonVoice == null) {
        break missingId;
      }

      id = R.id.main;
      FrameLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.text_realtime_speak;
      TextInputEditText textRealtimeSpeak = ViewBindings.findChildViewById(rootView, id);
      if (textRealtimeSpeak == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast throws ClassCastException if the
      // given root is not a LinearLayout.
      return new ActivityMainBinding((LinearLayout) rootView, appbar, buttonNewchat,
          buttonReplyable, buttonSend, buttonShortcuts, buttonTtsSwitch, buttonVoice, main,
          progressBar, textRealtimeSpeak, toolbar, webview);
    }
    // Turns the numeric id into its resource name, so the error names the missing view rather than
    // giving a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
