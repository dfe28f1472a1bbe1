/*
 * Binds a list of EstadoCuenta objects to an ExpandableListView. Each account is a group row
 * showing its product name, balance, overdue amount, days overdue and due date. Each of the
 * account's Movimiento entries is a child row showing date, document type and value. Group and
 * child counts come straight from the list and from each account's movimientos list, so every
 * account needs a non-null movimientos list before the view asks for its children. A row view is
 * inflated only when none is recycled; otherwise the recycled view is rebound.
 */
package co.org.quadevel.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import co.org.quadevel.app.R;
import co.org.quadevel.app.entities.EstadoCuenta;
import co.org.quadevel.app.entities.Movimiento;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<EstadoCuenta> _listDataHeader; // header titles
    /**
     * Created once, with the default locale read at construction, and shared by group and child
     * rows, so every amount in the list is formatted the same way.
     */
    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());

    public ExpandableListAdapter(Context context, List<EstadoCuenta> listDataHeader) {
        this._context = context;
        this._listDataHeader = listDataHeader;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the group first and then its movimientos; either index out of range throws
        // IndexOutOfBoundsException.
        return this._listDataHeader.get(groupPosition).getMovimientos().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the child position; since hasStableIds returns false, the list does not
        // rely on ids staying the same when the data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final Movimiento movimiento = (Movimiento) getChild(groupPosition, childPosition);

        // A recycled view already holds the list_item layout, so only a missing view is inflated;
        // every label below is then rewritten so no text from the earlier row remains.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, parent, false);
        }

        TextView lblFecha = (TextView) convertView.findViewById(R.id.lblFecha);
        TextView lblTipoDoc = (TextView) convertView.findViewById(R.id.lblTipodoc);
        TextView lblValor = (TextView) convertView.findViewById(R.id.lblValor);

        lblFecha.setText(movimiento.getF_movimi());


        String tipoDoc = movimiento.getN_tipdoc();

        lblTipoDoc.setText(tipoDoc);

        // Both branches set a color because a recycled row may still carry the red of an earlier
        // negative value; for example -500 turns red, while 0 and 300 turn gray.
        if(movimiento.getV_valor()<0){
            lblValor.setTextColor(Color.parseColor("#C2262B"));
        }else{
            lblValor.setTextColor(Color.parseColor("#666666"));
        }

        lblValor.setText(nf.format(movimiento.getV_valor()));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataHeader.get(groupPosition).getMovimientos().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids for the same reason given for getChildId.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        EstadoCuenta estadoCuenta = (EstadoCuenta) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group, parent, false);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        // The typeface is set again on each bind, so both new and recycled headers show bold.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(estadoCuenta.getN_produc());

        TextView lblSaldo = (TextView) convertView.findViewById(R.id.lblSaldo);
        lblSaldo.setText("Saldo: " + nf.format(estadoCuenta.getV_saldo()));

        TextView lblValorVencido = (TextView) convertView.findViewById(R.id.lblValorVencido);
        lblValorVencido.setText("Vencido: "+nf.format(estadoCuenta.getV_vencid()));

        TextView lblDiasVencidos = (TextView) convertView.findViewById(R.id.lblDiasVenc);
        // Days overdue is an int printed as-is, not through the currency format.
        lblDiasVencidos.setText("Días vencidos: "+String.valueOf(estadoCuenta.getQ_diaven()));

        TextView lblFechaVenci = (TextView) convertView.findViewById(R.id.lblFechaVenc);
        lblFechaVenci.setText("Fecha vencimiento: "+estadoCuenta.getF_vencim());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
