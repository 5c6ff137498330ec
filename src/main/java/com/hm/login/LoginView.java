package com.hm.login;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.anim.ExpandCollapseAnimation;
import com.hm.text.Texts;
import com.hm.utils.CustomTypefaceSpan;
import com.hm.utils.DebugUtils;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.SpannedUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Login form view.
 */
public class LoginView extends LinearLayout {

  private View mPaymentCardLayout;

  private TextView mTextViewUsername;
  private EditText mUsernameInput;
  private View mUsernameEmptyMessage;

  private EditText mPasswordInput;
  private View mPasswordEmptyMessage;

  private AnimationSet mUsernameEmptyTextIn;
  private AnimationSet mUsernameEmptyTextOut;
  private AnimationSet mPasswordEmptyTextIn;
  private AnimationSet mPasswordEmptyTextOut;
  private boolean mShowingUsernameEmptyText = false;
  private boolean mShowingPasswordEmptyText = false;

  private TextView mChangeUserLink;

  private RelativeLayout mForgotDetailsView;

  private TextView mErrorMessage;

  private View mErrorMessageMarginTop;
  private View mErrorMessageMarginBottom;

  private Animation mErrorMessageIn;
  private Animation mErrorMessageOut;
  private Animation mErrorMessageMarginTopIn;
  private Animation mErrorMessageMarginTopOut;
  private Animation mErrorMessageMarginBottomIn;
  private Animation mErrorMessageMarginBottomOut;

  private TextView mMessage;

  private TextView mLoginButton;
  private TextView mUsernameTitle;
  private TextView mForgotPasswordTextView;

  private String mLoginButtonText;

  private int mMarginTop = -1;
  private int mMarginBottom = -1;

  private LoginViewContainer mLoginViewContainer;

