/*
 * Holds an accept button, a message area, a progress indicator and an image view filled by FXML
 * injection. Like ConfirmDialogFxmlData, it stands alone rather than extending WizardFxmlData, and
 * its getters return the injected controls.
 */
package es.sellenex.client.wizard;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;

/**
 * Data extracted from a verify server FXML dialog.
 */
public class VerifyServerDialogFxmlData {

  @FXML
  private Button btnAccept;

  @FXML
  private TextArea txtMessage;

  @FXML
  ProgressIndicator progressIndicator;

  @FXML
  ImageView imageView;

  public Button getBtnAccept() {
    return btnAccept;
  }

  public TextArea getTxtMessage() {
    return txtMessage;
  }

  public ProgressIndicator getProgressIndicator() {
    return progressIndicator;
  }


  public ImageView getImageView() {
    return imageView;
  }

}
