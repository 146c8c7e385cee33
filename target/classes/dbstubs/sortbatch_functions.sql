-- Stand-in for the procedure SORTBATCHPREPARATION on H2 (obvatia.dal.oracle.SortBatchFunctions).
CREATE ALIAS SORTBATCHPREPARATION FOR "obvatia.dal.oracle.SortBatchFunctions.sortBatchPreparation";
