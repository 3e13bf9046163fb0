/*
 * Sets up process-wide state when the app starts and keeps the chosen display language applied.
 * onCreate first publishes the instance through getInstance. It then sets up image loading, push
 * messaging, activity tracking, crash handling, the fragment stack, the HTTP client, Prefs, the
 * printer helpers, the locale and the pull-to-refresh defaults, in that order. Last, it creates a
 * GlobalViewModel held in an app-scoped ViewModelStore. configLocale is the one place that turns
 * the saved SET_LANGUAGE preference into a Locale, and both attachBaseContext and
 * onConfigurationChanged go through it. A lifecycle callback records the most recently started
 * Activity in a static field.
 */
package com.lanlator.restaurant;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import cn.jpush.android.api.JPushInterface;

import com.lanlator.restaurant.base.ExceptionHandler;
import com.lanlator.restaurant.base.VbeLogin;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.WtPrinterSdk;
import com.lanlator.restaurant.printer.imin.IminPrintHelper;
import com.lanlator.restaurant.printer.sunmi.SunmiPrintHelper;
import com.lanlator.restaurant.util.MyLog;
import com.lanlator.restaurant.util.SmartBallPulseFooter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.imin.printer.PrinterHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.pixplicity.easyprefs.library.Prefs;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.vbes.util.NetUtil;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.Fragmentation;

import okhttp3.OkHttpClient;

public class App extends Application {
    /**
     * Assigned at the start of onCreate; getInstance returns null to anything that runs earlier,
     * such as attachBaseContext.
     */
    public static App myApplication;

    public static App getInstance() {
        return myApplication;
    }

    /**
     * Holds the Activity that most recently reached onStart, set by the callback registered in
     * itsActivity. It stays set after that Activity stops or is destroyed, because no other
     * callback touches it.
     */
    private static Activity sActivity;
    private GlobalViewModel globalViewModel; // 全局ViewModel实例
    /**
     * App-scoped owner whose single ViewModelStore is not tied to any Activity's lifecycle, so the
     * GlobalViewModel obtained from it survives screen changes.
     */
    private ViewModelStoreOwnerWrapper storeOwnerWrapper = new ViewModelStoreOwnerWrapper(); // Wrapper implementation

    public static Activity getActivity() {
        return sActivity;
    }

