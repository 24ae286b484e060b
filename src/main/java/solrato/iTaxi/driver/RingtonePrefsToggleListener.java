/*
 * Keeps three ringtone preferences in step with a checkbox. On each click the three pickers are
 * disabled when the box is now checked and enabled when it is cleared. Nothing happens until the
 * first click, so the owner of the screen sets their initial state separately.
 */
package solrato.iTaxi.driver;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;

public final class RingtonePrefsToggleListener implements Preference.OnPreferenceClickListener {

    public final CheckBoxPreference checkBox;
    public final RingtonePreference ringtonePref1;
    public final RingtonePreference ringtonePref2;
    public final RingtonePreference ringtonePref3;

    public RingtonePrefsToggleListener(CheckBoxPreference cb, RingtonePreference rp1, RingtonePreference rp2, RingtonePreference rp3) {

        checkBox = cb;
        ringtonePref1 = rp1;
        ringtonePref2 = rp2;
        ringtonePref3 = rp3;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference){

        if(checkBox.isChecked()){

            ringtonePref1.setEnabled(false);
            ringtonePref2.setEnabled(false);
            ringtonePref3.setEnabled(false);
        } else {

            ringtonePref1.setEnabled(true);
            ringtonePref2.setEnabled(true);
            ringtonePref3.setEnabled(true);
        }

        // Returning false marks the click as not consumed, letting the preference's normal click
        // handling go on.
        return false;

    }

}
