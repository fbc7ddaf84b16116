/*
 * Sets up the process at launch and holds app-wide state. onCreate runs a fixed sequence: it
 * records the instance, starts a LocalServer on a free port, enables Firebase, picks the working
 * and cache directories, and builds the image loader, job manager and event bus. It then restores
 * a logged-in session. Settings live in the "CDL" and "TALRENIX" SharedPreferences files and are
 * read back through properties. The companion object exposes the instance, directories, server and
 * analytics helpers statically, while LifecycleListener and onTrimMemory together tell cold starts
 * from returns from background.
 */
package com.talrenix

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.PowerManager
import android.text.format.Formatter
import com.birbit.android.jobqueue.JobManager
import com.birbit.android.jobqueue.TagConstraint
import com.birbit.android.jobqueue.config.Configuration
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.talrenix.jobs.ValidateTokenJob
import com.talrenix.managers.LibraryManager
import com.talrenix.model.Book
import com.talrenix.reader.R
import com.talrenix.rest.clients.BarillianceRestClient
import com.talrenix.rest.clients.ServicesCDLRestClient
import com.talrenix.rest.clients.ServicesRestClient
import com.talrenix.rest.clients.StreamingRestClient
import com.talrenix.rest.utils.SecurityConfigUtils
import com.talrenix.ui.WebViewActivity
import com.talrenix.utils.LogUtil
import com.talrenix.utils.PartnerInfo
import com.talrenix.utils.SessionManager
import com.talrenix.utils.UpdateApkManager
import com.talrenix.utils.Utils
import dagger.hilt.android.HiltAndroidApp
import de.greenrobot.event.EventBus
import de.greenrobot.event.EventBusException
import java.io.File
import java.net.ServerSocket
import javax.inject.Inject
import org.apache.commons.io.FileUtils
import unnamed.AppDataStore
import unnamed.LibraryDatabase
import unnamed.IsbnUtils
import unnamed.LocalServer
import unnamed.SessionTracker
import unnamed.StartupTracker

@HiltAndroidApp
class TalrenixApp : Hilt_TalrenixApp() {

    /**
     * Hilt injects these lateinit clients when the application is created; reading one before that
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var barillianceClient: BarillianceRestClient

    @Inject
    lateinit var servicesCdlClient: ServicesCDLRestClient

    @Inject
    lateinit var servicesClient: ServicesRestClient

    @Inject
    lateinit var streamingClient: StreamingRestClient
    val streamingRestClient: StreamingRestClient get() = streamingClient

    var screenName: String? = null
        /**
         * The setter is renamed on the JVM so it does not clash with the explicit setScreenName
         * function below, which would otherwise compile to the same signature.
         */
        @JvmName("putScreenName") set
    fun setScreenName(name: String?) { screenName = name }
    var libraryManager: LibraryManager? = null
        /**
         * The renamed getter avoids a JVM clash with getLibraryManager(). The value stays null
         * until initLibraryManager runs, which onCreate does only for a logged-in user.
         */
        @JvmName("libraryManagerValue") get
        private set
    var dataStore: AppDataStore? = null
        private set
    /**
     * Backing value for cachedBook; it is null both before any book is set and after process
     * death, when the getter reloads it.
     */
    private var currentBook: Book? = null
    var securityConfig: SecurityConfigUtils? = null
        private set
    /**
     * Created by initJobManager and read through jobManager, so a missing instance is rebuilt on
     * demand.
     */
    private var jobManagerInstance: JobManager? = null
    /**
     * Both locks are created lazily in acquireLocks and then kept, so later acquires reuse the
     * same objects.
     */
    private var cpuWakeLock: PowerManager.WakeLock? = null
    private var wifiLock: WifiManager.WifiLock? = null

    /**
     * Synchronized so two threads that find a null instance do not each build a JobManager;
     * onCreate already builds one eagerly, so this path is only a fallback.
     */
    @get:Synchronized
    val jobManager: JobManager?
        get() {
            if (jobManagerInstance == null) {
                initJobManager()
            }
            return jobManagerInstance
        }

