package obvatia.bl.scan;

/**
 * IScheduledProcessRunner.
 */
public interface IScheduledProcessRunner {

}
