package es.nologin.javafx.components;

import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.HBox;

/**
 * A clipped horizontal strip of equally wide elements (cards). Elements are laid out left to
 * right and the mouse wheel moves the view one element at a time. The element width given with
 * {@link #setElementWidth(double)} must match the fixed width of the cards added.
 */
public class HorizontalSlider extends ScrollPane {

    private static final double SPACING = 5;

    /**
     * Cards sit SPACING pixels apart, so one wheel step moves by a card width plus this gap.
     */
    private final HBox elements = new HBox(SPACING);
    private double elementWidth;

    public HorizontalSlider() {
        super();
        setContent(elements);
        setFitToHeight(true);
        // Registered as a filter so the wheel is handled here before the ScrollPane's own
        // scrolling; consuming the event stops that default.
        addEventFilter(ScrollEvent.SCROLL, event -> {
            // A plain wheel only reports deltaY; a horizontal wheel or touchpad reports deltaX.
            double delta = event.getDeltaX() != 0 ? event.getDeltaX() : event.getDeltaY();
            double hidden = elements.getWidth() - getViewportBounds().getWidth();
            // With nothing hidden or no card width set, the event is left unconsumed and the
            // ScrollPane scrolls as usual.
            if (delta != 0 && hidden > 0 && elementWidth > 0) {
                // Turns one card plus gap into hvalue units. E.g. cards 95 wide, 400 px hidden,
                // range 0..1: step = (95 + 5) / 400 = 0.25.
                double step = (elementWidth + SPACING) / hidden * (getHmax() - getHmin());
                // A positive delta moves the view toward the first card.
                double value = getHvalue() - Math.signum(delta) * step;
                setHvalue(Math.max(getHmin(), Math.min(getHmax(), value)));
                event.consume();
            }
        });
    }

    public void setElementWidth(double elementWidth) {
        this.elementWidth = elementWidth;
    }

    public void addElement(Node element) {
        elements.getChildren().add(element);
    }

    public void clearElements() {
        elements.getChildren().clear();
    }

    /**
     * Scrolls back to the first element.
     */
    public void resetView() {
        setHvalue(getHmin());
    }
}
