/*
 * Base for a process-wide tab manager. getInstance() picks one of two concrete subclasses by class
 * name, depending on LoginController's isvdi(), and keeps it as a singleton. Subclasses fill the
 * shared static TabPane through init() and showTabs() and have per-object-kind tab maps available,
 * while hideTabs() only empties the pane. It also supplies display formatters for sizes and
 * durations, plus mouse handlers that slide a pie slice outward on hover and back on exit.
 */
package es.sellenex.client.controller;

import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.enumType.TreeObjectType;

import java.util.HashMap;
import java.util.Map;

import javafx.animation.TranslateTransition;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.input.MouseEvent;
import javafx.util.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TabController {

    public static final Logger log = LoggerFactory.getLogger(TabController.class);
    private static TabController instance = null;
    /**
     * Static, so getTabPane() can return it without an instance.
     */
    protected static TabPane tabPane;
    protected TreeObjectType activeTabs;
    protected Thread t;
    protected Long lastThreadId;
    /**
     * Tab maps keyed by string, one per object kind, for subclasses.
     */
    protected Map<String, Tab> guestTabs = new HashMap();
    protected Map<String, Tab> hostTabs = new HashMap();
    protected Map<String, Tab> poolTabs = new HashMap();
    protected Map<String, Tab> imageStorageTabs = new HashMap();
    protected Map<String, Tab> mediaStorageTabs = new HashMap();
    protected Map<String, Tab> directStorageTabs = new HashMap();
    protected Map<String, Tab> volumeTabs = new HashMap();
    protected Map<String, Tab> externalVolumeTabs = new HashMap();

    protected TabController() {
    }

    /**
     * Lazily creates the singleton. Because of the short-circuit, LoginController.getInstance() is
     * consulted only while no instance exists, and it must be set by then. A failed load is only
     * logged, and null is returned, so a later call tries again.
     */
    public static TabController getInstance() {
        if (instance == null && !LoginController.getInstance().isvdi()) {
            try {
                instance = (TabController) Class.forName("es.seldenor.client.controller.TabControllerSeldenor").newInstance();
            } catch (ClassNotFoundException ex) {
                log.error("Could not load  TabController class");
            } catch (InstantiationException ex) {
                log.error("Could not load  TabController class");
            } catch (IllegalAccessException ex) {
                log.error("Could not load  TabController class");
            }
        } else if (instance == null) {
            try {
                instance = (TabController) Class.forName("es.qualavo.client.controller.TabControllerQualavo").newInstance();
            } catch (ClassNotFoundException ex) {
                log.error("Could not load vdi TabController class");
            } catch (InstantiationException ex) {
                log.error("Could not load vdi TabController class");
            } catch (IllegalAccessException ex) {
                log.error("Could not load vdi TabController class");
            }
        }
        return instance;
    }

    public abstract void init(TabPane pane);

    /**
     * Empties the shared pane; the maps keep their Tab objects.
     */
    public void hideTabs() {
        // only remove tabs, no need to set members to null
        tabPane.getTabs().clear();
    }

    public abstract void showTabs(TreeBaseObject obj);

    protected abstract void showTabs(TreeObjectType type);

    /**
     * Treats the input as kilobytes and divides by powers of 1024 with integer division, so
     * results truncate. For example, 1536 gives "1 MB", 1048575 gives "1023 MB" and 3221225472
     * gives "3 TB". Negative input lands in the KB branch, and a null argument throws on unboxing.
     */
    protected String getMinSizeValue(Long space) {
        if (space < 1024) {
            return (space + " KB");
        } else if (space >= 1024 && space < 1048576) {
            return (space / 1024 + " MB");
        } else if (space >= 1048576 && space < 1073741824) {
            return (space / 1048576 + " GB");
        } else {
            return (space / 1073741824 + " TB");
        }
    }

    /**
     * Treats the input as minutes: 59 gives "59m", 60 gives "1h, 0m" and 125 gives "2h, 5m". For
     * 1500, 1500/1440 = 1 day, (1500%1440)/60 = 1 hour and 1500%60 = 0, giving "1d, 1h, 0m".
     */
    protected String getMinTimeValue(Long time) {
        if (time < 60) {
            return (time + "m");
        } else if (time >= 60 && time < 1440) {
            return (time / 60 + "h, " + time % 60 + "m");
        } else {
            return (time / 1440 + "d, " + (time % 1440) / 60 + "h, " + time % 60 + "m");
        }
    }

    /**
     * Hover handler for one pie slice. The constructor precomputes the direction of the slice's
     * middle, and each event moves the hovered node outward along that direction by 7% of the
     * pie's span over 500 ms.
     */
    protected static class MouseHoverAnimation implements EventHandler<MouseEvent> {

        static final Duration ANIMATION_DURATION = new Duration(500);
        static final double ANIMATION_DISTANCE = 0.07;
        private double cos, sin;
        private PieChart chart;

        public MouseHoverAnimation(final PieChart.Data d, PieChart chart) {
            this.chart = chart;
            // start sums the angles of the slices before d in chart order. With values 1, 1 and 2,
            // the angles are 90, 90 and 180, so for the third slice start is 180 and its middle
            // lies at 270.
            double start = 0, angle = calcAngle(d);
            for (PieChart.Data tmp : chart.getData()) {
                if (tmp == d) {
                    break;
                }
                start += calcAngle(tmp);
            }
            // Unit direction at -(start + angle/2) degrees; the chart's own start angle and
            // direction settings are not read.
            cos = Math.cos(Math.toRadians(0 - start - angle / 2));
            sin = Math.sin(Math.toRadians(0 - start - angle / 2));
        }

        @Override
        public void handle(final MouseEvent event) {
            Node n = (Node) event.getSource();
            // minX and maxX span every slice node, so radius holds the pie's whole horizontal
            // extent at the moment of the event.
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;

            for (final PieChart.Data d : chart.getData()) {
                minX = Math.min(minX, d.getNode().getBoundsInParent().getMinX());
                maxX = Math.max(maxX, d.getNode().getBoundsInParent().getMaxX());
            }

            double radius = maxX - minX;
            TranslateTransition tt = new TranslateTransition(ANIMATION_DURATION, n);
            tt.setToX(radius * ANIMATION_DISTANCE * cos);
            tt.setToY(radius * ANIMATION_DISTANCE * sin);
            tt.play();
        }

        /**
         * The slice's share of the chart total, scaled to 360 degrees. d must belong to a chart,
         * and an all-zero total yields NaN.
         */
        private static double calcAngle(PieChart.Data d) {
            double total = 0;
            for (PieChart.Data tmp : d.getChart().getData()) {
                total += tmp.getPieValue();
            }
            return 360 * (d.getPieValue() / total);
        }
    }

    /**
     * Moves the node back to zero translation over 500 ms, undoing any hover offset.
     */
    protected static class MouseExitAnimation implements EventHandler<MouseEvent> {

        public MouseExitAnimation() {
        }

        @Override
        public void handle(final MouseEvent event) {
            TranslateTransition tt = new TranslateTransition(new Duration(500), (Node) event.getSource());
            tt.setToX(0);
            tt.setToY(0);
            tt.play();
        }
    }

    public static TabPane getTabPane() {
        return tabPane;
    }
}
