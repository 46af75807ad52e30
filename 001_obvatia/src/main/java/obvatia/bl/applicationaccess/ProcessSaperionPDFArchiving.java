package obvatia.bl.applicationaccess;

/**
 * ProcessSaperionPDFArchiving.
 */
public class ProcessSaperionPDFArchiving {
}
