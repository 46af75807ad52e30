package obvatia.bl.applicationaccess;

/**
 * ProcessCleanUpLostItemsFlags.
 */
public class ProcessCleanUpLostItemsFlags {
}
