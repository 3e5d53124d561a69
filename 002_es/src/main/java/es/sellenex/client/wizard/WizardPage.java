/*
 * Abstract vertical page for a WizardDialog, stacking a step label, a title label, the content
 * returned by getContent, and a growing spacer that keeps them at the top. It borrows the dialog's
 * Previous and Next buttons at construction. The dialog later fills the step label through
 * setPageOrder.
 */
package es.sellenex.client.wizard;

import es.sellenex.client.controller.LoginController;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Representation of a page within wizard panes.
 * <p>
 * A wizard page shows a step label, a title and the content pane
 * supplied by the subclass.
 * </p>
 */
public abstract class WizardPage extends VBox {

  protected Button priorButton;
  protected Button nextButton;
  protected WizardDialog wizard;

  protected static final Logger log = LoggerFactory.getLogger(WizardPage.class);


  protected WizardFxmlData fxmlData;

  /**
   * Header pane of the wizard page.
   */
  protected Label pageOrder;
  
  /**
   * Title of the wizard page.
   */
  protected Label titleLabel;
  
  protected Parent node;


  protected WizardPage(WizardDialog wizard,String title) {
    this.wizard=wizard;
    
    // These are the dialog's own button instances, shared by every page.
    this.priorButton = wizard.getPriorButton();
    this.nextButton = wizard.getNextButton();

    this.pageOrder = new Label();
    pageOrder.getStyleClass().add("step_label");
    pageOrder.getStylesheets().add(getWizardStyleSheet());
    pageOrder.setMaxHeight(25D);
    pageOrder.setMinHeight(25D);
    pageOrder.setPrefHeight(25D);
    getChildren().add(pageOrder);

    this.titleLabel = new Label(title);
    titleLabel.getStylesheets().add(getWizardStyleSheet());
    // The title style class is added only for a non-empty title, while setId below takes the title
    // as it is, null included.
    if(title!=null && !title.isEmpty()){    
      titleLabel.getStyleClass().add("title-wizard");
    }
    getChildren().add(titleLabel);
    setId(title);

    Region spring = new Region();
    VBox.setVgrow(spring, Priority.ALWAYS);
    // getContent is called from this constructor, so subclass fields set by their own initialisers
    // or constructors are not yet available to it.
    node = getContent();
    VBox.setMargin(node, new Insets(0.0, 15.0, 0.0, 15.0));
    getChildren().addAll(node, spring);
  }

  public void setPageOrder(String pageNumber, String numPages) {
    // numPages must not be null. For a one-page wizard the label stays empty; otherwise pageNumber
    // 2 and numPages 4 give Step 2 of 4.
    if (!numPages.equals("1")) {
      pageOrder.setText("Step " + pageNumber + " of " + numPages);
    }
  }
  
  
  protected abstract Parent getContent();

  public abstract void nextLoadAction();
  
  private String getWizardStyleSheet() {
    if (!LoginController.getInstance().isvdi()) {
      return "/styles/wizard.css";
    }
    return "/styles/vdi/wizard.css";

  }
}
