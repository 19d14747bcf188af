/*
 * Evaluates token lists either as arithmetic expressions or as row filters that yield a Boolean.
 * isValidRow splits the tokens at comparison, logical and membership operators and turns each
 * operand span into a value: through resolveArea and getResult in numeric mode, or as raw text in
 * text mode. It then replaces each comparison or membership test with a Boolean, keeping the
 * logical words and unmatched brackets, and resolveBooleanFormula folds that mix into one result.
 * getResult collapses parenthesised groups on a stack and hands each flat group to calculate,
 * which applies * and / before + and -. Tokens are cast to String throughout, and several methods
 * write into the lists they are given.
 */
package de.pritanix.dibeisa;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Calculator calculates the incoming values with a String mathematical formula.
 * The calculation is done accordingly to the given formulas.
 * Remember:
 * Formulas must be stored in Vector or List and must be added value by value.
 */
public class Calculator {


    Vector calculationString;

    /**
     * return a calculated result in String with a given mathematical formula.
     *
     * @param v formula with parentheses
     * @return result
     */
    public String getResult(List v) throws NumberFormatException {

        // sta holds pending tokens and finished group results. part and part2 reverse a popped
        // group twice, so calculate sees the group in its original left-to-right order.
        Stack sta = new Stack();
        Stack part = new Stack();
        Stack part2 = new Stack();
        for (int i = 0; i < v.size(); i++) {
            // Each ")" pops everything back to the nearest "(", so an inner group is reduced
            // before the group around it. A ")" with no earlier "(" makes peek run past the bottom
            // of the stack and throw EmptyStackException.
            if (v.get(i) instanceof String && ((String) v.get(i)).equalsIgnoreCase(")")) {
                part = new Stack();
                for (String s = (String) sta.peek(); !s.equalsIgnoreCase("("); s = (String) sta.peek()) {
                    part.push(sta.pop());
                }

                // Discards the "(" itself, so the group's result replaces the whole bracketed
                // span.
                sta.pop();
                while (!part.empty()) {
                    part2.push(part.pop());
                }

                // The group's result goes back on the stack as a String and then acts like any
                // number token. For example "(", "2", "+", "3", ")", "*", "4" leaves "5.0", "*",
                // "4" on the stack, which yields "20.0".
                sta.push(calculate(part2));
                // part2 is reused for the next group, and calculate has written into it, so it has
                // to be emptied here.
                part2.removeAllElements();
                int z = 1;
                while (!sta.empty() && ++z <= 2) {

                }
            } else {
                sta.push(v.get(i));
            }
        }
        // With balanced input no brackets remain, and the rest of the stack is reduced as one flat
        // expression.
        String erg = (String) calculate(sta);
        return erg;
    }

