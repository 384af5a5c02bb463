/*
 * Shows the settings from R.xml.settings and mirrors two switches into their own preference files
 * as strings: preciznost_touchPad into TouchPreciznost in TOUCHPRECIZNOST, and preciznost_Gyro
 * into GyroPreciznost in GYROPRECIZNOST.
 */
package hr.garrevio.pcremote;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.util.Log;

public class Settings extends PreferenceActivity {
	
	Preference preciznostTouchPad;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
		
		// The key must match one in R.xml.settings; otherwise findPreference returns null and the
		// listener call below throws.
		preciznostTouchPad=findPreference("preciznost_touchPad");
		preciznostTouchPad.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// The listener runs before the switch stores its new value, so isChecked gives the
				// old state: a switch being turned on writes "5", and one being turned off writes
				// "0".
				boolean switched = ((SwitchPreference) preference).isChecked();
				if(!switched){
					SharedPreferences settings = getApplicationContext().getSharedPreferences("TOUCHPRECIZNOST", MODE_PRIVATE);
					SharedPreferences.Editor mEditor = settings.edit();
					mEditor.putString("TouchPreciznost", "5");
					mEditor.commit();	
				}else{
					SharedPreferences settings = getApplicationContext().getSharedPreferences("TOUCHPRECIZNOST", MODE_PRIVATE);
					SharedPreferences.Editor mEditor = settings.edit();
					mEditor.putString("TouchPreciznost", "0");
					mEditor.commit();				
				}	
				// Returning true lets the switch keep its new state.
				return true;
			}
			
		});
		
		Preference preciznostGyro=findPreference("preciznost_Gyro");
		preciznostGyro.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Same rule with the old state: turning the switch on writes "0.3", and turning it
				// off writes "0".
				boolean switched = ((SwitchPreference) preference).isChecked();
				if(!switched){
					SharedPreferences settings = getApplicationContext().getSharedPreferences("GYROPRECIZNOST", MODE_PRIVATE);
					SharedPreferences.Editor mEditor = settings.edit();
					mEditor.putString("GyroPreciznost", "0.3");
					Log.e("OBAVJSET", "upaljenGIRO");
					mEditor.commit();	
				}else{
					SharedPreferences settings = getApplicationContext().getSharedPreferences("GYROPRECIZNOST", MODE_PRIVATE);
					SharedPreferences.Editor mEditor = settings.edit();
					mEditor.putString("GyroPreciznost", "0");
					mEditor.commit();
					Log.e("OBAVJSET", "ugasenGYRO");
				}	
				return true;
			} 			
		});
		
	}
}
