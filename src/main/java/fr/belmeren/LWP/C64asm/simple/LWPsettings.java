/*
 * A preference screen whose values are stored in the wallpaper engine's preferences file; the file
 * name is set before the rows are inflated from lwp_settings, so they read and write that file.
 */
package fr.belmeren.LWP.C64asm.simple;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class LWPsettings extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Stored where the engine reads and listens: C64asmLWP.SHARED_PREFS_NAME.
	        getPreferenceManager().setSharedPreferencesName(C64asmLWP.SHARED_PREFS_NAME);
	        addPreferencesFromResource(R.xml.lwp_settings);
	}
}
