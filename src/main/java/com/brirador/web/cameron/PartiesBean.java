/*
 * Holds the state of the FIX Parties page: the party lists of the buy and sell applications,
 * whether each connection is alive, and the party list, application and ConfigCodec of the side
 * being edited. Both connection flags start true, so a side reads as reachable until a setter
 * clears its flag; all other fields are null until set. Getters return the stored list references
 * rather than copies, so changing a returned list changes the bean.
 */
package com.brirador.web.cameron;

import com.brirador.web.cameron.xml.ConfigCodec;
import com.cameronsystems.fix.rmi.ICameronFixApplication;

import java.util.List;

/**
 * <p>Bean representative of the FIX Parties page: the party lists of the buy and sell
 * applications, whether each is reachable, and the side being edited.</p>
 *
 */
public class PartiesBean {

    private List buyParties;
    private List sellParties;
    private boolean buyConnectionAlive = true;
    private boolean sellConnectionAlive = true;
    /**
     * Nothing in the bean ties the three editing fields to each other or to the buy or sell lists;
     * each holds whatever value was last set.
     */
    private List editingParties;
    private ICameronFixApplication editingApp;
    private ConfigCodec editingConfigCodec;

    public PartiesBean() {
    }

    public List getBuyParties() {
        return buyParties;
    }

    public void setBuyParties(List buyParties) {
        this.buyParties = buyParties;
    }

    public List getSellParties() {
        return sellParties;
    }

    public void setSellParties(List sellParties) {
        this.sellParties = sellParties;
    }

    public boolean getBuyConnectionAlive() {
        return buyConnectionAlive;
    }

    public void setBuyConnectionAlive(boolean buyConnectionAlive) {
        this.buyConnectionAlive = buyConnectionAlive;
    }

    public boolean getSellConnectionAlive() {
        return sellConnectionAlive;
    }

    public void setSellConnectionAlive(boolean sellConnectionAlive) {
        this.sellConnectionAlive = sellConnectionAlive;
    }

    public List getEditingParties() {
        return editingParties;
    }

    public void setEditingParties(List editingParties) {
        this.editingParties = editingParties;
    }

    public ICameronFixApplication getEditingApp() {
        return editingApp;
    }

    public void setEditingApp(ICameronFixApplication editingApp) {
        this.editingApp = editingApp;
    }

    public ConfigCodec getEditingConfigCodec() {
        return editingConfigCodec;
    }

    public void setEditingConfigCodec(ConfigCodec editingConfigCodec) {
        this.editingConfigCodec = editingConfigCodec;
    }

}
