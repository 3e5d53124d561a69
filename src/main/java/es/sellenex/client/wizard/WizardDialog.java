/*
 * Builds a wizard window as an AnchorPane that fills itself with a BorderPane. The BorderPane
 * holds a fixed-width left column with an image and help text, the Wizard from the subclass's
 * createWizard in the centre, and a footer with Previous, Next, Finish and Cancel buttons plus a
 * help checkbox. Button actions go to the Wizard for paging, or to the abstract finish and cancel
 * hooks, which decide whether the owner Stage closes. The checkbox is bound to the hideHelp
 * property, whose value is handed to the Wizard when the dialog closes. A stored preference
 * decides whether the dialog opens on the first page or skips past it.
 */
package es.sellenex.client.wizard;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import es.sellenex.client.controller.LoginController;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.ManagerServerList;
import es.seldenor.client.data.SeldenorException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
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
	Stage owner;
	Wizard wizard;
	/**
	 * Stays null when the connection URL lookup throws, because that exception is only logged at
	 * debug level.
	 */
	protected String managerServer;
	
	protected ObjectMapper mapper = new ObjectMapper();
	protected TypeReference<TaskResult> typeRefResult = new TypeReference<TaskResult>() {
	};
	protected TaskResult result = null;
	protected WizardData wizardData;
	protected Button priorButton = new Button("_Previous");
	protected Button nextButton = new Button("N_ext");
	protected Button cancelButton = new Button("Cancel");
	protected Button finishButton = new Button("_Finish");
	protected BorderPane pane = new BorderPane();

	private Node image;
	private String helpText;
	/**
	 * Created lazily by hideHelpProperty. The constructor's getButtons call triggers that, so
	 * finishDialog and cancelDialog can read it without a null check.
	 */
	private BooleanProperty hideHelp;
	private CheckBox checkBox;
	
	public WizardDialog(Stage owner, Node nodeLeft, WizardData wizardData,
			String helpText) {

		checkBox = new CheckBox("Show help page");
		try {
			this.managerServer = ManagerServerList.getInstance().getConnectionUrl();
		} catch (SeldenorException ex) {
			log.debug("Could not get Server url ", ex);
		}
		this.helpText = helpText;
		this.image = nodeLeft;
		this.wizardData = wizardData;
		this.owner = owner;
		
		getStylesheets().add(getWizardStyleSheet());
		getStyleClass().add("bodypane");

		this.getChildren().add(pane);
		this.setMaxHeight(javafx.scene.layout.Region.USE_COMPUTED_SIZE);
		this.setMaxWidth(javafx.scene.layout.Region.USE_COMPUTED_SIZE);
		this.setMinHeight(javafx.scene.layout.Region.USE_COMPUTED_SIZE);
		this.setMinWidth(javafx.scene.layout.Region.USE_COMPUTED_SIZE);
		this.setPrefHeight(600.0);
		this.setPrefWidth(800.0);
		this.setBottomAnchor(pane, 0.0);
		this.setRightAnchor(pane, 0.0);
		this.setLeftAnchor(pane, 0.0);
		this.setTopAnchor(pane, 0.0);

		// Left column fixed at 256 pixels by equal min, max and pref widths, holding the image
		// node above the help label.
		VBox vBox = new VBox();
		vBox.setMinWidth(256);
		vBox.setMaxWidth(256);
		vBox.setPrefWidth(256);
		vBox.getChildren().add(nodeLeft);

		Label textArea = new Label(helpText);
		textArea.setMinWidth(256);
		textArea.setMaxWidth(256);
		textArea.setPrefWidth(256);
		textArea.setWrapText(true);
		textArea.setStyle("-fx-margin: 5 5 5 5;-fx-background-color:transparent;");
		vBox.getChildren().add(textArea);
		// The help label takes all spare vertical space in the column, keeping the image at the
		// top.
		VBox.setVgrow(textArea, Priority.ALWAYS);

		pane.getStyleClass().add("contenpane");
		pane.getStylesheets().add(getWizardStyleSheet());
		// getButtons runs before createWizard, so the footer and the hideHelp property already
		// exist while the subclass builds its wizard and pages.
		pane.setBottom(getButtons());
		// createWizard is called from this constructor, so any field initializers of the subclass
		// have not run yet when it executes.
		wizard = createWizard();
		pane.setCenter(wizard);
		wizard.getStyleClass().add("int-contenpane");
		wizard.getStylesheets().add(
				getWizardStyleSheet());
		BorderPane.setMargin(wizard, new Insets(20.0, 20.0, 0.0, 60.0));
		cancelButton.setOnAction(event -> cancelDialog());
		// JavaFX buttons fire on Space; this filter makes Enter run the same action while the
		// button has focus, and the same pattern is repeated for the other three buttons.
		cancelButton.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			if (event.getCode().equals(KeyCode.ENTER)) {
				cancelDialog();
			}});
		finishButton.setOnAction(event -> finishDialog());
		finishButton.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			if (event.getCode().equals(KeyCode.ENTER)) {
				finishDialog();
			}});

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

		// manageButtons only toggles Previous and Next, so this constructor and manageButtons
		// leave Finish disabled.
		finishButton.setDisable(true);

		// Numbers pages from 1, passing the total as a string; with three pages they receive 1 of
		// 3, 2 of 3 and 3 of 3.
		int index = 1;
		for (WizardPage page : wizard.getPages()) {
			page.setPageOrder(index + "", (wizard.getPages().size()) + "");
			index++;
		}
		// The preference key is the concrete subclass name plus .hideHelp, defaulting to false.
		// navTo(0) then nextPage skips the first page when the preference is set or helpText is
		// empty. Only a non-empty helpText with the preference unset stays on page 0. helpText
		// must not be null, since isEmpty is called on it.
		if (!wizard.getPrefs().getBoolean(getClass().getName() + ".hideHelp",
				false)) {
			if (helpText.isEmpty()) {
				wizard.navTo(0);
				wizard.nextPage();
			} else {
				wizard.navTo(0);

			}
		} else {
			wizard.navTo(0);
			wizard.nextPage();
		}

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
	 * Disables Previous when the wizard has no prior page and Next when it has no next page;
	 * Finish and Cancel keep their current state.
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
	 * Lays out one grid row of three cells. The first holds the checkbox, the second a left box
	 * with Previous, Next and Finish at least 374 wide, and the third a right box with an empty
	 * spacer before Cancel.
	 */
	protected GridPane getButtons() {

		GridPane gridPane = new GridPane();
		gridPane.setAlignment(Pos.CENTER_LEFT);
		gridPane.getStyleClass().add("footer_pane");
		gridPane.getStylesheets().add(
				getWizardStyleSheet());

		final Region spring = new Region();
				
		HBox buttonLeft = new HBox(3);
		buttonLeft.setAlignment(Pos.CENTER_LEFT);
		HBox buttonRight = new HBox(2);
		buttonRight.setAlignment(Pos.CENTER_RIGHT);
		
		buttonLeft.getChildren().addAll(priorButton, nextButton,
				finishButton);
		buttonLeft.setMinWidth(374);

		buttonRight.getChildren().addAll(spring, cancelButton);

		checkBox.setIndeterminate(false);				
		// Two-way binding, so ticking the checkbox sets hideHelp to true and setting the property
		// updates the checkbox.
		checkBox.selectedProperty().bindBidirectional(hideHelpProperty());
		
		gridPane.addRow(0, checkBox, buttonLeft, buttonRight);
		gridPane.setMaxHeight(71.0);
		gridPane.setMinHeight(71.0);
		gridPane.setPrefHeight(71.0);
		priorButton.getStyleClass().add("spaceb");
		nextButton.getStyleClass().add("spaceb");
		BorderPane.setMargin(gridPane, new Insets(0.0, 20.0, 0.0, 156.0));
		gridPane.setPadding(new Insets(9.0, 0.0, 0.0, 0.0));

		return gridPane;
	}

	public Button getPriorButton() {
		return priorButton;
	}

	public Button getNextButton() {
		return nextButton;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	public Button getFinishButton() {
		return finishButton;
	}
	
	/**
	 * <p>
	 * Finish Wizard.
	 * </p>
	 * <p>
	 * Close Wizard after Finish
	 * </p>
	 */
	private void finishDialog() {

		// When finish returns false nothing else happens and the dialog stays open.
		if (finish()) {
			// Passes the checkbox state to the wizard before closing: unticked calls hideHelpPage,
			// ticked calls showHelpPage.
			if (!hideHelp.getValue()) {
				wizard.hideHelpPage();
			} else {
				wizard.showHelpPage();
			}
			owner.close();
		}
	}

	/**
	 * <p>
	 * Cancel Wizard.
	 * </p>
	 * <p>
	 * Close Wizard after Cancel
	 * </p>
	 */
	private void cancelDialog() {
		// Same flow as finishDialog, with cancel deciding whether the owner Stage closes.
		if (cancel()) {
			if (!hideHelp.getValue()) {
				wizard.hideHelpPage();
			} else {
				wizard.showHelpPage();
			}
			owner.close();
		}
	}

	public Wizard getWizard() {
		return wizard;
	}

	/**
	 * <p>
	 * abstract method that must be overwritten and will be executed when the
	 * dialog is finished; returning true closes the dialog
	 * </p>
	 */
	public abstract boolean finish();

	/**
	 * <p>
	 * abstract method that must be overwritten and will be executed when the
	 * dialog is cancelled; returning true closes the dialog
	 * </p>
	 */
	public abstract boolean cancel();

	/**
	 * abstract method that must be overwritten to create new wizard.
	 * Properties and pages should be added in this method
	 * 
	 */
	public abstract Wizard createWizard();

	public WizardData getWizardData() {
		return wizardData;
	}

	public Stage getOwner() {
		return owner;
	}

	public Node getImage() {
		return image;
	}

	public void setImage(Node image) {
		this.image = image;
	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}
	

	
	/**
	 * Picks the VDI stylesheet when LoginController reports isvdi, otherwise the default one. The
	 * result is applied to this pane, the content pane, the wizard and the footer.
	 */
	private String getWizardStyleSheet() {
		if(!LoginController.getInstance().isvdi()) {
			return "/styles/wizard.css";
		}else {
			return "/styles/vdi/wizard.css";
		}
	}


	/**
	 * Lazily creates the property with false and returns that same instance on later calls, which
	 * the checkbox binding and the close handlers rely on.
	 */
	public BooleanProperty hideHelpProperty() {
		if(hideHelp == null) {
			hideHelp = new SimpleBooleanProperty(false);
		}
		return hideHelp;		
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}
}
