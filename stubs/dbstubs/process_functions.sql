-- Stand-ins for the packages and procedures that plant processes call (ApplicationAccessService) on H2:
-- obvatia.dal.oracle.LossForPoolFunctions, WebInterfaceWmuFunctions, ImpPoContractFunctions, ScrutinyFunctions,
-- StockroomFunctions, FillWeightDeliveryHistFunctions and ProcessProcedures.
CREATE SCHEMA PACK_LOSSFORPOOL;
CREATE ALIAS PACK_LOSSFORPOOL.LOSSFORPOOLPROCESS FOR "obvatia.dal.oracle.LossForPoolFunctions.lossForPoolProcess";
CREATE SCHEMA PACK_WEBINTERFACE_WMU;
CREATE ALIAS PACK_WEBINTERFACE_WMU.IMPORT FOR "obvatia.dal.oracle.WebInterfaceWmuFunctions.importWebSales";
CREATE ALIAS PACK_WEBINTERFACE_WMU.EXPORT FOR "obvatia.dal.oracle.WebInterfaceWmuFunctions.exportWebSales";
CREATE SCHEMA PACK_IMP_POCONTRACT;
CREATE ALIAS PACK_IMP_POCONTRACT.IMP_ALL FOR "obvatia.dal.oracle.ImpPoContractFunctions.impAll";
CREATE SCHEMA PACK_SCRUTINY;
CREATE ALIAS PACK_SCRUTINY.SCRUTINYPROCESS FOR "obvatia.dal.oracle.ScrutinyFunctions.scrutinyProcess";
CREATE SCHEMA PACK_STOCKROOM;
CREATE ALIAS PACK_STOCKROOM.DETERMINESLOWFASTMOVERS FOR "obvatia.dal.oracle.StockroomFunctions.determineSlowFastMovers";
CREATE SCHEMA PACK_FILLWEIGHTDELIVERYHIST;
CREATE ALIAS PACK_FILLWEIGHTDELIVERYHIST.FILLWEIGHTBASEDDELIVERYHISTORY FOR "obvatia.dal.oracle.FillWeightDeliveryHistFunctions.fillWeightBasedDeliveryHistory";
CREATE ALIAS PROCESSDELQTYSPLANNEDDATA FOR "obvatia.dal.oracle.ProcessProcedures.processDelQtysPlannedData";
CREATE ALIAS RECALCULATENORMSTOCKQTY FOR "obvatia.dal.oracle.ProcessProcedures.recalculateNormStockQty";
CREATE ALIAS RECALCULATESTDDELIVERYQTY FOR "obvatia.dal.oracle.ProcessProcedures.recalculateStdDeliveryQty";
CREATE ALIAS FILLSIZERATIO FOR "obvatia.dal.oracle.ProcessProcedures.fillSizeRatio";
CREATE ALIAS UPDATEDELIVERYVARIATIONSLLG FOR "obvatia.dal.oracle.ProcessProcedures.updateDeliveryVariationsLLG";
CREATE ALIAS SP_ADDDVTOEXISTINGPN FOR "obvatia.dal.oracle.ProcessProcedures.addDvToExistingPn";
CREATE ALIAS AUTOCOMPLETECLEANROOMCHARGES FOR "obvatia.dal.oracle.ProcessProcedures.autoCompleteCleanroomCharges";
