/*
 * Keeps three text preferences in step with a checkbox. When the checkbox is clicked, the fields
 * are disabled if it is now checked and enabled if not. It reacts only to clicks, so the caller
 * must set the starting enabled state itself.
 */
package solrato.iTaxi.driver;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

public final class EditPrefsToggleListener implements Preference.OnPreferenceClickListener {

    public final CheckBoxPreference checkBox;
    public final EditTextPreference editPref1;
    public final EditTextPreference editPref2;
    public final EditTextPreference editPref3;

    public EditPrefsToggleListener(CheckBoxPreference cb, EditTextPreference ep1, EditTextPreference ep2, EditTextPreference ep3) {

        checkBox = cb;
        editPref1 = ep1;
        editPref2 = ep2;
        editPref3 = ep3;

    }

    @Override
    public final boolean onPreferenceClick(Preference preference){

        if(checkBox.isChecked()){

            editPref1.setEnabled(false);
            editPref2.setEnabled(false);
            editPref3.setEnabled(false);

        } else {

            editPref1.setEnabled(true);
            editPref2.setEnabled(true);
            editPref3.setEnabled(true);

        }

        // Returning false leaves the click unhandled, so the framework's default handling still
        // runs.
        return false;

         }

   }
