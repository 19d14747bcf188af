package de.pritanix.dibeisa.report.dispatch;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import de.pritanix.dibeisa.CodebaseRunner;
import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.StandIn;
import de.pritanix.dibeisa.util.SearchableList;
import de.pritanix.sql.LightResultSet;

/** Dispatch lists of the dispatcher demo, kept in EADAT.VL_INFO and VL_USER of the stand-in. */
@RunWith(CodebaseRunner.class)
public class DispatchListControllerTest {
	private static DispatchListController lists;

	@BeforeClass
	public static void login() throws Exception {
		StandIn.basePanel("demo");
		lists = DispatchListController.getInstance();
	}

	@Test
	public void listIsCreatedRenamedGivenMembersAndDeleted() throws Exception {
		DispatchList list = lists.createEmptyDispatchList(0, "Team_Test", "erste");
		lists.insertDispatchList(list);
		// members as the member dialog hands them over: a clone changed within one transaction
		DispatchList members = lists.createDispatchListClone(list);
		members.startTransaction();
		members.add(lists.getUser("anna"));
		members.add(lists.getUser("john"));
		lists.updateDispatchList(list.getId(), members.getAddedUsers(), members.getRemovedUsers());
		members.startTransaction();
		members.remove(lists.getUser("anna"));
		lists.updateDispatchList(list.getId(), members.getAddedUsers(), members.getRemovedUsers());
		lists.renameDispatchList(list, "Team_Nord", "zweite");
		lists.createReportDispatcher(7, list.getId());

		DispatchList read = lists.getReportDispatcher(7);
		assertEquals(list.getId() + "/Team_Nord/zweite", read.getId() + "/" + read.getName() + "/" + read.getDescription());
		assertEquals(List.of("john"), column("SELECT userid FROM eadat.vl_user WHERE id=" + list.getId()));

		lists.deleteDispatchList(list.getId());
		assertNull(lists.getReportDispatcher(7));
		assertEquals(List.of(), column("SELECT userid FROM eadat.vl_user WHERE id=" + list.getId()));
	}

	/** A '#' in a list's name or description is stored as typed, not taken for a placeholder. */
	@Test
	public void hashInNameAndDescriptionIsStoredAsTyped() throws Exception {
		DispatchList list = lists.createEmptyDispatchList(0, "Team#1", "erste");
		lists.insertDispatchList(list);
		lists.renameDispatchList(list, "Team#2", "Info #2");
		assertEquals(List.of("" + list.getId()), column("SELECT id FROM eadat.vl_info WHERE name='Team#2' AND info='Info #2'"));
		lists.deleteDispatchList(list.getId());
	}

	/** The member dialog puts a moved user where compareTo sorts it, in lists read ORDER BY name. */
	@Test
	public void usersCompareInTheOrderTheListsAreRead() throws Exception {
		List read = new ArrayList(lists.getCompleteUsersList());
		List sorted = new ArrayList(read);
		Collections.sort(sorted);
		assertEquals(read, sorted);
		assertTrue(read.size() > 2);
	}

	/** Typed in a list of users, as the member dialog shows them: a first letter that matches none is dropped. */
	@Test
	public void letterThatMatchesNoUserIsDroppedFromTheTypedPrefix() throws Exception {
		JList users = new SearchableList(lists.getCompleteUsersList());
		SwingUtilities.invokeAndWait(() -> {
			for (char c : "xm".toCharArray()) {
				for (KeyListener l : users.getKeyListeners()) l.keyTyped(new KeyEvent(users, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
		assertEquals("Muster, Max", String.valueOf(users.getSelectedValue()));
	}

	private static List<String> column(String sql) throws Exception {
		LightResultSet rs = DibEisa.getClient().executeSQL(sql);
		List<String> values = new ArrayList<>();
		while (rs.next()) values.add(rs.getString(1));
		return values;
	}
}