    /**
     * return calculation as String.
     *
     * @param values all fomulas
     * @return result of calculation
     */
    private String calculate(Vector values) {

        // Working copy. Each product or quotient is written over its right operand here, so in a
        // chain such as 2*3*4 the next operator reads the running result as its left operand.
        Vector m_values = new Vector(values);

        Vector test = new Vector();


        // test tags each token as Double or raw text, only for the adjacency check below.
        for (int i = 0; i < values.size(); i++) {
            try {
                test.addElement(new Double(Double.parseDouble((String) m_values.elementAt(i))));
            } catch (NumberFormatException e) {
                test.addElement(values.elementAt(i));
            }
        }


        // Two numbers with no operator between them, such as "2", "3", are rejected with a
        // RuntimeException.
        for (int i = 1; i < test.size(); i++) {
            if (test.elementAt(i - 1) instanceof Double && test.elementAt(i) instanceof Double) {
                throw new RuntimeException();
            }
        }

        Vector vec = new Vector();
        int y;

        // First pass: * and / left to right. vec collects numbers and other tokens, and setting y
        // to 1 skips the right operand once it has been used.
        for (int x = 0; x < m_values.size(); x += y, x++) {

            y = 0;
            // The left operand was already appended to vec on the step before, so it is removed
            // and replaced by the product. An operator in first or last position has no neighbour,
            // and get then throws.
            if (((String) m_values.get(x)).trim().equalsIgnoreCase("*")) {
                double a = Double.parseDouble((String) m_values.get(x - 1)) * Double.parseDouble((String) m_values.get(x + 1));
                vec.removeElementAt(vec.size() - 1);
                // For 2*3*4 the slot after the first * becomes "6.0", so the second * computes
                // 6.0*4 = 24.0.
                m_values.setElementAt(new Double(a).toString(), x + 1);

                vec.add(new Double(a));
                y = 1;

                // The same result is also written into the caller's list.
                values.set(x + 1, new Double(a).toString());
            }
            // Division follows exactly the steps of multiplication.
            if (((String) m_values.get(x)).trim().equalsIgnoreCase("/")) {

                double a = Double.parseDouble((String) m_values.get(x - 1)) / Double.parseDouble((String) m_values.get(x + 1));
                vec.remove(vec.size() - 1);
                m_values.setElementAt(new Double(a).toString(), x + 1);

                vec.add(new Double(a));
                y = 1;

                values.set(x + 1, new Double(a).toString());
            }
            // Numbers become Double; anything else, such as + and -, stays as text for the second
            // pass.
            if (!((String) m_values.get(x)).trim().equalsIgnoreCase("/") && !((String) m_values.get(x)).trim().equalsIgnoreCase("*")) {
                try {
                    double e = Double.parseDouble((String) m_values.get(x));
                    vec.add(new Double(e));
                } catch (Exception e) {
                    vec.add(m_values.get(x));
                }
            }
        }

        // Second pass folds + and - left to right into vec[0]. For 6.0, "+", 4.0, "-", 1.0 it
        // gives 10.0 and then 9.0. A cast or index failure in a step is swallowed, and vec[0] then
        // stays as it was for that step.
        for (int i = 0; i < vec.size(); i++) {
            try {
                if (vec.get(i) instanceof String && ((String) vec.get(i)).equalsIgnoreCase("-")) {
                    Double d = new Double(((Double) vec.get(0)).doubleValue() - ((Double) vec.get(i + 1)).doubleValue());
                    vec.set(0, d);
                }

                if (vec.get(i) instanceof String && ((String) vec.get(i)).equalsIgnoreCase("+")) {
                    Double d = new Double(((Double) vec.get(0)).doubleValue() + ((Double) vec.get(i + 1)).doubleValue());
                    vec.set(0, d);
                }
            } catch (Exception e) {
            }
        }

        // Empty input leaves vec empty, and get(0) throws. Otherwise vec[0] holds the result in
        // Double.toString form, e.g. "9.0".
        return vec.get(0).toString();
    }

    /**
     * return the positions of all operators.
     * Comparison operators ('=', '<', '>', '>=', '<=', 'not equal') are stored with their index,
     * "in" with an offset of 2000, "not in" with an offset of 3000,
     * "and", "or" and "not" with an offset of 1000.
     */
    private List getOperatorPosition(List rawFormula) {
        // Codes come out in token order, and the offsets stay distinct only while the formula has
        // fewer than 1000 tokens. Matching is case-insensitive and whole-token, so "not in" must
        // be one token, and tokens that match no word are skipped.
        Vector operators = new Vector();
        Iterator formulaIter = rawFormula.iterator();
        int i = 0;
        while (formulaIter.hasNext()) {
            String str = (String) formulaIter.next();
            if (str.equalsIgnoreCase("=")) {
                operators.add(new Integer(i));
            }
            if (str.equalsIgnoreCase(">")) {
                operators.add(new Integer(i));
            }
            if (str.equalsIgnoreCase("<")) {
                operators.add(new Integer(i));
            }
            if (str.equalsIgnoreCase(">=")) {
                operators.add(new Integer(i));
            }
            if (str.equalsIgnoreCase("<=")) {
                operators.add(new Integer(i));
            }
            if (str.equalsIgnoreCase("not equal")) {
                operators.add(new Integer(i));
            }

            if (str.equalsIgnoreCase("in")) {
                operators.add(new Integer(i + 2000));
            }
            if (str.equalsIgnoreCase("not in")) {
                operators.add(new Integer(i + 3000));
            }

            if (str.equalsIgnoreCase("and")) {
                operators.add(new Integer(i + 1000));
            }
            if (str.equalsIgnoreCase("or")) {
                operators.add(new Integer(i + 1000));
            }
            if (str.equalsIgnoreCase("not")) {
                operators.add(new Integer(i + 1000));
            }
            i++;
        }
        return operators;
    }

