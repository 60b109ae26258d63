/*
 * Declares one string preference, favorites, stored in its own file.
 */
package pl.telraria.manager;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface PreferencesManager {

    String favorites();

}
