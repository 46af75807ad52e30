package obvatia.bl.webservices.mua;

/**
 * The MyUniformAssistant manager that the application server lets callers reach without a user
 * session (see AppServer.getTarget).
 */
public interface IMyUniformAssistantMgr {
}
