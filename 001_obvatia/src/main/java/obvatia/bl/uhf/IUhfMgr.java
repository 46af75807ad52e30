package obvatia.bl.uhf;

/**
 * Service bean: i uhf mgr.
 */
public interface IUhfMgr {

}
