-- Stand-in for the package PACK_TRADE on H2 (obvatia.dal.garment.TradeFunctions): the figures of a sales order.
CREATE SCHEMA PACK_TRADE;
CREATE ALIAS PACK_TRADE.GETSALESORDERTHEORETICALWEIGHT FOR "obvatia.dal.garment.TradeFunctions.getSalesOrderTheoreticalWeight";
CREATE ALIAS PACK_TRADE.GETSALESORDERTRANSPORTCOSTS FOR "obvatia.dal.garment.TradeFunctions.getSalesOrderTransportCosts";
CREATE ALIAS PACK_TRADE.GETDELIVERYTERMUNITPRICE FOR "obvatia.dal.garment.TradeFunctions.getDeliveryTermUnitPrice";
CREATE ALIAS PACK_TRADE.GETSALESORDERLINESTOTALAMOUNT FOR "obvatia.dal.garment.TradeFunctions.getSalesOrderLinesTotalAmount";
CREATE ALIAS PACK_TRADE.GETSALESORDLINESTOTALDISC FOR "obvatia.dal.garment.TradeFunctions.getSalesOrdLinesTotalDisc";
CREATE ALIAS PACK_TRADE.GETSALESORDERLINESEMBLTOTALAMT FOR "obvatia.dal.garment.TradeFunctions.getSalesOrderLinesEmblTotalAmt";
CREATE ALIAS PACK_TRADE.GETSALESORDLINESEMBTOTDISC FOR "obvatia.dal.garment.TradeFunctions.getSalesOrdLinesEmbTotDisc";