    /**
     * Returns whether a tokenised filter holds. For "3", "<", "5", "and", "2", "=", "2" the
     * operator codes are 1, 1003 and 5. The first comparison reads tokens 0..0 against 2..2
     * (true), "and" is copied, the second reads 4..4 against 6..6 (true), and true, "and", true
     * resolves to true.
     */
    public Boolean isValidRow(List rawFormula) throws NumberFormatException, Exception {
        boolean isCharFilter = false;

        // A trailing "Textmode" token switches to text comparison. It is removed from the caller's
        // list, and single quotes around a token are stripped, so 'abc' becomes abc.
        if (rawFormula != null && rawFormula.size() > 0 && rawFormula.get(rawFormula.size() - 1).equals("Textmode")) {
            rawFormula.remove(rawFormula.size() - 1);
            for (int i = 0; i < rawFormula.size(); i++) {
                String input = (String) rawFormula.get(i);
                if (input.startsWith("'") && input.endsWith("'")) {
                    input = input.substring(1, input.length() - 1);
                    rawFormula.set(i, input);
                }
            }
            isCharFilter = true;
        } else {
            isCharFilter = false;
        }

        Vector booleanFormula = new Vector();
        int lastOperatorPosition = 0;
        int nextOperatorPosition = 0;


        // Each code carries an offset for its operator kind. Neighbouring codes are reduced by
        // 1000 below to get back an index into rawFormula.
        List operatorPositions = getOperatorPosition(rawFormula);

        // For each operator, lastOperatorPosition and nextOperatorPosition bound its operand
        // tokens on both sides. -1 and the list size serve as bounds where no neighbouring
        // operator exists.
        for (int i = 0; i < operatorPositions.size(); i++) {
            int actualOperatorPosition = ((Integer) operatorPositions.get(i)).intValue();

            if (operatorPositions.size() > 1) {
                if (i == 0) {
                    lastOperatorPosition = -1;
                    nextOperatorPosition = ((Integer) operatorPositions.get(i + 1)).intValue();
                    if (nextOperatorPosition > 1000) {
                        nextOperatorPosition = nextOperatorPosition - 1000;
                    }
                }
                if (i != 0 && i + 1 == operatorPositions.size()) {
                    lastOperatorPosition = ((Integer) operatorPositions.get(i - 1)).intValue();

                    // The last operator's right operand reaches to the end of the list.
                    nextOperatorPosition = rawFormula.size();
                    if (lastOperatorPosition >= 1000) {
                        lastOperatorPosition = lastOperatorPosition - 1000;
                    }
                }
                if (i != 0 && i + 1 < operatorPositions.size()) {
                    lastOperatorPosition = ((Integer) operatorPositions.get(i - 1)).intValue();

                    nextOperatorPosition = ((Integer) operatorPositions.get(i + 1)).intValue();
                    if (lastOperatorPosition >= 1000) {
                        lastOperatorPosition = lastOperatorPosition - 1000;
                    }
                    if (nextOperatorPosition > 1000) {
                        nextOperatorPosition = nextOperatorPosition - 1000;
                    }
                }

            } else {
                // A single operator takes the whole formula as its operand range.
                lastOperatorPosition = -1;
                nextOperatorPosition = rawFormula.size();
            }


            // Comparison operator: the left operand is every token strictly between the previous
            // operator and this one.
            if (actualOperatorPosition < 1000) {

                Vector ergebnis = new Vector();
                Vector compareValues = new Vector();
                int a;
                int bracketcount = 0;
                for (int k = lastOperatorPosition + 1; k < actualOperatorPosition; k++) {

                    ergebnis.add(rawFormula.get(k));

                }

                if (ergebnis.size() > 0) {

                    if (!isCharFilter) {

                        // In numeric mode the span is computed to one number, with any unmatched
                        // brackets kept as separate tokens around it.
                        ergebnis = resolveArea(ergebnis);

                    }
                    // Leading "(" tokens open a group around this comparison and are copied into
                    // booleanFormula. The value is taken as the token right after them: "(", "(",
                    // "7.0" gives two brackets and the value "7.0".
                    if (((String) ergebnis.elementAt(0)).equalsIgnoreCase("(")) {

                        if (ergebnis.size() > 1) {
                            bracketcount = ergebnis.size() - 1;
                            for (a = 0; a < bracketcount; a++) {
                                booleanFormula.add("(");
                            }
                            compareValues.add(ergebnis.elementAt(bracketcount));
                            compareValues.add(rawFormula.get(actualOperatorPosition));
                        }
                    }


                    if (ergebnis.size() == 1) {
                        compareValues.add(ergebnis.elementAt(0));
                        compareValues.add(rawFormula.get(actualOperatorPosition));
                    }
                }

                ergebnis.removeAllElements();

                // Right operand: the tokens up to the next operator.
                for (int k = actualOperatorPosition + 1; k < nextOperatorPosition; k++) {
                    ergebnis.add(rawFormula.get(k));
                }

                if (!isCharFilter) {

                    ergebnis = resolveArea(ergebnis);

                }

                if (ergebnis.size() == 1) {

                    compareValues.add(ergebnis.elementAt(0));

                }

                bracketcount = 0;

                // A value followed by ")" tokens closes groups. They are counted here and emitted
                // after this comparison's Boolean, so the grouping carries over into
                // booleanFormula.
                if (ergebnis.size() > 1 && ((String) ergebnis.elementAt(1)).equalsIgnoreCase(")")) {
                    bracketcount = ergebnis.size() - 1;
                    compareValues.add(ergebnis.elementAt(0));
                }

                // compareValues normally holds the left value, the operator and the right value,
                // in that order.
                if (isCharFilter) {
                    booleanFormula.add(resolveCharsToBoolean(compareValues));
                } else {
                    booleanFormula.add(resolveNumsToBoolean(compareValues));
                }

                for (a = 0; a < bracketcount; a++) {
                    booleanFormula.add(")");
                }
            }

            // "and", "or" and "not" are copied as text from their decoded index.
            if (actualOperatorPosition >= 1000 && actualOperatorPosition < 2000) {

                booleanFormula.add(rawFormula.get(actualOperatorPosition - 1000));
            }

            // Membership test: the value tested is the single token before the operator, and the
            // candidates are all tokens after it up to the next operator.
            if (actualOperatorPosition > 2000) {
                int opPos = 0;
                int brackettcount = 0;
                if (actualOperatorPosition > 2000 && actualOperatorPosition < 3000) {
                    opPos = actualOperatorPosition - 2000;

                }
                if (actualOperatorPosition > 3000) {
                    opPos = actualOperatorPosition - 3000;

                }


                // A net surplus of "(" before the operator makes the count negative, and one "("
                // is emitted per unit.
                for (int k = lastOperatorPosition + 1; k < opPos; k++) {
                    if (((String) rawFormula.get(k)).equalsIgnoreCase(")")) brackettcount++;
                    if (((String) rawFormula.get(k)).equalsIgnoreCase("(")) brackettcount--;

                }
                for (int k = 0; k > brackettcount; k--) {
                    booleanFormula.add("(");
                }
                brackettcount = 0;
                Vector vec = new Vector();
                String str = (String) rawFormula.get(opPos - 1);
                // Candidates can include brackets, and any net ")" among them is emitted after the
                // result. Example: "2", "in", "1", "2", "3" gives opPos 1, str "2" and candidates
                // 1, 2, 3, so true.
                for (int k = opPos + 1; k < nextOperatorPosition; k++) {

                    vec.add(rawFormula.get(k));
                    if (((String) rawFormula.get(k)).equalsIgnoreCase(")")) brackettcount++;
                    if (((String) rawFormula.get(k)).equalsIgnoreCase("(")) brackettcount--;
                }
                if (actualOperatorPosition > 3000) {
                    // "not in" asks for absence, "in" for presence.
                    booleanFormula.add(containsElement(str, vec, false, isCharFilter));
                }
                if (actualOperatorPosition < 3000) {
                    booleanFormula.add(containsElement(str, vec, true, isCharFilter));
                }
                for (int k = 0; k < brackettcount; k++) {

                    booleanFormula.add(")");
                }

            }


        }


        // booleanFormula now mixes Booleans, logical words and brackets.
        Boolean result = resolveBooleanFormula(booleanFormula);

        return result;

    }

