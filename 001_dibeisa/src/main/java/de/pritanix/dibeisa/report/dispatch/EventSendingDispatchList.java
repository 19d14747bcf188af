/*
 * Declares the class EventSendingDispatchList, which has no fields or methods.
 */
package de.pritanix.dibeisa.report.dispatch;

public class EventSendingDispatchList {
}
