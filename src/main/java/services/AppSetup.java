package services;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.alvania.chartbills.PrefManager;

/**
 * Start-up work of the application.
 */
public final class AppSetup {

    /**
     * Re-applies the dark-theme choice that SettingsActivity stored.
     */
    public static void init(Context context) {
        AppCompatDelegate.setDefaultNightMode(new PrefManager(context).getBoolean(PrefManager.DARK_THEME)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}
