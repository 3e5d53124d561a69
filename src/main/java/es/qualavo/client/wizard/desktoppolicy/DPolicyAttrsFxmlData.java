/*
 * Controller for the attributes page FXML: the loader injects the three operations' number fields,
 * action combo boxes, unit radio buttons and toggle groups, and the getters hand them to
 * DPolicyAttributesPage, which attaches all behaviour itself.
 */
package es.qualavo.client.wizard.desktoppolicy;

import es.sellenex.client.wizard.WizardFxmlData;
import es.qualavo.client.enumType.DesktopPolicyAction;
import es.nologin.javafx.components.LongTextField;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

@SuppressWarnings("ucd")
public class DPolicyAttrsFxmlData extends WizardFxmlData{
	
        @FXML
	private LongTextField textFieldFirstOpWhen;
	
        @FXML
	private LongTextField textFieldSecondOpWhen;
	
	@FXML
	private LongTextField textFieldThirdOpWhen;
	
	@FXML
	private ComboBox<DesktopPolicyAction> cmbFirstOpWhat;
        
	@FXML
	private ComboBox<DesktopPolicyAction> cmbSecondOpWhat;
	
        @FXML
	private ComboBox<DesktopPolicyAction> cmbThirdOpWhat;

	@FXML
	private RadioButton minFirstRB;
	
	@FXML
	private RadioButton hourFirstRB;
	
	@FXML
	private RadioButton dayFirstRB;
	
	@FXML
	private RadioButton minSecondRB;
	
	@FXML
	private RadioButton hourSecondRB;
	
	@FXML
	private RadioButton daySecondRB;
	
	@FXML
	private RadioButton minThirdRB;
	
	@FXML
	private RadioButton hourThirdRB;
	
	@FXML
	private RadioButton dayThirdRB;
	
	/**
	 * The page listens on these groups to rescale times, so each group has to contain its own
	 * operation's minute, hour and day buttons.
	 */
	@FXML
	private ToggleGroup groupFirst;
	
	@FXML
	private ToggleGroup groupSecond;
	
	@FXML
	private ToggleGroup groupThird;

        /**
         * The getters return the injected instances themselves, so listeners the page adds act on
         * the live controls; before loading completes they return null.
         */
        public LongTextField getTextFieldFirstOpWhen() {
            return textFieldFirstOpWhen;
        }

        public LongTextField getTextFieldSecondOpWhen() {
            return textFieldSecondOpWhen;
        }

        public LongTextField getTextFieldThirdOpWhen() {
            return textFieldThirdOpWhen;
        }

        public ComboBox<DesktopPolicyAction> getCmbFirstOpWhat() {
            return cmbFirstOpWhat;
        }

        public ComboBox<DesktopPolicyAction> getCmbSecondOpWhat() {
            return cmbSecondOpWhat;
        }

        public ComboBox<DesktopPolicyAction> getCmbThirdOpWhat() {
            return cmbThirdOpWhat;
        }

        public RadioButton getMinFirstRB() {
            return minFirstRB;
        }

        public RadioButton getHourFirstRB() {
            return hourFirstRB;
        }

        public RadioButton getDayFirstRB() {
            return dayFirstRB;
        }

        public RadioButton getMinSecondRB() {
            return minSecondRB;
        }

        public RadioButton getHourSecondRB() {
            return hourSecondRB;
        }

        public RadioButton getDaySecondRB() {
            return daySecondRB;
        }

        public RadioButton getMinThirdRB() {
            return minThirdRB;
        }

        public RadioButton getHourThirdRB() {
            return hourThirdRB;
        }

        public RadioButton getDayThirdRB() {
            return dayThirdRB;
        }

        public ToggleGroup getGroupFirst() {
            return groupFirst;
        }

        public ToggleGroup getGroupSecond() {
            return groupSecond;
        }

        public ToggleGroup getGroupThird() {
            return groupThird;
        }
}
