/*
 * Declares two-way conversion between a Report and a byte stream: serialize writes one out, parse
 * reads one back.
 */
package de.pritanix.dibeisa.report;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ReportTransformer {

    public void serialize(Report report, OutputStream os) throws IOException;

    public Report parse(InputStream is) throws IOException;
}