    /**
     * Turns an operand span into its value and keeps unmatched brackets outside it. A balanced
     * span becomes one result. With n surplus "(" the first n tokens are taken as those brackets:
     * "(", "2", "+", "3" gives "(", "5.0". With n surplus ")" the last n are taken: "4", "*", "2",
     * ")", ")" gives "8.0", ")", ")".
     */
    private Vector resolveArea(Vector area) {

        Vector erg = new Vector();
        int singleBrakettCount = 0;
        // Counts "(" minus ")" across the span.
        for (int x = 0; x < area.size(); x++) {
            if (((String) area.elementAt(x)).equalsIgnoreCase("(")) singleBrakettCount++;
            if (((String) area.elementAt(x)).equalsIgnoreCase(")")) singleBrakettCount--;
        }
        if (singleBrakettCount == 0) {
            erg.add(getResult(area));
        }
        if (singleBrakettCount > 0) {
            for (int i = 0; i < singleBrakettCount; i++) {
                erg.add("(");
            }
            Vector calculation = new Vector();
            for (int i = singleBrakettCount; i < area.size(); i++) {
                calculation.addElement(area.elementAt(i));
            }
            erg.add(getResult(calculation));

        }
        if (singleBrakettCount < 0) {
            Vector calculation = new Vector();
            int firstSingleBrakettPosition = area.size() - Math.abs(singleBrakettCount);

            for (int i = 0; i < firstSingleBrakettPosition; i++) {
                calculation.addElement(area.elementAt(i));
            }
            erg.add(getResult(calculation));

            for (int i = 0; i > singleBrakettCount; i--) {
                erg.add(")");
            }
        }
        return erg;
    }

