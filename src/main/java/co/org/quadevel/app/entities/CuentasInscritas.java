/*
 * Plain holder for one enrolled transfer destination, filled field by field from server data. Only
 * k_cuenta is sent back when the enrolment is deleted. toString supplies the label shown in
 * spinners and in the delete confirmation.
 */
package co.org.quadevel.app.entities;

/**
 * Destination account enrolled by the member (aanumnit_o) for transfers; k_cuenta identifies the enrolment.
 */
public class CuentasInscritas {

    private String aanumnit;
    private String aanumnit_o;
    private long f_fecape;
    /**
     * f_fecape is stored as a plain long; this class never converts or checks it.
     */
    private String i_estado;
    private String k_cuenta;
    private String k_idterc;
    private String k_idterc_tit;
    private String n_numcta;
    private String nnasocia;
    private String nnasocia_o;

    public String getAanumnit() {
        return aanumnit;
    }

    public void setAanumnit(String aanumnit) {
        this.aanumnit = aanumnit;
    }

    public String getAanumnit_o() {
        return aanumnit_o;
    }

    public void setAanumnit_o(String aanumnit_o) {
        this.aanumnit_o = aanumnit_o;
    }

    public long getF_fecape() {
        return f_fecape;
    }

    public void setF_fecape(long f_fecape) {
        this.f_fecape = f_fecape;
    }

    public String getI_estado() {
        return i_estado;
    }

    public void setI_estado(String i_estado) {
        this.i_estado = i_estado;
    }

    public String getK_cuenta() {
        return k_cuenta;
    }

    public void setK_cuenta(String k_cuenta) {
        this.k_cuenta = k_cuenta;
    }

    public String getK_idterc() {
        return k_idterc;
    }

    public void setK_idterc(String k_idterc) {
        this.k_idterc = k_idterc;
    }

    public String getK_idterc_tit() {
        return k_idterc_tit;
    }

    public void setK_idterc_tit(String k_idterc_tit) {
        this.k_idterc_tit = k_idterc_tit;
    }

    public String getN_numcta() {
        return n_numcta;
    }

    public void setN_numcta(String n_numcta) {
        this.n_numcta = n_numcta;
    }

    public String getNnasocia() {
        return nnasocia;
    }

    public void setNnasocia(String nnasocia) {
        this.nnasocia = nnasocia;
    }

    public String getNnasocia_o() {
        return nnasocia_o;
    }

    public void setNnasocia_o(String nnasocia_o) {
        this.nnasocia_o = nnasocia_o;
    }

    @Override
    public String toString() {
        // Uses the destination number n_numcta and the holder nnasocia, not the _o fields of the
        // enrolling member. For example, n_numcta "456" and nnasocia "N" give "456 - N", and the
        // delete dialog embeds this text in its question.
        return n_numcta + " - " + nnasocia;
    }
}
