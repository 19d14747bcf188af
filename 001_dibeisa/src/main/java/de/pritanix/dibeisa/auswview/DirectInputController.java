/*
 * Holds the direct-input state: per-variable base choice elements and formats taken from the
 * current descript, plus the selection last confirmed in the dialog. getDChoiceBases rebuilds its
 * two maps whenever the current descript is a different object, and getDChoiceType goes through it
 * so the formats never belong to an older descript. The dialog reads the bases and stores its
 * result through applyDChoiceSelection.
 */
package de.pritanix.dibeisa.auswview;

import de.pritanix.dibeisa.ApplicationController;
import de.pritanix.dibeisa.JFormat;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTab;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DirectInputController {

    /**
     * Starts as an empty list, so callers see no selection before the dialog has been confirmed
     * once.
     */
    private List dChoiceSelection = new ArrayList();
    private Map dChoiceBases = null;
    private Map dChoiceTypes = null;
    private DescriptTab dChoiceDescript = null;

    /**
     * Not a singleton of its own: the instance is owned by the running application and fetched
     * from it on each call.
     */
    public static DirectInputController getInstance() {
        return ApplicationController.getInstance().getApplication().getDirectInputController();
    }

    public boolean isEnabled() {
        DescriptTab currentDescript = DescriptController.getInstance().getCurrentDescript();
        if(currentDescript != null)
            return currentDescript.isDChoiceEnabled();
        else
            return false;
    }
    /**
     * Built on first call and cached; rebuilt when the current descript changes.
     * With no current descript, empty maps are cached.
     */
    public Map getDChoiceBases() {
        DescriptTab currentDescript = DescriptController.getInstance().getCurrentDescript();
        // The check compares object identity, so swapping in a different descript object forces a
        // rebuild even if its content is equal.
        if(dChoiceBases == null || currentDescript != dChoiceDescript) {
            Map bases = new HashMap();
            Map types = new HashMap();
            if(currentDescript != null) {
                List dChoiceElements = currentDescript.getDChoiceElements();
                Iterator dChoiceIter = dChoiceElements.iterator();
                while(dChoiceIter.hasNext()) {
                    DescriptTableEntry entry = (DescriptTableEntry)dChoiceIter.next();
                    String varname = entry.getVarname();
                    String label = entry.getLabel();
                    JFormat format =  entry.getFormat();
                    // Each base keys the variable name to a choice element carrying the label and
                    // name. The dialog later uses it as the parent of every value entered for that
                    // variable.
                    ChoiceElement base = new ChoiceElement(null, label, varname, "", "", "", null, varname, 0);
                    bases.put(varname, base);
                    types.put(varname, format);
                }
            }
            dChoiceBases = bases;
            dChoiceTypes = types;
            dChoiceDescript = currentDescript;
        }
        // Callers get a read-only view of the cached map.
        return Collections.unmodifiableMap(dChoiceBases);
    }

    /**
     * The getDChoiceBases call is made for its side effect: it refreshes dChoiceTypes for the
     * current descript before the lookup. An unknown name returns null.
     */
    public JFormat getDChoiceType(String name) {
        getDChoiceBases();
        return (JFormat)dChoiceTypes.get(name);
    }

    /**
     * The list is stored as given, so later changes the caller makes to it show up here.
     */
    public void applyDChoiceSelection(List selection) {
        dChoiceSelection = selection;
    }
    public List getDChoiceSelection() {
        return dChoiceSelection;
    }

}
