package hr.garrevio.pcremote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * First-start page. Its button records PREGLEDANO/"pregledano", which Pocetna.onResume checks,
 * and goes back to Pocetna.
 */
public class Tutorial extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
	}

	public void pregledano(View v) {
		getApplicationContext().getSharedPreferences("PREGLEDANO", MODE_PRIVATE).edit()
				.putString("pregledano", "pregledano").commit();
		Intent intent = new Intent(this, Pocetna.class);
		startActivity(intent);
		finish();
	}
}
