/*
 * Builds the guest wizard page where the user types the new guest's name and picks its operating
 * system. Each text change is checked with CreateGuestWizard.isNotUsedID. A free name is stored in
 * GuestWizardData and enables Next, while an empty or taken name clears the stored id and disables
 * Next and Finish. The combo box writes its selection to GuestWizardData and starts on GNULinux.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.enumType.GuestOSType;
import es.nologin.javafx.components.IdTextField;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class GuestIdPage extends WizardPage {

    /**
     * Holds the last name accepted as unused. Unlike the guest id in GuestWizardData, it is not
     * cleared when the text later becomes empty or taken.
     */
    String id = "";

    public GuestIdPage(WizardDialog dialog) {
        super(dialog, "Name");
    }
    
    @Override
    protected Parent getContent() {
        final IdTextField textArea = new IdTextField();
        Label selectImageLabel = new Label("Select Operating System");
        final ComboBox<GuestOSType> guestOS = new ComboBox<>();
        guestOS.getItems().addAll(GuestOSType.values());
        StringConverter<GuestOSType> converter = new StringConverter<GuestOSType>() {
        
            // Maps each listed constant to its display text; a constant without a case shows as an
            // empty string.
            @Override
            public String toString(GuestOSType t) {
                
                String value = "";
                switch(t) {
                    case GNULinux:
                        value = "GNU/Linux Family";
                        break;
                    case BSD:
                        value = "BSD Family";
                        break;
                    case Solaris:
                        value = "Solaris";
                        break;
                    case WindowsXP:
                        value = "Windows XP";
                        break;
                    case WindowsVista:
                        value = "Windows Vista";
                        break;
                    case Windows7:
                        value = "Windows 7";
                        break;
                    case Windows8:
                        value = "Windows 8";
                    break;  
                    case Windows2008Server:
                        value = "Windows 2008 Server";
                    break;   
                    case Windows2012Server:
                        value = "Windows 2012 Server";
                    break;                           
                }
                return value;
                
            }

            // Text is never parsed back; this always returns null.
            @Override
            public GuestOSType fromString(String string) {
                return null;
            }
        };
        guestOS.setConverter(converter);
        
        // Starts visible with empty text, and shows the taken-name message only after a check
        // fails.
        final Label checkLabel = new  javafx.scene.control.Label("");
        
        textArea.textProperty().addListener(new ChangeListener<String>() {
           @Override
           public void changed(ObservableValue<? extends String> observableValue,
                   String oldValue,
                   String newValue) {
               if(newValue.isEmpty()) {
                   nextButton.setDisable(true);
                   wizard.getFinishButton().setDisable(true);
                   ((GuestWizardData)wizard.getWizardData()).setGuestId("");
               }else{
                  // The cast assumes the owning wizard is a CreateGuestWizard. Example: typing a
                  // name another guest already has disables Next and Finish and shows the message,
                  // and editing it to a free name hides the message and enables Next again.
                  if (((CreateGuestWizard) wizard).isNotUsedID(newValue)) {
                    nextButton.setDisable(false);
                    checkLabel.setVisible(false);
                    id = newValue;
                    ((GuestWizardData)wizard.getWizardData()).setGuestId(id);
              } else {
                    nextButton.setDisable(true);
                    wizard.getFinishButton().setDisable(true);
                    checkLabel.setText("Name used by another guest");                    
                    checkLabel.setVisible(true);
                    ((GuestWizardData)wizard.getWizardData()).setGuestId("");
              }
               }              
          }
        });

        guestOS.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<GuestOSType>() {
           @Override
           public void changed(ObservableValue<? extends GuestOSType> observableValue,
                   GuestOSType oldValue,
                   GuestOSType newValue) {
                   ((GuestWizardData)wizard.getWizardData()).setoSType(newValue);
          }
        });
        // Selected after the listener is attached, so GNULinux is written to the wizard data at
        // once.
        guestOS.getSelectionModel().select(GuestOSType.GNULinux);
   
                return (Parent) new VBox(5,
                new Label("Enter Name for new guest"),
                textArea,
                selectImageLabel,
                guestOS,
                checkLabel
                
            );
    }
    
    @Override
    public void nextLoadAction() {
        // Next is disabled on every entry and is enabled only by a later text change to an unused
        // name.
        nextButton.setDisable(true);
    }
   
}
