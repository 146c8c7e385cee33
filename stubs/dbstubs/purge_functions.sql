-- Stand-in for the package PACK_PURGE on H2 (obvatia.dal.oracle.PurgeFunctions).
CREATE SCHEMA PACK_PURGE;
CREATE ALIAS PACK_PURGE.GENERICPURGE FOR "obvatia.dal.oracle.PurgeFunctions.genericPurge";
