package es.seldenor.client.enumType;

/**
 * Main tree categories in Datacenter Tree View.
 */
public enum TreeStructureObjectType {
  /**
   * Declaration order fixes ordinal(); reordering changes any ordering that relies on it.
   */
  DATACENTER,
  HOSTS,
  POOLS,
  UNASSIGNED_GUESTS,
  IMAGE_STORAGES,
  MEDIA_STORAGES,
  DIRECT_STORAGES,
  TERMINAL_POLICIES,
  DESKTOP_POLICIES
}