    /**
     * Parses the tokens on both sides of a comparison token as doubles, so "3" = "3.0" is true.
     * Each comparison needs a parseable value on both sides, and the last comparison token found
     * decides the result.
     */
    private Boolean resolveNumsToBoolean(Vector bool) {
        boolean boolresult = false;
        for (int i = 0; i < bool.size(); i++) {
            if (bool.elementAt(i) instanceof String && ((String) bool.elementAt(i)).equalsIgnoreCase(">")) {
                boolresult = Double.parseDouble((String) bool.get(i - 1)) > Double.parseDouble((String) bool.get(i + 1));
            }
            if (bool.elementAt(i) instanceof String && ((String) bool.elementAt(i)).equalsIgnoreCase("=")) {
                boolresult = Double.parseDouble((String) bool.get(i - 1)) == Double.parseDouble((String) bool.get(i + 1));
            }
            if (bool.elementAt(i) instanceof String && ((String) bool.elementAt(i)).equalsIgnoreCase("<")) {
                boolresult = Double.parseDouble((String) bool.get(i - 1)) < Double.parseDouble((String) bool.get(i + 1));
            }
            if (bool.elementAt(i) instanceof String && ((String) bool.elementAt(i)).equalsIgnoreCase(">=")) {
                boolresult = Double.parseDouble((String) bool.get(i - 1)) >= Double.parseDouble((String) bool.get(i + 1));
            }
            if (bool.elementAt(i) instanceof String && ((String) bool.elementAt(i)).equalsIgnoreCase("<=")) {
                boolresult = Double.parseDouble((String) bool.get(i - 1)) <= Double.parseDouble((String) bool.get(i + 1));
            }
            if (bool.elementAt(i) instanceof String && ((String) bool.elementAt(i)).equalsIgnoreCase("=")) {
                boolresult = Double.parseDouble((String) bool.get(i - 1)) == Double.parseDouble((String) bool.get(i + 1));
            }
            if (bool.elementAt(i) instanceof String && ((String) bool.elementAt(i)).equalsIgnoreCase("not equal")) {
                boolresult = Double.parseDouble((String) bool.get(i - 1)) != Double.parseDouble((String) bool.get(i + 1));
            }
            if (bool.elementAt(i) instanceof String && ((String) bool.elementAt(i)).equalsIgnoreCase("||")) {
                boolresult = ((Boolean) bool.get(i - 1)).booleanValue() || ((Boolean) bool.get(i - 1)).booleanValue();
            }
            if (bool.elementAt(i) instanceof String && ((String) bool.elementAt(i)).equalsIgnoreCase("or")) {
                boolresult = ((Boolean) bool.get(i - 1)).booleanValue() || ((Boolean) bool.get(i - 1)).booleanValue();
            }
            if (bool.elementAt(i) instanceof String && ((String) bool.elementAt(i)).equalsIgnoreCase("and")) {
                boolresult = ((Boolean) bool.get(i - 1)).booleanValue() && ((Boolean) bool.get(i - 1)).booleanValue();
            }
        }
        return new Boolean(boolresult);
    }

