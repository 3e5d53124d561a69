package es.seldenor.client.wizard.diskimage;

import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.nologin.javafx.components.IdTextField;
import es.nologin.javafx.components.LongTextField;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * 
 * Esta clase extiende de WizardPage , que es la clase base para las páginas de
 * los wizard
 * 
 *
 */
public class CreateDiskImageIdPage extends WizardPage {

	/**
	 * Holds the last name passed through checkIdValue, whether or not that name is already used.
	 */
	String id = "";

	/**
	 * Shared by both checks; whichever check ran last decides the message shown, so a size message
	 * can replace a name message.
	 */
	Label checkLabel;

	public CreateDiskImageIdPage(final WizardDialog dialog) {
		super(dialog, I18n.getString("wizard.diskImage.idPageTitle"));
	}

	/**
	 * 
	 * Método para inicializar el contenido de la página
	 * 
	 * @return el panel con el contenido de la página
	 */
	@Override
	protected Parent getContent() {

		// Caja de texto para introducir el nombre del disco
		final IdTextField textArea = new IdTextField();

		// Area de texto para introducir el tamaño del disco
		final LongTextField textFieldSize = new LongTextField();

		// Toggle Group es donde se agrupan los componentes de selección
		final ToggleGroup group = new ToggleGroup();

		// RadioButtons con las distintas opciones de size
		final RadioButton mBRadioButton = new RadioButton("MB");
		// The text of these buttons is the unit key read by checkSizeValue; renaming them would
		// make the switch match nothing and leave the size unconverted.
		final RadioButton gBRadioButton = new RadioButton("GB");
		final RadioButton tBRadioButton = new RadioButton("TB");

		// Los componentes de selección agrupados por el Toggle
		group.getToggles().add(mBRadioButton);
		// Grouping makes the three options mutually exclusive, so exactly one unit applies at a
		// time.
		group.getToggles().add(gBRadioButton);
		group.getToggles().add(tBRadioButton);

		// Etiqueta donde se muestran los mensajes cuando el name introducido es
		// clave
		checkLabel = new Label("");

		// Etiqueta con el mensaje de SIZE
		final Label sizeLabel = new Label(I18n.getString("wizard.diskImage.sizeLabel"));

		// Caja con los RadioButtons y cajón para introducir el SIZE
		final HBox hBox = new HBox();
		// Ten pixels between the size field and the unit buttons.
		hBox.setSpacing(10);

		// Se agregan a la caja el LongTextField seguido de los
		// RadioButtons con las opciones de SIZE
		hBox.getChildren().add(textFieldSize);
		// Buttons follow the field so the unit reads after the number.
		hBox.getChildren().add(mBRadioButton);
		hBox.getChildren().add(gBRadioButton);
		hBox.getChildren().add(tBRadioButton);

		// Must be selected before the listeners read getSelectedToggle, otherwise the cast of the
		// selected toggle would meet null on the first size entry.
		mBRadioButton.setSelected(true);

		// Con este Listener comprobamos lo que se va introduciendo en la caja
		textArea.textProperty().addListener(new ChangeListener<String>() {

			/**
			 * 
			 * Método que se ejecuta en cada cambio del texto introducido en la caja de
			 * texto para luego ser comprobado el name introducido
			 * 
			 */
			@Override
			public void changed(final ObservableValue<? extends String> name, final String oldValue,
					final String newValue) {

				// Llamada al método comprobado y almacenado del name introducido
				checkIdValue(newValue);

				// Llamada al método para comprobar que todos los campos están bien
				wizard.getFinishButton().setDisable(!checkAllFields());

			}
		});

		// Con este Listener comprobamos lo que se va introduciendo en la caja
		textFieldSize.textProperty().addListener(new ChangeListener<String>() {

			/**
			 * 
			 * Método que se ejecuta en cada cambio del texto introducido en la caja de
			 * texto para luego ser comprobado el size introducido
			 * 
			 */
			@Override
			public void changed(final ObservableValue<? extends String> size, final String oldValue,
					final String newValue) {

				// Si la caja del SIZE no está vacía
				if (!newValue.isEmpty()) {

					// Llamada al método comprobado y almacenado del SIZE introducido
					checkSizeValue(Long.parseLong(newValue), ((RadioButton) (group.getSelectedToggle())).getText());

				} else {// Si la caja del SIZE está vacía

					// Llamada al método comprobado y almacenado del SIZE introducido
					checkSizeValue(null, ((RadioButton) (group.getSelectedToggle())).getText());

				}

				// Llamada al método para comprobar que todos los campos están bien
				wizard.getFinishButton().setDisable(!checkAllFields());

			}
		});

		// The result is discarded, so this line changes nothing; it only throws if no toggle is
		// selected.
		group.getSelectedToggle().equals(mBRadioButton);

		// Con este Listener comprobamos la opción de SIZE de elegida en el
		// ToggleGroup (MB,GB,TB)
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			/**
			 * 
			 * Método que se ejecuta cada vez que cambia de opción el ToggleGroup
			 * 
			 */
			@Override
			public void changed(final ObservableValue<? extends Toggle> name, final Toggle oldToggle,
					final Toggle newToggle) {

				// Si la caja del SIZE no está vacía
				if (!textFieldSize.getText().isEmpty()) {

					// Llamada al método comprobado y almacenado del SIZE introducido
					checkSizeValue(Long.parseLong(textFieldSize.getText()), ((RadioButton) (newToggle)).getText());

				} else { // Si la caja del SIZE está vacía

					// Llamada al método comprobado y almacenado del SIZE introducido
					checkSizeValue(null, ((RadioButton) (newToggle)).getText());

				}

				// Llamada al método para comprobar que todos los campos están bien
				wizard.getFinishButton().setDisable(!checkAllFields());

			}

		});

		// Etiqueta de checkLabel invisible por defecto
		checkLabel.setVisible(false);

		// The label is built inline because the name field has no other label reference to keep.
		return new VBox(5, new Label(I18n.getString("wizard.diskImage.enterName")), // Etiqueta
																											// de introducir
																											// name
				textArea, // Caja del name del disco
				sizeLabel, // Etiqueta de introducir SIZE
				hBox, // Caja con la caja del SIZE y los botones del SIZE
				checkLabel // Etiqueta para mostrar mensajes de aviso
		);

	}

	/**
	 * 
	 * Método que comprueba si el name introducido es correcto
	 * 
	 * @param newValue El valor introducido
	 * 
	 * @return Booleano que indica si es correcto o no
	 */
	private boolean checkIdValue(final String newValue) {

		// Si la caja se queda vacía
		if (newValue.isEmpty()) {

			// Etiqueta visible y mensaje de introducir name
			checkLabel.setText(I18n.getString("wizard.diskImage.checkLabel.introduceName"));

			// Disabling Finish here is repeated by the caller, which sets the button from
			// checkAllFields right after.
			checkLabel.setVisible(true);

			// Deshabilita el botón de finish
			wizard.getFinishButton().setDisable(true);

			// El nombre establecido queda vacío
			((WizardDiskImageData) (wizard.getWizardData())).setImageId("");

			// Retorna false
			return false;

		}

		// Método booleano que busca en la lista de imágenes del volumen elegido
		// para comprobar el nombre elegido
		final boolean clave = ((CreateDiskImageWizard) (wizard)).isNotUsedID(newValue);

		// Si el name no es clave :
		if (clave == true) {

			// El botón de finish está habilitado
			wizard.getFinishButton().setDisable(false);

			// No se muestra la etiqueta de checkLabel
			checkLabel.setVisible(false);

			// El nombre del disco es el introducido
			id = newValue;

			// Añade el nombre del disco al wizardData
			((WizardDiskImageData) (wizard.getWizardData())).setImageId(id);

			// Devuelve true
			return true;
		} else {// Si la imagen es clave

			// El nombre del disco es el introducido
			id = newValue;

			// Se deshabilita el botón de finalizar
			wizard.getFinishButton().setDisable(true);

			// Se muestra el mensaje de nombre utilizado
			checkLabel.setText(I18n.getString("wizard.diskImage.checkLabel.nameUsed"));

			// The used name is still stored in the wizard data, so checkAllFields re-runs this
			// check on it and keeps Finish disabled.
			checkLabel.setVisible(true);

			// Añade el nombre del disco al wizardData
			((WizardDiskImageData) (wizard.getWizardData())).setImageId(id);

			// Devuelve false
			return false;
		}
	}

	/**
	 * 
	 * Este método comprueba que todos los campos están perfectos revisando los
	 * valores que tiene el WizardData Devuelve true si todos los campos están bien
	 * 
	 * @return Booleano diciendote si está todo correcto
	 */
	private boolean checkAllFields() {

		// Obtenemos el name
		final String id = ((WizardDiskImageData) (wizard.getWizardData())).getImageId();

		// Obtenemos el size
		final Long size = ((WizardDiskImageData) (wizard.getWizardData())).getSize();

		// Si el size y el nameOfDisk son correctos
		if (checkIdValue(id) && checkSizeValue(size, "MB")) {

			// Devuelve true
			return true;
		} else {// Si hay algún campo en mal estado

			// Devuelve falso
			return false;
		}
	}

	/**
	 * 
	 * Este método comprueba el size introducido y si es correcto lo almacena en el
	 * WizardData
	 * 
	 * @param size         El size
	 * 
	 * @param typeOfUnit   Cadena que indica el tipo de unidad de almacenamiento en
	 *                     el que está el size
	 * 
	 * @return Booleano diciendote si está todo correcto
	 */
	private boolean checkSizeValue(Long size, final String typeOfUnit) {

		// Si se introduce una cadena vacia de size

		if (size == null) {
			// La etiqueta muestra el mensaje correspondiente
			checkLabel.setText(I18n.getString("wizard.diskImage.checkLabel.introduceSize"));
			// La etiqueta es visible
			checkLabel.setVisible(true);

			// Deshabilita el botón de finalizar
			wizard.getFinishButton().setDisable(true);

			// El tamaño es igual a nulo
			((WizardDiskImageData) (wizard.getWizardData())).setSize(null);

			// Devuelve false
			return false;
		}

		// Si el size introducido es mayor que 0
		if (size > 0) {

			// Se habilita el boton Finish
			wizard.getFinishButton().setDisable(false);

			// No se muestra el checkLabel
			checkLabel.setVisible(false);

			// Se toma el tipo de unidad de almacenamiento para poder calcular el tama˝o :
			switch (typeOfUnit) {
			// En este caso , el tama˝o es en MB
			case "MB":

				// El tama˝o es el propio introducido
				break;

			// El tama˝o es en GB
			case "GB":

				/*
				 * El tama˝o es el tama˝o en MB * 1024 ya que 1GB= 1024MB , cada GB contiene
				 * 1024MB
				 */
				size = size * 1024;

				// Aqui ya está en MB

				break;

			// El tama˝o esta en TB
			case "TB":

				// El tama˝o es el tama˝o en MB * 1024 y 1024 ya que 1TB= 1024GB*1024MB , cada
				// TB contiene 1024GB y cada GB contiene 1024MB

				size = size * 1024; // Lo pasamos a GB
				// Both steps multiply by 1024, so 2 TB becomes 2 * 1024 * 1024 = 2097152 MB; very
				// large inputs can overflow the long without an error.
				size = size * 1024; // Y ahora a MB

				// Any unit text other than MB, GB or TB falls through with the value treated as
				// MB.
				break;

			}

			// El tama˝o del wizardData es el size
			((WizardDiskImageData) (wizard.getWizardData())).setSize(size);

			// El tamaño introducido es correcto
			return true;

		} else {

			// BOTON DESHABILITADO
			wizard.getFinishButton().setDisable(true);

			// Mensaje de tama˝o mayor que 0
			checkLabel.setText(I18n.getString("wizard.diskImage.checkLabel.positiveSize"));

			// CHECKLABEL VISIBLE
			checkLabel.setVisible(true);

			// El tama˝o sera nulo por el tama˝o no sea correcto
			((WizardDiskImageData) (wizard.getWizardData())).setSize(null);

			// El tamaño introducido no es correcto
			return false;

		}
	}

	/**
	 * Runs when this page is shown, so Finish reflects the data already stored, for example after
	 * returning from the previous page.
	 */
	@Override
	public void nextLoadAction() {
		// When the wizard was opened from the tree, the volume is already fixed, so going back is
		// blocked.
		if (((WizardDiskImageData) (wizard.getWizardData())).getCreatedFromTree()) {
			priorButton.setDisable(true);
		}
		// This is the last page, so Next is always disabled here.
		nextButton.setDisable(true);
		// checkAllFields passes the stored size with unit MB because the stored value is already
		// in MB; passing the chosen unit would convert it twice.
		wizard.getFinishButton().setDisable(!checkAllFields());
	}
}
