/*
 * Sends a password-reset request for an identification number. onClick checks that the field is
 * non-empty and numeric, then starts OlvidoClaveTask. The task shows pd, posts {"cedula": id} to
 * the "olvidoClave" service and hands the raw reply to procesarRespuestaOlvidoClave. That method
 * parses the reply with SincroHelper and shows the resulting message; accepting it closes the
 * screen. A token error opens a "Sesión finalizada" dialog that resets the shared state, and an
 * empty reply is reported as a network failure.
 */
package co.org.quadevel.app.front;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import co.org.quadevel.app.BaseActivity;
import co.org.quadevel.app.ErrorTokenException;
import co.org.quadevel.app.R;
import co.org.quadevel.app.rest.NetworkHelper;
import co.org.quadevel.app.rest.SincroHelper;

import org.json.JSONObject;

public class OlvidoPassword extends BaseActivity implements View.OnClickListener {
	private ProgressDialog pd;
	EditText txtIdentificacion;
	Button btnEnviarRegistro;
	ImageView drawable_menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.olvido_password);
		setControls();
	}

	@Override
	protected void setControls() {
		txtIdentificacion = (EditText) findViewById(R.id.txtIdentificacion);
		btnEnviarRegistro = (Button) findViewById(R.id.btnEnviarRegistro);
		btnEnviarRegistro.setOnClickListener(this);
		drawable_menu = (ImageView) findViewById(R.id.drawable_menu);
		drawable_menu.setOnClickListener(this);
		pd = new ProgressDialog(this);
	}

	@Override
	public void onClick(View view) {
		try {
			if (view.getId() == R.id.drawable_menu) {
				// The menu image acts as the back button; every other click is treated as the
				// submit button.
				onBackPressed();
			}else{
				txtIdentificacion.setError(null);
				if (TextUtils.isEmpty(txtIdentificacion.getText())) {
					txtIdentificacion.setError("Ingrese su identificaci\u00F3n");
				} else {
					try {
						// Parsed only to validate the input. Letters, as in "12a3", or more digits
						// than a long holds give NumberFormatException and the field error.
						Long.parseLong(txtIdentificacion.getText().toString());
						new OlvidoClaveTask().execute(txtIdentificacion.getText().toString());
					} catch (NumberFormatException ne) {
						txtIdentificacion.setError("Verifique su identificaci\u00F3n");
					}
				}
			}
		} catch (Exception e) {
			makeErrorDialog(e.getMessage());
		}
	}
	
	public void procesarRespuestaOlvidoClave(String respuesta) {
		// An empty reply means no connection. Any other text, including an exception message
		// returned by the task, goes to the parser.
		if (!respuesta.equals("")) {
			try {
				String res = SincroHelper.procesarJsonCrearSolicitudAhorro(respuesta);
				pd.dismiss();
				AlertDialog.Builder d = new AlertDialog.Builder(
						OlvidoPassword.this);
				d.setTitle(getResources().getString(R.string.app_name));
				d.setIcon(R.drawable.logo48);
				d.setMessage(res);
				d.setCancelable(true);
				d.setPositiveButton("Aceptar",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogo1, int id) {
								finish();
							}
						});
				d.show();
			}catch (ErrorTokenException e) {
				pd.dismiss();
				AlertDialog.Builder d = new AlertDialog.Builder(
						OlvidoPassword.this);
				d.setTitle("Sesión finalizada");
				d.setIcon(R.drawable.logo48);
				d.setMessage(e.getMessage());
				d.setCancelable(false);
				d.setPositiveButton("Aceptar",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								// The reset of the shared state happens only when the user accepts
								// the dialog, and only if getState() returns a state.
								if (getState() != null) 
					                getState().reiniciarEstado();
							}
						});
				d.show();
			}catch (Exception e) {
				pd.dismiss();
				makeErrorDialog(e.getMessage());
			}
		} else {
			pd.dismiss();
			makeErrorDialog("No se ha podido establecer conexi\u00F3n de red");
		}
	}
	
	class OlvidoClaveTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			pd.setTitle(getResources().getString(R.string.app_name));
			pd.setIcon(R.drawable.logo48);
			pd.setMessage("Enviando solicitud...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String s;
			try {
				NetworkHelper networkHelper = new NetworkHelper();
				JSONObject param = new JSONObject();
				param.put("cedula", params[0]);
				// Whatever text writeService returns is passed unchanged to
				// procesarRespuestaOlvidoClave; on an exception, the exception message is passed
				// instead.
				s = networkHelper.writeService(param, SincroHelper.OLVIDO_PASS);
			} catch (Exception e) {
				s = e.getMessage();
			}
			return s;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pd.setMessage(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			procesarRespuestaOlvidoClave(result);
		}
	}
}
