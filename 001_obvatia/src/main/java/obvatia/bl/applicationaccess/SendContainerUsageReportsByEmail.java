package obvatia.bl.applicationaccess;

/**
 * SendContainerUsageReportsByEmail.
 */
public class SendContainerUsageReportsByEmail {
}
