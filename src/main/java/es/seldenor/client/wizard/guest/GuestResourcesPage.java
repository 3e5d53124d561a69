/*
 * Builds and drives the wizard page where a guest's sockets, cores, RAM, description, preferred
 * host, sound card and network interfaces are entered. getContent loads the FXML view, takes its
 * controls from the controller and wires listeners. Each text field change runs a range check that
 * stores the value in the shared GuestWizardData, shows or hides checkLabel and sets the Next
 * button, while each slider writes its whole-number value back into its text field. nextLoadAction
 * rebuilds the host list, raises maxVcpus and maxVram from the hosts' reports, then applies
 * operating-system defaults when creating or copies stored values into the controls when
 * modifying, before re-checking all fields. Network interfaces are added or edited through a modal
 * GuestNetworkWizard and kept in the wizard data's network list, which refreshTable copies into
 * the table.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.util.IconManagement;
import es.sellenex.client.util.StringCaseInsensitiveComparator;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.Host;
import es.seldenor.client.beans.HostInfo;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.AudioDriverType;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.enumType.NetworkDriverType;
import es.seldenor.client.enumType.VlanModeType;
import es.seldenor.client.tasks.guest.TaskCreateGuest;
import es.nologin.javafx.components.LongTextField;
import es.nologin.javafx.components.PTableColumn;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

/** The guest resources page */
public class GuestResourcesPage extends WizardPage {

  /** Number of sockets */
  private LongTextField textFieldSockects;
  /** Number of cores */
  private LongTextField textFieldCores;
  /** RAM in GBs */
  private LongTextField textFieldVram;
  /** Slider for the sockets */
  private Slider sliderSockets;
  /** Slider for the cores */
  private Slider sliderCores;
  /** Slider for the RAM */
  private Slider sliderVram;
  /** The description of the Guest */
  private TextField textFieldDescription;
  /** ICH6 sound card radio button */
  private RadioButton audioIch6Rb;
  /** AC97 sound card radio button */
  private RadioButton audioAc97Rb;
  /** Sound card type group selector */
  private ToggleGroup audioGroup;

  /** Label for check the data input */
  private Label checkLabel;

  /** The max vcpus the host can allot */
  private Long maxVcpus = 0L;
  /** The max RAM the host can allot */
  private Long maxVram = 0L;

  /** The Button to remove a guest network interface */
  private Button removeButton;
  /** The Button to modify a guest network interface */
  private Button modifyButton;
  /** The Button to create a guest network interface */
  private Button createButton;


  /** The table with all the interfaces */
  private TableView<TaskCreateGuest.GuestNetwork> tableView;

  /** The selected interface in the table */
  private TaskCreateGuest.GuestNetwork selected;

  /** Host choice box */
  private ComboBox<String> comboPreferredHost;

  /**
   * Constructor
   * @param dialog The parent owner
   */
  public GuestResourcesPage(WizardDialog dialog) {
    super(dialog, "Enter resource data");
  }

