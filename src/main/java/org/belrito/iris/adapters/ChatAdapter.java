/*
 * Binds conversation messages to three row layouts picked by getItemViewType: own messages,
 * received messages and room notices. onBindViewHolder compares each message's timestamp with the
 * previous row's to decide whether a date header shows, highlights the search query in the body
 * and wires clicks to the shared listener. A long press stores selectedPosition and redraws the
 * old and new rows; clearSelection and clearItems reset it. The item list is held by reference, so
 * setItems and clearItems change the caller's list and do not notify the adapter themselves.
 */
package org.belrito.iris.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.model.ChatItem;
import org.belrito.iris.util.DynamicBrandingUtils;
import org.belrito.iris.util.IrisUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of a conversation: own messages, received messages and room notices (group-chat
 * messages from the room itself). A row shows the date above it when its day differs from the row
 * before. Clicks on the rows and on their profile and error icons go to the listener; a long press
 * selects a row.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.RowHolder> {

    /**
     * View type values returned by getItemViewType and mapped to layouts in onCreateViewHolder.
     */
    private static final int TYPE_OUTGOING = 0;
    private static final int TYPE_INCOMING = 1;
    private static final int TYPE_ROOM_INFO = 2;

    private final Context context;
    /**
     * Held, not copied; every element must be a MessageBean, since binding casts each one.
     */
    private final List<ChatItem> items;
    private final String queryString;
    private final View.OnClickListener listener;
    /**
     * NO_POSITION means no row is selected.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public ChatAdapter(Context context, List<ChatItem> items, String queryString, View.OnClickListener listener) {
        this.context = context;
        this.items = items;
        this.queryString = queryString;
        this.listener = listener;
    }

    public void clearItems() {
        items.clear();
        // The selection is dropped because the positions no longer point at anything.
        selectedPosition = RecyclerView.NO_POSITION;
    }

    public void setItems(List<ChatItem> newItems) {
        items.clear();
        // The selection is kept as a position, so it may point at a different message after new
        // items are set.
        items.addAll(newItems);
    }

    public void clearSelection() {
        int old = selectedPosition;
        selectedPosition = RecyclerView.NO_POSITION;
        // Only the previously selected row is redrawn, and only when there was one.
        if (old != RecyclerView.NO_POSITION) {
            notifyItemChanged(old);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MessageBean message = (MessageBean) items.get(position);
        // A room notice is a "groupchat" message (the type compared case-insensitively) that is
        // not the user's own and has an empty participant; every other message is outgoing or
        // incoming by ownership.
        if ("groupchat".equalsIgnoreCase(message.getType()) && !IrisUtils.isOwnMessage(message)
                && TextUtils.isEmpty(message.getParticipant())) {
            return TYPE_ROOM_INFO;
        }
        return IrisUtils.isOwnMessage(message) ? TYPE_OUTGOING : TYPE_INCOMING;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row;
        if (viewType == TYPE_OUTGOING) {
            row = LayoutInflater.from(context).inflate(R.layout.chat_row_outgoing, parent, false);
            // The second argument is the bubble or notice view inside the row, which receives the
            // clicks and the selected state.
            return new RowHolder(row, row.findViewById(R.id.baloonRootItem));
        } else if (viewType == TYPE_INCOMING) {
            row = LayoutInflater.from(context).inflate(R.layout.chat_row_incoming, parent, false);
            return new RowHolder(row, row.findViewById(R.id.incoming_root));
        }
        row = LayoutInflater.from(context).inflate(R.layout.chat_row_room_info, parent, false);
        return new RowHolder(row, row.findViewById(R.id.roomInfoView));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        MessageBean message = (MessageBean) items.get(position);
        holder.timeGap.setOnClickListener(listener);
        // Example: a message at 23:50 followed by one at 00:10 the next day gets a date header;
        // the first row always has one.
        if (position == 0 || !sameDay(((MessageBean) items.get(position - 1)).getCreatedTs(), message.getCreatedTs())) {
            holder.timeGap.setVisibility(View.VISIBLE);
            holder.timeGap.setText(DateUtils.formatDateTime(context, message.getCreatedTs(), DateUtils.FORMAT_SHOW_DATE));
        } else {
            holder.timeGap.setVisibility(View.GONE);
        }
        holder.body.setText(highlight(message.getBody()));
        // Holder views are null when the inflated layout lacks that id, so each one is checked
        // before use.
        if (holder.time != null) {
            holder.time.setText(DateFormat.getTimeFormat(context).format(new Date(message.getCreatedTs())));
        }
        if (holder.sender != null) {
            // The room participant is shown when present, otherwise the sender address.
            holder.sender.setText(TextUtils.isEmpty(message.getParticipant()) ? message.getFrom() : message.getParticipant());
        }
        if (holder.profile != null) {
            // The tag carries the message, so the shared listener can tell which row's icon was
            // tapped.
            holder.profile.setTag(message);
            holder.profile.setOnClickListener(listener);
        }
        if (holder.sendError != null) {
            holder.sendError.setTag(message);
            holder.sendError.setOnClickListener(listener);
            holder.sendError.setVisibility(message.isFailed() ? View.VISIBLE : View.GONE);
        }
        holder.root.setOnClickListener(listener);
        // Redrawn from selectedPosition on every bind, so recycled rows do not keep an old
        // highlight.
        holder.root.setSelected(position == selectedPosition);
        holder.root.setOnLongClickListener(v -> {
            int old = selectedPosition;
            // The position is read when the press happens, not taken from the bind, because the
            // row may have moved since it was bound.
            selectedPosition = holder.getBindingAdapterPosition();
            if (old != RecyclerView.NO_POSITION) {
                notifyItemChanged(old);
            }
            notifyItemChanged(selectedPosition);
            return true;
        });
    }

    private static boolean sameDay(long first, long second) {
        java.util.Calendar a = java.util.Calendar.getInstance();
        java.util.Calendar b = java.util.Calendar.getInstance();
        a.setTimeInMillis(first);
        b.setTimeInMillis(second);
        // Compares year and day of year in the device's default time zone, so 31 December and 1
        // January of the next year count as different days.
        return a.get(java.util.Calendar.YEAR) == b.get(java.util.Calendar.YEAR)
                && a.get(java.util.Calendar.DAY_OF_YEAR) == b.get(java.util.Calendar.DAY_OF_YEAR);
    }

    /** Marks every occurrence of the search query in the text. */
    private CharSequence highlight(String text) {
        // A null body, or an empty query, is returned unchanged with no spans.
        if (text == null || TextUtils.isEmpty(queryString)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lower = text.toLowerCase(Locale.getDefault());
        String query = queryString.toLowerCase(Locale.getDefault());
        int color = DynamicBrandingUtils.resolveColor(context, R.color.ChatSearchHighlight);
        // Matches are found on lower-cased copies, and the search resumes after each match, so
        // they do not overlap. Example: body "Hello hello" and query "hello" mark 0 to 5 and 6 to
        // 11.
        for (int i = lower.indexOf(query); i >= 0; i = lower.indexOf(query, i + query.length())) {
            spannable.setSpan(new BackgroundColorSpan(color), i, i + query.length(), 0);
        }
        return spannable;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        /**
         * The view that takes clicks and the selected state; the other fields are looked up from
         * the whole row.
         */
        final View root;
        final TextView timeGap;
        final TextView body;
        final TextView time;
        final TextView sender;
        final View profile;
        final View sendError;

        RowHolder(View view, View root) {
            super(view);
            this.root = root;
            timeGap = view.findViewById(R.id.timeGap);
            body = view.findViewById(R.id.chat_body);
            time = view.findViewById(R.id.chat_time);
            sender = view.findViewById(R.id.chat_sender);
            profile = view.findViewById(R.id.chatProfile);
            sendError = view.findViewById(R.id.msgSendErrorImg);
        }
    }
}
