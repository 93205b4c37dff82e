/*
 * Backs the drawer with a shared list of SliderItem rows. Row 0, when its id is 0, is drawn as a
 * header whose content comes from the adapter's own state, not from the item: Header holds the
 * name and the drawn avatar, NotificationHolder the latest notification, and pullCallUnavailable
 * the pull-call shortcut state. Each setter in those holders stores its value and redraws row 0.
 * The other rows are dividers or menu items; hidden items keep their place but get zero height,
 * and taps report the adapter position to AdapterListener.
 */
package org.belrito.iris.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.umslibrary.model.PresenceBean;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.datamodel.DataModel;
import org.belrito.iris.datamodel.NotificationModel;
import org.belrito.iris.datamodel.SliderItem;
import org.belrito.iris.managers.PresenceRenderer;
import org.belrito.iris.managers.SessionManager;

import java.util.ArrayList;

/**
 * The drawer list. Row 0 is the header (own name and avatar, status, shortcuts, latest notification);
 * the other rows are the menu items, dividers included. The list is shared with the activity, which
 * changes it and then notifies the adapter.
 */
public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told the position of a tapped menu row. */
    public interface AdapterListener {
        /**
         * The position counts the header, so the first menu row under it is 1.
         */
        void onItemClick(int position);
    }

    /**
     * View type values: header, menu item and divider.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_DIVIDER = 2;

    private final Context context;
    /**
     * Shared with the activity and not copied; changes made there show only after the activity
     * notifies the adapter.
     */
    private final ArrayList<SliderItem> items;
    private final AdapterListener listener;
    private final Header header = new Header();
    private final NotificationHolder notificationHolder = new NotificationHolder();
    private final AdapterCallback callback = new AdapterCallback();
    /**
     * The three listeners may be null; the header and switch bindings check or tolerate that.
     */
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private boolean pullCallUnavailable;

    public MemberAdapter(Context context, ArrayList<SliderItem> items, AdapterListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** Gets the header's views: profile, status, shortcuts and notification panel. */
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** Gets long presses on the call-room shortcut. */
    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /** Gets the VoIP row's switch; the switch carries its row position under R.id.preference_slideswitch. */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    /** Greys out the pull-call shortcut when there is no call to pull. */
    public void setPullCallUnavailable(boolean unavailable) {
        pullCallUnavailable = unavailable;
        // Only the header row is redrawn, since the shortcut lives there.
        notifyHeaderChanged();
    }

    public Header getHeader() {
        return header;
    }

    public NotificationHolder getNotificationHolder() {
        return notificationHolder;
    }

    public AdapterCallback getCallback() {
        return callback;
    }

    /** The first row with the menu id, null when there is none. */
    public SliderItem getItemById(int menuId) {
        int position = getPositionForId(menuId);
        // A missing id gives -1, which is turned into null instead of being used as an index.
        return position == -1 ? null : items.get(position);
    }

    /** The position of the first row with the menu id, -1 when there is none. */
    public int getPositionForId(int menuId) {
        // A linear scan that returns the first match; the header's id of 0 makes
        // getPositionForId(0) return 0 when the header is present.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == menuId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        SliderItem item = items.get(position);
        // Both conditions are needed: an item with id 0 at any other position is an ordinary item
        // or divider.
        if (position == 0 && item.getId() == 0) {
            return TYPE_HEADER;
        }
        return item.isDivider() ? TYPE_DIVIDER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.drawer_header, parent, false));
        }
        if (viewType == TYPE_DIVIDER) {
            // Dividers use an empty anonymous holder, so nothing is bound to them.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.drawer_divider, parent, false)) { };
        }
        return new ItemViewHolder(inflater.inflate(R.layout.drawer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is bound from the adapter's state and never reads its SliderItem.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind();
            return;
        }
        SliderItem item = items.get(position);
        // Hidden rows stay in the list but take no space.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Zero height together with GONE stops a hidden row from leaving a gap; a recycled holder
        // gets its height back when the next item is visible.
        params.height = item.isVisible() ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        holder.itemView.setLayoutParams(params);
        holder.itemView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(item, position);
        }
    }

    private void notifyHeaderChanged() {
        // The header row exists only when the list has rows, so an empty list is not notified.
        if (!items.isEmpty()) {
            notifyItemChanged(0);
        }
    }

    /** The header's name and avatar. */
    public class Header {
        private String name;
        private Bitmap avatar;

        public void setName(String name) {
            this.name = name;
            // Storing a new name does not redraw the avatar; loadAvatar must be called again for
            // new initials.
            notifyHeaderChanged();
        }

        /** Draws the avatar: the initials of the name on a round badge. */
        public void loadAvatar(Context context) {
            // The bitmap side in pixels comes from a dimension resource, so the avatar is square.
            int size = context.getResources().getDimensionPixelSize(R.dimen.drawer_avatar_size);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(ContextCompat.getColor(context, R.color.TertiaryContentText));
            // A circle with radius half the side fills the bitmap, and the corners stay
            // transparent.
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            paint.setColor(ContextCompat.getColor(context, R.color.HeaderText));
            // Text height is 40% of the side, centred horizontally on the middle.
            paint.setTextSize(size * 0.4f);
            paint.setTextAlign(Paint.Align.CENTER);
            String initials = initials(name);
            // Ascent is negative and descent positive, so subtracting half their sum centres the
            // glyphs vertically. Example: side 100, ascent -30, descent 10 gives a baseline y of
            // 50 + 10 = 60.
            canvas.drawText(initials, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
            avatar = bitmap;
            notifyHeaderChanged();
        }

        private String initials(String fullName) {
            StringBuilder sb = new StringBuilder();
            if (fullName != null) {
                // Commas count as spaces, and at most two letters are taken. Example: "doe, john"
                // gives "DJ", "Prince" gives "P", and a null or blank name gives an empty string.
                for (String part : fullName.replace(",", " ").trim().split("\\s+")) {
                    if (!part.isEmpty() && sb.length() < 2) {
                        sb.append(Character.toUpperCase(part.charAt(0)));
                    }
                }
            }
            return sb.toString();
        }
    }

    /** The latest in-app notification shown in the header. */
    public class NotificationHolder {
        /**
         * Hidden until a notification arrives through AdapterCallback.
         */
        private int visibility = View.GONE;
        private String text;
        private CharSequence time;

        public void setVisibility(int visibility) {
            this.visibility = visibility;
            notifyHeaderChanged();
        }

        public void bind(Context context, NotificationModel model) {
            text = model.getMessage();
            // A time of zero or less shows no time text.
            time = model.getTime() > 0 ? DateUtils.getRelativeTimeSpanString(model.getTime()) : null;
            notifyHeaderChanged();
        }
    }

    /** Applies data the activity hands over to the rows that show it. */
    public class AdapterCallback {
        public void onDataModelChanged(Activity activity, DataModel dataModel) {
            // Only NotificationModel data is handled; any other DataModel is ignored.
            if (dataModel instanceof NotificationModel) {
                notificationHolder.bind(activity, (NotificationModel) dataModel);
                // Binding and then showing each redraw row 0, so the header is notified twice.
                notificationHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView;
        private final TextView nameView;
        private final TextView presenceView;
        private final View pullCall;
        private final View notificationPanel;
        private final TextView notificationText;
        private final TextView notificationTime;

        HeaderViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.drawer_avatar);
            nameView = view.findViewById(R.id.drawer_name);
            presenceView = view.findViewById(R.id.drawer_presence_text);
            pullCall = view.findViewById(R.id.shortcut_pull_call_layout);
            notificationPanel = view.findViewById(R.id.sliderNotificationPanel);
            notificationText = view.findViewById(R.id.drawer_notification_text);
            notificationTime = view.findViewById(R.id.drawer_notification_time);
            // Each listener reads clickListener when the click happens, so a listener set after
            // the header is created still receives it.
            int[] clickable = {R.id.slider_header, R.id.presence_container, R.id.sliderNotificationPanel,
                    R.id.shortcut_call_room_layout, R.id.shortcut_pull_call_layout, R.id.shortcut_more_layout};
            for (int id : clickable) {
                view.findViewById(id).setOnClickListener(v -> {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                });
            }
            view.findViewById(R.id.shortcut_call_room_layout).setOnLongClickListener(
                    v -> longClickListener != null && longClickListener.onLongClick(v));
        }

        void bind() {
            nameView.setText(header.name);
            // the own presence as last fetched; until then the invitation to set it
            PresenceBean self = PresenceRenderer.getInstance().getPresence(SessionManager.getInstance().getUsername());
            if (self != null) {
                PresenceRenderer.getInstance().render(presenceView, self, true);
            } else {
                presenceView.setText(R.string.drawer_presence);
            }
            if (header.avatar != null) {
                avatarView.setImageBitmap(header.avatar);
            }
            // Disabled and faded together, so the shortcut neither reacts nor looks active.
            pullCall.setEnabled(!pullCallUnavailable);
            pullCall.setAlpha(pullCallUnavailable ? 0.4f : 1f);
            notificationPanel.setVisibility(notificationHolder.visibility);
            notificationText.setText(notificationHolder.text);
            notificationTime.setText(notificationHolder.time);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final TextView subtitle;
        private final CompoundButton slideSwitch;

        ItemViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.drawer_item_icon);
            title = view.findViewById(R.id.drawer_item_title);
            subtitle = view.findViewById(R.id.drawer_item_subtitle);
            slideSwitch = view.findViewById(R.id.slideswitch);
            view.setOnClickListener(v -> {
                // The position is read at click time, and NO_POSITION during a layout change is
                // ignored; it includes the header row.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position);
                }
            });
        }

        void bind(SliderItem item, int position) {
            if (item.getIconResId() != 0) {
                icon.setImageResource(item.getIconResId());
                icon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so titles stay aligned with rows that have an
                // icon.
                icon.setVisibility(View.INVISIBLE);
            }
            if (item.getTitleResId() != 0) {
                title.setText(item.getTitleResId());
            } else {
                // A web-link row has no title resource: it shows its link.
                title.setText(item.getLink() != null ? item.getLink().getUrl() : null);
            }
            subtitle.setVisibility(item.getSubtitleRes() != 0 ? View.VISIBLE : View.GONE);
            if (item.getSubtitleRes() != 0) {
                subtitle.setText(item.getSubtitleRes());
            }
            // The hint becomes the row's accessibility description, and null clears any
            // description left from a recycled row.
            itemView.setContentDescription(item.getHintResId() != 0 ? context.getString(item.getHintResId()) : null);
            itemView.setEnabled(item.isEnabled());
            itemView.setAlpha(item.isEnabled() ? 1f : 0.4f);

            // The VoIP row is found by comparing the item id with an integer resource.
            boolean voipRow = item.getId() == context.getResources().getInteger(R.integer.menu_use_voip);
            slideSwitch.setVisibility(voipRow ? View.VISIBLE : View.GONE);
            // The listener is detached while the stored state is shown, so binding does not toggle VoIP.
            slideSwitch.setOnCheckedChangeListener(null);
            slideSwitch.setChecked(item.isChecked());
            // The tag stores the row position under R.id.preference_slideswitch, so the shared
            // listener knows which row changed.
            slideSwitch.setTag(R.id.preference_slideswitch, position);
            if (voipRow) {
                // Only the VoIP row gets the listener; the other rows keep null, so toggling a
                // recycled switch reports nothing.
                slideSwitch.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
    }
}
