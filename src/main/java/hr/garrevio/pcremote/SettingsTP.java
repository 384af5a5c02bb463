package hr.garrevio.pcremote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

/**
 * Tutorial pager with six pages. Pages 1 to 5 show tutorial layouts, and reaching page 6 closes
 * the activity.
 */
public class SettingsTP extends FragmentActivity {

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	/**
	 * Static, so it holds the number of whichever page was inflated last, not the page currently
	 * on screen.
	 */
	public static int redniBr=0;
	
	/**
	 * Kept static so the static fragment class can reach the activity. Each onCreate overwrites
	 * this field.
	 */
	static Context kontekst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kontekst=this;
		setContentView(R.layout.activity_settings_tp);
		overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
		
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// The pager makes the page next to the one shown ahead of time, so the activity closes only
		// when the sixth page is selected, not when it is made.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 5)
					finish();
			}
		});

	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new DummySectionFragment();
			Bundle args = new Bundle();
			args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// The sixth page has no layout. Selecting it closes the activity.
			return 6;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return "1".toUpperCase(l);
			case 1:
				return "2".toUpperCase(l);
			case 2:
				return "3".toUpperCase(l);
			case 3:
				return "4".toUpperCase(l);
			case 4:
				return "5".toUpperCase(l);
			}
			return "5";
		}
	}

	public static class DummySectionFragment extends Fragment {

		public static final String ARG_SECTION_NUMBER = "section_number";

		public DummySectionFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = null;
			// Page numbers are one-based here (position + 1), so 1 to 5 map to the branches below;
			// page 6 gets no view.
			redniBr = getArguments().getInt(ARG_SECTION_NUMBER);
			if (redniBr == 1) {
				rootView = inflater.inflate(R.layout.ttutorial_j, container,
						false);
			} else if (redniBr == 2) {
				rootView = inflater.inflate(R.layout.ttutorial_d, container,
						false);
			} else if (redniBr == 3) {
				rootView = inflater.inflate(R.layout.ttutorial_t, container,
						false);
			} else if (redniBr == 4) {
				rootView = inflater.inflate(R.layout.ttutorial_c, container,
						false);
			} else if (redniBr == 5) {
				rootView = inflater.inflate(R.layout.ttutorial_enjoy,
						container, false);
				// Creating page 5 records the tutorial as seen under key "pregledanotp" in
				// "PREGLEDANOTP". commit() writes synchronously.
				SharedPreferences settings = kontekst
						.getSharedPreferences("PREGLEDANOTP", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("pregledanotp", "pregledano");
				editor.commit();
			}
			return rootView;
		}
	}
}
