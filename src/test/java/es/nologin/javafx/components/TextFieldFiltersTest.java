/*
 * Each test feeds a filtered field typed edits and setText calls and asserts the resulting text,
 * so a rejected edit shows up as unchanged text.
 */
package es.nologin.javafx.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.application.Platform;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What each filtered text field lets a user type or code set, and what it refuses (a refused
 * edit leaves the previous text).
 */
class TextFieldFiltersTest {

    @BeforeAll
    static void startToolkit() {
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already running.
        }
    }

    /** Types s at the end of the field, as a key press would. */
    private static String type(TextField field, String s) {
        field.replaceText(field.getLength(), field.getLength(), s);
        return field.getText();
    }

    @Test
    void longTextFieldHoldsOnlyDigitsWithinRange() {
        LongTextField field = new LongTextField();
        field.setMaxValue(999L);
        field.setMinValue(1L);

        assertEquals("1", type(field, "1"));
        assertEquals("12", type(field, "2"));
        assertEquals("123", type(field, "3"));
        // Typing 4 would make 1234, above the maximum 999, so the text stays 123.
        assertEquals("123", type(field, "4"), "above max");
        assertEquals("123", type(field, "a"));
        assertEquals("123", type(field, "."));
        assertEquals("123", type(field, " "));

        field.replaceText(0, field.getLength(), "");
        assertEquals("", field.getText(), "empty means no value");
        // With an empty field, typing 0 gives the value 0, below the minimum 1, so it is refused.
        assertEquals("", type(field, "0"), "below min");

        field.setText("42");
        assertEquals("42", field.getText());
        field.setText("4x2");
        assertEquals("42", field.getText(), "code goes through the filter too");

        LongTextField unbounded = new LongTextField();
        unbounded.setText("9223372036854775807");
        assertEquals("9223372036854775807", unbounded.getText());
        // 9223372036854775807 is Long.MAX_VALUE; one more cannot be parsed as a long and is
        // refused even without bounds.
        unbounded.setText("9223372036854775808");
        assertEquals("9223372036854775807", unbounded.getText(), "beyond Long range");
        // The result would still fit in a long, so the refusal comes from the sign itself.
        unbounded.replaceText(0, 0, "-");
        assertEquals("9223372036854775807", unbounded.getText(), "sign without bounds");
    }

    @Test
    void doubleTextFieldHoldsOnlyDecimalNumbers() {
        DoubleTextField field = new DoubleTextField();

        assertEquals("1", type(field, "1"));
        // A trailing point is kept so the decimal can be typed further.
        assertEquals("1.", type(field, "."));
        assertEquals("1.5", type(field, "5"));
        assertEquals("1.5", type(field, "."), "second point");
        // Exponent letters and a comma as decimal separator are refused, so only the dot form is
        // accepted.
        assertEquals("1.5", type(field, "e"));
        assertEquals("1.5", type(field, ","));

        field.setText("2.25");
        assertEquals("2.25", field.getText());
        field.setText("");
        assertEquals("", field.getText());
        assertEquals("", type(field, "."), "no leading point");
        assertEquals("", type(field, "-"));
        field.setText("1.0E3");
        assertEquals("", field.getText());
    }

    @Test
    void longListTextFieldHoldsCommaSeparatedNumbersWithinRange() {
        LongListTextField field = new LongListTextField();
        field.setMinValue(1L);
        field.setMaxValue(4096L);

        assertEquals("", type(field, ","), "no leading comma");
        assertEquals("10", type(field, "10"));
        // A comma is accepted only after a digit: one trailing comma while typing, never two in a
        // row.
        assertEquals("10,", type(field, ","), "trailing comma while typing the next id");
        assertEquals("10,", type(field, ","), "no empty item");
        assertEquals("10,4096", type(field, "4096"));
        // Typing 0 after 4096 makes the last item 40960, above the maximum 4096, so the whole edit
        // is refused.
        assertEquals("10,4096", type(field, "0"), "40960 above max");
        field.setText("10,0");
        assertEquals("10,4096", field.getText(), "0 below min");
        assertEquals("10,4096", type(field, " "));
        assertEquals("10,4096", type(field, ";"));
        field.setText("");
        assertEquals("", field.getText());
        field.setText("1,2,3");
        assertEquals("1,2,3", field.getText());
    }

    @Test
    void idTextFieldAdmitsOnlyIdCharacters() {
        IdTextField field = new IdTextField();

        // Letters, digits, underscore, hyphen and dot are accepted; space, slash, question mark
        // and ñ are refused.
        assertEquals("pool_A-1.b", type(field, "pool_A-1.b"));
        assertEquals("pool_A-1.b", type(field, " "));
        assertEquals("pool_A-1.b", type(field, "/"));
        assertEquals("pool_A-1.b", type(field, "?"));
        assertEquals("pool_A-1.b", type(field, "ñ"));
        // A setText containing a refused character is rejected as a whole, leaving the earlier id.
        field.setText("a/b");
        assertEquals("pool_A-1.b", field.getText());
        field.setText("");
        assertEquals("", field.getText());
    }
}
