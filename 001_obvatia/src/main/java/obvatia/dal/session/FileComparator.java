package obvatia.dal.session;

/**
 * FileComparator.
 */
public class FileComparator {
}
