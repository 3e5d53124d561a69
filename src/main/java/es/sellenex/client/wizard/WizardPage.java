/*
 * Base for one wizard step: a vertical box holding a step counter label, a title label, the
 * subclass content from getContent and a growing spacer that pushes the content upward. It takes
 * the Previous and Next buttons from the owning WizardDialog. That dialog creates them in field
 * initializers, so they exist even while its constructor is still running createWizard.
 */
package es.sellenex.client.wizard;

import es.sellenex.client.controller.LoginController;
import es.sellenex.client.util.I18n;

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

public abstract class WizardPage extends VBox {
	protected Button priorButton;
	protected Button nextButton;
	protected WizardDialog wizard;
	protected static final Logger log = LoggerFactory
			.getLogger(WizardPage.class);
	protected WizardFxmlData fxmlData;
	protected Label pageOrder;
	protected Label titleLabel;


	protected Parent node;

	
	protected WizardPage(WizardDialog wizard, String title) {


	
		this.wizard = wizard;
		priorButton = wizard.getPriorButton();
		nextButton = wizard.getNextButton();

		pageOrder = new Label();
		pageOrder.getStyleClass().add("step_label");
		pageOrder.getStylesheets().add(
				getWizardStyleSheet());
		pageOrder.setMaxHeight(25.0);
		pageOrder.setMinHeight(25.0);
		pageOrder.setPrefHeight(25.0);
		getChildren().add(pageOrder);

		titleLabel = new Label(title);

		titleLabel.getStylesheets().add(
				getWizardStyleSheet());
		// The title style class is only added for a non-empty title, but a null or empty title
		// still becomes the label text and the node id.
		if (title != null && !title.isEmpty()) {
			titleLabel.getStyleClass().add("title-wizard");
		}
		getChildren().add(titleLabel);
		setId(title);
		Region spring = new Region();
		VBox.setVgrow(spring, Priority.ALWAYS);
		// getContent runs inside this constructor, before the subclass's own field initializers.
		node = getContent();
		setMargin(node, new Insets(0.0, 15.0, 0.0, 15.0));

		getChildren().addAll(node,spring);
		
	}

	
	
	public void setPageOrder(String pageNumber, String numPages) {
		
		// A single-page wizard leaves the counter blank. Otherwise the localized step and of
		// strings are joined with the numbers, for example pageNumber 2 and numPages 3.
		if (!numPages.equals("1")) {
			pageOrder.setText(I18n.getString("wizard.base.step")+" "+pageNumber + " "+I18n.getString("wizard.base.of")+" "+numPages);
		}
	}


	protected abstract Parent getContent();

	public abstract void nextLoadAction();

	private String getWizardStyleSheet() {
		if(!LoginController.getInstance().isvdi()) {
			return "/styles/wizard.css";
		}else {
			return "/styles/vdi/wizard.css";
		}
	}
	
}
