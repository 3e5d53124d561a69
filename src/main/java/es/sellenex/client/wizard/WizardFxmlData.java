package es.sellenex.client.wizard;

/**
 * Generic superclass for business objects which contain data of FXML dialogs.
 */
public abstract class WizardFxmlData {

  
  
}
