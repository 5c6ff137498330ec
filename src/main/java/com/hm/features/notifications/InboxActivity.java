/*
 * Lists stored notifications by feeding a NotificationDatabase cursor to NotificationAdapter, with
 * an empty-state panel when there are none. Each onResume queries the database again through
 * checkListState, cancels all status bar notifications, clears highlighted row backgrounds and
 * refreshes the message counter. A delete button added to the main menu bar opens edit mode. Edit
 * mode is left through Cancel, Delete or Back. The adapter reports checked counts back through
 * onCheckboxClicked, and Delete removes the checked IDs before querying again. A footer
 * FrameLayout gets top padding while the edit bar is shown, so the last row can scroll clear of
 * it.
 */
package com.hm.features.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.mainmenu.MainMenuBar;
import com.hm.metrics.Metrics;
import com.hm.text.Texts;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.ReducedAnimationListener;

import java.util.HashSet;

/**
 * This page lists all previously received and stored notifications.
 * 
 * In edit mode the user can check items in the list and delete them.
 * 
 */
public class InboxActivity extends HMActivity implements NotificationAdapter.CheckboxListener
{
	private Context mContext;

	private ListView mList;
	private FrameLayout mListFooter;

	private NotificationAdapter mAdapter;
	/**
	 * Lets Back leave edit mode instead of closing the page.
	 */
	private boolean mEditMode = false;
	private Animation mEditModeIn;
	private Animation mEditModeOut;
	private Animation mCheckboxIn;
	private Animation mCheckboxOut;

	private NotificationDatabase mDatabase;
	/**
	 * Replaced on every new query in onRestart and checkListState; updateMessageCounter counts
	 * whichever cursor was assigned last.
	 */
	private Cursor mCursor;

	private ImageButton mEditButton;

	public InboxActivity()
	{
		super(R.id.inbox_main_menu_bar, false);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox);
		mContext = getApplicationContext();

		setupAnimations();
		setupEditModeButtons();
		addMainMenuBarButton();

		mDatabase = NotificationDatabase.getInstance(mContext);
		mCursor = mDatabase.getItemsCursor(mContext);

		mList = (ListView) findViewById(R.id.inbox_listview_list);
		// The footer normally has zero padding; showEditMode gives it the footer height as top
		// padding, and hideEditMode sets it back to zero.
		mListFooter = new FrameLayout(mContext);
		mListFooter.setPadding(0, 0, 0, 0);
		mListFooter.setClickable(false);
		mList.addFooterView(mListFooter);
		mAdapter = new NotificationAdapter(mContext, mCursor);
		mAdapter.setCheckboxListener(this);
		mList.setAdapter(mAdapter);

