package es.nologin.javafx.components;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * A TextField holding a comma-separated list of whole numbers ("", "10", "10,", "10,20"), each
 * within [minValue, maxValue] (a null bound means unbounded). A trailing comma is kept so the
 * next number can be typed; empty items (",," or a leading ",") and any other character are refused.
 */
public class LongListTextField extends TextField {

    private Long minValue;
    private Long maxValue;

    public LongListTextField() {
        super();
        // The bounds are read at each edit; setting them later does not recheck text already in
        // the field.
        setTextFormatter(new TextFormatter<String>(change -> isValid(change.getControlNewText()) ? change : null));
    }

    public void setMinValue(Long minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(Long maxValue) {
        this.maxValue = maxValue;
    }

    private boolean isValid(String text) {
        // E.g. "10,20" and "10," pass; ",10" and "10,,20" fail here before any parsing.
        if (!text.matches("([0-9]+,)*[0-9]*")) {
            return false;
        }
        // split drops trailing empty strings, so "10," gives only "10"; empty text gives one empty
        // item, which is skipped.
        for (String item : text.split(",")) {
            if (item.isEmpty()) {
                continue;
            }
            long value;
            try {
                value = Long.parseLong(item);
            } catch (NumberFormatException e) {
                // More digits than a long can hold.
                return false;
            }
            if ((minValue != null && value < minValue) || (maxValue != null && value > maxValue)) {
                return false;
            }
        }
        return true;
    }
}
