package obvatia.dal.garment;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.dal.PDPOChild;

import org.springframework.stereotype.Repository;

/**
 * Data access for work order lines. These members build the SQL text used to select
 * work order lines for issue, in both the pull and push forms.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {


  /**
  * Generate a SQL statement to select all Work Order Lines for a Work Order, optionally filtered
  * by the Purchase Order Line or the Purchase Order.
  * @param filterForPurchaseOrderLine control flag that is passed to filter for Purchase Order Line or
  * Purchase Order.
  * @return SQL statement
  */
  protected String getSelectAllForIssue(boolean filterForPurchaseOrderLine, boolean filterForPurchaseOrder, boolean linked, int poReceiveOption) {
      StringBuffer sqlStatement = new StringBuffer();
      // The old form runs only when filtering on one purchase order line without linking; in that
      // case it is the only form that can reach the placeholder join further down.
      boolean oldStyle = !linked && filterForPurchaseOrderLine;
      if (oldStyle) {
          sqlStatement.append("select WORKORDERLINE_ID, WORKORDER_ID, WORKORDERLINE.PRODUCT_LINK_ID, ");
          sqlStatement.append(" WORKORDERLINE.SIZEDEFINITION_LINK_ID, WORKORDERLINE.FINISHINGMETHOD_ID, ");
          sqlStatement.append(" WORKORDERLINE.REQUESTEDGRADE_ID, WORKORDERLINE.REASONCODE_ID,  WORKORDERLINE.QUANTITYORDERED,  WORKORDERLINE.COMPLETIONDATE, ");
          sqlStatement.append(" WORKORDERLINE.CODEUNIQUELY,  WORKORDERLINE.INSTRUCTIONS,  WORKORDERLINE.QUANTITYFILLED,  WORKORDERLINE.QUANTITYPENDINGORDER,  WORKORDERLINE.QUANTITYCANCELLED,");
          sqlStatement.append(" WORKORDERLINE.SYSTEMUSER_ID, WORKORDERLINE.TIMESTAMP, ");
          sqlStatement.append(" PRODUCT.CODE, PRODUCT_DESC.DESCRIPTION, ");
          sqlStatement.append(" SDEF.CODE, SIZEDEFINITION_DESC.DESCRIPTION, ");
          sqlStatement.append(" FINISHINGMETHOD.CODE, FINISHINGMETHOD_DESC.DESCRIPTION, ");
          sqlStatement.append(" QUALITYGRADE.CODE, QUALITYGRADE_DESC.DESCRIPTION, QUALITYGRADE.PRIORITY, ");
          sqlStatement.append(" REASONCODE.CODE, REASONCODE_DESC.DESCRIPTION, ");
          sqlStatement.append(" REASONCODE.INVENTORYTRIGGER, ");
          sqlStatement.append(" WORKORDERLINE.EMBLEMTEMPLATE_ID, EMBLEMTEMPLATE.PRINTNAMELABEL,");
          sqlStatement.append(" WORKORDERLINE.QUANTITYPICKED, WORKORDERLINE.PURCHASEORDERLINE_ID, ");
          sqlStatement.append(" (select WOLPOL.PURCHASEORDERLINE_ID ");
          sqlStatement.append("  from WORKORDERLINEPURCHORDLINE WOLPOL ");
          // This lookup yields the linked purchase order line id, or null when no link row exists.
          sqlStatement.append("   where WOLPOL.PURCHASEORDERLINE_ID = PURCHASEORDERLINE.PURCHASEORDERLINE_ID and WOLPOL.WORKORDERLINE_ID = WORKORDERLINE.WORKORDERLINE_ID) WOLPOLID, ");
          sqlStatement.append(" PURCHASEORDERLINE.UNIQUEITEM, SDEF.LENGTH, SDEF.UNFINISHEDSIZEDEFINITION_ID, ");
          sqlStatement.append(" USDEF.CODE, PRODUCT.RECORDPASSIVESTOCK, WORKORDERLINE.QUANTITYSUBSTITUTE , WORKORDERLINE.WEARERGARMENTSBUDGETVALUE, ");
          sqlStatement.append(" WORKORDERLINE.SalesPrice, WORKORDERLINE.DiscountPercentage, PRODUCT.ALTERNATIVESIZERESERVATION, ");
          // With no matching purchase order line this arithmetic gives null rather than 0. For
          // example, 10 ordered, 2 cancelled and 3 received gives 5.
          sqlStatement.append(" PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED - PURCHASEORDERLINE.QUANTITYRECEIVED QTYPO ");
          // from statement
          sqlStatement.append("from WORKORDERLINE ");
          // The select list reads PRODUCT_DESC, SIZEDEFINITION_DESC and the other _DESC aliases,
          // which nothing else in this text defines.
          sqlStatement.append(getCFsDescription("WORKORDERLINE.PRODUCT_LINK_ID", "PRODUCT"));
          sqlStatement.append(getCFsDescription("WORKORDERLINE.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION"));
          sqlStatement.append(getCFsDescription("WORKORDERLINE.FINISHINGMETHOD_ID", "FINISHINGMETHOD"));
          sqlStatement.append(getCFsDescription("WORKORDERLINE.REQUESTEDGRADE_ID", "QUALITYGRADE"));
          sqlStatement.append(getCFsDescription("WORKORDERLINE.REASONCODE_ID", "REASONCODE"));
          sqlStatement.append(" left outer join EMBLEMTEMPLATE on WORKORDERLINE.EMBLEMTEMPLATE_ID = ");
          sqlStatement.append(" EMBLEMTEMPLATE.EMBLEMTEMPLATE_ID ");
          // With receive option 1 or linking, a work order line matches a purchase order line
          // either by its own column or through a link row, and an outer join keeps lines with
          // neither.
          if (poReceiveOption == 1 || linked) {
              sqlStatement.append(" left outer join PURCHASEORDERLINE on (WORKORDERLINE.PURCHASEORDERLINE_ID =PURCHASEORDERLINE.PURCHASEORDERLINE_ID or ");
              sqlStatement.append("       WORKORDERLINE.WORKORDERLINE_ID in (select WOLPOL.WORKORDERLINE_ID from WORKORDERLINEPURCHORDLINE WOLPOL where WOLPOL.PURCHASEORDERLINE_ID = PURCHASEORDERLINE.PURCHASEORDERLINE_ID)) ");
          } else {
              // linked is already false here, so only filterForPurchaseOrderLine picks the join.
              if (linked || !filterForPurchaseOrderLine) {
                  sqlStatement.append(" left outer join PURCHASEORDERLINE on (WORKORDERLINE.PURCHASEORDERLINE_ID =PURCHASEORDERLINE.PURCHASEORDERLINE_ID or ");
                  sqlStatement.append("       WORKORDERLINE.WORKORDERLINE_ID in (select WOLPOL.WORKORDERLINE_ID from WORKORDERLINEPURCHORDLINE WOLPOL where WOLPOL.PURCHASEORDERLINE_ID = PURCHASEORDERLINE.PURCHASEORDERLINE_ID)) ");
              } else {
                  // This inner join binds its own placeholder, the purchase order line id, before
                  // the work order id in the where clause, and the filter below binds that id
                  // again, so three values are bound in this order. It keeps only work order lines
                  // with the same product and size that are not yet tied to that line, either
                  // directly or through WORKORDERLINEPURCHORDLINE.
                  sqlStatement.append("join PURCHASEORDERLINE\n" +
                          "    on (\n" +
                          "        PURCHASEORDERLINE.PURCHASEORDERLINE_Id = ? and\n" +
                          "        WorkOrderLine.Product_Link_Id = PurchaseOrderLine.Product_Link_Id and\n" +
                          "        WorkOrderLine.Sizedefinition_Link_Id =\n" +
                          "        PurchaseOrderLine.Sizedefinition_Link_Id and\n" +
                          "        nvl(WorkOrderLine.PurchaseOrderLine_ID, 0) <>\n" +
                          "        PurchaseOrderLine.PurchaseOrderLine_ID and Not exists\n" +
                          "        (select wlpl.WORKORDERLINE_ID\n" +
                          "           from WORKORDERLINEPURCHORDLINE wlpl\n" +
                          "          where WLPL.WorkOrderLine_ID = WorkOrderLine.WorkOrderLine_ID\n" +
                          "            and WLPL.PurchaseOrderLine_ID =\n" +
                          "                PurchaseOrderLine.PurchaseOrderLine_ID)\n" +
                          "       )");
              }
          }
          // The where conditions turn these comma-joined tables into inner joins, so a line
          // missing any of its references is not returned.
          sqlStatement.append(", PRODUCT, SIZEDEFINITION SDEF left outer join SIZEDEFINITION USDEF on (SDEF.UNFINISHEDSIZEDEFINITION_ID = USDEF.SIZEDEFINITION_ID) " +
                  ", FINISHINGMETHOD, QUALITYGRADE, REASONCODE where WORKORDER_ID = ? AND  PRODUCT.PRODUCT_ID = WORKORDERLINE.PRODUCT_LINK_ID AND " +
                  " SDEF.SIZEDEFINITION_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID AND  FINISHINGMETHOD.FINISHINGMETHOD_ID = WORKORDERLINE.FINISHINGMETHOD_ID AND " +
                  " QUALITYGRADE.QUALITYGRADE_ID = WORKORDERLINE.REQUESTEDGRADE_ID AND " +
                  " REASONCODE.REASONCODE_ID = WORKORDERLINE.REASONCODE_ID ");
          // filter parameters
          if (filterForPurchaseOrderLine) {
              // A test on an outer-joined table in the where clause drops rows with no purchase
              // order line, and a line filter takes precedence over an order filter.
              sqlStatement.append(" and PURCHASEORDERLINE.PURCHASEORDERLINE_ID = ? ");
          } else if (filterForPurchaseOrder) {
              sqlStatement.append(" and PURCHASEORDERLINE.PURCHASEORDERHEADER_ID = ? ");
          }
      } else {
          // The id is qualified here because WOLPOL, which also has WORKORDERLINE_ID, is joined in
          // this form. Keep the columns in the same order as the other form.
          sqlStatement.append("select WORKORDERLINE.WORKORDERLINE_ID, WORKORDER_ID, WORKORDERLINE.PRODUCT_LINK_ID, ");
          sqlStatement.append(" WORKORDERLINE.SIZEDEFINITION_LINK_ID, WORKORDERLINE.FINISHINGMETHOD_ID, ");
          sqlStatement.append(" WORKORDERLINE.REQUESTEDGRADE_ID, WORKORDERLINE.REASONCODE_ID,  WORKORDERLINE.QUANTITYORDERED,  WORKORDERLINE.COMPLETIONDATE, ");
          sqlStatement.append(" WORKORDERLINE.CODEUNIQUELY,  WORKORDERLINE.INSTRUCTIONS,  WORKORDERLINE.QUANTITYFILLED,  WORKORDERLINE.QUANTITYPENDINGORDER,  WORKORDERLINE.QUANTITYCANCELLED,");
          sqlStatement.append(" WORKORDERLINE.SYSTEMUSER_ID, WORKORDERLINE.TIMESTAMP, ");
          sqlStatement.append(" PRODUCT.CODE, PRODUCT_DESC.DESCRIPTION, ");
          sqlStatement.append(" SDEF.CODE, SIZEDEFINITION_DESC.DESCRIPTION, ");
          sqlStatement.append(" FINISHINGMETHOD.CODE, FINISHINGMETHOD_DESC.DESCRIPTION, ");
          sqlStatement.append(" QUALITYGRADE.CODE, QUALITYGRADE_DESC.DESCRIPTION, QUALITYGRADE.PRIORITY, ");
          sqlStatement.append(" REASONCODE.CODE, REASONCODE_DESC.DESCRIPTION, ");
          sqlStatement.append(" REASONCODE.INVENTORYTRIGGER, ");
          sqlStatement.append(" WORKORDERLINE.EMBLEMTEMPLATE_ID, EMBLEMTEMPLATE.PRINTNAMELABEL,");
          sqlStatement.append(" WORKORDERLINE.QUANTITYPICKED, WORKORDERLINE.PURCHASEORDERLINE_ID, ");
          sqlStatement.append(" pol_slow_mov.PURCHASEORDERLINE_ID  WOLPOLID, ");
          // The direct purchase order line comes first, then the one reached through the link row,
          // and 'N' applies when there is neither.
          sqlStatement.append(" case  when PURCHASEORDERLINE.Purchaseorderline_Id is not null then\n" +
                  "          PURCHASEORDERLINE.UNIQUEITEM\n" +
                  "         when pol_slow_mov.Purchaseorderline_Id is not null then\n" +
                  "          pol_slow_mov.UNIQUEITEM\n" +
                  "         else\n" +
                  "          'N'\n" +
                  "       end case, ");
          sqlStatement.append("SDEF.LENGTH, SDEF.UNFINISHEDSIZEDEFINITION_ID, ");
          sqlStatement.append(" USDEF.CODE, PRODUCT.RECORDPASSIVESTOCK, WORKORDERLINE.QUANTITYSUBSTITUTE , WORKORDERLINE.WEARERGARMENTSBUDGETVALUE, ");
          sqlStatement.append(" WORKORDERLINE.SalesPrice, WORKORDERLINE.DiscountPercentage, PRODUCT.ALTERNATIVESIZERESERVATION, ");
          // The remaining quantity is ordered minus cancelled minus received, so 10, 2 and 3 give
          // 5. It is 0 rather than null when no purchase order line is found.
          sqlStatement.append(" case when PURCHASEORDERLINE.Purchaseorderline_Id is not null then\n" +
                  "          PURCHASEORDERLINE.QUANTITYORDERED -\n" +
                  "          PURCHASEORDERLINE.QUANTITYCANCELLED -\n" +
                  "          PURCHASEORDERLINE.QUANTITYRECEIVED\n" +
                  "         when pol_slow_mov.Purchaseorderline_Id is not null then\n" +
                  "          pol_slow_mov.QUANTITYORDERED - pol_slow_mov.QUANTITYCANCELLED -\n" +
                  "          pol_slow_mov.QUANTITYRECEIVED\n" +
                  "         else\n" +
                  "          0\n" +
                  "       end case  ");
          // from statement
          sqlStatement.append("from WORKORDERLINE ");
          sqlStatement.append(getCFsDescription("WORKORDERLINE.PRODUCT_LINK_ID", "PRODUCT"));
          sqlStatement.append(getCFsDescription("WORKORDERLINE.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION"));
          sqlStatement.append(getCFsDescription("WORKORDERLINE.FINISHINGMETHOD_ID", "FINISHINGMETHOD"));
          sqlStatement.append(getCFsDescription("WORKORDERLINE.REQUESTEDGRADE_ID", "QUALITYGRADE"));
          sqlStatement.append(getCFsDescription("WORKORDERLINE.REASONCODE_ID", "REASONCODE"));
          sqlStatement.append(" left outer join EMBLEMTEMPLATE on WORKORDERLINE.EMBLEMTEMPLATE_ID = ");
          sqlStatement.append(" EMBLEMTEMPLATE.EMBLEMTEMPLATE_ID ");
          if (poReceiveOption == 1 || linked) {
              sqlStatement.append(" left outer join purchaseorderline on purchaseorderline.purchaseorderline_id = WORKORDERLINE.purchaseorderline_id \n");
              // The link row and its purchase order line are inner-joined first and then
              // outer-joined as a pair, so a link row whose purchase order line is missing adds
              // nothing and the work order line is kept.
              sqlStatement.append("   left outer join WORKORDERLINEPURCHORDLINE WOLPOL join purchaseorderline pol_slow_mov on WOLPOL.Purchaseorderline_Id = pol_slow_mov.purchaseorderline_id \n   on WOLPOL.PURCHASEORDERLINE_ID = WORKORDERLINE.PURCHASEORDERLINE_ID ");
          } else {
              if (linked || !filterForPurchaseOrderLine) {
                  sqlStatement.append(" left outer join purchaseorderline on purchaseorderline.purchaseorderline_id = WORKORDERLINE.purchaseorderline_id \n");
                  sqlStatement.append("   left outer join WORKORDERLINEPURCHORDLINE WOLPOL join purchaseorderline pol_slow_mov on WOLPOL.Purchaseorderline_Id = pol_slow_mov.purchaseorderline_id \n   on WOLPOL.PURCHASEORDERLINE_ID = WORKORDERLINE.PURCHASEORDERLINE_ID ");
              } else {
                  sqlStatement.append("join PURCHASEORDERLINE\n" +
                          "    on (\n" +
                          "        PURCHASEORDERLINE.PURCHASEORDERLINE_Id = ? and\n" +
                          "        WorkOrderLine.Product_Link_Id = PurchaseOrderLine.Product_Link_Id and\n" +
                          "        WorkOrderLine.Sizedefinition_Link_Id =\n" +
                          "        PurchaseOrderLine.Sizedefinition_Link_Id and\n" +
                          "        nvl(WorkOrderLine.PurchaseOrderLine_ID, 0) <>\n" +
                          "        PurchaseOrderLine.PurchaseOrderLine_ID and Not exists\n" +
                          "        (select wlpl.WORKORDERLINE_ID\n" +
                          "           from WORKORDERLINEPURCHORDLINE wlpl\n" +
                          "          where WLPL.WorkOrderLine_ID = WorkOrderLine.WorkOrderLine_ID\n" +
                          "            and WLPL.PurchaseOrderLine_ID =\n" +
                          "                PurchaseOrderLine.PurchaseOrderLine_ID)\n" +
                          "       )");
              }
          }
          sqlStatement.append(", PRODUCT, SIZEDEFINITION SDEF left outer join SIZEDEFINITION USDEF on (SDEF.UNFINISHEDSIZEDEFINITION_ID = USDEF.SIZEDEFINITION_ID) " +
                  ", FINISHINGMETHOD, QUALITYGRADE, REASONCODE where WORKORDER_ID = ? AND  PRODUCT.PRODUCT_ID = WORKORDERLINE.PRODUCT_LINK_ID AND " +
                  " SDEF.SIZEDEFINITION_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID AND  FINISHINGMETHOD.FINISHINGMETHOD_ID = WORKORDERLINE.FINISHINGMETHOD_ID AND " +
                  " QUALITYGRADE.QUALITYGRADE_ID = WORKORDERLINE.REQUESTEDGRADE_ID AND " +
                  " REASONCODE.REASONCODE_ID = WORKORDERLINE.REASONCODE_ID ");
          // filter parameters
          if (filterForPurchaseOrderLine) {
              // The filter reads only the directly joined line, so lines found only through
              // pol_slow_mov drop out when a filter is set.
              sqlStatement.append(" and PURCHASEORDERLINE.PURCHASEORDERLINE_ID = ? ");
          } else if (filterForPurchaseOrder) {
              sqlStatement.append(" and PURCHASEORDERLINE.PURCHASEORDERHEADER_ID = ? ");
          }
      }
      // Both forms share this ordering by product, size and finishing method code.
      sqlStatement.append(" order by PRODUCT.CODE, SDEF.CODE, FINISHINGMETHOD.CODE ");
      return sqlStatement.toString();
  }

  protected String getSelectAllForIssuePush(long stockTransferHeaderID){
    // Without a transfer header the six null columns keep the column count and positions the same.
    // The transfer header id placeholder comes before the work order id, so two values are bound,
    // otherwise one. The outstanding quantity is shipped minus accepted minus rejected, so 10
    // shipped, 6 accepted and 1 rejected gives 3.
    String sqlStatement = "select WORKORDERLINE_ID, WORKORDER.WORKORDER_ID, WORKORDERLINE.PRODUCT_LINK_ID,  WORKORDERLINE.SIZEDEFINITION_LINK_ID, WORKORDERLINE.FINISHINGMETHOD_ID,  WORKORDERLINE.REQUESTEDGRADE_ID, WORKORDERLINE.REASONCODE_ID,  WORKORDERLINE.QUANTITYORDERED,  WORKORDERLINE.COMPLETIONDATE,  WORKORDERLINE.CODEUNIQUELY,  WORKORDERLINE.INSTRUCTIONS,  WORKORDERLINE.QUANTITYFILLED,  WORKORDERLINE.QUANTITYPENDINGORDER,  WORKORDERLINE.QUANTITYCANCELLED, WORKORDERLINE.SYSTEMUSER_ID, WORKORDERLINE.TIMESTAMP,  PRODUCT.CODE, PRODUCT_DESC.DESCRIPTION,  SDEF.CODE, SIZEDEFINITION_DESC.DESCRIPTION,  FINISHINGMETHOD.CODE, FINISHINGMETHOD_DESC.DESCRIPTION,  QUALITYGRADE.CODE, QUALITYGRADE_DESC.DESCRIPTION,  REASONCODE.CODE, REASONCODE_DESC.DESCRIPTION,  QUALITYGRADE.PRIORITY, REASONCODE.INVENTORYTRIGGER  , PRODUCT.RECORDPASSIVESTOCK, PRODUCT.typeofmerchandise,(select sr.usegradecategorydefect from stockroom sr, workorder wo where sr.stockroom_id = wo.processingstockroom_id and wo.workorder_id=WORKORDERLINE.Workorder_Id)  , product.usegradecategorydefect "+
        ((stockTransferHeaderID > -1) ? (" ,STL.QTYACCEPTED, STL.QTYSHIPPED-STL.QTYACCEPTED-STL.QTYREJECTED, STL.STOCKTRANSFERLINE_ID, STL.UNIQUELYCODED, STL.QUALITYGRADE_ID, STL.CODE ") : (" , null, null, null, null, null, null ")) +
        " ,CUSTOMER.CUSTOMER_ID, CUSTOMER.MASTERACCOUNT_ID, CUSTOMER.DEBTOR_ID, CUSTOMER.COMMONCUSTOMER_ID, CUSTOMER.OTHERCUSTOMER_ID "+
        " from WORKORDERLINE ";
    sqlStatement += getCFsDescription("WORKORDERLINE.PRODUCT_LINK_ID", "PRODUCT");
    sqlStatement += getCFsDescription("WORKORDERLINE.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION");
    sqlStatement += getCFsDescription("WORKORDERLINE.FINISHINGMETHOD_ID", "FINISHINGMETHOD");
    sqlStatement += getCFsDescription("WORKORDERLINE.REQUESTEDGRADE_ID", "QUALITYGRADE");
    sqlStatement += getCFsDescription("WORKORDERLINE.REASONCODE_ID", "REASONCODE");
    // Any id of -1 or lower leaves out the transfer lines entirely. The id is only bound as a
    // placeholder and never written into the text.
    sqlStatement += (stockTransferHeaderID > -1) ?
			" LEFT OUTER JOIN "
			+ "( SELECT STL_IN.QTYACCEPTED, STL_IN.QTYSHIPPED, STL_IN.QTYREJECTED, STL_IN.STOCKTRANSFERLINE_ID, STL_IN.UNIQUELYCODED, STL_IN.QUALITYGRADE_ID, QG_IN.CODE, STL_IN.SIZEDEFINITION_LINK_ID, STL_IN.PRODUCT_LINK_ID, STL_IN.STOCKTRANSFERHEADER_ID "
			+ " FROM STOCKTRANSFERLINE STL_IN, QUALITYGRADE QG_IN "
			+ " WHERE STL_IN.QUALITYGRADE_ID = QG_IN.QUALITYGRADE_ID "
			+ " )STL ON "
			+ "  STL.STOCKTRANSFERHEADER_ID = ? "
			+ " AND STL.PRODUCT_LINK_ID=WORKORDERLINE.PRODUCT_LINK_ID "
			+ " AND STL.SIZEDEFINITION_LINK_ID=WORKORDERLINE.SIZEDEFINITION_LINK_ID " : " ";
    sqlStatement +=
			", PRODUCT, SIZEDEFINITION SDEF left outer join SIZEDEFINITION USDEF on (SDEF.UNFINISHEDSIZEDEFINITION_ID = USDEF.SIZEDEFINITION_ID) ";
			// The UNIQUELYCODED test in the where clause drops work order lines with no matching
			// transfer line, and DECODE gives null for any flag other than Y or N, so those lines
			// drop out as well.
			sqlStatement +=
			", FINISHINGMETHOD, QUALITYGRADE, REASONCODE, WORKORDER, CUSTOMER  "
			+ "where WORKORDERLINE.WORKORDER_ID = ? AND "
			+ " PRODUCT.PRODUCT_ID = WORKORDERLINE.PRODUCT_LINK_ID AND "
			+ " SDEF.SIZEDEFINITION_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID AND "
			+ " FINISHINGMETHOD.FINISHINGMETHOD_ID = WORKORDERLINE.FINISHINGMETHOD_ID AND "
			+ " QUALITYGRADE.QUALITYGRADE_ID = WORKORDERLINE.REQUESTEDGRADE_ID AND "
			+ " REASONCODE.REASONCODE_ID = WORKORDERLINE.REASONCODE_ID "
			+ " AND WORKORDER.WORKORDER_ID=WORKORDERLINE.WORKORDER_ID "
			+ " AND WORKORDER.CUSTOMER_LINK_ID=CUSTOMER.CUSTOMER_ID"
    + ((stockTransferHeaderID > -1) ? " AND STL.UNIQUELYCODED = DECODE (WORKORDERLINE.CODEUNIQUELY, 'Y', 2, 'N', 0) " : " ");

    sqlStatement += " order by PRODUCT.CODE, SDEF.CODE, FINISHINGMETHOD.CODE ";
    return sqlStatement;

  }
}
