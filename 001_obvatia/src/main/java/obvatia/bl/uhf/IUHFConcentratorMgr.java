package obvatia.bl.uhf;

/**
 * Service bean: iuhf concentrator mgr.
 */
public interface IUHFConcentratorMgr {

}
