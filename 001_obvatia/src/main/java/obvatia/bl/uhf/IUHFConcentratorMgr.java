package obvatia.bl.uhf;

/**
 * IUHFConcentratorMgr.
 */
public interface IUHFConcentratorMgr {

}
