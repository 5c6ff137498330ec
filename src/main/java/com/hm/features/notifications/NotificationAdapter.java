/*
 * Binds a list of Notification objects to inbox rows in a RecyclerView and opens the viewer when a
 * row is tapped. Each row shows the inbox title, the short text when present, a localized
 * expiration label when the item asks for one, and an unread marker. A tap puts the item's id in a
 * Bundle under InboxViewerFragment.EXTRA_NOTIFICATION_ID and passes it through the router's
 * inbox-viewer link, and the fragment reads the id back from there.
 */
package com.hm.features.notifications;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.CollectionUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private List<Notification> mNotifications;
    private String mDateFormat;

    /**
     * The list is kept by reference, not copied, so later edits by the caller show up once the
     * adapter is notified. The date pattern comes from a localized text whose key is itself a
     * string resource; an empty result falls back to yyyy-MM-dd.
     */
    NotificationAdapter(List<Notification> notifications, Context context) {
        this.mNotifications = notifications;
        mDateFormat = Texts.get(context, context.getString(R.string.property_inbox_date_format));
        if (StringUtils.isEmpty(mDateFormat)) {
            mDateFormat = "yyyy-MM-dd";
        }
    }

    public List<Notification> getNotifications() {
        return mNotifications;
    }

    public boolean isEmpty() {
        return CollectionUtil.isEmpty(mNotifications);
    }

    @Override
    public int getItemCount() {
        // Calls size directly, so unlike isEmpty it needs a non-null list.
        return mNotifications.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Notification notification = mNotifications.get(position);
        holder.title.setText(notification.getInboxTitle());

        // The short text is shown only when this item has one and hidden otherwise, so a recycled
        // holder does not keep showing an earlier item's text.
        if (!TextUtils.isEmpty(notification.getShortText())) {
            holder.shortText.setVisibility(View.VISIBLE);
            holder.shortText.setText(notification.getShortText());
        } else {
            holder.shortText.setVisibility(View.GONE);
            holder.shortText.setText(null);
        }


        if (notification.shouldShowExpirationDate()) {
            String expirationDateText = Texts.get(holder.itemView.getContext(), "myhm.inbox.date.expires.title") + " " +
                    getDateFromTime(notification.getExpirationDate());
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(expirationDateText);
        } else {
            // INVISIBLE, unlike the GONE used for the short text, keeps the date's space in the
            // row.
            holder.date.setVisibility(View.INVISIBLE);
        }


        if (!notification.isRead()) {
            showMessageAsUnread(holder);
        } else {
            showMessageAsRead(holder);
        }
    }

    private void showMessageAsRead(ViewHolder holder) {
        holder.unreadMarker.setVisibility(View.INVISIBLE);
    }

    private void showMessageAsUnread(ViewHolder holder) {
        holder.unreadMarker.setVisibility(View.VISIBLE);
    }

    private String getDateFromTime(long time) {
        // A new formatter on each call avoids sharing a SimpleDateFormat instance. Locale.US keeps
        // digits and month names the same whatever the device language. Calendar.getInstance uses
        // the device time zone. With the fallback pattern, the output is a four-digit year, a
        // two-digit month and a two-digit day joined by hyphens.
        SimpleDateFormat formatter = new SimpleDateFormat(mDateFormat, Locale.US);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatter.format(calendar.getTime());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_item, parent, false);

        final ViewHolder holder = new ViewHolder(view);

        holder.itemView.setOnClickListener(v-> {

            // -1 means the holder is no longer bound to an adapter position
            if (holder.getAdapterPosition() == -1) {
                return;
            }
            Bundle bundle = new Bundle();
            // The position is read at tap time rather than captured when the holder is created,
            // because the same holder is rebound to other positions as the list scrolls.
            bundle.putLong(InboxViewerFragment.EXTRA_NOTIFICATION_ID, mNotifications.get(holder.getAdapterPosition())
                    .getNotificationId());
            Router.gotoLink(
                    v.getContext().getString(R.string.router_link_inbox_viewer), bundle, holder.itemView.getContext());


        });
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each view is looked up once per holder in the constructor, so binding does not search
         * the layout again.
         */
        ImageView unreadMarker;
        TextView title;
        TextView date;
        TextView shortText;

        public ViewHolder(View view) {
            super(view);
            this.unreadMarker = (ImageView) view.findViewById(R.id.inbox_item_view_unread);
            this.title = (TextView) view.findViewById(R.id.inbox_item_textview_title);
            this.date = (TextView) view.findViewById(R.id.inbox_item_textview_date);
            this.shortText = (TextView) view.findViewById(R.id.inbox_item_textview_short_text);
        }
    }
}
