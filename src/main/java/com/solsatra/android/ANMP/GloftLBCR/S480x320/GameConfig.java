/*
 * Holds game-wide settings as public static fields with fixed starting values and no methods, so
 * any class reads or writes a setting directly by name. None of the fields is final, so each
 * listed value holds only until some code assigns a new one, and nothing here saves changed values
 * or restores them. Several settings have similar names but are separate fields, and changing one
 * leaves the others as they were.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

/**
 * Declared final so it cannot be subclassed. It still has the implicit public no-argument
 * constructor, but every field is static, so an instance would carry no state of its own.
 */
public final class GameConfig
{
    /**
     * These two fields are separate from LayoutConstants.screenWidth and screenHeight, which are
     * the values LayoutOffsets reads. Assigning new values here does not move any offset computed
     * there.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 320;
    public static boolean verboseLogging = false;
    /**
     * 1048576 is 1024 × 1024; bufferBytes further down is exactly half of it.
     */
    public static int maxCacheBytes = 1048576;
    public static int startupStage = 0;
    /**
     * vibrationEnabled, vibrate, hapticFeedback, vibrateOnTap and vibrateOnNotify are five
     * separate fields that all start true, so turning one off leaves the other four true.
     */
    public static boolean vibrationEnabled = true;
    public static boolean debugOverlay = false;
    public static boolean netLogging = false;
    public static boolean autoSave = true;
    /**
     * musicEnabled and playMusic are separate fields that both start true; assigning one does not
     * change the other.
     */
    public static boolean musicEnabled = true;
    public static boolean cheatsEnabled = false;
    /**
     * showTutorial and tutorialEnabled both start true and tutorialLocked starts false; all three
     * are independent fields.
     */
    public static boolean showTutorial = true;
    public static boolean useSecureSocket = false;
    public static boolean retryOnFailure = true;
    public static boolean cacheImages = true;
    /**
     * frameRateLimit (25) and fpsCap (6) are independent integers, and nothing in this class ties
     * one to the other.
     */
    public static int frameRateLimit = 25;

    public static boolean vsyncEnabled = true;
    public static int threadCount = 1;
    public static boolean preloadAssets = true;
    public static boolean demoMode = false;
    public static boolean skipIntro = false;
    public static boolean analyticsEnabled = true;
    public static boolean offlineMode = false;
    /**
     * requestTimeoutMs and connectTimeoutMs both start at 3000 but are separate fields, so
     * changing one leaves the other at 3000.
     */
    public static int requestTimeoutMs = 3000;
    public static boolean forceUpdate = false;
    public static boolean adsEnabled = false;
    public static int retryDelayMs = 2000;
    public static boolean fullscreen = false;
    public static boolean batteryAware = true;
    public static boolean trialMode = false;
    public static boolean rateAppPrompt = false;
    public static boolean logTraffic = false;

    public static boolean strictMode = false;
    public static boolean compressSaves = true;
    public static int saveSlotCount = 1;
    public static boolean tutorialLocked = false;
    public static boolean dualSim = false;
    /**
     * maxRetries (20), retryCount (5), pageRetries (5) and retryLevel (1) are four unrelated
     * integers, and none of them is derived from another.
     */
    public static int maxRetries = 20;
    public static boolean hapticFeedback = true;
    /**
     * The eight key fields hold the distinct values -1 through -8 with no gaps. If two keys were
     * given the same value, a comparison on that value could no longer tell them apart.
     */
    public static int keyLeftSoft = -6;
    public static int keyRightSoft = -7;
    public static int keyFire = -5;
    public static int keyUp = -1;
    public static int keyDown = -2;
    public static int keyLeft = -3;
    public static int keyRight = -4;
    public static int keyClear = -8;
    public static boolean invertY = false;
    public static boolean leftHanded = false;
    public static boolean reducedMotion = false;
    public static boolean highContrast = false;
    public static boolean subtitles = false;
    public static boolean pauseOnFocusLoss = false;

    public static int lastLevel = 0;
    public static int lastWorld = 0;
    /**
     * fontSize and fontPadding both start at 8 but are separate fields.
     */
    public static int fontSize = 8;
    public static int fontPadding = 8;
    public static boolean showFps = true;
    public static boolean showHud = false;
    public static int alphaThreshold = 50;
    public static boolean premiumUnlocked = false;
    public static boolean gridSnap = true;
    public static int tileSize = 32;
    public static int tileMargin = 10;
    public static boolean animateMenus = true;
    public static int maxPlayers = 4;
    public static int maxFriends = 10;
    public static boolean syncOnStart = true;
    public static boolean syncOnExit = false;
    public static boolean playSfx = true;
    public static boolean playMusic = true;
    public static boolean showNotifications = true;

