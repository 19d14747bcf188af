/*
 * Converts a Report to and from UTF-8 text with one line per item, each line being a key, an
 * equals sign and a value. Values with several parts are split by ';', '@', '$' or a '###' prefix.
 * serialize calls one private writer per section in a fixed order; each writer emits zero or more
 * lines, and most skip their section when the report returns null or an empty string. parse reads
 * the stream line by line, and parseLine dispatches on the text before the first '=' to a parse
 * method that sets or adds fields on a new DefaultReport. StringTokenizer drops empty tokens, so
 * the writers put placeholders (a blank or the word null) into empty positional fields, and the
 * parsers count on those fields being there.
 */
package de.pritanix.dibeisa.report;

import de.pritanix.dibeisa.DrillEvent;
import de.pritanix.dibeisa.JFormat;
import de.pritanix.dibeisa.auswview.Auswview;
import de.pritanix.dibeisa.auswview.ChoiceElement;
import de.pritanix.dibeisa.dataprovider.CalculatedTableEntry;
import de.pritanix.dibeisa.dataprovider.DefaultTableEntry;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.TimeTableEntry;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntryType;
import de.pritanix.dibeisa.datasource.Ordering;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Reportformat: zeilenweise Schlüssel=Wert.
 * 
 * Hinweis: Groß- und Kleinschreibung dieser Schlüssel sind zu beachten!
 * 
 * Label=Variablenlabel
 * varname=Variablenname
 * vnr=Variablennummer
 * nr=Variablenwert
 * filename=Dateiname
 * level=Knotenlevel
 * keyvar= Schlüsselvariable [true|false]
 * 
 * Beispiel:
 *   ChoiceTreeSelection=STOCK;STOCK;KEY;1000031;TICKER-SYMBOL;tiker.txt;1
 *   ChoiceTreeSelection=ABN.AMSTERDAM;ABN.AMSTERDAM;VALUE;1000032;TICKER-SYMBOL;tiker.txt;2;false
 */
public class DefaultReportTransformer implements ReportTransformer {
	
	/**
	 * Charset used by both serialize and parse, so text written here decodes to the same
	 * characters when read back.
	 */
	private static final String encoding 		= "utf-8";
	/**
	 * Separates positional fields within one value; writers put it after every field, so most
	 * multi-field lines end with ';'.
	 */
	private static final String delimiter 		= ";";
	/**
	 * Joins description lines and formula elements within a single line; any text containing '@'
	 * splits into extra parts when parsed.
	 */
	private static final String delimiter_descr	= "@";
	/**
	 * Comes before each DescriptElement of a drill event; parseDrillEvents splits the whole value
	 * on it, so its first part is the event's own fields.
	 */
	private static final String delimiter_drill = "$";
	/**
	 * Prefix for a drill event that is not a DrillEvent; that object's toString text follows
	 * directly after it.
	 */
	private static final String delimiter_timedrill = "###";
	/**
	 * Only the first '=' of a line separates key from value, so values such as filter formulas may
	 * themselves contain '='.
	 */
	private static final String delimiter_key	= "=";
	/**
	 * Splits major and minor version, e.g. "2.3" gives major 2 and minor 3.
	 */
	private static final String delimiter_version = ".";
	/**
	 * Everything from the first '-' in the version value is dropped before the numbers are read,
	 * so "2.3-beta" reads as 2.3.
	 */
	private static final String delimiter_appendix = "-";
	
	
	//die keys:
	private static final String KEY_ID = "Id";
	/**
	 * parseLine matches keys exactly and case-sensitively, and throws IOException for any key not
	 * listed here.
	 */
	private static final String KEY_VERSION = "ReportVersion";
	/**
	 * One line per tree selection with ten ';'-separated fields: label, varname, vnr, vvnr, nr,
	 * file name, level, key flag, analysis flag and field; the parser needs only the first seven.
	 */
	private static final String KEY_TREESELECTION = "ChoiceTreeSelection";
	/**
	 * Each index key carries one int per line, so three selected rows produce three lines in array
	 * order.
	 */
	private static final String KEY_TREESELECTIONINDICES = "ChoiceTreeSelectionRow";
	private static final String KEY_DLISTSELECTION	= "DrillListSelection";
	private static final String KEY_DLISTSELECTIONINDICES = "DrillListSelectedIndex";
	private static final String KEY_TLISTSELECTION = "TransListSelection";
	private static final String KEY_TLISTSELECTIONINDICES = "TransListSelectedIndex";
	private static final String KEY_VARLISTSELECTIONINDICES = "VarListSelectedIndex";
	private static final String KEY_VIEW = "Picture";
	private static final String KEY_ORDERING = "Sorting";
	private static final String KEY_NEWVARS = "NewVariable";
	private static final String KEY_FILTERFORMULA = "Filter";
	private static final String KEY_EASYFILTERFORMULA = "EasyFilter";
	private static final String KEY_TIME = "TimeElementParser";
	private static final String KEY_DESCRIPTION = "Description";
	/**
	 * Value is either childIndex;childValue;childName; followed by '$DescriptElement=...' parts,
	 * or '###' followed by free text.
	 */
	private static final String KEY_DRILLEVENTS = "DrillEvent";
	private static final String KEY_SCHEDULE = "schedule";
	private static final String KEY_TYPE = "type";
	private static final String KEY_PERSONALISED = "personalized";
	private static final String KEY_JPARAMSCALL = "jparamsCall";
	private static final String KEY_JEISAOUTCALL = "jeisaoutCall";
	private static final String KEY_USERINPUT = "userInput";
	//subkeys of KEY_DRILLEVENTS
	private static final String SUBKEY_DESCRIPTENTRY = "DescriptElement";
	
