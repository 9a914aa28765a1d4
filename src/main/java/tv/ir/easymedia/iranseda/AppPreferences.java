/*
 * Reads and writes a few app settings in the default SharedPreferences through a lazily created,
 * synchronized singleton. getInstance takes its context from ErrorHelper.getContext, so
 * ErrorHelper must be initialized, as App.onCreate does, before the first call. Setters go through
 * putValue, which writes one key per edit. Getters return 0 for an unset channel number and null
 * for unset strings.
 */
package tv.ir.easymedia.iranseda;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppPreferences {
    private static AppPreferences instance;
    private SharedPreferences preferences;
    private Context context;

    private AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public static synchronized AppPreferences getInstance() {
        if (instance == null)
            instance = new AppPreferences(ErrorHelper.getContext());
        return instance;
    }

    /**
     * Picks the editor method from the value's runtime type. Any type other than String, Integer,
     * Long or Boolean throws IllegalArgumentException, and nothing is written.
     */
    private void putValue(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();

        if (value instanceof String) {
            editor.putString(key, (String)value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer)value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long)value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean)value);
        } else {
            throw new IllegalArgumentException("Unsupported type: " + value.getClass().getSimpleName());
        }
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public final void setChannelNumber(int param) {
        putValue("channel_number", param);
    }

    public final void setChannelType(String param) {
        putValue("channel_type", param);
    }

    public final int getChannelNumber() {
        return preferences.getInt("channel_number", 0);
    }

    public final void setLastServerVersionName(String param) {
        putValue("last_server_version_name", param);
    }

    public final String getChannelType() {
        return preferences.getString("channel_type", null);
    }

    public final String getLastServerVersionName() {
        return preferences.getString("last_server_version_name", null);
    }

}