    public static boolean vibrate = true;
    public static boolean autoRotate = true;
    public static boolean landscapeLock = false;
    public static boolean smoothScroll = true;
    public static boolean pixelPerfect = true;
    public static boolean debugGrid = false;
    public static int frameSkip = 0;
    public static boolean nightMode = false;
    public static boolean betaFeatures = false;
    public static boolean guestLogin = false;
    public static boolean shareEnabled = false;
    public static boolean inviteEnabled = false;
    public static int weekStartDay = 7;
    public static boolean promoBanner = false;
    public static int volumePercent = 50;
    public static int baseOffset = 0;
    /**
     * 256 is 2 to the 8th; maxEntries also starts at 256 but is a separate field.
     */
    public static int textureSize = 256;
    public static boolean wifiOnly = false;
    public static boolean roamingAllowed = false;
    public static boolean resumeOnLaunch = true;

    public static boolean crashReporting = false;
    public static boolean verboseNet = false;
    public static boolean proxyEnabled = false;
    public static boolean sandboxMode = false;
    public static boolean edgeScroll = false;
    public static boolean hideStatusBar = false;
    public static boolean keepScreenOn = true;
    /**
     * Starts at -1. Because the field is not final, any comparison against it sees whatever value
     * was last assigned, not necessarily -1.
     */
    public static int noValue = -1;
    public static boolean confirmPurchase = true;
    public static boolean rewardedVideo = false;
    public static int retryLevel = 1;
    public static boolean lowMemory = false;
    public static boolean highQualityAudio = false;
    public static boolean legacyMode = false;
    public static boolean experimentalUi = false;
    public static boolean tutorialEnabled = true;
    public static int jpegQuality = 80;
    public static boolean bonusRound = false;
    public static boolean dailyBonus = false;

    public static boolean autoBattle = false;
    public static boolean pvpEnabled = false;
    public static boolean clanEnabled = false;
    public static boolean chatEnabled = false;
    public static boolean giftsEnabled = false;
    public static boolean leaderboardEnabled = false;
    public static boolean achievementsEnabled = false;
    public static boolean cloudSave = false;
    public static boolean localizedPrices = false;
    public static int sessionPoolSize = 20;
    public static boolean skipLogin = false;
    /**
     * colorDepth and mipLevels both start at 16 and are otherwise unrelated.
     */
    public static int colorDepth = 16;
    /**
     * 524288 is 512 × 1024, exactly half of maxCacheBytes.
     */
    public static int bufferBytes = 524288;
    public static int defaultSlot = -1;
    public static int maxEntries = 256;
    public static boolean trackEvents = true;
    public static boolean queueOffline = true;
    public static boolean dedupeEvents = true;
    public static boolean forceHttp = false;

    public static boolean pinCertificates = false;
    public static int priorityLevel = 1;
    public static boolean retainOnBackground = true;
    public static boolean restartOnCrash = true;
    public static boolean debugTimers = false;
    public static boolean autoReconnect = true;
    public static boolean pauseAudioOnLoss = false;
    public static boolean silentMode = false;
    public static boolean logErrors = true;
    public static int mipLevels = 16;
    public static boolean secureStorage = false;
    public static boolean obfuscatedKeys = false;
    public static boolean betaServer = false;
    public static boolean stagingServer = false;
    public static boolean requireAuth = true;
    public static boolean sendDeviceInfo = true;
    public static boolean sendLocale = true;
    public static boolean sendCarrier = true;

    public static boolean sendNetworkType = true;
    public static boolean sendAdvertisingId = false;
    public static boolean fetchConfigOnStart = true;
    public static boolean refreshOnResume = true;
    public static boolean cacheProfile = true;
    public static boolean mergeOffline = true;
    public static boolean filterSensitive = true;
    public static boolean validateTimestamps = true;
    public static boolean compressUploads = true;
    public static boolean encryptUploads = false;
    public static boolean encryptCache = false;
    public static boolean useTls = false;
    public static boolean pinHost = false;
    public static boolean allowRetry = true;
    public static boolean showDebugInfo = false;
    public static boolean showProfiler = false;
    public static boolean pollNotifications = true;
    public static boolean pushEnabled = false;