		final LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);
		mList.setLayoutAnimation(lac);

		// Turns notifications on in the shared prefs and in NotificationUtils, switches the empty
		// text to the new-subscription wording and hides this button.
		findViewById(R.id.inbox_button_empty_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				NotificationSharedPrefs.setNotificationsEnabled(mContext, true);
				NotificationUtils.enableNotifications(mContext);
				findViewById(R.id.inbox_textview_empty_text_title).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.inbox_textview_empty_text_title)).setText(Texts.get(mContext,
						"inbox.empty.list.text.new.subscription.title"));
				((TextView) findViewById(R.id.inbox_textview_empty_text_body)).setText(Texts.get(mContext,
						"inbox.empty.list.text.new.subscription.body"));
				findViewById(R.id.inbox_button_empty_button).setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Query and cursor swap failures here are swallowed; onResume queries again through
		// checkListState in any case.
		try
		{
			// Reload the stored notifications
			mCursor = mDatabase.getItemsCursor(mContext);
			mAdapter.changeCursor(mCursor);
		}
		catch (final Exception e)
		{
			// Ignored
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs before the row loop below, so the list reflects the current database contents
		// first.
		checkListState();

		// Clear notifications
		final NotificationManager notifications = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Every status bar notification of the app is cancelled, since the inbox now shows them.
		notifications.cancelAll();

		// Remove active backgrounds
		final int childCount = mList.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			final View child = mList.getChildAt(i);

			// Children without the background view, such as the footer, are skipped.
			final View bg = child.findViewById(R.id.inbox_item_layout_background);
			if (bg != null)
			{
				bg.setBackgroundResource(R.drawable.general_list_item_unselected_bg);
				((TextView) child.findViewById(R.id.inbox_item_textview_title)).setTextColor(getResources().getColor(
						R.color.text_dark_normal));
				((TextView) child.findViewById(R.id.inbox_item_textview_date)).setTextColor(getResources().getColor(
						R.color.text_dark_normal));
			}
		}

		mAdapter.enableItems();
		// Uses the cursor count as both quantity and argument, e.g. 3 stored items gives the
		// plural form of "inbox.message.counter" filled with 3.
		updateMessageCounter();
		Metrics.post(Metrics.Event.INBOX_PV);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Errors while closing the database are ignored.
			mDatabase.close();
		}
		catch (final Exception e)
		{
			// Ignored
		}
	}

	/**
	 * Loads the animations required to show/hide the edit mode UI, and the animations used to show
	 * and hide the checkboxes next to list items.
	 */
	private void setupAnimations()
	{
		// All four animations use a decelerate factor of 2.0; the edit bar reuses the bottom bar
		// animations.
		mEditModeIn = AnimationUtils.loadAnimation(mContext, R.anim.shop_item_details_bottom_bar_in);
		mEditModeIn.setInterpolator(new DecelerateInterpolator(2.0f));

		mEditModeOut = AnimationUtils.loadAnimation(mContext, R.anim.shop_item_details_bottom_bar_out);
		mEditModeOut.setInterpolator(new DecelerateInterpolator(2.0f));

		mCheckboxIn = AnimationUtils.loadAnimation(mContext, R.anim.inbox_checkbox_fade_in);
		mCheckboxIn.setInterpolator(new DecelerateInterpolator(2.0f));

		mCheckboxOut = AnimationUtils.loadAnimation(mContext, R.anim.inbox_checkbox_fade_out);
		mCheckboxOut.setInterpolator(new DecelerateInterpolator(2.0f));
		// When the fade-out ends, each checkbox is made invisible and its animation cleared; the
		// animation alone does not hide them.
		mCheckboxOut.setAnimationListener(new ReducedAnimationListener()
		{
			@Override
			public void onAnimationEnd(final Animation animation)
			{
				for (int a = 0; a < mList.getChildCount(); a++)
				{
					final CheckBox cb = (CheckBox) mList.getChildAt(a).findViewById(
							R.id.inbox_item_checkbox_delete);
					if (cb != null)
					{
						cb.setVisibility(View.INVISIBLE);
						cb.clearAnimation();
					}
				}
			}
		});
	}

	/**
	 * Initializes the Delete and Cancel buttons available from edit mode.
	 */
	private void setupEditModeButtons()
	{
		findViewById(R.id.inbox_button_edit_mode_delete).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Both edit buttons are made unclickable at once, so a second tap cannot repeat
				// the delete; showEditMode makes them clickable again.
				v.setClickable(false);
				findViewById(R.id.inbox_button_edit_mode_cancel).setClickable(false);

				// Each checked ID is removed; checkListState then queries again, so the list and
				// empty state match the database before edit mode closes.
				final HashSet<String> removeIDs = mAdapter.getCheckedItems();
				for (final String id : removeIDs)
				{
					mDatabase.removeItem(mContext, id);
				}
				checkListState();
				hideEditMode();
				Metrics.post(Metrics.Event.INBOX_DELETE_MSG);
			}
		});

		findViewById(R.id.inbox_button_edit_mode_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				hideEditMode();
			}
		});
	}

	/**
	 * Add the edit mode button to the main menu bar.
	 */
	private void addMainMenuBarButton()
	{
		mEditButton = new ImageButton(mContext);
		mEditButton.setFocusable(false);
		mEditButton.setBackgroundResource(R.drawable.general_actionbar_button);
		mEditButton.setImageResource(R.drawable.general_menu_icon_delete);
		// The two runnables set and clear the button's pressed look; a click opens edit mode.
		mEditButton.setOnTouchListener(new ExtendedTouchListener(new Runnable()
		{
			@Override
			public void run()
			{
				mEditButton.setPressed(true);
			}
		}, new Runnable()
		{
			@Override
			public void run()
			{
				mEditButton.setPressed(false);
			}
		}, new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				showEditMode();
			}
		}));

		final MainMenuBar mainMenuBar = (MainMenuBar) findViewById(R.id.inbox_main_menu_bar);
		mainMenuBar.addButton(mEditButton);
	}

	/**
	 * Show the edit mode UI.
	 */
	private void showEditMode()
	{
		mEditMode = true;
		mAdapter.setEditMode(true);
		((MainMenuBar) findViewById(R.id.inbox_main_menu_bar)).enableButtons(false, -1);
		// Resets the counter to the checked-count text for 0 and disables Delete before anything
		// is checked.
		onCheckboxClicked(0);
		((TextView) findViewById(R.id.inbox_textview_page_title)).setText(Texts.get(mContext, "inbox.title.edit.mode"));
		// Only rows attached to the ListView are changed here; rows without a checkbox view, such
		// as the footer, are skipped.
		for (int a = 0; a < mList.getChildCount(); a++)
		{
			final View cb = mList.getChildAt(a).findViewById(R.id.inbox_item_checkbox_delete);
			if (cb != null)
			{
				cb.setVisibility(View.VISIBLE);
				cb.setAnimation(mCheckboxIn);
				// Narrow the title to leave room for the checkbox
				final TextView title = (TextView) mList.getChildAt(a).findViewById(R.id.inbox_item_textview_title);
				title.setMaxWidth(getResources().getDimensionPixelOffset(R.dimen.inbox_title_max_width_edit_mode));
			}
		}

		// One shared animation is set on every checkbox, so a single startNow starts all of them
		// together.
		mCheckboxIn.startNow();

		findViewById(R.id.inbox_layout_edit_mode).setVisibility(View.VISIBLE);
		findViewById(R.id.inbox_layout_edit_mode).startAnimation(mEditModeIn);
		findViewById(R.id.inbox_layout_edit_mode).setClickable(true);
		findViewById(R.id.inbox_button_edit_mode_delete).setClickable(true);
		findViewById(R.id.inbox_button_edit_mode_cancel).setClickable(true);
		mListFooter
				.setPadding(0, getResources().getDimensionPixelSize(R.dimen.inbox_footer_height), 0, 0);
	}

	/**
	 * Hide the edit mode UI.
	 */
	private void hideEditMode()
	{
		mEditMode = false;
		mAdapter.setEditMode(false);
		((TextView) findViewById(R.id.inbox_textview_page_title)).setText(Texts.get(mContext, "inbox.title"));
		findViewById(R.id.inbox_button_edit_mode_delete).setClickable(false);
		findViewById(R.id.inbox_button_edit_mode_cancel).setClickable(false);
		((MainMenuBar) findViewById(R.id.inbox_main_menu_bar)).enableButtons(true, -1);
		// Swaps the checked-count text back to the total message count.
		updateMessageCounter();
		for (int a = 0; a < mList.getChildCount(); a++)
		{
			final CheckBox cb = (CheckBox) mList.getChildAt(a).findViewById(R.id.inbox_item_checkbox_delete);

			if (cb != null)
			{
				// Checked rows have their background reset and their left padding restored.
				// sPaddingNew is used only for rows that are unread and not expired, so an unread
				// expired row gets sPaddingOld.
				if (cb.isChecked())
				{

					final View bg = mList.getChildAt(a).findViewById(R.id.inbox_item_layout_background);
					bg.setBackgroundResource(R.drawable.general_list_item_unselected_bg);

					final boolean unread = mList.getChildAt(a).findViewById(R.id.inbox_item_view_unread)
							.getVisibility() == View.VISIBLE ? true : false;
					final boolean expired = mList.getChildAt(a).findViewById(R.id.inbox_item_textview_expired)
							.getVisibility() == View.VISIBLE ? true : false;

					if (unread && !expired)
					{
						bg.setPadding(NotificationAdapter.sPaddingNew, 0, 0, 0);
					}
					else
					{
						bg.setPadding(NotificationAdapter.sPaddingOld, 0, 0, 0);
					}
				}
				// Each checkbox is unchecked; mCheckboxOut's end listener then hides it.
				cb.setAnimation(mCheckboxOut);
				cb.setChecked(false);
				final TextView title = (TextView) mList.getChildAt(a).findViewById(R.id.inbox_item_textview_title);
				title.setMaxWidth(getResources().getDimensionPixelOffset(R.dimen.inbox_title_max_width));
			}

		}
		mCheckboxOut.startNow();
		findViewById(R.id.inbox_layout_edit_mode).startAnimation(mEditModeOut);
		findViewById(R.id.inbox_layout_edit_mode).setClickable(false);
		mListFooter.setPadding(0, 0, 0, 0);
	}

	/**
	 * Update the message counter with the number of messages in the inbox.
	 */
	private void updateMessageCounter()
	{
		((TextView) findViewById(R.id.inbox_textview_counter)).setText(Texts.getQuantityString(getApplicationContext(),
				"inbox.message.counter", mCursor.getCount(), mCursor.getCount()));
	}

	/**
	 * Hide or show the list as needed, display empty text when empty.
	 */
	private void checkListState()
	{
		// A new cursor is taken and the adapter set again on every call, so deletions and newly
		// stored notifications appear.
		mCursor = mDatabase.getItemsCursor(mContext);
		mAdapter.changeCursor(mCursor);
		mList.setAdapter(mAdapter);

		// With no items, the edit button is hidden so edit mode cannot start on an empty list.
		if (mCursor.getCount() == 0)
		{
			findViewById(R.id.inbox_layout_empty_list).setVisibility(View.VISIBLE);

			// Notifications enabled: subscription wording is shown and the enable button is
			// hidden.
			if (NotificationSharedPrefs.areNotificationsEnabled(mContext))
			{
				findViewById(R.id.inbox_textview_empty_text_title).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.inbox_textview_empty_text_title)).setText(Texts.get(mContext,
						"inbox.empty.list.text.subscription.title"));
				((TextView) findViewById(R.id.inbox_textview_empty_text_body)).setText(Texts.get(mContext,
						"inbox.empty.list.text.subscription.body"));
				findViewById(R.id.inbox_button_empty_button).setVisibility(View.GONE);
			}
			else
			{
				// Notifications disabled: the title is hidden and the body shows the
				// no-subscription text. The enable button's visibility is not changed here.
				findViewById(R.id.inbox_textview_empty_text_title).setVisibility(View.GONE);
				((TextView) findViewById(R.id.inbox_textview_empty_text_body)).setText(Texts.get(mContext,
						"inbox.empty.list.text.no.subscription"));
			}

			mEditButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			findViewById(R.id.inbox_layout_empty_list).setVisibility(View.GONE);
			mEditButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed()
	{
		if (mEditMode)
		{
			hideEditMode();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onCheckboxClicked(final int checkedCount)
	{
		((TextView) findViewById(R.id.inbox_textview_counter)).setText(Texts.get(mContext, "inbox.checked.counter",
				checkedCount));

		// Delete is disabled at 0 and enabled at 1. Higher counts leave it as it is, relying on
		// the count passing through 1 on the way up.
		if (checkedCount == 0)
		{
			findViewById(R.id.inbox_button_edit_mode_delete).setEnabled(false);
		}
		else if (checkedCount == 1)
		{
			findViewById(R.id.inbox_button_edit_mode_delete).setEnabled(true);
		}
	}
}
