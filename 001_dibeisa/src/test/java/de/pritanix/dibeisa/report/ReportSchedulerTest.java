/*
 * Logs in as the subscriber anna and schedules report 5 weekly as pdf through ReportScheduler. It
 * then reads eadat.abo_auftrag to check the stored order. Finally it schedules the report again
 * with N and expects the order to be gone.
 */
package de.pritanix.dibeisa.report;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import de.pritanix.dibeisa.CodebaseRunner;
import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.StandIn;
import de.pritanix.sql.LightResultSet;

/** A subscription of the subscriber anna through %jabo, as the "Abonnement" dialog's OK makes it. */
@RunWith(CodebaseRunner.class)
public class ReportSchedulerTest {

	@Test
	public void reportIsSubscribedWithItsScheduleAndTypeAndUnsubscribed() throws Exception {
		StandIn.basePanel("anna");
		assertTrue(DibEisa.getResource().isAboUser());
		DefaultReport report = new DefaultReport();
		report.setId(5);
		report.setSchedule("W");
		report.setType("pdf");
		report.setJparamsCall("%jparams(U1, REGION = REGION 1, drill = REGION, TXANW = UMSATZ);");
		report.setJeisaoutCall("%jeisaout(html, D1001, U1, 1, , %bquote(), JAHR_S EQ 2024, REGION);");

		// The second argument is null; the stored target is still anna, the logged-in user.
		ReportScheduler.getInstance().schedule(report, null);
		// Columns are joined with slashes. The jeisaout column holds the call's arguments without
		// "%jeisaout(" and the closing ");", and its first argument html is replaced by the type
		// pdf.
		assertEquals(List.of("anna/pdf/W/pdf, D1001, U1, 1, , %bquote(), JAHR_S EQ 2024, REGION"),
				rows("SELECT ziel, typ, zyklus, jeisaout FROM eadat.abo_auftrag WHERE bericht='5'"));

		// Schedule N removes the subscription, so no row is left for report 5.
		report.setSchedule("N");
		ReportScheduler.getInstance().schedule(report, null);
		assertEquals(List.of(), rows("SELECT ziel FROM eadat.abo_auftrag WHERE bericht='5'"));
	}

	private static List<String> rows(String sql) throws Exception {
		LightResultSet rs = DibEisa.getClient().executeSQL(sql);
		List<String> rows = new ArrayList<>();
		while (rs.next()) {
			StringBuilder row = new StringBuilder(rs.getString(1));
			// Columns are 1-based. The first one is read before the loop, so slashes go only
			// between values, as in ziel/typ/zyklus/jeisaout.
			for (int k = 2; k <= rs.getMetaData().getColumnCount(); k++) row.append('/').append(rs.getString(k));
			rows.add(row.toString());
		}
		return rows;
	}
}
