/*
 * Shows the inbox of saved push notifications from NotificationDatabase for the current market,
 * with a message counter and an empty state. Items older than the database's cutoff are pruned
 * when the fragment is created. Swiping an item removes it from the visible list and queues it in
 * the database for deletion. A snackbar's undo puts it back and unqueues it, and onStop calls the
 * database's removeNotifications. In the empty state a button either opens the app's notification
 * settings or, if the system already allows notifications, turns them on in the app and shows a
 * thank-you text.
 */
package com.hm.features.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.text.Texts;

import java.util.List;

public class InboxFragment
		extends HMFragment implements TealiumPage {

	private static final String PAGE_ID = "Inbox";
	private static final String PAGE_CATEGORY = "MY_HM";

	private NotificationDatabase mDatabase;
	private NotificationAdapter mAdapter;
	private RecyclerView mList;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mDatabase = NotificationDatabase.getInstance(mActivity);
		// Pruning runs in onCreate, before onCreateView fills the adapter, so pruned items never
		// reach the list.
		mDatabase.removeOldItems();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.inbox, container, false);
		mList = (RecyclerView) view.findViewById(R.id.inbox_listview_list);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		mList.setLayoutManager(linearLayoutManager);
        // The adapter is filled once here; later changes come only from swipes and undos.
        mAdapter = new NotificationAdapter(mDatabase.getItemsByMarket(getContext()), getContext());
		mList.setAdapter(mAdapter);

		DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(mList.getContext(),
				linearLayoutManager.getOrientation());
		// Context.getDrawable exists only from Lollipop on, so older versions go through
		// Resources.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			mDividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.divider_soft));
		}else{
			mDividerItemDecoration.setDrawable(getContext().getDrawable(R.drawable.divider_soft));
		}
		mList.addItemDecoration(mDividerItemDecoration);
		view.findViewById(R.id.inbox_button_empty_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are opened only while the system blocks notifications. The result is
                // rechecked in onActivityResult.
                if(!NotificationManagerCompat.from(mActivity).areNotificationsEnabled()) {
                    NotificationUtils.showSettingsAppNotifications(InboxFragment.this);
                }
                else {
                    thanksForOptingIn(view);
                }
            }
        });
        // swipe left or right removes an item
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, 12) {
			// Swipes in either direction remove the item; directions 12 are LEFT and RIGHT.
			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
				onItemRemove(viewHolder);
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				// Returning false rejects moves; drag directions are 0 anyway.
				return false;
			}

		}).attachToRecyclerView(mList);
		// This is the only place the empty-state views are set; swipes afterwards update just the
		// counter.
		updateListState(view);

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result counts: the opt-in texts appear only if the system now allows
		// notifications.
		if(NotificationManagerCompat.from(mActivity).areNotificationsEnabled()){
			thanksForOptingIn(getView());
		}
	}

	private void thanksForOptingIn(View rootview){
		Context context = rootview.getContext();
		// Turns notifications on in the app's own setting, which AdobeMessagingService checks
		// before posting. It then swaps the empty texts to the new-subscription wording and hides
		// the button.
		NotificationUtils.enableNotifications(context);
		rootview.findViewById(R.id.inbox_textview_empty_text_title).setVisibility(View.VISIBLE);
		((TextView) rootview.findViewById(R.id.inbox_textview_empty_text_title)).setText(Texts.get(context, "inbox.empty.list.text.new.subscription.title"));
		((TextView) rootview.findViewById(R.id.inbox_textview_empty_text_body)).setText(Texts.get(context, "inbox.empty.list.text.new.subscription.body"));
		rootview.findViewById(R.id.inbox_button_empty_button).setVisibility(View.GONE);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Runs on every stop, after this session's swipes and undos have filled and emptied the
		// database's deletion queue.
		mDatabase.removeNotifications(getContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		trackPageView(PAGE_ID, PAGE_CATEGORY);
	}

	private void updateListState(View view) {
		updateMessageCounter(view);
		// There are three states. A non-empty list hides the empty layout. An empty list with
		// notifications enabled shows the subscribed texts and hides the button. An empty list
		// with notifications disabled hides the title, shows the no-subscription text, and leaves
		// the button visible.
		if (mAdapter.isEmpty()) {
			view.findViewById(R.id.inbox_layout_empty_list).setVisibility(View.VISIBLE);
			if (NotificationSharedPrefs.areNotificationsEnabled(mActivity)) {
				view.findViewById(R.id.inbox_textview_empty_text_title).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.inbox_textview_empty_text_title)).
						setText(Texts.get(mActivity, "inbox.empty.list.text.subscription.title"));
				((TextView) view.findViewById(R.id.inbox_textview_empty_text_body)).
						setText(Texts.get(mActivity, "inbox.empty.list.text.subscription.body"));
				view.findViewById(R.id.inbox_button_empty_button).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.inbox_textview_empty_text_title).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.inbox_textview_empty_text_body)).setText(
						Texts.get(mActivity, "inbox.empty.list.text.no.subscription"));
			}
		} else {
			view.findViewById(R.id.inbox_layout_empty_list).setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Exceptions from closing are swallowed so onDestroy always completes.
		try {
			mDatabase.close();
		} catch (Exception e) {
		}
	}

	private void updateMessageCounter(View view) {
		((TextView) view.findViewById(R.id.inbox_textview_counter))
				.setText(Texts.getQuantityString(mActivity, "inbox.message.counter", mAdapter.getItemCount(), mAdapter.getItemCount()));
		refreshNavigationDrawerBadges();
	}

	private void onItemRemove(RecyclerView.ViewHolder viewHolder) {
		// Position, list and item are captured before removal so the undo click can restore the
		// same item at the same index.
		final int adapterPosition = viewHolder.getAdapterPosition();
		final List<Notification> notifications = mAdapter.getNotifications();
		final Notification adbNotification = notifications.get(adapterPosition);
		// 0: long snackbar duration
		Snackbar.make(mList, Texts.get(viewHolder.itemView.getContext(), "inbox.message.removed"), 0)
				.setAction(Texts.get(viewHolder.itemView.getContext(), "inbox.message.undo.remove"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Undo reinserts into the same list object the adapter shows. It then
						// scrolls to the item, takes it off the database's deletion queue and
						// recounts.
						notifications.add(adapterPosition, adbNotification);
						mAdapter.notifyItemInserted(adapterPosition);
						mList.scrollToPosition(adapterPosition);
						mDatabase.removeNotificationToDelete(adbNotification);
						updateMessageCounter(getView());
					}
				}).show();
		// The item leaves the list at once, while its database deletion is only queued.
		notifications.remove(adapterPosition);
		mAdapter.notifyItemRemoved(adapterPosition);
		mDatabase.addNotificationToDelete(adbNotification);
		updateMessageCounter(getView());
	}

	/**
	 * Sends one page view with the given id and category; onResume calls it on every resume.
	 */
	public void trackPageView(String pageId, String pageCategory) {
		TealiumPageView pageView = new TealiumPageView();
		pageView.setPageId(pageId);
		pageView.setPageCategory(pageCategory);
		TealiumUtil.trackPageView(pageView);
	}
}
