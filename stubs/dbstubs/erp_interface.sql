-- Stand-in for the ERP interface's own objects on H2 (an outside system): its log tables, one for what
-- comes in from the ERP (ERP_I..._LOG) and one for what goes out to it (ERP_O..._LOG), a row per transfer
-- with its message and the flags PDAbsLog reads and sets, and its procedure PACK_ERP.REPROCESSTRANSFER
-- (obvatia.dal.oracle.ErpFunctions). USER_TABLES stands for Oracle's dictionary view of the schema's tables.
CREATE VIEW USER_TABLES AS
SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = SCHEMA() AND TABLE_TYPE = 'BASE TABLE';
CREATE TABLE ERP_I_TRANSFER_LOG (
  TRANSFER_ID NUMBER(19) NOT NULL,
  TRANSFERDATE TIMESTAMP,
  PROCESSED CHAR(1) DEFAULT 'N',
  MESSAGE VARCHAR2(1000),
  MARKTODELETE CHAR(1) DEFAULT 'N',
  PRIMARY KEY (TRANSFER_ID)
);
CREATE TABLE ERP_O_TRANSFER_LOG (
  TRANSFER_ID NUMBER(19) NOT NULL,
  TRANSFERDATE TIMESTAMP,
  PROCESSED CHAR(1) DEFAULT 'N',
  MESSAGE VARCHAR2(1000),
  MARKTODELETE CHAR(1) DEFAULT 'N',
  PRIMARY KEY (TRANSFER_ID)
);
CREATE SCHEMA PACK_ERP;
CREATE ALIAS PACK_ERP.REPROCESSTRANSFER FOR "obvatia.dal.oracle.ErpFunctions.reprocessTransfer";
