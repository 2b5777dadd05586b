/*
 * Groups save games under one player name and race, and orders players by name through a static
 * Collator shared by all instances. Every constructor creates a new Collator with tertiary
 * strength and stores it in the static field, which then serves compareTo, the file-name sort in
 * getSaveGames and the by-name lookups. The lookup methods work on the sorted array returned by
 * getSaveGames, so each call also re-sorts the stored list in place. equals relies on compareTo,
 * so two players are equal when their names are collator-equal.
 */
package renvotra;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RenvoTraPlayer implements Comparable<RenvoTraPlayer> {
    private String m_sName = null;
    private String m_sRace = null;
    private ArrayList<RenvoTraSaveGame> m_tSaveGames = null;
    private static Collator m_tCollator = null;

    public RenvoTraPlayer() {
        super();
        
        this.m_sRace = null;
        // Name and race stay null here; the race is taken from the first save game added.
        this.m_tSaveGames = new ArrayList();
        m_tCollator = Collator.getInstance();
        m_tCollator.setStrength(Collator.TERTIARY);
    }

    public void clear() {
        if (null != this.m_tSaveGames) {
            this.m_tSaveGames.clear();
        }
    }

    public RenvoTraPlayer(RenvoTraSaveGame pa_tSaveGame) {
        super();
        
        this.m_tSaveGames = new ArrayList();
        m_tCollator = Collator.getInstance();
        m_tCollator.setStrength(Collator.TERTIARY);
        
        if (null != pa_tSaveGame) {
            this.m_sRace = pa_tSaveGame.getPlayerRace();
            this.m_sName = pa_tSaveGame.getPlayerName();
            this.addSaveGame(pa_tSaveGame);
        }
    }

    public final int getSaveGameAmount() {
        return (null != this.m_tSaveGames) ? this.m_tSaveGames.size() : 0;
    }

    public final String getRace() {
        return this.m_sRace;
    }

    public final String getName() {
        return this.m_sName;
    }

    public final void setName(String pa_sName) {
        this.m_sName = pa_sName;
    }

    /**
     * Uses indexOf, i.e. the save game's equals: an equal entry is replaced in its slot and false
     * is returned; true only for a new entry. A null save game is ignored.
     */
    public final boolean addSaveGame(RenvoTraSaveGame pa_tSaveGame) {
        int lc_iPos = -1;
        boolean lc_bFreshAdd = false;
        
        if ((null != this.m_tSaveGames) && (null != pa_tSaveGame)) {
            if (null == this.m_sRace) {
                this.m_sRace = pa_tSaveGame.getPlayerRace();
            }
            if (-1 != (lc_iPos = this.m_tSaveGames.indexOf(pa_tSaveGame))) {
                this.m_tSaveGames.set(lc_iPos, pa_tSaveGame);
            } else {
                this.m_tSaveGames.add(pa_tSaveGame);
                lc_bFreshAdd = true;
            }
        }
        
        return lc_bFreshAdd;
    }

    public final RenvoTraSaveGame[] getSaveGames() {
        RenvoTraSaveGame[] lc_tArray = null;
        
        if (null != this.m_tSaveGames) {
            // Sorts the stored list itself by file name under the collator, so insertion order is
            // lost after any lookup.
            Collections.sort(this.m_tSaveGames, new Comparator<RenvoTraSaveGame>() {
                public int compare(RenvoTraSaveGame o1, RenvoTraSaveGame o2) {
                    return RenvoTraPlayer.m_tCollator.compare(o1.getFileName(), o2.getFileName());
                }
            });
            
            if (null != (lc_tArray = new RenvoTraSaveGame[this.m_tSaveGames.size()])) {
                return this.m_tSaveGames.toArray(lc_tArray);
            }
        }
        
        return null;
    }

    public final List<RenvoTraSaveGame> getSaveGamesList() {
        RenvoTraSaveGame[] lc_tSaveGames = null;
        ArrayList<RenvoTraSaveGame> lc_tList = null;
        
        if ((null != (lc_tSaveGames = this.getSaveGames())) && (null != (lc_tList = new ArrayList()))) {
            lc_tList.addAll(Arrays.asList(lc_tSaveGames));
        }
        
        return lc_tList;
    }

    public final boolean removeSaveGame(RenvoTraSaveGame pa_tSaveGame) {
        // Removes only if the save game's player name is collator-equal to this player's name; a
        // player with no name never removes anything.
        if ((null != pa_tSaveGame) && (null != this.m_tSaveGames) && (null != this.getName()) && (0 == m_tCollator.compare(this.getName(), pa_tSaveGame.getPlayerName()))) {
            return this.m_tSaveGames.remove(pa_tSaveGame);
        }
        
        return false;
    }

    public final RenvoTraSaveGame removeSaveGame(String pa_sFileName) {
        boolean lc_bFound = false;
        int lc_iLen = 0;
        int lc_iI = 0;
        RenvoTraSaveGame[] lc_tSaveGames = null;
        RenvoTraSaveGame lc_tSaveGame = null;
        
        if ((null != this.m_tSaveGames) && (null != pa_sFileName) && (0 < (lc_iLen = this.getSaveGameAmount())) && (null != (lc_tSaveGames = this.getSaveGames()))) {
            // Scans the sorted copy and stops at the first collator-equal file name; lc_tSaveGame
            // then holds the match, and removal goes through the name check above.
            while ((false == lc_bFound) && (lc_iI < lc_iLen)) {
                if (null != (lc_tSaveGame = lc_tSaveGames[lc_iI])) {
                    lc_bFound = 0 == m_tCollator.compare(pa_sFileName, lc_tSaveGame.getFileName());
                }
                lc_iI++;
            }
        }
        
        if ((true == lc_bFound) && (true == this.removeSaveGame(lc_tSaveGame))) {
            return lc_tSaveGame;
        }
        
        return null;
    }

    public final boolean hasSaveGame(RenvoTraSaveGame pa_tSaveGame) {
        return (null != this.m_tSaveGames) && (null != pa_tSaveGame) ? this.m_tSaveGames.contains(pa_tSaveGame) : false;
    }

    public final RenvoTraSaveGame hasSaveGame(String pa_sFileName) {
        RenvoTraSaveGame[] lc_tSaveGames = null;
        RenvoTraSaveGame lc_tSaveGame = null;
        int lc_iLen = 0;
        int lc_iI = 0;
        boolean lc_bFound = false;
        
        if ((null != (lc_tSaveGames = this.getSaveGames())) && (0 < (lc_iLen = lc_tSaveGames.length))) {
            while ((false == lc_bFound) && (lc_iI < lc_iLen)) {
                if (null != (lc_tSaveGame = lc_tSaveGames[lc_iI])) {
                    // Same search as the file-name removeSaveGame, but nothing is removed; returns
                    // null when there is no match.
                    lc_bFound = 0 == m_tCollator.compare(pa_sFileName, lc_tSaveGame.getFileName());
                }
                lc_iI++;
            }
        }
        
        return (true == lc_bFound) ? lc_tSaveGame : null;
    }

    public int compareTo(RenvoTraPlayer pa_tObject) {
        String lc_sName = (null != pa_tObject) ? pa_tObject.getName() : null;
        
        if (null == lc_sName) {
            // A null argument counts as a null name: both null gives 0, otherwise this player
            // sorts after it, e.g. "Lydia" vs null gives 1, null vs "Lydia" gives -1.
            return null == this.getName() ? 0 : 1;
        }
        
        return null == this.getName() ? -1 : m_tCollator.compare(this.getName(), lc_sName);
    }

    public int hashCode() {
        int lc_iHash = 7;
        // Only the name feeds the hash: a null name gives 7 * 17 + 0 = 119.
        lc_iHash = 17 * lc_iHash + Objects.hashCode(this.m_sName);
        
        return lc_iHash;
    }

    public boolean equals(Object pa_tObject) {
        RenvoTraPlayer lc_tPlayer = null;
        if (this == pa_tObject) {
            return true;
        }
        if ((null != pa_tObject) && (getClass() == pa_tObject.getClass()) && (null != (lc_tPlayer = (RenvoTraPlayer) pa_tObject))) {
            return 0 == this.compareTo(lc_tPlayer);
        }
        
        return false;
    }

    public String toString() {
        return this.m_sName;
    }
}
