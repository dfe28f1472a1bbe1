/*
 * Shows the terms of use with accept and cancel buttons. Each button sets RESULT_OK or
 * RESULT_CANCELED and closes the screen, so a caller that started it for a result learns the
 * choice. The null checks let the layout omit either button.
 */
package co.org.quadevel.app.front;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import co.org.quadevel.app.BaseActivity;
import co.org.quadevel.app.R;

public class TerminosUsoActivity extends BaseActivity implements DialogInterface.OnCancelListener {
	Button btnAceptarTerminosUso, btnCancelarTerminosUso;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminos_uso);
		setControls();
	}
	
	@Override
	protected void setControls() {
		btnAceptarTerminosUso = (Button) 
				findViewById(R.id.btnAceptarTerminosUso);
		
		btnCancelarTerminosUso = (Button) findViewById(R.id.btnCancelarTerminosUso);		
		
		// findViewById returns null when the layout lacks the id, so each listener is attached
		// only if its button exists.
		if (btnAceptarTerminosUso != null) {
			btnAceptarTerminosUso.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					setResult(TerminosUsoActivity.RESULT_OK);
					finish();
				}
			});
		}
		
		if (btnCancelarTerminosUso != null) {
			btnCancelarTerminosUso.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setResult(TerminosUsoActivity.RESULT_CANCELED);
					finish();
				}
			});
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}
}
