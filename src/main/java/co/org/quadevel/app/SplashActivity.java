/*
 * Shows the splash layout while a background task loads branch and banner message data into
 * GlobalState, then opens MainActivity and closes itself. setControls caches the state and starts
 * the task; onPostExecute moves on whether loading succeeded or not.
 */
package co.org.quadevel.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import co.org.quadevel.app.entities.Agencia;
import co.org.quadevel.app.entities.AppMensajes;
import co.org.quadevel.app.rest.NetworkHelper;
import co.org.quadevel.app.rest.SincroHelper;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity {
	private static final long SPLASH_DELAY = 2000;
	GlobalState state;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		setControls();
	}

	@Override
	protected void onResume() {
		resetDisconnectTimer();
		super.onResume();
	}
	
	@Override
	protected void setControls() {
		// Assigned before the task starts, so the background thread finds it set.
		state = (GlobalState) getApplicationContext();
		
		new DelayTask(this).execute(SPLASH_DELAY);
	}

	private void ingresar() {
		Intent mainIntent = new Intent().setClass(this, MainActivity.class);
		startActivity(mainIntent);
		// finish removes the splash from the back stack, so Back does not return to it.
		finish();
	}
	
	
	class DelayTask extends AsyncTask<Long, String, String> {
    	Context context;
    	
		public DelayTask(Context context){
			this.context = context;
    	}
		
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(Long... params) {
			try {
				// Both services are read and parsed before any update, so a failure in any step
				// leaves the state unchanged.
				if(CheckNetworkConnection.isConnectionAvailable(context)){
				
					NetworkHelper service = new NetworkHelper();
					service.mContext = context;
					String response = service.readService(SincroHelper.AGENCIAS);
					String mensajes = service.readService(SincroHelper.APP_MENSAJES);
					ArrayList<Agencia> agencias = SincroHelper.procesarJsonAgencias(response);
					ArrayList<AppMensajes> appMensajes = SincroHelper.procesarJsonMensajesBanner(mensajes);
					
					// A null parse result leaves the previous list in GlobalState untouched.
					if (agencias != null){
						if(state != null){
							state.setAgencias(agencias);
						}
					}
					
					if (appMensajes != null){
						if(state != null){
							state.setMensajes(appMensajes);
						}
					}
				} else {
					// Offline, nothing is loaded and the loop only takes time before moving on.
					int k = 10000;
					for(int i=0;i<k;i++){
						System.out.print(i);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "NO";
			}
			return "OK";
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected void onPostExecute(String resultado) {
			// The result is ignored, so the main screen opens after "OK" and "NO" alike.
			ingresar();
		}
    }
}
