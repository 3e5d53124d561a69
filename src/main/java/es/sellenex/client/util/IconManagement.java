/*
 * Loads a fixed set of PNG icons from the classpath once, when the single instance is built, and
 * keeps them in one name-keyed map per resource category; getters then wrap a stored Image in a
 * fresh ImageView. getInstance builds the instance lazily on the first call and returns the same
 * object afterward. The VDI icon set is loaded only if LoginController already exists and reports
 * VDI mode at that moment, so the first getInstance call must come after that state is set; later
 * changes to it are not seen.
 */
package es.sellenex.client.util;

import es.sellenex.client.controller.LoginController;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IconManagement {

	private static final Logger log = LoggerFactory.getLogger(IconManagement.class);

	/**
	 * One map per category, keyed by the icon name from the matching array below; each is filled
	 * only in initialize and read by one getter.
	 */
	private Map<String, Image> hostImage = new HashMap<>();
	private Map<String, Image> guestImage = new HashMap<>();
	private Map<String, Image> poolImage = new HashMap<>();
	private Map<String, Image> imageStorageImage = new HashMap<>();
	private Map<String, Image> mediaStorageImage = new HashMap<>();
	private Map<String, Image> directStorageImage = new HashMap<>();
	private Map<String, Image> volumeImage = new HashMap<>();
	private Map<String, Image> terminalPolicyImage = new HashMap<>();
	private Map<String, Image> desktopPolicyImage = new HashMap<>();
	private Map<String, Image> diskImageImage = new HashMap<>();
	private Map<String, Image> commonsImage = new HashMap<>();
	/**
	 * Stays empty unless the VDI condition in initialize holds.
	 */
	private Map<String, Image> commonsVdiImage = new HashMap<>();
	/**
	 * Created on the first getInstance call and never replaced.
	 */
	private static IconManagement instance = null;

	/**
	 * Each name is a file name without the .png suffix inside the category's folder under /images;
	 * every listed name needs a matching file there.
	 */
	private final String[] hostIcons = {"host", "hostInfo", "running", "stopped", "unavailable", "unknown", "incompatible", "enable", "disable", "shutdown", "modify"};
	private final String[] guestIcons = {"guest", "guestInfo", "g_suspended", "g_paused", "g_running", "g_stopped", "g_modified", "g_unassigned", "g_unknown", "g_running_once", "gc_suspended", "gc_paused", "gc_running", "gc_modified", "gc_stopped", "gc_unassigned", "gc_unknown", "gc_running_once", "guest_clone", "guest_template", "guest_cloneInfo", "guest_templateInfo", "assign_pool", "clone", "copy", "convert_guest", "convert_template", "open_console", "pause", "restore", "resume", "start", "stop", "suspend", "unassign_pool", "migrate", "boot", "shutdown", "start_once"};
	private final String[] poolIcons = {"pool", "poolInfo", "active", "error", "inactive", "warning", "enable", "disable", "unknown", "modify"};
	private final String[] imageStorageIcons = {"image_storage", "image_storageInfo"};
	private final String[] mediaStorageIcons = {"media_storage", "disabled", "error", "ok", "unknown", "media_storageInfo"};
	private final String[] directStorageIcons = {"direct_storage", "direct_storageInfo"};
	private final String[] volumeIcons = {"volume", "volumeInfo", "broken", "degraded", "ok", "unknown", "volume_external", "volume_externalInfo"};
	private final String[] terminalPolicyIcons = {"terminal_policy", "terminal_policyInfo", "tp_modified", "terminal_policy_disabled"};
	private final String[] desktopPolicyIcons = {"desktop_policy", "desktop_policyInfo", "dp_modified"};
	/**
	 * Common icons sit directly in /images rather than a subfolder.
	 */
	private final String[] commonsIcons = {"add", "start", "stop", "remove", "datacenter", "storageInfo", "refresh", "delete", "delete_all", "logo", "warning", "info", "manager", "logoflexvm", "plusVM", "g_tree", "storage_tree", "task_tree", "task_alert", "task_ko", "task_ok"};
	/**
	 * Names here, such as logo and refresh, also appear in commonsIcons, but the two sets come
	 * from different folders and live in separate maps.
	 */
	private final String[] commonsVdiIcons = {"logo", "manager", "logoflexvdi", "refresh", "plusVDI", "vdi_tree"};
	private final String[] diskImageIcons = {"disk_image", "disk_imageInfo"};

	/**
	 * All icons are loaded here, so the loading cost falls on whichever call first reaches
	 * getInstance.
	 */
	protected IconManagement() {
		initialize();
	}

	public static IconManagement getInstance() {
		if(instance == null) {
			instance = new IconManagement();
		}
		return instance;
	}

	/**
	 * Every category repeats the same steps: open the resource stream, decode it into an Image,
	 * close the stream, and store the image under its name.
	 */
	private void initialize() {
		InputStream is;
		for(String icon: hostIcons) {
			is = this.getClass().getResourceAsStream("/images/host/"+icon+".png");
			// The InputStream constructor decodes the image completely before returning, which is
			// why the stream can be closed straight after.
			Image image = new Image(is);
			try {
				// A failed close is only logged; the decoded image is still stored.
				is.close();
			} catch (IOException ex) {
				log.error("Problem closing inputStream ", ex);
			}
			// A name repeated within one array would overwrite the earlier entry; across
			// categories, shared names such as enable or unknown do not clash because each
			// category has its own map.
			hostImage.put(icon, image);
		}

		for(String icon: guestIcons) {
			is = this.getClass().getResourceAsStream("/images/guest/"+icon+".png");
			Image image = new Image(is);
			try {
				is.close();
			} catch (IOException ex) {
				log.error("Problem closing inputStream ", ex);
			}
			guestImage.put(icon, image);
		}
		for(String icon: poolIcons) {
			is = this.getClass().getResourceAsStream("/images/pool/"+icon+".png");
			Image image = new Image(is);
			try {
				is.close();
			} catch (IOException ex) {
				log.error("Problem closing inputStream ", ex);
			}
			poolImage.put(icon, image);
		}
		for(String icon: imageStorageIcons) {
			is = this.getClass().getResourceAsStream("/images/image_storage/"+icon+".png");
			Image image = new Image(is);
			try {
				is.close();
			} catch (IOException ex) {
				log.error("Problem closing inputStream ", ex);
			}
			imageStorageImage.put(icon, image);
		}
		for(String icon: directStorageIcons) {
			is = this.getClass().getResourceAsStream("/images/direct_storage/"+icon+".png");
			Image image = new Image(is);
			try {
				is.close();
			} catch (IOException ex) {
				log.error("Problem closing inputStream ", ex);
			}
			directStorageImage.put(icon, image);
		}
		for(String icon: mediaStorageIcons) {
			is = this.getClass().getResourceAsStream("/images/media_storage/"+icon+".png");
			Image image = new Image(is);
			try {
				is.close();
			} catch (IOException ex) {
				log.error("Problem closing inputStream ", ex);
			}
			mediaStorageImage.put(icon, image);
		}
		for(String icon: volumeIcons) {
			is = this.getClass().getResourceAsStream("/images/volume/"+icon+".png");
			Image image = new Image(is);
			try {
				is.close();
			} catch (IOException ex) {
				log.error("Problem closing inputStream ", ex);
			}
			volumeImage.put(icon, image);
		}
		for(String icon: terminalPolicyIcons) {
			is = this.getClass().getResourceAsStream("/images/terminal_policy/"+icon+".png");
			Image image = new Image(is);
			try {
				is.close();
			} catch (IOException ex) {
				log.error("Problem closing inputStream ", ex);
			}
			terminalPolicyImage.put(icon, image);
		}
		for(String icon: desktopPolicyIcons) {
			is = this.getClass().getResourceAsStream("/images/desktop_policy/"+icon+".png");
			Image image = new Image(is);
			try {
				is.close();
			} catch (IOException ex) {
				log.error("Problem closing inputStream ", ex);
			}
			desktopPolicyImage.put(icon, image);
		}
		for(String icon: diskImageIcons) {
			is = this.getClass().getResourceAsStream("/images/disk_image/"+icon+".png");
			Image image = new Image(is);
			try {
				is.close();
			} catch (IOException ex) {
				log.error("Problem closing inputStream ", ex);
			}
			diskImageImage.put(icon, image);
		}
		for(String icon: commonsIcons) {
			is = this.getClass().getResourceAsStream("/images/"+icon+".png");
			Image image = new Image(is);
			try {
				is.close();
			} catch (IOException ex) {
				log.error("Problem closing inputStream ", ex);
			}
			commonsImage.put(icon, image);
		}
		// A null LoginController skips the VDI icons rather than failing.
		if(LoginController.getInstance() != null && LoginController.getInstance().isvdi()) {
			for(String icon: commonsVdiIcons) {
				is = this.getClass().getResourceAsStream("/images/vdi/"+icon+".png");
				Image image = new Image(is);
				try {
					is.close();
				} catch (IOException ex) {
					log.error("Problem closing inputStream ", ex);
				}
				commonsVdiImage.put(icon, image);
			}
		}
	}

	/**
	 * Each call builds a new ImageView around the shared Image, since a JavaFX node can sit in
	 * only one place in the scene graph. A name not in the map gives a null image, so the view
	 * shows nothing.
	 */
	public ImageView getCommonIcon(String icon) {
		ImageView iconImage = new ImageView(commonsImage.get(icon));
		return iconImage;
	}

	/**
	 * Returns an empty view for every name when the VDI set was not loaded at construction.
	 */
	public ImageView getCommonVdiIcon(String icon) {
		ImageView iconImage = new ImageView(commonsVdiImage.get(icon));
		return iconImage;
	}

	public ImageView getHostIcon(String icon) {
		ImageView iconImage = new ImageView(hostImage.get(icon));
		return iconImage;
	}

	public ImageView getGuestIcon(String icon) {
		ImageView iconImage = new ImageView(guestImage.get(icon));
		return iconImage;
	}

	public ImageView getPoolIcon(String icon) {
		ImageView iconImage = new ImageView(poolImage.get(icon));
		return iconImage;
	}

	public ImageView getMediaStorageIcon(String icon) {
		ImageView iconImage = new ImageView(mediaStorageImage.get(icon));
		return iconImage;
	}

	/**
	 * Image storage and direct storage each hold only their base and Info icons.
	 */
	public ImageView getImageStorageIcon(String icon)  {
		ImageView iconImage = new ImageView(imageStorageImage.get(icon));
		return iconImage;
	}

	public ImageView getDirectStorageIcon(String icon)  {
		ImageView iconImage = new ImageView(directStorageImage.get(icon));
		return iconImage;
	}

	public ImageView getVolumeIcon(String icon)  {
		ImageView iconImage = new ImageView(volumeImage.get(icon));
		return iconImage;
	}

	public ImageView getTerminalPolicyIcon(String icon)  {
		ImageView iconImage = new ImageView(terminalPolicyImage.get(icon));
		return iconImage;
	}

	public ImageView getDesktopPolicyIcon(String icon)  {
		ImageView iconImage = new ImageView(desktopPolicyImage.get(icon));
		return iconImage;
	}
	
	/**
	 * Same lookup pattern as getCommonIcon, against the disk image map.
	 */
	public ImageView getDiskImageIcon(String icon)  {
		ImageView iconImage = new ImageView(diskImageImage.get(icon));
		return iconImage;
	}
	
}
