/*
 * Holds one statement line. The document keys, type texts and movement date are kept as strings,
 * and the amount as a whole-number long; nothing here formats or validates them.
 */
package co.org.quadevel.app.entities;

/**
 * Movement of a product in the account statement.
 */
public class Movimiento {

    private String a_numdoc;
    private String a_tipodr;
    private String f_movimi;
    private String k_numdoc;
    private String n_tipdoc;
    /**
     * A long holds whole currency units only. BaseActivity.getMoneda can format it, e.g. 1500
     * becomes "$1,500".
     */
    private long v_valor;

    public String getA_numdoc() {
        return a_numdoc;
    }

    public void setA_numdoc(String a_numdoc) {
        this.a_numdoc = a_numdoc;
    }

    public String getA_tipodr() {
        return a_tipodr;
    }

    public void setA_tipodr(String a_tipodr) {
        this.a_tipodr = a_tipodr;
    }

    public String getF_movimi() {
        return f_movimi;
    }

    public void setF_movimi(String f_movimi) {
        this.f_movimi = f_movimi;
    }

    public String getK_numdoc() {
        return k_numdoc;
    }

    public void setK_numdoc(String k_numdoc) {
        this.k_numdoc = k_numdoc;
    }

    public String getN_tipdoc() {
        return n_tipdoc;
    }

    public void setN_tipdoc(String n_tipdoc) {
        this.n_tipdoc = n_tipdoc;
    }

    public long getV_valor() {
        return v_valor;
    }

    public void setV_valor(long v_valor) {
        this.v_valor = v_valor;
    }
}
