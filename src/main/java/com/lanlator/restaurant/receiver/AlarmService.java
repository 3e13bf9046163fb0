/*
 * Keeps a Netty push connection online for the signed-in alias and turns each push into alerts on
 * the device. The connection listener wraps a push as a JpushBean and reposts it through EventBus.
 * onGetMessage then handles it on the main thread: it drops duplicates, posts a notification,
 * plays a SoundPool cue, refreshes order lists, shows pre-order dialogs or starts auto-printing. A
 * Timer repeats a reminder cue while new orders remain, and AlarmServiceEvent messages change its
 * period, snooze or resume it, or update the ongoing summary notification. The static NT_AUDIO,
 * NT_VIBRATE and IS_SNOOZE flags gate every cue.
 */
package com.lanlator.restaurant.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.lanlator.restaurant.App;
import com.lanlator.restaurant.CommonUtil;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.MainActivity;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.ExceptionHandler;
import com.lanlator.restaurant.base.VbeApi;
import com.lanlator.restaurant.entity.JpushBean;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.PushTimeBean;
import com.lanlator.restaurant.event.AlarmServiceEvent;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.event.RefreshDoOrderEvent;
import com.lanlator.restaurant.event.RefreshNewOrderEvent;
import com.lanlator.restaurant.printer.PrintHelper;
import com.lanlator.restaurant.ui.dialog.TimeDialog;
import com.lanlator.restaurant.ui.dialog.TimeNomalDialog;
import com.lanlator.restaurant.util.MyLog;
import com.lanlator.restaurant.util.TargetSDKUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.netty.client.api.ConnectionManager;
import com.netty.client.api.NettyConnectionClient;
import com.netty.client.api.listener.IBindingListener;
import com.netty.client.api.listener.IConnectionListener;
import com.netty.client.api.listener.IOnlineListener;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NetUtil;
import com.vbes.util.NotifyUtil;
import com.vbes.util.VbeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import sg.wormwood.apps.dec.netty.server.protoc.DecPushProtoc;

/**
 * 提示音
 */
public class AlarmService extends Service {
    /**
     * Built in initSound with up to three streams; it holds the five cue samples, and onDestroy
     * releases it.
     */
    private SoundPool soundPool;

    /**
     * SoundPool sample IDs, where 0 means not loaded, so each play method checks for a value above
     * 0 before playing; onDestroy sets them back to 0.
     */
    private int soundNewId = 0;
    private int soundRepeatId = 0;
    private int cancelOrderId = 0;
    private int soundDing = 0;
    private int soundyu = 0;

    /**
     * Channel for per-push notifications, at default importance with vibration taken from
     * NT_VIBRATE.
     */
    private final String channelId = "res_vbe";

    /**
     * Low-importance channel without vibration, used only by the ongoing summary notification.
     */
    private final String channelLong = "vbe_long";
    //通知栏
    // 通知操作助手类
    private NotifyUtil notifyUtil;
    private NotifyUtil notifyUtilLong;
    /**
     * Public static gates read by the play methods and createNotification; snooze clears the first
     * two and resume reloads them from Prefs.
     */
    public static boolean NT_AUDIO = false;
    public static boolean NT_VIBRATE = false;
    public static boolean IS_SNOOZE = false;
    public static boolean IS_SPAM = false;

    //重连接计数
    private int rebound = 0;
    //NEW订单数
    private int newOrder = 0;

    /**
     * Total order count shown next to newOrder in the summary notification; both come from an
     * AlarmServiceEvent of type 1.
     */
    private int allOfOrder = 0;

    /**
     * Keys of pushes already handled, formed as message id plus type, so a push delivered twice
     * only alerts once.
     */
    private final Set<String> msgIds;

