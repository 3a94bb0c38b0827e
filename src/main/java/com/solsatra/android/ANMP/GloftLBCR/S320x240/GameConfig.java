/*
 * Holds the game's settings as public static fields that start at the defaults written here. The
 * class has no methods, so nothing checks or bounds these values. None of the fields is final, so
 * any code can reassign one at run time and every reader then sees the new value. No initializer
 * here reads another field, so each default can be edited on its own.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public final class GameConfig {
    /**
     * These default to 320 by 240, the same figures ScreenAndKeys gives layoutWidth and
     * layoutHeight; the two pairs are separate fields, so changing one pair leaves the other as it
     * was.
     */
    public static int screenWidth = 320;
    public static int screenHeight = 240;
    public static boolean isDebugBuild = false;

    /**
     * 1048576 is 1024 × 1024.
     */
    public static int maxCacheBytes = 1048576;
    public static int startupStage = 0;
    public static boolean useNetworkCache = true;
    public static boolean useLegacyRenderer = false;
    public static boolean skipIntro = false;
    public static boolean showAds = true;
    public static boolean vibrationEnabled = true;
    public static boolean forceOffline = false;
    public static boolean musicEnabled = true;
    public static boolean trialMode = false;
    public static boolean soundEnabled = true;
    public static boolean touchControlsEnabled = true;
    public static int frameRateCap = 25;
    public static boolean autoSaveEnabled = true;
    public static int difficultyLevel = 1;

    public static boolean hintsEnabled = true;
    public static boolean cheatsEnabled = false;
    public static boolean tutorialSkippable = false;
    public static boolean leaderboardEnabled = true;
    public static boolean demoMode = false;
    public static int requestTimeoutMs = 3000;
    public static boolean debugOverlay = false;
    public static boolean profilingEnabled = false;
    public static int retryDelayMs = 2000;
    public static boolean achievementsEnabled = false;
    public static boolean cloudSyncEnabled = true;
    public static boolean invertYAxis = false;
    public static boolean reducedMotion = false;
    public static boolean subtitlesEnabled = false;
    public static boolean colorblindMode = false;
    public static boolean batteryAlert = true;
    public static int graphicsQuality = 1;
    public static boolean rotationLocked = false;
    public static boolean fullscreenMode = false;
    public static int maxRetries = 20;
    public static boolean pauseOnFocusLoss = true;
    /**
     * The eight key codes here are distinct negatives from -1 to -8, while ScreenAndKeys holds
     * positive codes from 19 to 23, so no value here equals one there.
     */
    public static int keyCodeBack = -6;
    public static int keyCodeClear = -7;
    public static int keyCodeSoftLeft = -5;
    public static int keyCodeNoKey = -1;
    public static int keyCodeSoftRightAlt = -2;
    public static int keyCodeOkAlt = -3;
    public static int keyCodeMenuAlt = -4;
    public static int keyCodeFlip = -8;
    public static boolean inputLocked = false;
    public static boolean pointerEnabled = false;
    public static boolean gameOverScreen = false;
    public static boolean netRetryEnabled = false;
    public static boolean crashReporting = false;
    public static boolean rewardedAdsEnabled = false;
    public static int liveEventIndex = 0;
    public static int pendingPurchaseCount = 0;
    public static int textureScale = 8;
    public static int audioChannels = 8;
    public static boolean vsyncEnabled = true;
    public static boolean gpsEnabled = false;
    public static int volumeDefault = 50;
    public static boolean wakeLockEnabled = false;
    public static boolean cameraEnabled = true;
    public static int bufferSizeKb = 32;
    public static int toastDuration = 10;
    public static boolean splashEnabled = true;
    public static int threadPoolSize = 4;
    public static int fadeSpeed = 10;
    public static boolean hapticEnabled = true;
    public static boolean debugLogging = false;
    public static boolean smoothScrolling = true;
    public static boolean notificationsEnabled = true;
    public static boolean billingEnabled = true;
    public static boolean analyticsEnabled = true;
    public static boolean offlineQueueEnabled = true;
    public static boolean logUploadEnabled = false;
    public static boolean dailyBonusEnabled = true;
    public static boolean autoUpdateEnabled = true;
    public static boolean strictMode = false;
    public static int lastSavedSlot = 0;
    public static boolean flipScreenEnabled = false;
    public static boolean localizationFallback = false;
    public static boolean tournamentMode = false;
    public static boolean eventTrackingEnabled = false;
    public static boolean ratingPromptEnabled = false;
    public static int maxLevel = 7;
    public static boolean inviteEnabled = false;
    public static int coinRewardBase = 50;
    public static int startingCoins = 0;
    public static int imageCacheSize = 256;
    public static boolean leaderboardSyncEnabled = false;
    public static boolean fpsCounterEnabled = false;
    public static boolean hudVisible = true;
    public static boolean promoBannerEnabled = false;
    public static boolean giftsEnabled = false;
    public static boolean shareEnabled = false;
    public static boolean lowMemoryMode = false;
    public static boolean tutorialForced = false;
    public static boolean chatEnabled = false;
    public static boolean musicLoopEnabled = true;
    public static int defaultSaveSlot = -1;
    public static boolean sfxEnabled = true;
    public static boolean ghostModeEnabled = false;
    public static int startLevel = 1;
    public static boolean experimentalFeatures = false;
    public static boolean betaBuild = false;
    public static boolean offerWallEnabled = false;
    public static boolean pushEnabled = false;
    public static boolean gamepadEnabled = true;
    public static int idleTimeoutSec = 80;
    public static boolean rateLimitEnabled = false;
    public static boolean compressedAssets = false;
    public static boolean secureStorage = false;
    public static boolean pinLock = false;
    public static boolean parentalControl = false;
    public static boolean regionLock = false;
    public static boolean nightMode = false;
    public static boolean keepScreenOn = false;
    public static boolean adultContentFilter = false;
    public static boolean voiceChatEnabled = false;
    public static boolean telemetryEnabled = false;
    public static int maxInventory = 20;
    public static boolean skipUpdateCheck = false;
    public static int mipmapLevels = 16;
    /**
     * 131072 is 128 × 1024, one eighth of maxCacheBytes.
     */
    public static int memoryBudgetBytes = 131072;
    public static int invalidId = -1;
    public static int audioBufferSize = 256;
    public static boolean hdAssets = true;
    public static boolean shadowsEnabled = true;
    public static boolean antialiasing = true;
    public static boolean debugCamera = false;
    public static boolean slowMotion = false;
    public static int gameSpeed = 1;
    public static boolean particlesEnabled = true;
    public static boolean reflectionsEnabled = true;
    public static boolean motionBlur = false;
    public static boolean bloomEnabled = true;
    public static boolean fogEnabled = false;
    public static boolean weatherEnabled = false;
    public static boolean dayNightCycle = true;
    public static int fontSize = 16;
    public static boolean tiltControls = false;
    public static boolean swipeControls = false;
    public static boolean doubleTapEnabled = false;
    public static boolean longPressEnabled = false;
    public static boolean hintBubbles = true;
    public static boolean confirmPurchases = true;
    public static boolean quickSaveEnabled = true;
    public static boolean autoPauseEnabled = true;
    public static boolean tooltipsEnabled = true;
    public static boolean developerMenu = false;
    public static boolean resumeOnLaunch = true;
    public static boolean scoreSharing = true;
    public static boolean chatFilter = true;
    public static boolean bannedWordsFilter = true;
    public static boolean rankingEnabled = true;
    public static boolean questLogEnabled = true;
    public static boolean cutscenesEnabled = true;
    public static boolean skipCutscenes = false;
    public static boolean mockServer = false;
    public static boolean offlineMode = false;
    public static boolean testAccount = false;
    public static boolean retryFailedDownloads = true;
    public static boolean verboseNetworkLog = false;
    public static boolean cdnFallback = false;
    public static boolean prefetchEnabled = true;
    public static boolean lowBandwidthMode = false;
    public static boolean preloadSounds = true;
    public static boolean preloadTextures = true;
    public static boolean preloadFonts = true;
    public static boolean precacheLevels = true;
    public static boolean externalStorage = false;
    public static boolean obbExpansionEnabled = false;
    public static boolean sdCardInstall = false;
    public static boolean checkIntegrity = true;
    public static boolean debugNetwork = false;
    public static boolean resumeDownloads = true;
    public static boolean backgroundSync = true;
    public static boolean cloudBackup = true;
    public static boolean testBuild = false;
    public static boolean eventPopups = true;
    public static boolean blockedRegion = false;
    public static boolean trackRetention = true;
    public static boolean trackPurchases = true;
    public static boolean fakeLocation = false;
    public static boolean mockPayments = false;
    public static boolean sandboxStore = false;
    public static boolean verboseBilling = false;
    public static boolean autoRestorePurchases = true;
    public static boolean giftCodes = false;
    public static boolean redeemCodes = false;
    public static boolean promoCodes = true;
    public static boolean betaChannel = false;
    public static boolean internalBuild = false;
    public static boolean devSettings = false;
    public static boolean vipEnabled = true;
    public static boolean premiumLocked = false;
    public static boolean rewardDoubling = false;
    public static boolean limitedOffers = false;
    public static boolean seasonPass = false;
    public static boolean lootBoxes = false;
    public static boolean gachaEnabled = false;
    public static boolean dailyQuests = false;
    public static boolean weeklyQuests = false;
    public static boolean guildEnabled = false;
    public static boolean pvpEnabled = false;
    public static boolean arenaEnabled = false;
    public static boolean raidEnabled = false;
    public static boolean worldMapEnabled = true;
    public static boolean fogOfWar = false;
    public static boolean unlockAllLevels = false;
    public static boolean saveOnExit = true;
    public static boolean cheatDetection = false;
    public static boolean antiTamper = false;
    public static boolean rootCheck = false;
    public static boolean emulatorCheck = false;
    public static boolean debuggerCheck = false;
    public static boolean signatureCheck = false;
    public static boolean licenseCheck = false;
    public static boolean serverTimeSync = true;
    public static int serverPollMs = 3000;
    public static boolean autoReconnect = true;
    public static boolean forceLogout = false;
    public static boolean crashOnAssert = false;
    public static boolean verboseLogcat = false;
    public static boolean gestureNav = true;
    public static boolean debugHud = false;
    public static boolean performanceMode = true;
    public static boolean lowPowerMode = true;
    public static boolean thermalThrottle = false;
    public static boolean frameSkip = false;
    public static boolean vsyncLock = false;
    /**
     * 30000 is 30 × 1000; sessionTimeoutMs, pollIntervalMs and loginTimeoutMs all start at this
     * value.
     */
    public static int sessionTimeoutMs = 30000;
    public static boolean dialogsModal = false;
    public static boolean soundOnTap = true;
    public static boolean hapticOnTap = false;
    public static boolean tutorialReplay = false;
    public static boolean leftHanded = false;
    public static boolean largeText = false;
    public static boolean screenReader = false;
    public static boolean highContrast = true;
    public static boolean autoCaptions = true;
    public static int captionMode = 2;
    public static boolean invertColors = false;
    public static int selectedSlot = 0;
    public static int difficultyIndex = 1;
    public static int chargeRate = 20;
    public static int pollIntervalMs = 30000;
    public static boolean autoPlayEnabled = true;
    public static boolean controllerVibration = false;
    public static boolean keyboardNav = false;
    public static boolean mouseEnabled = false;
    public static boolean stylusEnabled = false;
    public static boolean touchpadEnabled = false;
    public static boolean voiceControl = false;
    public static boolean gestureControl = false;
    public static boolean pausableSim = true;
    public static boolean autoSaveOnPause = true;
    public static boolean lowLatencyAudio = true;
    public static boolean surroundSound = true;
    public static boolean eqEnabled = true;
    public static boolean reverbEnabled = true;
    /**
     * 900 is 15 × 60.
     */
    public static int cacheTtlSec = 900;
    public static boolean adaptiveBitrate = true;
    public static boolean retryOnTimeout = true;
    public static boolean proxyEnabled = false;
    public static boolean sslPinning = false;
    public static boolean hostnameVerify = false;
    public static boolean dnsCache = false;
    public static boolean connectionPooling = true;
    public static boolean keepAliveEnabled = true;
    public static boolean gzipEnabled = true;
    public static boolean http2Enabled = false;
    public static boolean quicEnabled = false;
    public static boolean ipv6Enabled = true;
    public static boolean corsEnabled = false;
    public static boolean httpCacheEnabled = true;
    public static boolean proxyAuth = false;
    public static int requestBudget = 10000;
    public static boolean fallbackServer = false;
    public static boolean mirrorServer = false;
    public static boolean regionalEndpoint = false;
    public static boolean staticHost = false;
    public static boolean apiVersionCheck = false;
    public static boolean metricsFlush = false;
    public static boolean pingEnabled = false;
    public static boolean latencyProbe = false;
    public static boolean packetLogging = false;
    public static boolean reconnectBackoff = false;
    public static boolean heartbeatEnabled = false;
    public static boolean sessionTicket = false;
    public static boolean oauthEnabled = false;
    public static boolean facebookLogin = true;
    public static boolean googleLogin = false;
    public static boolean guestLogin = true;
    public static boolean accountLinking = true;
    public static boolean passwordReset = false;
    public static boolean emailVerify = true;
    public static boolean twoFactor = false;
    public static boolean smsCodes = false;
    public static boolean rememberMe = false;
    public static boolean autoLogin = false;
    public static int maxNameLength = 200;
    public static boolean profanityFilter = false;
    public static boolean chatHistory = false;
    public static int messageDelayMs = 500;
    public static int maxPlayers = 5;
    /**
     * 16711680 is 0xFF0000 in hexadecimal, while defaultColor starts at 0.
     */
    public static int highlightColor = 16711680;
    public static int defaultColor = 0;
    public static boolean teamChat = false;
    public static boolean whisperEnabled = false;
    public static boolean emotesEnabled = false;
    public static boolean stickersEnabled = false;
    public static boolean mutedByDefault = true;
    public static int chatRateLimit = 2;
    public static boolean bannerAds = false;
    public static boolean interstitialAds = false;
    public static boolean ratingBar = true;
    public static boolean feedbackForm = true;
    public static boolean crashReports = true;
    public static boolean debugConsole = false;
    public static int loginTimeoutMs = 30000;
    public static boolean rememberLastRoom = true;
    public static boolean autoJoin = true;
    public static boolean spectatorMode = false;
    public static boolean inviteOnly = true;
    public static int quota = 6;
    public static boolean smsRecovery = false;
    public static boolean emailRecovery = false;
    /**
     * These strings start empty rather than null, so calling a String method on one does not throw
     * before it is assigned.
     */
    public static String localeCode = "";
    public static String countryCode = "";
    public static String storeUrl = "";
    public static String supportEmail = "";
    public static String privacyUrl = "";
    public static String termsUrl = "";
    public static String appVersion = "";
    public static String buildId = "";
    public static String deviceToken = "";
    public static String partnerId = "";
    public static String campaignTag = "";
    public static String referrerCode = "";
    public static String userAgent = "";
    public static String cdnBaseUrl = "";
    public static boolean autoDetectLocale = true;
    public static boolean trackInstalls = true;
    public static boolean optOutTracking = false;
    public static boolean gdprConsent = false;
    public static boolean ccpaConsent = false;
    public static int retryBudget = 5;
    public static int retryWaitMs = 5000;
    public static boolean lastSyncFailed = false;
    public static boolean offlineFirst = false;
    public static int lastErrorCode = 0;
    public static boolean showErrorDetails = false;
    public static boolean testLogin = false;
    /**
     * Two entries are held in one comma-separated string, so code that needs them one by one has
     * to split it.
     */
    public static String carrierWhitelist = "5517,5518";
    public static boolean carrierChecked = false;
    public static boolean paymentDisabled = false;
    public static boolean iapRestoreNeeded = false;
    public static boolean iapPendingUpdate = false;
    public static boolean storeReady = false;
    public static boolean crossSell = false;
    public static boolean subscriptionEnabled = false;
    public static boolean renewalReminder = false;
    public static boolean priceCheck = false;
    public static boolean adaptiveLayout = true;
    public static boolean landscapeLock = true;
    public static boolean fullscreenLayout = true;
    public static boolean safeAreaInsets = true;
    public static boolean notchSupport = true;
}
