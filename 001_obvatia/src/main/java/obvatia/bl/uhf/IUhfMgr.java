package obvatia.bl.uhf;

/**
 * IUhfMgr.
 */
public interface IUhfMgr {

}
