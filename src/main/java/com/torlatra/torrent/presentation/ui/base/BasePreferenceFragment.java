/*
 * Base preference screen that inflates its preferences from a resource id given to the constructor
 * and makes subclasses drop their view bindings when the view is destroyed.
 */
package com.torlatra.torrent.presentation.ui.base;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.jetbrains.annotations.Nullable;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Preference resource fixed for each subclass and read only in onCreatePreferences.
     */
    private final int preferencesResId;

    public BasePreferenceFragment(int preferencesResId) {
        this.preferencesResId = preferencesResId;
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        // rootKey is ignored here, and passing null always loads the whole hierarchy from the
        // resource.
        setPreferencesFromResource(preferencesResId, null);
    }

    public abstract void clearBindings();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass has torn down the view, so subclasses release references that
        // would otherwise outlive it.
        clearBindings();
    }
}
