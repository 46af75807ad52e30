-- Web services (mobile apps, inbound XML services): columns they read or write on tables of other parts.
-- Route controls marked as exported to the Route Assistant device (markRoutesAsExportedToPDA).
ALTER TABLE IF EXISTS ROUTECONTROL ADD COLUMN IF NOT EXISTS EXPORTEDTOPDASTATUS NUMBER(2) DEFAULT 0;
-- Firebase token of the Route Assistant device driving the route control (sendFirebaseTokenFromRA).
ALTER TABLE IF EXISTS ROUTECONTROL ADD COLUMN IF NOT EXISTS TOKEN VARCHAR2(4000);
-- Web-user login of the Linen/Garment Assistant, Item Dispense and tag apps.
ALTER TABLE IF EXISTS WEBUSER ADD COLUMN IF NOT EXISTS LOGINNAME VARCHAR2(100);
ALTER TABLE IF EXISTS WEBUSER ADD COLUMN IF NOT EXISTS NAME VARCHAR2(100);
-- Occupancy levels uploaded by the Linen Assistant.
ALTER TABLE IF EXISTS DEPARTMENT ADD COLUMN IF NOT EXISTS OCCUPANCY NUMBER(6);
