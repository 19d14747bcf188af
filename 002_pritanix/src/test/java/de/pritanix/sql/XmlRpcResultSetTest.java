/*
 * Builds deflated result-set text with encode and reads it through XmlRpcResultSet. It checks row
 * and column counts, labels, reads by index and by case-insensitive name, numeric conversions, and
 * the out-of-range error for an unknown column.
 */
package de.pritanix.sql;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class XmlRpcResultSetTest {

	/** A result set as the server sends it: deflated text, leader, header, rows, trailer. */
	static byte[] encode(String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(bytes);
		out.write(text.getBytes("utf-8"));
		out.close();
		return bytes.toByteArray();
	}

	@Test
	public void readsDeflatedRowsByIndexAndName() throws Exception {
		// In the rows, the second has an empty NAME and the third has a WERT that is not a number.
		String text = "<000003><0003>>@ID@Id@NAME@Name@WERT@Wert@|>@1@a>b@3.5@|>@2@@-7.9@|>@3@Süd@x@|###";
		XmlRpcResultSet rs = new XmlRpcResultSet(encode(text), "utf-8");

		assertEquals(3, rs.getRowCount());
		assertEquals(3, rs.getMetaData().getColumnCount());
		assertEquals("Name", rs.getMetaData().getColumnLabel(2));

		assertTrue(rs.next());
		assertEquals("a>b", rs.getString(2));
		assertEquals("a>b", rs.getString("name"));
		assertEquals(1, rs.getInt("ID"));
		assertEquals(3.5, rs.getDouble(3), 0);

		assertTrue(rs.next());
		assertEquals("", rs.getString("NAME"));
		// getInt of -7.9 gives -7, truncated toward zero rather than rounded.
		assertEquals(-7, rs.getInt(3));
		assertEquals(-7.9, rs.getDouble("WERT"), 1e-9);

		assertTrue(rs.next());
		assertEquals("Süd", rs.getString(2));
		// "x" is not a number, so getInt gives 0 instead of throwing.
		assertEquals(0, rs.getInt("WERT"));
		assertFalse(rs.next());
		// next keeps returning false once the last row has been passed.
		assertFalse(rs.next());
	}

	@Test
	public void missingColumnIsOutOfRange() throws Exception {
		XmlRpcResultSet rs = new XmlRpcResultSet(encode("<000001><0001>>@A@A@|>@x@|###"), "utf-8");
		rs.next();
		// A name missing from the header gets the index one past the last column, here 2 for a
		// single column, and getString then reports it as out of range.
		assertEquals(2, rs.getMetaData().findIndexByName("KZSPERR"));
		try {
			rs.getString("KZSPERR");
			fail("missing column read");
		} catch (IndexOutOfBoundsException expected) {
		}
	}
}
