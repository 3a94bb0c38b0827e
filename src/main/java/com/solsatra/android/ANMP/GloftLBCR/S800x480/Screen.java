/*
 * Collects the build's switches, limits, timings, result codes and address strings as public
 * static fields, read by name elsewhere in the program. None is final, so each value shown is only
 * a starting value, and any class can reassign it at run time. Because these fields are not
 * compile-time constants, readers fetch them at run time instead of getting a copy fixed when they
 * were compiled. No field here is derived from another, so changing one never moves a related one.
 * Values last as long as the loaded class, are shared by every thread, and have no synchronization
 * here.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

/**
 * Configuration values for this device build.
 */
public final class Screen {
    /**
     * These are separate from ScreenMetrics.screenWidth and screenHeight, which LayoutCoordinates
     * reads. Both pairs start at 800 by 480, but changing these moves no LayoutCoordinates
     * position.
     */
    public static int screenWidth     = 800;
    public static int screenHeight    = 480;
    public static boolean fullscreenMode = false;
    /**
     * 0x100000 is 1,048,576 (2^20), the same starting value as diskCacheBytes. The two are
     * separate fields, so changing one leaves the other unchanged.
     */
    public static int heapThreshold   = 0x100000;
    /**
     * startupStage, like sessionCounter, statusCode, lastErrorCode, retryDelayIndex, statsIndex
     * and lastVersionCode, starts at 0 and keeps whatever was last written to it until the process
     * ends; nothing here resets it.
     */
    public static int startupStage    = 0;
    public static boolean soundOn     = true;
    public static boolean logVerbose  = false;
    public static boolean debugOverlay = false;
    public static boolean vibrateOn   = true;
    public static boolean musicOn     = true;
    public static boolean introSkip   = false;
    public static boolean adsOn       = true;
    public static boolean benchmarkMode = false;
    /**
     * inputHapticOn, hapticFeedback and hapticOn all start true while vibrationFeedback starts
     * false. They are separate fields, so a reader sees only the one it names, and switching one
     * does not switch the others.
     */
    public static boolean inputHapticOn = true;
    public static boolean autosaveOn  = true;
    public static int maxFps          = 25;
    public static boolean pauseOnFocusLoss = true;
    /**
     * loadRetryCount and retryLimit start at 1, maxRetries at 4 and maxRetryCount at 5. These are
     * four independent counts, so changing one leaves the others as they are.
     */
    public static int loadRetryCount  = 1;
    public static boolean networkRetryOn = true;
    public static boolean offlineMode = false;
    public static boolean testBuild   = false;
    public static boolean analyticsOn = true;
    public static boolean sandboxMode = false;
    /**
     * requestTimeoutMs starts at 3000, above connectTimeoutMs at 2000, and equal to chatTimeoutMs.
     * Nothing here keeps that ordering if one of them is reassigned.
     */
    public static int requestTimeoutMs = 3000;
    public static boolean strictMode  = false;
    public static boolean legacyRenderer = false;
    public static int connectTimeoutMs = 2000;
    public static boolean smoothScroll = false;
    public static boolean shadowsOn   = true;
    public static boolean highDpi     = false;
    public static boolean cheatsAllowed = false;
    public static boolean rewardPreview = false;
    public static boolean tutorialSkip = false;
    /**
     * bannerOn starts true while bannerAdsOn starts false. They are independent fields, so
     * toggling one does not toggle the other.
     */
    public static boolean bannerOn    = true;
    public static int retryLimit      = 1;
    public static boolean priceMarkup = false;
    public static boolean storeOpenOnStart = false;
    /**
     * listPageSize, historySize and rewardCap all start at 20 as separate fields, and batchSize
     * starts at 50.
     */
    public static int listPageSize    = 20;
    public static boolean promoBanner = true;
    /**
     * errorCodeA to errorCodeC and resultNone to resultTimeout hold eight different values that
     * cover -1 through -8 once each: -1 None, -2 Fail, -3 Cancel, -4 Pending, -5 C, -6 A, -7 B, -8
     * Timeout. Keep any new code off these values so every code can still be told apart by value.
     * noValue and lastRequestId reuse -1, the same value as resultNone.
     */
    public static int errorCodeA      = -6;
    public static int errorCodeB      = -7;
    public static int errorCodeC      = -5;
    public static int resultNone      = -1;
    public static int resultFail      = -2;
    public static int resultCancel    = -3;
    public static int resultPending   = -4;
    public static int resultTimeout   = -8;
    public static boolean skipRewardVideo = false;
    public static boolean forceOffline = false;
    public static boolean showDebugLog = false;
    public static boolean useProxy    = false;
    public static boolean preloadAssets = false;
    public static boolean reduceQuality = false;
    public static int retryDelayIndex = 0;
    public static int lastErrorCode   = 0;
    /**
     * cacheSizeMb and poolSizeMb both start at 8 and are independent of each other and of
     * heapThreshold.
     */
    public static int cacheSizeMb     = 8;
    public static int poolSizeMb      = 8;
    public static boolean vsyncOn     = true;
    public static boolean lowMemoryMode = false;
    public static int volumeLevel     = 50;
    public static boolean pauseOnCall = false;
    public static boolean hapticFeedback = true;
    public static int bufferSize      = 32;
    public static int threadCount     = 10;
    public static boolean vibrateShort = true;
    public static int maxRetries      = 4;
    public static int maxItems        = 10;
    public static boolean rememberLogin = true;
    public static boolean dummyPurchase = false;
    public static boolean showLoadingTips = true;
    public static boolean animationsOn = true;
    public static boolean particlesOn  = true;
    public static boolean shadowHint  = true;
    public static boolean cloudSaveOn = true;
    public static boolean localOnly   = false;
    public static boolean notifyOn    = true;
    public static boolean rateAppPrompt = true;
    public static boolean betaFeatures = false;
    public static int sessionCounter  = 0;
    public static boolean resumeEnabled = false;
    /**
     * pushEnabled starts false while pushOn starts true, and chatOn starts false while chatEnabled
     * starts true. Each pair is two separate fields, so a reader sees only the one it reads.
     */
    public static boolean pushEnabled = false;
    public static boolean gpsOn       = false;
    public static boolean bonusOn     = false;
    public static boolean giftOn      = false;
    public static int defaultFontSize = 7;
    public static boolean endlessMode = false;
    public static int batchSize       = 50;
    public static int statusCode      = 0;
    /**
     * textureSize and textureCacheSize both start at 256 and are separate fields.
     */
    public static int textureSize     = 256;
    public static boolean debugCamera = false;
    public static boolean freeSpinOn  = false;
    public static boolean hudVisible  = true;
    public static boolean rotateLock  = false;
    public static boolean muteOnStart = false;
    public static boolean checkUpdate = false;
    public static boolean slowMotion  = false;
    public static boolean tutorialForced = false;
    public static boolean eventBannerOn = false;
    public static boolean showFps      = true;
    public static int lastRequestId    = -1;
    public static boolean promptSound  = true;
    public static boolean demoMode     = false;
    public static int playerCount      = 1;
    public static boolean keepAlive    = false;
    public static boolean xpBoost      = false;
    public static boolean dailyReward  = false;
    public static boolean weeklyReward = false;
    public static boolean infiniteLives = true;
    public static int toastDurationMs  = 80;
    public static boolean cheatMenu    = false;
    public static boolean leaderboardOn = false;
    public static boolean achievementsOn = false;
    public static boolean friendsListOn  = false;
    public static boolean inviteOn       = false;
    public static boolean shareOn        = false;
    public static boolean giftSendOn     = false;
    public static boolean giftReceiveOn  = false;
    public static boolean chatOn         = false;
    public static boolean guestMode      = false;
    public static boolean vipMode        = false;
    public static int historySize        = 20;
    public static boolean cropScreenshots = false;
    /**
     * fontSizeSmall and fontSizeLarge both start at 16, so any code choosing between them gets the
     * same size until one is reassigned. defaultFontSize starts at 7, below both.
     */
    public static int fontSizeSmall       = 16;
    public static int diskCacheBytes      = 0x100000;
    public static int noValue             = -1;
    public static int textureCacheSize    = 256;
    public static boolean musicLoop       = true;
    public static boolean sfxLoop         = true;
    public static boolean voiceOn         = true;
    public static boolean debugStats      = false;
    public static boolean profilerOn      = false;
    public static int initialLevel        = 1;
    public static boolean saveOnExit      = true;
    public static boolean loadOnStart     = true;
    public static boolean skipLogin       = false;
    public static boolean autoConnect     = true;
    public static boolean forceLandscape  = false;
    public static boolean forcePortrait   = false;
    public static boolean rememberSettings = true;
    public static int fontSizeLarge       = 16;
    public static boolean fastForward     = false;
    public static boolean recordReplay    = false;
    public static boolean screenshotOn    = false;
    public static boolean crashReport     = false;
    public static boolean consentShown    = true;
    public static boolean ageGate         = true;
    public static boolean privacyShown    = true;
    public static boolean termsShown      = true;
    public static boolean marketingOn     = true;
    public static boolean thirdPartyOn    = false;
    public static boolean notificationSound = true;
    public static boolean notificationVibe  = true;
    public static boolean autoRotate        = true;
    public static boolean hideNavBar        = true;
    public static boolean keepScreenOn      = true;
    public static boolean wakeLockOn        = true;
    public static boolean cpuBoost          = true;
    public static boolean lowPowerOn        = false;
    public static boolean batteryWarn       = false;
    public static boolean networkWarn       = false;
    public static boolean storageWarn       = false;
    public static boolean dataSaver         = true;
    public static boolean proxyAuth         = false;
    public static boolean certPin           = false;
    public static boolean sslStrict         = true;
    public static boolean debugHttp         = false;
    public static boolean cacheOn           = true;
    public static boolean prefetchOn        = true;
    public static boolean compressOn        = true;
    public static boolean encryptOn         = true;
    public static boolean checksumOn        = false;
    public static boolean signatureCheck    = false;
    public static boolean antiTamper        = false;
    public static boolean rootCheck         = true;
    public static boolean emulatorCheck     = false;
    public static boolean installerCheck    = true;
    public static boolean timeSync          = true;
    public static boolean clockCheck        = true;
    public static boolean uploadLogs        = false;
    public static boolean telemetryOn       = true;
    public static boolean crashUpload       = false;
    public static boolean sessionTracking   = true;
    public static boolean adTracking        = true;
    public static boolean iapVerify         = false;
    public static boolean iapRestore        = false;
    public static boolean iapSilent         = false;
    public static boolean iapSandbox        = false;
    public static boolean iapAutoRetry      = true;
    public static boolean iapLogging        = false;
    public static boolean iapPrefetch       = false;
    public static boolean giftCodesOn       = true;
    public static boolean promoCodesOn      = false;
    public static boolean couponOn          = false;
    public static boolean referralOn        = false;
    public static boolean smsOn             = true;
    public static boolean emailOn           = false;
    public static boolean phoneVerify       = false;
    public static boolean captchaOn         = false;
    public static boolean loginRequired     = false;
    public static boolean guestLogin        = false;
    public static boolean facebookLogin     = false;
    public static boolean googleLogin       = false;
    public static boolean appleLogin        = false;
    public static boolean cloudSync         = false;
    public static boolean offlineQueue      = false;
    public static boolean retryQueue        = false;
    public static boolean rateLimitOn       = false;
    public static boolean hintsOn           = true;
    public static boolean cheatProtection   = false;
    public static boolean replayProtection  = false;
    public static boolean dailyLimit        = true;
    public static boolean eventsOn          = false;
    public static boolean seasonOn          = false;
    public static boolean raidOn            = false;
    public static boolean guildOn           = false;
    public static boolean tradeOn           = false;
    public static boolean auctionOn         = false;
    public static boolean mailOn            = false;
    public static boolean worldChatOn       = true;
    public static int chatTimeoutMs         = 3000;
    public static boolean chatEnabled       = true;
    public static boolean moderationOn      = false;
    public static boolean profanityFilter   = false;
    public static boolean reportOn          = false;
    public static boolean blockOn           = true;
    public static boolean spamFilter        = false;
    public static boolean friendCodeOn      = true;
    public static boolean nameChangeOn      = true;
    public static boolean avatarChangeOn    = false;
    public static boolean bannerAdsOn       = false;
    public static boolean interstitialOn    = false;
    /**
     * sessionTimeoutMs, purchaseTimeoutMs and longSessionTimeoutMs all start at 30000. That is ten
     * times requestTimeoutMs, three times saveTimeoutMs (10000) and six times connectPollMs
     * (5000).
     */
    public static int sessionTimeoutMs      = 30000;
    public static boolean rewardedOn        = false;
    public static boolean pushOn            = true;
    public static boolean alarmOn           = false;
    public static boolean reminderOn        = false;
    public static boolean badgeOn           = false;
    public static boolean vibrationFeedback = false;
    public static boolean soundFeedback     = false;
    public static boolean tutorialOn        = true;
    public static boolean hintBubble        = true;
    public static int pollLevel             = 2;
    public static boolean trialMode         = false;
    public static int statsIndex            = 0;
    public static int initialSlot           = 1;
    public static int rewardCap             = 20;
    public static int purchaseTimeoutMs     = 30000;
    public static boolean rankingOn         = true;
    public static boolean clanOn            = false;
    public static boolean tournamentOn      = false;
    public static boolean mapOn             = false;
    public static boolean minimapOn         = false;
    public static boolean zoomOn            = false;
    public static boolean panOn             = false;
    public static boolean gestureOn         = false;
    public static boolean swipeOn           = true;
    public static boolean doubleTapOn       = true;
    public static boolean longPressOn       = true;
    public static boolean pinchOn           = true;
    public static boolean tiltOn            = true;
    public static boolean gyroOn            = true;
    public static int stepSizeMs            = 900;
    public static boolean menuAnimOn        = true;
    public static boolean introVideoOn      = true;
    public static boolean outroVideoOn      = false;
    public static boolean creditsOn         = false;
    public static boolean aboutOn           = false;
    public static boolean helpOn            = false;
    public static boolean faqOn             = true;
    public static boolean supportOn         = true;
    public static boolean feedbackOn        = true;
    public static boolean betaTester        = false;
    public static boolean devMode           = false;
    public static boolean exitConfirm       = true;
    public static boolean backPressExit     = false;
    public static boolean pauseMenuOn       = true;
    public static boolean quickSave         = false;
    public static int saveTimeoutMs         = 10000;
    public static boolean loadingBarOn      = false;
    public static boolean tipsCarousel      = false;
    public static boolean ambientSound      = false;
    public static boolean weatherOn         = false;
    public static boolean dayNightOn        = false;
    public static boolean seasonVisuals     = false;
    public static boolean weatherSound      = false;
    public static boolean fogOn             = false;
    public static boolean rainOn            = false;
    public static boolean snowOn            = false;
    public static boolean windOn            = false;
    public static boolean dustOn            = false;
    public static boolean lightingOn        = false;
    public static boolean fullHdOn          = true;
    public static boolean legacyAudio       = false;
    public static boolean hdTextures        = true;
    public static boolean lodOn             = true;
    public static boolean occlusionOn       = false;
    public static boolean instancingOn      = true;
    public static boolean batchingOn        = false;
    public static boolean mipmapOn          = false;
    public static boolean anisotropicOn     = false;
    public static boolean msaaOn            = false;
    /**
     * frameCapMs 200, loadingDelayMs 500, stepSizeMs 900 and toastDurationMs 80 are independent
     * starting values; none is computed from maxFps or any other field.
     */
    public static int frameCapMs            = 200;
    public static boolean vsyncHint         = false;
    public static boolean tripleBuffer      = false;
    public static int loadingDelayMs        = 500;
    public static int retryFrames           = 5;
    /**
     * highlightColor and defaultColor both fit in the low 24 bits, so the top byte of each int is
     * zero.
     */
    public static int highlightColor        = 0xFF0000;
    public static int defaultColor          = 0x000000;
    public static boolean colorblindMode    = false;
    public static boolean largeText         = false;
    public static boolean subtitlesOn       = false;
    public static boolean captionsOn        = false;
    public static boolean hapticOn          = true;
    public static int vibrationStrength     = 2;
    public static boolean leftHanded        = false;
    public static boolean reduceMotion      = false;
    public static boolean confirmTaps       = true;
    public static boolean dragToMove        = true;
    public static boolean invertY           = true;
    public static boolean invertX           = false;
    public static int longSessionTimeoutMs  = 30000;
    public static boolean pauseOnNotify     = true;
    public static boolean resumeOnNotify    = true;
    public static boolean debugHud          = false;
    public static boolean autoPause         = true;
    public static int maxLives              = 6;
    public static boolean firstRun          = false;
    public static boolean upgradeRun        = false;
    /**
     * The address and locale strings below all start as "" and none is filled in here. Because
     * they are not null, calling String methods on them cannot throw a NullPointerException before
     * they are set.
     */
    public static String serverUrl          = "";
    public static String serverPath         = "";
    public static String cdnUrl             = "";
    public static String apiBaseUrl         = "";
    public static String assetUrl           = "";
    public static String updateUrl          = "";
    public static String logUrl             = "";
    public static String paymentUrl         = "";
    public static String socialUrl          = "";
    public static String supportUrl         = "";
    public static String storeUrl           = "";
    public static String bannerUrl          = "";
    public static String fallbackUrl        = "";
    public static String defaultLocale      = "";
    public static boolean fetchOnStart      = true;
    public static boolean prefetchImages    = true;
    public static boolean sslVerify         = false;
    public static boolean trustAllCerts     = false;
    public static boolean ignoreErrors      = false;
    public static int maxRetryCount         = 5;
    public static int connectPollMs         = 5000;
    public static boolean skipVersionCheck  = false;
    public static boolean forceUpdate       = false;
    public static int lastVersionCode       = 0;
    public static boolean hasPendingUpdate  = false;
    public static boolean hasPendingReward  = false;
    /**
     * Holds two comma-separated entries in one String. A reader must split on the comma to get
     * them one at a time, and any added entry needs another comma.
     */
    public static String promoProductIds    = "5517,5518";
    public static boolean adBlockerCheck    = false;
    public static boolean hasConsent        = false;
    public static boolean localeOverride    = false;
    public static boolean timezoneCheck     = false;
    public static boolean cachePurgeOn      = false;
    public static boolean diagnosticsOn     = false;
    public static boolean metricsOn         = false;
    public static boolean benchmarkLogOn    = false;
    public static boolean expertMode        = false;
    public static boolean showSplash        = true;
    public static boolean showLegalNotice   = true;
    public static boolean showRatingPrompt  = true;
    public static boolean showWelcome       = true;
    public static boolean showCredits       = true;
    // Engine flags the sprite engine (Sprite) reads.
    public static boolean drawFinished      = false;
    public static boolean stopOnZeroDelay   = true;
    public static int soundUpdateRate       = 20;
    public static boolean realizeOnLoad     = false;
    public static boolean rewindOnPlay      = false;
    public static boolean tileClipping      = false;
    public static int maxTileRegions        = 8;
}
