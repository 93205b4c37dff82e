/*
 * Shows one conversation's messages and compose area inside a tabbed parent fragment, and drives
 * that parent's shared toolbar title, subtitle and menu for it. onViewCreated reads the
 * MessageBean from the arguments, and loadMessage resolves the window id, chat type and
 * conversationId from it. After a short delay, setupViews binds the views and starts observing the
 * window's messages, which setChatItems feeds into the adapter. The chat type, the room type from
 * RoomIdResolver and feature flags choose between a compose bar, a read-only banner and room join
 * controls, and decide which menu items onPrepareOptionsMenu shows. A ContentObserver registered
 * in onStart reloads messages on store changes, presence arrives through a view-model observer and
 * a notification listener, and a keyboard observable scrolls to the newest message while started.
 */
package org.belrito.iris.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.JID;
import com.belrito.android.umslibrary.model.MUCParticipant;
import com.belrito.android.umslibrary.model.PresenceBean;
import com.belrito.android.umslibrary.request.SendMessageRequest;
import com.belrito.android.umslibrary.response.PresenceInfoResponse;
import com.belrito.android.xsilibrary.model.XsiUser;
import com.cisco.uc.PresenceManager;
import com.verizon.business.digital.mobile.connect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import org.belrito.iris.analytics.Analytics;
import org.belrito.iris.activity.ActivityNavigator;
import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.adapters.ChatAdapter;
import org.belrito.iris.call.dialog.CallDialog;
import org.belrito.iris.crop.ImageCropper;
import org.belrito.iris.customviews.ChatDividerDecoration;
import org.belrito.iris.customviews.WrapContentLinearLayoutManager;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.MemberBean;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.model.ChatItem;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.managers.CallManager;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.managers.ConversationStore;
import org.belrito.iris.managers.HubManager;
import org.belrito.iris.managers.NetworkStatus;
import org.belrito.iris.managers.PresenceRenderer;
import org.belrito.iris.managers.RoomIdResolver;
import org.belrito.iris.managers.RoomManager;
import org.belrito.iris.notifications.ScfNotificationManager;
import org.belrito.iris.viewmodels.ChatViewModel;
import org.belrito.iris.viewmodels.PresenceViewModel;
import org.belrito.iris.util.DynamicBrandingUtils;
import org.belrito.iris.util.FeatureFlags;
import org.belrito.iris.util.IrisUtils;
import org.belrito.iris.util.AppPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Responsible for chat
 */
public class ChatFragment extends BaseChatFragment implements MenuItem.OnMenuItemClickListener, View.OnClickListener {

    public static final String TAG = "ChatFragment";

    /**
     * Created in onCreateView and registered twice in onStart: with the conversation store, keyed
     * by this class's simple name, and with the room manager. onStop always removes the store
     * registration but removes the room manager registration only under the condition checked
     * there.
     */
    private ContentObserver contentObserver = null;
    /**
     * Handler created with the fragment, so it posts to the looper of the thread that constructed
     * it. It runs the delayed view setup, the ChatObserver callbacks and their delayed reloads,
     * and onDestroyView clears all of its pending work.
     */
    private Handler handler = new Handler();
    /**
     * Read from the "pagingEnabled" argument. While true, updateTitle leaves the toolbar title and
     * subtitle alone and only the participant subtitle is refreshed.
     */
    private boolean pagingEnabled = false;
    /**
     * Starts true and is recomputed in setupViews only while still true, so once the feature flag
     * or gateway check has turned it off it stays off for this instance. The compose TextWatcher
     * reads it before enabling the send button.
     */
    private boolean canSendMessages = true;
    private MessageBean message;
    /**
     * Window id taken from the loaded message; it keys the message LiveData, the unread counts,
     * the delete action and the window of outgoing messages.
     */
    private String windowId;
    private String queryString;
    private String actionString;
    private String chatType;
    private String displayName;
    private String statusText;
    /**
     * Id of a message to scroll to once, set only when the arguments carry a non-empty search
     * query; scrollToTarget clears it after its first use.
     */
    private String scrollToMessageId;
    private String domain;
    private List<MemberBean> memberList;
    /**
     * Other members of a group alias, or of an outgoing broadcast or alert to another domain,
     * rebuilt by updateParticipantSubtitle and handed to the member list or dialog. It stays null
     * until that method has built it once.
     */
    private ArrayList<ContactBean> participants;
    private XsiUser xsiUser;
    private ConversationStore conversationStore;
    private PresenceViewModel presenceViewModel;
    private ChatViewModel chatViewModel;

    private TextView sendButton;
    private TextView replyToView;
    private TextView readOnlyMessage;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView broadcastIcon;
    private ImageView typeIcon;
    private ImageView helpIcon;
    private EditText messageInput;
    private PresenceBean presenceBean;
    private Toolbar toolbar;
    private View.OnClickListener navigationClickListener;
    /**
     * Address outgoing messages go to: the other party for one-to-one types or, for group chats,
     * the resolved room id, falling back to the window id when no room id is known.
     */
    private String conversationId;
    private View composeView;
    private View readOnlyView;
    private TextView joinRoomButton;
    private View joinRoomParent;
    private Button webexJoinButton;
    private RelativeLayout webexJoinLayout;
    private TextView webexMeetingView;
    /**
     * Set between onStart and onStop; null means no subscription exists, which lets
     * subscribeKeyboardState create exactly one per start.
     */
    private Disposable keyboardSubscription;
    private ChatAdapter chatAdapter;
    /**
     * Display height in pixels, read in onCreate and again on configuration change, and used as
     * the reference for the keyboard-visibility ratio.
     */
    private int screenHeight;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Empty list handed to the adapter at setup; later content arrives through setChatItems, which
     * replaces the adapter's items.
     */
    private ArrayList<ChatItem> chatItems;

