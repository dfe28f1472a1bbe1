/*
 * Shows a date picker and, on accept, stores the chosen date in the app-wide GlobalState as a
 * dd/MM/yyyy string, then finishes with RESULT_OK. No intent extras are set, so the caller must
 * read the date from GlobalState.
 */
package co.org.quadevel.app.front;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import co.org.quadevel.app.BaseActivity;
import co.org.quadevel.app.R;

import java.util.Locale;

/**
 * Picks the payment date of a savings request. Accepting leaves it in GlobalState as dd/MM/yyyy;
 * going back leaves no date.
 */
public class ActivityFechaSolicitudProducto extends BaseActivity implements View.OnClickListener {

    DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fecha_solicitud);
        setControls();
    }

    @Override
    protected void setControls() {
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        findViewById(R.id.btnAceptarFecha).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // DatePicker months count from 0, hence the +1: day 5 at month index 2 becomes "05/03/"
        // plus the four-digit year. Locale.US keeps the digits ASCII.
        getState().setFechaSeleccionada(String.format(Locale.US, "%02d/%02d/%04d",
                datePicker.getDayOfMonth(), datePicker.getMonth() + 1, datePicker.getYear()));
        setResult(RESULT_OK);
        finish();
    }
}