    /**
     * Only onActivityStarted acts; every other callback is empty. Each call adds another set of
     * callbacks, so this should run once per process.
     */
    public void itsActivity() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Overwritten on every start, so after moving between screens, including going
                // back to an earlier one, this points at the newest started Activity.
                sActivity = activity;

            }


            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

    }

    public GlobalViewModel getGlobalViewModel() {
        return globalViewModel;
    }

    /**
     * Replaces the instance created in onCreate for later getGlobalViewModel calls, while the
     * ViewModelStore still holds the original object.
     */
    public void setGlobalViewModel(GlobalViewModel globalViewModel) {
        this.globalViewModel = globalViewModel;
    }


    // 自定义ViewModelStoreOwner实现
    private static class ViewModelStoreOwnerWrapper implements ViewModelStoreOwner {
        /**
         * One store per wrapper. ViewModelProvider keys ViewModels by class inside it, so repeated
         * gets for GlobalViewModel return the same object.
         */
        private final ViewModelStore viewModelStore = new ViewModelStore();

        @NonNull
        @Override
        public ViewModelStore getViewModelStore() {
            return viewModelStore;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup so that the helpers initialised below can already reach
        // App.getInstance().
        myApplication = this;
        Fresco.initialize(this);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        String registrationID = JPushInterface.getRegistrationID(this);

        // The registration ID is only logged here, not stored.
        MyLog.ii("registrationID=" + registrationID);

        // Registered in onCreate, before any Activity starts, so sActivity is filled from the
        // first Activity onward.
        itsActivity();
        ExceptionHandler.getInstance().init(this);
        Fragmentation.builder()
                .stackViewMode(BuildConfig.DEBUG ? Fragmentation.BUBBLE : Fragmentation.NONE)
                .debug(BuildConfig.DEBUG)
// fragment 堆栈错误捕获回调
                .handleException(new me.yokeyword.fragmentation.helper.ExceptionHandler() {
                    @Override
                    public void onException(Exception e) {
                        ExceptionHandler.log("App.Fragmentation(46)", e);
                    }
                })
                .install();
        VbeLogin.setRMB(getApplicationContext());
        /**OkGo**/
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        // Failed connections are not retried automatically, and connect, read and write each time
        // out after 60 seconds. Cookies go into a database-backed store, so they persist across
        // restarts.
        builder.retryOnConnectionFailure(false);
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.cookieJar(new CookieJarImpl(new DBCookieStore(this)));

        // OkGo is handed this client, so every OkGo request uses these timeouts and this cookie
        // jar.
        OkGo.getInstance().init(this).setOkHttpClient(builder.build());


        NetUtil.init(this);
        //初始化Prefs本地持久化工具类
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        // getDefaultAdapter returns null on devices without Bluetooth, and the null check covers
        // that before isEnabled is called.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // SunmiPrintHelper is initialised only when Bluetooth is on, IS_PRINT is true and
            // PRINT_TYPE is 0. For example, an unset PRINT_TYPE reads as -1 and skips it. The two
            // printer helpers below are initialised regardless.
            if (Prefs.getBoolean("IS_PRINT", false) && Prefs.getInt("PRINT_TYPE", -1) == 0) {
                SunmiPrintHelper.getInstance().initSunmiPrinterService(this);
            }
        }

        //  打印机初始化
        IminPrintHelper.getInstance().initPrinter();
        WtPrinterSdk.getDefault().initialise(this);
        // Also applies the saved language to the application context; the base context already got
        // it in attachBaseContext.
        configLocale(getApplicationContext());
        initSmartRefreshLayout();

        // getGlobalViewModel returns null until this line runs, unless setGlobalViewModel was
        // called earlier.
        globalViewModel = new ViewModelProvider(storeOwnerWrapper).get(GlobalViewModel.class);
    }
    //SmartRefreshLayout初始化样式
    private void initSmartRefreshLayout() {
        // These defaults apply to every SmartRefreshLayout created afterwards, so they must be
        // registered before any such layout is inflated. The header spinner uses colorPrimary.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            //设置全局的Header构建器
            return new MaterialHeader(context).setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimary));
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            return new SmartBallPulseFooter(context);
        });
        SmartRefreshLayout.setDefaultRefreshInitializer((context, layout) -> {
            //刷新头部是否跟随内容偏移
            layout.setEnableHeaderTranslationContent(true)
                    //刷新底部是否跟随内容偏移
                    .setEnableFooterTranslationContent(true).setEnableFooterFollowWhenNoMoreData(true).
                    //加载更多是否需要当内容不满一页时可以触发
                            setEnableLoadMoreWhenContentNotFull(false).setEnableOverScrollDrag(false);//是否启用 越界拖动（下拉和上拉拖动过界位移，仿苹果效果）
        });

    }

    /**
     * Can run before onCreate, from attachBaseContext, when Prefs has not been built yet. It
     * therefore builds Prefs itself from the given context before reading SET_LANGUAGE.
     */
    public Context configLocale(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        //初始化Prefs本地持久化工具类
        new Prefs.Builder()
                .setContext(context)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(context.getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        Locale mLocale = null;
        // A value of 0, no saved value, or any value outside 1 to 6 falls to the default branch
        // and uses the first system locale. For example, SET_LANGUAGE 4 gives km-KH, while 7 gives
        // the system locale.
        switch (Prefs.getInt("SET_LANGUAGE", 0)) {
            default://系统默认语言
                // getLocales exists only from API 24; older releases read the single locale field
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
                } else {
                    mLocale = Resources.getSystem().getConfiguration().locale;
                }
                break;
            case 1://英语
                mLocale = Locale.ENGLISH;
                break;
            case 2://简体中文
                mLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 3://繁体中文
                mLocale = Locale.TRADITIONAL_CHINESE;
                break;
            case 4://柬埔寨语
                mLocale = Locale.forLanguageTag("km-KH");
                break;
            case 5://越南
                mLocale = Locale.forLanguageTag("vi");
                break;
            case 6://缅甸
                mLocale = Locale.forLanguageTag("my-MM");
                break;
        }
        configuration.setLocale(mLocale);
        // updateConfiguration changes the given context's Resources in place. Callers that ignore
        // the return value, onCreate and onConfigurationChanged, rely on this.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // From API 24 a new context built from the configuration is returned, and
        // attachBaseContext installs it as the base. Older releases get the same context back,
        // already updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createConfigurationContext(configuration);
        }
        return context;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved language, because the new system configuration would otherwise bring
        // back the system locale on the application's resources.
        configLocale(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the base context already carries the saved language for
        // everything created from it.
        super.attachBaseContext(configLocale(base));
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops the printer buffer and releases IminPrintHelper, the counterparts of the printer
        // setup in onCreate.
        PrinterHelper.getInstance().exitPrinterBuffer(true);
        IminPrintHelper.getInstance().release();
    }
}
