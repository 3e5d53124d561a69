/*
 * Builds the wizard's first page, where the user names the new guest and picks its operating
 * system type. Both inputs write straight into the shared CreateGuestData through change
 * listeners. The name listener also enables or disables Next, using the wizard's check for names
 * already taken by other guests. A rejected or empty name stores an empty guest id, so later steps
 * never see a taken name.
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
import javafx.scene.layout.VBoxBuilder;
import javafx.util.StringConverter;

public class CreateGuestIdPage extends WizardPage {

    /**
     * Last name accepted as unused. It is not cleared when a later name is rejected.
     */
    String id = "";

    public CreateGuestIdPage(WizardDialog dialog) {
        super(dialog, "Name");

    }

    @Override
    protected Parent getContent() {
        //text field to input the ID (name of the machine)
        IdTextField textArea = new IdTextField();
        //combobox to select the type of OS the machine  will use
        Label labelOS = new Label("Select Operating System");
        ComboBox<GuestOSType> guestOS = new ComboBox<>();
        guestOS.getItems().addAll(GuestOSType.values());
        // Turns each operating system constant into the label shown in the combo box. The box is
        // not editable, so text is never parsed back into a value.
        StringConverter<GuestOSType> sc = new StringConverter<GuestOSType>() {
            @Override
            public String toString(GuestOSType t) {
                String value = "";

                switch (t) {
                    case GNULinux:
                        value = "GNU/Linux Family";
                        break;
                    case BSD:
                        value = "BSD Family";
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

            @Override
            public GuestOSType fromString(String string) {
                return null;
            }
        };

        guestOS.setConverter(sc);



        final Label checkLabel = new Label("");
        textArea.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {

                // An empty name disables both Next and Finish and clears the stored id. The
                // warning label is left as it was.
                if (newValue.isEmpty()) {

                    nextButton.setDisable(true);
                    wizard.getFinishButton().setDisable(true);
                    ((CreateGuestData) wizard.getWizardData()).setGuestId("");
                } else {


                    // isNotUsedID is asked on every keystroke. For example, typing "web" when
                    // "web" exists shows the warning, while typing "web2" hides it and enables
                    // Next.
                    if (((CreateGuestWizard) wizard).isNotUsedID(newValue)) {

                        nextButton.setDisable(false);
                        checkLabel.setVisible(false);
                        id = newValue;
                        ((CreateGuestData) wizard.getWizardData()).setGuestId(id);


                    } else {
                        nextButton.setDisable(true);
                        wizard.getFinishButton().setDisable(true);
                        checkLabel.setText("Name used by another guest");
                        checkLabel.setVisible(true);
                        ((CreateGuestData) wizard.getWizardData()).setGuestId("");

                    }


                }
            }
        });

        guestOS.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<GuestOSType>() {
            @Override
            public void changed(ObservableValue<? extends GuestOSType> ov, GuestOSType oldTemplate, GuestOSType newTemplate) {
                ((CreateGuestData) wizard.getWizardData()).setoSType(newTemplate);


            }
        });

        // The selection is made after the listener is attached. This way the initial GNU/Linux
        // choice is also written into CreateGuestData, not just shown.
        guestOS.getSelectionModel().select(GuestOSType.GNULinux);

        //add elements to layout
        VBox box = VBoxBuilder.create().
                spacing(5).
                children(
                new Label("Enter Name for new guest"),
                textArea,
                labelOS,
                guestOS,
                checkLabel).
                build();

        return box;
    }

    /**
     * Disables Next whenever the wizard calls this hook. It is enabled again only when the name
     * listener accepts an unused name.
     */
    @Override
    public void nextLoadAction() {
        nextButton.setDisable(true);
    }
}
