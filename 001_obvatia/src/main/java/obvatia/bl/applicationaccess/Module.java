package obvatia.bl.applicationaccess;

/**
 * Module.
 */
public class Module {
}
