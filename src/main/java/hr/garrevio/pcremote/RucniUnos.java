/*
 * Lets the user reach a PC by typing its address, with the field prefilled from DODATNAIP. uRedu
 * copies the text to host and starts a SocketIP thread, which connects on port 9046 and reads one
 * String. A non-empty reply saves the address and opens Odabir, while a connection or read error
 * returns to Pocetna with an error toast. host is the state the screen shares with the thread.
 */
package hr.garrevio.pcremote;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.channels.ClosedByInterruptException;

public class RucniUnos extends Activity{
	EditText tekst;
	Activity activity;
	String host;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rucni_unos);
		overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
		tekst=(EditText)findViewById(R.id.IPadressa);
		SharedPreferences settings = getApplicationContext().getSharedPreferences("DODATNAIP", MODE_PRIVATE);
		// An empty default leaves the field blank until a manual address has once connected.
		String IPdodatni = settings.getString("dodatnaip", "");
		tekst.setText(IPdodatni);
		activity=this;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onStart() {
		super.onStart();	
	}
		
	public void uRedu(View v){
		// The connection runs on a worker thread because Android forbids network calls on the main
		// thread.
		host=tekst.getText().toString();
		new SocketIP().start();
	}
	
	public void cancle(View v){
		Intent intent= new Intent(this, Pocetna.class);
		startActivity(intent);
		overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);
		finish();
	}
	public void spremanjeIPa(){
		// IPADRESA holds the address the next screens use. The DODATNAIP copy makes Pocetna also
		// scan this address's subnet and prefills this field next time.
		SharedPreferences settings = getApplicationContext().getSharedPreferences("IPADRESA", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = settings.edit();
		mEditor.putString("adresa", host);
		mEditor.commit();
		SharedPreferences settings1 = getApplicationContext().getSharedPreferences("DODATNAIP", MODE_PRIVATE);
		SharedPreferences.Editor mEditor1 = settings1.edit();
		mEditor1.putString("dodatnaip", host);
		mEditor1.commit();
	}
	
	public class SocketIP extends Thread{
		public void run(){
		Socket s=null;
		try {
			s = new Socket();
			// Gives up after 7000 ms if the PC does not accept.
			s.connect(new InetSocketAddress(host, 9046), 7000);
			String poruka="";	
			InputStream is= s.getInputStream();
			ObjectInputStream ois= new ObjectInputStream(is){
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only String may be deserialised. Any other class, or a proxy, throws
					// InvalidClassException, which is an IOException and so ends in greska.
					if(!String.class.getName().equals(desc.getName())){
						throw new InvalidClassException(desc.getName(), "unexpected class in reply");
					}
					return super.resolveClass(desc);
				}
				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("proxy", "unexpected class in reply");
				}
			};
			// a non-empty reply means a server is listening at this address
			try {
				poruka=(String)ois.readObject();
			} catch (ClassNotFoundException e) {
				// On this path poruka stays empty, so the user stays on this screen with no
				// message.
				e.printStackTrace();
			}
			if(!poruka.isEmpty()){
				spremanjeIPa();	
				Intent intent= new Intent(RucniUnos.this, Odabir.class);		
				startActivity(intent);
				overridePendingTransition(R.anim.slideanim_out, R.anim.slideanim);
				finish();	
			}
			ois.close();
		}catch (UnknownHostException e) {
			greska();
		}catch( ClosedByInterruptException  c){
			greska();
		}catch (IOException e) {
			greska();
		}
		// Closes the socket after both the success path and greska.
		if(s!=null){
		try {
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
	}
		public void greska(){
			 // Runs on SocketIP's thread: starting the activity works from there, but the toast
			 // has to be posted to the UI thread.
			 Intent intent= new Intent(RucniUnos.this, Pocetna.class);		
				startActivity(intent);
				overridePendingTransition(R.anim.prva_anim, R.anim.prva_anim_out);	
				activity.runOnUiThread(new Runnable() {
				    public void run() {
				Toast.makeText(activity, getResources().getString(R.string.tekstError), Toast.LENGTH_LONG).show();
				    }
				    });
				finish();	
		}}}