    /**
     * Turns on the fragment's options menu and records the screen height before any layout, so the
     * keyboard detector has a baseline from the first layout pass.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Only inflates the layout and prepares the observer and store. Views are bound later by
     * setupViews, which runs on a delay from loadMessage, so most view fields are still null right
     * after this returns.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chat_layout, container, false);
        contentObserver = new ChatObserver(handler);
        conversationStore = ConversationStore.getInstance();
        return rootView;
    }

    /**
     * Registers both observers and the keyboard watcher. The group-chat refresh is skipped until
     * joinRoomButton is bound, because refreshGroupChatState touches views that exist only after
     * setupViews has run; on later starts it re-reads the room state.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (conversationStore != null) {
            conversationStore.registerObserver(ChatFragment.class.getSimpleName(), contentObserver);
        }
        RoomManager.getInstance().registerObserver(contentObserver);
        if (joinRoomButton != null)
            refreshGroupChatState();
        subscribeKeyboardState();
    }

    /**
     * The store observer is always removed, but the room manager observer only while the host
     * activity exists, is not finishing and is not signing out; otherwise it stays registered.
     * Disposing the keyboard subscription removes its layout listener, and the field is reset so
     * onStart can subscribe again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (conversationStore != null) {
            conversationStore.unregisterObserver(ChatFragment.class.getSimpleName());
        }
        if (getActivity() != null && !(getActivity().isFinishing()) && !(((HomeScreenActivity) getActivity()).isSigningOut())) {
            RoomManager.getInstance().unregisterObserver(contentObserver);
        }
        if (null != keyboardSubscription && !keyboardSubscription.isDisposed()) {
            keyboardSubscription.dispose();
        }
        keyboardSubscription = null;
    }

    /**
     * Tracks the screen and obtains both view models scoped to this fragment. When arguments
     * exist, the paging flag and the serialized MessageBean are read before loadMessage; without
     * arguments nothing is loaded and the views stay unbound.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Analytics.getInstance().trackScreen("Conversation Details");
        super.onViewCreated(view, savedInstanceState);
        chatViewModel = ViewModelProviders.of(this).get(ChatViewModel.class);
        presenceViewModel = ViewModelProviders.of(this).get(PresenceViewModel.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pagingEnabled = bundle.getBoolean("pagingEnabled", false);
            message = (MessageBean) bundle.getSerializable("messageBean");
            loadMessage();
        }
    }

    /**
     * Resolves the conversation state from message and schedules view setup. A copy already held
     * by the conversation store wins over the argument, except that an SMS custom type on the
     * argument is carried over to it; otherwise a new MessageBean is built from the argument.
     * message must be non-null on entry, and the arguments must hold a nested "chatwindowBundle".
     */
    private void loadMessage() {
        MessageBean alreadySavedMessage = conversationStore.getMessage(message.getMsgId());
        if (alreadySavedMessage != null) {
            if ("SMS".equalsIgnoreCase(message.getCustomType())) {
                alreadySavedMessage.setType(message.getCustomType());
            }
            message = alreadySavedMessage;
        } else {
            message = new MessageBean(message);
        }
        windowId = message.getWindowId();
        domain = message.getDomain();
        chatType = message.getType();

        // For one-to-one style messages the conversation is the other party: the recipient when
        // the signed-in user sent the message, otherwise the sender.
        if (IrisUtils.isOwnMessage(message)) {
            conversationId = message.getTo();
        } else {
            conversationId = message.getFrom();
        }
        // Group chats are addressed by room id. A party address that RoomIdResolver maps to a room
        // id sends to that id; an unmapped address falls back to the window id.
        if (("groupchat".equalsIgnoreCase(chatType))) {
            String roomId = RoomIdResolver.getInstance().getRoomId(null, conversationId);
            if (roomId != null)
                conversationId = roomId;
            else {
                conversationId = message.getWindowId();
            }
        }
        Bundle bundle = getArguments().getBundle("chatwindowBundle");
        queryString = (String) bundle.get("queryString");
        actionString = (String) bundle.get("actionString");

        // A search query in the arguments makes the opening message the one scrolled to when the
        // items first arrive.
        if (!TextUtils.isEmpty(queryString)) {
            scrollToMessageId = message.getMsgId();
        }
        // Only these three group types take the message's member list, which sendMessage later
        // turns into recipient JIDs; for every other type memberList keeps its previous value.
        if (!TextUtils.isEmpty(chatType) && ("groupalias".equalsIgnoreCase(chatType) ||
                "groupalert".equalsIgnoreCase(chatType) || "groupbroadcast".equalsIgnoreCase(chatType))) {
            memberList = message.getMemberList();
        }
        // The presence address follows the same rule as updateTitle: for group chats the other
        // party of the message, otherwise its contact id. The xsiUser observer then stores the
        // user and requests presence.
        if (message != null) {
            String contactAddress = "groupchat".equalsIgnoreCase(chatType) ?
                    message.isSender() ? message.getTo() : message.getFrom() :
                    message.getContactId();
            presenceViewModel.getPresence(contactAddress).observe(this, xsiUserObserver);
        }
        // View setup waits 210 ms and is skipped when the fragment has lost its arguments or
        // activity by then. It binds the views, starts observing the window's messages and, for a
        // "join" action string, presses the join button, which only acts while the join controls
        // are visible.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getArguments() != null && getActivity() != null) {
                    setupViews(getView());
                    chatViewModel.getMessages(windowId).observe(ChatFragment.this, chatItemsObserver);

                    if (!TextUtils.isEmpty(actionString) && actionString.equalsIgnoreCase("join")) {
                        performJoinClick();
                    }
                }
            }
        }, 210);
        // These run before the delayed setup, so syncRoomState works only on conversationId and
        // the room state, never on views.
        checkPagingState();
        syncRoomState();
    }

    /**
     * Asks RoomManager to refresh the room for this conversation, with no callback, only when that
     * room is active; inactive rooms are left alone.
     */
    private void syncRoomState() {
        RoomManager roomManager = RoomManager.getInstance();
        if (roomManager.isActive(conversationId)) {
            roomManager.refresh(conversationId, (Callback) null);
        }
    }

    /**
     * Binds every view and listener on the parent's toolbar and the chat layout, then chooses
     * compose or read-only mode from chatType. It must run after loadMessage has set message,
     * chatType and conversationId, because updateTitle and the type branches read them.
     */
    public void setupViews(View rootView) {
        Bundle bundle = getArguments();
        boolean isUcFragment = false;
        if (bundle != null) {
            Bundle bundlewindow = bundle.getBundle("chatwindowBundle");
            // Arguments with fragmentId 2009 take over the parent toolbar's menu directly:
            // fragment menu callbacks are turned off, the toolbar menu is cleared and refilled
            // from main_menu, and onPrepareOptionsMenu is applied to it by hand.
            int fragmentId = bundlewindow.getInt("fragmentId", -1);
            if (fragmentId == 2009)
                isUcFragment = true;
        }
        toolbar = ((ParentTabsFragment) getParentFragment()).getToolbar();
        if (isUcFragment) {
            setHasOptionsMenu(false);
            toolbar.collapseActionView();
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
            toolbar.inflateMenu(R.menu.main_menu);
            onPrepareOptionsMenu(toolbar.getMenu());
        }
        // Toolbar menu clicks are routed to onOptionsItemSelected, so the fragment menu and the
        // toolbar menu share one handler.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setOnClickListener(this);
        subtitleView = toolbar.findViewById(R.id.toolbar_subtitle);
        subtitleView.setOnClickListener(this);
        subtitleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        sendButton = rootView.findViewById(R.id.sendMessage);
        sendButton.setOnClickListener(this);
        // Sending starts disabled; only the TextWatcher below enables it.
        sendButton.setEnabled(false);
        rootView.findViewById(R.id.voiceCommandMsg).setOnClickListener(this);
        composeView = rootView.findViewById(R.id.composeView);
        readOnlyView = rootView.findViewById(R.id.readOnlyView);
        readOnlyView.setOnClickListener(this);
        DynamicBrandingUtils.applyGradientColor(getContext(), readOnlyView, R.color.IncomingChatBalloonBackground);
        helpIcon = rootView.findViewById(R.id.help);
        IrisUtils.tintImage(helpIcon, R.color.PrimaryBackground);
        readOnlyMessage = rootView.findViewById(R.id.readOnlyMessage);
        messageInput = rootView.findViewById(R.id.messageComposeEdtText);
        DynamicBrandingUtils.applyEditTextCursorColor(messageInput, R.color.PrimaryContentText);
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        joinRoomParent = rootView.findViewById(R.id.joinRoomParent);
        joinRoomButton = rootView.findViewById(R.id.joinRoomButton);
        joinRoomButton.setTextColor(DynamicBrandingUtils.resolveColor(this.getContext(), R.color.TertiaryBackground));
        joinRoomButton.setText(R.string.join_room);
        joinRoomButton.setOnClickListener(this);

        webexJoinLayout = rootView.findViewById(R.id.webexJoinRoomLayout);
        webexJoinButton = rootView.findViewById(R.id.webexJoinRoomButton);
        webexJoinButton.setTextColor(DynamicBrandingUtils.resolveColor(this.getContext(), R.color.PrimaryButtonReverse));
        webexJoinButton.setOnClickListener(this);
        webexMeetingView = rootView.findViewById(R.id.webex_meeting);
        DynamicBrandingUtils.applyDisabledButtonBranding(getActivity(), webexJoinButton);

        // Sending stays possible only while both the feature flag and the message gateway check
        // pass.
        if (canSendMessages) {
            canSendMessages = FeatureFlags.getInstance().isWebexEnabled() && IrisUtils.isMessageGatewayValid();
        }

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString()) && canSendMessages) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });

        rootView.findViewById(R.id.list_content_view).setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.chat_listView);
        recyclerView.setBackgroundColor(DynamicBrandingUtils.resolveColor(getContext(), R.color.ChatBackground));

        broadcastIcon = this.rootView.findViewById(R.id.broadcast);

        chatItems = new ArrayList<>();
        chatAdapter = new ChatAdapter(getActivity(), chatItems, queryString, this);

        layoutManager = new WrapContentLinearLayoutManager(getHostContext());
        layoutManager.setStackFromEnd(false);
        // Adds 60 pixels of space below the last item only. The item count is read on every
        // layout, so with 12 items only position 11 gets the offset, and the space moves along as
        // the list grows.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                final int lastItem = Objects.requireNonNull(parent.getAdapter()).getItemCount() - 1;
                if (parent.getChildAdapterPosition(view) == lastItem) {
                    outRect.bottom = 60;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator() {
        });
        recyclerView.addItemDecoration(new ChatDividerDecoration(getContext(), R.drawable.chat_list_divider));
        recyclerView.setAdapter(chatAdapter);
        // Change animations are turned off and change and move durations set to zero, so the
        // full-list refreshes from setChatItems redraw rows in place without animating.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            ((SimpleItemAnimator) animator).setChangeDuration(0);
            ((SimpleItemAnimator) animator).setMoveDuration(0);
        }

        replyToView = rootView.findViewById(R.id.replyTo);
        replyToView.setTextColor(DynamicBrandingUtils.resolveColor(getContext(), R.color.PrimaryButton));

        checkPagingState();
        updateTitle(message);

        IrisUtils.tintImage(broadcastIcon, R.color.DimmedText);

        // The chat type picks the bottom area: SMS keeps compose and titles with the address, chat
        // and groupalias compose, broadcasts and alerts compose only for their sender and are
        // one-way otherwise, groupchat defers to the room state, and anything else is read-only.
        if (!TextUtils.isEmpty(chatType)) {
            Logger.info(TAG, "Chat Type " + chatType);
            if ("SMS".equalsIgnoreCase(chatType)) {
                if (null != typeIcon) {
                    typeIcon.setVisibility(View.GONE);
                }
                messageInput.setHint(R.string.new_sms_message_hint);
                titleView.setText(conversationId);
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(getString(R.string.sms_message));
            } else if (chatType.equalsIgnoreCase("chat") || chatType.equalsIgnoreCase("groupalias")) {
                readOnlyView.setVisibility(View.GONE);
                composeView.setVisibility(View.VISIBLE);
                messageInput.setHint(getString(R.string.chat_hint));
                broadcastIcon.setVisibility(View.GONE);
            } else if (chatType.equalsIgnoreCase("groupbroadcast") && !getResources()
                    .getBoolean(R.bool.disableBroadcast)) {
                // A received broadcast is one-way: compose is hidden, the banner loses its click
                // handler and help icon, and a reply link opens a private chat with the sender.
                // updateTitle, called above, has already filled displayName; when it is empty the
                // raw sender address is named.
                if (IrisUtils.isOwnMessage(message)) {
                    readOnlyView.setVisibility(View.GONE);
                    composeView.setVisibility(View.VISIBLE);
                    messageInput.setHint(getString(R.string.broadcast_hint));
                    broadcastIcon.setVisibility(View.VISIBLE);
                } else {
                    composeView.setVisibility(View.GONE);
                    readOnlyView.setVisibility(View.VISIBLE);
                    readOnlyView.setOnClickListener(null);
                    readOnlyMessage.setText(getString(R.string.one_way));
                    readOnlyMessage.setTextColor(DynamicBrandingUtils.resolveColor(readOnlyMessage.getContext(), R.color.DimmedText));
                    helpIcon.setVisibility(View.GONE);
                    if (message != null && !TextUtils.isEmpty(message.getFrom())) {
                        replyToView.setText(
                                String.format(getString(R.string.reply_to),
                                        !TextUtils.isEmpty(displayName) ?
                                                displayName : message.getFrom()));
                        replyToView.setVisibility(View.VISIBLE);
                        replyToView.setOnClickListener(this);
                    }
                }
            } else if (chatType.equalsIgnoreCase("groupalert") && !getResources().getBoolean(R.bool.disableBroadcast)) {
                // Handled like a broadcast but with no reply link.
                if (IrisUtils.isOwnMessage(message)) {
                    readOnlyView.setVisibility(View.GONE);
                    composeView.setVisibility(View.VISIBLE);
                    messageInput.setHint(getString(R.string.broadcast_hint));
                    broadcastIcon.setVisibility(View.VISIBLE);
                } else {
                    composeView.setVisibility(View.GONE);
                    readOnlyView.setVisibility(View.VISIBLE);
                    readOnlyMessage.setText(R.string.one_way);
                    readOnlyView.setOnClickListener(null);
                    readOnlyMessage.setTextColor(DynamicBrandingUtils.resolveColor(readOnlyMessage.getContext(), R.color.DimmedText));
                    helpIcon.setVisibility(View.GONE);
                }
            } else if (chatType.equalsIgnoreCase("groupchat")) {
                refreshGroupChatState();
            } else {
                // The fallback also receives groupbroadcast and groupalert when the
                // disableBroadcast resource is true, which is why these checks single them out:
                // for them the banner is not clickable and the help icon hidden, while other types
                // get a clickable banner that opens the read-only info dialog.
                composeView.setVisibility(View.GONE);
                readOnlyView.setVisibility(View.VISIBLE);
                readOnlyView.setOnClickListener(("groupbroadcast".equalsIgnoreCase(chatType)
                        || "groupalert".equalsIgnoreCase(chatType)) ? null : this);
                readOnlyMessage.setText(getString(R.string.read_only));
                readOnlyMessage.setTextColor(DynamicBrandingUtils.resolveColor(readOnlyMessage.getContext(), R.color.DimmedText));
                helpIcon.setVisibility("groupbroadcast".equalsIgnoreCase(chatType)
                        || "groupalert".equalsIgnoreCase(chatType) ? View.GONE : View.VISIBLE);
            }
        }

        // When isArcDevice is true, Enter sends the message while the send button is enabled;
        // otherwise the key event passes through to the editor.
        if (IrisUtils.isArcDevice()) {
            messageInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (sendButton.isEnabled() && keyCode == KeyEvent.KEYCODE_ENTER) {
                        sendButton.performClick();
                        return true;
                    }
                    return false;
                }
            });
            messageInput.setOnEditorActionListener(IrisUtils.createDoneActionListener(messageInput));
        }
    }

    /**
     * Only one-to-one chats show presence in the subtitle. With a network the stored presence is
     * re-rendered; without one the subtitle is hidden.
     */
    private void refreshPresenceSubtitle() {
        if (getActivity() != null && !TextUtils.isEmpty(chatType) && "chat".equalsIgnoreCase(chatType)) {
            boolean isNetworkAvailable = NetworkStatus.getInstance().isConnected(getActivity());
            if (isNetworkAvailable) {
                updatePresence(presenceBean);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds either the media menu, for the sendMedia view with its clear item hidden, or the
     * dialing menu, for the root view or the call icon. For the dialing menu the bundle stored as
     * the view's R.id.data tag is put on every item in an intent extra, which is how
     * onMenuItemClick later learns whether the call is to a room.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();

        if (v.getId() == R.id.sendMedia) {
            menu.setHeaderTitle(getString(R.string.send_media));
            inflater.inflate(R.menu.user_profile_menu, menu);
            menu.findItem(R.id.clear).setVisible(false);
        }
        Bundle data = null;
        if (v == rootView || v.getId() == R.id.action_call) {
            inflater.inflate(R.menu.dialing_service_menu, menu);
            data = (Bundle) v.getTag(R.id.data);
        }
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            if (data != null) {
                Intent intent = new Intent();
                intent.putExtra("menuItemView", data);
                menu.getItem(i).setIntent(intent);
            }
            menu.getItem(i).setOnMenuItemClickListener(this);
        }
    }

    private void checkPagingState() {
        if (pagingEnabled) {

        } else {

        }
    }

    /**
     * Resolves the other party's display name and status and writes the toolbar title and subtitle
     * for the chat type. It returns at once without an activity or while the fragment is being
     * removed; otherwise it ends by refreshing the participant subtitle, even when chatType is
     * empty or paging is on.
     */
    private void updateTitle(MessageBean msg) {
        if (getActivity() == null) {
            return;
        }

        if (isRemoving()) {
            return;
        }

        if (!TextUtils.isEmpty(chatType)) {
            String contactId;
            // A group chat takes its contact from the other party of the message; other types use
            // the contact id. SMS also tries a lookup by SMS address when the direct lookup finds
            // nothing.
            if ("groupchat".equalsIgnoreCase(chatType)) {
                contactId = msg.isSender() ? msg.getTo() : msg.getFrom();
            } else {
                contactId = msg.getContactId();
            }
            ContactBean contactBean = null;
            if (!TextUtils.isEmpty(contactId)) {
                contactBean = ContactStore.getInstance().findContact(contactId);
            }
            // When no contact is found the previous statusText is kept; SMS chats then try a
            // lookup by SMS number with the contact id.
            if (null == contactBean) {
                if (chatType.equalsIgnoreCase("SMS")) {
                    contactBean = ContactStore.getInstance().findContactBySms(msg.getContactId());
                }
            } else {
                statusText = contactBean.getProfile() != null ? contactBean.getProfile().getStatusText() : null;
            }
            // displayName is a field, so a name resolved earlier survives a later lookup that
            // finds nothing; only an empty name falls back to the raw contact id.
            if (contactBean != null)
                displayName = IrisUtils.getDbDisplayName(contactBean);
            if (TextUtils.isEmpty(displayName))
                displayName = msg.getContactId();
            if (!pagingEnabled) {
                subtitleView.setVisibility(View.GONE);

                if (chatType.equalsIgnoreCase("groupalias")) {
                    titleView.setText(getString(R.string.group_messaging));
                    subtitleView.setVisibility(View.GONE);
                } else if (chatType.equalsIgnoreCase("groupbroadcast") ||
                        chatType.equalsIgnoreCase("groupalert")) {
                    // Outgoing broadcasts are titled by reach: a recipient outside the user's
                    // domain gives the plain broadcast title, one inside it the company title. The
                    // subtitle tells whether replies are allowed, by the message's own type.
                    if (IrisUtils.isOwnMessage(msg)) {
                        if (!IrisUtils.isSameDomain(msg.getTo()))
                            titleView.setText(getString(R.string.broadcast));
                        else {
                            titleView.setText(getString(R.string.company_broadcast));
                        }
                        subtitleView.setVisibility(View.VISIBLE);
                        if (msg != null && msg.getType().equalsIgnoreCase("groupbroadcast")) {
                            subtitleView.setText(R.string.broadcast_with_reply);
                        } else {
                            subtitleView.setText(R.string.broadcast_one_way_message);
                        }
                    } else {
                        titleView.setText(displayName);
                        if (!TextUtils.isEmpty(statusText)) {
                            subtitleView.setText(statusText);
                            subtitleView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (msg.getType().equalsIgnoreCase("groupchatad")) {
                    // This case tests the message's own type rather than chatType.
                    titleView.setText(getString(R.string.group_chat));
                    subtitleView.setVisibility(View.GONE);
                } else if ("groupchat".equalsIgnoreCase(chatType)) {
                    // The room is named as the user's own when the other party of the message is
                    // the signed-in user, otherwise after the owner's display name.
                    String user = ApiService.getInstance().getUserId();
                    if (contactId.equalsIgnoreCase(user)) {
                        titleView.setText(getString(R.string.my_room));
                    } else {
                        titleView.setText(String.format(getString(R.string.others_room), displayName));
                    }
                } else {
                    titleView.setText(displayName);
                    // With no presence received yet a pending presence is rendered; once one is
                    // stored, that one is rendered instead.
                    if (presenceBean == null) {
                        setPresenceState(PresenceBean.PresenceState.PRESENCE_PENDING);
                    } else {
                        updatePresence(presenceBean);
                    }
                }
            }
        }
        updateParticipantSubtitle(msg);
    }

    // check and update the participant information to the text view
    public void updateParticipantSubtitle(MessageBean msg) {
        if (!TextUtils.isEmpty(chatType)) {
            boolean updatesubtitleforchat = false;
            String partilist = "";
            if (chatType.equalsIgnoreCase("groupalias")) {
                updatesubtitleforchat = true;
            } else if (chatType.equalsIgnoreCase("groupbroadcast") || chatType.equalsIgnoreCase("groupalert")) {
                updatesubtitleforchat = true;
                if (IrisUtils.isSameDomain(msg.getTo())) {
                    updatesubtitleforchat = false;
                } else {
                    if (!IrisUtils.isOwnMessage(msg)) {
                        updatesubtitleforchat = false;
                    }
                }
            }
            if (updatesubtitleforchat) {
                List<MemberBean> mblist = msg.getMemberList();
                // participants is cleared on each call so repeated updates do not duplicate
                // members.
                if (participants == null) {
                    participants = new ArrayList<>();
                } else {
                    participants.clear();
                }
                if (mblist != null) {
                    int count = 0;
                    for (int i = 0; i < mblist.size(); i++) {
                        String id = mblist.get(i).getContactAddress();
                        // The signed-in user is skipped. Each member is looked up directly and
                        // then by fallback, and an unknown address becomes a bare ContactBean
                        // carrying that address, so it still appears in the list.
                        if (!id.equalsIgnoreCase(ApiService.getInstance().getUserId())) {
                            String userName;
                            ContactBean contact = ContactStore.getInstance().findContact(id);
                            if (contact == null) {
                                contact = ContactStore.getInstance().findContactFallback(id);
                            }
                            if (contact == null) {
                                contact = new ContactBean();
                                contact.setContactId(id);
                                contact.setAddress(id);
                            }
                            contact.getFirstName();
                            userName = IrisUtils.formatDbName(contact, true);
                            // Only the first two names go into the text, separated by a comma,
                            // while all others are still collected. Example: members me, A, B and
                            // C give "A, B" and three participants, so remainingCount is 1 and the
                            // group_name_more_user format appends it.
                            if (count < 2) {
                                if (count > 0) {
                                    partilist += ", ";
                                }
                                if (!TextUtils.isEmpty(userName)) {
                                    partilist += userName;
                                } else {
                                    partilist += id;
                                }
                                count++;
                            }
                            participants.add(contact);

                        }
                    }
                    int remainingCount = participants.size() - 2;
                    if (remainingCount > 0) {
                        partilist = String.format(getString(R.string.group_name_more_user), partilist,
                                String.valueOf(remainingCount));
                    }
                }
            }
            // Nothing is written when the text is empty, so for other types the subtitle keeps
            // whatever updateTitle set.
            if (subtitleView != null && !TextUtils.isEmpty(partilist)) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(partilist);
                ((HomeScreenActivity) getActivity()).applyNavTextSize(subtitleView, titleView);
            }
        }
    }

    /**
     * Connectivity changes rerun the presence subtitle logic, which hides the subtitle while
     * offline.
     */
    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        refreshPresenceSubtitle();
    }

    /**
     * Replaces the adapter's whole list with the window's items. A null or empty list leaves it
     * cleared and skips scrolling and unread handling. The scroll is posted to the RecyclerView,
     * so it runs on the view's queue after this call returns.
     */
    public void setChatItems(final List<ChatItem> items) {
        if (chatAdapter != null) {
            int count = chatAdapter.getItemCount();
            chatAdapter.clearItems();
            if (items != null && items.size() > 0) {
                onChatReady();
                chatAdapter.setItems(items);
                chatAdapter.notifyDataSetChanged();
                recyclerView.post(new Runnable() {
                    public void run() {
                        scrollToTarget(items);
                    }
                });
                // The unread count of the window is set to 2 in both the store and the list
                // fragment only when the call dialog fragment exists but its dialog is not
                // showing, and the window has unread messages.
                CallDialog callDialog = (CallDialog) getActivity().getSupportFragmentManager().findFragmentByTag("calldialogfragment");

                if (getActivity() != null && !getActivity().isFinishing() && (callDialog != null) && callDialog.getDialog() != null && !callDialog.getDialog().isShowing() && message != null) {
                    if (ConversationStore.getInstance().getUnreadCount(message.getWindowId()) > 0) {
                        conversationStore.setUnreadCount(message.getWindowId(), 2);
                        ChatListFragment listFragment = (ChatListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ChatListFragment.TAG);
                        if (listFragment != null) {
                            listFragment.setUnreadCount(message.getWindowId(), 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * A pending target id scrolls to the first MessageBean with that id; the id is cleared whether
     * or not it was found, so later updates go to the bottom. Without a target, ten items scroll
     * to position 9.
     */
    private void scrollToTarget(List<ChatItem> items) {
        if (items.size() > 0) {
            if (scrollToMessageId != null) {
                int items_size = items.size();
                for (int i=0; i<items_size; i++) {
                    if (items.get(i) instanceof MessageBean) {
                        if (((MessageBean)items.get(i)).getMsgId().equals(scrollToMessageId)) {
                            chatAdapter.notifyDataSetChanged();
                            recyclerView.scrollToPosition(i);
                            break;
                        }
                    }
                }
                scrollToMessageId = null;
            } else {
                recyclerView.scrollToPosition(items.size() - 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One click handler for toolbar, list, compose and join views, dispatched by view id.
        switch (v.getId()) {

            // For rooms, when canMakeCall accepts the user, a dialing menu tagged dialRoom=true
            // lets onMenuItemClick choose voice or video; otherwise a direct call of type 1 is
            // placed. Other chats place a normal call of type 1.
            case R.id.action_call: {
                if (chatType.equalsIgnoreCase("groupchat")) {
                    if (CallManager.getInstance().canMakeCall(xsiUser)) {
                        Bundle dialRoom = new Bundle();
                        dialRoom.putBoolean("dialRoom", true);
                        IrisUtils.showContextMenuWithData(this, v, dialRoom);
                    } else {
                        CallManager.getInstance().placeCallDirect(getActivity(), xsiUser, 1);
                    }
                } else {
                    CallManager.getInstance().placeCall(getActivity(), xsiUser, 1);
                }
                break;
            }

            // Taps on these list parts clear the adapter's selection.
            case R.id.baloonRootItem:
            case R.id.incoming_root:
            case R.id.list_content_view:
            case R.id.roomInfoView:
            case R.id.timeGap:
                if (chatAdapter != null)
                    chatAdapter.clearSelection();
                break;

            case R.id.readOnlyView:
                ((ActivityNavigator) getActivity()).showInfoDialog(
                        getString(R.string.read_only_chat),
                        getString(R.string.read_only_message));
                break;

            // Requests up to five free-form recognition results in en-US; onActivityResult matches
            // request code 1234 and puts the first result into the input.
            case R.id.voiceCommandMsg:
                Logger.debug(TAG, "Onclick of Voice Icon");
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
                startActivityForResult(intent, 1234);
                break;

            case R.id.sendMediaLayout :
                IrisUtils.showContextMenu(this,v.findViewById(R.id.sendMedia));
                break;

            case R.id.sendMedia :
                Logger.debug(TAG,"Onclick of Camera Icon");
                IrisUtils.showContextMenu(this,v);
                break;

            // A body that is blank after trimming is not sent, and the input is left as it is.
            case R.id.sendMessage :
                String messageBody = messageInput.getText().toString();
                if (messageBody.trim().length() > 0)
                    sendMessage(messageBody, null);
                else {
                    Logger.debug(TAG, "Empty chat messages are ignored.");
                }
                break;

            case R.id.msgSendErrorImg :
                showResendDialog(v);
                break;

            case R.id.toolbar_subtitle :
                Logger.debug(TAG,"Onclick of toolbar Subtitle to show Participants");
                showParticipants();
                break;

            case R.id.replyTo:
                openPrivateChat();
                break;

            // Only room type 1 joins through RoomManager: the button shows joining text and a
            // progress dialog opens; success closes it, and failure also restores the join
            // controls. Other types open the room's web meeting link, or toast when none is known.
            case R.id.joinRoomButton:
                Logger.debug(TAG, "Onclick of Join Room");
                String joinRoomContactId = message.isSender() ? message.getTo() : message.getFrom();
                int roomType = RoomIdResolver.getInstance().getRoomType(joinRoomContactId);
                if (roomType == 1) {
                    joinRoomButton.setVisibility(View.VISIBLE);
                    joinRoomButton.setText(R.string.joining_room);
                    Observable joinRoomObservable = RoomManager.getInstance().joinRoom(getActivity(), joinRoomContactId, conversationId, null);
                    IrisUtils.showProgressDialog(getActivity(), "");
                    joinRoomObservable.subscribe(success -> onJoinRoomSuccess(success),
                            error -> onJoinRoomError(error));
                } else {
                    String webexUrl = RoomIdResolver.getInstance().getWebexUrl(null, joinRoomContactId);
                    if (!TextUtils.isEmpty(webexUrl)) {
                        IrisUtils.openUrlIfHandled(webexUrl);
                    } else {
                        Logger.debug(TAG, "Webex url is empty");
                        IrisUtils.showToast(getActivity(), getString(R.string.room_info_not_available), Toast.LENGTH_LONG);
                    }
                }
                break;

            // Opens the web meeting link of the other party of the message, or shows a toast when
            // there is none.
            case R.id.webexJoinRoomButton:
                Logger.debug(TAG, "Onclick of Webex Metting Room");
                String joinWebexRoomContactId = message.isSender() ? message.getTo() : message.getFrom();
                String webexUrl = RoomIdResolver.getInstance().getWebexUrl(null, joinWebexRoomContactId);
                if (!TextUtils.isEmpty(webexUrl)) {
                    IrisUtils.openUrlIfHandled(webexUrl);
                } else {
                    Logger.debug(TAG, "Webex url is empty");
                    IrisUtils.showToast(getActivity(), getString(R.string.room_info_not_available), Toast.LENGTH_LONG);
                }
                break;

            // The tapped profile view's tag carries the MessageBean whose author is opened.
            case R.id.chatProfile:
                openParticipantProfile((MessageBean) v.getTag());
                break;

            // The title opens the other party's contact, deferred to the main looper.
            case R.id.toolbar_title:
                openContactDeferred(message.isSender() ? message.getTo() : message.getFrom());
                break;
        }
    }

    /**
     * Only closes the progress dialog; no view is changed here.
     */
    private static void onJoinRoomSuccess(Object resp) throws Exception {
        IrisUtils.hideProgressDialog();
    }

    /**
     * Shows an error, closes the progress dialog and, unless the room became active anyway, hides
     * compose and puts the join button back.
     */
    private void onJoinRoomError(Object error) throws Exception {
        IrisUtils.showToast(getActivity(), getString(R.string.unable_to_process), Toast.LENGTH_LONG);
        IrisUtils.hideProgressDialog();
        if (!RoomManager.getInstance().isActive(conversationId)) {
            composeView.setVisibility(View.GONE);
            setJoinRoomVisibility(View.VISIBLE);
            joinRoomButton.setText(R.string.join_room);
        }
    }

    @Override
    public int[] getActionViewIds() {
        return new int[]{R.id.action_call};
    }

    /**
     * Sets visibility and titles of the menu items for this conversation, returning at once when
     * the menu has no call item. The base class prepares the menu between the call-item setup and
     * the per-type rules, which run afterwards and so override what it set.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        String contactId = null;
        if (("groupchat".equalsIgnoreCase(message.getType()))) {
            contactId = message.isSender() ? message.getTo() : message.getFrom();
        } else {
            contactId = message.getContactId();
        }
        int type = RoomIdResolver.getInstance().getRoomType(contactId);
        MenuItem item = menu.findItem(R.id.action_call);
        if (item == null) return;

        MenuItemCompat.setContentDescription(item, getString(R.string.call));

        if (!TextUtils.isEmpty(chatType) && chatType.equalsIgnoreCase("groupchat")) {
            item.setIcon(R.drawable.action_top_nav_call_room_icon);
            MenuItemCompat.setContentDescription(item, getString(R.string.call_room));
        }

        super.onPrepareOptionsMenu(menu);
        // Delete gets a red span over its whole title and is shown by default; an active type 1
        // room hides it again below.
        MenuItem delete = menu.findItem(R.id.delete_chat);
        SpannableString deleteString = new SpannableString(getString(R.string.delete));
        int deleteRed = DynamicBrandingUtils.resolveColor(this.getContext(), R.color.SymbolicRed);
        deleteString.setSpan(new ForegroundColorSpan(deleteRed), 0, deleteString.length(), 0);
        delete.setTitle(deleteString);
        delete.setVisible(true);
        // Items handled below that only some conversation types hide.
        for (int id : new int[]{R.id.get_new_msg, R.id.action_copy_my_room_invitation, R.id.action_email_my_room_invitation}) {
            menu.findItem(id).setVisible(true);
        }

        MenuItem viewParticipants = menu.findItem(R.id.action_view_participants);
        MenuItemCompat.setContentDescription(viewParticipants, getString(R.string.view_participants));

        MenuItem profileItem = menu.findItem(R.id.action_profile);
        profileItem.setVisible(false);
        MenuItemCompat.setContentDescription(profileItem, getString(R.string.profile));

        String userAddress = ApiService.getInstance().getUserId();
        if (!TextUtils.isEmpty(chatType)) {
            // An incoming groupchatad, with no sender or one other than the user, shows the call
            // item only if room calls are supported, plus room type 1 when isUcaasMode is true, or
            // direct-call support otherwise.
            if (chatType.equalsIgnoreCase("groupchatad") && (message.getFrom() == null ||
                    (message.getFrom() != null && !message.getFrom().equalsIgnoreCase(userAddress)))) {

                if (IrisUtils.isUcaasMode()) {
                    item.setVisible(RoomIdResolver.getInstance().supportsRoomCall(xsiUser) && type == 1);
                } else {
                    item.setVisible(RoomIdResolver.getInstance().supportsRoomCall(xsiUser) && RoomIdResolver.getInstance().supportsDirectCall(xsiUser));
                }

            } else if (chatType.equalsIgnoreCase("chat")) {
                // One-to-one chats title action_mark as join or call room depending on
                // isPresenceHiddenFor, and show it for room type 1 when isUcaasMode is true, or
                // when direct calls are supported otherwise. Profile and call items are shown,
                // video follows the video setting, and refresh and cancel are hidden.
                MenuItem joinroom = menu.findItem(R.id.action_mark);
                String callMenuName = IrisUtils.isPresenceHiddenFor(contactId) ? getString(R.string.join_room) : getString(R.string.call_room);
                joinroom.setTitle(callMenuName);

                if (IrisUtils.isUcaasMode() && type == 1 || !IrisUtils.isUcaasMode() && RoomIdResolver.getInstance().supportsDirectCall(xsiUser))
                    joinroom.setVisible(true);
                else
                    joinroom.setVisible(false);

                if (CallManager.getInstance().isVideoCallEnabled()) {
                    menu.findItem(R.id.action_video_call).setVisible(true);
                } else {
                    menu.findItem(R.id.action_video_call).setVisible(false);
                }
                menu.findItem(R.id.view_profile).setVisible(true);
                menu.findItem(R.id.get_new_msg).setVisible(false);
                menu.findItem(R.id.cancel).setVisible(false);
                item.setVisible(true);
                // Shared content appears only in full mode with the hub enabled, on the parent's
                // first tab, and with the HUB_ENABLED preference true, which is the default.
                if (IrisUtils.isFullMode() && HubManager.getInstance().isHubEnabled()) {
                    if (((ParentTabsFragment) getParentFragment()).getCurrentTab() == 0
                            && AppPreferences.getBoolean("HUB_ENABLED", true)) {

                        menu.findItem(R.id.shared_content).setVisible(true);
                    }
                }

                // action_new_broadcast serves as the room join or leave item here: type 2 always
                // reads join, type 1 reads leave while the room is active and join otherwise, and
                // any other type hides it.
                MenuItem new_broadcast = menu.findItem(R.id.action_new_broadcast);
                new_broadcast.setVisible(true);
                if (type == 2) {
                    new_broadcast.setTitle(getString(R.string.join_room));
                } else if (type == 1) {
                    Logger.debug(TAG, "MyRoom is enabled showing Join Room option");
                    String roomContactId = message.isSender() ? message.getTo() : message.getFrom();
                    String roomId = RoomIdResolver.getInstance().getRoomId(null, roomContactId);
                    if (RoomManager.getInstance().isActive(roomId)) {
                        Logger.debug(TAG, "Room is Active setting menu item name to - Leave Room");
                        new_broadcast.setTitle(getString(R.string.menu_leave_room));
                    } else {
                        Logger.debug(TAG, "Room is not Active setting menu item name to - Join Room");
                        new_broadcast.setTitle(getString(R.string.join_room));
                    }
                } else {
                    Logger.debug(TAG, "MyRoom is disabled hiding Join Room option");
                    new_broadcast.setVisible(false);
                }
            } else if (chatType.equalsIgnoreCase("groupbroadcast") || chatType.equalsIgnoreCase("groupalert")) {
                // For broadcasts and alerts, participants are listed only for own messages to
                // another domain, the profile only for received messages, and the call item is
                // hidden.
                if (!IrisUtils.isSameDomain(conversationId) && IrisUtils.isOwnMessage(message))
                    viewParticipants.setVisible(true);
                if (!IrisUtils.isOwnMessage(message))
                    menu.findItem(R.id.view_profile).setVisible(true);

                item.setVisible(false);
            } else if (chatType.equalsIgnoreCase("groupchat")) {
                item.setVisible(RoomIdResolver.getInstance().supportsRoomCall(xsiUser) && type == 1);
            } else {
                item.setVisible(true);
            }
            // This second chain runs after the first and can override it: groupalias shows
            // participants and hides the call item.
            if (chatType.equalsIgnoreCase("groupalias")) {
                viewParticipants.setVisible(true);
                item.setVisible(false);
            } else if (chatType.equalsIgnoreCase("groupchat")) {
                menu.findItem(R.id.get_new_msg).setVisible(false);
                // In the user's own room the guest join link item appears only when rooms are
                // enabled, the configuration allows guest clients, a link exists and the room is
                // type 1. In someone else's room, the call and chat items carry the owner's full
                // name when both first and last names are known.
                if (!TextUtils.isEmpty(contactId) && contactId.equalsIgnoreCase(ApiService.getInstance().getUserId())) {
                    String guestJoinLink = RoomManager.getInstance().getGuestJoinLink();
                    MenuItem copyLink = menu.findItem(R.id.action_copy_guest_join_link);
                    ConfigDetailsBean config = IrisUtils.getConfigBean();
                    if (RoomIdResolver.getInstance().isRoomsEnabled() &&
                            config.isGuestClientEnabled() && !TextUtils.isEmpty(guestJoinLink) && 1 == type) {
                        Logger.debug(TAG, "Rooms support is enabled");
                        copyLink.setVisible(true);
                    } else {
                        copyLink.setVisible(false);
                    }
                } else {
                    ContactBean cb = null;
                    if (contactId != null) {
                        cb = ContactStore.getInstance().findContact(contactId);
                        if (cb == null) {
                            cb = ContactStore.getInstance().findContactFallback(contactId);
                        }
                    }
                    menu.findItem(R.id.view_profile).setVisible(true);

                    MenuItem call = menu.findItem(R.id.menu_call);
                    if (cb != null && !TextUtils.isEmpty(cb.getFirstName()) && !TextUtils.isEmpty(cb.getLastName()))
                        call.setTitle(getString(R.string.menu_call) + " " + cb.getFirstName() + " " + cb.getLastName());
                    else
                        call.setTitle(getString(R.string.menu_call));
                    call.setVisible(true);

                    MenuItem chatMenuItem = menu.findItem(R.id.menu_chat);
                    if (cb != null && !TextUtils.isEmpty(cb.getFirstName()) && !TextUtils.isEmpty(cb.getLastName()))
                        chatMenuItem.setTitle(getString(R.string.chat) + " " + cb.getFirstName() + " " + cb.getLastName());
                    else
                        chatMenuItem.setTitle(getString(R.string.chat));
                    chatMenuItem.setVisible(true);
                }
                // An active type 1 room offers participants and leave, and hides delete.
                if (RoomManager.getInstance().isActive(conversationId) &&
                        type == 1) {
                    menu.findItem(R.id.action_view_participants).setVisible(true);
                    menu.findItem(R.id.action_leave_room).setVisible(true);
                    delete.setVisible(false);
                }
            }

            if (chatType.equalsIgnoreCase("SMS")) {
                menu.findItem(R.id.menu_sms_action_profile).setVisible(true);
            }

            // A visible call item with an icon gets an ImageView action view carrying the item's
            // id, so a tap reaches onClick as R.id.action_call. A long press places a call of type
            // 4097, directly for rooms when isUcaasMode is false; for rooms in that mode it does
            // nothing but still consumes the press.
            if (item.isVisible() && item.getIcon() != null) {
                ImageView phoneicon = new ImageView(getActivity());
                phoneicon.setId(item.getItemId());
                phoneicon.setImageDrawable(item.getIcon());
                phoneicon.setContentDescription(getString(R.string.call));
                if (!TextUtils.isEmpty(chatType) && chatType.equalsIgnoreCase("groupchat")) {
                    phoneicon.setContentDescription(getString(R.string.call_room));
                }
                item.setActionView(phoneicon);
                item.getActionView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!chatType.equalsIgnoreCase("groupchat")) {
                            CallManager.getInstance().placeCall(getActivity(), xsiUser, 4097);
                        } else if (!IrisUtils.isUcaasMode()) {
                            CallManager.getInstance().placeCallDirect(getActivity(), xsiUser, 4097);
                        }
                        return true;
                    }
                });
                item.getActionView().setOnClickListener(this);
            }
        }
    }

    @Override
    protected void setNavigationButton(boolean show, int caller, View.OnClickListener listener) {
        // The listener argument is not used; one listener is built on the first call and reused.
        // On tablets it marks the chat list as selected before popping the back stack.
        if (navigationClickListener == null) {
            navigationClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        ChatListFragment listFragment = (ChatListFragment) getActivity().getSupportFragmentManager().
                                findFragmentByTag(ChatListFragment.TAG);
                        if (listFragment != null) {
                            listFragment.setChatListSelected(true);
                        }
                    }
                    ((HomeScreenActivity) getActivity()).popBackStack(false);
                }
            };
        }

        // Tablet landscape passes -1 as the icon; other layouts pass the arrow drawable.
        if (IrisUtils.isTabletLandscape()) {
            ((HomeScreenActivity) getActivity()).setBackButton(show, navigationClickListener, -1);
        } else {
            ((HomeScreenActivity) getActivity()).setBackButton(show, navigationClickListener, R.drawable.action_top_nav_arrow);
        }
    }

    @Override
    protected boolean handleCustomMenuItem(MenuItem item) {
        return false;
    }

    @Override
    protected void onToolbarAttached(Toolbar toolbar, ToolbarMenuHost menuHost, Toolbar.OnMenuItemClickListener listener) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles toolbar and options items by id; anything unmatched goes to the base class. The
        // room actions derive the other party as the recipient when the user sent the message,
        // otherwise the sender.
        switch (item.getItemId()) {

            case R.id.action_profile:
            case R.id.view_profile:
                openContactDeferred(message.isSender() ? message.getTo() : message.getFrom());
                return true;

            case R.id.action_video_call:
                CallManager.getInstance().placeCall(getActivity(), xsiUser, 2);
                return true;

            // Records a delete event with the type and message count, removes the row from the
            // list fragment only when the store reports the window open, then leaves the screen in
            // every case.
            case R.id.delete_chat:
                if (message != null) {
                    int msgcount = conversationStore.getMessageCount(message.getWindowId());
                    Analytics.getInstance().getTracker().trackConversationDelete(message.getType(), msgcount);
                    if (ConversationStore.getInstance().isWindowOpen(message.getWindowId())) {
                        ChatListFragment listFragment = (ChatListFragment) getActivity().getSupportFragmentManager().
                                findFragmentByTag(ChatListFragment.TAG);
                        if (listFragment != null) {
                            listFragment.removeConversation(message.getWindowId());
                        }
                    }
                }
                ((HomeScreenActivity) getActivity()).popBackStack(false);
                return true;

            case R.id.get_new_msg:
                ApiService.getInstance().refreshMessages();
                return true;

            case R.id.menu_sms_action_profile:
                Logger.debug(TAG, "Onclick of menu SMS profile");
                openContactDeferred(message.getContactId());
                return true;

            case R.id.action_view_participants:
                Logger.debug(TAG, "Onclick of View Room Participants");
                showParticipants();
                return true;

            // The call goes only to a contact found directly or by fallback; when none is found
            // nothing happens. With video enabled a dialing menu with dialRoom=false lets the user
            // pick voice or video; otherwise a call of type 1 is placed to the contact.
            case R.id.menu_call:
                Logger.debug(TAG, "Onclick of Call");
                String contactId = null;
                if (chatType.equalsIgnoreCase("groupchat")) {
                    contactId = message.isSender() ? message.getTo() : message.getFrom();
                } else {
                    contactId = message.getContactId();
                }
                ContactBean cb = null;
                if (contactId != null) {
                    cb = ContactStore.getInstance().findContact(contactId);
                    if (cb == null) {
                        cb = ContactStore.getInstance().findContactFallback(contactId);
                    }
                }
                if (cb != null) {
                    if (CallManager.getInstance().isVideoCallEnabled()) {
                        Bundle dialRoom = new Bundle();
                        dialRoom.putBoolean("dialRoom", false);
                        IrisUtils.showContextMenuWithData(this, rootView, dialRoom);
                    } else {
                        CallManager.getInstance().placeCallToContact(getActivity(), cb, 1);
                    }
                }
                return true;

            case R.id.action_user:
                if (getResources().getBoolean(R.bool.isTablet)) {
                    Bundle dialogArgs = new Bundle();
                    dialogArgs.putInt("fragmentId", 2001);
                    dialogArgs.putSerializable("participantList", participants);
                    ((HomeScreenActivity) getActivity()).showCommonDialog(dialogArgs);
                } else {
                    ((HomeScreenActivity) getActivity()).openGroupMemberList(participants, null);
                }
                return true;

            // Opens a one-to-one chat with the contact's address, or with its display name when
            // the address is empty.
            case R.id.menu_chat:
                Logger.debug(TAG, "Onclick of Chat");
                contactId = null;
                if (chatType.equalsIgnoreCase("groupchat")) {
                    contactId = message.isSender() ? message.getTo() : message.getFrom();
                } else {
                    contactId = message.getContactId();
                }
                cb = null;
                if (contactId != null) {
                    cb = ContactStore.getInstance().findContact(contactId);
                    if (cb == null) {
                        cb = ContactStore.getInstance().findContactFallback(contactId);
                    }
                }
                if (cb != null) {
                    if (TextUtils.isEmpty(cb.getAddress())) {
                        openChatWith(IrisUtils.getDbDisplayName(cb));
                    } else {
                        openChatWith(cb.getAddress());
                    }
                }
                return true;

            // Same choice as the room call icon: a dialing menu when canMakeCall accepts the user,
            // otherwise a direct call of type 1.
            case R.id.action_mark:
                if (CallManager.getInstance().canMakeCall(xsiUser)) {
                    Bundle dialRoom = new Bundle();
                    dialRoom.putBoolean("dialRoom", true);
                    IrisUtils.showContextMenuWithData(this, rootView, dialRoom);
                } else {
                    CallManager.getInstance().placeCallDirect(getActivity(), xsiUser, 1);
                }
                return true;

            // Copies the guest link or toasts when none exists; the two invitation items below
            // work the same way with the user's own room link, the email variant building its
            // subject from the app name.
            case R.id.action_copy_guest_join_link:
                Logger.debug(TAG, "Onclick of copy guest join link");
                String link = RoomManager.getInstance().getGuestJoinLink();
                if (!TextUtils.isEmpty(link))
                    IrisUtils.copyToClipboard(getContext(), link);
                else
                    Toast.makeText(getContext(), getString(R.string.unable_to_process), Toast.LENGTH_SHORT).show();
                return true;

            case R.id.action_copy_my_room_invitation:
                Logger.debug(TAG, "Onclick of copy my room invitation");
                link = RoomManager.getInstance().getMyRoomLink();
                if (!TextUtils.isEmpty(link)) {
                    IrisUtils.copyToClipboard(getContext(), link);
                } else {
                    Toast.makeText(getContext(), getString(R.string.unable_to_process), Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.action_email_my_room_invitation:
                Logger.debug(TAG, "Onclick of email my room invitation");
                link = RoomManager.getInstance().getMyRoomLink();
                if (!TextUtils.isEmpty(link)) {
                    String subject = String.format(getString(R.string.myroom_invitation_subject), getString(R.string.app_full_name));
                    IrisUtils.sendEmailWithAttachment(getContext(), subject, link, null, null);
                } else {
                    Toast.makeText(getContext(), getString(R.string.unable_to_process), Toast.LENGTH_SHORT).show();
                }
                return true;

            // Leaves the room mapped from the other party; the progress dialog opened here is
            // closed elsewhere, for example by refreshGroupChatState.
            case R.id.action_leave_room:
                Logger.debug(TAG, "Onclick of Leave Room");
                String roomContactId = message.isSender() ? message.getTo() : message.getFrom();
                String roomId = RoomIdResolver.getInstance().getRoomId(null, roomContactId);
                IrisUtils.showProgressDialog(getActivity(), "");
                RoomManager.getInstance().leaveRoom(roomId, false);
                return true;

            // Type 2 opens the web meeting link. Otherwise the room id is resolved and the item
            // toggles: an active room is left, an inactive one is joined with the broadcast
            // callbacks, and an unknown room id gives a toast.
            case R.id.action_new_broadcast:
                String joinRoomContactId = message.isSender() ? message.getTo() : message.getFrom();
                int type = RoomIdResolver.getInstance().getRoomType(joinRoomContactId);
                if (type == 2) {
                    String webexUrl = RoomIdResolver.getInstance().getWebexUrl(null, joinRoomContactId);
                    if (!TextUtils.isEmpty(webexUrl)) {
                        IrisUtils.openUrlIfHandled(webexUrl);
                    } else {
                        Logger.debug(TAG, "Webex url is empty");
                        IrisUtils.showToast(getActivity(), getString(R.string.room_info_not_available), Toast.LENGTH_LONG);
                    }
                    return true;
                } else {
                    String id = RoomIdResolver.getInstance().getRoomId(null, joinRoomContactId);
                    if (RoomManager.getInstance().isActive(id)) {
                        Logger.debug(TAG, "Onclick of Leave Room from option menu");
                        IrisUtils.showProgressDialog(getActivity(), "");
                        RoomManager.getInstance().leaveRoom(id, false);
                    } else {
                        if (id != null) {
                            Logger.debug(TAG, "Onclick of Join Room from option menu");
                            Observable joinRoomObservable = RoomManager.getInstance().joinRoom(getActivity(), joinRoomContactId, id, null);
                            IrisUtils.showProgressDialog(getActivity(), "");
                            joinRoomObservable.subscribe(success -> onBroadcastJoinSuccess(success),
                                    error -> onBroadcastJoinError(error));
                        } else {
                            Logger.debug(TAG, "RoomId is null failed to Join Room");
                            IrisUtils.showToast(getActivity(), getString(R.string.room_info_not_available), Toast.LENGTH_LONG);
                        }
                    }
                }
                return true;

            case R.id.shared_content:
                if (getParentFragment() != null && getParentFragment() instanceof ParentTabsFragment)
                    ((ParentTabsFragment) getParentFragment()).selectTab(1);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static void onBroadcastJoinSuccess(Object resp) throws Exception {
        IrisUtils.hideProgressDialog();
    }

    /**
     * Mirrors onJoinRoomError: an error toast, the progress dialog closed, and the join controls
     * restored when the room for conversationId is not active.
     */
    private void onBroadcastJoinError(Object error) throws Exception {
        IrisUtils.showToast(getActivity(), getString(R.string.unable_to_process), Toast.LENGTH_LONG);

        IrisUtils.hideProgressDialog();
        if (!RoomManager.getInstance().isActive(conversationId)) {
            composeView.setVisibility(View.GONE);
            setJoinRoomVisibility(View.VISIBLE);
            joinRoomButton.setText(R.string.join_room);
        }
    }

    /**
     * A non-null presence is stored for later re-renders, while rendering runs on the UI thread
     * from the argument. With presence enabled and a network, a null presence or empty show value
     * renders offline, which also replaces the stored bean; otherwise the renderer draws it,
     * hidden while the call dialog is visible. Without presence or network the subtitle is hidden.
     */
    public void updatePresence(final PresenceBean presence) {
        if (presence != null) {
            this.presenceBean = presence;
        }
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || subtitleView == null) {
                    return;
                }
                boolean presencePresent = IrisUtils.isPresenceComponentEnabled();
                if (presencePresent && NetworkStatus.getInstance().isConnected(getActivity())) {
                    if ((presence == null) || TextUtils.isEmpty(presence.getShowValue())) {
                        setPresenceState(PresenceBean.PresenceState.PRESENCE_OFFLINE);
                        return;
                    }
                    subtitleView.setVisibility(isCallDialogVisible() ? View.GONE : View.VISIBLE);
                    PresenceRenderer.getInstance().render(subtitleView, presence, true);
                } else {
                    subtitleView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds a synthetic presence for the given state and stores it, so later refreshes re-render
     * that state until a real presence arrives. Without a network the subtitle is hidden instead.
     */
    private void setPresenceState(PresenceBean.PresenceState state) {
        boolean isNetworkAvailable = NetworkStatus.getInstance().isConnected(getActivity());

        if (isNetworkAvailable) {
            subtitleView.setVisibility(isCallDialogVisible() ? View.GONE : View.VISIBLE);
            presenceBean = new PresenceBean(PresenceRenderer.createPresenceStatus(state));
            PresenceRenderer.getInstance().render(subtitleView, presenceBean, false);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

    private void showResendDialog(View view) {
        // Expects the error icon's tag to hold the MessageBean that failed.
        final MessageBean failedMessage = (MessageBean) view.getTag();
        IrisUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.error),
                getActivity().getString(R.string.unable_to_deliver_message), getActivity().getString(R.string.try_again), getActivity().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only "try again" resends; it keeps the failed message's id, so no new
                        // UUID is generated for it.
                        if (failedMessage != null && id == DialogInterface.BUTTON_POSITIVE) {
                            sendMessage(failedMessage.getBody(), failedMessage.getMsgId());
                        }
                    }
                }
        );
    }

    /**
     * Reacts to change notifications from the store and room manager. Participant list updates are
     * ignored. Other URIs may play a sound or refresh the contact header, the menu or the join
     * button, and each of them then reloads the window's messages after 500 ms.
     */
    private class ChatObserver extends ContentObserver {

        public ChatObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, final Uri uri) {
            super.onChange(selfChange, uri);

            if (getActivity() == null) {
                return;
            }

            if (uri != null) {
                if (uri.toString().equalsIgnoreCase(getString(R.string.mucparticipantlistupdate))) {
                    return;
                } else if (IrisUtils.allowLaunchFromNative && !isHidden()) {
                    if (uri.toString().startsWith(getString(R.string.messageupdate))) {
                        IrisUtils.playNotificationSound(R.raw.receive_sound);
                    }
                }
                // Contact updates whose first path segment matches refresh the header only when
                // the contactId query parameter is the other party; a URI that merely starts with
                // the contacts string refreshes it without that check.
                final List<String> path = uri.getPathSegments();
                if (path != null && path.size() > 0 &&
                        path.get(0).equalsIgnoreCase(getString(R.string.contactsupdate))) {
                    String contactId = uri.getQueryParameter("contactId");
                    if (message != null && contactId != null && contactId.equalsIgnoreCase(
                            IrisUtils.isOwnMessage(message) ? message.getTo() : message.getFrom()) &&
                            getParentFragment() != null && getParentFragment() instanceof ParentTabsFragment) {
                        ((ParentTabsFragment) getParentFragment()).refreshContactHeader(message);

                    }
                } else if (uri.toString().startsWith(getString(R.string.contactsupdate))) {
                    if (message != null && getParentFragment() != null)
                        ((ParentTabsFragment) getParentFragment()).refreshContactHeader(message);
                } else if (uri.toString().equals(getString(R.string.vcardupdate))) {
                    refreshOptionsMenu();
                } else if (uri.toString().equals(getString(R.string.canceljoinroomupdate))) {
                    joinRoomButton.setText(R.string.join_room);
                }
            }
            IrisUtils.allowLaunchFromNative = false;

            // Posted through handler, so onDestroyView cancels it; it re-requests the window's
            // messages, and a room list update also re-evaluates the group chat controls.
            handler.postDelayed(new Runnable() {
                public void run() {
                    chatViewModel.getMessages(windowId);
                    if (uri != null && uri.toString().equalsIgnoreCase(getString(R.string.mucroomlistupdate))) {
                        refreshGroupChatState();
                    }
                }
            }, 500);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handles context menu items. dialRoom comes from the intent put on each item in
        // onCreateContextMenu and stays false without it. Voice maps to call type 1 and video to
        // 2; room calls are direct, others go through placeCall. Camera and gallery start image
        // capture, and every item is finally passed to onOptionsItemSelected.
        boolean dialRoom = false;
        Intent intent = item.getIntent();

        if (intent != null) {
            Bundle data = intent.getBundleExtra("menuItemView");
            if (data != null) {
                dialRoom = data.getBoolean("dialRoom");
            }
        }

        if (dialRoom) {
            if (item.getItemId() == R.id.video_call || item.getItemId() == R.id.voice_call) {
                Logger.debug(TAG, "Establishing voice call");
                int callType = item.getItemId() == R.id.voice_call ? 1 : 2;
                CallManager.getInstance().placeCallDirect(getActivity(), xsiUser, callType);
            }
        } else {
            if (item.getItemId() == R.id.video_call || item.getItemId() == R.id.voice_call) {
                Logger.debug(TAG, "Launching voice or video call");
                int callType = item.getItemId() == R.id.voice_call ? 1 : 2;
                CallManager.getInstance().placeCall(getActivity(), xsiUser, callType);
            }
        }
        switch (item.getItemId()) {
            case R.id.camera:
                ImageCropper.captureFromCamera(this);
                break;
            case R.id.gallery:
                ImageCropper.pickFromGallery(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshGroupChatState() {
        // Sets a group chat's bottom area from the room type and state, closes any progress dialog
        // and re-prepares the menu. Type 1 with the feature flag shows compose when the room is
        // active, syncing it, or the join button otherwise; type 2 shows the web meeting link and
        // its button; every other case is read-only.
        if ("groupchat".equalsIgnoreCase(chatType)) {
            IrisUtils.hideProgressDialog();

            String joinRoomContactId = null;
            if (("groupchat".equalsIgnoreCase(message.getType()))) {
                joinRoomContactId = message.isSender() ? message.getTo() : message.getFrom();
            } else {
                joinRoomContactId = message.getContactId();
            }
            int type = RoomIdResolver.getInstance().getRoomType(joinRoomContactId);
            String webexUrl = RoomIdResolver.getInstance().getWebexUrl(null, joinRoomContactId);

            if (type == 1 && FeatureFlags.getInstance().isWebexEnabled()) {
                webexJoinLayout.setVisibility(View.GONE);
                if (RoomManager.getInstance().isActive(conversationId)) {
                    setJoinRoomVisibility(View.GONE);
                    composeView.setVisibility(View.VISIBLE);
                    joinRoomButton.setText(R.string.join_room);
                    syncRoomState();
                    readOnlyView.setVisibility(View.GONE);
                } else {
                    composeView.setVisibility(View.GONE);
                    setJoinRoomVisibility(View.VISIBLE);
                    joinRoomButton.setVisibility(View.VISIBLE);
                    joinRoomButton.setText(R.string.join_room);
                    readOnlyView.setVisibility(View.GONE);
                }
            } else if (type == 2) {
                if (!TextUtils.isEmpty(webexUrl)) {
                    // The link is set as HTML so the text holds an anchor to the room URL; with no
                    // URL the previous text stays.
                    String url = "<a href='" + webexUrl + "'> " + getString(R.string.webex_my_personal_room) + "</a>";
                    webexMeetingView.setText(android.text.Html.fromHtml(url));
                }
                composeView.setVisibility(View.GONE);
                setJoinRoomVisibility(View.VISIBLE);
                joinRoomButton.setVisibility(View.GONE);
                webexJoinLayout.setVisibility(View.VISIBLE);
                webexJoinButton.setVisibility(View.VISIBLE);
                webexMeetingView.setVisibility(View.VISIBLE);
                readOnlyView.setVisibility(View.GONE);
            } else {
                webexJoinLayout.setVisibility(View.GONE);
                composeView.setVisibility(View.GONE);
                setJoinRoomVisibility(View.GONE);
                readOnlyView.setVisibility(View.VISIBLE);
                readOnlyMessage.setText(getString(R.string.read_only));
                readOnlyMessage.setTextColor(DynamicBrandingUtils.resolveColor(readOnlyMessage.getContext(), R.color.DimmedText));
                helpIcon.setVisibility(View.VISIBLE);
            }
            if (type == -1) {
                readOnlyView.setVisibility(View.VISIBLE);
            }
            refreshOptionsMenu();
        }
    }

    private void refreshOptionsMenu() {
        // In messaging landing mode on a phone the activity menu is invalidated so the system
        // prepares it again; otherwise the toolbar menu is re-prepared directly, once setupViews
        // has bound toolbar.
        if (getActivity() != null) {
            boolean isMessagingMode = ((HomeScreenActivity) getActivity()).getLandingPage() == DeploymentModel.TargetType.MESSAGING;
            if (isMessagingMode && !getResources().getBoolean(R.bool.isTablet)) {

                getActivity().invalidateOptionsMenu();
            } else {
                if (toolbar != null) {
                    onPrepareOptionsMenu(toolbar.getMenu());
                }
            }
        }
    }

    public void refreshItems() {
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void sendMessage(String body, String msgId) {
        // Builds the outgoing MessageBean from the shared conversation fields, hands it to
        // ApiService and clears the input. A given msgId is reused, as by the resend dialog;
        // otherwise a random UUID becomes the id.
        MessageBean msgbean = new MessageBean();
        msgbean.setTo(conversationId);
        msgbean.setType(chatType);
        msgbean.setLang(IrisUtils.getLanguage());
        msgbean.setBody(body);
        if (msgId != null) {
            msgbean.setMsgId(msgId);
        } else {
            msgbean.setMsgId(UUID.randomUUID().toString());
        }

        msgbean.setWindowId(windowId);
        // Group types carry a member list; each address becomes a JID, and a JID already in the
        // list by its equality is added only once.
        if (memberList != null) {
            ArrayList<JID> jids = new ArrayList<>();
            for (MemberBean user : memberList) {
                JID jid = new JID(user.getContactAddress());
                if (!jids.contains(jid)) {
                    jids.add(jid);
                }
            }
            msgbean.setMembers(jids);
        }

        msgbean.setDomain(domain);
        msgbean.setFrom(ApiService.getInstance().getUserId());
        msgbean.setContactId(conversationId);
        msgbean.setCreatedTs(System.currentTimeMillis());

        SendMessageRequest sendMessageRequest = new SendMessageRequest();
        sendMessageRequest.setMessage(msgbean);
        trackMessageSent(msgbean);
        ApiService.getInstance().sendMessage(sendMessageRequest);
        messageInput.setText("");
    }

    private void trackMessageSent(MessageBean message) {
        String messageType = message.getType();
        // Reports the type and the member count; without a member list the size sent is
        // Integer.MIN_VALUE rather than 0.
        int messageSize = Integer.MIN_VALUE;

        if (message.getMembers() != null) {
            messageSize = message.getMembers().size();
        }
        Analytics.getInstance().trackMessageSent(messageType, messageSize);
    }

    @Override
    public void onDestroyView() {
        // Drops all pending handler work, such as the delayed setup and the observer's reloads,
        // before the views go away, and hides the keyboard while messageInput still has a window.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        hideKeyboard();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        chatAdapter = null;
        ((HomeScreenActivity) getActivity()).makeViewsAccessible();
        super.onDestroy();
    }

    private void hideKeyboard() {
        // Any failure, such as an unbound messageInput, is logged instead of thrown.
        try {
            InputMethodManager imm = (InputMethodManager) getHostContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageInput.getApplicationWindowToken(), 0);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    private void openContactDeferred(final String contactId) {
        // openContact is posted to the main looper, so it runs after the current click or menu
        // callback returns; without a context nothing is posted.
        if (getContext() == null) {
            return;
        }

        new Handler(getContext().getMainLooper()).post(() -> openContact(contactId));
    }

    private void openContact(final String contactId) {
        // Empty ids and a fragment without an activity are ignored.
        if (!TextUtils.isEmpty(contactId) && getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("msgType", message.getType());
            bundle.putString("contactId", contactId);
            ((HomeScreenActivity) getActivity()).openContactDetails(bundle);
        }
    }


    private void openParticipantProfile(MessageBean message) {
        // For room messages the participant, when set, identifies the author, else the sender. A
        // nickname that MUCParticipant reports as a guest adds a guest display name from the
        // message's guest names. msgType comes from the open conversation, not from the tapped
        // message.
        String type = message.getType();
        String contactId;
        if (type.equalsIgnoreCase("groupchat") || type.equalsIgnoreCase("groupchatad")) {
            contactId = TextUtils.isEmpty(message.getParticipant()) ? message.getFrom() : message.getParticipant();
        } else {
            contactId = message.getFrom();
        }

        if (!TextUtils.isEmpty(contactId)) {
            Bundle bundle = new Bundle();
            bundle.putString("msgType", this.message.getType());
            bundle.putString("contactId", contactId);
            if (type.equalsIgnoreCase("groupchat") || type.equalsIgnoreCase("groupchatad")) {
                MUCParticipant mucParticipant = new MUCParticipant();
                mucParticipant.setNickname(message.getParticipant());
                if (mucParticipant.isGuest()) {
                    bundle.putString("guestDisplayName",
                            IrisUtils.combineNames(message.getGuestFirst(), message.getGuestLast()));
                }
            }
            ((HomeScreenActivity) getNavigator()).openContactDetails(bundle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The display height changes with configuration, so the keyboard threshold is recomputed.
        super.onConfigurationChanged(newConfig);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    private void openPrivateChat() {
        // Seeds a one-to-one chat with the broadcast's sender by saving an empty outgoing message,
        // then asks the activity to show it.
        MessageBean message = new MessageBean();
        message.setBody("");
        message.setFrom(ApiService.getInstance().getUserId());
        message.setTo(this.message.getFrom());
        message.setType("chat");
        message.setLang(IrisUtils.getLanguage());
        message.setCreatedTs(System.currentTimeMillis());
        message.setIsSender(true);
        ConversationStore.getInstance().saveMessage(message);
        ((HomeScreenActivity) getActivity()).showMessage(message);
    }

    @Override
    public void onResume() {
        // The presence listener is registered only while the fragment is resumed; onPause removes
        // it.
        super.onResume();
        ScfNotificationManager.getInstance().addPresenceListener(presenceListener);
    }

    @Override
    public void onPause() {
        ScfNotificationManager.getInstance().removePresenceListener(presenceListener);
        super.onPause();
    }

    /** A presence just fetched for the other party replaces the one shown. */
    private final PresenceManager.PresenceNotification presenceListener = presence -> {
        // Only notifications for the current xsiUser's id are accepted; on the UI thread the
        // presence is re-read from PresenceRenderer rather than taken from the notification.
        XsiUser user = xsiUser;
        if (user != null && presence.getContactId().equalsIgnoreCase(user.getUserId())) {
            postToUiThread(() -> {
                presenceBean = PresenceRenderer.getInstance().getPresence(presence.getContactId());
                refreshPresenceSubtitle();
            });
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int baseRequestCode;
        // Request codes above 65536 are reduced modulo 65536 before matching. Example: 66770
        // becomes 1234, the speech request; 65536 itself is not reduced.
        if(requestCode > 65536) {
            baseRequestCode = requestCode % 65536;
        }
        else {
            baseRequestCode = requestCode;
        }
        switch (baseRequestCode) {
            case 1234:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> voiceResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if ((voiceResults != null) && (voiceResults.size() > 0)) {
                        // The first (most confident) recognition result replaces the input text.
                        messageInput.setText(voiceResults.get(0));
                    }
                }
                break;
        }
    }

    private void showParticipantsFragment() {
        // Shows the room participants dialog for conversationId as a child fragment through the
        // navigator's dialog helper; dismissing it closes any progress dialog, and without a
        // navigator nothing is shown.
        Logger.debug(TAG, "Launching Participants Fragment");
        ParticipantsFragment participantsFragment = new ParticipantsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("roomId", conversationId);
        participantsFragment.setArguments(bundle);
        participantsFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                IrisUtils.hideProgressDialog();
            }
        });
        ActivityNavigator navigator = getNavigator();
        if (navigator != null)
            navigator.getDialogHelper().showFragment(participantsFragment, getChildFragmentManager(), ParticipantsFragment.TAG);
    }

    private void openChatWith(String name) {
        MessageBean message = new MessageBean();
        message.setBody("");
        message.setFrom(ApiService.getInstance().getUserId());
        message.setTo(name);
        message.setType("chat");
        message.setLang(IrisUtils.getLanguage());
        message.setCreatedTs(System.currentTimeMillis());
        message.setIsSender(true);
        ConversationStore.getInstance().saveMessage(message);
        ((HomeScreenActivity) getActivity()).showMessage(message);
    }

    public void performJoinClick() {
        // Acts only while the join controls are visible, so a "join" action on an active or
        // non-room chat does nothing.
        if (joinRoomParent.getVisibility() == View.VISIBLE) {
            joinRoomButton.callOnClick();
        }
    }

    private void setJoinRoomVisibility(int visibility) {
        joinRoomParent.setVisibility(visibility);
    }

    private void showParticipants() {
        // Broadcast-style chats list the members collected by updateParticipantSubtitle, in a
        // dialog on tablets; all other chats open the room participants fragment.
        if (chatType.equalsIgnoreCase("groupalias") || chatType.equalsIgnoreCase("groupbroadcast") ||
                chatType.equalsIgnoreCase("groupalert")) {
            if (getResources().getBoolean(R.bool.isTablet)) {
                Bundle dialogArgs = new Bundle();
                dialogArgs.putInt("fragmentId", 2001);
                dialogArgs.putSerializable("participantList", participants);
                ((HomeScreenActivity) getActivity()).showCommonDialog(dialogArgs);
            } else {
                ((HomeScreenActivity) getActivity()).openGroupMemberList(participants, null);
            }
        } else {
            showParticipantsFragment();
        }
    }

    /**
     * Watches whether the soft keyboard is shown and scrolls to the latest message when it opens.
     */
    private void subscribeKeyboardState() {
        // Created at most once per start: onStop disposes it and resets the field, and onStart
        // subscribes again. distinctUntilChanged passes only transitions, so repeated layouts with
        // the keyboard open do not scroll again.
        if (keyboardSubscription == null) {
            keyboardSubscription = Observable.<Boolean>create(source -> emitKeyboardState(source))
                    .distinctUntilChanged()
                    .subscribe(visible -> scrollOnKeyboardOpen(visible));
        }
    }

    /**
     * Emits keyboard visibility on every global layout of rootView. Example: screenHeight 2000 and
     * a visible frame of 1500 leave 500 hidden, above the 300 threshold, so TRUE is emitted.
     * Disposing the subscription removes the listener.
     */
    private void emitKeyboardState(ObservableEmitter<Boolean> source) throws Exception {
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                // keyboard is considered open when it covers more than 15% of the screen
                if (screenHeight - visibleFrame.height() > screenHeight * 0.15) {
                    source.onNext(Boolean.TRUE);
                } else {
                    source.onNext(Boolean.FALSE);
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        source.setCancellable(() -> removeKeyboardListener(listener));
    }

    private void removeKeyboardListener(ViewTreeObserver.OnGlobalLayoutListener listener) throws Exception {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Only openings scroll, and only when the adapter has items; the list smoothly scrolls to the
     * last one.
     */
    private void scrollOnKeyboardOpen(Boolean visible) throws Exception {
        if (visible) {
            if (chatAdapter != null && chatAdapter.getItemCount() > 0) {
                layoutManager.smoothScrollToPosition(recyclerView, null, chatAdapter.getItemCount() - 1);
            }
        }
    }

    public boolean isCallDialogVisible() {
        // Always false on tablets and when the activity is gone or finishing; otherwise true when
        // the call dialog fragment is found and added.
        boolean isCallDialogVisible = false;
        if (!getResources().getBoolean(R.bool.isTablet) && (getActivity() != null && !getActivity().isFinishing())) {
            Fragment fragment = getActivity().getSupportFragmentManager().
                    findFragmentByTag(CallDialogFragment.TAG);
            isCallDialogVisible = fragment == null ? false : fragment.isAdded();
        }
        return isCallDialogVisible;
    }

    final private Observer<List<ChatItem>> chatItemsObserver = new Observer() {
        @Override
        public void onChanged(@Nullable Object items) {
            // Passes the window's chat items to setChatItems.
            updateChatItems((List<ChatItem>) items);
        }

        public void updateChatItems(@Nullable List<ChatItem> items) {
            setChatItems(items);
        }
    };

    final private Observer<MessageBean> messageObserver = new Observer() {
        @Override
        public void onChanged(@Nullable Object message) {
            updateMessage((MessageBean) message);
        }

        public void updateMessage(@Nullable MessageBean message) {
            if (message != null) {
                ChatFragment.this.message = message;
                loadMessage();
            }
        }
    };

    final private Observer<XsiUser> xsiUserObserver = new Observer() {
        @Override
        public void onChanged(@Nullable Object xsiUser) {
            updateXsiUser((XsiUser) xsiUser);
        }

        public void updateXsiUser(@Nullable XsiUser xsiUser) {
            // Stores the user even when null, since the call and menu code read it, and completes
            // missing conference info before presence is requested.
            ChatFragment.this.xsiUser = xsiUser;
            IrisUtils.fillMissingConferenceInfo(xsiUser);
            // The server's presences are fetched and the contact's is shown in the subtitle.
            if (xsiUser != null) {
                ApiService.getInstance().requestPresenceInfo(new Callback<PresenceInfoResponse>() {
                    public void onResponse(Call<PresenceInfoResponse> call, Response<PresenceInfoResponse> response) {
                        updatePresence(PresenceRenderer.getInstance().getPresence(xsiUser.getUserId()));
                    }

                    // A failed request leaves the subtitle as it was.
                    public void onFailure(Call<PresenceInfoResponse> call, Throwable t) {
                    }
                });
            }
        }
    };

    public void onChatReady() {
    }
}
