/*
 * Shows the app's preference screen from an XML resource and keeps the summaries of the text-size
 * and navigation-size entries equal to their stored values. The activity registers itself as a
 * change listener on the default shared preferences in onCreate and unregisters in onDestroy, so
 * updates arrive only while it exists. onCreate fills the two summaries once, and the callback
 * refreshes them after each change.
 */
package ru.galnerex.potrm_016;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class AppPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    static final String PREFERENCE_TEXT_SIZE = "text_size";
    static final String PREFERENCE_NAVIGATION_SIZE = "navigation_size";
    static final String PREFERENCE_BACKGROUND_COLOR = "background_color";
    static final String PREFERENCE_TEXT_COLOR = "text_color";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Загрузить настройки из XML-разметки
        addPreferencesFromResource(R.xml.preference_screen);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        prefs.registerOnSharedPreferenceChangeListener(this);

        Preference textSizePreference = findPreference(PREFERENCE_TEXT_SIZE);
        // An unset key gives an empty summary.
        textSizePreference.setSummary(prefs.getString(PREFERENCE_TEXT_SIZE, ""));

        Preference navigationSizePreference = findPreference(PREFERENCE_NAVIGATION_SIZE);
        navigationSizePreference.setSummary(prefs.getString(PREFERENCE_NAVIGATION_SIZE, ""));
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        Preference pref = findPreference(key);
        // Only these two keys update a summary. The colour keys change without one, and pref is
        // left untouched for any other key.
        if (key.equals(PREFERENCE_TEXT_SIZE) || key.equals(PREFERENCE_NAVIGATION_SIZE)) {
            pref.setSummary(sharedPreferences.getString(key, ""));
        }
    }
}
