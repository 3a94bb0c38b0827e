/*
 * Key handler for ExitDialog that turns a released back key into a call to the activity's exit().
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.content.DialogInterface;
import android.view.KeyEvent;

//=========================================================================================================
// CLASS ExitDialogKeyListener
//=========================================================================================================
final class ExitDialogKeyListener implements DialogInterface.OnKeyListener
{
    private ExitDialog exitDialog;

    //-------------------------------------------------------------------------
    ExitDialogKeyListener(ExitDialog aExitDialog) {
        exitDialog = aExitDialog;
    }

    //-------------------------------------------------------------------------
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            // Only ACTION_UP acts, so one back press calls exit() once rather than on both down
            // and up.
            if( event.getAction() == KeyEvent.ACTION_UP ) {
                exitDialog.videos.exit();
            }
        }
        // Returning true for every key, back or not, means the dialog's default key handling,
        // including its own back-to-cancel, never runs.
        return true;
    }

}//EOC