    public static boolean localNotify = true;
    public static boolean badgeCount = true;
    public static boolean soundOnNotify = true;
    public static boolean vibrateOnNotify = true;
    public static boolean ledAlert = false;
    public static boolean quietHours = false;
    public static boolean weekendMode = false;
    public static boolean offerHints = true;
    public static boolean showRanking = false;
    public static boolean showRewards = true;
    public static boolean showEvents = true;
    public static boolean showNews = true;
    public static boolean showPromos = false;
    public static boolean showTips = true;
    public static boolean showSocial = false;
    public static boolean showFriendsOnline = true;
    public static boolean showShop = true;
    public static boolean showDebugMenu = false;
    public static boolean showCheats = false;
    public static boolean lockOrientation = false;

    public static boolean skipSplash = false;
    public static boolean showLogo = true;
    public static boolean useCdn = false;
    public static boolean useProxy = false;
    public static boolean checkIntegrity = true;
    public static boolean dumpState = false;
    public static boolean recordInput = false;
    public static boolean replayInput = false;
    public static boolean vibrateOnTap = true;
    public static boolean enableTrace = false;
    public static boolean enableProfiling = false;
    public static boolean enableLeakCheck = false;
    public static boolean enableMockServer = false;
    public static boolean enableFakeIap = false;
    public static boolean enableStress = false;
    public static boolean enableBenchmark = false;
    public static boolean enableCoverage = false;
    public static boolean enableHeapDump = false;
    public static boolean enableNetMock = false;

    public static boolean enableClock = false;
    public static boolean enableSeed = false;
    public static boolean retryOnTimeout = true;
    public static boolean ignoreSsl = false;
    public static boolean allowCleartext = false;
    public static boolean logTiming = true;
    public static boolean offlineFirst = false;
    public static boolean prefetchNext = false;
    public static boolean warmCache = false;
    public static boolean lazyLoad = false;
    public static boolean shrinkCache = false;
    public static boolean autoPurge = false;
    public static boolean autoUpdate = false;
    public static boolean checkUpdates = true;
    public static int connectTimeoutMs = 3000;
    public static boolean reconnectOnTimeout = true;
    public static boolean sessionExpiry = false;
    public static boolean loginRequired = false;
    public static boolean guestAccess = false;

    public static boolean refreshToken = true;
    public static boolean singleSignOn = false;
    public static boolean rememberUser = true;
    public static boolean autoFillForm = true;
    public static boolean showTermsAgain = false;
    public static boolean showPrivacy = false;
    public static boolean showAgeGate = false;
    /**
     * The compiler folds 30 * 1000 to 30000. loadTimeoutMs gets the same value from the same
     * expression, and pollIntervalMs holds it as a literal.
     */
    public static int sessionTimeoutMs = 30 * 1000;
    public static boolean forceLogout = false;
    public static boolean keepAlive = true;
    public static boolean pingServer = false;
    public static boolean logPings = false;
    public static boolean altEndpoint = false;
    public static boolean regionLock = false;
    public static boolean countryLock = false;
    public static boolean languageAuto = true;
    public static boolean currencyAuto = true;
    public static int maxSessions = 2;
    public static boolean multiAccount = false;

    public static int accountSlot = 0;
    public static int defaultTab = 1;
    public static int listPageSize = 20;
    public static int loadTimeoutMs = 30 * 1000;
    public static boolean showLoadingBar = true;
    public static boolean showLoadingText = false;
    public static boolean showLoadingTips = false;
    public static boolean showLoadingLogo = false;
    public static boolean showLoadingSpinner = false;
    public static boolean showLoadingBg = false;
    public static boolean showLoadingVideo = false;
    public static boolean showLoadingAds = false;
    public static boolean playIntro = true;
    public static boolean playOutro = true;
    public static boolean playCredits = true;
    public static boolean playHelp = true;
    public static boolean playTrailer = true;
    public static boolean playTutorialVideo = true;
    public static int menuDelayMs = 900;

