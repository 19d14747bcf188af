package de.pritanix.dibeisa.dataprovider;

/**
 * Tabelleneintrag mit einer Position, ueber die er sortiert werden kann.
 */
public interface OrderedListElement extends TableEntry {
    void setIndex(int index);
    int getIndex();
}
