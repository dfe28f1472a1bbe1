/*
 * Public-field record holding a name and code, minimum and maximum cuota as doubles, minimum and
 * maximum plazo as ints, several extra strings and a list of descriptions. toString returns
 * n_tipodr alone.
 */
package co.org.quadevel.app.entities;

import java.util.ArrayList;

public class TiposAhorro {

    public String n_tipodr;
    public String k_tipodr;
    public double v_cuota_minima;
    public double v_cuota_maxima;
    public int v_plazo_minimo;
    public int v_plazo_maximo;
    public String i_observ;
    public String i_fecha;
    public String f_vigenci_fin;
    public ArrayList<String> descripciones;

    @Override
    public String toString() {
        return n_tipodr;
    }
}
