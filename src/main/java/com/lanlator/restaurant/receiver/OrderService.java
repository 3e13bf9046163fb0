/*
 * Keeps a background order-alert loop running. On creation it reads the sound and vibration
 * preferences, builds two notification helpers, registers on the default EventBus and loads five
 * alert sounds, and a finished load starts a Timer. Each tick posts RefreshNewOrderEvent and
 * replays the repeat sound while the newOrder count from the last type-1 AlarmServiceEvent is
 * above zero. AlarmServiceEvent updates the counter notification, the tick interval and the snooze
 * state, while EventMessage pushes pick a sound, trigger a refresh and may open a time dialog. The
 * static NT_AUDIO and IS_SNOOZE flags are shared with other classes and gate every sound.
 */
package com.lanlator.restaurant.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.lanlator.restaurant.App;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.MainActivity;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.ExceptionHandler;
import com.lanlator.restaurant.entity.PushTimeBean;
import com.lanlator.restaurant.event.AlarmServiceEvent;
import com.lanlator.restaurant.event.EventMessage;
import com.lanlator.restaurant.event.RefreshNewOrderEvent;
import com.lanlator.restaurant.ui.dialog.TimeDialog;
import com.lanlator.restaurant.ui.dialog.TimeNomalDialog;
import com.lanlator.restaurant.util.TargetSDKUtil;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.NotifyUtil;
import com.vbes.util.VbeUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * app的service，主要是一个后台的接单服务.
 */
@Deprecated
public class OrderService extends Service {
    int ee = 1, numLine = 3;
    private NotifyUtil notifyUtil, notifyUtilLong;
    private final String channelId = "res_vbe";
    private final String channelLong = "vbe_long";
    private SoundPool soundPool;
    private Timer timer;
    /**
     * SoundPool sample IDs. A value of 0 means the sample is not loaded, and each play method
     * skips a sound whose ID is still 0.
     */
    private int soundNewId = 0, soundRepeatId = 0, cancelOrderId = 0,soundDing = 0,soundyu = 0;
    //声音是否开启
    public static boolean NT_AUDIO = false;
    //震动是否开启
    public static boolean NT_VIBRATE = false;
    private int rebound = 0;
    /**
     * Both counts come from the last type-1 AlarmServiceEvent. When newOrder is above zero, each
     * timer tick replays the repeat sound.
     */
    private int newOrder = 0, allOfOrder = 0;
    //新订单的提醒频率
    private long period = 6 * 50 * 1000;
    //配置的新订单提醒频率和时间换算
    private long[] perArrays = {0, 30 * 1000,  60 * 1000,  90 * 1000,  120 * 1000,  150 * 1000,
            180 * 1000, 4 * 60 * 1000, 5 * 60 * 1000};
    public static boolean IS_SPAM = false;
    float volumnRatio = 1.0f;
    /**
     * Set between a type-4 and a type-5 AlarmServiceEvent. While it is set, all play methods stay
     * silent.
     */
    public static boolean IS_SNOOZE = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both flags default to true when never saved. A snooze overwrites them in memory, and a
        // type-5 event reloads them from the same keys.
        NT_AUDIO = Prefs.getBoolean("nt_audio", true);
        NT_VIBRATE = Prefs.getBoolean("nt_vibrate", true);

