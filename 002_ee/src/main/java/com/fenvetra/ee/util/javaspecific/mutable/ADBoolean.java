package com.fenvetra.ee.util.javaspecific.mutable;

import com.fenvetra.ee.util.string.StringOperations;

/**
 * Provides an Object Oriented Version of a boolean.  Provides
 * achieves parity with the Number classes.
 */
public final class ADBoolean {

    private static final String TRUE  = "true";
    private static final String FALSE = "false";

    private boolean value;

    /**
     * Default constructor - sets the value to be false
     */
    public ADBoolean() {
        this.value = false;
    }

    /**
     * Constructor that sets the internal value to the supplied value.
     * @param val The boolean value to set internally in this object.
     */
    public ADBoolean(boolean val) {
        this.value = val;
    }

    /**
     * Get the value contained in this object.
     * @return The internally represented boolean value.
     */
    public boolean get() {
        return this.value;
    }

    /**
     * Set the value contained in this object.
     * @param newVal The new boolean value to internally represent.
     */
    public void set(boolean newVal) {
        this.value = newVal;
    }

    @Override
    public boolean equals(Object obj) {

        boolean returnValue = false;
        if(obj != null) {
            if(obj instanceof ADBoolean) {
                ADBoolean adBool = (ADBoolean) obj;
                // Equality depends only on the wrapped flag; being mutable, an instance used as a
                // hash key must not be changed while stored.
                returnValue = this.value == adBool.value;
            }
        }

        return returnValue;
    }

    @Override
    public int hashCode() {
        // Same constants as Boolean.hashCode, so true and false hash like their Boolean
        // counterparts.
        return this.value ? 1231 : 1237;
    }

    @Override
    public String toString() {
        return this.value ? TRUE : FALSE;
    }

    /**
     * Create an ADBoolean object from the supplied string if
     * it is a form of "true" or "false".
     * @param text A valid string to use in creating an ADBoolean
     * @return A new ADBoolean, or null if the text string is
     *         not a valid boolean value ("true" or "false".)
     */
    public static ADBoolean parse(String text) {
        // Stays null for anything other than "true" or "false" in any letter case, including null
        // text.
        ADBoolean returnObject = null;

        if (StringOperations.eqIgnoresCase(TRUE, text)) {
            returnObject = new ADBoolean(true);
        } else if (StringOperations.eqIgnoresCase(FALSE, text)) {
            returnObject = new ADBoolean(false);
        }

        return returnObject;
    }

    /**
     * Returns a string representation of the supplied ADBoolean.
     * If the supplied ADBoolean is null, "unknown" will be returned,
     * otherwise "true" or "false" will be returned.
     *
     * @param adBoolean ADBoolean to get the string representation from.
     * @return String representing the supplied ADBoolean.
     */
    public static String toString(ADBoolean adBoolean) {
    	// Null is reported as "unknown" rather than "false", keeping absent apart from false.
    	String returnString = "unknown";

        if (adBoolean != null) {
            returnString = Boolean.toString(adBoolean.get());
        }

    	return returnString;
    }
}
