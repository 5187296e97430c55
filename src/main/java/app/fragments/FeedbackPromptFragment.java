/*
 * Shows a feedback prompt with yes, no and not-really answers, a rate button, a close button and
 * an underlined link to a feedback screen, and closes itself with a boolean result for the host
 * activity. onCreateView inflates the layout and then calls bindViews before setClickListeners,
 * because the second dereferences fields the first assigns. Each answer button logs through
 * ErrorReporter and finishes with true. Rate also finishes with true, while close and back finish
 * with false. The feedback link may first request a permission, and the feedback screen is then
 * launched from onRequestPermissionsResult.
 */
package app.fragments;

import app.util.ErrorReporter;

import app.base.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;

import app.constants.Constants;

import app.util.FileCache;

public class FeedbackPromptFragment extends TitledFragment implements View.OnClickListener {
  public static final String TAG = StringDecoder.decode("", "");
  /**
   * Passed as the second argument of every ErrorReporter.logWithSuffix call in onClick.
   */
  private final String feedbackEmail = StringDecoder.decode("", "");
  TextView titleView;
  TextView subtitleView;
  TextView rateView;
  ImageView closeView;
  private TextView feedbackLinkView;

  /**
   * The three answer buttons get this fragment as listener here and are not kept in fields.
   * closeView, rateView and feedbackLinkView must be assigned before setClickListeners runs, or it
   * throws on null.
   */
  private void bindViews(View root) {
    titleView = root.findViewById(R.id.title);
    subtitleView = root.findViewById(R.id.subtitle);
    rateView = root.findViewById(R.id.rate_us);
    closeView = root.findViewById(R.id.close_button);
    root.findViewById(R.id.no_text).setOnClickListener(this);
    root.findViewById(R.id.not_really_button).setOnClickListener(this);
    root.findViewById(R.id.yes_button).setOnClickListener(this);
    feedbackLinkView = root.findViewById(R.id.link_feedback);
    String msg = root.getContext().getResources().getString(R.string.send_us_feedback);
    SpannableString spannable = new SpannableString(msg);
    // The underline covers the whole string, from index 0 to its length, with no span flags.
    spannable.setSpan(new UnderlineSpan(), 0, msg.length(), 0);
    feedbackLinkView.setText(spannable);
  }

  private void setClickListeners() {
    closeView.setOnClickListener(this);
    rateView.setOnClickListener(this);
    feedbackLinkView.setOnClickListener(this);
  }

  /**
   * The result code is 100, with the flag stored as a boolean extra. If the fragment is detached,
   * no result is set, but postClose still runs, so the prompt closes either way.
   */
  private void finishWithResult(boolean canceled) {
    Activity act = getActivity();
    if (act != null) {
      Intent data = new Intent();
      data.putExtra(StringDecoder.decode("", ""), canceled);
      act.setResult(100, data);
    }
    postClose();
  }

  /**
   * Does nothing when detached. When Constants.requestStoragePermission is on and the check fails,
   * it requests with code 512 and returns without launching.
   */
  private void openFeedback() {
    Context ctx = getContext();
    if (ctx == null) return;
    // Ask for the permission first; the feedback screen is opened once it is granted
    if (Constants.requestStoragePermission &&
        !util.FileHelper.hasStoragePermission(ctx)) {
      requestPermissions(new String[]{StringDecoder.decode("", "")}, 512);
      return;
    }
    MyFeedbackActivity.Launcher.start(ctx, StringDecoder.decode("", ""));
  }

  /**
   * Behaves like the close button, finishing with false, and returns true.
   */
  @Override public boolean handleBack() {
    finishWithResult(false);
    return true;
  }

  @Override public CharSequence getTitle(Context ctx) {
    return null;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_dialog_feedback_prompt, container, false);
    bindViews(view);
    setClickListeners();
    return view;
  }

  /**
   * For request code 512 it launches the feedback screen whatever grantResults holds. Other codes
   * are ignored.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 512) {
      Context ctx = getContext();
      if (ctx != null) MyFeedbackActivity.Launcher.start(ctx, StringDecoder.decode("", ""));
    }
  }

  /**
   * The context is read once. When it is null the log call is skipped, but finishWithResult still
   * closes the prompt.
   */
  @Override public void onClick(View v) {
    Context ctx = getContext();
    switch (v.getId()) {
      case R.id.close_button:
        finishWithResult(false);
        break;
      // Rate finishes with true without logging, unlike the three answer buttons below.
      case R.id.rate_us:
        finishWithResult(true);
        break;
      case R.id.link_feedback:
        openFeedback();
        break;
      case R.id.yes_button:
        if (ctx != null) ErrorReporter.logWithSuffix(ctx, feedbackEmail, StringDecoder.decode("", ""), "");
        finishWithResult(true);
        break;
      case R.id.no_text:
        if (ctx != null) ErrorReporter.logWithSuffix(ctx, feedbackEmail, StringDecoder.decode("", ""), "");
        finishWithResult(true);
        break;
      case R.id.not_really_button:
        if (ctx != null) ErrorReporter.logWithSuffix(ctx, feedbackEmail, StringDecoder.decode("", ""), "");
        finishWithResult(true);
        break;
      default:
        break;
    }
  }

  @Override public int getTitleResId() {
    return 0;
  }

  @Override public String getScreenName() {
    return StringDecoder.decode("", "");
  }
}
