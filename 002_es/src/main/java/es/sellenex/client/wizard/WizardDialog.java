/*
 * Abstract JavaFX wizard window with three areas: a fixed 256-pixel left column holding a
 * caller-supplied node and wrapping help text, the subclass's Wizard in the centre, and a footer
 * with Previous, Next, Finish and Cancel buttons. The constructor builds the whole layout, calls
 * createWizard, numbers every page and then calls navTo(0). Previous and Next delegate to the
 * Wizard. Finish and Cancel go through the abstract finish and cancel hooks, and the owner Stage
 * is closed only when the hook returns true. manageButtons keeps Previous and Next in step with
 * the Wizard's position.
 */
package es.sellenex.client.wizard;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import es.sellenex.client.controller.LoginController;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.ManagerServerList;
import es.seldenor.client.data.SeldenorException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WizardDialog extends AnchorPane {

	protected static final Logger log = LoggerFactory
			.getLogger(WizardDialog.class);

	/**
	 * Stage that finishDialog and cancelDialog close once the matching hook approves.
	 */
	Stage owner;
	Wizard wizard;
	protected String managerServer;
	protected ObjectMapper mapper = new ObjectMapper();
	/**
	 * The anonymous subclass keeps TaskResult as a runtime type token, so mapper can read JSON
	 * into that type.
	 */
	protected TypeReference<TaskResult> typeRefResult = new TypeReference<TaskResult>() {
	};
	protected TaskResult result = null;

	protected WizardData wizardData;
	/**
	 * The buttons are created by field initialisers, which run before the constructor body, so
	 * pages built inside createWizard can already fetch them through the getters. The underscore
	 * marks the mnemonic letter.
	 */
	protected Button priorButton = new Button("_Previous");
	protected Button nextButton = new Button("N_ext");
	protected Button cancelButton = new Button("Cancel");
	protected Button finishButton = new Button("_Finish");
	protected BorderPane pane = new BorderPane();

	public WizardDialog(Stage owner, Node nodeLeft, WizardData wizardData,
			String helpText) {
		try {
			// managerServer stays null when this lookup throws, because the exception is only
			// logged at debug level.
			managerServer = ManagerServerList.getInstance().getConnectionUrl();
		} catch (SeldenorException ex) {
			log.debug("Could not get Server url ", ex);
		}

		this.wizardData = wizardData;
		this.owner = owner;

		// CSS
		getStylesheets().add(getWizardStyleSheet());
		getStyleClass().add("bodypane");

		// PANE
		getChildren().add(pane);
		// -1 is Region.USE_COMPUTED_SIZE, so min and max sizes follow the content while the
		// preferred size is fixed at 800 by 600.
		this.setMaxHeight(-1.0D);
		this.setMaxWidth(-1.0D);
		this.setMinHeight(-1.0D);
		this.setMinWidth(-1.0D);
		this.setPrefHeight(600);
		this.setPrefWidth(800);
		// Zero anchors on every side stretch the BorderPane to fill this AnchorPane.
		setBottomAnchor(pane, 0.0);
		setRightAnchor(pane, 0.0);
		setLeftAnchor(pane, 0.0);
		setTopAnchor(pane, 0.0);

		// Left pane
		VBox vBox = new VBox();
		vBox.setMinWidth(256);
		vBox.setMaxWidth(256);
		vBox.setPrefWidth(256);
		vBox.getChildren().add(nodeLeft);
		// Text Area
		Label textArea = new Label(helpText);
		textArea.setMinWidth(256);
		textArea.setMaxWidth(256);
		textArea.setPrefWidth(256);
		textArea.setWrapText(true);
		textArea.setStyle("-fx-margin: 5 5 5 5;-fx-background-color:transparent;");
		vBox.getChildren().add(textArea);
		VBox.setVgrow(textArea, Priority.ALWAYS);
		pane.setLeft(vBox);

		// CONTENT PANE
		pane.getStyleClass().add("contenpane");
		pane.getStylesheets().add(getWizardStyleSheet());
		// createWizard runs inside this superclass constructor, so a subclass's own field
		// initialisers have not run yet and any subclass fields it reads still hold their
		// defaults.
		wizard = createWizard();
		pane.setCenter(wizard);
		wizard.getStyleClass().add("int-contenpane");
		wizard.getStylesheets().add(getWizardStyleSheet());
		BorderPane.setMargin(wizard, new Insets(20.0, 20.0, 0.0, 0.0));

		/* FOOTER PANE */
		pane.setBottom(getButtons());

		// Configure buttons handlers
		cancelButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent actionEvent) {
				cancelDialog();
			}
		});

		// Pressing ENTER while a button has focus runs the same action as clicking it. An event
		// filter sees the key before the button's own handlers; the three filters below follow the
		// same pattern.
		cancelButton.addEventFilter(KeyEvent.KEY_PRESSED,
				new EventHandler<KeyEvent>() {

					@Override
					public void handle(KeyEvent t) {
						if (t.getCode().equals(KeyCode.ENTER)) {
							cancelDialog();
						}
					}
				});

		finishButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent actionEvent) {
				finishDialog();
			}
		});

		finishButton.addEventFilter(KeyEvent.KEY_PRESSED,
				new EventHandler<KeyEvent>() {

					@Override
					public void handle(KeyEvent t) {
						if (t.getCode().equals(KeyCode.ENTER)) {
							finishDialog();
						}
					}
				});

		priorButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent actionEvent) {
				priorPage();
			}
		});

		priorButton.addEventFilter(KeyEvent.KEY_PRESSED,
				new EventHandler<KeyEvent>() {

					@Override
					public void handle(KeyEvent t) {
						if (t.getCode().equals(KeyCode.ENTER)) {
							priorPage();
						}
					}
				});

		nextButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent actionEvent) {
				nextPage();

			}
		});

		nextButton.addEventFilter(KeyEvent.KEY_PRESSED,
				new EventHandler<KeyEvent>() {

					@Override
					public void handle(KeyEvent t) {
						if (t.getCode().equals(KeyCode.ENTER)) {
							nextPage();
						}
					}
				});

		// Button default states
		finishButton.setDisable(true);

		// Pages are numbered from 1, so three pages read Step 1 of 3, Step 2 of 3 and Step 3 of 3.
		// A single page gets no step text (see WizardPage.setPageOrder).
		int i = 1;
		for (WizardPage page : wizard.getPages()) {
			page.setPageOrder(i + "", wizard.getPages().size() + "");
			i++;
		}

		// Moves the Wizard to index 0 only after every page has its step label.
		wizard.navTo(0);
	}

	protected void nextPage() {
		wizard.nextPage();
	}

	protected void priorPage() {
		wizard.priorPage();
	}

	boolean hasNextPage() {
		return wizard.hasNextPage();
	}

	boolean hasPriorPage() {
		return wizard.hasPriorPage();
	}

	/**
	 * Only Previous and Next are toggled here; each is disabled when the Wizard reports no page in
	 * that direction. Finish and Cancel keep whatever state they already have.
	 */
	public void manageButtons() {
		if (!hasPriorPage()) {
			priorButton.setDisable(true);
		} else {
			priorButton.setDisable(false);
		}

		if (!hasNextPage()) {
			nextButton.setDisable(true);
		} else {
			nextButton.setDisable(false);
		}
	}

	/**
	 * Get the buttons pane
	 */
	protected GridPane getButtons() {
		// The footer is one grid row of two cells. The left HBox holds Previous, Next and Finish
		// with a 374-pixel minimum width, and the right HBox holds Cancel after an empty Region.
		// The row height is fixed at 71.
		GridPane gridPane = new GridPane();
		gridPane.setAlignment(Pos.CENTER_LEFT);
		gridPane.getStyleClass().add("footer_pane");
		gridPane.getStylesheets().add(getWizardStyleSheet());
		Region spring = new Region();
		HBox buttonLeft = new HBox(3D);
		buttonLeft.setAlignment(Pos.CENTER_LEFT);
		HBox buttonRight = new HBox(2D);
		buttonRight.setAlignment(Pos.CENTER_RIGHT);
		buttonLeft.getChildren().addAll(priorButton, nextButton, finishButton);
		buttonLeft.setMinWidth(374);
		buttonRight.getChildren().addAll(spring, cancelButton);
		gridPane.addRow(0, buttonLeft, buttonRight);
		gridPane.setMaxHeight(71);
		gridPane.setMinHeight(71);
		gridPane.setPrefHeight(71);

		priorButton.getStyleClass().add("spaceb");
		nextButton.getStyleClass().add("spaceb");

		// The 256 left margin matches the fixed width of the left column, so the buttons line up
		// with the centre content.
		BorderPane.setMargin(gridPane, new Insets(0.0, 20.0, 0.0, 256.0));
		gridPane.setPadding(new Insets(9, 0, 0, 0));
		return gridPane;
	}

	/**
	 * @return the priorButton
	 */
	public Button getPriorButton() {
		return priorButton;
	}

	/**
	 * @return the nextButton
	 */
	public Button getNextButton() {
		return nextButton;
	}

	/**
	 * @return the cancelButton
	 */
	public Button getCancelButton() {
		return cancelButton;
	}

	/**
	 * @return the finishButton
	 */
	public Button getFinishButton() {
		return finishButton;
	}

	private void finishDialog() {
		// The owner Stage stays open when finish returns false.
		if (finish()) {
			owner.close();
		}
	}

	private void cancelDialog() {
		if (cancel()) {
			owner.close();
		}
	}

	/**
	 * @return the wizard
	 */
	public Wizard getWizard() {
		return wizard;
	}

	/**
	 * Return true to let finishDialog close the owner Stage.
	 */
	public abstract boolean finish();

	/**
	 * Return true to let cancelDialog close the owner Stage.
	 */
	public abstract boolean cancel();

	/**
	 * Called once from the constructor. The returned Wizard must already hold its pages, because
	 * they are numbered right after this call.
	 */
	public abstract Wizard createWizard();

	/**
	 * @return the wizardData
	 */
	public WizardData getWizardData() {
		return wizardData;
	}

	/**
	 * @return the owner
	 */
	public Stage getOwner() {
		return owner;
	}

	/**
	 * Picks the vdi stylesheet when LoginController reports isvdi. The same path is added to this
	 * pane, the content pane, the wizard and the footer.
	 */
	private String getWizardStyleSheet() {
		if (!LoginController.getInstance().isvdi()) {
			return "/styles/wizard.css";
		}
		return "/styles/vdi/wizard.css";
	}

}
