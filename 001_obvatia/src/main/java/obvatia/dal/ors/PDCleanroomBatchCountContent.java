package obvatia.dal.ors;

import org.springframework.stereotype.Repository;

import obvatia.bl.ors.CleanroomBatchCountContent;
import obvatia.dal.garment.MappedPD;

/**
 * CleanroomBatchCountContent rows (table CLEANROOMBATCHCOUNTCONTENT).
 */
@Repository
public class PDCleanroomBatchCountContent extends MappedPD<CleanroomBatchCountContent> implements IPDCleanroomBatchCountContent {

	public PDCleanroomBatchCountContent() {
		super(CleanroomBatchCountContent.class);
	}
}
