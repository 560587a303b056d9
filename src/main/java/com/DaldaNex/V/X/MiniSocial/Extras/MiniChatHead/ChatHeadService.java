/*
 * Shows floating chat heads in a window overlay: one main head under the key "MainHead" plus one
 * head per user ID. onStartCommand sets everything up once. After that, local broadcasts drive it:
 * "TalkToBubbleHeads" adds a user's head or brings it forward, and "onClickListenerIntent" from
 * the notification toggles row and stack layouts. The ChatHeadManager asks the view provider for
 * each head's drawable and view, and views are cached by key. While user heads exist, a foreground
 * notification shows their count and is rebuilt on each add or remove event.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.MiniChatHead;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.NotificationCompat;

import com.DaldaNex.V.X.MiniSocial.Extras.MiniChatHead.LibraryFramework.ui.ChatHead;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;

import app.chathead.bubble.BubbleData;
import app.main.base.shared.modules.feature.chathead.drawable.BubbleDrawable;
import app.main.base.shared.modules.feature.chathead.framework.core.ChatHeadEventListener;
import app.main.base.shared.modules.feature.chathead.framework.core.ChatHeadFactory;
import app.main.base.shared.modules.feature.chathead.framework.core.ChatHeadItem;
import app.main.base.shared.modules.feature.chathead.framework.core.ChatHeadViewProvider;
import app.main.base.shared.modules.feature.chathead.framework.core.RowArrangement;
import app.main.base.shared.modules.feature.chathead.framework.core.StackArrangement;
import app.main.base.shared.modules.feature.chathead.framework.core.manager.ChatHeadManager;
import app.main.base.shared.modules.feature.chathead.framework.core.manager.WindowManagerContainer;
import app.reveal.ViewAnimator;
import app.navigation.UiHelper;

import io.reactivex.observers.DisposableObserver;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ChatHeadService
extends Service {
    /**
     * Views keyed by chat-head key: createView fills it, destroyView removes the entry and
     * detachView leaves it in place.
     */
    public final Map<String, View> viewCache = new HashMap<String, View>();
    public final IBinder mBinder = new LocalBinder();
    public NotificationManager mNotificationManager;
    public NotificationClickReceiver mBroadcastReceiver;
    public UiHelper mMultiHelperClass;
    public WindowManagerContainer windowManagerContainer;
    public BubbleDrawable MainCircularDrawable;
    public BubbleDrawable UserCircularDrawable;
    public Handler mHandler;
    public MessageReceiver mMessageReceiver;
    public ClientChatHeads mClientChatHeads;
    public MainDefaultChatHead mMainDefaultChatHead;
    public ContextThemeWrapper contextThemeWrapper;
    public ChatHeadManager<String> chatHeadManager;
    /**
     * Key of the user head that addChatHead acts on; PutUserID sets it before each add.
     */
    public String UserID;
    /**
     * URL from the latest TalkToBubbleHeads broadcast, passed to each newly created user head
     * view.
     */
    public String MainURL;
    public ViewAnimator mAnimateView;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These fields stay null when setup never ran, for example after a start with a null
        // intent, hence the checks.
        if (this.windowManagerContainer != null) {
            this.windowManagerContainer.release();
        }
        if (this.mBroadcastReceiver != null) {
            this.unregisterReceiver(this.mBroadcastReceiver);
        }
        if (this.mMessageReceiver != null) {
            this.unregisterReceiver(this.mMessageReceiver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The order matters. initVariables must run before AnalyzeSituation and initChatManager,
        // which use the helper and the manager it creates. The listeners are added after the main
        // head exists. A running service is set up once; a later start changes nothing.
        if (intent != null && this.chatHeadManager == null) {
            this.RegisterReceivers();
            this.initVariables();
            this.AnalyzeSituation();
            this.initChatManager();
            this.MainAddChatHead();
            this.initListeners();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initVariables() {
        this.mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        this.mMultiHelperClass = new UiHelper(this);
        this.windowManagerContainer = new WindowManagerContainer(this);
        // Chat-head layouts are inflated through this themed wrapper rather than the bare service
        // context.
        this.contextThemeWrapper = new ContextThemeWrapper(this, 2131951915);
        this.chatHeadManager = new ChatHeadManager<>(this, this.windowManagerContainer);
        // Main-looper handler, so the delayed animation and toggle callbacks run on the UI thread.
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mAnimateView = new ViewAnimator(this);
        this.UserCircularDrawable = new BubbleDrawable(this);
        this.MainCircularDrawable = new BubbleDrawable(this);
    }

    private void RegisterReceivers() {
        this.mMessageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TalkToBubbleHeads");
        intentFilter.addAction("RefreshViewOnBubbleChat");
        this.registerLocalReceiver(this.mMessageReceiver, intentFilter);
        // Receives the broadcast sent when the foreground notification is tapped.
        this.mBroadcastReceiver = new NotificationClickReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addCategory("android.intent.category.DEFAULT");
        intentFilter2.addAction("onClickListenerIntent");
        this.registerLocalReceiver(this.mBroadcastReceiver, intentFilter2);
    }

    // The flag exists from API 33; before that the sender must hold the manifest's signature
    // permission, which only apps signed with this app's key get.
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter, this.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void AnalyzeSituation() {
        // Only a false value acts: the service stops itself, which leads to onDestroy; errors and
        // completion do nothing.
        this.mMultiHelperClass.checkInternetConnection().subscribe(new DisposableObserver<Boolean>(){

            @Override
            public void onNext(Boolean isConnected) {
                String string = "CheckConnection() : onNext - " + isConnected;
                if (!isConnected.booleanValue()) {
                    ChatHeadService.this.stopService(new Intent(ChatHeadService.this, ChatHeadService.class));
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void initChatManager() {
        this.chatHeadManager.setFactory(new ChatHeadFactory(this.getApplicationContext()));
        this.chatHeadManager.setViewProvider(new ChatHeadViewProvider<String>(){

            @Override
            public Drawable getDrawable(String key) {
                return ChatHeadService.this.getChatHeadDrawable(key);
            }

            @Override
            public View createView(String key, ChatHead<?> chatHead, ViewGroup parent) {
                View v;
                String string = "ChatHead() - " + key;
                // A cached view is reused, so reattaching a detached head skips inflation and
                // setup.
                if ((v = (View)ChatHeadService.this.viewCache.get(key)) == null) {
                    if (key.equals("MainHead")) {
                        v = LayoutInflater.from(ChatHeadService.this.contextThemeWrapper).inflate(2131558558, parent, false);
                        // Each creation replaces this field, so it holds only the most recently
                        // created helper.
                        ChatHeadService.this.mMainDefaultChatHead = new MainDefaultChatHead(ChatHeadService.this.getApplicationContext(), ChatHeadService.this);
                        ChatHeadService.this.mMainDefaultChatHead.onViewCreated(v);
                        ChatHeadService.this.viewCache.put(key, v);
                    } else {
                        v = LayoutInflater.from(ChatHeadService.this.contextThemeWrapper).inflate(2131558559, parent, false);
                        ChatHeadService.this.mClientChatHeads = new ClientChatHeads(ChatHeadService.this.getApplicationContext(), ChatHeadService.this);
                        // The head is built from MainURL and UserID as they stand now, which is
                        // why PutUserID runs before addChatHead.
                        ChatHeadService.this.mClientChatHeads.setupChatHead(v, key, ChatHeadService.this.MainURL, ChatHeadService.this.UserID, chatHead);
                        ChatHeadService.this.viewCache.put(key, v);
                    }
                }
                // Added to the parent whether cached or new, since detachView removed it from the
                // parent but kept it cached.
                parent.addView(v);
                return v;
            }

            @Override
            public void destroyView(String key, ChatHead<? extends Serializable> chatHead, ViewGroup parent) {
                // Dropping the cache entry makes a later createView for this key inflate afresh.
                View v = (View)ChatHeadService.this.viewCache.get(key);
                if (v != null) {
                    ChatHeadService.this.viewCache.remove(key);
                    parent.removeView(v);
                }
            }

            @Override
            public void detachView(String key, ChatHead<? extends Serializable> chatHead, ViewGroup parent) {
                View v = (View)ChatHeadService.this.viewCache.get(key);
                if (v != null) {
                    parent.removeView(v);
                }
            }
        });
    }

    private void initListeners() {
        // Heads start in row layout.
        this.chatHeadManager.setArrangement(RowArrangement.class, null);
        this.chatHeadManager.addListener(new ChatHeadEventListener(){

            @Override
            public void onChatHeadAdded(Object key) {
                // Adding or removing a user head rebuilds the notification with the new count.
                if (!key.equals("MainHead")) {
                    ChatHeadService.this.StartServiceAgain();
                }
            }

            @Override
            public void onChatHeadRemoved(Object key, boolean shouldClose) {
                if (!key.equals("MainHead")) {
                    ChatHeadService.this.StartServiceAgain();
                }
                // With only the main head left in stack layout, foreground ends and the layout
                // goes back to row; with no heads left, foreground simply ends.
                if (ChatHeadService.this.chatHeadManager.getChatHeads().size() == 1 && ChatHeadService.this.chatHeadManager.getArrangement() instanceof StackArrangement) {
                    ChatHeadService.this.stopForeground(true);
                    ChatHeadService.this.toggleArrangement();
                } else if (ChatHeadService.this.chatHeadManager.getChatHeads().size() == 0) {
                    ChatHeadService.this.stopForeground(true);
                }
            }

            @Override
            public void onChatHeadSelected(ChatHead chatHead) {
            }

            @Override
            public void onChatHeadsSwapped(ChatHeadItem oldChatHeadItem, ChatHeadItem newChatHeadItem) {
            }

            @Override
            public void onChatHeadMoved(ChatHead chatHead) {
            }
        });
    }

    private void StartServiceAgain() {
        // The notification counts the open chat heads without the main head
        if (this.chatHeadManager.getChatHeads().size() - 1 > 0) {
            // The previous foreground notification is dropped before a new one is posted under a
            // new id.
            this.stopForeground(true);
            Intent broadcastIntent = new Intent("onClickListenerIntent");
            // Tapping the notification sends onClickListenerIntent, which
            // NotificationClickReceiver turns into a layout toggle.
            PendingIntent broadcastPendingIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "MiniSocialChatHead_ID");
            notificationBuilder.setContentTitle(this.getString(2131886111));
            // E.g. the main head plus two user heads gives "2 " followed by the string resource.
            notificationBuilder.setContentText((this.chatHeadManager.getChatHeads().size() - 1) + " " + this.getString(2131886273));
            notificationBuilder.setContentIntent(broadcastPendingIntent);
            notificationBuilder.setColor(Color.parseColor("#ff3b5998"));
            notificationBuilder.setSmallIcon(2131231021);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // IMPORTANCE_NONE, no sound and no badge keep the notification quiet; the channel
                // is created only if it does not exist yet.
                NotificationChannel notificationChannel = new NotificationChannel("MiniSocialChatHead_ID", "MiniSocialChatHead", NotificationManager.IMPORTANCE_NONE);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationChannel.setSound(null, null);
                notificationChannel.setShowBadge(false);
                if (this.mNotificationManager.getNotificationChannel("MiniSocialChatHead_ID") == null) {
                    this.mNotificationManager.createNotificationChannel(notificationChannel);
                }
            } else {
                // Before Android O there are no channels, so quietness is set on the builder
                // instead.
                notificationBuilder.setDefaults(0).setSound(null).setPriority(NotificationCompat.PRIORITY_LOW);
            }
            // The id is the current time in milliseconds mod 11000, so it falls in 0 to 10999.
            this.startForeground((int)(System.currentTimeMillis() % 11000L), notificationBuilder.build());
        }
    }

    public void MainAddChatHead() {
        String string = "MainAddChatHead - " + this.chatHeadManager.hasChatHead("MainHead");
        // Guarded so repeated calls add and attach the main head only once.
        if (!this.chatHeadManager.hasChatHead("MainHead")) {
            this.chatHeadManager.addChatHead("MainHead", true, true);
            this.chatHeadManager.attachChatHead(this.chatHeadManager.getChatHead("MainHead"));
        }
    }

    private Drawable getChatHeadDrawable(String key) {
        // The main head uses one shared drawable and all user heads share another; each call
        // replaces its bubble data with the current theme colours.
        if (key.equals("MainHead")) {
            this.MainCircularDrawable.setBubbleData(new BubbleData(this.mMultiHelperClass.vectorToBitmap(this, 2131231047, MainActivity.textColor), Color.parseColor(MainActivity.backgroundColor), true));
            return this.MainCircularDrawable;
        }
        this.UserCircularDrawable.setBubbleData(new BubbleData(this.mMultiHelperClass.vectorToBitmap(this, 2131230926, MainActivity.textColor), Color.parseColor(MainActivity.backgroundColor), true));
        return this.UserCircularDrawable;
    }

    public void addChatHead(boolean FromBubbleInside) {
        String string = "addChatHead FromBubbleInside - " + FromBubbleInside;
        String string2 = "chatHeadManager.CheckChatHeadExist(UserID) - " + this.chatHeadManager.hasChatHead(this.UserID);
        String string3 = "chatHeadManager.UserID - " + this.UserID;
        // A new user head is added after making sure the main head exists. From a broadcast
        // (false) the layout toggles; from inside the bubble UI the head is only brought to front.
        if (!this.chatHeadManager.hasChatHead(this.UserID)) {
            this.MainAddChatHead();
            this.chatHeadManager.addChatHead(String.valueOf(this.UserID), false, true);
            this.chatHeadManager.attachChatHead(this.chatHeadManager.getChatHead(String.valueOf(this.UserID)));
            if (FromBubbleInside) {
                this.chatHeadManager.bringToFront(this.UserID);
            } else {
                this.toggleArrangement();
            }
        } else {
            // For an existing head the same choice applies, and it is brought to front either way.
            if (!FromBubbleInside) {
                this.toggleArrangement();
            }
            this.chatHeadManager.bringToFront(this.UserID);
        }
    }

    public void RemoveChatBubbleWithAnimation() {
        // Two 300 ms steps on the main thread: fade the container out, then make it visible, fade
        // it in over 10 ms and remove every head.
        this.mHandler.postDelayed(() -> {
            this.mAnimateView.animateIn(this.windowManagerContainer.getContainerView(), animation.AnimationTypes.Type.FADE_OUT, 300);
            this.mHandler.postDelayed(() -> {
                this.windowManagerContainer.getContainerView().setVisibility(View.VISIBLE);
                this.mAnimateView.animateInVisible(this.windowManagerContainer.getContainerView(), animation.AnimationTypes.Type.FADE_IN, 10);
                this.removeAllChatHeads();
            }, 300L);
        }, 300L);
    }

    public void PutUserID(String whichURL, String MiniCompleteURL) {
        String string = "PutUserID WhichURL - " + whichURL;
        String string2 = "PutUserID URL - " + MiniCompleteURL;
        this.MainURL = MiniCompleteURL;
        // Both known sources extract the ID the same way; any other value updates MainURL but
        // keeps the previous UserID.
        if (whichURL.equals("MessageChatList")) {
            this.UserID = this.mMultiHelperClass.extractFacebookId(MiniCompleteURL);
        } else if (whichURL.equals("ChatBuddyList")) {
            this.UserID = this.mMultiHelperClass.extractFacebookId(MiniCompleteURL);
        }
        String string3 = "Extracted UserID: " + this.UserID;
    }

    private void removeAllChatHeads() {
        this.UserID = "";
        this.chatHeadManager.removeAll(false, false);
    }

    public void toggleArrangement() {
        // Row becomes stack; stack or any other arrangement becomes row.
        if (this.chatHeadManager.getArrangement() instanceof RowArrangement) {
            this.chatHeadManager.setArrangement(StackArrangement.class, null);
        } else {
            this.chatHeadManager.setArrangement(RowArrangement.class, null);
        }
    }

    /**
     * Returned by onBind; it declares no members of its own.
     */
    public static class LocalBinder
    extends Binder {
    }

    public class NotificationClickReceiver
    extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("onClickListenerIntent".equals(intent.getAction())) {
                // The toggle runs 500 ms later on the main looper.
                ChatHeadService.this.mHandler.postDelayed(() -> ChatHeadService.this.toggleArrangement(), 500L);
            }
        }
    }

    public class MessageReceiver
    extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("TalkToBubbleHeads".equals(intent.getAction())) {
                // Order matters: the main head first, then the ID and URL, then the user head that
                // reads them. A missing IDWrapper extra makes requireNonNull throw.
                ChatHeadService.this.MainAddChatHead();
                ChatHeadService.this.PutUserID(Objects.requireNonNull(intent.getStringExtra("IDWrapper")), intent.getStringExtra("MiniServiceUrl"));
                ChatHeadService.this.addChatHead(false);
            }
        }
    }
}
