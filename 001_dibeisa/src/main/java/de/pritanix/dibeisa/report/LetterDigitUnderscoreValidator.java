package de.pritanix.dibeisa.report;

/**
 * Accepts a name made only of letters, digits and underscores.
 */
public class LetterDigitUnderscoreValidator implements NameValidator {

    public boolean validateName(String name) {
        if (name == null || name.length() == 0) return false;
        for (int k = 0; k < name.length(); k++) {
            char c = name.charAt(k);
            if (!Character.isLetterOrDigit(c) && c != '_') return false;
        }
        return true;
    }
}
