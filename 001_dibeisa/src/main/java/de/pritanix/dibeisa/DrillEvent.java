/*
 * Carries one drill step: the chosen child's index, value and name, plus the drill elements. From
 * those elements the constructor builds parallel arrays of variable names and labels. A negative
 * child index marks a drill up. Handlers can consume or deconsume the event and can clear the
 * store-state flag, which defaults to true.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

/**
 * An event which carries information about the selected child
 * and the drill elements of a drill operation.
 */


public class DrillEvent extends EventObject {
    /**
     * -1 by default, so an event built only from a source counts as upwards.
     */
    private int childIndex = -1;
    private String childValue = "";
    private String childName = "";
    /**
     * Stay null only for the source-only constructor; the array constructor turns a null array
     * into an empty list, giving empty arrays.
     */
    private String[] drills = null;
    private String[] drillLabel = null;

    private List drillElements;
    private boolean consumed = false;
    private boolean storeState = true;


    public DrillEvent(Object source) {
        super(source);
    }

    public DrillEvent(final Object source, final int childIndex, final String childValue, final String childName, final DescriptTableEntry[] drillElements) {
        // A null array becomes an empty array, so getDrills and getDrillLabel return length-0
        // arrays rather than null.
        this(source, childIndex, childValue, childName, Arrays.asList(drillElements == null ? new DescriptTableEntry[0] : drillElements));


    }


    public DrillEvent(final Object source, final int childIndex, final String childValue, final String childName, final List drillElements) {


        super(source);
        this.childIndex = childIndex;
        this.childValue = childValue;
        this.childName = childName;
        this.drillElements = drillElements;

        // Each element must be a DescriptTableEntry. Index k of drills and drillLabel refers to
        // the same k-th element, in list order.
        if (drillElements != null) {
            this.drills = new String[drillElements.size()];
            this.drillLabel = new String[drillElements.size()];
            Iterator drillIter = drillElements.iterator();
            int k = 0;
            while (drillIter.hasNext()) {
                DescriptTableEntry entry = (DescriptTableEntry) drillIter.next();
                this.drills[k] = entry.getVarname();
                this.drillLabel[k] = entry.getLabel();
                k++;
            }
        }
    }

    /**
     * Returns the childIndex.
     *
     * @return int
     */
    public int getChildIndex() {
        return childIndex;
    }

    /**
     * Returns the childValue.
     *
     * @return String
     */
    public String getChildValue() {
        return childValue;
    }

    /**
     * Returns the childName.
     *
     * @return String
     */
    public String getChildName() {
        return childName;
    }

    public boolean upwards() {
        // Index -1 gives true (drill up); 0 and above give false.
        return (getChildIndex() < 0);
    }

    public List getDrillElements() {
        // Returned as given. For the array constructor this is an Arrays.asList view backed by the
        // caller's array.
        return drillElements;
    }

    /**
     * Returns the drills.
     *
     * @return String[]
     */
    public String[] getDrills() {
        return this.drills;
    }

    public String[] getDrillLabel() {
        return this.drillLabel;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void consume() {
        consumed = true;
    }

    public void deconsume() {
        consumed = false;
    }

    public void setStateToBeStored(final boolean storeState) {
        // Defaults to true; a handler sets false to mark that this step's state should not be
        // stored.
        this.storeState = storeState;
    }

    public boolean isStateToBeStored() {
        return storeState;
    }


}
