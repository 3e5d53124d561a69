package es.nologin.javafx.components;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * A TableColumn whose preferred width can be given as a share of its table's width. After
 * {@link #setPercentageWidth(double)} the column's prefWidth follows {@code table width × share}
 * whenever the column belongs to a TableView. Columns on which it is never called keep their
 * prefWidth untouched, so explicit bindings made by callers stay in place.
 */
public class PTableColumn<S, T> extends TableColumn<S, T> {

    private double percentageWidth;
    private boolean percentageSet = false;

    public PTableColumn() {
        this("");
    }

    public PTableColumn(String text) {
        super(text);
        // Fires when the column is added to or removed from a table, so the share may be set
        // before the column is attached.
        tableViewProperty().addListener((observable, oldTable, newTable) -> updatePrefWidth());
    }

    /**
     * Sets the share of the table width (0..1) this column takes, e.g. 0.25 for a quarter.
     */
    public final void setPercentageWidth(double percentageWidth) {
        this.percentageWidth = percentageWidth;
        this.percentageSet = true;
        // Applied at once if the column already has a table, otherwise when it is attached.
        updatePrefWidth();
    }

    private void updatePrefWidth() {
        if (!percentageSet) {
            return;
        }
        TableView<S> table = getTableView();
        if (table == null) {
            // After removal the column stops following the old table's width and keeps its last
            // computed value.
            prefWidthProperty().unbind();
        } else {
            // bind replaces any earlier binding; e.g. a table 800 wide with share 0.25 gives
            // prefWidth 200.
            prefWidthProperty().bind(table.widthProperty().multiply(percentageWidth));
        }
    }
}
