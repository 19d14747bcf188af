/*
 * Holds the three selection arrays of a macro call and drives its two remote steps.
 * callIfNecessary submits the shared pool string through a SasClient and passes the result on, and
 * formatIfNecessary then submits the format string. Two flags record these steps, and
 * formatIfNecessary refuses to run until the call has marked the work table created. getFormat
 * needs a call index above zero, set through setCallIndex. The where-click and drill clauses are
 * built from name arrays and handed to the template's setters.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.JparamsResultController;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.rmi.RMIException;
import de.pritanix.rmi.client.sas.SasClient;

import java.util.List;

public class MacroCall extends MacroTemplate {
	/**
	 * False until callIfNecessary or formatIfNecessary completes.
	 */
	private boolean workTabCreated;
	private boolean workTabFormatted;
	/**
	 * 0 means unset. setCallIndex accepts 0, but getFormat rejects it.
	 */
	private int index = 0;
	private TableEntry[] choiceTreeSelection;
	private TableEntry[] dListSelection;
	private TableEntry[] tListSelection;

	private String wClickClause;

	public MacroCall(TableEntry[] choiceTreeSelection, TableEntry[] dListSelection, TableEntry[] tListSelection){
		super(choiceTreeSelection, dListSelection, tListSelection);
		this.choiceTreeSelection = choiceTreeSelection;
		this.dListSelection = dListSelection;
		this.tListSelection = tListSelection;
	}

	/**
	 * Copies only the selections, passing the same array references. Flags, index and clauses
	 * start fresh.
	 */
	public MacroCall(MacroCall mc) {
		this(mc.getChoiceTreeSelection(), mc.getDListSelection(), mc.getTListSelection());
	}

	public boolean isWorkTabCreated(){
		return this.workTabCreated;
	}

	protected void setWorkTabCreated(boolean created){
		this.workTabCreated = created;
	}

	/**
	 * Submits on every call, whatever the flag. Errors are printed and passed on to the caller,
	 * and the work table is then not marked created.
	 */
	public void callIfNecessary(SasClient client) throws IllegalStateException, RMIException {
			try {
				String sharedPoolString = getSharedPoolString();
				List resultList = client.rsubmitJParams(sharedPoolString);
				JparamsResultController.getInstance().newResult(resultList);
				AppPanel.getInstance().setJparamsCall(sharedPoolString);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Fehler beim ausführen von rsubmitJParams");
				if (e instanceof RMIException) throw (RMIException) e;
				throw new IllegalStateException("Fehler beim ausführen von rsubmitJParams", e);
			}
			setWorkTabCreated(true);
	}

	public boolean isWorkTabFormatted(){
		return this.workTabFormatted;
	}

	protected void setWorkTabFormatted(boolean formatted){
		this.workTabFormatted = formatted;
	}

	/**
	 * Must follow callIfNecessary. When a shared pool is used, the jformat macro is skipped, but
	 * the table is still marked formatted.
	 */
	public void formatIfNecessary() throws IllegalStateException, RMIException {
		if(!isWorkTabCreated()){
			throw new IllegalStateException("Die Worktabelle wurde noch nicht erzeugt: keine Formatierung möglich.");
		}
		if (!DibEisa.getResource().isUsingSharedPool()){
			System.out.println("Makro 'jformat' wird aufgerufen.");
			DibEisa.getResource().getClient().rsubmit(getFormat());
		}
		setWorkTabFormatted(true);
	}

	public int getCallIndex(){
		return this.index;
	}

	public void setCallIndex(int index) throws IndexOutOfBoundsException {
		if (index < 0){
			throw new IndexOutOfBoundsException();
		}
		this.index = index;
	}

	/**
	 * Liefert den Formatstring für den Call
	 * @throws IllegalStateException falls kein gültiger Aufrufkettenindex gesetzt wurde.
	 */
	public String getFormat() throws IllegalStateException {
		if (this.index == 0) throw new IllegalStateException("Der Aufrufindex des Macros wurde nicht gesetzt");
		setCallIndex(this.index);
		// Rebuilds the format string from the current index on every call and stores it before
		// returning it.
		setFormatString(createFormat(this.index));
		return getFormatString();
	}

	private TableEntry[] getChoiceTreeSelection(){
		return choiceTreeSelection;
	}

	private TableEntry[] getDListSelection(){
		return dListSelection;
	}

	private TableEntry[] getTListSelection(){
		return tListSelection;
	}


	/**
	 * Erzeugt einen Where-Click-String
	 * @param names Namen, die Bedingungen erfüllen müssen
	 * @param values Werte, die Bedingungen erfüllen müssen
	 */
	public void createWClickClause(String[] names, String[] values){
		// names and values are paired by position, so values needs at least as many entries as
		// names. Example: with names A and B, values 1 and x, and A's drill format NUM, the clause
		// is ", WCLICK =  and A = 1 and B = 'x'"; other or missing formats are quoted. The lookup
		// uses the upper-cased name, while the clause keeps the name as given.
		StringBuffer buf = new StringBuffer(", WCLICK = ");
		for(int i = 0; i < names.length; i++){
			buf.append(" and ");
			buf.append(names[i]);
			buf.append(" = ");
			String format = DescriptController.getInstance().getCurrentDescript().getDrillFormat(names[i].toUpperCase());
			if(format != null && format.equalsIgnoreCase("NUM")){
				buf.append(values[i]);
			}else{
				buf.append("'"+values[i]+"'");
			}
		}
		this.wClickClause = buf.toString();
		setWClickString(this.wClickClause);
	}

	/**
	 * Erzeugt den Drill-String aus den übergebenen Namen
	 * @param drills Namen für die Drill-Angabe
	 */
	public void createMagicDrillClause(String[] drills){
		// Drills X and Y give ", drill = X Y", and an empty array gives ", drill =".
		StringBuffer str = new StringBuffer(", drill =");
		for(int i = 0; i < drills.length; i++){
			str.append(" ");
			str.append(drills[i]);
		}
		setDrillString(str.toString());
	}
}
