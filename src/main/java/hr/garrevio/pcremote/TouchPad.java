package hr.garrevio.pcremote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;

import hr.garrevio.surfaceview.ScreenDimensionHolder;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class TouchPad extends Activity implements GestureDetector.OnGestureListener
{

	GestureDetector gDetector;
	// prethodna pozicija misa, za vracanje unutar granica zaslona
	float prethodniX;
	float prethodniY;
	float						 veceX;
	float						 veceY;
	float						 skrol;
	// redni broj socketa za slanje
	private int					 redniBr;
	// pocetna pozicija mmisa 1
	float						 x		= 400;
	// pocetna pozicija misa 2
	float						 y		= 400;
	// ip adresa
	String						 SERVERIP;
	// portovi za socket
	int[]						 PORTA	= new int[] { 9015, 9025, 9035 };
	String						 porukaSlanje = "";
	String						 porukaKlik = "";
	// broj socketa
	int							 brojSocketa = 3;
	int							 UBRZANJEMISA = 3;
	int							 PRAGSPORIJEGMISA = 5;
	String						 VELEKRANA;
	/**
	 * One slot per entry in PORTA, so brojSocketa and PORTA's length must match.
	 */
	Socket[]					 s = new Socket[brojSocketa];
	int							 screenWidth;
	int							 screenHeight;
	RelativeLayout.LayoutParams	 params1;
	ImageView					 prst;
	ImageView					 slikaRuke;
	Animation					 anim1;
	Animation					 anim2;
	Animation					 anim3;
	Animation					 anim4;
	Animation					 anim5;
	Animation					 anim6;
	Boolean pokrenutDaljinski = false;

	int ekranWidth;
	int ekranHeight;
	List<Rect> rectangles 	= new ArrayList<Rect>();
	boolean outOfScreen 	= false;
	String[] velicinaEk;
	/**
	 * Static, so the drag state is shared by all instances of this activity.
	 */
	static boolean ruka 	= false;
	private static final int SWIPE_MIN_DISTANCE 			= 60;
	private static final int SWIPE_MAX_OFF_PATH 			= 200;
	private static final int SWIPE_THRESHOLD_VELOCITY		= 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touchpad);
		
		
		// uzimam da je poslano
		SharedPreferences TP = getApplicationContext().getSharedPreferences("PREGLEDANOTP",Context.MODE_PRIVATE);		
		String tp = TP.getString("pregledanotp", "nije");			
		
		// ako je poslao pocni
		if(!tp.equals("pregledano"))
		{
			// pokreni novu activity
			Intent intent = new Intent(this,SettingsTP.class);
			
			// pokreni
			startActivity(intent);
		}

		// animacija
		overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
		
		//postavljanje na trajno paljenje ekrana
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	
		// animacije za strelice
		animacijaLijevo();
		animacijaGore();
		
		// uzimanje sirine i visine ekrana u pixelima
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		
		screenWidth 				= displayMetrics.widthPixels;
		screenHeight 				= displayMetrics.heightPixels;
	
		
		gDetector 					= new GestureDetector(this, this);
		prst 						= (ImageView) findViewById(R.id.prst_slika);
		params1 					= new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		slikaRuke 					= (ImageView) findViewById(R.id.ruka);

		// Each entry is "x/y/width/height" and becomes a Rect with right = x+width and bottom =
		// y+height. A malformed entry throws NumberFormatException here.
		for(String prozor : ScreenDimensionHolder.bounds){
			String[] p = prozor.split("/");
			rectangles.add(new Rect(
					Integer.parseInt(p[0]),										// X
					Integer.parseInt(p[1]),										// Y
					Integer.parseInt(p[0]) + Integer.parseInt(p[2]),			// X + width
					Integer.parseInt(p[1]) + Integer.parseInt(p[3])));			// Y + height
								
		}
	}

	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	protected void onResume()
	{
		// Settings are reloaded on every resume, so changes made in the settings screens apply
		// when coming back.
		pokrenutDaljinski = false;//omogucujem novo pokretanje daljinskog

			uzimanjeSettingsa();
			super.onResume();			
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	protected void onPause()
	{

		super.onPause();

	}

	
	
	@Override
	public boolean onTouchEvent(MotionEvent me)
	{

		switch (me.getAction())
		{
		// Lifting the finger hides the finger image. The gesture detector still gets the event.
		case MotionEvent.ACTION_UP:
			prst.setAlpha(0.0f);	
		}

		return gDetector.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// Touches within 100 px of the right or bottom edge replay the arrow hints.
		if (e.getX() > screenWidth-100) 
		{
			animacijaLijevo();
		}
		if(e.getY() > screenHeight-100)
		{
			animacijaGore();
		}
		return false;

	}

	// SWIPE ZA PREVLACENJE PLOCICA
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		try
		{
			// desno na lijevo fling
			if (e1.getX() > screenWidth-50     && e1.getX() <=screenWidth  &&e1.getX() - e2.getX()  > SWIPE_MIN_DISTANCE   &&Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY )
			{
				Intent intent = new Intent(this, Plocice.class);
	
				startActivity(intent);
			}
			// Swipes drifting more than 200 px sideways are not checked for the keyboard gesture.
			if (Math.abs(e1.getX()-e2.getX()) > SWIPE_MAX_OFF_PATH)
				return false;

			// ako je s donjeg zaslona da otvori keyboard	
			if (e1.getY() > screenHeight - 70    && e1.getY() <=screenHeight&& e1.getY() - e2.getY()  > SWIPE_MIN_DISTANCE    )
			{
				Intent intent = new Intent(this,Tipkovnica.class);
		
				startActivity(intent);
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

			}
		}
		catch (Exception e)
		{
			// nothing
		}

		return false;
	}

	// SCROLL DOLE, PREMA, LIJEVO, DESNO
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// The right 50 px strip scrolls instead of moving the pointer. Only mostly vertical drags
		// are sent.
		if ((screenWidth-50) <e1.getX()) // desni rub ekrana sluzi za skrolanje
		{

			// ako je veca y komponenta
			if (Math.abs(distanceY) > Math.abs(distanceX))
			{
				// da bude sto glatko prilikom skrolanja
				veceY = Math.abs(distanceY /20);

				if (veceY >= 1)
				{
					skrol = distanceY;
				}
				else
					skrol += veceY * distanceY;
				
				porukaKlik = "S" +(int)skrol;
				
				new KlikSocket().start();
				
				// skrol is cleared only once a whole unit was sent, so the remainder keeps adding
				// up between events.
				if (skrol>=1 ||skrol<=-1)
				{
					skrol = 0;
				}
				
			}

		}
		else if ((screenHeight-50) <e1.getY())
		{
			// donji rub ekrana ne pomice mis
		}
		else
		{
			// ako preciznost nije ukljucena
			if (PRAGSPORIJEGMISA == 0)
			{
				// linearno pomicanje
				x -= UBRZANJEMISA * distanceX;
				y -= UBRZANJEMISA * distanceY;
			}
			else
			{
				// lagano postizanje brzine bez prekida
				veceX = Math.abs(distanceX /20);
				veceY = Math.abs(distanceY /20);

				// ako je pomak velik
				if (veceX >= 1 || veceY >=1)
				{
					x -= UBRZANJEMISA * distanceX;
					y -= UBRZANJEMISA * distanceY;
				}
				else
				{
					// ako je x komponenta veca
					if (Math.abs(veceX) > Math.abs(veceY))
					{
						x -= veceX*distanceX*UBRZANJEMISA;
						y -= veceX*distanceY*UBRZANJEMISA;

					}// ako je y komponenta veca
					else
					{
						x -= veceY*distanceX*UBRZANJEMISA;
						y -= veceY*distanceY*UBRZANJEMISA;

					}
				}
			}
			
			// Shifts the finger image 50 px up and left of the touch point.
			params1.leftMargin = (int)e2.getX()-50;
			params1.topMargin = (int)e2.getY()-50;
			prst.setAlpha(1.0f);
			prst.setLayoutParams(params1);
			

			// With several screens, the point must fall inside one of the rectangles or it counts
			// as off-screen. With an empty list nothing matches and calculateBoundaries leaves x
			// and y unchanged.
			if(rectangles.size()!=1){// vise zaslona prelazak
				
				outOfScreen = true;
				for(int i = 0; i < rectangles.size(); i++)
				{
					if(rectangles.get(i).contains((int)x, (int)y))
					{
						outOfScreen = false;
						break;
					}
				}
			}else{// jeden aktivan zaslon
				//ako je x veci od visine ekrana uzme max visinu ekrana
				if (x>this.ekranHeight)
				{
					x = this.ekranHeight;
				}
				// isto vrijedi ako je y komponenta veca od sirine ekrana
				if (y>this.ekranWidth)
				{
					y = this.ekranWidth;
				}
				// ako je x negativno postavi na 0
				if (x<0)
				{
					x = 0;
				}
				// isto vrijedi ako je y komponenta negativna
				if (y<0)
				{
					y = 0;
				}
				
			}
			if(outOfScreen)
				calculateBoundaries();
			
			// These are stored after clamping, so the next off-screen move is pulled back into the
			// rectangle that last held the pointer.
			prethodniX = x;
			prethodniY = y;

			porukaSlanje = (int)x + "/" + (int)y;
			
			// Round robin over the three ports. The index rises before use, so the first move goes
			// to PORTA[1].
			redniBr++;
			if (redniBr >= brojSocketa)
				redniBr = 0;

			new SlanjePodataka(redniBr).start();
		}
		
		return false;
	}


	/**
	 * Clamps x and y to the rectangle that holds the previous position. Rect right and bottom are
	 * exclusive, so a point on them is clamped too, to -1. If no rectangle holds the previous
	 * position, nothing changes.
	 */
	private void calculateBoundaries(){
		for(int i = 0; i < rectangles.size(); i++)
		{
			if(rectangles.get(i).contains((int)prethodniX, (int)prethodniY)){
				
				//right corner
				if(x >= rectangles.get(i).right)
			        x = rectangles.get(i).right - 1;
				
				//top corner
			    if(y < rectangles.get(i).top)
			        y = rectangles.get(i).top;
			    
			    //left corner
			    if(x < rectangles.get(i).left)
			        x = rectangles.get(i).left;
			    
			    //bottom corner
			    if (y >= rectangles.get(i).bottom)
			        y = rectangles.get(i).bottom - 1;
				
				break;
				}
			
		}
	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		
		params1.leftMargin = (int)e.getX()-50;
		params1.topMargin = (int)e.getY()-50;
		prst.setAlpha(1.0f);
		prst.setLayoutParams(params1);
		klikAnimacija();
		// dodano radi rucice ako je rucica kliknuta na single click omoguci vracanje u staro stanje
		if(ruka) // ako je rucica treba ga vratiti u detolt stanje
		{
			// settam drawable
			slikaRuke.setImageResource(R.drawable.ruka);
			
			// punim poruku
			porukaKlik = "drop";
			
			// slajem
			new KlikSocket().start();
			
			// postavljam u false za daljnju uporabu
			ruka = false;
		}
		
		
		porukaKlik = "LKlik";
		new KlikSocket().start();
	
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{

		params1.leftMargin = (int)e.getX()-50;
		params1.topMargin = (int)e.getY()-50;
		prst.setAlpha(1.0f);
		prst.setLayoutParams(params1);
		dupliKlikAnimacija();	
		// punim poruku
		porukaKlik = "DKlik";
		// slajem poruku
		new KlikSocket().start();

	}
	
	
	public class PostavljanjeSocketa extends Thread
	{
		public void run()
		{
			try
			{

				// An exception stops the loop, and later slots keep their old sockets.
				for (int z = 0; z < brojSocketa; z++)
				{
					s[z] = new Socket(SERVERIP, PORTA[z]);
					
				}

					
			}
			catch (UnknownHostException e)
			{

				e.printStackTrace();
			}
			catch (IOException e)
			{

				e.printStackTrace();
			}

			Thread.interrupted();
		}
	}

	public class KlikSocket extends Thread
	{
		String poruka = porukaKlik; // the message when the thread is made, not when it runs

		public void run()
		{
			
			try
			{
				// Clicks, drag and scroll use a separate port, 9045, with one short connection per
				// message.
				Socket klikS = new Socket(SERVERIP, 9045); // port za klikove
				
				PrintWriter outKlik = new PrintWriter(new BufferedWriter(new OutputStreamWriter(klikS.getOutputStream())),true); // handleri

		        outKlik.println(poruka);
				
                outKlik.flush();
                outKlik.close();
				klikS.close();				
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			Thread.interrupted();

		}
	}
	
	public class SlanjePodataka extends Thread
	{
		int broj;
		String poruka = porukaSlanje; // the position when the thread is made, not when it runs
		Socket soket = new Socket(); // this thread's own, so no other send can close it

		SlanjePodataka(int broj)
		{

			this.broj = broj;
		}

		public void run()
		{

			try
			{
				// A fresh connection per position, with a 500 ms connect timeout. It is always
				// closed in finally, even after a failure.
				soket.connect(new InetSocketAddress(SERVERIP, PORTA[broj]),500);
				
				PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(soket.getOutputStream())),true); // handleri

				out.println(poruka);
				out.flush();

			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			finally
			{
				try {
					soket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			Thread.interrupted();
		}
	}

	public void animacijaGore()
	{
		anim1 = AnimationUtils.loadAnimation(this, R.anim.strelica1);

		ImageView strelica1 = (ImageView) findViewById(R.id.imageView3);

		strelica1.startAnimation(anim1);

		anim2 = AnimationUtils.loadAnimation(this, R.anim.strelica2);

		ImageView strelica2 = (ImageView) findViewById(R.id.imageView4);

		strelica2.startAnimation(anim2);

		anim3 = AnimationUtils.loadAnimation(this, R.anim.strelica3);

		ImageView strelica3 = (ImageView) findViewById(R.id.imageView5);

		strelica3.startAnimation(anim3);
	}

	public void animacijaLijevo()
	{
		
		anim4 = AnimationUtils.loadAnimation(this, R.anim.strelica1);

		ImageView strelica4 = (ImageView) findViewById(R.id.imageView6);

		strelica4.startAnimation(anim4);

		anim5 = AnimationUtils.loadAnimation(this, R.anim.strelica2);

		ImageView strelica5 = (ImageView) findViewById(R.id.imageView7);

		strelica5.startAnimation(anim5);

		anim6 = AnimationUtils.loadAnimation(this, R.anim.strelica3);

		ImageView strelica6 = (ImageView) findViewById(R.id.imageView8);

		strelica6.startAnimation(anim6);
	}

	public void klikAnimacija()
	{
		// za klik
		anim6 = AnimationUtils.loadAnimation(this, R.anim.klik);

		prst.startAnimation(anim6);
		

		
	    // Timer runs on a background thread, so hiding the finger image is posted back to the
	    // view's thread after 80 ms.
	    new java.util.Timer().schedule( 
	    	        new java.util.TimerTask() 
	    	        	{
	    		    		   @Override
	    		    		   public void run() 
	    		    		   {
	    		    			   prst.post(new Runnable() 
	    		    			   {
	    		    				   @Override
	    		    				   public void run() 
	    		    				   {
	    		    					   prst.setAlpha(0.0f);
	    		    				   }
	    		    			   });
	    		    		   }
	    		    	   }, 
	    	        80 
	    	);
	}

	public void dupliKlikAnimacija()
	{
		anim6 = AnimationUtils.loadAnimation(this, R.anim.dupliklik);

		prst.startAnimation(anim6);
		
	    // Same as klikAnimacija, but the image stays for 160 ms.
	    new java.util.Timer().schedule( 
	    	        new java.util.TimerTask() 
	    	        	{
	    		    		   @Override
	    		    		   public void run() 
	    		    		   {
	    		    			   prst.post(new Runnable() 
	    		    			   {
	    		    				   @Override
	    		    				   public void run() 
	    		    				   {
	    		    					   prst.setAlpha(0.0f);
	    		    				   }
	    		    			   });
	    		    		   }
	    		    	   }, 
	    	        160 
	    	);
	}
	
	// kad kliknemo rucicu da drzi select
		public void clickRuka(View v)
		{
			// ako je vec kliknuta
			if(ruka)
			{
				// vracam na pocetnu sliku
				slikaRuke.setImageResource(R.drawable.ruka);
				// punim poruku za socket
				porukaKlik = "drop";
				// slajem
				new KlikSocket().start();
				// varijablu koja mi govori da li je rucica kliknuta onemoguci
				ruka = false;
			}else
			{
				// inace, salje poruku za drag
				porukaKlik = "drag";
				// slajem
				new KlikSocket().start();
				// promijenim varijablu ruke u tru
				ruka = true;
				// promijenim sliku u sklopljenu
				slikaRuke.setImageResource(R.drawable.rukasklopi);
			}
		}
		
	public void uzimanjeSettingsa()
	{
		
		// od ip adrese
		SharedPreferences ip = getApplicationContext().getSharedPreferences("IPADRESA", Context.MODE_PRIVATE);
		
		// string spremi
		SERVERIP = ip.getString("adresa", "IPadresa");
		
		// od preciznosti
		SharedPreferences preciznost = PreferenceManager.getDefaultSharedPreferences(TouchPad.this);
		
		boolean isOn = preciznost.getBoolean("preciznost_touchPad", false);
		
		//ako je precision "on"= tj checked
		if(isOn)
			PRAGSPORIJEGMISA =5;
		else
			PRAGSPORIJEGMISA =0;

		// ubzranje misa
		SharedPreferences ubrzanje = getApplicationContext().getSharedPreferences("TOUCHUBRZANJE",Context.MODE_PRIVATE);
		
		//spremi koliko je ubrzanje
		UBRZANJEMISA = Integer.parseInt( ubrzanje.getString("TouchUbrzanje","3"));
		
		// od velicine ekrana
		SharedPreferences velicina = getApplicationContext().getSharedPreferences("VELICINA",Context.MODE_PRIVATE);
		
		//stavljam je u global var
		VELEKRANA = velicina.getString("velicina", "1366/765");
		
		// spliton na nizu 
		velicinaEk = VELEKRANA.split("/");
		
		//uzimam tocnu visinu
		ekranHeight = (int) Float.parseFloat(velicinaEk[0]);
		
		//uzimam tocnu sirinu
		ekranWidth = (int) Float.parseFloat(velicinaEk[1]);
	}
}