	/**
	 * Platform-dependent separator; readLine in parse accepts \n, \r and \r\n, so files written on
	 * another platform still parse.
	 */
	private static final String lineSeparator = System.getProperty("line.separator");
	
	/**
	 * Sections go out in a fixed order. The writer is flushed but not closed, so the caller still
	 * owns out and must close it. An IOException from any writer leaves a partial document in the
	 * stream.
	 */
	public void serialize(Report report, OutputStream out) throws IOException {
		Writer writer = new OutputStreamWriter(out, encoding);
		
		serializeId(report, writer);
		serializeVersion(report, writer);
		serializeTreeSelection(report, writer);
		serializeTreeSelectionIndices(report, writer);
		serializeDListSelection(report, writer);
		serializeDListSelectionIndices(report, writer);
		serializeTListSelection(report, writer);
		serializeTListSelectionIndices(report, writer);
		serializeDescription(report, writer);
		serializeNewVars(report, writer);
		serializeVarListSelectionIndices(report, writer);
		
		// Ordering comes after the version line, so parseOrdering already knows the version when
		// it reads the Sorting line back.
		serializeOrdering(report, writer);
		serializeDrillEvents(report, writer);
		serializeFilter(report, writer);
		serializeEasyFilter(report, writer);
		serializeTime(report, writer);
		
		serializeView(report, writer);
		serializeSchedule(report, writer);
		serializeType(report, writer);
		serializePersonalized(report, writer);
		
		serializeJparamsCall(report, writer);
		serializeJeisaoutCall(report, writer);
		serializeUserInput(report, writer);
		
		// Flushing pushes bytes still held by the OutputStreamWriter's encoder into out; without
		// it, the end of the document could be lost.
		writer.flush();
	}
	
	private void serializeId(Report report, Writer writer) throws IOException {
		writer.write(KEY_ID);
		writer.write(delimiter_key);
		writer.write(""+report.getId());
		writer.write(lineSeparator);
	}
	
	private void serializeVersion(Report report, Writer writer) throws IOException {
		writer.write(KEY_VERSION);
		writer.write(delimiter_key);
		// Example: major 2 and minor 3 give the line "ReportVersion=2.3".
		writer.write(""+report.getMajorVersion());
		writer.write(delimiter_version);
		writer.write(""+report.getMinorVersion());
		writer.write(lineSeparator);
	}
	
	
	/**
	 * Writes one line per ChoiceElement. Only the field is checked for null; the other string
	 * getters must return non-null values, because length() is called on them.
	 */
	private void serializeTreeSelection(Report report, Writer writer) throws IOException {
		List treeSelections = report.getTreeSelections();
		if (treeSelections==null)
			return;
		Iterator treeSelectionIter = treeSelections.iterator();
		while (treeSelectionIter.hasNext()) {
			writer.write(KEY_TREESELECTION);
			writer.write(delimiter_key);
			ChoiceElement ce = (ChoiceElement) treeSelectionIter.next();
			
			//Label:
			String value = ce.getLabel();
			// An empty value is written as a single blank; otherwise the tokenizer in
			// parseTreeSelection would skip it and every later field would shift. A label "" is
			// written as " ;VAR;..." and reads back as the label " ".
			writer.write((value.length()>0)? value : " ");
			writer.write(delimiter);
			
			//Varname:
			value = ce.getVarname();
			writer.write((value.length()>0)? value : " ");
			writer.write(delimiter);
			
			//Vnr:
			value = ce.getVnr();
			writer.write((value.length()>0)? value : " ");
			writer.write(delimiter);
			
			//Vvnr
			value = ce.getVvnr();
			writer.write((value.length()>0)? value : " ");
			writer.write(delimiter);
			
			//Nr
			value = ce.getNr();
			writer.write((value.length()>0)? value : " ");
			writer.write(delimiter);
			
			//Dateiname
			value = ce.getFileName();
			writer.write((value.length()>0)? value : " ");
			writer.write(delimiter);
			
			//Level
			value = ""+ce.getLevel();
			// Concatenating an int or boolean with "" never yields an empty string, so the blank
			// placeholder never applies to level or the two flags.
			writer.write((value.length()>0)? value : " ");
			writer.write(delimiter);
			
			//Keyvar
			value = ""+ce.isKeyVar();
			writer.write((value.length()>0)? value : " ");
			writer.write(delimiter);
			
			// Auswertevariable
			value = ""+ce.isAnalysisVar();
			writer.write((value.length()>0)? value : " ");
			writer.write(delimiter);
					
			//Feld
			value = ce.getField();
			// A null or empty field is written as a blank; parseTreeSelection trims it, so it
			// reads back as "" rather than null.
			writer.write((value!=null && value.length()>0)? value : " ");
			writer.write(delimiter);			
			
					
			writer.write(lineSeparator);
	
		}
	}
	
