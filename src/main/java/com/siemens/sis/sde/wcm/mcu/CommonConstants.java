package com.siemens.sis.sde.wcm.mcu;

/**
 * Collection of the most common constants.
 */
public final class CommonConstants {

    // Default private constructor for utility classes
    private CommonConstants() {
    }

    /**
     * New line character.
     */
    public static final char NEW_LINE = '\n';

    /**
     * Carriage return character.
     */
    public static final char CARRIAGE_RETURN = '\r';

    /**
     * The space character.
     */
    public static final char SPACE = ' ';

    /**
     * The exclamation mark character.
     */
    public static final char EXCLAMATION_MARK = '!';

    /**
     * The number sign (hash mark or pound key) character.
     */
    public static final char NUMBER_SIGN = '#';

    /**
     * The dollar sign character.
     */
    public static final char DOLLAR_SIGN = '$';

    /**
     * The percent sign character.
     */
    public static final char PERCENT_SIGN = '%';

    /**
     * The ampersand sign character.
     */
    public static final char AMPERSAND = '&';

    /**
     * The apostrophe (single quotation mark) character.
     */
    public static final char APOSTROPHE = '\'';

    /**
     * The left parenthesis character.
     */
    public static final char LEFT_PARENTHESIS = '(';

    /**
     * The right parenthesis character.
     */
    public static final char RIGHT_PARENTHESIS = ')';

    /**
     * The plus sign character.
     */
    public static final char PLUS_SIGN = '+';

    /**
     * The comma character.
     */
    public static final char COMMA = ',';

    /**
     * The (simple) hyphen or minus character.
     */
    public static final char HYPHEN_MINUS = '-';

    /**
     * The full stop (period, dot, decimal point) character.
     */
    public static final char FULL_STOP = '.';

    /**
     * The solidus (slash, virgule) character.
     */
    public static final char SOLIDUS = '/';

    /**
     * The digit zero character.
     */
    public static final char DIGIT_ZERO = '0';

    /**
     * The colon (pair of dots) character.
     */
    public static final char COLON = ':';

    /**
     * The semicolon character.
     */
    public static final char SEMICOLON = ';';

    /**
     * The less-than sign character.
     */
    public static final char LESS_THAN_SIGN = '<';

    /**
     * The greater-than sign character.
     */
    public static final char GREATER_THAN_SIGN = '>';

    /**
     * The equal sign character.
     */
    public static final char EQUALS_SIGN = '=';

    /**
     * The NOT equal to sign character.
     */
    public static final char NOT_EQUAL_TO = '\u2260';

    /**
     * The LESS-THAN OR EQUAL TO sign character.
     */
    public static final char LESS_THAN_OR_EQUAL_TO = '\u2264';

    /**
     * The GREATER-THAN OR EQUAL TO sign character.
     */
    public static final char GREATER_THAN_OR_EQUAL_TO = '\u2265';

    /**
     * The question mark character.
     */
    public static final char QUESTION_MARK = '?';

    /**
     * The commercial at character.
     */
    public static final char COMMERCIAL_AT = '@';

    /**
     * The left square bracket character.
     */
    public static final char LEFT_SQUARE_BRACKET = '[';

    /**
     * The reverse solidus (backslash) character.
     */
    public static final char REVERSE_SOLIDUS = '\\';

    /**
     * The right square bracket character.
     */
    public static final char RIGHT_SQUARE_BRACKET = ']';

    /**
     * The left curly bracket character.
     */
    public static final char LEFT_CURLY_BRACKET = '{';

    /**
     * The vertical line (vertical bar, pipe) character.
     */
    public static final char VERTICAL_LINE = '|';

    /**
     * The right curly bracket.
     */
    public static final char RIGHT_CURLY_BRACKET = '}';

    /**
     * The tilde character.
     */
    public static final char TILDE = '~';

    /**
     * The degree sign character.
     */
    public static final char DEGREE_SIGN = '\u00B0';

    /**
     * Aysnapon unknown address.
     */
    static final int UNKNOWN_AYSNAPON_ADDRESS = 0;

    /**
     * Data encoding string constant (UTF-8).
     */
    public static final String UTF_8 = "UTF-8";

    /**
     * Common "unknown" string.
     */
    public static final String UNKNOWN = "unknown";

    /**
     * Ctrl+Z character.
     */
    public static final char CTRL_Z = (char) 26;

    /**
     * Prompt string.
     */
    public static final String PROMPT = "> ";

}
