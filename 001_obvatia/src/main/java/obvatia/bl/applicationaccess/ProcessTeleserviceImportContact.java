package obvatia.bl.applicationaccess;

/**
 * ProcessTeleserviceImportContact.
 */
public class ProcessTeleserviceImportContact {
}
