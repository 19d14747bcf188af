package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.TimeTableEntry;

/**
 * This interface defines methods to be informed about changes of the selected time.
 */
public interface TimeListener {
    /**
     * Informs the listener about the selection of another time.
     *
     * @param timeentry the time entry that is selected now
     */
    void setSelectedTime(TimeTableEntry timeentry);
}
