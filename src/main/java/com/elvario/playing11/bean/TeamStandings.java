/*
 * A display row for a standings table in which every statistic is held as text. The numeric
 * constructor shows "-" for all figures while the played count is zero or less. Otherwise nrr is
 * formatted to three decimals, so 0.5f becomes "0.500".
 */
package com.elvario.playing11.bean;

public class TeamStandings {
    public int pos;
    public String sn, pd, win, loss, nrr, pt;

    public TeamStandings() {
        sn = "";
        pd = "";
        win = "";
        loss = "";
        nrr = "";
        pt = "";
        pos = 0;
    }

    public TeamStandings(String sn, int pos, int pd, int win, int loss, float nrr, int pt) {
        this.pos = pos;
        this.sn = sn;
        this.pd = pd > 0 ? String.valueOf(pd) : "-" ;
        this.win = pd > 0 ? String.valueOf(win) : "-" ;
        this.loss = pd > 0 ? String.valueOf(loss) : "-" ;
        this.nrr = pd > 0 ? String.format("%.3f", nrr) : "-" ;
        this.pt = pd > 0 ? String.valueOf(pt) : "-" ;
    }
}
