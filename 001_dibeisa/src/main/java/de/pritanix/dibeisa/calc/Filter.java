package de.pritanix.dibeisa.calc;

import de.pritanix.dibeisa.dataprovider.TableEntry;

import java.util.Set;

/**
 * Interface für einen Filter bzw die Repräsentation eines logischen Ausdrucks 
 */
public interface Filter {

	/**
	 * Returns the variables the filter refers to. addVariable appends X to a name that already
	 * exists, so each name appears once.
	 */
	public Set getVariables();
	
	/**
	 * Repräsentiert den gesamten Filter in Easy-Syntax.
	 * Nicht zu verwechseln mit der Repräsentation/Ausgabe in String-Form.
	 * (Parameter)
	 * 
	 * @return aktuelle Filter-Repräsentation in Easy-Syntax
	 */
	public String getCanonicalForm() throws SyntaxException;

	/**
	 * Repräsentiert den gesamten Filter in Easy-Syntax.
	 * Nicht zu verwechseln mit der Repräsentation/Ausgabe in String-Form.
	 * (Parameter)
	 * 
	 * @param canonicalForm -> String mit Easy-Syntax
	 */
	public void setCanonicalForm( String canonicalForm ) throws SyntaxException;	
	
	/**
	 * Gibt den vollständigen Filter als Parameter zurück
	 *
	 * z.B.
	 * <br>
	 *
	 * [var1@decimal] < (2 + 5) || [var2@decimal] >= 20 <br>
	 *
	 * als String default mit maximal 1 Leerzeichen am Anfang und Ende
	 *  um <br>
	 *
	 * {M<op10>:{V:var1},{M<op1>:{C:2},{C:5}}}||{M<op9>:{V:var2},{C:20}} <br>
	 *
	 * @return aktuelle Filter-Repräsentation in Easy-Syntax
	 */
	public String getParsableString();
	
	/**
	 *
	 * Gibt den vollständigen Filter als String zurück
	 * 	@return Filter-Text als String
	 */
	public String getDisplayString();
	
	/**
	 * Enthält der Filter(-Text) eine neue Variable
	 * wird diese am Ende hinzugefügt
	 * Gibt es den Variablennamen schon wird ein X angehängt um diesen eindeutig zu machen <br>
	 * <br>
	 * z.B. schon Filterwerte Parameter [feldA], [NameB@character], [MeinVar@decimal] vorhanden <br>
	 * bei Übergabe von [MeinVar@character] wird dieser hinzugefügt als [MeinVarX@character] <br>
	 * Wenn schon [MeinVarX@character] existiert, wird weiterhin ein X angehängt
	 * und [MeinVarXX@character] hinzugefügt
	 *	<br>
	 *
	 *	@param 	variable -> hinzuzufügende Variable
	 */
	public void addVariable( TableEntry variable);
	
	/**
	 * Fügt neue Konstante am Ende hinzu
	 *	<br>
	 *
	 *	@param 	constant -> Konstantenausdruck ohne eckige Klammern
	 */
	public void addConstant( String constant );
	
	/**
	 * Fügt neuen Filter-Operator am Ende hinzu
	 *	@param index Index des Operators
	 */
	public void addOperator( int index ) throws SyntaxException;
	
	/**
	 * Fügt am Ende eine öffnende Klammer hinzu
	 * 	<br>
	 */
	public void openBracket();
	
	/**
	 * Fügt am Ende eine schließende Klammer hinzu
	 * 	<br>
	 */
	public void closeBracket();
	
	/**
	 * Entfernt jeweils den letzten hinzugefügten Filterstring-Wert
	 * und lässt so einen Rückschritt zu
	 */
	public void undo();
	
	/**
	 * Überpruft den Filter auf syntaktische Korrektheit
	 * 
	 * @return true wenn Filter syntaktisch korrekt ist
	 */
	public boolean checkSyntax();
	
	/**
	 * Überprüft, ob der Filter leer ist.
	 * @return true, falls Filter leer
	 */
	
	public boolean isEmpty();
	
	/**
	 * löscht den Filter
	 */
	public void clear();
	
	
}
