package com.sun.ut.console.advanced;

import com.sun.data.provider.TableDataProvider;
import com.sun.data.provider.impl.ObjectListDataProvider;
import com.sun.ut.console.BaseHandler;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.SmartCard;
import com.sun.web.ui.model.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>SmartCardHandler</code> is the view handler for viewing and ordering
 * the smart card priority order list on the authentication server.
 */
public class SmartCardHandler extends BaseHandler {

    
    ////////////////////////////////////////////////////////////////////////////
    // Members

    /**
     * List of registered smart cards.
     */
    private TableDataProvider registeredSmartCards;
    
    /**
     * List of available smart cards.
     */
    private Option[] items;
    
    /**
     * String representation of selected smart cards.
     */
    private String[] selected;

    
    ////////////////////////////////////////////////////////////////////////////
    // Constructors

    /**
     * Constructs a new <code>SmartCardHandler</code>.
     */
    public SmartCardHandler() {
        // Both lists are loaded up front so the view has values to bind.
        getRegisteredSmartCards();
        getItems();
    }

    
    ////////////////////////////////////////////////////////////////////////////
    // Access Methods

    /**
     * Returns the <code>TableDataProvider</code> of registered smart cards.
     * @return The <code>TableDataProvider</code> of registered smart cards.
     */
    public TableDataProvider getRegisteredSmartCards() {
        if (registeredSmartCards == null) {
            try {
                List smartCards = getProvider().getRegisteredSmartCards();
                registeredSmartCards = new ObjectListDataProvider(smartCards);
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error("probe_alert_get", se);
            }
        }
        return registeredSmartCards;
    }
    
    /**
     * Returns the currently available smart cards.
     * @return The <code>Option[]</code>.
     */
    public Option[] getItems() {
        if (items == null) {
            // get the probes
            List smartCards = new ArrayList();
            // On failure the list stays empty, giving a zero-length array rather than null.
            try {
                smartCards = getProvider().getAvailableSmartCards();
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error("probe_alert_get", se);
            }
            
            // set up the items
            items = new Option[smartCards.size()];
            for (int i = 0; i < items.length; i++) {
                SmartCard smartCard = (SmartCard)smartCards.get(i);
                // Each entry has the form "name (version)", for example "Acme (1.2)"; save()
                // parses this format back.
                items[i] = new Option(smartCard.getName() + " (" + 
                    smartCard.getVersion() + ")");
            }
        }
        return items;
    }
    
    /**
     * Returns the currently selected smart cards.
     * @return The <code>String[]</code>.
     */
    public String[] getSelected() {
        if (selected == null) {
            // get the selected smart cards.
            List smartCards = new ArrayList();
            // The selected list starts as the registered cards, in their stored order.
            try {
                smartCards = getProvider().getRegisteredSmartCards();
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error("probe_alert_get", se);
            }
            
            // set up the selected smart card values
            selected = new String[smartCards.size()];
            for (int i = 0; i < selected.length; i++) {
                SmartCard smartCard = (SmartCard)smartCards.get(i);
                selected[i] = smartCard.getName() + " (" + 
                    smartCard.getVersion() + ")";
            }
        }
        return selected;
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    // Public Methods

    /**
     * Sets the currently available smart cards.
     * @param items The currently available smart cards.
     */
    public void setItems(Option[] items) {
        this.items = items;
    }
    
    /**
     * Sets the currently selected smart cards.
     * @param selected The currently selected smart cards.
     */
    public void setSelected(String[] selected) {
        this.selected = selected;
    }
    
    /**
     * Saves the smart card priority order to the authentication service.
     * @return The navigation string.
     */
    public String save() {
        // set up the new smart cards from "name (version)" entries
        List newSmartCards = new ArrayList();
        // Entries not in "name (version)" form, or with an empty name, are skipped silently.
        for (int i = 0; i < selected.length; i++) {
            String s = selected[i];
            // The split is at the first " (" and the first ")", so "Acme (1.2)" gives name "Acme"
            // and version "1.2".
            int index = s.indexOf(" (");
            int end = s.indexOf(")");
            if ((index > 0) && (end > index)) {
                String name = s.substring(0, index);
                String version = s.substring(index + 2, end);
                SmartCard smartCard = new SmartCard(
                    name, null, null, null, version, null, null, null); 
                newSmartCards.add(smartCard);
            }
        }
        
        // save the probe order
        try {
            getProvider().saveSmartCards(newSmartCards);
            Object[] args = {
                getSmartCardsString(newSmartCards)
            };
            getAuditService().publishEvent(
                "Smartcards", 
                "smart_card_order_changed",
                args,
                0);
            getNotification().setRestartRequired(true);
            getStatusMessage().restartRequired(true);
            // On success the page moves to the order view; on failure the empty string keeps the
            // user on this page.
            return "viewProbeOrder";
        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            getStatusMessage().error("probe_alert_save", se);
            return "";
        }
    }
    
    /**
     * Returns the smart cards string for auditing.
     * @return The smart cards string for auditing.
     */
    private String getSmartCardsString(List cardsList) {
        // A null or empty list gives an empty string, otherwise names in brackets, e.g. "[A, B]".
        String cards = "";
        if ((cardsList != null) && 
            (cardsList.size() != 0)) {
            
            cards = cards + "[";
            for (int i = 0; i < cardsList.size(); i++) {
                SmartCard card = (SmartCard)cardsList.get(i);
                if (i == 0) {
                    cards = cards + card.getName();
                } else {
                    cards = cards + ", " + card.getName();
                }
            }
            cards = cards + "]";
        }
        return cards;
    }
}
