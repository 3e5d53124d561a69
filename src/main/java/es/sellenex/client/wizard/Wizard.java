package es.sellenex.client.wizard;

import com.fasterxml.jackson.core.JsonProcessingException;

import es.seldenor.client.data.SeldenorException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>Wizard</code> control
 */
public class Wizard extends StackPane {

	private static final int UNDEFINED = -1;

	/**
	 * The pages of the wizard
	 */
	private ObservableList<WizardPage> pages = FXCollections.observableArrayList();

	/**
	 * Stack to hold the history of the Pages for flipping back
	 */
	private Stack<Integer> history = new Stack<>();

	/**
	 * CurPageIdx
	 */
	private int curPageIdx = UNDEFINED;

	WizardDialog wizardDialog;

	protected static final Logger log = LoggerFactory.getLogger(Wizard.class);

	/**
	 * The node is cleared and refilled from the wizard preferences file in the constructor, so any
	 * existing entries in this package node are discarded.
	 */
	protected Preferences prefs = Preferences.userNodeForPackage(getClass());
	
	FileOutputStream os;

	String filePath = "";

	/**
	 * Creates a Wizard with the given WizardPage instances
	 * @param pages
	 */
	public Wizard(WizardDialog dialog, WizardPage... pages) {
		this.wizardDialog = dialog;
		loadWizardPreferences();
		//Add a first page with image and help text
		this.pages.add(new WizardPage(dialog, "Help page") {
			@Override
			protected Parent getContent() {
				HBox hBox = new HBox();
				hBox.getChildren().add(dialog.getImage());
				Label textArea = new Label(dialog.getHelpText());
				textArea.setWrapText(true);
				hBox.getChildren().add(textArea);
				return hBox;
			}

			@Override
			public void nextLoadAction() {
			}
		});

		//Initialise checkbox from stored preferences
		dialog.getCheckBox().setSelected(!prefs.getBoolean(dialog.getClass().getName()+".hideHelp", false));

		this.pages.addAll(pages);
	}

	/**
	 * Navigates to the next page in the wizard. If there is no next page, nothing happens.
	 */
	public void nextPage() {
		if(hasNextPage()) {
			wizardDialog.getPriorButton().setDisable(false);
			// Forward moves push the current index onto history, so priorPage can return here.
			navTo(curPageIdx + 1);
		}
	}

	/**
	 * Navigates to the previous page in the wizard. It's not as a simple as just subracting one,
	 * since if wizard pages have been skipped (e.g. if a wizard has been navigated somehow other than
	 * next and previous buttons) then you must remember where you came from
	 *
	 * If there is no previous page, nothing happens.
	 */
	void priorPage() {
		if(hasPriorPage()) {
			//NB we don't remember current page!
			navTo(history.pop(), false);
		}
	}

	/**
	 * Determines if there is a next page
	 * @return
	 */
	boolean hasNextPage() {
		return curPageIdx < pages.size()-1;
	}

	/**
	 * Determines if there is a prior page
	 * @return
	 */
	boolean hasPriorPage() {
		return !history.isEmpty();
	}

	/**
	 * Navigates to the zero-based indexed page and additionally
	 * allows to control history behavior.
	 */
	void navTo(int nextPageIdx, boolean pushHistory) {
		// Out-of-range indexes are ignored without any change to history or the shown page.
		Boolean isNext = false;
		if(nextPageIdx >= 0 && nextPageIdx < pages.size()) {
			if(curPageIdx != UNDEFINED && pushHistory) {
				history.push(curPageIdx);
			}
			final WizardPage nextPage = (WizardPage) pages.get(nextPageIdx);

			getChildren().clear();
			getChildren().add(nextPage);
			// nextLoadAction fires only when moving to a higher index, after buttons are updated
			// for the new current page.
			if(nextPageIdx > curPageIdx) isNext = true;
			curPageIdx = nextPageIdx;

			wizardDialog.manageButtons();
			if(isNext) nextPage.nextLoadAction();
		}
	}

	/**
	 * Navigates to the zero-based indexed page, recording history.
	 */
	void navTo(int nextPageIdx) {
		navTo(nextPageIdx, true);
	}

