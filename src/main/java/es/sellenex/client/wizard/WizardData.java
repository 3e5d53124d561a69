package es.sellenex.client.wizard;

/**
 * BusinessObject used by the WizardDialog to store the data entered by the user.
 */
public abstract class WizardData {

  
}