    /**
     * Interval in milliseconds between reminder cues; onCreate and type-3 events replace it with a
     * perArrays entry, and 0 means no timer.
     */
    private long period = 5 * 60 * 1000;
    /**
     * Reminder intervals picked by index 0–8; index 0 gives 0 and turns reminders off, index 6
     * gives 180000 ms (three minutes).
     */
    private long[] perArrays = new long[]{0, 30 * 1000, 60 * 1000, 90 * 1000, 120 * 1000, 150 * 1000, 180 * 1000, 240 * 1000, 300 * 1000};

    /**
     * Only one Timer exists at a time: initTask creates it only while this is null, and every
     * cancel also nulls it.
     */
    private Timer timer;
    private VbeApi api;

    private NettyConnectionClient nettyClient;

    int numLine = 3;
    int ee = 1;

    public AlarmService() {
        msgIds = new HashSet<>();
    }

    /**
     * Returns null, so the service cannot be bound and is only used as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read before the channels are built because the order channel's vibration is fixed from
        // NT_VIBRATE at creation.
        NT_AUDIO = Prefs.getBoolean("nt_audio", true);
        NT_VIBRATE = Prefs.getBoolean("nt_vibrate", true);
        NotifyUtil.Builder builder = new NotifyUtil.Builder(this.getApplicationContext());
        NotifyUtil.Builder layonceBuilder = new NotifyUtil.Builder(this.getApplicationContext());
        builder.setChannelName("Order Notification").setChannelId(channelId);
        layonceBuilder.setChannelName("Order Indicator").setChannelId(channelLong);
        // On Android 8.0 and later both channels are created with their own importance and
        // vibration; on older versions the builders get only names and IDs.
        if (Build.VERSION.SDK_INT >= 26) { //8.0新特性
            NotificationChannel channel = new NotificationChannel(channelId, "Order Notification", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(NT_VIBRATE);
            channel.enableLights(true);
            NotificationChannel channelOnce = new NotificationChannel(channelLong, "Order Indicator", NotificationManager.IMPORTANCE_LOW);
            channelOnce.enableVibration(false);
            builder.setChannel(channel);
            layonceBuilder.setChannel(channelOnce);
        }
        notifyUtil = builder.build();
        notifyUtilLong = layonceBuilder.build();

        // Connects to Config.NETTY_HOST() on port 9000, with the heartbeat from Prefs
        // ("HeartbeatInterval", 60 s by default), and goes online at once.
        nettyClient = new NettyConnectionClient(this.getApplicationContext(), getString(R.string.netty_key));
        nettyClient.setHostPost(Config.NETTY_HOST(), 9000);
        nettyClient.setHeartbeatPeriod(Prefs.getLong("HeartbeatInterval", 60 * 1000L));
        nettyClient.setDebug(false);
        nettyClient.online();
        MyLog.ii("注册-" + getString(R.string.netty_key) + "--"+"NETTY_HOST-"+Config.NETTY_HOST()+"--NETTY_PORT-"+9000+"--USER_HEARTBEAT-"+Prefs.getLong("HeartbeatInterval", 60 * 1000L));
        // Going online leads to binding: on SUCCESS the stored USER_JPUSHALIAS is bound to the
        // device, and on FAILED the client registers again.
        ConnectionManager.setOnlineListener(new IOnlineListener() {  //上线监听器
            @Override
            public void receive(DecPushProtoc.ResultCode resultCode) {
                switch (resultCode) {
                    case SUCCESS:
                        MyLog.ii("上线成功=" + Prefs.getString("USER_JPUSHALIAS", ""));
                        nettyClient.bindingAliasToDevice(Prefs.getString("USER_JPUSHALIAS", ""));
                        break;
                    case FAILED:
                        nettyClient.reRegister();
                        MyLog.ii("上线失败=" + Prefs.getString("USER_JPUSHALIAS", ""));
                        VbeUtil.toastShortMessage(getApplicationContext(), "上线失败，重新注册中...");
                        break;
                }
            }
        });

        // A failed binding is retried with the same alias while rebound is under 3; after that
        // each failure re-registers. Example: failures one to three rebind as rebound goes 0 to 3,
        // and the fourth calls reRegister. Only onDestroy resets the count.
        ConnectionManager.setBindingListener(new IBindingListener() {
            @Override
            public void receive(DecPushProtoc.ResultCode resultCode) {
                switch (resultCode) {
                    case SUCCESS:
                        MyLog.ii("绑定成功=" + resultCode);
                        break;
                    case FAILED:
                        MyLog.ii("绑定失败=" + resultCode);
                        if (rebound < 3) {
                            nettyClient.bindingAliasToDevice(Prefs.getString("USER_JPUSHALIAS", ""));
                            rebound += 1;
                        } else {
                            nettyClient.reRegister();
                        }
                        break;
                }
            }
        });

        /**
         * 注册消息监听器
         */
        ConnectionManager.addConnectionListener(new IConnectionListener() {
            @Override
            public void receive(DecPushProtoc.PushMessage pushMessage) {
                // This block only logs the push as JSON; it has its own try so a logging failure
                // cannot stop the dispatch below.
                try {
                    JSONObject zeroObject = new JSONObject();
                    zeroObject.put("msgId", pushMessage.getMsgId());
                    zeroObject.put("messageType", pushMessage.getMessageType());
                    zeroObject.put("content", pushMessage.getContent().toString("utf-8"));
                    Log.i("Netty", "推送消息：" + zeroObject);
                } catch (Exception e)

                {
                    e.printStackTrace();
                }
                // The bean's id is the push msgId and its type is the numeric message type as a
                // string; those two form the duplicate key in onGetMessage.
                try {
                    JpushBean push = new JpushBean();
                    push.set_id(pushMessage.getMsgId());
                    push.setType(pushMessage.getMessageType() + "");
                    // Type 103 carries a PushTimeBean as JSON in its content and gets a fixed
                    // Chinese content text; every other type keeps its raw UTF-8 content as the
                    // text.
                    if (pushMessage.getMessageType() == 103) {
                        push.setTitle(pushMessage.getTitle());
                        push.setContent("你有新订单了");
                        PushTimeBean bean = null;
                        try {
                            bean = new Gson().fromJson(pushMessage.getContent().toString("utf-8"), PushTimeBean.class);
                        } catch (Exception e) {
                            // Unparsable content still yields a PushTimeBean, so the 103 handling
                            // in onGetMessage always receives an extra.
                            bean = new PushTimeBean("", "", false);
                        }
                        push.setExtra(bean);
                    } else {
                        push.setContent(pushMessage.getContent().toString("utf-8"));
                    }
                    // The message is reposted through EventBus so that onGetMessage handles it on
                    // the main thread, where sounds, notifications and dialogs are driven. It is
                    // built and posted there too: its texts are static, so a push arriving before
                    // the last one is handled would otherwise overwrite them.
                    new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new EventMessage(pushMessage.getMessageType() + "", EventMessage.pushToOrderService, new Gson().toJson(push))));
                } catch (
                        Exception e) {
                    e.printStackTrace();
                    ExceptionHandler.log("推送通知解析出错", e);
                }


            }
        });
        // The guard prevents EventBus from throwing when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Default index 6 gives a three-minute reminder period when the user has never chosen one.
        int defaultIndex = Prefs.getInt("noti_frequency", 6);
        period = perArrays[defaultIndex];
        // The repeat timer does not start here; it starts from the sound load callback set in
        // initSound.
        initSound();
        Log.i("-----period----", "update: " + period);
        api = new VbeApi(Config.getServerUrl());


    }

    /**
     * Android 15 calls this when a time-limited foreground service runs past its allowance, and on
     * that version the service stops itself.
     */
    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        if (TargetSDKUtil.isAndroid15()) {
            stopSelf();
        }
    }

    float volumnRatio = 1;

    /**
     * Any IOException while opening assets is logged, and the sounds that failed keep ID 0, so
     * their play methods do nothing. Any other failure while building the pool is caught by the
     * outer handler.
     */
    private void initSound() {
        try {
            SoundPool.Builder builder = new SoundPool.Builder();//新建SoundPool.Builder对象
            // 传入最多播放音频数量,
            builder.setMaxStreams(3);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适属性
            attrBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
            attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);

            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
            try {
                // The stored country code is used, or the bundled R.string.country when none is
                // stored; only "VN" picks the Vietnamese assets.
                String userCountryCode = VbeUtil.isNullOrEmpty(Prefs.getString("USER_COUNTRYCODE", "")) ? getString(R.string.country) : Prefs.getString("USER_COUNTRYCODE", "");
                if (userCountryCode.equals("VN")) {
                    soundNewId = soundPool.load(getAssets().openFd("new_order_vn.mp3"), 1);
                    soundRepeatId = soundPool.load(getAssets().openFd("repeat_order_vn.mp3"), 1);
                    cancelOrderId = soundPool.load(getAssets().openFd("cancel_order_vn.mp3"), 1);
                    soundDing = soundPool.load(getAssets().openFd("dingzuo_voice_vn.mp3"), 1);
                    soundyu = soundPool.load(getAssets().openFd("yuyue_voice_vn.mp3"), 1);


                } else {
                    soundNewId = soundPool.load(getAssets().openFd("new_order1.mp3"), 1);
                    soundRepeatId = soundPool.load(getAssets().openFd("repeat_order1.mp3"), 1);
                    cancelOrderId = soundPool.load(getAssets().openFd("cancel_order.mp3"), 1);
                    soundDing = soundPool.load(getAssets().openFd("dingzuo_voice_new.mp3"), 1);
                    soundyu = soundPool.load(getAssets().openFd("yuyue_voice.mp3"), 1);
                }


            } catch (IOException e) {
                ExceptionHandler.log("soundPool.load", e);
            }
            // This fires once for each loaded sample, so up to five times, but initTask's null
            // check means only the first call creates the timer.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                    initTask();

                }
            });
        } catch (Exception e) {
            ExceptionHandler.log("OrderService.initSound", e);
        }

    }

    /**
     * Fixed-delay schedule: the first run is one period after start, and each later run comes one
     * period after the previous one. The task runs on the Timer thread, not the main thread.
     */
    private void initTask() {
        if (timer == null && period > 0) {
            timer = new Timer();
            // 延时delay个milliseconds后，第一次在Timer中执行指定的任务task；以后每次在前一次执行的基础上延迟一个delay再执行
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new RefreshNewOrderEvent());
                    // The cue repeats only while the last type-1 AlarmServiceEvent reported new
                    // orders and the repeat sample loaded.
                    if (newOrder > 0 && soundRepeatId > 0) {
                        playRepeatOrder();
                    }
                }
            }, period, period);
        }
    }

    /**
     * The message type doubles as the notification ID and PendingIntent request code. A new push
     * of the same type replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes the
     * "MsgType" extra MainActivity receives.
     */
    private void createNotification(int id, String title, String msg) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("MsgType", id);
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0新特性
            builder.setChannelId(channelId);
        }
        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setAutoCancel(true);
        builder.setShowWhen(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The notification itself is silent because the audible cue is played through SoundPool by
        // onGetMessage.
        builder.setSound(null);
        builder.setDefaults(16);
        // The pattern alternates 300 ms waits and 300 ms vibrations; it is added only while
        // NT_VIBRATE is on, which snooze turns off.
        if (NT_VIBRATE) {
            builder.setVibrate(new long[]{300, 300, 300, 300});
        }
        notifyUtil.createNotification(id, builder.build());
    }

    /**
     * Shows the ongoing summary as notification 1 on the low-importance channel, with the
     * service_notification text filled with newOrder and then allOfOrder. FLAG_CANCEL_CURRENT
     * replaces any earlier PendingIntent for request code 0.
     */
    private void createOnceNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelLong);
        }
        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(String.format(getString(R.string.service_notification), newOrder, allOfOrder));
        builder.setOngoing(true);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        notifyUtilLong.createNotification(1, builder.build());
    }

    /**
     * 新订单音
     */
    public void playNewOrder() {
        // Every play method applies the same three checks: sample loaded, audio enabled, not
        // snoozed. The call plays once at full volume with priority 3, no loop and normal rate.
        if (soundNewId > 0 && NT_AUDIO && !IS_SNOOZE) {
            soundPool.play(soundNewId, 1.0F, 1.0F, 3, 0, 1);
        }
    }


    public void playNewDing() {
        if (soundDing > 0 && NT_AUDIO && !IS_SNOOZE) {
            soundPool.play(soundDing, 1.0F, 1.0F, 3, 0, 1);
        }
    }


    public void playNewYu() {
        if (soundyu > 0 && NT_AUDIO && !IS_SNOOZE) {
            soundPool.play(soundyu, 1.0F, 1.0F, 3, 0, 1);
        }
    }


    /**
     * 循环音
     */
    public void playRepeatOrder() {
        if (soundRepeatId > 0 && NT_AUDIO && !IS_SNOOZE) {
            soundPool.play(soundRepeatId, 1.0F, 1.0F, 3, 0, 1);
        }
    }

    /**
     * 取消提示音
     */
    public void playCancelOrder() {
        if (cancelOrderId > 0 && NT_AUDIO && !IS_SNOOZE) {
            soundPool.play(cancelOrderId, 1.0F, 1.0F, 3, 0, 1);
        }
    }


    /**
     * Tears down in reverse: it unregisters from EventBus, clears the per-push notifications, goes
     * offline, releases the pool and cancels the timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Zeroing the IDs makes any later play call skip the released pool.
        notifyUtil.cancelAll();
        rebound = 0;
        soundRepeatId = 0;
        soundNewId = 0;
        soundDing = 0;
        soundyu = 0;

        cancelOrderId = 0;
        if (nettyClient != null)
            nettyClient.offline();
        if (soundPool != null)
            soundPool.release();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 刷新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(AlarmServiceEvent event) {
        // Type 1 updates the counts and summary; 3 changes the period; 4 snoozes; 5 resumes; 100
        // and above cancels the notification posted for that push type.
        if (event.getType() == 1) {
            newOrder = event.getCount();
            allOfOrder = event.getTotal();
            createOnceNotification();
        } else if (event.getType() == 3) {
            if (timer != null) {
                timer.cancel();
                timer = null;

            }
            // The count must be an index from 0 to 8; any other value throws
            // ArrayIndexOutOfBoundsException here. The old timer is cancelled first so initTask
            // can build a new one.
            period = perArrays[event.getCount()];
            Log.i("-----period----", "update: " + period);

            initTask();
        } else if (event.getType() == 4) {
            // Snoozing twice does nothing the second time; the timer is stopped, and both flags
            // are cleared so cues and vibration stop.
            if (!IS_SNOOZE) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                NT_AUDIO = false;
                NT_VIBRATE = false;
                IS_SNOOZE = true;
                VbeUtil.toastShortMessage(this, "操作成功，已停止订单提醒，10分钟后恢复");
                Log.i("-----period----", "延迟提醒10分钟");
            }
        } else if (event.getType() == 5) {
            // Resume only acts after a snooze: it restarts the timer with the current period and
            // reloads the audio and vibration choices from Prefs.
            if (IS_SNOOZE) {
                initTask();
                NT_AUDIO = Prefs.getBoolean("nt_audio", true);
                NT_VIBRATE = Prefs.getBoolean("nt_vibrate", true);
                IS_SNOOZE = false;
                VbeUtil.toastShortMessage(this, "Cancel snoozed");
                Log.i("-----period----", "恢复提醒");
            }
        } else if (event.getType() >= 100) {
            // Works because createNotification uses the push type as the notification ID, so for
            // example type 102 removes the cancellation notification.
            notifyUtil.cancel(event.getType());
        }
    }


    /**
     * Id and type of the last push that passed the duplicate check; case 105 reads msgId.
     */
    String msgId = "";
    String msgType = "";

    /**
     * The push JSON is read from the static EventMessage.extra and the type string from
     * EventMessage.message, as set when the connection listener posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage event) {
        Log.i("Netty", "onGetMessage " + event);
        if (event.type == EventMessage.pushToOrderService) {
            Gson gsonbean = new Gson();
            JpushBean jpushBean = gsonbean.fromJson(EventMessage.extra, JpushBean.class);
            // Example: id "abc" with type "100" gives key "abc100". The set is never cleared, so a
            // key stays blocked for the life of the service.
            String containKey = jpushBean.get_id() + jpushBean.getType();
            if (msgIds.contains(containKey)) {
                Log.i("Netty", "containKey:" + containKey);
            } else {
                Log.i("Netty", "not containKey:" + containKey);
                msgIds.add(containKey);
                msgId = jpushBean.get_id();
                msgType = jpushBean.getType();
                // Posted before the switch, so every new push gets a notification even for types
                // the switch does not handle.
                createNotification(Integer.valueOf(EventMessage.message), jpushBean.getTitle(), jpushBean.getContent());
                PushTimeBean pushTimeBean = null;
                switch (EventMessage.message) {
                    case "100":
                        playNewOrder();
                        EventBus.getDefault().post(new RefreshNewOrderEvent());
                        break;
                    case "101":
                        playNewDing();
                        EventBus.getDefault().post(new RefreshNewOrderEvent());
                        break;
                    case "105":
                        try {
                            // The order id is the text between "newOrder" and the first
                            // underscore. Example: "newOrder123_x" becomes "123". If either marker
                            // is missing, or the underscore comes first, substring throws, and the
                            // push is only logged.
                            audoPrint(msgId.substring(msgId.indexOf("newOrder"), msgId.indexOf("_")).replace("newOrder", ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "103":
                        // Admin users get no cue or dialog. A pre-order plays the reservation cue
                        // and tells the main screen "1"; any other 103 plays the repeat cue and
                        // tells it "2". In both branches, when the dialog is already open, its
                        // content is updated by event instead of opening a second one.
                        if (!Config.isAdminUser()) {
                            pushTimeBean = jpushBean.getExtra();
                            if (pushTimeBean.isPreOrder()) {
                                playNewYu();
                                EventBus.getDefault().post(new EventMessage(EventMessage.extra, EventMessage.sevToMain, "1"));
                                try {
                                    if (Config.hasOpen) {
                                        EventBus.getDefault().post(new EventMessage(gsonbean.toJson(pushTimeBean), EventMessage.closeTimeDialog, ""));
                                    } else {
                                        new TimeDialog(App.getActivity(), R.style.custom_dialog_noinput, pushTimeBean).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                playRepeatOrder();
                                EventBus.getDefault().post(new EventMessage(EventMessage.extra, EventMessage.sevToMain, "2"));
                                try {
                                    if (Config.hasOpenN) {
                                        EventBus.getDefault().post(new EventMessage(gsonbean.toJson(pushTimeBean), EventMessage.closeTimeDialogNomal, ""));
                                    } else {
                                        new TimeNomalDialog(App.getActivity(), R.style.custom_dialog_noinput, pushTimeBean).show();
                                    }
                                } catch (Exception e) {

                                    Log.e("tag", "e:" + e);

                                }
                            }
                        }
                        break;
                    case "104":
                        playNewOrder();
                        // Sticky, so a subscriber that registers after this push still receives
                        // the refresh.
                        EventBus.getDefault().postSticky(new RefreshDoOrderEvent());
                        break;
                    case "102":
                        playCancelOrder();
                        EventBus.getDefault().post(new RefreshNewOrderEvent());
                        break;

                }
            }
        }
    }

    /**
     * Fetches processed orders for the id and, when "IS_PRINT" is on, prints each unprinted one
     * after fetching GST and then the logo. For non-admin users, each print then updates the print
     * count.
     */
    private void audoPrint(String orderId) {
        Log.i("Netty", "onGetMessage EventMessage.autoPush");
        PowerManager pm = (PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE);
        // Wakes the screen for the request. The lock is released in both callbacks, including when
        // parsing fails.
        final PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        mWakeLock.acquire();
        api.getApi("decrestaurant/wxapi/order/processed/list")
                .params("userId", Prefs.getString("USER_USERID", ""))
                .params("orderTransactionId", orderId)
                .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                .setToken()
                .callback(new VbeApi.VbeCallback() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        try {
                            Log.i("Netty", "EventMessage.autoPush onSuccess " + result);
                            if (result != null) {
                                Gson gson = new Gson();
                                List<OrderCard> list = new ArrayList<>();
                                // getAsJsonArray throws if the result is not an array; the outer
                                // catch then skips printing. A single element that fails to parse
                                // is skipped and the rest are still added.
                                for (JsonElement element : result.getAsJsonArray()) {
                                    try {
                                        OrderCard order = gson.fromJson(element, OrderCard.class);
                                        list.add(order);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                boolean autoPrint = Prefs.getBoolean("IS_PRINT", false);
                                if (autoPrint) {
                                    for (int i = 0; i < list.size(); i++) {
                                        OrderCard order = list.get(i);
                                        // Only orders whose first restaurant has a print count of
                                        // 0 are printed, so orders already printed are not printed
                                        // again.
                                        if (order.getFirstRestaurant().getPrintTimes() == 0) {  //自动打印
                                            CommonUtil.getGST(api, new CommonUtil.ICallBack() {
                                                @Override
                                                public void callBack(Object result) {
                                                    String gst = "";
                                                    if (result instanceof String) {
                                                        gst = (String) result;
                                                    }
                                                    order.setGst(gst);

                                                    CommonUtil.getPrintLogos(order, api, new CommonUtil.ICallBack() {
                                                        @Override
                                                        public void callBack(Object result) {
                                                            order.setLogo((String) result);
                                                            // An order whose type is "scan_tastech" is printed
                                                            // with that flag set.
                                                            PrintHelper.getInstance().printOrder(App.getInstance(), order, order.getOrderType().equals("scan_tastech"));
                                                            if (!Config.isAdminUser()) {
                                                                // The update is sent with the push's order id, not
                                                                // each card's, so one push that yields several cards
                                                                // sends it once per printed card.
                                                                updatePrintTimes(orderId);
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Placed after the try so an exception while parsing or printing cannot
                        // leave the lock held.
                        mWakeLock.release();
                    }

                    @Override
                    public void onError(String s) {
                        Log.e("Netty", "onError " + s);
                        mWakeLock.release();

                    }
                });
    }

    /**
     * Sent only when the network is connected; both callbacks ignore the result, so a failure is
     * not retried.
     */
    private void updatePrintTimes(final String orderId) {
        if (NetUtil.isConnected()) {
            api.getApi("decrestaurant/wxapi/order/dish/updatePrintTimes")
                    .params("orderTransactionId", orderId)
                    .params("restaurantId", Prefs.getString("USER_RESTAURANTID", ""))
                    .setToken()
                    .callback(new VbeApi.VbeCallback() {
                        @Override
                        public void onSuccess(JsonElement result) {

                        }

                        @Override
                        public void onError(String s) {

                        }
                    });
        }
    }

}
