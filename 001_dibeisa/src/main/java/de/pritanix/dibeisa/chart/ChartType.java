/*
 * Wraps a numeric chart type code and gives it a display name. toString maps eight codes to their
 * own text keys and every other code to an unsupported-type text. Each key is looked up in
 * DibEisa.m_TextSys; when the map or the key is missing, a message is printed and the German key
 * itself is returned. Because toString returns the name, Swing lists and combo boxes can display
 * these objects directly.
 */
package de.pritanix.dibeisa.chart;

import de.pritanix.dibeisa.DibEisa;

public class ChartType {
    private int type;
    
    /**
     * Any int is accepted; an unknown code only changes the display name.
     */
    public ChartType(int type)  {
        this.type = type;
    }
    
    public String toString()    {
		String s = "";
        // The lookup runs on every call, so the next name reflects the current contents of
        // m_TextSys.
        switch (type)   {
            case 0 :
				if (DibEisa.m_TextSys == null || (s = (String) DibEisa.m_TextSys.get("Linien")) == null) {
					System.out.println("Schluessel \"Linien\" nicht gefunden");
					s = "Linien";
				}
				return s;
            case 1 :
				if (DibEisa.m_TextSys == null || (s = (String) DibEisa.m_TextSys.get("Punkte")) == null) {
					System.out.println("Schluessel \"Punkte\" nicht gefunden");
					s = "Punkte";
				}
				return s;
            case 8 :
				if (DibEisa.m_TextSys == null || (s = (String) DibEisa.m_TextSys.get("Flächen")) == null) {
					System.out.println("Schluessel \"Flächen\" nicht gefunden");
					s = "Flächen";
				}
				return s;
            case 12 :    
				if (DibEisa.m_TextSys == null || (s = (String) DibEisa.m_TextSys.get("kumulierte Flächen")) == null) {
					System.out.println("Schluessel \"kumulierte Flächen\" nicht gefunden");
					s = "kumulierte Flächen";
				}
				return s;
			case 9 :    
				if (DibEisa.m_TextSys == null || (s = (String) DibEisa.m_TextSys.get("Balken")) == null) {
					System.out.println("Schluessel \"Balken\" nicht gefunden");
					s = "Balken";
				}
				return s;
            case 10 :    
				if (DibEisa.m_TextSys == null || (s = (String) DibEisa.m_TextSys.get("Staffelbalken")) == null) {
					System.out.println("Schluessel \"Staffelbalken\" nicht gefunden");
					s = "Staffelbalken";
				}
				return s;
			case 7 :    
				if (DibEisa.m_TextSys == null || (s = (String) DibEisa.m_TextSys.get("Kurs")) == null) {
					System.out.println("Schluessel \"Kurs\" nicht gefunden");
					s = "Kurs";
				}
				return s;
			case 11 :    
				if (DibEisa.m_TextSys == null || (s = (String) DibEisa.m_TextSys.get("Kreis")) == null) {
					System.out.println("Schluessel \"Kreis\" nicht gefunden");
					s = "Kreis";
				}
				return s;
            // Reached for every code other than the eight above, for example 2 or 3.
            default: 
				if (DibEisa.m_TextSys == null || (s = (String) DibEisa.m_TextSys.get("Nicht unterstützte Grafikart")) == null) {
					System.out.println("Schluessel \"Nicht unterstützte Grafikart\" nicht gefunden");
					s = "Nicht unterstützte Grafikart";
				}
				return s;
        }
    }
    
    /**
     * The raw code exactly as given to the constructor.
     */
    public int getType()    {
        return type;
    }
}