        NotifyUtil.Builder builder = new NotifyUtil.Builder(this.getApplicationContext());
        NotifyUtil.Builder builderLong = new NotifyUtil.Builder(this.getApplicationContext());
        builder.setChannelName("Order Notification").setChannelId(channelId);
        builderLong.setChannelName("Order Indicator").setChannelId(channelLong);
        // NotificationChannel exists only from API 26, so older devices get builders without a
        // channel object. The alert channel vibrates according to NT_VIBRATE as read here, and the
        // indicator channel is low importance with vibration off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Order Notification", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(NT_VIBRATE);
            channel.enableLights(true);
            NotificationChannel channelOnce = new NotificationChannel(channelLong, "Order Indicator", NotificationManager.IMPORTANCE_LOW);
            channelOnce.enableVibration(false);
            builder.setChannel(channel);
            builderLong.setChannel(channelOnce);
        }
        notifyUtil = builder.build();
        notifyUtilLong = builderLong.build();

        // The check avoids the EventBus error raised when a subscriber that is already registered
        // registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        int period_nosie = Prefs.getInt("noti_frequency", 6);
        // The saved value indexes perArrays, so it must be 0 to 8 or this throws
        // ArrayIndexOutOfBoundsException. The default 6 gives 180000 ms, three minutes between
        // ticks, and 0 gives a period of 0, for which initTask starts no timer.
        period = perArrays[period_nosie];

        initSound();
        Log.i("-----period----", "update: " + period);
    }

    private void initSound() {
        try {
            //初始化播放器
            final SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(3);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
            //设置音频内容格式
            attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
            // If any openFd throws, that sound and every later one in the same branch keep ID 0,
            // so only the earlier sounds can play.
            try {
                // A saved country code wins, and when it is empty the country resource supplies
                // it. Only "VN" selects the _vn asset set.
                String country = VbeUtil.isNullOrEmpty(Prefs.getString("USER_COUNTRYCODE", "")) ? getString(R.string.country) : Prefs.getString("USER_COUNTRYCODE", "");
                if (country.equals("VN")) {
                    soundNewId = soundPool.load(getAssets().openFd("new_order_vn.mp3"), 1);
                    soundRepeatId = soundPool.load(getAssets().openFd("repeat_order_vn.mp3"), 1);//越南重复订单的提醒
                    cancelOrderId = soundPool.load(getAssets().openFd("cancel_order_vn.mp3"), 1);
                    soundDing = soundPool.load(getAssets().openFd("dingzuo_voice_vn.mp3"), 1);
                    soundyu = soundPool.load(getAssets().openFd("yuyue_voice_vn.mp3"), 1);//越南的预订单
                } else {
                    soundNewId = soundPool.load(getAssets().openFd("new_order1.mp3"), 1);
                    soundRepeatId = soundPool.load(getAssets().openFd("repeat_order1.mp3"), 1);//重复订单的提醒
                    cancelOrderId = soundPool.load(getAssets().openFd("cancel_order.mp3"), 1);
                    soundDing = soundPool.load(getAssets().openFd("dingzuo_voice.mp3"), 1);
                    soundyu = soundPool.load(getAssets().openFd("yuyue_voice.mp3"), 1);//预订单
                }
            } catch (IOException e) {
                ExceptionHandler.log("soundPool.load", e);
            }
            // The listener runs once per loaded sample, up to five times, but initTask creates a
            // timer only while none exists, so one timer results.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    initTask();
                }
            });
        } catch (Exception e) {
            ExceptionHandler.log("OrderService.initSound", e);
        }
    }

    private void initTask() {
        // A period of 0 means no periodic refresh or repeat alert. The null check keeps repeated
        // calls from stacking timers. The first run comes one period after scheduling and then
        // repeats every period, e.g. at 180000 ms and every 180000 ms after that.
        if (timer == null && period > 0) {
            //获取新订单
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The post is made from the Timer's background thread, and subscribers receive
                    // it there unless their ThreadMode moves delivery elsewhere.
                    EventBus.getDefault().post(new RefreshNewOrderEvent());

                    if (newOrder > 0 && soundRepeatId > 0) {
                        playRepeatOrder();
                    }
                }
            }, period, period);
        }
    }

    /**
     * Msgtype is the notification ID passed to notifyUtil and also the PendingIntent request code,
     * so each type keeps its own intent, whose MsgType extra FLAG_UPDATE_CURRENT refreshes. An
     * AlarmServiceEvent type of 100 or more cancels the notification with that ID.
     */
    private void createNotification(int Msgtype, String title, String content) {
        Intent intent;
        intent = new Intent(this, MainActivity.class);
        intent.putExtra("MsgType", Msgtype);

        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        builder.setShowWhen(true);
        builder.setWhen(System.currentTimeMillis());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Msgtype, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        builder.setSound(null);
        builder.setDefaults(16);
        if (NT_VIBRATE) {
            builder.setVibrate(new long[]{300, 300, 300, 300});
        }
        notifyUtil.createNotification(Msgtype, builder.build());
    }

    /**
     * Posts the ongoing counter notification under ID 1 on the low channel, so each type-1 event
     * replaces the previous text. For example, newOrder 2 and allOfOrder 15 fill the two
     * placeholders of service_notification in that order.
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
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        notifyUtilLong.createNotification(1, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }


    /**
     * Each play method uses full volume on both sides, priority 3, no looping and normal rate. It
     * stays silent when its sample failed to load, audio is off or a snooze is active.
     */
    public void playNewOrder() {
        if (soundNewId > 0 && NT_AUDIO && !IS_SNOOZE) {
            soundPool.play(soundNewId, 1, 1, 3, 0, 1f);
        }
    }

    public void playNewDing() {
        if (soundDing > 0 && NT_AUDIO && !IS_SNOOZE) {
            soundPool.play(soundDing, 1, 1, 3, 0, 1f);
        }
    }

    public void playNewYu() {
        if (soundyu > 0 && NT_AUDIO && !IS_SNOOZE) {
            soundPool.play(soundyu, 1, 1, 3, 0, 1f);
        }
    }

    public void playRepeatOrder() {
        if (soundRepeatId > 0 && NT_AUDIO && !IS_SNOOZE) {
            soundPool.play(soundRepeatId, 1, 1, 3, 0, 1f);
        }
    }

    public void playCancelOrder() {
        if (cancelOrderId > 0 && NT_AUDIO && !IS_SNOOZE) {
            soundPool.play(cancelOrderId, 1, 1, 3, 0, 1f);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Only notifyUtil's notifications are cancelled here. The sample IDs are zeroed so that
        // any later play call returns before it touches the released pool.
        notifyUtil.cancelAll();
        rebound = 0;
        soundNewId = 0;
        soundRepeatId = 0;
        soundDing = 0;
        soundyu = 0;
        cancelOrderId = 0;
        if (soundPool != null) {
            soundPool.release();
        }
        // Cancelling and nulling the timer stops the ticks and lets a later initTask build a new
        // one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        //android 15上超时后停止服务
        super.onTimeout(startId, fgsType);
        // After the foreground-service timeout, the service stops itself only when TargetSDKUtil
        // reports Android 15.
        if (TargetSDKUtil.isAndroid15()){
            stopSelf();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(AlarmServiceEvent event) {
            // Type 1 refreshes the counter notification, 3 restarts the timer with a new interval,
            // 4 snoozes, 5 ends a snooze, and 100 and above cancels the notification with that ID.
            // Type 2 and other values below 100 do nothing.
            if (event.getType() == 1) {
            newOrder = event.getCount();
            allOfOrder = event.getTotal();
            createOnceNotification();
        }
          else if (event.getType() == 3) {//更新新的提醒频率
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // getCount indexes perArrays like the saved noti_frequency, e.g. 1 gives 30000 ms.
            // Nulling the old timer first lets initTask's null check pass. This also restarts
            // ticks during a snooze, though their repeat sound stays silent.
            period = perArrays[event.getCount()];
            Log.i("-----period----", "update: " + period);
            initTask();
        } else if (event.getType() == 4) {//暂停新订单提醒
            // A repeated type-4 event while snoozed does nothing, so the toast shows once.
            // Snoozing changes the flags in memory only and leaves the saved preferences
            // untouched.
            if (!IS_SNOOZE){
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                NT_AUDIO = false;
                NT_VIBRATE = false;
                IS_SNOOZE = true;
                //toast提示
                VbeUtil.toastShortMessage(this, "操作成功，已停止订单提醒，10分钟后恢复");
                Log.i("-----period----", "延迟提醒10分钟");
            }
        } else if (event.getType() == 5) {//取消暂停，恢复提醒
            // Restarts the timer and reloads the saved flags, which undoes the in-memory changes
            // made by type 4. A type-5 event without an active snooze does nothing.
            if (IS_SNOOZE) {
                initTask();
                NT_AUDIO = Prefs.getBoolean("nt_audio", true);
                NT_VIBRATE = Prefs.getBoolean("nt_vibrate", true);
                IS_SNOOZE = false;
                VbeUtil.toastShortMessage(this, "Cancel snoozed");

                Log.i("-----period----", "恢复提醒");
            }
        }
        else if (event.getType() >= 100) {//取消指定的通知
            notifyUtil.cancel(event.getType());
        }
    }

    //新订单、取消订单等推送
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMessage event) {
        // Only type 18 is handled, and the code is read from the static EventMessage.message, not
        // from this event instance. Any other code matches no case and has no effect.
        if (event.type == 18) {
            switch (EventMessage.message) {
                case "100":
                    playNewOrder();
                    EventBus.getDefault().post(new RefreshNewOrderEvent());
                    break;
                case "102":
                    playCancelOrder();
                    EventBus.getDefault().post(new RefreshNewOrderEvent());
                    break;
                case "101":
                    playNewDing();
                    EventBus.getDefault().post(new RefreshNewOrderEvent());
                    break;
                case "103":
                    // Admin users get no sound, reply or dialog for code 103. For other users, the
                    // PushTimeBean parsed from the static extra chooses between the preorder and
                    // non-preorder paths, which reply "1" and "2" respectively.
                    if (!Config.isAdminUser()){
                        PushTimeBean data = new Gson().fromJson(EventMessage.extra, PushTimeBean.class);
                        if (data.isPreOrder()){
                            playNewYu();
                            //刷新的返回数据
                            EventBus.getDefault().post(new EventMessage(EventMessage.extra, EventMessage.sevToMain, "1"));
                            try {
                                // When Config.hasOpen is set, a close request is posted instead of
                                // a new TimeDialog, which is shown on App.getActivity(). Any
                                // exception from building or showing the dialog is caught, so the
                                // handler still returns normally.
                                if (Config.hasOpen){
                                    //关闭弹出框
                                    EventBus.getDefault().post(new EventMessage(EventMessage.extra, EventMessage.closeTimeDialog, ""));
                                }else {
                                    TimeDialog timeDialog = new TimeDialog(App.getActivity(), R.style.custom_dialog, data);
                                    timeDialog.show();
                                }
                            }catch (Exception e){
                                //弹窗失败时忽略
                            }
                        }else {
                            playRepeatOrder();
                            //刷新的返回数据
                            EventBus.getDefault().post(new EventMessage(EventMessage.extra, EventMessage.sevToMain, "2"));
                            try {
                                // Same pattern for the non-preorder path, using Config.hasOpenN
                                // and TimeNomalDialog.
                                if (Config.hasOpenN){
                                    //关闭弹出框
                                    EventBus.getDefault().post(new EventMessage(EventMessage.extra, EventMessage.closeTimeDialogNomal, ""));
                                }else {
                                    TimeNomalDialog timeNomalDialog = new TimeNomalDialog(App.getActivity(), R.style.custom_dialog, data);
                                    timeNomalDialog.show();
                                }
                            }catch (Exception e){
                                //弹窗失败时忽略
                            }
                        }
                    }
                    break;

            }
        }
    }
}