	/**
	 * Writes one line per index in array order; the parser appends them in file order, so the
	 * order survives. An empty array writes nothing.
	 */
	private void serializeTreeSelectionIndices(Report report, Writer writer) throws IOException {
		int[] indices = report.getTreeSelectionIndices();
		if (indices == null)
			return;
		for (int k=0; k < indices.length; k++) {
			int index = indices[k];
			writer.write(KEY_TREESELECTIONINDICES);
			writer.write(delimiter_key);
			writer.write(""+index);
			writer.write(lineSeparator);
		}
	}
	
	
	/**
	 * Writes varname;label; with no placeholders; parseDListSelection takes exactly two tokens, so
	 * both must be non-empty and free of ';'.
	 */
	private void serializeDListSelection(Report report, Writer writer) throws IOException {
		List dListSelections = report.getDListSelections();
		if (dListSelections==null)
			return;
		
		Iterator dListIter = dListSelections.iterator();
		while (dListIter.hasNext()) {
			writer.write(KEY_DLISTSELECTION);
			writer.write(delimiter_key);
			
			TableEntry e = (TableEntry) dListIter.next();
			writer.write(e.getVarname());
			writer.write(delimiter);
			
			writer.write(e.getLabel());
			writer.write(delimiter);
			
			writer.write(lineSeparator);
		}
	}
	
	
	private void serializeDListSelectionIndices(Report report, Writer writer) throws IOException {
		int[] indices = report.getDListSelectionIndices();
		if (indices==null)
			return;
		
		for (int k=0; k < indices.length; k++) {
			int index = indices[k];
			writer.write(KEY_DLISTSELECTIONINDICES);
			writer.write(delimiter_key);
			writer.write(""+index);
			writer.write(lineSeparator);
		}
	}
	
	
	/**
	 * An empty varname makes the value start with ';', which parseTListSelection handles; the
	 * label has no placeholder and must be non-empty.
	 */
	private void serializeTListSelection(Report report, Writer writer) throws IOException {
		List tListSelections = report.getTListSelections();
		if (tListSelections==null)
			return;
		
		Iterator tListIter = tListSelections.iterator();
		while (tListIter.hasNext()) {
			writer.write(KEY_TLISTSELECTION);
			writer.write(delimiter_key);
			
			TableEntry e = (TableEntry) tListIter.next();
			writer.write(e.getVarname());
			writer.write(delimiter);
			
			writer.write(e.getLabel());
			writer.write(delimiter);
			
			writer.write(lineSeparator);
		}
	}
	
	
	private void serializeTListSelectionIndices(Report report, Writer writer) throws IOException {
		int[] indices = report.getTListSelectionIndices();
		if (indices==null)
			return;
		
		for (int k=0; k < indices.length; k++) {
			int index = indices[k];
			writer.write(KEY_TLISTSELECTIONINDICES);
			writer.write(delimiter_key);
			writer.write(""+index);
			writer.write(lineSeparator);
		}
	}
	
	/**
	 * Same one-line-per-index layout as the other index writers.
	 */
	private void serializeVarListSelectionIndices(Report report, Writer writer) throws IOException {
		int[] indices = report.getVarListSelectionIndices();
		if (indices==null)
			return;
		
		for (int k=0; k < indices.length; k++) {
			int index = indices[k];
			writer.write(KEY_VARLISTSELECTIONINDICES);
			writer.write(delimiter_key);
			writer.write(""+index);
			writer.write(lineSeparator);
		}
	}
	
	/**
	 * The view is followed by ';', and parseView keeps only the first token, so a view text must
	 * not contain ';'.
	 */
	private void serializeView(Report report, Writer writer) throws IOException {
		String view = report.getView();
		if (view==null)
			return;
		
		writer.write(KEY_VIEW);
		writer.write(delimiter_key);
		
		writer.write(view);
		writer.write(delimiter);
		
		writer.write(lineSeparator);
	
	}
	
