/*
 * Reads and writes the favorites string in the private preferences file named PreferencesManager.
 * Every instance opens that same file, so a value written through one is seen by the others.
 */
package pl.telraria.manager;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class PreferencesManager_
        extends SharedPreferencesHelper
{

    public PreferencesManager_(Context context) {
        super(context.getSharedPreferences("PreferencesManager", Context.MODE_PRIVATE));
    }

    public PreferencesManagerEditor_ edit() {
        return new PreferencesManagerEditor_(getSharedPreferences());
    }

    public StringPrefField favorites() {
        // Reads back an empty string when nothing has been stored yet.
        return stringField("favorites", "");
    }

    public static final class PreferencesManagerEditor_
            extends EditorHelper<PreferencesManagerEditor_>
    {


        PreferencesManagerEditor_(SharedPreferences preferences) {
            super(preferences);
        }

        /**
         * Targets the same favorites key; the new value is written only once the editor's changes
         * are applied.
         */
        public StringPrefEditorField<PreferencesManagerEditor_> favorites() {
            return stringField("favorites");
        }

    }

}
