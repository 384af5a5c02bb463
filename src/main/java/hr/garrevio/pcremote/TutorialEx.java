package hr.garrevio.pcremote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * How to send files, shown over Explorer until its button records PREGLEDANO1/"pregledano1".
 */
public class TutorialEx extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial_ex);
	}

	public void pregledano(View v) {
		getApplicationContext().getSharedPreferences("PREGLEDANO1", MODE_PRIVATE).edit()
				.putString("pregledano1", "pregledano").commit();
		finish();
	}
}
