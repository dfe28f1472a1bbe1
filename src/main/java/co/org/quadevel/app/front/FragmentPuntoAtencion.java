/*
 * Shows one service point as its own activity. setControls takes the name before the first "|" of
 * the selection kept in the shared state, finds the Agencia of that name in the state's list, and
 * fills the labels and the contacts list from it. When nothing matches, it toasts and finishes
 * before touching any view. The contacts adapter and onItemClick both use agencia.getContactos(),
 * so a row's position is also the index of its contact.
 */
package co.org.quadevel.app.front;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.org.quadevel.app.BaseActivity;
import co.org.quadevel.app.R;
import co.org.quadevel.app.adapters.PuntoAtencionAdapter;
import co.org.quadevel.app.entities.Agencia;
import co.org.quadevel.app.entities.AppContacto;

/**
 * Details of the service point picked on the map ("name|lat|lng" in GlobalState): address, phone
 * and contacts; a contact with a call icon opens the dialer.
 */
public class FragmentPuntoAtencion extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Set only in setControls. It is non-null from there on, because the activity finishes when no
     * agency matches.
     */
    Agencia agencia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.punto_atencion);
        setControls();
    }

    @Override
    protected void setControls() {
        // For "Centro|4.61|-74.08" this gives "Centro"; a value with no "|" is used whole.
        String nombre = getState().getNombre_agencia_seleccionada().split("\\|")[0];
        if (getState().getAgencias() != null) {
            // There is no break, so when two agencies share the name the last one in the list
            // wins.
            for (Agencia a : getState().getAgencias()) {
                if (a.getN_sucurs().equals(nombre)) {
                    agencia = a;
                }
            }
        }
        if (agencia == null) {
            makeLToast("No hay información de este punto de atención");
            finish();
            // finish() only schedules the close, so without this return the lines below would
            // dereference a null agencia.
            return;
        }
        ((TextView) findViewById(R.id.lblNombreAgencia)).setText(agencia.getN_sucurs());
        ((TextView) findViewById(R.id.lblDireccion)).setText(agencia.getD_sucurs() + ", " + agencia.getN_ciudad());
        ((TextView) findViewById(R.id.lblTelefono)).setText("Tel: " + agencia.getT_sucurs());
        ListView listaContactos = (ListView) findViewById(R.id.listaContactos);
        listaContactos.setAdapter(new PuntoAtencionAdapter(this, agencia.getContactos()));
        listaContactos.setOnItemClickListener(this);
        findViewById(R.id.drawable_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppContacto contacto = agencia.getContactos().get(position);
        // The same rule as the call icon of PuntoAtencionAdapter.
        if (!TextUtils.isEmpty(contacto.getN_telmarca()) && !contacto.getN_telmarca().equals("null")) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contacto.getN_telmarca())));
        }
    }
}