	/**
	 * Reports at version 1.1 never carry a Sorting line; parseOrdering ignores such a line for
	 * that version too.
	 */
	private void serializeOrdering(Report report, Writer writer) throws IOException {
		if (report.getMajorVersion() == 1 && report.getMinorVersion()==1)
			return;
		
		Ordering ordering = report.getOrdering();
		if (ordering==null || ordering.getOrderingVarName()== null)
			return;
		
		writer.write(KEY_ORDERING);
		writer.write(delimiter_key);
		writer.write(ordering.getOrderingVarName());
		writer.write(delimiter);
		writer.write(""+ordering.isAscending());
		writer.write(lineSeparator);
	
	}
	
	private void serializeNewVars(Report report, Writer writer) throws IOException {
		List newVariables = report.getNewVariables();
		if (newVariables==null)			
			return;
		
		Iterator varsIter = newVariables.iterator();
		while (varsIter.hasNext()) {
			writer.write(KEY_NEWVARS);
			writer.write(delimiter_key);
			
			CalculatedTableEntry e = (CalculatedTableEntry) varsIter.next();
			writer.write(e.getVarname());
			writer.write(delimiter);
			
			writer.write(e.getLabel());
			writer.write(delimiter);
			
			//formel:
			List formel = e.getFormula();
			// getFormula must not return null. Elements are written with toString(), so Boolean
			// elements become "true" or "false", which parseNewVars turns back into Booleans.
			Iterator formelIter = formel.iterator();
			while (formelIter.hasNext()) {
				Object o = formelIter.next();
				writer.write(o.toString());
				writer.write(delimiter_descr);
			}
		
			writer.write(lineSeparator);
		}
		
	}
	
	/**
	 * The formula is written raw on one line; a line break inside it would start a new line that
	 * parseLine reads as a separate key.
	 */
	private void serializeFilter(Report report, Writer writer) throws IOException {
		String filterFormula = report.getFilterFormula();
		if (null==filterFormula || filterFormula.length()==0)
			return;
		
		writer.write(KEY_FILTERFORMULA);
		writer.write(delimiter_key);
		writer.write(filterFormula);
		writer.write(lineSeparator);
	}
	
	/**
	 * Same single-line rule as the Filter line.
	 */
	private void serializeEasyFilter(Report report, Writer writer) throws IOException {
		String filterFormula = report.getEasyFilterFormula();
		if (null==filterFormula || filterFormula.length()==0)
			return;
		
		writer.write(KEY_EASYFILTERFORMULA);
		writer.write(delimiter_key);
		writer.write(filterFormula);
		writer.write(lineSeparator);
	}
	
	/**
	 * Writes varname;label;keyValue; matching the three tokens parseTime reads.
	 */
	private void serializeTime(Report report, Writer writer) throws IOException {
		TimeTableEntry time = report.getTime();
		if (time==null)
			return;
		
		writer.write(KEY_TIME);
		writer.write(delimiter_key);
		
		writer.write(time.getVarname());
		writer.write(delimiter);
		
		writer.write(time.getLabel());
		writer.write(delimiter);
		
		// Concatenation turns any key value, even a null reference, into text.
		writer.write(time.getKeyValue()+"");
		writer.write(delimiter);
		
		writer.write(lineSeparator);
	}
	
	/**
	 * Packs a multi-line description onto one line, with '@' after each of its lines.
	 */
	private void serializeDescription(Report report, Writer writer) throws IOException {
		String description = report.getDescription();
		if (description==null)
			return;
		
		writer.write(KEY_DESCRIPTION);
		writer.write(delimiter_key);
		// BufferedReader splits the text at \n, \r or \r\n, so no line break reaches the output.
		// Example: "a\n\nb" becomes "Description=a@@b@", and parseDescription returns "a" and "b"
		// each followed by the platform separator, dropping the empty line.
		BufferedReader reader = new BufferedReader(new StringReader(description));
		String line;
		while((line = reader.readLine())!= null) {
			writer.write(line);
			writer.write(delimiter_descr);
		}
		
		writer.write(lineSeparator);
	
	}
	
