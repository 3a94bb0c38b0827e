/*
 * multiSession is fixed when the interface is initialized: true only when
 * GameConfig.threadPoolSize exceeds one.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

interface ScreenFlags {
    boolean multiSession = GameConfig.threadPoolSize > 1;
}
