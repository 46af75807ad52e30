package obvatia.bl.billing.bm6;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;

/**
 * The billing-method-6 factors in force for one level, gathered from that level and the more
 * general ones: the level's own factors and one delivery-day entry per deliveries per week.
 */
public class FactorsBM6 extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** The levels a BM6 factor can be defined on, from the most specific to the most general. */
	public enum BM6Levels {
		PLANTPRODSETTINGSBM6, PLANTPGSETTINGSBM6, PRODUCTBM6, PRODUCTGROUPBM6;

		/** The position of the level in the search order, 0 being the most specific. */
		public int getLevel() {
			// Reordering the constants changes both the levels and the search order.
			return ordinal();
		}

		public String getTableName() {
			// The table is the constant's name, so renaming a constant renames its table.
			return name();
		}

		/** The table of the delivery-day factors of this level. */
		public String getTableDelDayName() {
			// PRODUCTBM6 gives "PRODUCTBM6DELDAYS", the same table as
			// BM6DelDaysLevels.PRODUCTBM6DELDAYS.
			return name() + "DELDAYS";
		}

		/** The tables of all levels, in search order. */
		public String[] getTablesBM6() {
			BM6Levels[] all = values();
			String[] tables = new String[all.length];
			for (int i = 0; i < all.length; i++) {
				tables[i] = all[i].getTableName();
			}
			return tables;
		}
	}

	/** The levels the BM6 delivery-day factors can be defined on, in the order of {@link BM6Levels}. */
	public enum BM6DelDaysLevels {
		/**
		 * The table name is held as a string and need not match the constant name, as the first
		 * constant shows. Keep the order in step with BM6Levels.
		 */
		PLANTPRODSETTINSBM6DELDAYS("PLANTPRODSETTINGSBM6DELDAYS"), PLANTPGSETTINGSBM6DELDAYS("PLANTPGSETTINGSBM6DELDAYS"),
		PRODUCTBM6DELDAYS("PRODUCTBM6DELDAYS"), PRODUCTGROUPBM6DELDAYS("PRODUCTGROUPBM6DELDAYS");

		private final String tableName;

		BM6DelDaysLevels(String tableName) {
			this.tableName = tableName;
		}

		public int getLevel() {
			return ordinal();
		}

		public String getTableDelDayName() {
			return tableName;
		}

		/** The delivery-day tables of all levels, in search order. */
		public String[] getTablesBM6DelDays() {
			BM6DelDaysLevels[] all = values();
			String[] tables = new String[all.length];
			for (int i = 0; i < all.length; i++) {
				tables[i] = all[i].getTableDelDayName();
			}
			return tables;
		}
	}

	/**
	 * Created once and filled in place; the getters hand out these objects for the caller to fill.
	 */
	private final BasicPersistentObjectBM6 levelBM6 = new BasicPersistentObjectBM6();
	private final List<BasicPersistentObjectBM6DelDays> listBM6DelDays = new ArrayList<>();

	public BasicPersistentObjectBM6 getLevelBM6() {
		return levelBM6;
	}

	public List<BasicPersistentObjectBM6DelDays> getListBM6DelDays() {
		return listBM6DelDays;
	}
}