  /**
   * Instantiates a new login view.
   * 
   * @param context
   *          the context
   * @param attrs
   *          the attributes for the login view
   */
  public LoginView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = LayoutInflater.from(context);
    // The layout is inflated with this view as its root, so its children become direct descendants
    // that findViewById can reach.
    inflater.inflate(R.layout.login_component, this);
  }

  /**
   * Sets the login button text.
   * 
   * @param loginButtonText
   *          the login button text
   */
  public void setLoginButtonText(String loginButtonText) {
    mLoginButtonText = loginButtonText;
    // The text is also kept in a field so that mailifyView(false) can restore it after the mailify
    // mode has replaced it.
    mLoginButton.setText(mLoginButtonText);
  }

  /**
   * Show the payment card layout.
   */
  public void showPaymentCardLayout() {
    mPaymentCardLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Sets the forgot password text.
   * 
   * @param text
   *          the forgot password text
   */
  public void setForgotPasswordText(SpannableString text) {
    mForgotPasswordTextView.setText(text);
  }

  /**
   * Hides the forgot details view.
   */
  public void setForgotDetailsViewVisibility() {
    mForgotDetailsView.setVisibility(View.GONE);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.view.View#onFinishInflate()
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Every reference depends on R.layout.login_component having been inflated into this view by
    // the constructor.
    mPaymentCardLayout = findViewById(R.id.payment_card_layout);

    mTextViewUsername = (TextView) findViewById(R.id.login_textview_username);
    mUsernameInput = (EditText) findViewById(R.id.login_edittext_username_input);
    mForgotDetailsView = (RelativeLayout) findViewById(R.id.login_layout_forgot);
    mUsernameEmptyMessage = findViewById(R.id.login_textview_username_input_empty_message);

    mPasswordInput = (EditText) findViewById(R.id.login_edittext_password_input);
    mPasswordEmptyMessage = findViewById(R.id.login_textview_password_input_empty_message);

    mChangeUserLink = (TextView) findViewById(R.id.login_textview_change_user);

    mErrorMessage = (TextView) findViewById(R.id.login_textview_error);
    mMessage = (TextView) findViewById(R.id.login_textview_mailify_message);
    mErrorMessageMarginTop = findViewById(R.id.login_view_error_margin_top);
    mErrorMessageMarginBottom = findViewById(R.id.login_view_error_margin_bottom);

    mLoginButton = (TextView) findViewById(R.id.login_button_login);

    mUsernameTitle = (TextView) findViewById(R.id.login_textview_username_title);
    mForgotPasswordTextView = (TextView) findViewById(R.id.login_textview_forgot_title);
  }

  /**
   * turn off "known user" mode, including: no "change user" link, show username
   * input field
   */
  private void hideKnownUserMode() {
    mUsernameInput.setVisibility(VISIBLE);
    mTextViewUsername.setVisibility(GONE);
    mChangeUserLink.setVisibility(GONE);
  }

  /**
   * Setup a known user mode, in which the username is already provided
   * 
   * @param username
   *          the username
   * @param listener
   *          the change user link listener
   */
  public void setupKnownUserMode(String username, View.OnClickListener listener) {
    mUsernameInput.setVisibility(GONE);

    mTextViewUsername.setText(username);
    mTextViewUsername.setVisibility(VISIBLE);

    CustomTypefaceSpan themeWeightSpan = new CustomTypefaceSpan(getContext(), CustomTypefaceSpan.TYPEFACE_BOLD);
    CharSequence changeUserText = Texts.get(getContext(), "login.link.change.user");
    SpannableString sb = new SpannableString(changeUserText);
    // The span covers every character except the first and the last. The text must be at least two
    // characters long, or setSpan throws on an end index below the start.
    sb.setSpan(themeWeightSpan, 1, changeUserText.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    sb.setSpan(new UnderlineSpan(), 1, changeUserText.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    mChangeUserLink.setText(sb);
    mChangeUserLink.setOnClickListener(listener);
    mChangeUserLink.setVisibility(VISIBLE);
  }

  /**
   * Clear password text.
   */
  public void clearPasswordText() {
    mPasswordInput.setText("");
  }

  /**
   * Clear username text.
   */
  public void clearUsernameText() {
    mUsernameInput.setText("");
  }

  /**
   * Reset.
   */
  public void reset() {
    // Resetting clears only the password. The username and any messages are left as they are.
    clearPasswordText();
  }

  /**
   * Sets the login listener.
   * 
   * @param loginListener
   *          the new login listener
   */
  public void setLoginListener(View.OnClickListener loginListener) {
    mLoginButton.setOnClickListener(loginListener);
  }

  /**
   * Mailify view.
   * 
   * @param isMailify
   *          whether to show the mailify form
   */
  public void mailifyView(boolean isMailify) {
    // This title is looked up on every call rather than cached in onFinishInflate.
    TextView passwordTitle = (TextView) findViewById(R.id.login_textview_password_title);

    if (isMailify) {
      // Mailify mode always needs the username input field, so known-user mode is switched off
      // first.
      hideKnownUserMode();
      mMessage.setVisibility(VISIBLE);
      mLoginButton.setText(Texts.get(getContext(), "button.save"));
      mUsernameTitle.setText(Texts.get(getContext(), "mailify.username.enter.email.label"));
      passwordTitle.setText(Texts.get(getContext(), "mailify.username.password.label"));
    } else {
      mMessage.setVisibility(GONE);
      mLoginButton.setText(mLoginButtonText);
      mUsernameTitle.setText(Texts.get(getContext(), "login.input.username.title"));
      passwordTitle.setText(Texts.get(getContext(), "login.input.password.title"));
    }
  }

  private void setUpAnimations() {
    int emptyMessageHeight = getResources().getDimensionPixelSize(R.dimen.login_inputtext_empty_msg_height);
    DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2.0f);
    // The animation starts at 1px rather than 0 and collapses back to 1px. The message view
    // therefore always keeps a non-zero height.
    Animation heightIn = new ExpandCollapseAnimation(mUsernameEmptyMessage,
        1, emptyMessageHeight);
    heightIn.setDuration(200);
    heightIn.setInterpolator(decelerateInterpolator);

    Animation fadeIn = AnimationUtils.loadAnimation(this.getContext(), R.anim.general_hidden_text_fade_in);
    fadeIn.setInterpolator(decelerateInterpolator);
    // The fade-in waits 200ms, the length of the height expand, so the text appears only once its
    // space has opened.
    fadeIn.setStartOffset(200);

    // false means each child keeps its own interpolator instead of sharing one from the set.
    mUsernameEmptyTextIn = new AnimationSet(false);
    mUsernameEmptyTextIn.addAnimation(heightIn);
    mUsernameEmptyTextIn.addAnimation(fadeIn);

    Animation fadeOut = AnimationUtils.loadAnimation(this.getContext(), R.anim.general_hidden_text_fade_out);
    fadeOut.setInterpolator(decelerateInterpolator);

    Animation heightOut = new ExpandCollapseAnimation(mUsernameEmptyMessage, emptyMessageHeight,
        1);
    heightOut.setDuration(200);
    // In reverse, the collapse waits 200ms so the text fades out first and then its space closes.
    heightOut.setStartOffset(200);
    heightOut.setInterpolator(decelerateInterpolator);

    mUsernameEmptyTextOut = new AnimationSet(false);
    mUsernameEmptyTextOut.addAnimation(fadeOut);
    mUsernameEmptyTextOut.addAnimation(heightOut);

    // The same in and out sequences are built for the password message. New instances are needed
    // because an Animation holds its own target view and state.
    heightIn = new ExpandCollapseAnimation(mPasswordEmptyMessage, 1,
        emptyMessageHeight);
    heightIn.setDuration(200);
    heightIn.setInterpolator(decelerateInterpolator);
    fadeIn = AnimationUtils.loadAnimation(this.getContext(), R.anim.general_hidden_text_fade_in);
    fadeIn.setInterpolator(decelerateInterpolator);
    fadeIn.setStartOffset(200);

    mPasswordEmptyTextIn = new AnimationSet(false);
    mPasswordEmptyTextIn.addAnimation(heightIn);
    mPasswordEmptyTextIn.addAnimation(fadeIn);

    fadeOut = AnimationUtils.loadAnimation(this.getContext(), R.anim.general_hidden_text_fade_out);
    fadeOut.setInterpolator(decelerateInterpolator);

    heightOut = new ExpandCollapseAnimation(mPasswordEmptyMessage, emptyMessageHeight,
        1);
    heightOut.setDuration(200);
    heightOut.setStartOffset(200);
    heightOut.setInterpolator(decelerateInterpolator);

    mPasswordEmptyTextOut = new AnimationSet(false);
    mPasswordEmptyTextOut.addAnimation(fadeOut);
    mPasswordEmptyTextOut.addAnimation(heightOut);
  }

  /**
   * Validate form.
   * 
   * @param isMailify
   *          whether the username input is not required
   * @param skipPassword
   *          whether the password may be empty
   * @return true, if successful
   */
  public boolean validateForm(boolean isMailify, boolean skipPassword) {
    // Animations are created lazily on the first validation.
    if (mUsernameEmptyTextIn == null) {
      // The animations need the resolved dimension and the inflated empty-message views, so they
      // are built here rather than in the constructor. They are reused on every later validation.
      setUpAnimations();
    }

    // In mailify mode the username is always treated as valid, whatever the field contains. The
    // password is only checked for being non-empty.
    boolean usernameValid = isMailify || mUsernameInput.getText().length() > 0;
    boolean passwordValid = mPasswordInput.getText().length() > 0;

    // On success, any empty-field message still showing is animated away. The method then returns
    // true without touching the error message.
    if (usernameValid && (passwordValid || skipPassword)) {
      if (mShowingUsernameEmptyText) {
        showUsernameEmptyText(false);
      }
      if (mShowingPasswordEmptyText) {
        showPasswordEmptyText(false);
      }
      return true;
    } else {
      // Any server error message is collapsed before the empty-field hints are shown, so the two
      // are not displayed together.
      hideErrorMessage();
      // Each message is animated only when its state changes. The showing flags prevent the same
      // in or out animation from being replayed.
      if (!usernameValid && !mShowingUsernameEmptyText) {
        showUsernameEmptyText(true);
      } else if (usernameValid && mShowingUsernameEmptyText) {
        showUsernameEmptyText(false);
      }
      if (!passwordValid && !mShowingPasswordEmptyText) {
        showPasswordEmptyText(true);
      } else if (passwordValid && mShowingPasswordEmptyText) {
        showPasswordEmptyText(false);
      }
    }

    return false;
  }

  /**
   * Show username empty text.
   * 
   * @param show
   *          whether to show the message
   */
  private void showUsernameEmptyText(boolean show) {
    if (show) {
      mUsernameInput.setBackgroundResource(R.drawable.general_inputfield_error);
      mUsernameEmptyMessage.startAnimation(mUsernameEmptyTextIn);
    } else {
      mUsernameInput.setBackgroundResource(R.drawable.general_inputfield_normal);
      mUsernameEmptyMessage.startAnimation(mUsernameEmptyTextOut);
    }
    // The flag must follow the animation that was just started, because validateForm relies on it
    // to decide what to replay.
    mShowingUsernameEmptyText = show;

    int padding = getResources().getDimensionPixelSize(R.dimen.login_inputtext_padding);
    // Vertical padding is set to 0 and the horizontal padding is applied again after the
    // background is swapped.
    mUsernameInput.setPadding(padding, 0, padding, 0);
  }

  /**
   * Show password empty text.
   * 
   * @param show
   *          whether to show the message
   */
  private void showPasswordEmptyText(boolean show) {
    if (show) {
      mPasswordInput.setBackgroundResource(R.drawable.general_inputfield_error);
      mPasswordEmptyMessage.startAnimation(mPasswordEmptyTextIn);
    } else {
      mPasswordInput.setBackgroundResource(R.drawable.general_inputfield_normal);
      mPasswordEmptyMessage.startAnimation(mPasswordEmptyTextOut);
    }
    mShowingPasswordEmptyText = show;

    int padding = getResources().getDimensionPixelSize(R.dimen.login_inputtext_padding);
    mPasswordInput.setPadding(padding, 0, padding, 0);
  }

  /**
   * shows an error message in an animated view with given text.
   * 
   * @param errorMessage
   *          the error message
   */
  private void displayErrorMessage(String errorMessage) {
    SpannedUtil.setHtmlText(mErrorMessage, errorMessage);
    // The animations must be rebuilt after the text is set, because the measured height depends on
    // that text.
    setUpErrorMessageAnimations();
    mErrorMessage.startAnimation(mErrorMessageIn);
    mErrorMessageMarginTop.startAnimation(mErrorMessageMarginTopIn);
    mErrorMessageMarginBottom.startAnimation(mErrorMessageMarginBottomIn);
  }

  private void setUpErrorMessageMarginAnimations(int topMargin, int bottomMargin) {
    mErrorMessageMarginTopIn = new ExpandCollapseAnimation(mErrorMessageMarginTop, 0, topMargin);
    mErrorMessageMarginTopIn.setDuration(200);
    mErrorMessageMarginTopIn.setInterpolator(new DecelerateInterpolator(2.0f));

    mErrorMessageMarginTopOut = new ExpandCollapseAnimation(mErrorMessageMarginTop, topMargin, 0);
    mErrorMessageMarginTopOut.setDuration(200);
    mErrorMessageMarginTopOut.setInterpolator(new DecelerateInterpolator(2.0f));

    mErrorMessageMarginBottomIn = new ExpandCollapseAnimation(mErrorMessageMarginBottom, 0, bottomMargin);
    mErrorMessageMarginBottomIn.setDuration(200);
    mErrorMessageMarginBottomIn.setInterpolator(new DecelerateInterpolator(2.0f));

    mErrorMessageMarginBottomOut = new ExpandCollapseAnimation(mErrorMessageMarginBottom, bottomMargin, 0);
    mErrorMessageMarginBottomOut.setDuration(200);
    mErrorMessageMarginBottomOut.setInterpolator(new DecelerateInterpolator(2.0f));
  }

  private void setUpErrorMessageAnimations() {
    // -1 marks the margins as not yet read. They are read from resources once and then reused for
    // every later error message.
    if (mMarginTop == -1) {
      mMarginTop = getResources().getDimensionPixelSize(R.dimen.login_error_msg_margin_top);
      mMarginBottom = getResources().getDimensionPixelSize(R.dimen.login_error_msg_margin_bottom);
    }
    int padding = getResources().getDimensionPixelSize(R.dimen.login_error_msg_padding);
    // The wrapped height is measured off-screen with a StaticLayout, so it can be known before the
    // view has ever been laid out at its full size. The wrap width is the view width minus the
    // padding on both sides. For example, a 400px view with 16px padding wraps at 368px. If the
    // view has not been laid out yet, the content width of this form is used, and the wrap width
    // never goes below 0.
    int errorWidth = mErrorMessage.getWidth() > 0 ? mErrorMessage.getWidth() : getWidth() - getPaddingLeft()
        - getPaddingRight();
    StaticLayout sl = new StaticLayout(mErrorMessage.getText(), mErrorMessage.getPaint(), Math.max(0, errorWidth
        - (padding * 2)), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
    // Both margins are added to the target height of the expand. For example, a 60px text block
    // with 8px top and 12px bottom margins expands to 80px.
    int measuredHeight = sl.getHeight() + mMarginTop + mMarginBottom;

    mErrorMessageIn = new ExpandCollapseAnimation(mErrorMessage, 0, measuredHeight);
    mErrorMessageIn.setDuration(200);
    mErrorMessageIn.setInterpolator(new DecelerateInterpolator(2.0f));
    mErrorMessageIn.setAnimationListener(new ReducedAnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        super.onAnimationStart(animation);
        // Visibility is switched on when the expand starts, so the view is drawn while it grows
        // from 0.
        mErrorMessage.setVisibility(VISIBLE);
      }
    });

    mErrorMessageOut = new ExpandCollapseAnimation(mErrorMessage, measuredHeight, 0);
    mErrorMessageOut.setDuration(200);
    mErrorMessageOut.setInterpolator(new DecelerateInterpolator(2.0f));
    mErrorMessageOut.setAnimationListener(new ReducedAnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        // Visibility is switched to GONE only after the collapse ends, so the shrink stays visible
        // until it finishes.
        mErrorMessage.setVisibility(GONE);
      }
    });
    // The margin animations depend only on the cached margins, so they are built once. The text
    // animations above are rebuilt on every call because their height depends on the current
    // message.
    if (mErrorMessageMarginBottomIn == null) {
      setUpErrorMessageMarginAnimations(mMarginTop, mMarginBottom);
    }
  }

  /**
   * Shows an error message in an animated view.
   * 
   * @param errorMessage
   *          the error message
   */
  public void showErrorMessage(String errorMessage) {
    // The password is cleared on every call, even when the message is empty and nothing is shown.
    clearPasswordText();

    // A null or empty message shows nothing and does not scroll.
    if (!TextUtils.isEmpty(errorMessage)) {
      displayErrorMessage(errorMessage);

      // scroll up
      if (mLoginViewContainer != null) {
        mLoginViewContainer.scrollToTop();
      }
    }
  }

  /**
   * Hide error message.
   */
  public void hideErrorMessage() {
    if (mErrorMessage.isShown()) {
      mErrorMessage.startAnimation(mErrorMessageOut);
      mErrorMessageMarginTop.startAnimation(mErrorMessageMarginTopOut);
      mErrorMessageMarginBottom.startAnimation(mErrorMessageMarginBottomOut);
    }
  }

  /**
   * return URL-encoded username.
   * 
   * @param useDisplayedUsername
   *          if true, return the username displayed somewhere on the screen
   *          (for known users)
   * @return the string
   */
  public String getURLEncodedUsername(boolean useDisplayedUsername) {
    // Known users have their name in the TextView, while others type it into the input field. The
    // caller picks which source to read.
    String username = useDisplayedUsername ? mTextViewUsername.getText().toString() : mUsernameInput.getText()
        .toString();
    try {
      // If the encoding fails, the raw, unencoded value is returned after a warning.
      username = URLEncoder.encode(username, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      DebugUtils.warn("Could not UTF-8 encode username!");
    }
    return username;
  }

  /**
   * return URL-encoded password.
   * 
   * @return the string
   */
  public String getURLEncodedPassword() {
    String password = mPasswordInput.getText().toString();
    try {
      // On failure the raw password is returned unencoded, the same as for the username.
      password = URLEncoder.encode(password, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      DebugUtils.warn("Could not UTF-8 encode password!");
    }
    return password;
  }

  /**
   * Sets a suggested username in the username input and hides the username
   * title.
   * 
   * @param suggestion
   *          the username suggestion
   */
  public void setUsernameSuggestion(String suggestion) {
    mUsernameInput.setText(suggestion);
    // Setting a suggestion hides the username title. mailifyView and the focus method set its text
    // but do not make it visible again.
    mUsernameTitle.setVisibility(GONE);
  }

  /**
   * Sets the message text.
   * 
   * @param messageText
   *          the new message text
   */
  public void setMessageText(String messageText) {
    mMessage.setText(messageText);
  }

  // Hides the soft keyboard
  public void hideVirtualKeyboard() {
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // The window token is taken from the password field, but any attached view in the same window
    // would work.
    imm.hideSoftInputFromWindow(mPasswordInput.getWindowToken(), 0);
  }

  /**
   * set the login container.
   * 
   * @param loginViewContainer
   *          login container
   */
  public void setLoginViewContainer(LoginViewContainer loginViewContainer) {
    mLoginViewContainer = loginViewContainer;
  }

  public void setFocusAtUsernameAndUserEmailDoesntExistLabel() {
    mUsernameInput.requestFocus();
    mUsernameTitle.setText(Texts.get(getContext(), "mailify.username.enter.email.label"));
  }

  /**
   * Interface for container from where this view is called.
   */
  public interface LoginViewContainer {

    /**
     * Scroll to top.
     */
    public void scrollToTop();
  }
}
