package obvatia.bl.applicationaccess;

/**
 * ProcessAutoSoilRecalculation.
 */
public class ProcessAutoSoilRecalculation {
}