	/**
	 * Writes one line per drill event; the list may mix DrillEvent objects with other objects,
	 * which are written as time drills.
	 */
	private void serializeDrillEvents(Report report, Writer writer) throws IOException {
		List drillEvents = report.getDrillEvents();
		if (drillEvents==null)
			return;
		
		Iterator drillIter = drillEvents.iterator();
		while (drillIter.hasNext()) {
			writer.write(KEY_DRILLEVENTS);
			writer.write(delimiter_key);
			
			//prüfen, ob Timedrill:
			Object de = drillIter.next();
			// A DrillEvent writes its child fields and then one '$'-prefixed part per
			// DescriptTableEntry; every other object goes to the '###' branch.
			if ((de instanceof DrillEvent)) {
				DrillEvent e = (DrillEvent) de;
				writer.write(""+e.getChildIndex());
				writer.write(delimiter);
				
				writer.write(e.getChildValue());
				writer.write(delimiter);
				
				writer.write(e.getChildName());
				writer.write(delimiter);
				
				List drillElements = e.getDrillElements();
				if (drillElements!=null) {
					//elemente generieren:
					Iterator drillEltIter = drillElements.iterator();
					while (drillEltIter.hasNext()) {
						DescriptTableEntry e1 = (DescriptTableEntry) drillEltIter.next();
						String varname = e1.getVarname();
						String label = e1.getLabel();
						DescriptTableEntryType type = e1.getType();
						String bild = e1.getBild();
						// An empty picture becomes the word null, because an empty token would
						// vanish in the parser and shift format into its slot; it is read back as
						// the string "null".
						if (bild == null || bild.trim().length()==0) {
							bild = "null";
						}
						JFormat format = e1.getFormat();
						
						// Each element reads "$DescriptElement=varname;label;type;bild;format;";
						// the parser skips everything up to the '=' in each part.
						writer.write(delimiter_drill);
						
						writer.write(SUBKEY_DESCRIPTENTRY);
						writer.write(delimiter_key);
						
						writer.write(varname);
						writer.write(delimiter);
						
						writer.write(label);
						writer.write(delimiter);
						
						writer.write(type.toString());
						writer.write(delimiter);
						
						writer.write(bild);
						writer.write(delimiter);
						
						writer.write(format.toString());
						writer.write(delimiter);
						
					}
				}
			} else {
				// The object's toString text must not contain '$', because parseDrillEvents keeps
				// only the text before the first '$'.
				writer.write(delimiter_timedrill);
				writer.write(de.toString());
			}
			
			writer.write(lineSeparator);

		}
		
	}
	
	
	/**
	 * Schedule, type and the two call lines are written only when non-empty, and are read back as
	 * the trimmed rest of the line.
	 */
	private void serializeSchedule(Report report, Writer writer) throws IOException {
			String schedule = report.getSchedule();
			if (null==schedule || schedule.length()==0)
				return;
			
			writer.write(KEY_SCHEDULE);
			writer.write(delimiter_key);
			writer.write(schedule);
			writer.write(lineSeparator);
		}
	
	private void serializeType(Report report, Writer writer) throws IOException {
			String type= report.getType();
			if (null==type || type.length()==0)
				return;
			
			writer.write(KEY_TYPE);
			writer.write(delimiter_key);
			writer.write(type);
			writer.write(lineSeparator);
		}
	
	/**
	 * Unlike most sections, this line is written even when the flag is false.
	 */
	private void serializePersonalized(Report report, Writer writer) throws IOException {
			boolean personalized = report.isPersonalized();
			
			writer.write(KEY_PERSONALISED);
			writer.write(delimiter_key);
			// Gives "true" or "false", which parsePersonalized maps back with Boolean.valueOf.
			writer.write((personalized? Boolean.TRUE : Boolean.FALSE).toString());
			writer.write(lineSeparator);
		}
	
 
	private void serializeJparamsCall(Report report, Writer writer) throws IOException {
			String macroCall = report.getJparamsCall();
			if (null==macroCall || macroCall.length()==0)
				return;
			
			writer.write(KEY_JPARAMSCALL);
			writer.write(delimiter_key);
			writer.write(macroCall);
			writer.write(lineSeparator);
		}
	
	
	private void serializeJeisaoutCall(Report report, Writer writer) throws IOException {
			String macroCall = report.getJeisaoutCall();
			if (null==macroCall || macroCall.length()==0)
				return;
			
			writer.write(KEY_JEISAOUTCALL);
			writer.write(delimiter_key);
			writer.write(macroCall);
			writer.write(lineSeparator);
		}
	
	
	/**
	 * Each element of the list is itself a List of Strings and becomes one line, with ';' after
	 * each entry.
	 */
	private void serializeUserInput(Report report, Writer writer) throws IOException {
		List userInput = report.getUserInput();
		if (userInput==null)
			return;
		Iterator userInputIter = userInput.iterator();
		while (userInputIter.hasNext()) {
			writer.write(KEY_USERINPUT);
			writer.write(delimiter_key);
			Iterator userInputEntryIter = ((List) userInputIter.next()).iterator();
			while (userInputEntryIter.hasNext()) {
				String userInputEntry = (String) userInputEntryIter.next();
				// The blank keeps an empty entry in its position; parseUserInput trims it back to
				// "". Example: ["a","","b"] gives "a; ;b;" and reads back as ["a","","b"].
				if (userInputEntry.length()==0)
					userInputEntry = " ";
				writer.write(userInputEntry);
				writer.write(delimiter);
			}
			
			writer.write(lineSeparator);
		}
	}
	
	/**
	 * Fills a new DefaultReport one line at a time; a line's position only matters for Sorting,
	 * which reads the version set by an earlier ReportVersion line. The stream is not closed here.
	 */
	public Report parse(InputStream in) throws IOException {
		MutableReport resultReport = new DefaultReport();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
		String line = null;
		while((line = reader.readLine()) != null)
			parseLine(resultReport, line);
		return resultReport;
	}
	