    /**
     * Text comparison with * wildcards. Only "=" and "not equal" are evaluated; any other operator
     * leaves the result false.
     */
    private Boolean resolveCharsToBoolean(Vector bool) {
        boolean boolresult = false;
        int[] sign = new int[bool.size()];
        // A leading * adds 1 to sign and a trailing * adds 2, so 1 means ends-with, 2 starts-with
        // and 3 contains. Each token is trimmed, stripped of its stars and lower-cased in the
        // caller's vector, so matching ignores case.
        for (int i = 0; i < bool.size(); i++) {
            int num = 0;
            String var = ((String) bool.elementAt(i)).trim();
            if (var.trim().startsWith("*")) {
                var = var.substring(1);
                num++;
            }
            if (var.trim().endsWith("*")) {
                var = var.substring(0, var.length() - 1);
                num = num + 2;
            }
            sign[i] = num;
            bool.set(i, var.toLowerCase());
        }
        for (int i = 0; i < bool.size(); i++) {
            if (((String) bool.elementAt(i)).equalsIgnoreCase("=") || ((String) bool.elementAt(i)).equalsIgnoreCase("not equal")) {
                // A wildcard on the left makes the right value the text under test. "Ab*" = "abcd"
                // checks "abcd".startsWith("ab"), which is true.
                if (sign[i - 1] > 0) {
                    if (sign[i - 1] == 1) {
                        boolresult = ((String) bool.elementAt(i + 1)).endsWith((String) bool.elementAt(i - 1));
                    }
                    if (sign[i - 1] == 2) {
                        boolresult = ((String) bool.elementAt(i + 1)).startsWith((String) bool.elementAt(i - 1));
                    }
                    if (sign[i - 1] == 3) {
                        boolresult = ((String) bool.elementAt(i + 1)).indexOf((String) bool.elementAt(i - 1)) > -1;
                    }
                } else {
                    // Otherwise a wildcard on the right tests the left value the same way.
                    if (sign[i + 1] > 0) {
                        if (sign[i + 1] == 1) {
                            boolresult = ((String) bool.elementAt(i - 1)).endsWith((String) bool.elementAt(i + 1));
                        }
                        if (sign[i + 1] == 2) {
                            boolresult = ((String) bool.elementAt(i - 1)).startsWith((String) bool.elementAt(i + 1));
                        }
                        if (sign[i + 1] == 3) {
                            boolresult = ((String) bool.elementAt(i - 1)).indexOf((String) bool.elementAt(i + 1)) > -1;
                        }
                    } else {
                        // With no wildcards, the two lower-cased values must be equal.
                        boolresult = bool.elementAt(i - 1).equals(bool.elementAt(i + 1));
                    }
                }
                // "not equal" inverts the wildcard or equality result.
                if (((String) bool.elementAt(i)).equalsIgnoreCase("not equal")) {
                        boolresult = !boolresult;
                }
            }
        }

        return new Boolean(boolresult);
    }

    /**
     * Uses the same stack reduction as getResult, but on Booleans: getBoolean reduces each
     * bracketed group to one Boolean. "not" is applied only after all brackets have collapsed, so
     * "not", "(", false, "or", true, ")" becomes "not", true and then false.
     */
    private Boolean resolveBooleanFormula(Vector boolForm) throws Exception {

        Stack sta = new Stack();
        Stack part = new Stack();
        Stack part2 = new Stack();
        for (int i = 0; i < boolForm.size(); i++) {

            if (boolForm.get(i) instanceof String && ((String) boolForm.get(i)).equalsIgnoreCase(")")) {
                part = new Stack();
                // The stack also holds Boolean objects, so the type is checked before comparing
                // with "(".
                for (Object ob = sta.peek(); !(ob instanceof String) || !((String) ob).equalsIgnoreCase("("); ob = sta.peek()) {
                    part.push(sta.pop());
                }
                sta.pop();
                while (!part.empty()) {
                    part2.push(part.pop());
                }
                Boolean bol = getBoolean(part2);
                sta.push(bol);
                part2.removeAllElements();
                int z = 1;
                while (!sta.empty() && ++z <= 2) {

                }
            } else {
                sta.push(boolForm.get(i));
            }
        }
        sta = resolveNots(sta);
        return getBoolean(sta);
    }