    public static boolean animateButtons = true;
    public static boolean animateScreens = true;
    public static boolean animateParticles = false;
    public static boolean animateWeather = false;
    public static boolean animateBackground = false;
    public static boolean animateLogo = false;
    public static boolean animateText = true;
    public static boolean animateIcons = true;
    public static boolean animateMap = true;
    public static boolean animateBoss = false;
    public static boolean animateUnlock = false;
    public static boolean animateLevelUp = true;
    public static boolean animateSpecial = false;
    public static boolean animateCombo = true;
    public static boolean animateEnding = false;
    /**
     * 10000 is a round decimal count, unlike the power-of-two sizes 1048576 and 524288 above.
     */
    public static int maxDownloadBytes = 10000;
    public static boolean downloadOnWifi = false;
    public static boolean downloadPaused = false;
    public static boolean downloadVerify = false;

    public static boolean downloadResume = false;
    public static boolean downloadMirror = false;
    public static boolean downloadPreload = false;
    public static boolean downloadCompress = false;
    public static boolean downloadEncrypt = false;
    public static boolean downloadDelta = false;
    public static boolean downloadBackground = false;
    public static boolean downloadRetryAll = false;
    public static boolean downloadSkipExisting = false;
    public static boolean downloadCleanup = false;
    public static boolean downloadNotify = true;
    public static boolean downloadSilent = false;
    public static boolean uploadEnabled = true;
    public static boolean uploadOnWifi = true;
    public static boolean uploadCompress = false;
    public static boolean uploadRetry = true;
    public static boolean uploadEncrypt = false;
    public static boolean uploadBackground = false;

    public static boolean uploadDelta = false;
    public static boolean uploadSilent = false;
    public static int shortDelayMs = 200;
    public static boolean bootLogo = false;
    public static boolean skipBoot = false;
    public static int fadeMs = 500;
    public static int retryCount = 5;
    public static int highlightColor = 16711680;
    public static int defaultColor = 0;
    public static boolean tapToSkip = false;
    public static boolean hideHud = false;
    public static boolean hideMinimap = false;
    public static boolean hideChat = false;
    public static boolean showCursor = true;
    public static int scaleFactor = 2;
    public static boolean invertScroll = false;
    public static boolean pinchZoom = false;
    public static boolean doubleTapZoom = true;

    public static boolean panEnabled = true;
    public static boolean rotateEnabled = true;
    public static boolean tiltEnabled = false;
    public static int pollIntervalMs = 30000;
    public static boolean wakeLock = true;
    public static boolean dimScreen = true;
    public static boolean brightnessAuto = false;
    public static boolean orientationAuto = true;
    public static int fpsCap = 6;
    public static boolean debugRender = false;
    public static boolean debugPhysics = false;
    /**
     * The String fields all start as non-null literals, so calling a String method on them before
     * any assignment does not throw.
     */
    public static String serverUrl = "";
    public static String serverPath = "";
    public static String apiKey = "";
    public static String appId = "";
    public static String clientId = "";
    public static String partnerId = "";
    public static String sessionPrefix = "";
    public static String cdnUrl = "";
    public static String fallbackUrl = "";

    public static String storeUrl = "";
    public static String supportUrl = "";
    public static String privacyUrl = "";
    public static String termsUrl = "";
    public static String feedbackUrl = "";
    public static boolean sendCrashLogs = true;
    public static boolean sendUsage = true;
    public static boolean testMode = false;
    public static boolean qaMode = false;
    public static boolean internalBuild = false;
    public static int pageRetries = 5;
    public static int uiTimeoutMs = 5000;
    public static boolean waitForAck = false;
    public static boolean ackRequired = false;
    public static int startupDelay = 0;
    public static boolean showSplashAds = false;
    public static boolean skipTutorialAds = false;
    /**
     * A single string that holds two numbers separated by a comma. Any reader has to split it on
     * the comma to get each id, and the ids stay text until they are parsed.
     */
    public static String rewardProductIds = "5517,5518";

    public static boolean rewardCoins = false;
    public static boolean rewardItems = false;
    public static boolean rewardVip = false;
    public static boolean rewardBonusDay = false;
    public static boolean rewardStreak = false;
    public static boolean rewardEvent = false;
    public static boolean rewardLottery = false;
    public static boolean rewardCrate = false;
    public static boolean rewardSpin = false;
    public static boolean rewardEnabled = true;
    public static boolean rewardAutoClaim = true;
    public static boolean rewardNotify = true;
    public static boolean rewardOnLogin = true;
    public static boolean rewardOnLevel = true;
};
