// Stand-in for the J2ME-on-Android runtime's dialog class, which this project does not ship.
// The callers use it only as an android.app.Dialog.
package javax.microedition.lcdui;

import android.app.Dialog;
import android.content.Context;

public class n extends Dialog
{
    /** The callers pass the Activity that owns the dialog. */
    public n(Context context)
    {
        super(context);
    }
}
