/*
 * Shows AppContacto records as rows of list_item_contacto with cargo, nombre, a phone number and a
 * call icon. Text is shown empty when a value is null or the literal string "null". The phone is
 * n_telef when present and n_telmarca otherwise, while the call icon depends only on n_telmarca.
 */
package co.org.quadevel.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.org.quadevel.app.BaseActivity;
import co.org.quadevel.app.R;
import co.org.quadevel.app.entities.AppContacto;

import java.util.ArrayList;

public class PuntoAtencionAdapter extends ArrayAdapter<AppContacto> {

    private BaseActivity context;
    private ArrayList<AppContacto> contactos;

    public PuntoAtencionAdapter(BaseActivity context, ArrayList<AppContacto> contactos) {
        super(context, R.layout.list_item_contacto, contactos);

        this.context = context;
        this.contactos = contactos;
    }

    @Override
    public AppContacto getItem(int position) {
        return contactos.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return contactos == null ? 0 : contactos.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView;

        LayoutInflater layoutInflater = context.getLayoutInflater();

        if (view == null) {
            rowView = layoutInflater.inflate(R.layout.list_item_contacto, parent, false);
        } else {
            rowView = view;
        }

        ImageView image_llamar = (ImageView) rowView.findViewById(R.id.image_llamar);
        TextView txtCargo = (TextView) rowView.findViewById(R.id.txtCargo);
        TextView txtNombre = (TextView) rowView.findViewById(R.id.txtNombre);
        TextView txtTel = (TextView) rowView.findViewById(R.id.txtTel);

        AppContacto contacto = getItem(position);

        if (contacto != null) {
            txtCargo.setText("Cargo: " + ((contacto.getN_cargo() != null && !contacto.getN_cargo().equals("null")) ? contacto.getN_cargo() : ""));
            txtNombre.setText("Nombre: " + ((contacto.getN_nombre() != null && !contacto.getN_nombre().equals("null")) ? contacto.getN_nombre() : ""));

            String telefono = "";

            // The icon is hidden first so that a recycled row does not keep it visible from an
            // earlier contact.
            image_llamar.setVisibility(View.INVISIBLE);

            // For example, n_telef "" and n_telmarca "123" give "123" with the icon shown, while
            // n_telef "555" and n_telmarca null give "555" with the icon hidden.
            if(contacto.getN_telef() != null && !contacto.getN_telef().equals("null") && !contacto.getN_telef().equals("")){

                telefono = contacto.getN_telef();

            }else if(contacto.getN_telmarca() != null && !contacto.getN_telmarca().equals("null") && !contacto.getN_telmarca().equals("")){

                telefono = contacto.getN_telmarca();

            }

            // This check is separate from the choice of number above, so the icon can appear even
            // when n_telef is the number displayed.
            if(contacto.getN_telmarca() != null && !contacto.getN_telmarca().equals("null") && !contacto.getN_telmarca().equals("")){

                image_llamar.setVisibility(View.VISIBLE);

            }

            txtTel.setText("Tel: " + (telefono));
        }

        return rowView;
    }
}