  /**
   * Builds the page's node tree and wires all listeners. The fields assigned here are used by
   * nextLoadAction and the check methods, so this must run before them.
   */
  @Override
  protected Parent getContent() {

    // The resource path is set as the loader location, so relative references inside the FXML
    // resolve against it, and is also opened as the stream that is actually parsed. The bundle
    // supplies the %key texts for the default locale.
    String fxmlFile = "/fxml/GuestResources.fxml";
    FXMLLoader loader = new FXMLLoader();
    loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
    loader.setLocation(getClass().getResource(fxmlFile));

    // Starts as an empty Group so the method has a node to return when loading throws; the
    // IOException is only logged.
    Parent o = new Group();
    try {
      o = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
    } catch (IOException ex) {
      log.error("Error", ex);
    }

    // The controller declared in the FXML is stored in the inherited fxmlData and also viewed as
    // GuestResourcesFxmlData, which hands out every control this page keeps in its fields.
    fxmlData = (WizardFxmlData) loader.getController();

    GuestResourcesFxmlData<TaskCreateGuest.GuestNetwork> guestFxmlData = (GuestResourcesFxmlData) fxmlData;

    textFieldSockects = guestFxmlData.getTextFieldSockets();
    textFieldCores = guestFxmlData.getTextFieldCores();
    textFieldVram = guestFxmlData.getTextFieldVram();
    sliderSockets = guestFxmlData.getSliderSockets();
    sliderCores = guestFxmlData.getSliderCores();
    sliderVram = guestFxmlData.getSliderVram();
    textFieldDescription = guestFxmlData.getTextFieldDescription();
    audioIch6Rb = guestFxmlData.getAudioIch6Rb();
    audioAc97Rb = guestFxmlData.getAudioAc97Rb();
    audioGroup = guestFxmlData.getAudioGroup();

    checkLabel = guestFxmlData.getCheckLabel();
    comboPreferredHost = guestFxmlData.getComboPreferredHost();
    // Mirrors the combo choice into the wizard data. A null selection, as after the items are
    // cleared, is stored as an empty string rather than null.
    comboPreferredHost.getSelectionModel().selectedItemProperty()
      .addListener(new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
          if (newValue != null) {
            ((GuestWizardData)wizard.getWizardData()).setPreferredHost(newValue);
          } else {
            ((GuestWizardData)wizard.getWizardData()).setPreferredHost("");
          }
        }
      });

    // The description has no rule of its own: any edit is stored, and Next is re-evaluated from
    // the numeric fields only.
    textFieldDescription.textProperty().addListener(new ChangeListener<String>() {
      @Override
      public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
        ((GuestWizardData) wizard.getWizardData()).setDescription(newValue);
        wizard.getNextButton().setDisable(!checkAllFields());
      }
    });

    // Empty text is passed on as null so the check can show its "introduce" message. The check's
    // own Next and label result is then overridden by checkAllFields, which re-checks the stored
    // values. For input 3, checkSocketsValue stores 3 and shows the allowed-values message;
    // checkAllFields then reads the stored 3, fails again and stops before cores and RAM.
    textFieldSockects.textProperty().addListener(new ChangeListener<String>() {
      @Override
      public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
        if (!newValue.isEmpty()) {
          checkSocketsValue(Long.parseLong(newValue));
        } else {
          checkSocketsValue(null);
        }
        wizard.getNextButton().setDisable(!checkAllFields());
      }
    });

    // Same pattern as sockets: empty text becomes null, the cores check stores the value, then
    // Next follows checkAllFields.
    textFieldCores.textProperty().addListener(new ChangeListener<String>() {
      @Override
      public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
        if (!newValue.isEmpty()) {
          checkCoresValue(Long.parseLong(newValue));
        } else {
          checkCoresValue(null);
        }
        wizard.getNextButton().setDisable(!checkAllFields());
      }
    });

    // Same pattern for RAM. The upper bound used by the check is maxVram, so while maxVram is
    // still 0 every positive value is rejected.
    textFieldVram.textProperty().addListener(new ChangeListener<String>() {
      @Override
      public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
        if (!newValue.isEmpty()) {
          checkVramValue(Long.parseLong(newValue));
        } else {
          checkVramValue(null);
        }
        wizard.getNextButton().setDisable(!checkAllFields());
      }
    });

    // Slider moves are copied into the text field as whole numbers, so the text listener runs the
    // same check as typing. The long comparison skips updates while the thumb moves within one
    // whole number, e.g. 2.3 and 2.7 both give 2.
    sliderSockets.valueProperty().addListener(new ChangeListener<Number>() {
      @Override
      public void changed(ObservableValue<? extends Number> ov,
                          Number oldValue, Number newValue) {
        if (oldValue.longValue() != newValue.longValue()) {
          textFieldSockects.textProperty().setValue(String.valueOf(newValue.longValue()));
        }
      }
    });

    // Cores slider feeds its text field the same way as the sockets slider.
    sliderCores.valueProperty().addListener(new ChangeListener<Number>() {
      @Override
      public void changed(ObservableValue<? extends Number> ov,
                          Number oldValue, Number newValue) {
        if (oldValue.longValue() != newValue.longValue()) {
          textFieldCores.textProperty().setValue(String.valueOf(newValue.longValue()));
        }
      }
    });

    // RAM slider feeds its text field the same way; its range is set in nextLoadAction, with the
    // maximum taken from maxVram.
    sliderVram.valueProperty().addListener(new ChangeListener<Number>() {
      @Override
      public void changed(ObservableValue<? extends Number> ov,
                          Number oldValue, Number newValue) {
        if (oldValue.longValue() != newValue.longValue()) {
          textFieldVram.textProperty().setValue(String.valueOf(newValue.longValue()));
        }
      }
    });

    // Maps the selected radio button onto the audio driver in the wizard data. A toggle that is
    // neither button leaves the stored driver unchanged.
    audioGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
      @Override
      public void changed(ObservableValue<? extends Toggle> ov, Toggle oldValue, Toggle newValue) {
        if (newValue.equals(audioAc97Rb)) {
          ((GuestWizardData) wizard.getWizardData()).setAudio_drv(AudioDriverType.ac97);
        } else if (newValue.equals(audioIch6Rb)) {
          ((GuestWizardData) wizard.getWizardData()).setAudio_drv(AudioDriverType.ich6);
        }
      }
    });

    // The buttons returned by getIzdaButton, getCenterButton and getDchaButton take the roles of
    // remove, modify and create; only their labels and handlers are set here.
    removeButton = guestFxmlData.getIzdaButton();
    modifyButton = guestFxmlData.getCenterButton();
    createButton = guestFxmlData.getDchaButton();

    tableView = guestFxmlData.getTableView();
    // initTableView needs tableView assigned first, because it sets that table's columns and sort
    // order.
    initTableView();

    removeButton.setText("Remove");
    modifyButton.setText("Modify");
    createButton.setText("New Interface");
    createButton.setOnAction(new EventHandler<ActionEvent>() {


      @Override
      public void handle(ActionEvent actionEvent) {
        // The sub-wizard is seeded with the guest's pool id and current network driver.
        // createGuestNetworkWizard blocks until its window closes, so the fields read afterwards
        // hold what the user entered. A non-empty bridge marks an interface as defined; otherwise
        // nothing is added.
        WizardGuestNetworkData wizardData = new WizardGuestNetworkData();
        wizardData.setPoolId(((GuestWizardData)wizard.getWizardData()).getPool_id());
        wizardData.setDriver(((GuestWizardData) wizard.getWizardData()).getNetwork_drv());
        createGuestNetworkWizard(wizardData);
        if (wizardData.getBridge() != null && !"".equals(wizardData.getBridge())) {
          TaskCreateGuest.GuestNetwork guestNetwork = new TaskCreateGuest.GuestNetwork();
          guestNetwork.setBridge(wizardData.getBridge());
          guestNetwork.setDriver(wizardData.getDriver());
          guestNetwork.setVlan_mode(wizardData.getVlan_mode());
          guestNetwork.setVlan_list(wizardData.getVlan_list());
          ((GuestWizardData) wizard.getWizardData()).getNetwork_list().add(guestNetwork);
          // The table's items are filled from the network list, not bound to it, so the table must
          // be refilled after every change to the list.
          refreshTable();
        }
      }
    });

    // Enter on the focused Create button runs the same steps as a click; keep both handlers in
    // step when changing one.
    createButton.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

      @Override
      public void handle(KeyEvent event) {
        if (event.getCode().equals(KeyCode.ENTER)) {
          WizardGuestNetworkData wizardData = new WizardGuestNetworkData();
          wizardData.setPoolId(((GuestWizardData)wizard.getWizardData()).getPool_id());
          wizardData.setDriver(((GuestWizardData) wizard.getWizardData()).getNetwork_drv());
          createGuestNetworkWizard(wizardData);
          if (wizardData.getBridge() != null && !"".equals(wizardData.getBridge())) {
            TaskCreateGuest.GuestNetwork guestNetwork = new TaskCreateGuest.GuestNetwork();
            guestNetwork.setBridge(wizardData.getBridge());
            guestNetwork.setDriver(wizardData.getDriver());
            guestNetwork.setVlan_mode(wizardData.getVlan_mode());
            guestNetwork.setVlan_list(wizardData.getVlan_list());
            ((GuestWizardData) wizard.getWizardData()).getNetwork_list().add(guestNetwork);
            refreshTable();
          }
        }
      }
    });

    // Edits the selected row. The sub-wizard starts with that row's bridge, driver and VLAN
    // settings, and on a non-empty bridge the same object, which is also the entry in the network
    // list, is updated in place before the table is refilled.
    modifyButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent actionEvent) {
        WizardGuestNetworkData wizardData = new WizardGuestNetworkData();
        wizardData.setBridge(tableView.getSelectionModel().getSelectedItem().getBridge());
        wizardData.setDriver(tableView.getSelectionModel().getSelectedItem().getDriver());
        wizardData.setPoolId(((GuestWizardData)wizard.getWizardData()).getPool_id());
        wizardData.setVlan_mode(tableView.getSelectionModel().getSelectedItem().getVlan_mode());
        wizardData.setVlan_list(tableView.getSelectionModel().getSelectedItem().getVlan_list());
        createGuestNetworkWizard(wizardData);
        if (wizardData.getBridge() != null && !"".equals(wizardData.getBridge())) {
          TaskCreateGuest.GuestNetwork guestNetwork = tableView.getSelectionModel().getSelectedItem();
          guestNetwork.setBridge(wizardData.getBridge());
          guestNetwork.setDriver(wizardData.getDriver());
          guestNetwork.setVlan_mode(wizardData.getVlan_mode());
          guestNetwork.setVlan_list(wizardData.getVlan_list());
          refreshTable();
        }
      }
    });

    // Keyboard twin of the Modify click handler, run on Enter.
    modifyButton.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent event) {
        if (event.getCode().equals(KeyCode.ENTER)) {
          WizardGuestNetworkData wizardGuestNetworkData = new WizardGuestNetworkData();
          wizardGuestNetworkData.setBridge(tableView.getSelectionModel().getSelectedItem().getBridge());
          wizardGuestNetworkData.setDriver(tableView.getSelectionModel().getSelectedItem().getDriver());
          wizardGuestNetworkData.setPoolId(((GuestWizardData)wizard.getWizardData()).getPool_id());
          wizardGuestNetworkData.setVlan_mode(tableView.getSelectionModel().getSelectedItem().getVlan_mode());
          wizardGuestNetworkData.setVlan_list(tableView.getSelectionModel().getSelectedItem().getVlan_list());
          createGuestNetworkWizard(wizardGuestNetworkData);
          if (wizardGuestNetworkData.getBridge() != null && !"".equals(wizardGuestNetworkData.getBridge())) {
            TaskCreateGuest.GuestNetwork guestNetwork = tableView.getSelectionModel().getSelectedItem();
            guestNetwork.setBridge(wizardGuestNetworkData.getBridge());
            guestNetwork.setDriver(wizardGuestNetworkData.getDriver());
            guestNetwork.setVlan_mode(wizardGuestNetworkData.getVlan_mode());
            guestNetwork.setVlan_list(wizardGuestNetworkData.getVlan_list());
            refreshTable();
          }
        }
      }
    });

    // Removes the selected row's object from the network list and refills the table; with no
    // selection nothing happens. The choice is also kept in the selected field.
    removeButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent actionEvent) {
        selected = tableView.getSelectionModel().getSelectedItem();
        if (selected != null) {
          ((GuestWizardData) wizard.getWizardData()).getNetwork_list().remove(selected);
          refreshTable();
        }
      }
    });

    // Keyboard twin of the Remove click handler, run on Enter.
    removeButton.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent event) {
        if (event.getCode().equals(KeyCode.ENTER)) {
          selected = tableView.getSelectionModel().getSelectedItem();
          if (selected != null) {
            ((GuestWizardData) wizard.getWizardData()).getNetwork_list().remove(selected);
            refreshTable();
          }
        }
      }
    });

    // Modify starts disabled and then follows the table selection, so its click handler only runs
    // with a row selected.
    modifyButton.setDisable(true);
    tableView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<TaskCreateGuest.GuestNetwork>() {
      @Override
      public void changed(ObservableValue<? extends TaskCreateGuest.GuestNetwork> ov, TaskCreateGuest.GuestNetwork oldValue, TaskCreateGuest.GuestNetwork newValue) {
        if (newValue != null) {
          modifyButton.setDisable(false);
        } else {
          modifyButton.setDisable(true);
        }
      }
    });

    // The check label stays hidden until a field check shows a message.
    checkLabel.setVisible(false);
    return o;
  }

  /**
   * Check if socket number is allowed. Valid values are: 1, 2, 4 or 8.
   *
   * @param sockets The number of sockets needed
   */
  private boolean checkSocketsValue(Long sockets) {
    // Each branch sets Next, the label and the stored sockets value together. Null and values of 0
    // or less store null. Other positive values, such as 3, fall to default and are still stored,
    // so checkAllFields fails on them again. Only an allowed value moves the slider: 4 is stored,
    // sets the slider to 4 and returns true.
    if (sockets == null) {
      checkLabel.setText("Introduce sockets value");
      checkLabel.setVisible(true);
      wizard.getNextButton().setDisable(true);
      ((GuestWizardData) wizard.getWizardData()).setSockets(null);
      return false;
    } else if (sockets > 0) {
      switch (sockets.intValue()) {
        case 1:
        case 2:
        case 4:
        case 8:
          wizard.getNextButton().setDisable(false);
          checkLabel.setVisible(false);
          ((GuestWizardData) wizard.getWizardData()).setSockets(sockets);
          sliderSockets.setValue(sockets);
          return true;
        default:
          wizard.getNextButton().setDisable(true);
          checkLabel.setText("Socket not in allowed values: [1,2,4,8]");
          checkLabel.setVisible(true);
          ((GuestWizardData) wizard.getWizardData()).setSockets(sockets);
          return false;
      }
    } else {
      wizard.getNextButton().setDisable(true);
      checkLabel.setText("Sockets must be greater than 0");
      checkLabel.setVisible(true);
      ((GuestWizardData) wizard.getWizardData()).setSockets(null);
      return false;
    }
  }


  /**
   * Check if the number of cores selected is lower than 33.
   *
   * @param cores Number of cores requested
   */
  private boolean checkCoresValue(Long cores) {
    // Same three outcomes as the sockets check, with 1 to 32 allowed. Null and 0 or less store
    // null; 33 is stored but rejected; 16 is stored, moves the slider and returns true.
    if (cores == null) {
      checkLabel.setText("Introduce cores value");
      checkLabel.setVisible(true);
      wizard.getNextButton().setDisable(true);
      ((GuestWizardData) wizard.getWizardData()).setCores(null);
      return false;
    } else if (cores > 0) {
      if (cores <= 32) {
        wizard.getNextButton().setDisable(false);
        checkLabel.setVisible(false);
        ((GuestWizardData) wizard.getWizardData()).setCores(cores);
        sliderCores.setValue(cores);
        return true;
      } else {
        wizard.getNextButton().setDisable(true);
        checkLabel.setText("Cores must be under/equal 32");
        checkLabel.setVisible(true);
        ((GuestWizardData) wizard.getWizardData()).setCores(cores);
        return false;
      }

    } else {
      wizard.getNextButton().setDisable(true);
      checkLabel.setText("Cores must be greater than 0");
      checkLabel.setVisible(true);
      ((GuestWizardData) wizard.getWizardData()).setCores(null);
      return false;
    }
  }

  /**
   * Check if all fields are filled
   * @return True is fields are completed, False viceversa
   */
  private boolean checkAllFields() {
    // The && short-circuits, so the first failing field stops the chain and its message is the one
    // left on checkLabel. Each check also rewrites Next and the label, and stores again the value
    // it reads. With sockets 2, cores 40 and any RAM, sockets passes, cores fails and RAM is not
    // checked.
    return checkSocketsValue(((GuestWizardData) wizard.getWizardData()).getSockets())
      && checkCoresValue(((GuestWizardData) wizard.getWizardData()).getCores())
      && checkVramValue(((GuestWizardData) wizard.getWizardData()).getVramGb());
  }


  /**
   * Check if the RAM value is enough and have a sensible value.
   * @param vram Amount of RAM in GBs
   */
  private boolean checkVramValue(Long vram) {
    // RAM follows the same pattern, with maxVram as upper bound. With hosts reporting 16 and 64,
    // maxVram is 64, so 64 passes and 70 is stored but rejected with the exceeds-maximum message.
    if (vram == null) {
      checkLabel.setText("Introduce Vram value");
      checkLabel.setVisible(true);
      wizard.getNextButton().setDisable(true);
      ((GuestWizardData) wizard.getWizardData()).setVramGb(null);
      return false;
    } else if (vram > 0) {
      if (vram <= maxVram) {
        wizard.getNextButton().setDisable(false);
        checkLabel.setVisible(false);
        ((GuestWizardData) wizard.getWizardData()).setVramGb(vram);
        sliderVram.setValue(vram);
        return true;
      } else {
        wizard.getNextButton().setDisable(true);
        checkLabel.setText("Vram exceeds maximum available from host");
        checkLabel.setVisible(true);
        ((GuestWizardData) wizard.getWizardData()).setVramGb(vram);
        return false;
      }
    } else {
      wizard.getNextButton().setDisable(true);
      checkLabel.setText("Vram must be greater than 0");
      checkLabel.setVisible(true);
      ((GuestWizardData) wizard.getWizardData()).setVramGb(null);
      return false;
    }
  }


  /**
   * Order matters here: hosts and maxima first, then defaults or stored values, whose checks use
   * maxVram, then the slider range, then the final Next state.
   */
  @Override
  public void nextLoadAction() {
    // The list is rebuilt on every visit to the page. The listener then sees a null selection, so
    // the stored preferred host is kept aside and put back, then selected again after the rebuild.
    String preferredHost = ((GuestWizardData) wizard.getWizardData()).getPreferredHost();
    comboPreferredHost.getItems().clear();
    ((GuestWizardData) wizard.getWizardData()).setPreferredHost(preferredHost);
    // Every known host is listed by id and asked for its resources. maxVcpus and maxVram only grow
    // in this loop, each compared against every report; after hosts reporting 8 and 32 vCPUs,
    // maxVcpus is 32.
    for (Host host : DataWarehouse.getInstance().getHostObjects().values()) {
      comboPreferredHost.getItems().add(host.getId());
      try {
        HostInfo hostInfo = DataWarehouse.getInstance().getHostInfoFromManager(host);
        if (hostInfo.getVcpus_total() > maxVcpus) {
          maxVcpus = hostInfo.getVcpus_total().longValue();
        }
        if (hostInfo.getVram_total() > maxVram) {
          maxVram = hostInfo.getVram_total().longValue();
        }
      } catch (SeldenorException ex) {
        log.debug("Problem getting host resources", ex);
        // A host that fails to report counts as a host with 50 vCPUs and 200 of RAM, so it can
        // raise the maxima but never lower them.
        maxVcpus = Math.max(maxVcpus, 50L);
        maxVram = Math.max(maxVram, 200L);
      }
    }
    // The stored host is selected again only if its id is still listed; otherwise the value
    // restored above remains stored while the combo shows no choice.
    if (comboPreferredHost.getItems().contains(preferredHost)) {
      comboPreferredHost.getSelectionModel().select(preferredHost);
    }

    // When creating, the operating system type sets the disk bus, the network driver and the sound
    // card. Selecting a radio button fires the audio listener, which stores the matching driver.
    // The network driver stored here also seeds each new interface. Types not listed keep what was
    // stored.
    if (wizard instanceof CreateGuestWizard) {
      switch (((GuestWizardData) wizard.getWizardData()).getoSType()) {
        case GNULinux:
          ((GuestWizardData) wizard.getWizardData()).setDisk_drv(BusType.virtio);
          ((GuestWizardData) wizard.getWizardData()).setNetwork_drv(NetworkDriverType.virtio);
          audioIch6Rb.setSelected(true);
          break;
        case BSD:
          ((GuestWizardData) wizard.getWizardData()).setDisk_drv(BusType.virtio);
          ((GuestWizardData) wizard.getWizardData()).setNetwork_drv(NetworkDriverType.virtio);
          audioIch6Rb.setSelected(true);
          break;
        case Solaris:
          ((GuestWizardData) wizard.getWizardData()).setDisk_drv(BusType.ide);
          ((GuestWizardData) wizard.getWizardData()).setNetwork_drv(NetworkDriverType.rtl8139);
          audioAc97Rb.setSelected(true);
          break;
        case WindowsXP:
          ((GuestWizardData) wizard.getWizardData()).setDisk_drv(BusType.ide);
          ((GuestWizardData) wizard.getWizardData()).setNetwork_drv(NetworkDriverType.rtl8139);
          audioAc97Rb.setSelected(true);
          break;
        case WindowsVista:
        case Windows7:
        case Windows8:
        case Windows2008Server:
        case Windows2012Server:
          ((GuestWizardData) wizard.getWizardData()).setDisk_drv(BusType.ide);
          ((GuestWizardData) wizard.getWizardData()).setNetwork_drv(NetworkDriverType.rtl8139);
          audioIch6Rb.setSelected(true);
          break;
        default:
          break;
      }
    } else if ((wizard instanceof ModifyGuestWizard) || (wizard instanceof ModifyCloneWizard)) {
      // When modifying or cloning, stored values are pushed into the controls. Setting the text
      // fields fires their listeners, so each value is checked against the limits computed above
      // and the sliders follow.
      GuestWizardData data = (GuestWizardData) wizard.getWizardData();
      textFieldSockects.textProperty().setValue(data.getSockets().toString());
      textFieldCores.textProperty().setValue(data.getCores().toString());
      textFieldVram.textProperty().setValue(data.getVramGb().toString());
      textFieldDescription.textProperty().setValue(data.getDescription());
      comboPreferredHost.getSelectionModel().select(data.getPreferredHost());
      // selectToggle fires the group's listener, which stores the same driver back.
      switch (data.getAudio_drv()) {
        case ac97:
          audioGroup.selectToggle(audioAc97Rb);
          break;
        case ich6:
          audioGroup.selectToggle(audioIch6Rb);
          break;
        default:
          break;
      }
      // The table is filled through refreshTable, as are later edits; it clears and refills the
      // table from the network list.
      refreshTable();
    }


    // The RAM slider runs from 1 to maxVram in whole steps, with a labelled major tick every 4 and
    // three minor ticks between, i.e. one mark per unit.
    sliderVram.setMin(1);
    sliderVram.setSnapToTicks(true);
    sliderVram.setShowTickLabels(true);
    sliderVram.setShowTickMarks(true);
    sliderVram.setBlockIncrement(1);
    sliderVram.setMajorTickUnit(4);
    sliderVram.setMinorTickCount(3);
    sliderVram.setMax(maxVram);

    // Re-checked after everything above so Next reflects the final values; if sockets has not been
    // stored yet, the chain stops at the sockets message.
    wizard.getNextButton().setDisable(!checkAllFields());

  }


  /**
   * Initialize the columns for the network table
   */
  private void initTableView() {
    // Columns are built in one order and placed in another by setAll, which decides what is shown:
    // bridge, device, driver, VLAN mode, VLAN list, hardware address. Each PropertyValueFactory
    // name is looked up as a property of TaskCreateGuest.GuestNetwork.
    PTableColumn<TaskCreateGuest.GuestNetwork, String> bridgeCol = new PTableColumn<>("Bridge");
    bridgeCol.setCellValueFactory((Callback) new PropertyValueFactory("bridge"));
    bridgeCol.setPercentageWidth(0.20);

    PTableColumn<TaskCreateGuest.GuestNetwork, String> deviceCol = new PTableColumn<>("Device");
    deviceCol.setCellValueFactory((Callback) new PropertyValueFactory("device"));
    deviceCol.setPercentageWidth(0.15);

    PTableColumn<TaskCreateGuest.GuestNetwork, String> hwAddressCol = new PTableColumn<>("HW address");
    hwAddressCol.setCellValueFactory((Callback) new PropertyValueFactory("hwaddr"));
    hwAddressCol.setPercentageWidth(0.25);

    PTableColumn<TaskCreateGuest.GuestNetwork, NetworkDriverType> driverCol = new PTableColumn<>("Driver");
    driverCol.setCellValueFactory((Callback) new PropertyValueFactory("driver"));
    driverCol.setPercentageWidth(0.15);

    PTableColumn<TaskCreateGuest.GuestNetwork, VlanModeType> vlanModeCol = new PTableColumn<>("Vlan Mode");
    vlanModeCol.setCellValueFactory((Callback) new PropertyValueFactory("vlan_mode"));
    vlanModeCol.setPercentageWidth(0.20);

    PTableColumn<TaskCreateGuest.GuestNetwork, String> vlanListCol = new PTableColumn<>("Vlan's");
    vlanListCol.setCellValueFactory((Callback) new PropertyValueFactory("vlan_list"));
    vlanListCol.setPercentageWidth(0.25);

    tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    tableView.getColumns().setAll(bridgeCol, deviceCol, driverCol, vlanModeCol, vlanListCol, hwAddressCol);

    // Bridge is the only sort column, ascending, compared with StringCaseInsensitiveComparator.
    tableView.getSortOrder().clear();
    tableView.getSortOrder().add(bridgeCol);
    bridgeCol.setSortType(TableColumn.SortType.ASCENDING);
    bridgeCol.setComparator(new StringCaseInsensitiveComparator());

  }

  private void refreshTable() {
    // Callers run this after each add, edit or removal. Clearing and re-adding also makes rows
    // show edits made in place to existing objects.
    tableView.getItems().clear();
    tableView.getItems().addAll(((GuestWizardData) wizard.getWizardData()).getNetwork_list());
  }

  /**
   * Creates the GuestNetworkWizard.
   */
  public void createGuestNetworkWizard(WizardData wizardData) {
    // Opens the network sub-wizard in a window that blocks input to the wizard's owner.
    // showAndWait returns only after it closes, which lets callers read the results from
    // wizardData right after the call; the same object is both input and output.
    Stage newStage = new Stage();
    newStage.initModality(Modality.WINDOW_MODAL);
    newStage.initOwner(wizard.getOwner());
    newStage.setTitle("Create network interface Wizard");
    // A close request just closes the stage, leaving wizardData with whatever the sub-wizard last
    // stored in it.
    newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
      @Override
      public void handle(WindowEvent event) {
        newStage.close();
      }
    });

    // The scene is 800 by 600 and holds a GuestNetworkWizard with the guest icon named
    // guest_templateInfo and the shared wizardData.
    newStage.setScene(new Scene(new GuestNetworkWizard(newStage, IconManagement.getInstance().getGuestIcon(
      "guest_templateInfo"), wizardData), 800, 600));
    newStage.showAndWait();
  }
}
