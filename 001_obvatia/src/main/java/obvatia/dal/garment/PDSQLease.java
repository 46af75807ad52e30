package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.SQLease;

/**
 * SQLease rows (table SQLEASE).
 */
@Repository
public class PDSQLease extends MappedPD<SQLease> implements IPDSQLease {

	public PDSQLease() {
		super(SQLease.class);
	}
}