    /**
     * Version code stored by saveApkVersion; 0 when none has been saved yet.
     */
    val apkVersion: Int
        get() = getSharedPreferences("CDL", Context.MODE_PRIVATE)
            .getInt("version_apk", 0)


    /**
     * Tracks how the app was entered. isColdStart comes from onCreate and isFromBackground from
     * onTrimMemory; the next onActivityStarted clears the flag and records the kind of start in
     * StartupTracker.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    inner class LifecycleListener : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            LogUtil.i("onCreate. ${activity.javaClass.simpleName}")
        }

        override fun onActivityStarted(activity: Activity) {
            LogUtil.d("onStart. ${activity.javaClass.simpleName}")
            // If both flags are set, only isColdStart is cleared here, and isFromBackground stays
            // set for a later start.
            if (isColdStart) {
                isColdStart = false
                StartupTracker.startedFromColdStart = true
            } else if (isFromBackground) {
                LogUtil.i("App starts from background")
                isFromBackground = false
                StartupTracker.startedFromColdStart = false
            }
        }

        override fun onActivityStopped(activity: Activity) {
            LogUtil.d("onOnStop. ${activity.javaClass.simpleName}")
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            LogUtil.d("onActivitySaveInstanceState. ${activity.javaClass.simpleName}")
        }

        override fun onActivityDestroyed(activity: Activity) {
            LogUtil.i("onDestroy. ${activity.javaClass.simpleName}")
        }

        // resumed is true while an activity is in the resumed state; onTrimMemory reads it to tell
        // a background trim from a foreground one.
        override fun onActivityResumed(activity: Activity) {
            TalrenixApp.resumed = true
        }

        override fun onActivityPaused(activity: Activity) {
            TalrenixApp.resumed = false
        }

    }

    val isExternalStorageEnabled: Boolean
        get() = getSharedPreferences("CDL", Context.MODE_PRIVATE)
            .getBoolean("external_directory", false)

    val isLibrarySynced: Boolean
        get() = getSharedPreferences("CDL", Context.MODE_PRIVATE)
            .getBoolean("sync_library", false)

    /**
     * The session id is kept under key "ss" in the "TALRENIX" file. Assigning null is ignored, so
     * this setter cannot clear the stored value.
     */
    var sessionId: String?
        get() = getSharedPreferences("TALRENIX", Context.MODE_PRIVATE).getString("ss", null)
        set(value) {
            if (value != null) {
                val editor = getSharedPreferences("TALRENIX", Context.MODE_PRIVATE).edit()
                editor.putString("ss", value)
                editor.apply()
            }
        }