	/**
	 * The key is the trimmed text before the first '='. A line without '=', including a blank
	 * line, makes substring(0, -1) throw StringIndexOutOfBoundsException. Each branch returns the
	 * same report it was given.
	 */
	private MutableReport parseLine(MutableReport report, String line) throws IOException {
		int delim = line.indexOf('=');
		String key = line.substring(0,delim).trim();
		// Trimming the whole value removes leading and trailing blanks, including a single-space
		// placeholder at either end, so tree selections and user input are given the untrimmed value.
		String value = line.substring(delim+1).trim();
		if (KEY_ID.equals(key))				
			return parseId(report, value);
		else if (KEY_VERSION.equals(key))		
			return parseVersion(report, value);
		else if (KEY_TREESELECTION.equals(key))			
			return parseTreeSelection(report, line.substring(delim+1));				
		else if (KEY_TREESELECTIONINDICES.equals(key))	
			return parseTreeSelectionIndices(report, value);
		else if (KEY_DLISTSELECTION.equals(key))		
			return parseDListSelection(report, value);
		else if (KEY_DLISTSELECTIONINDICES.equals(key))	
			return parseDListSelectionIndices(report, value);
		else if (KEY_TLISTSELECTION.equals(key))		
			return parseTListSelection(report, value);
		else if (KEY_TLISTSELECTIONINDICES.equals(key))	
			return parseTListSelectionIndices(report, value);
		else if (KEY_VARLISTSELECTIONINDICES.equals(key))	
			return parseVarListSelectionIndices(report, value);
		else if (KEY_VIEW.equals(key))				
			return parseView(report, value);
		else if (KEY_ORDERING.equals(key))			
			return parseOrdering(report, value);
		else if (KEY_NEWVARS.equals(key))			
			return parseNewVars(report, value);
		else if (KEY_FILTERFORMULA.equals(key))		
			return parseFilter(report, value);
		else if (KEY_EASYFILTERFORMULA.equals(key))	
			return parseEasyFilter(report, value);
		else if (KEY_TIME.equals(key))				
			return parseTime(report, value);
		else if (KEY_DESCRIPTION.equals(key))		
			return parseDescription(report, value);
		else if (KEY_DRILLEVENTS.equals(key))		
			return parseDrillEvents(report, value);
		else if (KEY_SCHEDULE.equals(key))
			return parseSchedule(report, value);
		else if (KEY_TYPE.equals(key))
			return parseType(report, value);
		else if (KEY_PERSONALISED.equals(key))
			return parsePersonalized(report, value);
		else if (KEY_JPARAMSCALL.equals(key))
			return parseJparamsCall(report, value);
		else if (KEY_JEISAOUTCALL.equals(key))
			return parseJeisaoutCall(report, value);
		else if (KEY_USERINPUT.equals(key))
			return parseUserInput(report, line.substring(delim+1));
		else
			throw new IOException("unknown key: " + key);
		
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for a value that is not a plain integer.
	 */
	private MutableReport parseId(MutableReport report, String value) {
		report.setId(Integer.parseInt(value));
		return report;
	}
	
	/**
	 * Returns true when every character is a digit or a dot, so "2.3" passes and "2.3b" does not;
	 * an empty string passes, and null fails.
	 */
	private boolean isConformantVersionIdentifier(String version) {
		if (version != null) {
			char[] chars = version.toCharArray();
			for (int k=0; k<chars.length; k++) {
				char c = chars[k];
				if (Character.isDigit(c) || c=='.') {
					continue;
				} else {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Examples: "2.3-beta" gives 2 and 3, "2" gives 2 and 0, and "v2" gives 0 and 0.
	 */
	private MutableReport parseVersion(MutableReport report, String value) {
		int majorVersion, minorVersion;
		StringTokenizer strTok = new StringTokenizer(value, delimiter_appendix);
		// An empty value has no tokens, so nextToken throws NoSuchElementException here.
		String version = strTok.nextToken();
		
		if (isConformantVersionIdentifier(version)) {
			
			strTok = new StringTokenizer(version, delimiter_version);
			majorVersion = Integer.parseInt(strTok.nextToken());
			minorVersion = 0;
			if (strTok.hasMoreTokens()) {
				minorVersion = Integer.parseInt(strTok.nextToken());
			}
			report.setMajorVersion(majorVersion);
			report.setMinorVersion(minorVersion);
		} else {
			// A non-conformant version becomes 0.0, which never matches the 1.1 check that
			// ordering uses.
			report.setMajorVersion(0);
			report.setMinorVersion(0);
		}
		// Prints the parsed version to standard output on every ReportVersion line.
		System.out.println("MAJOR VERSION = "+report.getMajorVersion());
		System.out.println("MINOR VERSION = "+report.getMinorVersion());
		return report;
	}
	
	
	/**
	 * Receives the untrimmed value so that blank placeholders keep their positions; missing
	 * required fields make nextToken throw NoSuchElementException, and a non-numeric level throws
	 * NumberFormatException.
	 */
	private MutableReport parseTreeSelection(MutableReport report, String value) {
		//der Parser checkt das token. Exception wirft sich von selbst.
		StringTokenizer strTok = new StringTokenizer(value, delimiter);
		String label = strTok.nextToken();
		String varname = strTok.nextToken();
		String vnr	= strTok.nextToken();
		String vvnr = strTok.nextToken();
		String nr = strTok.nextToken();
		String filename = strTok.nextToken();
		int level	= Integer.parseInt(strTok.nextToken());
		
		// optionale Felder:
		boolean key = false;
		if (strTok.hasMoreTokens())
			key = Boolean.valueOf(strTok.nextToken()).booleanValue();
		
		boolean analysis = false;
		if (strTok.hasMoreTokens())
			analysis = Boolean.valueOf(strTok.nextToken()).booleanValue();

		String field = null;
		if (strTok.hasMoreTokens())
			field = strTok.nextToken().trim();
		
		ChoiceElement elt = new ChoiceElement(Auswview.getInitialSelections(), label, varname, vnr, vvnr, nr, null, filename, level);
		elt.setKeyVar(key);
		elt.setAnalysisVar(analysis);
		elt.setField(field);
		
		report.addTreeSelection(elt);
		return report;
	}
	
	/**
	 * Reads the first ';'-token, trimmed; a line like "ChoiceTreeSelectionRow=3" gives 3.
	 */
	private MutableReport parseTreeSelectionIndices(MutableReport report, String value) {
		StringTokenizer strTok = new StringTokenizer(value, delimiter);
		int index = Integer.parseInt(strTok.nextToken().trim());
		report.addTreeSelectionIndex(index);
		return report;
	}
	
	/**
	 * Takes the first two tokens as varname and label, in the order serializeDListSelection writes
	 * them.
	 */
	private MutableReport parseDListSelection(MutableReport report, String value) {
		StringTokenizer strTok = new StringTokenizer(value, delimiter);
		TableEntry elt = new DefaultTableEntry(strTok.nextToken(), strTok.nextToken());
		report.addDListSelection(elt);
		return report;
	}
	
	private MutableReport parseDListSelectionIndices(MutableReport report, String value) {
		StringTokenizer strTok = new StringTokenizer(value, delimiter);
		int index = Integer.parseInt(strTok.nextToken().trim());
		report.addDListSelectionIndex(index);
		return report;		
	}
	
	private MutableReport parseTListSelection(MutableReport report, String value) {
		StringTokenizer strTok = new StringTokenizer(value, delimiter);
		
		String var="";
		// Eintrag ohne Variablenname beginnt mit dem Trenner
		if (!value.startsWith(";"))
			var = strTok.nextToken();
		
		// The label token must be present, otherwise nextToken throws NoSuchElementException.
		TableEntry elt = new DefaultTableEntry(var, strTok.nextToken());
		report.addTListSelection(elt);
		return report;
	}
	
	
	
	private MutableReport parseTListSelectionIndices(MutableReport report, String value) {
		StringTokenizer strTok = new StringTokenizer(value, delimiter);
		int index = Integer.parseInt(strTok.nextToken().trim());
		report.addTListSelectionIndex(index);
		return report;
	}
	
	private MutableReport parseVarListSelectionIndices(MutableReport report, String value) {
		StringTokenizer strTok = new StringTokenizer(value, delimiter);
		int index = Integer.parseInt(strTok.nextToken().trim());
		report.addVarListSelectionIndex(index);
		return report;
	}
	
	/**
	 * Keeps only the text before the trailing ';' written by serializeView.
	 */
	private MutableReport parseView(MutableReport report, String value) {
		StringTokenizer strTok = new StringTokenizer(value, delimiter);
		String view = strTok.nextToken();
		report.setView(view);
		return report;
	}
	
	/**
	 * Depends on the version already set on the report, so the ReportVersion line must come before
	 * the Sorting line.
	 */
	private MutableReport parseOrdering(MutableReport report, String value) {
		if (report.getMajorVersion() == 1 && report.getMinorVersion()==1)
			return report;
		 StringTokenizer strTok = new StringTokenizer(value, delimiter);
		 String varname = strTok.nextToken();
		 // Boolean.valueOf yields true only for "true" in any case; any other text means
		 // descending.
		 boolean asc = Boolean.valueOf(strTok.nextToken()).booleanValue();
		 report.setOrdering(new Ordering(varname, asc));
		 return report;
	}
	
	private MutableReport parseNewVars(MutableReport report, String value) {
		StringTokenizer strTok = new StringTokenizer(value, delimiter);
		String varname = strTok.nextToken();
		String label = strTok.nextToken();
		// The third ';'-token holds the whole formula and is split on '@'; a line without a
		// formula makes nextToken throw NoSuchElementException.
		strTok = new StringTokenizer(strTok.nextToken(), delimiter_descr);
		
		//Formel generieren:
		List formula = new ArrayList();
		while ( strTok.hasMoreTokens()) {
			String s =  strTok.nextToken();
			// A part that reads true or false after trimming becomes a Boolean, and all other
			// parts stay strings; "x@+@true@" gives ["x", "+", Boolean.TRUE].
			if (s.trim().equalsIgnoreCase("true") || (s.trim().equalsIgnoreCase("false"))) {
				formula.add(Boolean.valueOf(s));
			} else 
				formula.add(s);
		}
		
		report.addNewVar(new CalculatedTableEntry(varname, label, formula));
		return report;
	}
	
	private MutableReport parseFilter(MutableReport report, String value) {
		report.setFilterFormula(value);
		return report;
	}
	
	private MutableReport parseEasyFilter(MutableReport report, String value) {
		report.setEasyFilterFormula(value);
		return report;
	}
	
	/**
	 * Reads the three fields written by serializeTime; the key value stays a string.
	 */
	private MutableReport parseTime(MutableReport report, String value) {
		StringTokenizer strTok = new StringTokenizer(value, delimiter);
		String varname = strTok.nextToken();
		String label = strTok.nextToken();
		String keyValue = strTok.nextToken();
		report.setTime(new TimeTableEntry(varname, label, keyValue));
		return report;
	}
	
	/**
	 * Turns each '@'-part back into a line ending in the platform separator; empty parts are
	 * skipped by StringTokenizer.
	 */
	private MutableReport parseDescription(MutableReport report, String value) {
		StringTokenizer strTok = new StringTokenizer(value, delimiter_descr);
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		while (strTok.hasMoreTokens()) {
			printWriter.println(strTok.nextToken());
		}
		
		report.setDescription(stringWriter.toString());
		return report;
	}
	
	private MutableReport parseDrillEvents(MutableReport report, String value) {
		StringTokenizer strTok = new StringTokenizer(value, delimiter_drill);
		String drillDescription = strTok.nextToken().trim();
		// Example: "###abc" is stored as the string "abc", while "2;val;name;$DescriptElement=..."
		// takes the DrillEvent path.
		boolean timeDrill = drillDescription.startsWith(delimiter_timedrill);
		Object drillEvent = null;
		
		if (timeDrill) {
			drillEvent = drillDescription.substring(delimiter_timedrill.length());
		} else {
			//drillevent generieren:
			StringTokenizer descrTok = new StringTokenizer(drillDescription, delimiter);
			int childIndex = Integer.parseInt(descrTok.nextToken().trim());
			String childValue = descrTok.nextToken();
			String childName = descrTok.nextToken();
			List descriptElements = new ArrayList();
			
			while (strTok.hasMoreTokens()) {
				//Generiere Elemente:
				String descriptElementDescriptor = strTok.nextToken();
				// Skips "DescriptElement=" by taking the text after the first '=', then reads
				// exactly five ';'-fields.
				StringTokenizer eltTok = new StringTokenizer(descriptElementDescriptor.substring(descriptElementDescriptor.indexOf('=')+1), delimiter);
				String varname = eltTok.nextToken();
				String label = eltTok.nextToken();
				String type = eltTok.nextToken();
				String bild = eltTok.nextToken();
				String format = eltTok.nextToken();
				descriptElements.add(new DescriptTableEntry(varname, label, type, bild, format));
			}
			// The transformer itself is passed as the event's first constructor argument.
			drillEvent = new DrillEvent(this, childIndex, childValue, childName, descriptElements);
		}
		report.addDrillEvent(drillEvent);
		
		return report;
	}
	
	private MutableReport parseSchedule(MutableReport report, String value) {
		report.setSchedule(value);
		return report;
	}
	
	private MutableReport parseType(MutableReport report, String value) {
		report.setType(value);
		return report;
	}
	
	/**
	 * Any value other than "true", in any case, reads as false.
	 */
	private MutableReport parsePersonalized(MutableReport report, String value) {
		report.setPersonalized(Boolean.valueOf(value).booleanValue());
		return report;
	}
	
	
	private MutableReport parseJparamsCall(MutableReport report, String value) {
		report.setJparamsCall(value);
		return report;
	}
	
	private MutableReport parseJeisaoutCall(MutableReport report, String value) {
		report.setJeisaoutCall(value);
		return report;
	}
	
	/**
	 * Receives the untrimmed value and trims each ';'-token, so a blank placeholder becomes "".
	 */
	private MutableReport parseUserInput(MutableReport report, String value) {
		StringTokenizer strTok = new StringTokenizer(value, delimiter);
		List userInputEntry = new ArrayList();
		while (strTok.hasMoreTokens())
			userInputEntry.add(strTok.nextToken().trim());
		
		// An empty line gives a one-element list [""], so an empty list written by
		// serializeUserInput does not come back empty.
		if (userInputEntry.isEmpty())
			userInputEntry.add("");
		
		report.addUserInputEntry(userInputEntry);
		return report;
	}
	
}
