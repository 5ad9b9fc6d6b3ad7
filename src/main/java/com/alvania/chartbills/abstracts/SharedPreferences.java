/*
 * Passes every read, listener registration and edit of android.content.SharedPreferences straight
 * through to a wrapped instance. Being abstract, it is only used through subclasses, which may
 * override any of these calls. edit() hands out the inner Editor, which forwards each put, remove,
 * clear, commit and apply to an editor of the wrapped preferences. Each put, remove and clear
 * returns the wrapper itself, so chained calls stay on it. The framework interface is written out
 * in full because this class shares its simple name.
 */
package com.alvania.chartbills.abstracts;

import java.util.Map;
import java.util.Set;

public abstract class SharedPreferences implements android.content.SharedPreferences {
    /**
     * Set once in the constructor; the inner Editor reads it to open its own editor.
     */
    private android.content.SharedPreferences delegate;

    public SharedPreferences(android.content.SharedPreferences delegate) {
        this.delegate = delegate;
    }

    /**
     * Each call builds a new Editor, which opens its own editor on the wrapped preferences.
     */
    @Override
    public Editor edit() {
        return new Editor();
    }

    @Override
    public Map<String, ?> getAll() {
        return delegate.getAll();
    }

    @Override
    public String getString(String k, String d) {
        return delegate.getString(k, d);
    }
    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return delegate.getStringSet(key, defValues);
    }
    @Override
    public int getInt(String k, int d) {
        return delegate.getInt(k, d);
    }
    @Override
    public long getLong(String k, long d) {
        return delegate.getLong(k, d);
    }
    @Override
    public float getFloat(String k, float d) {
        return delegate.getFloat(k, d);
    }
    @Override
    public boolean getBoolean(String k, boolean d) {
        return delegate.getBoolean(k, d);
    }

    @Override
    public boolean contains(String k) {
        return delegate.contains(k);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(android.content.SharedPreferences.OnSharedPreferenceChangeListener listener) {
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(android.content.SharedPreferences.OnSharedPreferenceChangeListener listener) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Non-static so it can reach the outer delegate. Its own delegate field shadows the outer one,
     * hence the qualified SharedPreferences.this.delegate in the constructor.
     */
    public class Editor implements android.content.SharedPreferences.Editor {
        private android.content.SharedPreferences.Editor delegate;
        Editor() {
            delegate = SharedPreferences.this.delegate.edit();
        }
        @Override
        public Editor putString(String key, String value) {
            delegate.putString(key, value);
            return this;
        }
        @Override
        public Editor putStringSet(String k, Set<String> vs) {
            delegate.putStringSet(k, vs);
            return this;
        }
        @Override
        public Editor putInt(String k, int v) {
            delegate.putInt(k, v);
            return this;
        }
        @Override
        public Editor putLong(String k, long v) {
            delegate.putLong(k, v);
            return this;
        }
        @Override
        public Editor putFloat(String k, float v) {
            delegate.putFloat(k, v);
            return this;
        }
        @Override
        public Editor putBoolean(String k, boolean v) {
            delegate.putBoolean(k, v);
            return this;
        }

        @Override
        public Editor remove(String k) {
            delegate.remove(k);
            return this;
        }
        @Override
        public Editor clear() {
            delegate.clear();
            return this;
        }
        /**
         * Returns the wrapped editor's synchronous result, true when the write succeeded; apply
         * below writes asynchronously and reports nothing.
         */
        @Override
        public boolean commit() {
            return delegate.commit();
        }
        @Override
        public void apply() {
            delegate.apply();
        }
    }
}