    /**
     * Order matters here. instance is set first because applyGaSetting and other companion helpers
     * dereference it with !!. The working directory is chosen before the cache directory, which
     * depends on it.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        isColdStart = true
        // Binding to port 0 lets the OS pick a free port; localPort still reports it after close,
        // and that number is handed to LocalServer.
        val socket = ServerSocket(0)
        socket.close()
        val port = socket.localPort
        server = LocalServer(port, applicationContext)
        startServer()

        // Crash and analytics collection are both switched on here; applyGaSetting later overrides
        // analytics collection with the stored ga_enabled choice.
        FirebaseApp.initializeApp(this)
        val mCrashlytics = FirebaseCrashlytics.getInstance()
        mCrashlytics.setCrashlyticsCollectionEnabled(true)
        LogUtil.i("Firebase Analytics " + "enabled")
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        firebaseAnalytics.setAnalyticsCollectionEnabled(true)

        LogUtil.i("Starting TalrenixApp")
        dataStore = AppDataStore(this)
        // workingDirectory must be set before initCacheDirectory, which picks the external cache
        // only when wd is not filesDir.
        val wd = initWorkingDirectory()
        workingDirectory = wd
        cacheDirectory = initCacheDirectory(wd)
        Utils.checkAccessFileSystem()
        securityConfig = SecurityConfigUtils(applicationContext)
        initImageLoader()
        initJobManager()

        // installDefaultEventBus throws if a default bus already exists; the exception is only
        // logged, so startup continues.
        try {
            EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .installDefaultEventBus()
        } catch (e: EventBusException) {
            LogUtil.w(e)
        }

        applyGaSetting()
        configureFacebook()
        UpdateApkManager.updateIfNeeded(this)

        val sessionManager = SessionManager.instance
        // Session restore runs only for a logged-in user. The database name is set before the
        // library manager is created; for example, user id 42 gives "42.db".
        if (sessionManager != null && sessionManager.userIsLogged()) {
            LogUtil.i("User is logged")
            LibraryDatabase.setDatabaseName(sessionManager.user!!.userId.toString() + ".db")
            initLibraryManager()
            val authToken = sessionManager.authToken
            // Token validation is queued only when a network is active at launch, so offline
            // starts skip it. authToken must be non-null here because of the !!.
            if (isNetworkConnected) {
                val jobManager = this.jobManager!!
                jobManager.addJobInBackground(ValidateTokenJob(authToken!!))
            }
            FirebaseCrashlytics.getInstance().setUserId(sessionManager.user!!.userId.toString())
            SessionTracker.start(this)
        }

        // If PartnerInfo cannot be built, the error is logged and partnerInfo stays null.
        try {
            partnerInfo = PartnerInfo(this)
        } catch (e: Exception) {
            LogUtil.w("Error inicializando PartnerInfo", e)
        }

        // Registered last, so lifecycle callbacks begin only after setup; the isColdStart flag set
        // above is consumed by the first onActivityStarted.
        registerActivityLifecycleCallbacks(LifecycleListener())
    }


    fun initImageLoader() {
        // Images default to memory and disk caching, with the memory cache capped at 100 * 1024 *
        // 1024 = 104,857,600 bytes.
        val defaultOptions = DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build()

        val config = ImageLoaderConfiguration.Builder(this)
            .memoryCacheSize((100 * 1024 * 1024))
            .defaultDisplayImageOptions(defaultOptions)
            .build()

        ImageLoader.getInstance()
            .init(config)
    }

    /**
     * Chooses where persistent files live, between Utils.lockWrite and Utils.unlockWrite. Internal
     * filesDir is the default; external app storage is used when the flag is set or internal space
     * runs short.
     */
    fun initWorkingDirectory(): String {
        Utils.lockWrite()
        var persistenceDirectory: File = filesDir
        var externalDirectory: File? = null
        try {
            // getExternalFilesDir may throw or return null; in either case externalDirectory stays
            // null and only internal storage can be chosen.
            externalDirectory = getExternalFilesDir(null)
        } catch (e: Exception) {
            LogUtil.e(e)
        }

        if (isExternalStorageEnabled && Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            && externalDirectory != null
        ) {
            persistenceDirectory = externalDirectory
        } else if (persistenceDirectory.usableSpace < 50000000 && Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() && externalDirectory != null && externalDirectory
                .usableSpace > 100000000
        ) {
            // This is the automatic switch: internal usable space is below 50,000,000 bytes and
            // external is above 100,000,000. With 30 MB internal and 2 GB external free, external
            // is picked and the flag is saved so later launches keep it; with 60 MB internal,
            // internal stays.
            val internalMem = Formatter.formatShortFileSize(
                this, persistenceDirectory
                    .usableSpace
            )
            val externalMem = Formatter.formatShortFileSize(
                this, externalDirectory
                    .usableSpace
            )
            LogUtil.i("Selected external storage: $externalMem. Internal: $internalMem")
            persistenceDirectory = externalDirectory
            saveExternalDirectory()
        }
        val finalWd = persistenceDirectory.path
        LogUtil.i("Working directory: $finalWd")

        // A failed mkdirs is only logged, with writability and free space; the path is still
        // returned and used.
        if (persistenceDirectory.exists()) {
            LogUtil.i("Working directory already exists")
        } else if (!persistenceDirectory.mkdirs()) {
            val usableSpace = Formatter.formatShortFileSize(
                this,
                persistenceDirectory.usableSpace
            )
            LogUtil.e(
                "Can write: " + persistenceDirectory.canWrite() + " Free space: " + usableSpace,
                Exception("Failed to create persistence directory: $finalWd")
            )
        } else {
            LogUtil.i("Working directory created succesfully")
        }
        // Create nomedia in external directory
        if (externalDirectory != null && persistenceDirectory == externalDirectory) {
            createNoMediaFile(persistenceDirectory)
        }
        Utils.unlockWrite()
        return finalWd
    }

