/*
 * Lists one directory's entries as cells and gives each one an icon by extension or directory
 * state, after hiding UsbDrive directories that cannot be entered. Image entries first show a
 * placeholder. A StaviSliku task then decodes a thumbnail no larger than 200 by 200 and puts it in
 * an LRU cache keyed by position, so a later getView for that position reads it from the cache.
 * APK entries show the icon stored inside the archive. The cache may hold a quarter of the app's
 * memory class, measured in bitmap bytes.
 */
package hr.garrevio.pcremote;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class KockaAdapter extends BaseAdapter {
	ArrayList<String> lista;
	private Context mContext;

	String[] files;
	String[] copy;
	String path;
	int izbrisano;
	Bitmap bitmap;
	ActivityManager am;
	int memoryClassBytes;
	ThumbnailCache mCache;

	public KockaAdapter(Context kontekst, String tempPath) {
		path = tempPath;

		mContext = kontekst;
		File dir = new File(tempPath);

		files = dir.list();
		// Strings sort by char code, so upper case comes first: "Zeta" lands before "alpha".
		Arrays.sort(files);

		lista = new ArrayList<String>();
		Collections.addAll(lista, files);

		// skriva nedostupne USB direktorije
		for (int i = 0; i < lista.size(); i++) {
			if (lista.get(i).contains("UsbDrive")) {
				File f = new File(tempPath + "/" + lista.get(i));
				if (f.isDirectory() && !f.canExecute()) {
					// Removing shifts the next name into index i, and the decrement makes the loop
					// check that index again. Without it, of two adjacent UsbDrive entries that
					// cannot be entered, the second would stay.
					lista.remove(i);
					i--;
				}
			}
		}

		// The array is rebuilt from the filtered list so that getCount, getItem and getView
		// positions all refer to the names that remain.
		files = new String[lista.size()];
		files = lista.toArray(files);

		am = (ActivityManager) kontekst.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass is in megabytes: 64 gives 67108864 bytes, so the cache below may hold 16
		// MB of thumbnails.
		memoryClassBytes = am.getMemoryClass() * 1024 * 1024;

		mCache = new ThumbnailCache(memoryClassBytes / 4);
	}

	public int getCount() {
		return files.length;
	}

	public Object getItem(int position) {
		return files[position];
	}

	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new cell is inflated on every call and convertView is not reused, so nothing from a
		// recycled cell carries over.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item, parent, false);
		TextView tekst = (TextView) view.findViewById(R.id.tekstItem);
		ImageView imageView = (ImageView) view.findViewById(R.id.pictureItem);

		tekst.setText(files[position]);
		File f = new File(path + "/" + files[position]);

		// The match is case-sensitive and covers only these spellings, so "a.Jpg" or "b.JPEG"
		// falls through to the later branches. This branch runs before the directory checks, so a
		// directory named "x.jpg" is treated as an image.
		if (files[position].endsWith(".jpg") || files[position].endsWith(".gif") || files[position].endsWith(".png") || files[position].endsWith(".GIF") || files[position].endsWith(".JPG")
				|| files[position].endsWith(".jpeg") || files[position].endsWith(".PNG")) {

			imageView.setImageResource(R.drawable.placeholder);

			try {
				// The key is the position, so a cached thumbnail belongs to this adapter's current
				// files order.
				Bitmap cachedResult = mCache.get((long) position);
				if (cachedResult != null) {
					imageView.setImageBitmap(cachedResult);
				} else {
					StaviSliku myTask = new StaviSliku();
					// The task gets the view and the position, and looks up files[position] itself
					// in the background.
					myTask.execute(imageView, position);
				}
			} catch (Exception e) {
				Log.w("greška", "kod slike");
			}

			imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

			imageView.setScaleType(ScaleType.CENTER_CROP);

		} else if (files[position].endsWith(".mp3")) {
			imageView.setImageResource(R.drawable.muzika);

		} else if (f.isDirectory() && f.canExecute()) {
			imageView.setImageResource(R.drawable.folder);

		} else if (f.isDirectory() && !f.canExecute()) {
			imageView.setImageResource(R.drawable.nema);

		} else if (files[position].endsWith(".apk")) {

			PackageManager pm = mContext.getPackageManager();

			PackageInfo pi = pm.getPackageArchiveInfo(path + "/" + files[position], PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				ApplicationInfo ai = pi.applicationInfo;
				Drawable icon = null;

				// bez putanje loadIcon ne nalazi ikonu iz arhive
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					ai.sourceDir = path + "/" + files[position];
					ai.publicSourceDir = path + "/" + files[position];
				}
				icon = ai.loadIcon(pm);
				// The icon may be any kind of drawable, such as an adaptive or vector one.
				imageView.setImageDrawable(icon);
			}
		} else {
			imageView.setImageResource(R.drawable.file);
		}
		return view;
	}

	// AsyncTask
	public class StaviSliku extends AsyncTask<Object, Void, Bitmap> {

		/**
		 * Both fields are set in doInBackground and read in onPostExecute, so one task serves
		 * exactly one cell.
		 */
		ImageView imageView = null;
		int redniBroj;

		@Override
		protected Bitmap doInBackground(Object... parametar) {
			imageView = (ImageView) parametar[0];
			redniBroj = (Integer) parametar[1];
			Bitmap ThumbImage = null;
			try {
				ThumbImage = funkcijaSmanjivanja(path + "/" + files[redniBroj]);
				// A null thumbnail makes LruCache.put throw NullPointerException. The catch logs
				// it and null is still returned.
				mCache.put((long) redniBroj, ThumbImage);
			} catch (Exception e) {
				Log.w("greška", "kod slike2");
			}
			return ThumbImage;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			try {
				// an image that could not be read keeps its placeholder
				if (result != null)
					imageView.setImageBitmap(result);
			} catch (Exception e) {
				Log.w("greška", "kod slike1");
			}

		}

		// smanjivanje slike 1. dio
		protected Bitmap funkcijaSmanjivanja(String path) {

			Bitmap resizedBitmap = null;
			int dstWidth, dstHeight;
			dstWidth = 200;
			dstHeight = 200;
			try {
				InputStream in = new FileInputStream(path);

				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				in.close();

				int inWidth = options.outWidth;
				int inHeight = options.outHeight;

				InputStream in1 = new FileInputStream(path);

				BitmapFactory.Options options1 = new BitmapFactory.Options();

				// For a 4000x3000 image this is max(20, 15) = 20, which the decoder rounds down to
				// a power of two, 16, giving 250x187. A file whose bounds could not be read gives
				// 0, which the decoder treats as 1.
				options1.inSampleSize = Math.max(inWidth / dstWidth, inHeight / dstHeight);

				Bitmap roughBitmap = BitmapFactory.decodeStream(in1, null, options1);
				in1.close();

				// smanjivanje slike 2. dio
				Matrix m = new Matrix();
				RectF inRect = new RectF(0, 0, roughBitmap.getWidth(), roughBitmap.getHeight());
				RectF outRect = new RectF(0, 0, dstWidth, dstHeight);
				// CENTER scales both axes by the same factor to fit inside 200x200. values[0] and
				// values[4] are the x and y scale: 250x187 gets 0.8 and becomes 200x149.
				m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);

				float[] values = new float[9];
				m.getValues(values);

				resizedBitmap = Bitmap.createScaledBitmap(roughBitmap, (int) (roughBitmap.getWidth() * values[0]), (int) (roughBitmap.getHeight() * values[4]), true);

			}

			catch (IOException e) {
				Log.e("Image", e.getMessage(), e);
			}
			return resizedBitmap;
		}

	}

	public class ThumbnailCache extends LruCache<Long, Bitmap> {

		public ThumbnailCache(int maxSizeInBytes) {
			super(maxSizeInBytes);
		}

		@Override
		protected int sizeOf(Long key, Bitmap value) {
			// Sizes are counted in bytes, the same unit as the maximum passed to the constructor.
			return value.getByteCount();
		}

	}
}
