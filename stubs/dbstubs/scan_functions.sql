-- Stand-in for the package PACK_MULTIREAD on H2 (obvatia.dal.oracle.ScanFunctions).
CREATE SCHEMA PACK_MULTIREAD;
CREATE ALIAS PACK_MULTIREAD.F_DOMULTIREADONSITEINVENTSCAN FOR "obvatia.dal.oracle.ScanFunctions.doMultiReadOnSiteInventScan";
CREATE ALIAS PACK_MULTIREAD.F_DOMULTIREADSENDSCANBATCH FOR "obvatia.dal.oracle.ScanFunctions.doMultiReadSendScanBatch";
CREATE ALIAS PACK_MULTIREAD.F_DOMULTIREADRECEIVESCANBATCH FOR "obvatia.dal.oracle.ScanFunctions.doMultiReadReceiveScanBatch";
