-- Invoicing (invoice generation): the tables that only the invoice line generators' own SQL reads.
-- The special charges of a weighing category (charged on the invoice lines of that category).
CREATE TABLE IF NOT EXISTS WEIGHINGCATEGORYCHARGE (
	WEIGHINGCATEGORY_ID NUMBER(12),
	SPECIALCHARGE_ID NUMBER(12),
	SYSTEMUSER_ID NUMBER(12),
	TIMESTAMP TIMESTAMP
);
