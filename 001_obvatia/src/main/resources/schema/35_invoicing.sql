-- Invoicing (invoice generation): the tables that only the invoice line generators' own SQL reads.
-- The special charges of a weighing category (charged on the invoice lines of that category).
CREATE TABLE IF NOT EXISTS WEIGHINGCATEGORYCHARGE (
	WEIGHINGCATEGORY_ID NUMBER(12),
	SPECIALCHARGE_ID NUMBER(12),
	SYSTEMUSER_ID NUMBER(12),
	TIMESTAMP TIMESTAMP
);
-- US taxes: the tax rates of a state per tax type from a start date on (States.getActiveTaxRateValue).
CREATE TABLE IF NOT EXISTS STATESTAXRATE (
	STATES_ID NUMBER(12),
	TAXTYPE NUMBER(2),
	STARTDATE DATE,
	TAXRATE NUMBER(18,6),
	SYSTEMUSER_ID NUMBER(12),
	TIMESTAMP TIMESTAMP
);
-- US taxes: the tax groups allowed in a state per invoice line type.
CREATE TABLE IF NOT EXISTS STATESTAXGROUP (
	STATES_ID NUMBER(12),
	INVOICELINETYPE_ID NUMBER(12),
	TAXGROUP_ID NUMBER(12),
	SYSTEMUSER_ID NUMBER(12),
	TIMESTAMP TIMESTAMP
);
-- The tax group of a product (TYPE 2), weighing category (3) or invoice line type (4) in a country.
CREATE TABLE IF NOT EXISTS TAXGROUPRELATION (
	TYPE NUMBER(2),
	PARENT_ID NUMBER(12),
	COUNTRY_ID NUMBER(12),
	TAXGROUP_ID NUMBER(12),
	SYSTEMUSER_ID NUMBER(12),
	TIMESTAMP TIMESTAMP
);
-- The tax group set on a customer for such an object, per tax type, from a start date on.
CREATE TABLE IF NOT EXISTS CUSTOMERTAXGROUP (
	CUSTOMER_ID NUMBER(12),
	TYPE NUMBER(2),
	PARENT_ID NUMBER(12),
	TAXTYPE NUMBER(2),
	STARTDATE DATE,
	TAXGROUP_ID NUMBER(12),
	SYSTEMUSER_ID NUMBER(12),
	TIMESTAMP TIMESTAMP
);
-- The city, county and state whose taxes a US invoice carries (InvoiceHeaderUS).
ALTER TABLE INVOICEHEADERUS ADD COLUMN IF NOT EXISTS TAXCITY_ID NUMBER(12);
ALTER TABLE INVOICEHEADERUS ADD COLUMN IF NOT EXISTS TAXCOUNTY_ID NUMBER(12);
ALTER TABLE INVOICEHEADERUS ADD COLUMN IF NOT EXISTS TAXSTATES_ID NUMBER(12);
-- The customer a billing comment belongs to (loaded for the invoice header).
ALTER TABLE CUSTOMERBILLINGCOMMENT ADD COLUMN IF NOT EXISTS CUSTOMER_ID NUMBER(12);
-- The customer's garment charge settings (no prep/emblem charges on the first direct invoice), read by the emblem lines.
CREATE TABLE IF NOT EXISTS CUSTOMERGARMENTCHARGES (
	CUSTOMERGARMENTCHARGES_ID NUMBER(12) NOT NULL PRIMARY KEY,
	CUSTOMER_ID NUMBER(12),
	NOPREPCHARGE1STINVOICE CHAR(1),
	NOEMBLEMCHARGE1STINVOICE CHAR(1),
	SYSTEMUSER_ID NUMBER(12),
	TIMESTAMP TIMESTAMP
);
-- The delivery scheme a product line (BM6 rent) was priced for, kept with the line's product row.
ALTER TABLE INVOICELINEPRODUCT ADD COLUMN IF NOT EXISTS DELIVERYSCHEMECODE VARCHAR2(2000);
-- The invoice a printed label was charged on (the periodical emblem lines charge the labels printed).
ALTER TABLE PRINTQUEUE ADD COLUMN IF NOT EXISTS INVOICEHEADER_ID NUMBER(12);
