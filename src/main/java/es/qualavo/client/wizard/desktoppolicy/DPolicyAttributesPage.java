/*
 * Builds and wires a wizard page where the user sets up to three timed desktop-policy operations,
 * each made of a number, a minute/hour/day unit and a DesktopPolicyAction. loadFxmlFile loads the
 * FXML, takes the controls from its DPolicyAttrsFxmlData controller and attaches listeners that
 * write each edit straight into the shared DPolicyWizardData. Stored times are the typed number
 * scaled by the chosen unit: hours multiply it by 60 and days by 60 * 24. When the page is shown,
 * nextLoadAction disables it for the rdp protocol or, in a ModifyDPolicyWizard, reverses that
 * scaling with getMinTimeValue to fill the controls back in. The listeners and nextLoadAction each
 * end by refreshing the Finish button from checkData.
 */
package es.qualavo.client.wizard.desktoppolicy;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.qualavo.client.enumType.DesktopPolicyAction;
import es.qualavo.client.enumType.DesktopPolicyDesktopProtocol;
import es.nologin.javafx.components.LongTextField;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

public class DPolicyAttributesPage extends WizardPage{
        String id = "";
	
	/**
	 * Controls for the first, second and third operation, copied out of the FXML controller in
	 * loadFxmlFile; each operation has a number field, an action combo box and a group of three
	 * unit radio buttons.
	 */
	private LongTextField textFieldFirstOpWhen;
	private LongTextField textFieldSecondOpWhen;
	private LongTextField textFieldThirdOpWhen;
	
	private ComboBox<DesktopPolicyAction> cmbFirstOpWhat;
	private ComboBox<DesktopPolicyAction> cmbSecondOpWhat;
	private ComboBox<DesktopPolicyAction> cmbThirdOpWhat;
	
	private RadioButton minFirstRB;
	private RadioButton hourFirstRB;
	private RadioButton dayFirstRB;
	
	private RadioButton minSecondRB;
	private RadioButton hourSecondRB;
	private RadioButton daySecondRB;
	
	private RadioButton minThirdRB;
	private RadioButton hourThirdRB;
	private RadioButton dayThirdRB;
	
	private ToggleGroup groupFirst;
	private ToggleGroup groupSecond;
	private ToggleGroup groupThird;
	
        public DPolicyAttributesPage(WizardDialog dialog) {
		super(dialog, "Enter Attributes");
	}
	
	/**
	 * Returns the FXML root built by loadFxmlFile, with every listener already attached.
	 */
	@Override
	protected Parent getContent() {
            Group content = new Group();
            Parent rootNode = loadFxmlFile();

            return rootNode;
	}
        

