/*
 * Application entry point that stores itself and its application context in static fields, then
 * starts the app's modules in one fixed sequence. The sequence is: release setup unless debugMode
 * is set, the database helper, the network module, file paths, storage folders, language, the
 * camera clients, the download manager, OpenCV, online config and the image loader. Later steps
 * read what earlier ones prepared, such as CameraFileMapper paths. The package-info getters read
 * appContext, so they only work after onCreate has run.
 */
package com.lanlevan.vrcamera.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;

import com.lanlevan.ambarella.CameraApi;
import com.lanlevan.module.ModuleManager;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.net.core.NetConstants;
import com.lanlevan.module.net.core.ServerConfig;
import com.lanlevan.novatek.NovatekClient;
import com.lanlevan.sp800.Sp800Client;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.ui.fetch.download.core.DownloadManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EApplication;
import org.opencv.android.OpenCVLoader;

@EApplication
public class App extends MultiDexApplication {
    /**
     * While false, initLibraries runs the release initializer and AppHelper.isReleaseMode returns
     * true. It is also passed to OpenCVLoader.initDebug, so set it before onCreate for it to
     * affect startup.
     */
    public static boolean debugMode = false;
    private static final String TAG = App.class.getSimpleName();
    public static boolean downloadEnabled = true;
    /**
     * Null until onCreate; getContext and the package-info getters all go through it.
     */
    static Context appContext;
    private static Application instance;

    public static Application getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics are set before initLibraries because LanguageManager.applyLanguage and
        // other steps reach the context through App.getContext().
        instance = this;
        appContext = getApplicationContext();
        DTUtils.init(appContext);
        initLibraries();
    }

    void initLibraries() {
        if (!debugMode)
            ReleaseInitializer.getInstance().init(getApplicationContext());
        // Must precede any AppHelper.getInstance(): it drops old singletons so the next one opens
        // its DatabaseHelper on this App.
        AppHelper.setApp(this);
        initNetwork();
        // CameraFileMapper.init comes before initStorage, the download directory and the image
        // cache directory below, all of which ask it for paths.
        CameraFileMapper.init(this);
        // App_ overrides this call to return at once and prepare the folders on a background
        // thread, so the next steps may run before they exist.
        initStorage();
        LanguageManager.applyLanguage();

        NovatekClient.init(this);
        Sp800Client.init(this);
        CameraApi.setApplication(this);

        DownloadManager.getInstance()
                .init(this)
                .setEnabled(downloadEnabled)
                .setDownloadDir(CameraFileMapper.getDownloadDir().getAbsolutePath());

        OpenCVLoader.initDebug(debugMode);

        // Stores the context that every ConfigHelper getter passes to the online config agent, and
        // starts a config refresh.
        ConfigHelper.init(this);

        initImageLoader();
    }

    /**
     * Called directly here it runs on the caller's thread, while the App_ override posts it to
     * BackgroundExecutor; the root folder is prepared before the work folder.
     */
    @Background
    void initStorage() {
        CameraFileMapper.prepareDir(CameraFileMapper.getRootDir());
        CameraFileMapper.prepareDir(CameraFileMapper.getWorkDir());
    }

    private void initNetwork() {
        ModuleManager.init(this);
        // Requests use this API base URL and the network module's resource URL. The host is the
        // cloud.server.url setting, read when a request is built.
        ServerConfig provider = new ServerConfig() {
            @Override
            public String getApiUrl() {
                // With the property set to a host H, this returns H followed by /api/mobile2/, so
                // H should not end with a slash.
                return System.getProperty("cloud.server.url", "http://www.test.panocam.example") + "/api/mobile2/";
            }

            @Override
            public String getResourceUrl() {
                return NetConstants.RESOURCE_URL;
            }
        };

        ModuleManager.network.setServerConfig(provider);
        ModuleManager.network.addCommonParam("appversion", DTUtils.getVersionName(ModuleManager.getContext()));
        ModuleManager.network.addCommonParam("identifier", DTUtils.getIdentifier(ModuleManager.getContext()));
        ModuleManager.network.addCommonParam("mobiledevice", DTUtils.getDeviceModel());
        ModuleManager.network.addCommonParam("mobilesystem", DTUtils.getSystemVersion());
    }

    private void initImageLoader() {
        // The same thumbnail drawable shows while loading, for an empty URI and on failure. Images
        // are not scaled, are decoded as ARGB_8888 at four bytes per pixel, and are cached in
        // memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.photos_thumb)
                .showImageOnLoading(R.drawable.photos_thumb)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnFail(R.drawable.photos_thumb)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        // Loader threads run two steps below normal priority and the newest queued request is
        // served first. Memory keeps one size per image URI, and disk cache files are named by the
        // MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .writeDebugLogs()
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 MiB
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(CameraFileMapper.getImageCacheDir()))
                .build();

        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.log("APP", "onConfigurationChanged()");
        // A system configuration change can carry the device locale, so the saved app language is
        // applied again.
        LanguageManager.applyLanguage();
    }

    //獲取上下文狀態
    public static Context getContext() {
        return appContext;
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppName() {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = appContext.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    public static PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        PackageManager packageManager = appContext.getPackageManager();
        try {
            // Returns null when the package manager throws NameNotFoundException; getVersionName
            // and getAppPackageName read fields of this result.
            packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 获取应用程序版本名
     */
    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * 获取应用程序包名
     */
    public static String getAppPackageName() {
        return getPackageInfo().packageName;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取操作系统版本号
     */
    public static String getOsVersion() {
        // For a release string of 9 this yields Android-9.
        return "Android-" + android.os.Build.VERSION.RELEASE;
    }
}
