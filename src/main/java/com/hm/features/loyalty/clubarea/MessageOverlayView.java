/*
 * Overlay that inflates its own message layout and switches between a membership-pending message
 * and an email-confirmation message. It also has a retry button whose click spins the button and
 * then passes the click on. The two show methods always give the two messages opposite visibility,
 * so after either call only one is shown.
 */
package com.hm.features.loyalty.clubarea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.hm.R;

public class MessageOverlayView extends FrameLayout {
  public MessageOverlayView(Context context) {
    super(context);
    init();
  }

  public MessageOverlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    // With attachToRoot set to true, the inflated children are added under this frame, which lets
    // the later findViewById calls on this view find them.
    LayoutInflater.from(getContext()).inflate(R.layout.loyalty_message_overlay, this, true);
  }

  /**
   * Show loyalty membership pending message.
   */
  public void showMembershipPendingText() {
    final View pendingView = findViewById(R.id.loyalty_message_overlay_pending_view);
    pendingView.setVisibility(VISIBLE);
    final View emailConfirmationView =
        findViewById(R.id.loyalty_message_overlay_email_confirmation_view);
    emailConfirmationView.setVisibility(GONE);
  }

  /**
   * Show club membership require opt in message.
   */
  public void showClubDoubleOptInRequiredText() {
    final View pendingView = findViewById(R.id.loyalty_message_overlay_pending_view);
    pendingView.setVisibility(GONE);

    final View emailConfirmationView =
        findViewById(R.id.loyalty_message_overlay_email_confirmation_view);
    emailConfirmationView.setVisibility(VISIBLE);
  }

  /**
   * Set onclick listener for double opt in retry button that retries a double opt in request.
   */
  public void setDoubleOptInRetryButtonOnClickListener(final OnClickListener listener) {
    final View retryButton = findViewById(R.id.loyalty_message_overlay_retry_button);
    retryButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // rotationBy adds to the current angle, so repeated taps keep turning the button further.
        // The wrapped listener runs right after the animation starts, without waiting for it to
        // end.
        v.animate().rotationBy(getResources().getInteger(R.integer.retry_button_rotation_degrees))
            .setDuration(getResources().getInteger(R.integer.retry_button_rotation_duration_ms));
        listener.onClick(v);
      }
    });
  }
}
