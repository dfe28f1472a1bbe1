/*
 * Holds one account statement: balance and overdue amount as long, dates as strings, days overdue,
 * a description and the list of movimientos. ExpandableListAdapter uses each instance as a group
 * row and its movimientos as the child rows. toString gives n_tipodr followed by a_numdoc in
 * parentheses.
 */
package co.org.quadevel.app.entities;

import java.util.ArrayList;

/**
 * El estado de cuenta consta del saldo actual del crédito asociado al cliente y los movimientos realizados.
 */
public class EstadoCuenta {

    private String aanumnit;
    private String n_tipodr;// Tipo producto
    private String a_tipodr;//Subtipo producto
    private String a_numdoc;
    /**
     * Shown by the list adapter after "Saldo: " in the device's currency format.
     */
    private long v_saldo;
    /**
     * Shown by the list adapter after "Vencido: " in the same currency format as the balance.
     */
    private long v_vencid;
    /**
     * Kept as text and shown unchanged after "Fecha vencimiento: ".
     */
    private String f_vencim;
    /**
     * No constructor sets this, so it stays 0 until setQ_diaven is called.
     */
    private int q_diaven;
    private String n_produc;//Descripción tipo producto
    private String f_actual;
    /**
     * Stays null until setMovimientos is called; the adapter calls size() on it to count child
     * rows.
     */
    private ArrayList<Movimiento> movimientos;

    /**
     * These four fields are set only through setters; v_transf is also set by the full
     * constructor.
     */
    private String i_debito;
    private String i_pagsup;
    private String k_tipodr;
    private long v_cuota;
    private long v_transf;

    /**
     * Leaves every String and the list null and every number 0.
     */
    public EstadoCuenta(){};

    public EstadoCuenta(String aanumnit){
        this.aanumnit = aanumnit;
    }

    /**
     * Leaves q_diaven, v_cuota, i_debito, i_pagsup, k_tipodr and movimientos at their defaults, so
     * those must be set through setters.
     */
    public EstadoCuenta(String aanumnit, String n_tipodr, String a_tipodr, String a_numdoc,
                        long v_saldo, long v_vencid, String f_vencim,
                        String n_produc, String f_actual, long v_transf) {

        this.aanumnit = aanumnit;
        this.n_tipodr = n_tipodr;
        this.a_tipodr = a_tipodr;
        this.a_numdoc = a_numdoc;
        this.v_saldo = v_saldo;
        this.v_vencid = v_vencid;
        this.f_vencim = f_vencim;
        this.n_produc = n_produc;
        this.f_actual = f_actual;
        this.v_transf = v_transf;
    }

    public String getAanumnit() {
        return aanumnit;
    }

    public String getN_tipodr() {
        return n_tipodr;
    }

    public String getA_tipodr() {
        return a_tipodr;
    }

    public String getA_numdoc() {
        return a_numdoc;
    }

    public long getV_saldo() {
        return v_saldo;
    }

    public long getV_vencid() {
        return v_vencid;
    }

    public String getF_vencim() {
        return f_vencim;
    }

    public String getN_produc() {
        return n_produc;
    }

    public String getF_actual() {
        return f_actual;
    }

    public String getI_debito() {
        return i_debito;
    }

    public String getI_pagsup() {
        return i_pagsup;
    }

    public String getK_tipodr() {
        return k_tipodr;
    }

    public long getV_cuota() {
        return v_cuota;
    }

    public void setAanumnit(String aanumnit) {
        this.aanumnit = aanumnit;
    }

    public void setN_tipodr(String n_tipodr) {
        this.n_tipodr = n_tipodr;
    }

    public void setA_tipodr(String a_tipodr) {
        this.a_tipodr = a_tipodr;
    }

    public void setA_numdoc(String a_numdoc) {
        this.a_numdoc = a_numdoc;
    }

    public void setV_saldo(long v_saldo) {
        this.v_saldo = v_saldo;
    }

    public void setV_vencid(long v_vencid) {
        this.v_vencid = v_vencid;
    }

    public void setF_vencim(String f_vencim) {
        this.f_vencim = f_vencim;
    }

    public void setN_produc(String n_produc) {
        this.n_produc = n_produc;
    }

    public void setF_actual(String f_actual) {
        this.f_actual = f_actual;
    }

    public int getQ_diaven() {
        return q_diaven;
    }

    public void setQ_diaven(int q_diaven) {
        this.q_diaven = q_diaven;
    }

    public void setI_debito(String i_debito) {
        this.i_debito = i_debito;
    }

    public void setI_pagsup(String i_pagsup) {
        this.i_pagsup = i_pagsup;
    }

    public void setK_tipodr(String k_tipodr) {
        this.k_tipodr = k_tipodr;
    }

    public void setV_cuota(long v_cuota) {
        this.v_cuota = v_cuota;
    }

    public ArrayList<Movimiento> getMovimientos() {
        return movimientos;
    }

    public void setMovimientos(ArrayList<Movimiento> movimientos) {
        // Keeps the given list itself rather than a copy, so later changes to it show up in the
        // adapter.
        this.movimientos = movimientos;
    }

    @Override
    public String toString() {

        // For example n_tipodr "A" and a_numdoc "7" give "A (7)"; a null field prints as "null".
        return n_tipodr + " ("+a_numdoc+")";
    }

    public long getV_transf() {
        return v_transf;
    }

    public void setV_transf(long v_transf) {
        this.v_transf = v_transf;
    }
}
