/*
 * Holds the accept and cancel buttons, message area and warning image that FXML loading injects
 * into the @FXML fields. Unlike most data holders here, it does not extend WizardFxmlData.
 */
package es.sellenex.client.wizard;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;

/**
 * Data extracted from a confirm FXML dialog.
 */
public class ConfirmDialogFxmlData {

  @FXML
  private Button btnAccept;

  @FXML
  private Button btnCancel;

  @FXML
  private TextArea txtMessage;
  
  @FXML
  ImageView imageWarning;
	  

  public Button getBtnAccept() {
    return btnAccept;
  }

  public Button getBtnCancel() {
    return btnCancel;
  }

  public TextArea getTxtMessage() {
    return txtMessage;
  }

  public ImageView getImageWarning() {
	return imageWarning;
  }


}
