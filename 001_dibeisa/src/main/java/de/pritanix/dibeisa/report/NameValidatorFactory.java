/*
 * Hands every caller the same shared name validator instance.
 */
package de.pritanix.dibeisa.report;

public abstract class NameValidatorFactory {

    /**
     * Created once when the class loads, then reused by every call.
     */
    private static final NameValidator validator = new LetterDigitUnderscoreValidator();

    public static NameValidator getValidator() {
        return validator;
    }
}