    /**
     * Evaluates a flat list with "and" binding tighter than "or", the same way calculate ranks *
     * over +.
     */
    private Boolean getBoolean(Vector boolForm) throws Exception {
        Vector v = new Vector();
        // Two Booleans directly side by side get an "&&" text token placed between them.
        for (int i = 0; i < boolForm.size(); i++) {
            if (i + 1 < boolForm.size() && (boolForm.elementAt(i) instanceof Boolean) && (boolForm.elementAt(i + 1) instanceof Boolean)) {
                v.addElement(boolForm.elementAt(i));
                v.addElement("&&");
            } else {
                v.addElement(boolForm.elementAt(i));
            }
        }
        boolForm = v;
        Vector vec = new Vector();
        int y;
        // "and" pass: the result replaces the left operand in vec and overwrites the right operand
        // in boolForm, so chained "and"s build on each other. False, "or", true, "and", false
        // becomes false, "or", false.
        for (int i = 0; i < boolForm.size(); i += y, i++) {

            y = 0;

            if ((boolForm.elementAt(i) instanceof String) && ((String) boolForm.elementAt(i)).equalsIgnoreCase("and")) {
                Boolean a = new Boolean(((Boolean) boolForm.elementAt(i - 1)).booleanValue() && ((Boolean) boolForm.elementAt(i + 1)).booleanValue());
                vec.removeElementAt(vec.size() - 1);
                vec.add(a);
                boolForm.set(i + 1, a);
                y = 1;
            } else {
                vec.add(boolForm.elementAt(i));
            }
        }
        // "or" pass folds left to right into vec[0]; the example above ends as false.
        for (int i = 0; i < vec.size(); i++) {
            if (vec.get(i) instanceof String && ((String) vec.get(i)).trim().equalsIgnoreCase("or")) {
                Boolean b = new Boolean(((Boolean) vec.elementAt(0)).booleanValue() || ((Boolean) vec.elementAt(i + 1)).booleanValue());
                vec.set(0, b);
            }
        }

        // Empty input leaves vec empty, and elementAt(0) throws.
        return (Boolean) vec.elementAt(0);
    }

    /**
     * Replaces each "not" and the Boolean after it with the negated value and skips the operand. A
     * "not" must be followed by a Boolean.
     */
    private Stack resolveNots(Vector form) {
        Stack sta = new Stack();
        for (int i = 0; i < form.size(); i++) {
            if (form.elementAt(i) instanceof String && ((String) form.elementAt(i)).equalsIgnoreCase("not")) {
                Boolean b = new Boolean(!((Boolean) form.elementAt(i + 1)).booleanValue());
                sta.push(b);
                i++;
            } else {
                sta.push(form.elementAt(i));
            }
        }
        return sta;
    }

    /**
     * Returns whether num matches any element, or the opposite when contains is false.
     */
    private Boolean containsElement(String num, Vector elements, boolean contains, boolean isCharFilter) {
        boolean isIn = false;

        if (isCharFilter) {

            // Text mode: trimmed, case-insensitive equality.
            for (int i = 0; i < elements.size(); i++) {
                if (num.trim().toLowerCase().equalsIgnoreCase(((String) elements.elementAt(i)).trim().toLowerCase())) {
                    isIn = true;
                }
            }
            System.out.println(isIn + "  " + contains);
        } else {

            // Numeric mode skips elements that don't parse, such as brackets, and compares the
            // rest with num as doubles. num itself must parse.
            for (int i = 0; i < elements.size(); i++) {
                try {
                    Double.parseDouble((String) elements.elementAt(i));
                } catch (NumberFormatException e) {
                    continue;
                }
                if (Double.parseDouble(num) == Double.parseDouble((String) elements.elementAt(i))) {
                    isIn = true;
                }
            }
            System.out.println(isIn + "  " + contains);
        }

        if (contains) return new Boolean(isIn);
        else
            return new Boolean(!isIn);

    }


}
