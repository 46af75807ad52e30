/*
 * Sends the queued e-mails whose source is the SOURCE text through the inherited sending loop; the
 * prototype scope gives each bean lookup its own instance.
 */
package obvatia.bl.applicationaccess;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Sends the queued delivery notes to the customers (process 100).
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class SendDeliveryNotesByEmail extends SendReportsByEmail {

	public static final String SOURCE = "Delivery notes";

	@Override
	protected String getSource() {
		return SOURCE;
	}
}
