package com.fenvetra.ee.util.sql;

/**
 * Reads a string token by token. The current token starts at tokenPos and is tokenLength
 * characters long; the tests look at the characters from tokenPos, ignore letter case when
 * matching, and are false past the end of the string.
 */
public class BaseTokenizer {

    protected static final char[] WHITESPACE = {' ', '\t', '\n', '\r'};

    private final String str;
    protected int tokenPos;
    protected int tokenLength;
    protected int fullLength;

    public BaseTokenizer(String str) {
        this.str = str;
        this.fullLength = str.length();
    }

    /**
     * Moves to the next run of characters that are not whitespace; false at the end.
     */
    public boolean nextToken() {
        tokenPos += tokenLength;
        tokenLength = 0;
        while (isMember(WHITESPACE)) {
            tokenPos++;
        }
        if (tokenPos >= fullLength) {
            return false;
        }
        while (tokenPos + tokenLength < fullLength && !isMember(tokenLength, WHITESPACE)) {
            tokenLength++;
        }
        return true;
    }

    /** Back to the start of the string, with no current token. */
    public void reset() {
        tokenPos = 0;
        tokenLength = 0;
    }

    public boolean isEOF() {
        return tokenPos + tokenLength >= fullLength;
    }

    /** The character offset characters into the current token; 0 past the end. */
    public char getChar(int offset) {
        int at = tokenPos + offset;
        return at >= 0 && at < fullLength ? str.charAt(at) : 0;
    }

    public boolean isMatch(char c) {
        return tokenPos < fullLength && Character.toUpperCase(getChar(0)) == Character.toUpperCase(c);
    }

    /** Whether the characters from tokenPos are the given ones. */
    public boolean isMatch(char[] chars) {
        return str.regionMatches(true, tokenPos, new String(chars), 0, chars.length);
    }

    public boolean isMember(char[] set) {
        return isMember(0, set);
    }

    private boolean isMember(int offset, char[] set) {
        if (tokenPos + offset >= fullLength) {
            return false;
        }
        char c = getChar(offset);
        for (char member : set) {
            if (member == c) {
                return true;
            }
        }
        return false;
    }

    public boolean isQuote() {
        char c = getChar(0);
        return tokenPos < fullLength && (c == '\'' || c == '"');
    }

    /** A digit, or the dot of a dotted number such as an IP address. */
    public boolean isNumeric() {
        return isNumeric(0);
    }

    public boolean isNumeric(int offset) {
        char c = getChar(offset);
        return tokenPos + offset < fullLength && (Character.isDigit(c) || c == '.');
    }

    /** Whether the current token from offset to its end is numeric, and not empty. */
    public boolean isFullNumeric(int offset) {
        if (offset >= tokenLength) {
            return false;
        }
        for (int i = offset; i < tokenLength; i++) {
            if (!isNumeric(i)) {
                return false;
            }
        }
        return true;
    }

    /** The digits from tokenPos as a number. */
    public int tokenToInt() {
        return tokenToInt(0);
    }

    /** The digits from offset into the current token as a number; 0 when there are none. */
    public int tokenToInt(int offset) {
        int value = 0;
        for (int i = offset; i < tokenLength && Character.isDigit(getChar(i)); i++) {
            value = value * 10 + (getChar(i) - '0');
        }
        return value;
    }

    public String tokenToString() {
        return str.substring(tokenPos, Math.min(tokenPos + tokenLength, fullLength));
    }

    /**
     * Makes the next occurrence of c, after the start of the current token, the current token.
     */
    public boolean findNext(char c) {
        return findNext(new char[] {c});
    }

    /**
     * Makes the next occurrence of chars, after the start of the current token (or from the
     * current position when there is no token), the current token.
     */
    public boolean findNext(char[] chars) {
        String wanted = new String(chars);
        for (int at = tokenLength == 0 ? tokenPos : tokenPos + 1; at + chars.length <= fullLength; at++) {
            if (str.regionMatches(true, at, wanted, 0, chars.length)) {
                tokenPos = at;
                tokenLength = chars.length;
                return true;
            }
        }
        return false;
    }
}