	/**
	 * Navigates to the page with the given id. If the id is not found, it is ignored.
	 * @param id
	 */
	void navTo(String id) {
		// The id is matched against the ids of all wizard pages, shown or not.
		Node page = null;
		for(WizardPage p : pages) {
			if(p.getId() != null && p.getId().equals(id)) {
				page = p;
				break;
			}
		}
		if(page != null) {
			int nextPageIdx = pages.indexOf(page);
			if(nextPageIdx != UNDEFINED) {
				navTo(nextPageIdx);
			}
		}
	}

	/**
	 * Completes this Wizard.
	 */
	public void finish() {
		wizardDialog.finish();
	}

	/**
	 * Hides the help page and cancels this Wizard.
	 */
	public void cancel() {
		// Cancelling always records that help should be hidden next time.
		hideHelpPage();
		wizardDialog.cancel();
	}

	public WizardDialog getWizardDialog() {
		return wizardDialog;
	}

	public ObservableList<WizardPage> getPages() {
		return pages;
	}

	public void hideHelpPage() {
		log.debug("Let's hide help page");
		prefs.put(wizardDialog.getClass().getName() + ".hideHelp", "true");
		try {
			log.debug("Persisting preferences");
			storeWizardPreferences();
			log.debug("Preferences persisted");
		} catch (SeldenorException ex) {
			log.error("Could not persist wizard preferences to disk", ex);
		}
	}

	public void showHelpPage() {
		log.debug("Let's hide help page");
		prefs.put(wizardDialog.getClass().getName() + ".hideHelp", "false");
		try {
			log.debug("Persisting preferences");
			storeWizardPreferences();
			log.debug("Preferences persisted");
		} catch (SeldenorException ex) {
			log.error("Could not persist wizard preferences to disk", ex);
		}
	}

	/**
	 * Ensures the wizardPreferences file exists under configDir/config, seeding it with an export
	 * of the just-cleared node on first creation, then imports it back into the preferences. If
	 * configDir is unset, File construction fails with a null path. Any I/O or format error is
	 * logged and filePath stays empty.
	 */
	private void loadWizardPreferences() {
		try {
			prefs.clear();
			File file = new File(System.getProperty("configDir"));
			file = new File(file, "config");
			// mkdirs returns false when the directory already exists, so both branches only create
			// and seed the file if it is new.
			if(file.mkdirs()) {
				file = new File(file, "wizardPreferences");
				file.createNewFile();
				os = new FileOutputStream(file);
				prefs.flush();
				prefs.exportNode(os);
				os.close();
			} else {
				file = new File(file, "wizardPreferences");
				if(file.createNewFile()) {
					os = new FileOutputStream(file);
					prefs.flush();
					prefs.exportNode(os);
					os.close();
				}
			}

			FileInputStream is = new FileInputStream(file);
			Preferences.importPreferences(is);
			is.close();
			filePath = file.getAbsolutePath();

		} catch (BackingStoreException ex) {
			log.error("Problem loading preferences", ex);
		} catch (FileNotFoundException ex) {
			log.error("Problem loading preferences", ex);
		} catch (IOException ex) {
			log.error("Problem loading preferences", ex);
		} catch (InvalidPreferencesFormatException ex) {
			log.error("Problem loading preferences", ex);
		}
	}

	private void storeWizardPreferences() throws SeldenorException {
		try {
			prefs.flush();
			// Overwrites the whole file with the current node on every save; with an empty
			// filePath the stream cannot be opened and a SeldenorException is thrown.
			os = new FileOutputStream(filePath);
			prefs.exportNode(os);
			os.close();
		} catch (JsonProcessingException ex) {
			throw new SeldenorException("Could not save servers", ex);
		} catch (BackingStoreException ex) {
			throw new SeldenorException("Could not save servers", ex);
		} catch (FileNotFoundException ex) {
			throw new SeldenorException("Could not save servers", ex);
		} catch (IOException ex) {
			throw new SeldenorException("Could not save servers", ex);
		}
	}

	public Preferences getPrefs() {
		return prefs;
	}
}
