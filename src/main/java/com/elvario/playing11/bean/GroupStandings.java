/*
 * Named group of team standings that can look up a team's position by its sn value.
 */
package com.elvario.playing11.bean;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.List;

@Keep
public class GroupStandings {

    public String name = "";
    public List<TeamStandings> teams = new ArrayList<>();

    /**
     * Scans the teams in list order and returns the pos of the first whose sn matches, or 0 when
     * none does.
     */
    @Exclude
    public int getPosition(String sn) {
        for (TeamStandings t: teams) {
            if (t.sn.equals(sn)) return t.pos;
        }
        return 0;
    }

}
