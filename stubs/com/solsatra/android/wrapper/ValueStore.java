// Stand-in for the wrapper library's key/value store, which this project does not ship. It reads
// the SharedPreferences file "ValueStore" of the game's context.
package com.solsatra.android.wrapper;

import android.content.Context;

public class ValueStore
{
    public static final String PREFERENCES_NAME = "ValueStore";

    private static final ValueStore INSTANCE = new ValueStore();

    public static ValueStore getInstance()
    {
        return INSTANCE;
    }

    /** The stored long for key, 0 when there is none (or no context yet). */
    public long getLong(String key)
    {
        Context context = DeviceInfo.getContext();
        if (context == null)
        {
            return 0L;
        }
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getLong(key, 0L);
    }
}