    /**
     * Uses externalCacheDir whenever the working directory is not filesDir. If externalCacheDir is
     * null, the !! throws inside the try, the error is logged and the internal cacheDir is kept.
     */
    fun initCacheDirectory(wd: String): String {
        Utils.lockWrite()
        var cachePath: File = this.cacheDir
        try {
            if (wd != filesDir.path) {
                cachePath = externalCacheDir!!
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }

        val cd = cachePath.path

        LogUtil.i("Working directory: $cd")

        if (cachePath.exists()) {
            LogUtil.i("Working directory already exists")
        } else if (!cachePath.mkdirs()) {
            val usableSpace = Formatter.formatShortFileSize(this, cachePath.usableSpace)
            LogUtil.e(
                "Can write: " + cachePath.canWrite() + " Free space: " + usableSpace,
                Exception("Failed to create persistence directory: $cd")
            )
        } else {
            LogUtil.i("Working directory created succesfully")
        }
        // Create nomedia in external directory
        if (externalCacheDir != null && cachePath == externalCacheDir) {
            createNoMediaFile(cachePath)
        }
        Utils.unlockWrite()
        return cd
    }

    /**
     * cleanDirectory empties the directory but keeps it. That also deletes .nomedia, so the marker
     * is recreated afterwards.
     */
    fun cleanExternalCache() {
        LogUtil.i("Cleaning external cache directory")

        val cacheDir = externalCacheDir
        if (cacheDir != null) {
            try {
                FileUtils.cleanDirectory(cacheDir)
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }
        createNoMediaFile(cacheDir)
    }

    /**
     * Deletes everything in the working directory except .Fabric, gaClientId, rdres, names
     * starting with BOOK_INFO_ or recommended_, and the styles entry. forceDelete removes
     * directories together with their contents.
     */
    fun cleanWorkingDirectory() {
        LogUtil.i("Cleaning working directory")
        Utils.lockWrite()
        val files = File(workingDirectory).listFiles { _, filename ->
            ".Fabric" != filename && "gaClientId" != filename && "rdres" != filename &&
                !filename.startsWith("BOOK_INFO_") && !filename.startsWith("recommended_")
        }

        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // deleted. Each failed deletion is logged and the loop goes on.
        if (files != null) {
            for (file in files) {
                if (file.name != "styles") {
                    try {
                        FileUtils.forceDelete(file)
                    } catch (e: Exception) {
                        LogUtil.e(e)
                    }
                }
            }
        }
        Utils.unlockWrite()
    }


    val isAnalyticsEnabled: Boolean
        get() = isGaEnabled

    /**
     * Explicit functions give Java callers getLibraryManager() and isNetworkConnected(); the
     * properties' accessors are renamed so they do not clash with these.
     */
    fun getLibraryManager() = libraryManager
    fun isNetworkConnected() = isNetworkConnected
    /**
     * Notifications count as enabled when the key was never written; the setter delegates to
     * setNotificationsEnabled.
     */
    var isNotificationsEnabled: Boolean
        get() = getSharedPreferences("CDL", Context.MODE_PRIVATE).getBoolean("notifications_enabled", true)
        @JvmName("putNotificationsEnabled") set(value) = setNotificationsEnabled(value)

    /**
     * activeNetworkInfo is null when there is no default network. Only a connected active network
     * counts, and each check logs its result.
     */
    val isNetworkConnected: Boolean
        @JvmName("networkConnected") get() {
            val cm = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            return if (activeNetwork != null && activeNetwork.isConnected) {
                LogUtil.d("Check connection: YES")
                true
            } else {
                LogUtil.i("Check connection: NO")
                false
            }
        }


    fun openWebView(activity: Activity, url: String?) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("URL", url)
        activity.startActivity(intent)
    }

    /**
     * Each call replaces jobManagerInstance with a new JobManager. loadFactor(1) with
     * maxConsumerCount(15) lets the queue start another consumer thread whenever jobs outnumber
     * consumers, up to 15.
     */
    fun initJobManager() {
        val builder = Configuration.Builder(this)
            .customLogger(JobLogger())
            .maxConsumerCount(15)
            .loadFactor(1)

        jobManagerInstance = JobManager(builder.build())
    }

    fun initLibraryManager() {
        libraryManager = LibraryManager(this)
    }

    /**
     * Starts the local server only if it is not already alive. A start failure is swallowed, and
     * serverRunning is set only after isAlive confirms the server is up.
     */
    fun startServer() {
        if (!server.isAlive()) {
            try {
                server.start()
            } catch (e: Exception) {
                // a server that fails to start is left stopped
            }
            if (server.isAlive()) {
                serverRunning = true
            }
        }
    }

    /**
     * Each call releases each lock at most once, and only if it is held. Both locks are reference
     * counted, so undoing several acquireLocks calls takes as many releaseLocks calls.
     */
    fun releaseLocks() {
        LogUtil.d("Release cpu/wifi lock")
        try {
            if (cpuWakeLock != null && cpuWakeLock!!.isHeld) {
                cpuWakeLock!!.release()
            }

            if (wifiLock != null && wifiLock!!.isHeld) {
                wifiLock!!.release()
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /**
     * Builds the locks on first use, then takes one reference on each per call. The CPU wake lock
     * gets a 15 * 60 * 1000 = 900,000 ms timeout; the WiFi lock has none and stays held until
     * released.
     */
    fun acquireLocks() {
        LogUtil.d("Acquire cpu/wifi lock")
        try {
            if (cpuWakeLock == null) {
                val mgr = getSystemService(Context.POWER_SERVICE) as PowerManager
                cpuWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "talrenix:download")
                cpuWakeLock!!.setReferenceCounted(true)
            }
            cpuWakeLock?.acquire((15 * 60 * 1000).toLong())

            if (wifiLock == null) {
                val wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
                wifiLock =
                    wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "com.talrenix.wifi")
                wifiLock!!.setReferenceCounted(true)
            }
            wifiLock?.acquire()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }


    override fun onTerminate() {
        super.onTerminate()
    }

    /**
     * Requires a cached book and an initialized libraryManager. It cancels jobs tagged with the
     * book's normalized ISBN, marks the book not downloaded, saves it, refreshes the list and
     * removes its files. Clearing cachedBook at the end also removes the persisted ISBN.
     */
    fun deleteCurrentBook() {
        val jobManager = this.jobManager!!
        jobManager.cancelJobsInBackground(null, TagConstraint.ANY, IsbnUtils.normalize(cachedBook!!.ISBN))
        libraryManager!!.markAsNotDownloaded(cachedBook!!)
        libraryManager!!.updateBook(cachedBook!!)
        libraryManager!!.refresh()
        Utils.removeAllBookFiles(cachedBook!!)
        cachedBook = null
    }

    /**
     * Like deleteCurrentBook, for the given library book: its pending jobs are cancelled and its
     * files removed; the cached book is left as it is.
     */
    fun deleteBook(book: Book?) {
        // A null book is a no-op.
        if (book == null) return
        jobManager!!.cancelJobsInBackground(null, TagConstraint.ANY, IsbnUtils.normalize(book.ISBN))
        libraryManager!!.markAsNotDownloaded(book)
        libraryManager!!.updateBook(book)
        libraryManager!!.refresh()
        Utils.removeAllBookFiles(book)
    }

    fun saveApkVersion() {
        val sp = getSharedPreferences("CDL", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putInt("version_apk", Utils.getAppVersionCode())
        editor.apply()
    }

    /**
     * Persists the flag that makes initWorkingDirectory pick external storage on later launches.
     */
    fun saveExternalDirectory() {
        val sp = getSharedPreferences("CDL", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean("external_directory", true)
        editor.apply()
    }

    fun setSyncLibrary(sync: Boolean) {
        val sp = getSharedPreferences("CDL", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean(
            "sync_library",
            sync
        )
        editor.apply()
    }

    /**
     * Pushes the stored ga_enabled value (default true) to Firebase Analytics and writes it back
     * unchanged.
     */
    fun applyGaSetting() {
        setAnalyticsEnabled(isGaEnabled)
    }

    /**
     * Does nothing when analytics is off; otherwise activity must be non-null, since it is
     * dereferenced with !!.
     */
    fun trackScreen(activity: Activity?, screenName: String?) {
        if (instance!!.isAnalyticsEnabled) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(instance!!)
            firebaseAnalytics.setCurrentScreen(activity!!, screenName, null)
        }
    }

    /**
     * Creates the .nomedia marker in the given directory if it is missing; any IO failure is
     * logged as a warning and ignored.
     */
    fun createNoMediaFile(persistenceDirectory: File?) {
        val nomedia = File(persistenceDirectory, ".nomedia")
        try {
            if (!nomedia.exists()) {
                if (nomedia.createNewFile()) {
                    LogUtil.i("Created .nomedia file in " + persistenceDirectory!!.path)
                }
            }
        } catch (e: Exception) {
            LogUtil.w(e)
        }
    }

    /**
     * Analytics is on unless ga_enabled was stored as false.
     */
    val isGaEnabled: Boolean
        get() = getSharedPreferences("CDL", Context.MODE_PRIVATE)
            .getBoolean("ga_enabled", true)

    /**
     * Java-style setter for cachedBook; the property setter is renamed putCachedBook so both can
     * exist.
     */
    fun setCachedBook(book: Book?) { cachedBook = book }
    var cachedBook: Book?
        get() {
            // After process death currentBook is null; it is restored by looking up the ISBN
            // persisted in "cached_book". This needs an open LibraryDatabase instance.
            if (currentBook == null) {
                LogUtil.i("Recovering cached book")
                // read saved isbn
                val isbn = getSharedPreferences(
                    "CDL",
                    Context.MODE_PRIVATE
                ).getString("cached_book", null)

                if (isbn == null) {
                    LogUtil.w("Cached book isbn not persisted")
                } else {
                    // Query and store previous book
                    LogUtil.i("Loading cached book $isbn from BD")
                    // The !! requires an open LibraryDatabase. If the ISBN is not found,
                    // currentBook stays null and the next read queries again.
                    currentBook = LibraryDatabase.getInstance()!!.findBookByIsbn(isbn)
                }
            }
            if (currentBook == null) {
                LogUtil.w("Cached book null!")
            } else {
                LogUtil.d("Getting cached book " + currentBook!!.ISBN)
            }
            return currentBook
        }
        /**
         * Updates the in-memory book and the persisted ISBN together. Null removes the key, so a
         * later process restores nothing; apply writes to disk asynchronously.
         */
        @JvmName("putCachedBook") set(book) {
            LogUtil.i("Setting cached book: ${book?.ISBN ?: "null"}")
            val sp = getSharedPreferences("CDL", Context.MODE_PRIVATE)
            val editor = sp.edit()
            if (book == null) {
                editor.remove("cached_book")
            } else {
                editor.putString("cached_book", book.ISBN)
            }
            editor.apply()
            this.currentBook = book
        }

    fun setNotificationsEnabled(enable: Boolean) {
        getSharedPreferences("CDL", Context.MODE_PRIVATE).edit()
            .putBoolean("notifications_enabled", enable).apply()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        LogUtil.i("Low memory")
    }

    /**
     * A trim while no activity is resumed is taken to mean the app is in the background, so the
     * next activity start reports a return from background.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (!resumed) {
            isFromBackground = true
        }
    }

    fun configureFacebook() {
        FacebookSdk.setCodelessDebugLogEnabled(false)
        FacebookSdk.setAutoLogAppEventsEnabled(true)
        FacebookSdk.setAdvertiserIDCollectionEnabled(true)
        FacebookSdk.setAutoInitEnabled(true)
    }

    companion object {
        /**
         * Set once in onCreate; it stays null if PartnerInfo construction failed there.
         */
        var partnerInfo: PartnerInfo? = null
            @JvmName("partnerInfoValue") get
            private set

        /**
         * Set once by onCreate from initWorkingDirectory; it is null before the application has
         * been created.
         */
        @JvmStatic
        var workingDirectory: String? = null
            @JvmName("workingDirectoryValue") get
            private set
        @JvmStatic fun getWorkingDirectory() = workingDirectory
        /**
         * Dereferences instance, so it throws if called before onCreate has run.
         */
        @JvmStatic fun getFilesDirPath(): String = instance!!.filesDir.path
        @JvmStatic fun getSessionIdValue() = instance?.sessionId
        /**
         * context returns null before onCreate, while appContext below throws instead.
         */
        val context: Context? get() = instance?.applicationContext
        var cacheDirectory: String? = null
            private set

        /**
         * Created in onCreate with the chosen port; reading it earlier throws because it is
         * lateinit.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var server: LocalServer
            private set
        private var serverRunning = false
        var isFromBackground: Boolean = false
            private set
        var resumed: Boolean = false
            private set
        var isColdStart: Boolean = false
            private set

        val appContext: Context
            get() = instance!!.applicationContext

        var instance: TalrenixApp? = null
            @JvmName("instanceValue") get
            private set
        @JvmStatic fun getInstance() = instance

        /**
         * Builds a new PartnerInfo on each call, separate from the partnerInfo cached in onCreate.
         */
        @JvmStatic
        fun getPartnerInfo() = PartnerInfo(appContext)

        fun isServerRunning(): Boolean {
            return serverRunning
        }

        /**
         * The three-argument form logs no "value" parameter; the Long form boxes its value to
         * Number to reach the general overload.
         */
        fun trackEvent(eventName: String?, action: String?, label: String?) {
            trackEvent(eventName, action, label, null)
        }

        @JvmStatic
        fun trackEvent(eventName: String?, action: String?, label: String?, value: Long) {
            trackEvent(eventName, action, label, value as Number?)
        }

        /**
         * Events are dropped when analytics is off or eventName is null. Action and label go in as
         * strings, and a numeric value is truncated to a Long, so 2.7 becomes 2.
         */
        fun trackEvent(eventName: String?, action: String?, label: String?, value: Number?) {
            if (instance!!.isAnalyticsEnabled && eventName != null) {
                val params = Bundle()
                params.putString("action", action)
                params.putString("label", label)
                if (value != null) {
                    params.putLong("value", value.toLong())
                }
                val firebaseAnalytics = FirebaseAnalytics.getInstance(instance!!)
                firebaseAnalytics.logEvent(eventName, params)
            }
        }

        /**
         * Synchronized on the companion so two toggles cannot interleave their Firebase and
         * ga_enabled writes.
         */
        @Synchronized
        fun setAnalyticsEnabled(enabled: Boolean) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(instance!!)
            firebaseAnalytics.setAnalyticsCollectionEnabled(enabled)
            val sp = instance!!.getSharedPreferences("CDL", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putBoolean("ga_enabled", enabled)
            editor.apply()
        }

        val trackingId: String
            get() = instance!!.getString(R.string.ga_trackingId)
    }
}
