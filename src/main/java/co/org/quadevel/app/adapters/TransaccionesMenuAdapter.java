/*
 * Shows an array of strings as a menu, one string per list_item_menu_transacciones row in its
 * lblTitle label. Recycled rows are reused and their text is overwritten. getCount returns 0 for a
 * null array.
 */
package co.org.quadevel.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.org.quadevel.app.MainActivity;
import co.org.quadevel.app.R;

public class TransaccionesMenuAdapter extends ArrayAdapter<String> {

    private MainActivity context;
    String[] productos;

    public TransaccionesMenuAdapter(MainActivity context, String[] productos) {
        super(context, R.layout.list_item_menu_transacciones, productos);

        this.context = context;
        // The superclass and this field hold the same array; getItem, getCount and getView all
        // read this field.
        this.productos = productos;
    }

    @Override
    public String getItem(int position) {
        return productos[position];
    }

    @Override
    public int getCount() {
        return productos == null ? 0 : productos.length;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView;

        LayoutInflater layoutInflater = context.getLayoutInflater();

        if (view == null) {
            rowView = layoutInflater.inflate(R.layout.list_item_menu_transacciones, parent, false);
        } else {
            rowView = view;
        }

        TextView lblNombreProducto = (TextView) rowView.findViewById(R.id.lblTitle);

        String producto = productos[position];

        lblNombreProducto.setText(producto);

        return rowView;
    }
}