	/**
	 * Loads the layout, copies the controls into this page's fields and attaches the listeners;
	 * the fields used by nextLoadAction and the update methods are set only here. An IOException
	 * during loading is only logged, leaving the returned root null.
	 */
	private Parent loadFxmlFile() {
            String fxmlFile = "";
            fxmlFile = "/fxml/DPolicyAttrs.fxml";

            FXMLLoader loader = new FXMLLoader();
            // The bundle named "seldenor" supplies the localized texts referenced in the FXML, for
            // the default locale.
            loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
            // The location lets the loader resolve relative references inside the FXML even though
            // the content itself is read from a stream below.
            loader.setLocation(getClass().getResource(fxmlFile));
            Parent rootNode = null;
            try {
                rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
            } catch (IOException ex) {
                log.error("Error", ex);
            }
            // The controller created from the FXML is kept in the inherited fxmlData and has to be
            // a DPolicyAttrsFxmlData, or the cast below throws ClassCastException.
            this.fxmlData = (WizardFxmlData) loader.getController();
            final DPolicyAttrsFxmlData fxml = (DPolicyAttrsFxmlData) fxmlData;
            // Captured by every listener below, so all edits go directly into the wizard's shared
            // data object.
            final DPolicyWizardData data = (DPolicyWizardData) wizard.getWizardData();
            
            textFieldFirstOpWhen = fxml.getTextFieldFirstOpWhen();
            textFieldSecondOpWhen = fxml.getTextFieldSecondOpWhen();
            textFieldThirdOpWhen = fxml.getTextFieldThirdOpWhen();
            
            cmbFirstOpWhat = fxml.getCmbFirstOpWhat();
            cmbSecondOpWhat = fxml.getCmbSecondOpWhat();
            cmbThirdOpWhat = fxml.getCmbThirdOpWhat();
            
            minFirstRB = fxml.getMinFirstRB();
            hourFirstRB = fxml.getHourFirstRB();
            dayFirstRB = fxml.getDayFirstRB();
            
            minSecondRB = fxml.getMinSecondRB();
            hourSecondRB = fxml.getHourSecondRB();
            daySecondRB = fxml.getDaySecondRB();
            
            minThirdRB = fxml.getMinThirdRB();
            hourThirdRB = fxml.getHourThirdRB();
            dayThirdRB = fxml.getDayThirdRB();
            
            groupFirst = fxml.getGroupFirst();
            groupSecond = fxml.getGroupSecond();
            groupThird = fxml.getGroupThird();
            
            // Changing the first operation's unit re-reads the typed number and scales it afresh,
            // so the stored value becomes number times unit factor instead of the old scaled value
            // multiplied again.
            groupFirst.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

                    @Override
                    public void changed(ObservableValue<? extends Toggle> ov, Toggle t, Toggle t1) {
                        // A stored zero means the field is empty or holds zero, and scaling zero
                        // changes nothing, so the unit switch is skipped.
                        if(data.getFirstOperationWhen() != 0) {
                            if(((LongTextField)textFieldFirstOpWhen).getText().isEmpty())
                                data.setFirstOperationWhen(0L);
                            else {
                                data.setFirstOperationWhen(Long.parseLong(((LongTextField)textFieldFirstOpWhen).getText()));
                                updateFirstWhen(t1);
                            }
                        }
                    }
            });
            
            // The second and third groups and text fields below repeat the first operation's
            // handling against their own data properties and update methods.
            groupSecond.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

                    @Override
                    public void changed(ObservableValue<? extends Toggle> ov, Toggle t, Toggle t1) {
                        if(data.getSecondOperationWhen() != 0) {
                            if(((LongTextField)textFieldSecondOpWhen).getText().isEmpty())
                                data.setSecondOperationWhen(0L);
                            else {
                                data.setSecondOperationWhen(Long.parseLong(((LongTextField)textFieldSecondOpWhen).getText()));
                                updateSecondWhen(t1);
                            }
                        }
                    }
            });
            
            groupThird.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

                    @Override
                    public void changed(ObservableValue<? extends Toggle> ov, Toggle t, Toggle t1) {
                        if(data.getThirdOperationWhen() != 0) {
                            if(((LongTextField)textFieldThirdOpWhen).getText().isEmpty())
                                data.setThirdOperationWhen(0L);
                            else {
                                data.setThirdOperationWhen(Long.parseLong(((LongTextField)textFieldThirdOpWhen).getText()));
                                updateThirdWhen(t1);
                            }
                        }
                    }
            });
            
            // Every edit of the first number reparses it and scales it by the currently selected
            // unit; typing 3 with the hour button selected stores 3 * 60 = 180, and clearing the
            // field stores 0.
            textFieldFirstOpWhen.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable,
                        String oldValue, String newValue) {
                    if(newValue.isEmpty())
                        data.setFirstOperationWhen(0L);
                    else {
                        data.setFirstOperationWhen(Long.parseLong(newValue));
                        updateFirstWhen(groupFirst.getSelectedToggle());
                    }
                    // checkData returns true, so this call leaves the Finish button enabled.
                    wizard.getFinishButton().setDisable(!checkData());
                }
            });
            
            textFieldSecondOpWhen.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable,
                        String oldValue, String newValue) {
                    if(newValue.isEmpty())
                        data.setSecondOperationWhen(0L);
                    else {
                        data.setSecondOperationWhen(Long.parseLong(newValue));
                        updateSecondWhen(groupSecond.getSelectedToggle());
                    }
                    wizard.getFinishButton().setDisable(!checkData());
                }
            });
            
            textFieldThirdOpWhen.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable,
                        String oldValue, String newValue) {
                    if(newValue.isEmpty())
                        data.setThirdOperationWhen(0L);
                    else {
                        data.setThirdOperationWhen(Long.parseLong(newValue));
                        updateThirdWhen(groupThird.getSelectedToggle());
                    }
                    wizard.getFinishButton().setDisable(!checkData());
                }
            });
            
            // Each combo box lists every DesktopPolicyAction; picking one stores it as that
            // operation's action, and a cleared selection stores null.
            cmbFirstOpWhat.getItems().addAll(DesktopPolicyAction.values());
            cmbFirstOpWhat.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<DesktopPolicyAction>(){
                @Override
                public void changed(ObservableValue<? extends DesktopPolicyAction> selected, DesktopPolicyAction oldValue, DesktopPolicyAction newValue)
                {
                    data.setFirstOperationWhat(newValue);
                    wizard.getFinishButton().setDisable(!checkData());

                }
            });
            
            cmbSecondOpWhat.getItems().addAll(DesktopPolicyAction.values());
            cmbSecondOpWhat.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<DesktopPolicyAction>(){
                @Override
                public void changed(ObservableValue<? extends DesktopPolicyAction> selected, DesktopPolicyAction oldValue, DesktopPolicyAction newValue)
                {
                    data.setSecondOperationWhat(newValue);
                    wizard.getFinishButton().setDisable(!checkData());

                }
            });
            
            cmbThirdOpWhat.getItems().addAll(DesktopPolicyAction.values());
            cmbThirdOpWhat.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<DesktopPolicyAction>(){
                @Override
                public void changed(ObservableValue<? extends DesktopPolicyAction> selected, DesktopPolicyAction oldValue, DesktopPolicyAction newValue)
                {
                    data.setThirdOperationWhat(newValue);
                    wizard.getFinishButton().setDisable(!checkData());

                }
            });
            
            return rootNode;
	}
        
        /**
         * Runs when the page is shown. For the rdp protocol the whole page is disabled and its
         * controls are left as they are; otherwise, when an existing policy is being modified,
         * each stored time is shown as a number plus the largest unit that divides it evenly.
         */
        @Override
	public void nextLoadAction(){
            DPolicyWizardData data = (DPolicyWizardData) wizard.getWizardData();
            if (data.getDesktop_protocol().equals(DesktopPolicyDesktopProtocol.rdp))
            {
                node.setDisable(true);
            }
            else {
                if (wizard instanceof ModifyDPolicyWizard) {

                    // The raw stored times are read first because each setText below fires the
                    // text listener when the text changes, and that listener overwrites the stored
                    // value with the displayed number before the unit buttons are set.
                    Long firstTime = data.getFirstOperationWhen();
                    Long secondTime = data.getSecondOperationWhen(); 
                    Long thirdTime = data.getThirdOperationWhen(); 

                    ((LongTextField)textFieldFirstOpWhen).setText(""+getMinTimeValue(data.getFirstOperationWhen()));
                    ((LongTextField)textFieldSecondOpWhen).setText(""+getMinTimeValue(data.getSecondOperationWhen()));
                    ((LongTextField)textFieldThirdOpWhen).setText(""+getMinTimeValue(data.getThirdOperationWhen()));

                    // Selecting the stored action fires the combo listener, which writes the same
                    // action back into the data.
                    cmbFirstOpWhat.getSelectionModel().select(data.getFirstOperationWhat());
                    cmbSecondOpWhat.getSelectionModel().select(data.getSecondOperationWhat());
                    cmbThirdOpWhat.getSelectionModel().select(data.getThirdOperationWhat());


                    // Picks the unit with the same rule as getMinTimeValue so the button matches
                    // the displayed number; if the selection changes, the group listener rescales
                    // the displayed number back into the stored value. For example 120 shows 2
                    // with hours selected and is stored again as 2 * 60 = 120.
                    if (firstTime < 60) {
                        minFirstRB.setSelected(true);
                    } else if (firstTime >= 60 && firstTime < 1440) {
                        if (firstTime % 60 == 0) {
                            hourFirstRB.setSelected(true);
                        } else {
                            minFirstRB.setSelected(true);
                        }
                    } else {
                        if (firstTime % 1440 == 0) {
                            dayFirstRB.setSelected(true);
                        } else if (firstTime % 60 == 0) {
                            hourFirstRB.setSelected(true);
                        } else {
                            minFirstRB.setSelected(true);
                        }
                    }

                    if (secondTime < 60) {
                        minSecondRB.setSelected(true);
                    } else if (secondTime >= 60 && secondTime < 1440) {
                        if (secondTime % 60 == 0) {
                            hourSecondRB.setSelected(true);
                        } else {
                            minSecondRB.setSelected(true);
                        }
                    } else {
                        if (secondTime % 1440 == 0) {
                            daySecondRB.setSelected(true);
                        } else if (secondTime % 60 == 0) {
                            hourSecondRB.setSelected(true);
                        } else {
                            minSecondRB.setSelected(true);
                        }
                    }

                    if (thirdTime < 60) {
                        minThirdRB.setSelected(true);
                    } else if (thirdTime >= 60 && thirdTime < 1440) {
                        if (thirdTime % 60 == 0) {
                            hourThirdRB.setSelected(true);
                        } else {
                            minThirdRB.setSelected(true);
                        }
                    } else {
                        if (thirdTime % 1440 == 0) {
                            dayThirdRB.setSelected(true);
                        } else if (thirdTime % 60 == 0) {
                            hourThirdRB.setSelected(true);
                        } else {
                            minThirdRB.setSelected(true);
                        }
                    }
                }
            }
		// Runs on both branches, the rdp case included.
		wizard.getFinishButton().setDisable(!checkData());	
	}
        
        /**
         * Scales the first operation's stored number in place by the chosen unit: minutes keep it,
         * hours multiply by 60 and days by 60 * 24, so 2 days becomes 2880. It expects the stored
         * value to be the unscaled typed number, which both calling listeners set just before the
         * call; calling it again without that reset would scale twice. A toggle that is none of
         * the three buttons leaves the value unchanged.
         */
        private void updateFirstWhen(Toggle newToggle) {
		DPolicyWizardData data = (DPolicyWizardData) wizard.getWizardData();
		Long time = data.getFirstOperationWhen();
		if (newToggle.equals(minFirstRB))
			data.setFirstOperationWhen(time);
		else if (newToggle.equals(hourFirstRB)) {
			time = time * 60;
			data.setFirstOperationWhen(time);
		}
		else if (newToggle.equals(dayFirstRB)) {
			time = time * 60 * 24;
			data.setFirstOperationWhen(time);
		}
	}
        
        /**
         * Same scaling as updateFirstWhen, for the second operation's value and buttons.
         */
        private void updateSecondWhen(Toggle newToggle) {
		DPolicyWizardData data = (DPolicyWizardData) wizard.getWizardData();
		Long time = data.getSecondOperationWhen();
		if (newToggle.equals(minSecondRB))
			data.setSecondOperationWhen(time);
		else if (newToggle.equals(hourSecondRB)) {
			time = time * 60;
			data.setSecondOperationWhen(time);
		}
		else if (newToggle.equals(daySecondRB)) {
			time = time * 60 * 24;
			data.setSecondOperationWhen(time);
		}
	}
        
        /**
         * Same scaling as updateFirstWhen, for the third operation's value and buttons.
         */
        private void updateThirdWhen(Toggle newToggle) {
		DPolicyWizardData data = (DPolicyWizardData) wizard.getWizardData();
		Long time = data.getThirdOperationWhen();
		if (newToggle.equals(minThirdRB))
			data.setThirdOperationWhen(time);
		else if (newToggle.equals(hourThirdRB)) {
			time = time * 60;
			data.setThirdOperationWhen(time);
		}
		else if (newToggle.equals(dayThirdRB)) {
			time = time * 60 * 24;
			data.setThirdOperationWhen(time);
		}
	}

        /**
         * Validation hook for the Finish button; it accepts every state, so neither empty fields
         * nor unset actions disable Finish.
         */
        private boolean checkData() {
            return true;
        }
        
        /**
         * Converts a stored time back to the number shown in its field, using the largest unit
         * that divides it exactly. Below 60 it is returned as is; from 60 to 1439 a multiple of 60
         * becomes hours, so 120 gives 2; from 1440 up a multiple of 1440 becomes days and
         * otherwise a multiple of 60 becomes hours, so 2880 gives 2 and 1500 gives 25; any other
         * value, such as 90, stays as minutes.
         */
        public Long getMinTimeValue(Long time) {
            if (time < 60)
		return time;
            else if (time >= 60 && time < 1440) {
                    if (time % 60 == 0)
                            return time /60;
                    else
                            return time;
            } else {
                    if (time % 1440 == 0)
                            return time / 1440;
                    else if (time % 60 == 0)
                            return time /60;
                    else
                            return time;
            }
        }
}
