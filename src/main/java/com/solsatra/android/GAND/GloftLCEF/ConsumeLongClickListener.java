/*
 * Marks every long press as handled by returning true, so the view takes no default long-click
 * action.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.view.View;

final class ConsumeLongClickListener implements View.OnLongClickListener
{
    ConsumeLongClickListener(final SplashScreenActivity activity)
	{
    }

    @Override
    public final boolean onLongClick(final View v)
	{
        return true;
    }
}
