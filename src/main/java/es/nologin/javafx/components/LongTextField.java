package es.nologin.javafx.components;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * A TextField that only ever holds "" or a whole number made of digits within
 * [minValue, maxValue] (a null bound means unbounded). Any edit that would leave other text,
 * typed or set by code, is refused and the text stays as it was.
 */
public class LongTextField extends TextField {

    private Long minValue;
    private Long maxValue;

    public LongTextField() {
        super();
        // The bounds apply from the next edit on; changing them leaves text already in the field
        // unchecked.
        setTextFormatter(new TextFormatter<String>(change -> isValid(change.getControlNewText()) ? change : null));
    }

    public void setMinValue(Long minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(Long maxValue) {
        this.maxValue = maxValue;
    }

    private boolean isValid(String text) {
        if (text.isEmpty()) {
            return true;
        }
        // No sign is accepted, so a negative value can never be entered even when minValue is
        // negative.
        if (!text.matches("[0-9]+")) {
            return false;
        }
        long value;
        try {
            value = Long.parseLong(text);
        } catch (NumberFormatException e) {
            // More digits than a long can hold.
            return false;
        }
        return (minValue == null || value >= minValue) && (maxValue == null || value <= maxValue);
    }
}
