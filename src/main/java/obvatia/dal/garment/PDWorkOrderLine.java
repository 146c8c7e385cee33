package obvatia.dal.garment;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.dal.PDPOChild;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductLink;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSizeDefinitionLink;
import obvatia.dal.product.IPDSupplier;
import org.springframework.stereotype.Repository;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WorkOrderLineModification;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import obvatia.bl.DescriptionObject;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.product.ProductSize;
import obvatia.exceptions.ExhaustedResultSetException;
import java.sql.Date;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseRequest;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.util.SelectionCriteria;
import obvatia.bl.garment.OrderPriority;
import obvatia.exceptions.NoDataFoundException;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.bl.customer.CustomerActivities;
import obvatia.util.ABSUtil;
import java.util.Iterator;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.HelperService;
import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.util.ExceptionHandler;


/**
 * Data access for WORKORDERLINE rows and their modification and purchase request link rows. The
 * insert, update and delete statements are handed to PDPOChild, and LOAD and LOCK_AND_GET_UPD_INFO
 * are set after that call.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine
{
	/**
	 * SQL Statement Strings
	 */

	private static final String LOAD_MODIFICATION = "select W.WORKORDERLINE_ID, W.MODIFICATION_ID, W.SEQUENCENUMBER, W.SYSTEMUSER_ID, W.TIMESTAMP, M.EXECUTEDBY" +
											" from WORKORDERLINEMODIFICATION W, MODIFICATION M" +
											" where W.WORKORDERLINE_ID = ? AND W.MODIFICATION_ID = M.MODIFICATION_ID";

	/**
	 * Five values in the listed order, with SEQUENCENUMBER third.
	 */
	private static final String ADD_MODIFICATION = "insert into WORKORDERLINEMODIFICATION(" +
											" WORKORDERLINE_ID, MODIFICATION_ID, SEQUENCENUMBER, " +
											"SYSTEMUSER_ID, TIMESTAMP)" +
											" values ("+getParams(5)+") ";
	/**
	 * Removes every modification row of the line at once, not a single modification.
	 */
	private static final String DELETE_MODIFICATION = "delete from WORKORDERLINEMODIFICATION where WORKORDERLINE_ID = ?";

	/**
	 * Seven values in the listed order. The row is keyed by its own id and points to one work
	 * order line.
	 */
	private static final String INSERT_WOLPR = "insert into WORKORDERLINEPURCHREQ "+
			"(WORKORDERLINEPURCHREQ_ID, WORKORDERLINE_ID, "+
			"PURCHASEREQUEST_ID, REQUESTEDSTOCK, "+
			"REQUESTEDDIRECTISSUE, SYSTEMUSER_ID, TIMESTAMP) "+
			"values ("+getParams(7)+") ";

	/**
	 * Same shape as INSERT_WOLPR, but the row hangs off a work order line emblem instead of the
	 * line itself.
	 */
	private static final String INSERT_WOLEPR = "insert into WORKORDERLINEEMBPURCHREQ "+
			"(WORKORDERLINEEMBPURCHREQ_ID, WORKORDERLINEEMBLEM_ID, "+
			"PURCHASEREQUEST_ID, REQUESTEDSTOCK, "+
			"REQUESTEDDIRECTISSUE, SYSTEMUSER_ID, TIMESTAMP) "+
			"values ("+getParams(7)+") ";

	private final String loadAllColumns;
	private final String loadAllFrom;
	private final String loadAllWhere;

			//---- transaction (data access object) dependencies ---------------------//

	private IPDProductLink pdProductLink;
	private IPDProduct pdProduct;
	private IPDSizeDefinitionLink pdSizeDefinitionLink;
	private IPDFinishingMethod pdFinishingMethod;
	private IPDReasonCode pdReasonCode;
	private IPDQualityGrade pdQualityGrade;

	private IPDModification pdModification;
	private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	private IPDCustomer pdCustomer;
	private IPDEmblemTemplate pdEmblemTemplate;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDEmployee pdEmployee;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	private IPDProductSize pdProductSize;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDSupplier pdSupplier;

	private GarmentService garmentService;
	private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
	private IPDStockRoomServicingBU pdStockRoomServicingBU;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDNonBusinessDay pdNonBusinessDay;


	public PDWorkOrderLine()
	{
		// The insert lists 47 columns, matching getParams(47). The update sets 46 of them in the
		// same order and binds WORKORDERLINE_ID last. Adding a column means changing the column
		// list, the placeholder count and the parameter binding together.
		super("insert into WORKORDERLINE" +
			" (WORKORDERLINE_ID, WORKORDER_ID,"+
			"PRODUCT_LINK_ID,SIZEDEFINITION_LINK_ID,"+
			"FINISHINGMETHOD_ID, REQUESTEDGRADE_ID,"+
			"REASONCODE_ID,QUANTITYORDERED,"+
			"COMPLETIONDATE,CODEUNIQUELY,"+
			"INSTRUCTIONS, QUANTITYFILLED,"+
			"QUANTITYPENDINGORDER,QUANTITYCANCELLED,"+
			"SYSTEMUSER_ID,TIMESTAMP,"+
			"PURCHASEORDERLINE_ID, EMBLEMTEMPLATE_ID, "+
			"Quantitypicked, ExpectedDate, QUANTITYSUBSTITUTE, salesprice, quantitytobecredited,quantityreturned, "+
			"sladeliverydate, WEARERGARMENTSBUDGETVALUE, DiscountPercentage,"+
			"SALESITEM,STARTSERVICE,TOBEMOUNTED,QUANTITYFIRSTDELIVERY,QUANTITYMOUNTED,RENTALQTYADJUSTMENT_ID, "+
			"SALESEMPLOYEE1_ID, SALESEMPLOYEE2_ID, REPLACEOPTION, OLDWEARERINVENTORY_ID, AVAILABILITY, "+
			"SALESPRICEORIGIN, MANUALPRICECHANGE, QUANTITYPHASEIN, PHASEINWEARERINVENTORY_ID, EXECUTEDBY, "+
			"DEFAULTSUPPLIER_ID, INITIALISSUED, PREWASH, INTERNALSHIPPINGDATE ) values ("+getParams(47)+")",

			"update WORKORDERLINE set "+
			"WORKORDER_ID= ?,"+
			"PRODUCT_LINK_ID= ?, "+
			"SIZEDEFINITION_LINK_ID= ?,"+
			"FINISHINGMETHOD_ID= ?,"+
			"REQUESTEDGRADE_ID= ?,"+
			"REASONCODE_ID= ?, "+
			"QUANTITYORDERED= ?,"+
			"COMPLETIONDATE= ?,"+
			"CODEUNIQUELY= ?,"+
			"INSTRUCTIONS= ?,"+
			"QUANTITYFILLED= ?, "+
			"QUANTITYPENDINGORDER= ?,"+
			"QUANTITYCANCELLED= ?,"+
			"SYSTEMUSER_ID= ?,"+
			"TIMESTAMP= ?, "+
			"PURCHASEORDERLINE_ID= ?,"+
			"EMBLEMTEMPLATE_ID= ?,"+
			"QUANTITYPICKED= ?, "+
			"EXPECTEDDATE = ? , "+
			"QUANTITYSUBSTITUTE = ?, "+
			"salesprice = ?, "+
			"quantitytobecredited = ? , "+
			"quantityreturned = ?, "+
			"sladeliverydate = ?, "+
			"WEARERGARMENTSBUDGETVALUE = ?, "+
			"DISCOUNTPERCENTAGE = ? ,"+
			"SALESITEM = ?, "+
			"STARTSERVICE = ? ,"+
			"TOBEMOUNTED = ?, "+
			"QUANTITYFIRSTDELIVERY = ?, "+
			"QUANTITYMOUNTED = ?, "+
			"RENTALQTYADJUSTMENT_ID = ?,    "+
			 "SALESEMPLOYEE1_ID = ? , "+
			 "SALESEMPLOYEE2_ID = ?, "+
			 "REPLACEOPTION = ?, "+
			 "OLDWEARERINVENTORY_ID = ?, "+
			 "AVAILABILITY = ?, "+
			 "SALESPRICEORIGIN = ?, "+
			 "MANUALPRICECHANGE = ?  , "+
			 "QUANTITYPHASEIN = ? , "+
			 "PHASEINWEARERINVENTORY_ID = ?, "+
			 "EXECUTEDBY = ?, "+
			 "DEFAULTSUPPLIER_ID = ?, "+
			 "INITIALISSUED = ?, "+
			 "PREWASH = ?, "+
			 "INTERNALSHIPPINGDATE = ? "+
			" where WORKORDERLINE_ID = ? ",

			"delete from WORKORDERLINE where WORKORDERLINE_ID=? ");
		// The column order here differs from the insert. expecteddate comes after sladeliverydate
		// rather than after quantitypicked, so index-based reads must follow this list and not the
		// insert's.
		this.LOAD = "select workorderline_id, workorder_id, product_link_id, sizedefinition_link_id, finishingmethod_id, requestedgrade_id "+
					"\t, reasoncode_id, quantityordered, completiondate, codeuniquely, instructions, quantityfilled "+
					"\t, quantitypendingorder, quantitycancelled, systemuser_id, timestamp, purchaseorderline_id, emblemtemplate_id "+
					"\t, quantitypicked, QUANTITYSUBSTITUTE, salesprice, quantitytobecredited, quantityreturned, sladeliverydate, expecteddate, wearergarmentsbudgetvalue, DiscountPercentage "+
					" , SALESITEM,STARTSERVICE,TOBEMOUNTED,QUANTITYFIRSTDELIVERY,QUANTITYMOUNTED,RENTALQTYADJUSTMENT_ID "+
					", SALESEMPLOYEE1_ID, SALESEMPLOYEE2_ID , REPLACEOPTION, OLDWEARERINVENTORY_ID, AVAILABILITY, "+
					"SALESPRICEORIGIN, MANUALPRICECHANGE, QUANTITYPHASEIN, PHASEINWEARERINVENTORY_ID, EXECUTEDBY, "+
					"DEFAULTSUPPLIER_ID , INITIALISSUED, PREWASH, INTERNALSHIPPINGDATE " +
					" from WORKORDERLINE where workorderline_id = ? ";

		// statement parts for loading all lines of one work order
		loadAllColumns = "select A.WORKORDERLINE_ID, A.WORKORDER_ID, A.PRODUCT_LINK_ID, A.SIZEDEFINITION_LINK_ID, "+
			" A.FINISHINGMETHOD_ID, A.REQUESTEDGRADE_ID, A.REASONCODE_ID, A.QUANTITYORDERED, A.COMPLETIONDATE, A.CODEUNIQUELY, "+
			" A.INSTRUCTIONS, A.QUANTITYFILLED, A.QUANTITYPENDINGORDER, A.QUANTITYCANCELLED, "+
			" A.SYSTEMUSER_ID, A.TIMESTAMP, A.PURCHASEORDERLINE_ID, A.EMBLEMTEMPLATE_ID, A.QUANTITYPICKED, A.QUANTITYSUBSTITUTE, A.salesprice, A.quantitytobecredited, A.quantityreturned, "+
			" B.ORIGIN, P.TYPEOFMERCHANDISE, P.RECORDPASSIVESTOCK, a.sladeliverydate, a.expecteddate , a.wearergarmentsbudgetvalue, A.DiscountPercentage "+
			" ,A.SALESITEM,A.STARTSERVICE,A.TOBEMOUNTED,A.QUANTITYFIRSTDELIVERY,A.QUANTITYMOUNTED,A.RENTALQTYADJUSTMENT_ID, "+
			 "P.USEGRADECATEGORYDEFECT, P.DELIVERFROMONPICKLISTRSC,P.DELIVERFROMONPICKLISTRSC_MO, P.DELIVERFROMONPICKLISTRSC_SN,  "+
			 "P.SHOWONPICKLISTRSC, A.SALESEMPLOYEE1_ID, E1.EMPLOYEENUMBER, E1.NAME,  "+
			 "A.SALESEMPLOYEE2_ID , E2.EMPLOYEENUMBER, E2.NAME, A.AVAILABILITY, A.SALESPRICEORIGIN, A.MANUALPRICECHANGE , QUANTITYPHASEIN, PHASEINWEARERINVENTORY_ID, "+
			 "A.EXECUTEDBY, DEFAULTSUPPLIER_ID, A.INITIALISSUED, A.PREWASH, A.INTERNALSHIPPINGDATE ";

		// The ANSI left joins keep lines with no matching product or sales employees, and those
		// columns then come back null. WORKORDER B is a plain comma join whose condition is only
		// in loadAllWhere, so this part must always be used with that where clause. Both employee
		// joins return EMPLOYEENUMBER and NAME, so those values can only be told apart by
		// position. QUANTITYPHASEIN, PHASEINWEARERINVENTORY_ID and DEFAULTSUPPLIER_ID are
		// unqualified in loadAllColumns and stay valid only while no joined table has a column of
		// the same name.
		loadAllFrom = " from WORKORDERLINE A left outer join PRODUCT P on A.PRODUCT_LINK_ID = P.PRODUCT_ID "+
			" left outer join employee e1 on e1.employee_id = a.salesemployee1_id "+
			" left  outer join employee e2 on e2.employee_id = a.salesemployee2_id, \tWORKORDER B " ;

		// The inner join to WORKORDER supplies B.ORIGIN.
		loadAllWhere= 	" where A.WORKORDER_ID= ? "+
			"AND A.WORKORDER_ID = B.WORKORDER_ID " ;

		// Reads only the user and timestamp columns that both the insert and the update write, for
		// one line by key.
		this.LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKORDERLINE where WORKORDERLINE_ID = ?";

	}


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

    @Override
    protected void actionsAfterCreate(Transaction trans, WorkOrderLine po) throws ServerArchipelException {
        // store workOrderLineModifications
        WorkOrderLine wo = po;
        storeAllModifications(trans, wo.getID(), wo.getAllWorkOrderLineModification());

        updateWorkOrderLineExecutedBy(trans, wo.getID());

        // A failure to update the work order's executed-by is swallowed. The line's own update
        // above and the steps below still run.
        try {
            garmentService.updateWorkOrderExecutedBy(trans, wo.getWorkOrder().getID());
        } catch (Exception e) {
            // failures here are ignored
        }

        // store emblems
        pdWorkOrderLineEmblem.storeAll(trans, wo.getID(), wo.getAllEmblems());

        // update Internal BU on WO when this is its only line
        if (hasInternalCalc() && (wo.getWorkOrder() != null)) {
            // The internal BU is set only when the work order now has exactly one line, counted in
            // this transaction, so only its first line decides it. Later lines leave it unchanged.
            if (wo.getWorkOrder().getOrigin() == 2 ||
                    wo.getWorkOrder().getOrigin() == 1) {

                int noLines = getNoWOLines(trans, wo.getWorkOrder().getID());
                if (noLines == 1) {
                    WorkOrder parentWO = getWorkOrderMinInfo(trans, wo.getWorkOrder().getID());
                    if (parentWO != null) {
                        BusinessUnit internalBU = pdCustomerActivities.
                                getInternalBUForProduct(
                                        trans,
                                        parentWO.getCustomer().getID(),
                                        wo.getProduct().getID(),
                                        parentWO.getBusinessUnit().getID());
                        // A BU counts as missing when it is null or has ID 0. The lookup is tried
                        // for the work order's own BU first, then with -1 in its place, and last
                        // falls back to the session's current BU.
                        if (internalBU == null || internalBU.getID() == 0) {
                            internalBU = pdCustomerActivities.
                                    getInternalBUForProduct(
                                            trans,
                                            parentWO.getCustomer().getID(),
                                            wo.getProduct().getID(),
                                            -1L);
                        }
                        if (internalBU == null || internalBU.getID() == 0) {
                            internalBU = getSession().getCurrentBusinessUnit();
                        }
                        updateWorkOrderInternalBU(trans, wo.getWorkOrder().getID(), internalBU.getID());
                    }
                }
            }
        }

        // update Invoice BU on WO if origin = trade
        if (hasTrade() && (wo.getWorkOrder() != null)) {
            if (wo.getWorkOrder().getOrigin() == 4) {
                int noLines = getNoWOLines(trans, wo.getWorkOrder().getID());
                if (noLines == 1) {
                    WorkOrder parentWO = getWorkOrderMinInfo(trans, wo.getWorkOrder().getID());
                    if (parentWO != null) {
                        long invoiceBU;

                        invoiceBU = pdCustomerActivities.
                                getInvoiceBUForCustProduct(
                                        trans,
                                        parentWO.getCustomer().getID(),
                                        wo.getProduct().getID(),
                                        parentWO.getBusinessUnit().getID()
                                );
                        // An ID of 0 or below counts as not found. The lookup falls back from
                        // customer product for the work order's BU, to customer product, then to
                        // the session's current BU.
                        if (invoiceBU <= 0) {
                            invoiceBU = pdCustomerActivities.
                                    getInvoiceBUForProduct(
                                            trans,
                                            parentWO.getCustomer().getID(),
                                            wo.getProduct().getID()
                                    );
                        }
                        if (invoiceBU <= 0) {
                            invoiceBU = getSession().getCurrentBusinessUnit().getID();
                        }
                        updateWorkOrderInvoiceBU(trans, wo.getWorkOrder().getID(), invoiceBU);
                    }
                }
            }
        }
    }

    @Override
    protected void actionsAfterStore(Transaction trans, WorkOrderLine po) throws ServerArchipelException {
        // Every store re-runs all create steps, so modifications, executed-by, emblems and the BU
        // updates are written again each time.
        actionsAfterCreate(trans, po);
    }

    @Override
    public ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException {
        // Each shorter overload passes false for the flags it omits.
        return loadAll(trans, parentID, false, false);
    }

    @Override
    public ArrayList loadAll(Transaction trans, long parentID, boolean loadProductInfo) throws ServerArchipelException {
        return loadAll(trans, parentID, loadProductInfo, false);
    }

    @Override
    public ArrayList loadAll(Transaction trans, long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo) throws ServerArchipelException {
        return loadAll(trans, parentID, loadProductInfo, loadFulfillmentGroupInfo, false);
    }

    public ArrayList loadAll(Transaction trans, long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo, boolean forSales) throws ServerArchipelException {
        return loadAll(trans, parentID, loadProductInfo, loadFulfillmentGroupInfo, forSales, false);
    }

    @SuppressWarnings({"unchecked", "static-access"})
    @Override
    public ArrayList loadAll(Transaction trans, long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo, boolean forSales, boolean loadEmblems) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList al = null;

        int settingEmblemsOnSalesNote = 0;

        try {
            // If the setting cannot be read, it stays 0 and the sales columns are not loaded.
            settingEmblemsOnSalesNote = AppServer.getIntSettingValue("EMBLEMSONSALESNOTE");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        try {
            String sql = "";
            // A plant-level fulfillment group overrides the product's own value. The second column
            // counts the line's emblems, and any count above 0 later marks the line as direct
            // embroidery.
            String loadAllColumnsFulfill = ", nvl( FULFILL.FULFILLMENTGROUP, P.FULFILLMENTGROUP ) "
                    + " , (SELECT COUNT(*) "
                    + " FROM WORKORDERLINEEMBLEM WOLE "
                    + " WHERE WOLE.WORKORDERLINE_ID = A.WORKORDERLINE_ID "
                    + ")";
            // The (+) outer join keeps the business unit row even when its plant has no settings
            // for a product. The FULFILL columns are then NULL and nvl falls back to the product.
            String loadAllFromFulfill = "   from WORKORDERLINE A" +
                    "   left outer join PRODUCT P on A.PRODUCT_LINK_ID = P.PRODUCT_ID" +
                    "   left outer join employee e1 on e1.employee_id = a.salesemployee1_id" +
                    "   left outer join employee e2 on e2.employee_id = a.salesemployee2_id" +
                    "   left outer join" +
                    "   ( SELECT BU.BUSINESSUNIT_ID, PPS_1.PRODUCT_ID, PPS_1.FULFILLMENTGROUP" +
                    "     FROM BUSINESSUNIT" +
                    "         BU," +
                    "          PLANTPRODUCTSETTINGS PPS_1" +
                    "    WHERE PPS_1.PLANT_ID(+) = BU.PLANT_ID" +
                    "    AND BU.BUSINESSUNIT_ID = ? )" +
                    "    FULFILL on a.PRODUCT_LINK_ID = FULFILL.PRODUCT_ID," +
                    "   WORKORDER B ";


            // Line amount is the discounted unit price rounded to the currency's decimals, times
            // the open quantity. For example, price 20.00, discount 10 and 2 decimals give 18.00;
            // with 5 ordered and 1 cancelled, that is 18.00 * 4 = 72.00. Emblem prices use the
            // line's discount and count only emblems with both a product and a size.
            String loadAllColumnsForSales = ", (ROUND(A.SALESPRICE * (100 - A.DISCOUNTPERCENTAGE) / 100,\n" +
                    "              CR.DECIMALS) * (A.QUANTITYORDERED - A.QUANTITYCANCELLED)),\n" +
                    "       (SELECT SUM(ROUND(WOLE.SALESPRICE * (100 - A.DISCOUNTPERCENTAGE) / 100,\n" +
                    "                         CR.DECIMALS) * WOLE.QTYREQUESTED)\n" +
                    "          FROM WORKORDERLINEEMBLEM WOLE\n" +
                    "         WHERE WOLE.WORKORDERLINE_ID = A.WORKORDERLINE_ID\n" +
                    "           AND WOLE.PRODUCT_ID IS NOT NULL\n" +
                    "           AND WOLE.SIZEDEFINITION_ID IS NOT NULL)"
            ;

            // This join refers to alias B, so it must follow a FROM clause that already defines
            // WORKORDER B.
            String loadAllFromSales = " " +
                    "LEFT OUTER JOIN(CUSTOMER\n" +
                    "  JOIN CURRENCY CR\n" +
                    "    ON CR.CURRENCY_ID = CUSTOMER.CURRENCY_ID)" +
                    " ON B.CUSTOMER_LINK_ID = CUSTOMER.CUSTOMER_ID" +
                    "";

            // The fulfillment branch takes precedence: when loadFulfillmentGroupInfo is true, the
            // sales columns are not selected, whatever forSales and the setting say. The extra
            // columns of either branch come after loadAllColumns and are read last, in the order
            // they are appended here.
            if (loadFulfillmentGroupInfo) {
                sql = loadAllColumns + loadAllColumnsFulfill + loadAllFromFulfill + loadAllWhere;
            } else if (forSales && (settingEmblemsOnSalesNote == 1)) {
                sql = loadAllColumns + loadAllColumnsForSales + loadAllFrom + loadAllFromSales + loadAllWhere;
            } else {
                sql = loadAllColumns + loadAllFrom + loadAllWhere;
            }
            stmtLoadAll = con.prepareStatement(sql);
            int index = 1;
            // The fulfillment FROM holds a placeholder for the business unit inside the FULFILL
            // subquery. It comes before the parent-ID placeholder in the text, so it must be bound
            // first.
            if (loadFulfillmentGroupInfo) {
                stmtLoadAll.setLong(index++, getSession().getCurrentBusinessUnit().getID());
            }
            stmtLoadAll.setLong(index++, parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList();
            while (rs.next()) {
                // Each read must follow the SELECT column order exactly. Inserting or moving a
                // read shifts every later column.
                int idx = 1;

                long id = rs.getLong(idx++);
                WorkOrderLine workorderline = new WorkOrderLine(id);

                long workOrderID = rs.getLong(idx++);
                if (rs.wasNull()) {
                    workorderline.setWorkOrder(null);
                } else {
                    workorderline.setWorkOrder(new WorkOrder(workOrderID));
                }

                workorderline.setProduct(new Product(rs.getLong(idx++)));
                workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));

                long finishingMethodID = rs.getLong(idx++);
                if (rs.wasNull()) {
                    workorderline.setFinishingMethod(null);
                } else {
                    workorderline.setFinishingMethod(new FinishingMethod(finishingMethodID));
                }

                workorderline.setRequestedGrade(new QualityGrade(rs.getLong(idx++)));

                long reasonCodeID = rs.getLong(idx++);
                if (rs.wasNull()) {
                    workorderline.setReasonCode(null);
                } else {
                    workorderline.setReasonCode(new ReasonCode(reasonCodeID));
                }

                workorderline.setQuantityOrdered(rs.getInt(idx++));
                workorderline.setCompletionDate(rs.getDate(idx++));
                workorderline.setCodeUniquely("Y".equals(rs.getString(idx++)));
                workorderline.setInstructions(rs.getString(idx++));
                workorderline.setQuantityFilled(rs.getInt(idx++));
                workorderline.setQuantityPendingOrder(rs.getInt(idx++));
                workorderline.setQuantityCancelled(rs.getInt(idx++));
                workorderline.setSystemUserID(rs.getLong(idx++));
                workorderline.setTimestamp(rs.getTimestamp(idx++));

                long purchaseOrderLineID = rs.getLong(idx++);
                if (rs.wasNull()) {
                    workorderline.setPurchaseOrderLine(null);
                } else {
                    workorderline.setPurchaseOrderLine(new PurchaseOrderLine(purchaseOrderLineID));
                }

                long emblemTemplateID = rs.getLong(idx++);
                if (rs.wasNull()) {
                    workorderline.setEmblemTemplate(null);
                } else {
                    workorderline.setEmblemTemplate(new EmblemTemplate(emblemTemplateID));
                }

                workorderline.setQuantityPicked(rs.getInt(idx++));
                workorderline.setQuantitySubstitute(rs.getInt(idx++));
                workorderline.setSalesPrice(rs.getDouble(idx++));
                workorderline.setQuantityToBeCredited(rs.getInt(idx++));
                workorderline.setQuantityReturned(rs.getInt(idx++));

                workorderline.getWorkOrder().setOrigin(rs.getInt(idx++));
                workorderline.getProduct().setTypeOfMerchandise(rs.getInt(idx++));
                workorderline.getProduct().setRecordPassiveStock("Y".equals(rs.getString(idx++)));

                workorderline.setSLADeliveryDate(rs.getDate(idx++));
                workorderline.setExpectedDate(rs.getDate(idx++));
                workorderline.setWearerGarmentBudgetValue(rs.getInt(idx++));
                workorderline.setDiscount(rs.getDouble(idx++));

                workorderline.setSalesItem("Y".equals(rs.getString(idx++)));
                workorderline.setStartService("Y".equals(rs.getString(idx++)));

                workorderline.setToBeMounted("Y".equals(rs.getString(idx++)));
                workorderline.setQtyFirstDelivery(rs.getInt(idx++));
                workorderline.setQtyMounted(rs.getInt(idx++));

                long rentID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    workorderline.setRentalQuantityAdjustment(new RentalQuantityAdjustment(rentID));
                }

                if (loadProductInfo) {
                    pdProduct.loadInfo(trans, workorderline.getProduct());
                }
                workorderline.getProduct().setUseGradeCategoryDefect(rs.getString(idx++).equals("Y"));
                workorderline.getProduct().setDeliverFromOnPickListRSC(rs.getInt(idx++));
                workorderline.getProduct().setDeliverFromOnPickListRSCMO(rs.getInt(idx++));
                workorderline.getProduct().setDeliverFromOnPickListRSCSN(rs.getInt(idx++));
                workorderline.getProduct().setShowOnPickListRsc(rs.getString(idx++).equalsIgnoreCase("Y"));

                // sales employees: id, number and name each; skip number and name when the id is null
                long salesEmplID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    workorderline.setSalesEmployee1(new Employee(salesEmplID));
                    workorderline.getSalesEmployee1().setEmployeeNumber(rs.getLong(idx++));
                    workorderline.getSalesEmployee1().setName(rs.getString(idx++));
                } else {
                    // Both skips keep idx aligned with the employee number and name columns, which
                    // are still in the row when the ID is NULL.
                    idx++;
                    idx++;
                }

                salesEmplID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    workorderline.setSalesEmployee2(new Employee(salesEmplID));
                    workorderline.getSalesEmployee2().setEmployeeNumber(rs.getLong(idx++));
                    workorderline.getSalesEmployee2().setName(rs.getString(idx++));
                } else {
                    idx++;
                    idx++;
                }

                // load modifications
                workorderline.setAllWorkOrderLineModification(loadAllModifications(trans, workorderline.getID()));

                // load product link
                ProductLink pl = new ProductLink(workorderline.getProduct().getID());
                pdProductLink.loadInfo(trans, pl);
                workorderline.getProduct().setCode(pl.getCode());
                workorderline.getProduct().setAllDescriptions(pl.getAllDescriptions());

                // load size definition link
                SizeDefinitionLink sl = new SizeDefinitionLink(workorderline.getSizeDefinition().getID());
                pdSizeDefinitionLink.loadInfo(trans, sl);
                workorderline.getSizeDefinition().setCode(sl.getCode());
                workorderline.getSizeDefinition().setAllDescriptions(sl.getAllDescriptions());

                // load finishing method
                pdFinishingMethod.loadInfo(trans, workorderline.getFinishingMethod());

                // load quality grade
                pdQualityGrade.loadInfo(trans, workorderline.getRequestedGrade());

                // load reason code
                pdReasonCode.loadInfo(trans, workorderline.getReasonCode());

                // load all stock rooms
                workorderline.setAllStockRooms(loadStockrooms(trans, id));

                // load emblem template
                if (workorderline.getEmblemTemplate() != null) {
                    pdEmblemTemplate.loadInfo(trans, workorderline.getEmblemTemplate());
                }
                // load availability
                workorderline.setAvailability(rs.getInt(idx++));

                // load sales price origin
                workorderline.setSalesPriceOrigin(rs.getInt(idx++));
                workorderline.setManualPriceChange(rs.getInt(idx++));

                workorderline.setQuantityPhaseIn(rs.getInt(idx++));
                long idPhaseInWearerInventory = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    workorderline.setPhaseInWearerInventory(new WearerInventory(idPhaseInWearerInventory));
                }

                workorderline.setExecutedBy(rs.getInt(idx++));

                // default supplier for line
                int supplier_id = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    Supplier supplier = new Supplier(supplier_id);
                    pdSupplier.loadInfo(trans, supplier);
                    workorderline.setDefaultSupplier(supplier);
                }
                workorderline.setInitialIssued(rs.getInt(idx++));
                workorderline.setPrewash(rs.getInt(idx++));

                workorderline.setInternalShippingDate(rs.getDate(idx++));

                if (forSales && (settingEmblemsOnSalesNote == 1)) {
                    // The emblem SUM is NULL when no emblem matches, and getDouble returns 0 for
                    // NULL, so the net amount then equals the line amount.
                    double totalAmount = rs.getDouble(idx++);
                    double totalEmblemAmount = rs.getDouble(idx++);
                    double totalNetAmount = totalAmount + totalEmblemAmount;
                    workorderline.setTotalNetAmount(totalNetAmount);
                }
                if (loadFulfillmentGroupInfo) {
                    int fulfill = rs.getInt(idx++);
                    // A NULL fulfillment group stays null instead of becoming 0.
                    if (!rs.wasNull()) {
                        workorderline.setFulfillmentGroup(fulfill);
                    } else {
                        workorderline.setFulfillmentGroup(null);
                    }

                    workorderline.setDirectEmbroidery(rs.getInt(idx++) > 0);
                }

                if (loadEmblems)
                    workorderline.setAllEmblems(pdWorkOrderLineEmblem.loadAll(workorderline.getID()));

                al.add(workorderline);
            }
        } catch (Exception e) {
            // If handle returns, al is null when the failure came before the list was created.
            // Otherwise it holds the rows read so far.
            ExceptionHandlerServer.handle(e);
        } finally {
            // The result set is closed before its statement. Both are null-checked because
            // preparing or executing may have failed.
            try {
                if (rs != null)
                    rs.close();
                if (stmtLoadAll != null)
                    stmtLoadAll.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }
	
	@Override
	public void load( Transaction trans, WorkOrderLine po) throws ServerArchipelException 
    {
		// The connection belongs to the transaction and is not closed here; only the result set
		// and statement are.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = trans.getConnection();
			stmt = conn.prepareStatement( LOAD );
			WorkOrderLine workorderline = po;
			stmt.setLong( 1, workorderline.getID() );
			rs = stmt.executeQuery();
			// A missing row is turned into NO_DATA_FOUND and passed to the server exception
			// handler like any other SQL error.
			if( !rs.next() )
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			long workOrderID = rs.getLong(2);
			if( rs.wasNull() )
				workorderline.setWorkOrder( null );
			else
				workorderline.setWorkOrder( new WorkOrder( workOrderID ) );
			workorderline.setProduct( new Product( rs.getLong(3) ) );
			pdProduct.loadInfo( trans, workorderline.getProduct() );
			workorderline.setSizeDefinition( new SizeDefinition( rs.getLong(4) ) );
			// The size's code and descriptions are read through a SizeDefinitionLink with the same
			// ID, then copied onto the size definition.
			SizeDefinitionLink sizeDefinitionLink = new SizeDefinitionLink( workorderline.getSizeDefinition().getID() );
			pdSizeDefinitionLink.loadInfo( trans, sizeDefinitionLink );
			workorderline.getSizeDefinition().setCode( sizeDefinitionLink.getCode() );
			workorderline.getSizeDefinition().setAllDescriptions( sizeDefinitionLink.getAllDescriptions() );
			workorderline.setFinishingMethod( new FinishingMethod( rs.getLong(5) ) );
			pdFinishingMethod.loadInfo( trans, workorderline.getFinishingMethod() );
			workorderline.setRequestedGrade( new QualityGrade( rs.getLong(6) ) );
			pdQualityGrade.loadInfo( trans, workorderline.getRequestedGrade() );
			long reasonCodeID = rs.getLong(7);
			if( rs.wasNull() )
				workorderline.setReasonCode( null );
			else
				workorderline.setReasonCode( new ReasonCode( reasonCodeID ) );
			pdReasonCode.loadInfo( trans, workorderline.getReasonCode() );			
			workorderline.setQuantityOrdered( rs.getInt(8) );
			workorderline.setCompletionDate( rs.getDate(9) );
			// Only the exact string "Y" gives true; "N", null or any other value gives false.
			// createOrStore writes back only "Y" or "N".
			workorderline.setCodeUniquely( "Y".equals( rs.getString(10) ) );
			workorderline.setInstructions( rs.getString(11) );
			workorderline.setQuantityFilled( rs.getInt(12) );
			workorderline.setQuantityPendingOrder( rs.getInt(13) );
			workorderline.setQuantityCancelled( rs.getInt(14) );
			workorderline.setSystemUserID( rs.getLong(15) );
			workorderline.setTimestamp( rs.getTimestamp(16) );
			long purchaseOrderLineID = rs.getLong(17);
			if( rs.wasNull() )
				workorderline.setPurchaseOrderLine( null );
			else
				workorderline.setPurchaseOrderLine( new PurchaseOrderLine( purchaseOrderLineID ) );
			long emblemTemplateID = rs.getLong(18);
			if( rs.wasNull() )
				workorderline.setEmblemTemplate( null );
			else
				workorderline.setEmblemTemplate( new EmblemTemplate( emblemTemplateID ) );
			workorderline.setQuantityPicked( rs.getInt(19) );
			workorderline.setQuantitySubstitute( rs.getInt(20) );
			workorderline.setSalesPrice( rs.getDouble(21) );
			workorderline.setQuantityToBeCredited( rs.getInt(22) );
			workorderline.setQuantityReturned( rs.getInt(23) );
			workorderline.setSLADeliveryDate( rs.getDate(24) );
			workorderline.setExpectedDate( rs.getDate(25) );
			// These nested loads run extra queries on the same transaction while this result set
			// is still open.
			workorderline.setAllWorkOrderLineModification( loadAllModifications( trans, workorderline.getID()) );
			workorderline.setAllEmblems( pdWorkOrderLineEmblem.loadAll(trans, workorderline.getID()) );
			workorderline.setFromPLPC( isWorkOrderLineFromPLPC( trans, workorderline.getID()) ); 
			workorderline.setWearerGarmentBudgetValue(rs.getInt(26));
			workorderline.setDiscount(rs.getDouble(27));
			workorderline.setSalesItem("Y".equals(rs.getString(28)));
			workorderline.setStartService("Y".equals(rs.getString(29)));
			workorderline.setToBeMounted("Y".equals(rs.getString(30)));
			workorderline.setQtyFirstDelivery(rs.getInt(31));
			workorderline.setQtyMounted(rs.getInt(32));
			long rentID = rs.getLong(33);
			// From here on, a null column leaves the field as it was, instead of setting it to
			// null as the earlier references do. An object loaded twice keeps its old value for
			// these fields.
			if( !rs.wasNull() ) workorderline.setRentalQuantityAdjustment(new RentalQuantityAdjustment(rentID));
			long emplID = rs.getLong(34);
			if( !rs.wasNull() ){
				workorderline.setSalesEmployee1(new Employee(emplID));
				pdEmployee.loadInfo(trans, workorderline.getSalesEmployee1());
			}
			emplID = rs.getLong(35);
			if( !rs.wasNull() ){
				workorderline.setSalesEmployee2(new Employee(emplID));
				pdEmployee.loadInfo(trans, workorderline.getSalesEmployee2());
			}
			workorderline.setReplaceOption(rs.getInt(36));
			long oldWearerInventoryID = rs.getLong(37);
			if( !rs.wasNull() )
				workorderline.setOldWearerInventory(new WearerInventory(oldWearerInventoryID));
			workorderline.setAvailability(rs.getInt(38));
			workorderline.setSalesPriceOrigin(rs.getInt(39));
			workorderline.setManualPriceChange(rs.getInt(40));
			workorderline.setQuantityPhaseIn(rs.getInt(41));
			long idPhaseInWearerInventory = rs.getLong(42);
			if( !rs.wasNull() )
				workorderline.setPhaseInWearerInventory(new WearerInventory(idPhaseInWearerInventory));
			workorderline.setExecutedBy(rs.getInt(43));
			// The supplier ID is read as an int, while createOrStore writes it with setLong.
			int supplierID = rs.getInt(44);
			if(!rs.wasNull()) {
				Supplier supplier = new Supplier(supplierID);
				pdSupplier.loadInfo(trans, supplier);
				workorderline.setDefaultSupplier(supplier);
			}
			workorderline.setInitialIssued(rs.getInt(45));
			workorderline.setPrewash(rs.getInt(46));
			workorderline.setInternalShippingDate(rs.getDate(47));
			
			// Quantity reserved
			workorderline.setQtyReserved(pdWorkOrderLineReservation.getQuantityReservedPerWOL(trans, workorderline.getID()));
		}
		catch( SQLException ex )
		{ ExceptionHandlerServer.handle( ex ); }
		finally
		{
			// Close errors go through the same handler as query errors.
			try
			{
				if( rs != null ) rs.close();
				if( stmt != null ) stmt.close();
			}
			catch( Exception ex )
			{ ExceptionHandlerServer.handle( ex ); }
		}
    }

	/**
	 * Binds every column by position for an insert or an update of one work order line. On create
	 * the new ID takes the first slot; on store the line's own ID takes the last slot, after all
	 * data columns. Adding, removing or reordering a setter shifts every later parameter.
	 */
	public long createOrStore( PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation ) throws SQLException
	{
		long id = 0;
		int index = 1;
		WorkOrderLine workorderline = (WorkOrderLine)po;
		if( createOperation )
		{
			try
			{ id = getTableNextID( stmt.getConnection(), "WORKORDERLINE" ); }
			catch( Exception ex )
			{
				// Any failure to get the next ID becomes a plain SQLException with the localized
				// message; the original exception is not attached.
				throw new SQLException( getResourceBundle().getString("msgFail_to_get_nextID") );
			}
			stmt.setLong( index++, id );
			// The new ID is put on the object before the insert runs, so the object carries it
			// even when executeUpdate throws.
			po.setID(id);
		}
		stmt.setLong( index++, parentID );
		stmt.setLong( index++, workorderline.getProduct().getID() );
		stmt.setLong( index++, workorderline.getSizeDefinition().getID() );
		stmt.setLong( index++, workorderline.getFinishingMethod().getID() );
		stmt.setLong( index++, workorderline.getRequestedGrade().getID() );
		if( workorderline.getReasonCode() == null )
			stmt.setNull( index++, Types.NUMERIC );
		else
			stmt.setLong( index++, workorderline.getReasonCode().getID() );
		stmt.setInt( index++, workorderline.getQuantityOrdered() );
		stmt.setDate( index++, workorderline.getCompletionDate() );
		stmt.setString( index++, workorderline.isCodeUniquely() ? "Y" : "N" );
		stmt.setString( index++, workorderline.getInstructions() );
		stmt.setInt( index++, workorderline.getQuantityFilled() );
		stmt.setInt( index++, workorderline.getQuantityPendingOrder() );
		stmt.setInt( index++, workorderline.getQuantityCancelled() );
		stmt.setLong( index++, sysUserID );
		// The timestamp is always the current server time, never the value held on the object. The
		// user ID likewise comes from the caller, not from the line.
		stmt.setTimestamp( index++, new java.sql.Timestamp( System.currentTimeMillis() ) );
		if( workorderline.getPurchaseOrderLine() == null )
			stmt.setNull( index++, Types.NUMERIC );
		else
			stmt.setLong( index++, workorderline.getPurchaseOrderLine().getID() );
		if( workorderline.getEmblemTemplate() == null )
			stmt.setNull( index++, Types.NUMERIC );
		else
			stmt.setLong( index++, workorderline.getEmblemTemplate().getID() );
		stmt.setInt( index++, workorderline.getQuantityPicked() );
		// The expected date is bound here, right after quantity picked, although load reads it at
		// column 25. The bind order follows the prepared statement, not the LOAD column order.
		stmt.setDate( index++, workorderline.getExpectedDate() );
		stmt.setInt( index++, workorderline.getQuantitySubstitute() );
		stmt.setDouble( index++, workorderline.getSalesPrice() );
		stmt.setInt( index++, workorderline.getQuantityToBeCredited() );
		stmt.setInt( index++, workorderline.getQuantityReturned() );
		stmt.setDate( index++, workorderline.getSLADeliveryDate() );
		stmt.setInt( index++, workorderline.getWearerGarmentBudgetValue() );
		stmt.setDouble( index++, workorderline.getDiscount() );
		stmt.setString( index++, workorderline.isSalesItem() ? "Y" : "N" );
		stmt.setString( index++, workorderline.isStartService() ? "Y" : "N" );
		stmt.setString( index++, workorderline.isToBeMounted() ? "Y" : "N" );
		stmt.setInt( index++, workorderline.getQtyFirstDelivery() );
		stmt.setInt( index++, workorderline.getQtyMounted() );
		if( workorderline.getRentalQuantityAdjustment() == null )
			stmt.setNull( index++, Types.NUMERIC );
		else
			stmt.setLong( index++, workorderline.getRentalQuantityAdjustment().getID() );
		if( workorderline.getSalesEmployee1() != null )
			stmt.setLong( index++, workorderline.getSalesEmployee1().getID() );
		else 
			stmt.setNull( index++, Types.NUMERIC );
		if( workorderline.getSalesEmployee2() != null )
			stmt.setLong( index++, workorderline.getSalesEmployee2().getID() );
		else
			stmt.setNull( index++, Types.NUMERIC );
		stmt.setLong( index++, workorderline.getReplaceOption());
		if( workorderline.getOldWearerInventory() != null )
			stmt.setLong( index++, workorderline.getOldWearerInventory().getID() );
		else
			stmt.setNull( index++, Types.NUMERIC );
		stmt.setInt(index++,workorderline.getAvailability());
		stmt.setInt(index++,workorderline.getSalesPriceOrigin());
		stmt.setInt(index++,workorderline.getManualPriceChange());
		stmt.setInt(index++,workorderline.getQuantityPhaseIn());
		if( workorderline.getPhaseInWearerInventory() != null )
			stmt.setLong(index++,workorderline.getPhaseInWearerInventory().getID());
		else
			stmt.setNull( index++, Types.NUMERIC );
		stmt.setInt(index++,workorderline.getExecutedBy());
		
		if( workorderline.getDefaultSupplier() != null ){
			stmt.setLong( index++, workorderline.getDefaultSupplier().getID() );
		} else {
			stmt.setNull(index++, Types.NUMERIC );
		}

		stmt.setInt(index++, workorderline.getInitialIssued());
		stmt.setInt(index++, workorderline.getPrewash());

		stmt.setDate( index++, workorderline.getInternalShippingDate() );
		if( !createOperation )
			stmt.setLong( index++, po.getID() );
		
		int rows = stmt.executeUpdate();
		// Only store checks the row count: zero rows updated raises NO_DATA_FOUND. On create the
		// count is not checked, and the method returns 0 for store.
		if( !createOperation && rows == 0 )
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt,
			long parentID, WorkOrderLine po, long sysUserID) throws SQLException {
		// Returns the newly generated line ID.
		return createOrStore( stmt, parentID, po, sysUserID, true );
	}

	@Override	
	public void store( PreparedStatement stmt, long parentID, WorkOrderLine po, long sysUserID ) throws SQLException
	{ createOrStore( stmt, parentID, po, sysUserID, false ); }

	public long getParentID( PersistentObject po )
	{
		WorkOrderLine workorderline = (WorkOrderLine)po;
		// This requires a work order on the line. load sets it to null when the column is null,
		// and this call then fails.
		return workorderline.getWorkOrder().getID();
	}
	
	public String getErrorMessage( PersistentObject po )
	{
		WorkOrderLine workorderline = (WorkOrderLine)po;
		return workorderline.toString();
	}   
	
	/**
	 * Loads all WorkOrderLineModifications for a specified workorderline
	 * @param trans
	 * @param workOrderLineID
	 * @return ArrayList of WorkOrderLineModification
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList loadAllModifications( Transaction trans, long workOrderLineID ) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		try
		{
			// The inner join drops modification rows whose MODIFICATION_ID has no match in
			// MODIFICATION. There is no ORDER BY, so the list order is up to the database.
			stmtLoadAll = con.prepareStatement( "select W.WORKORDERLINE_ID, W.MODIFICATION_ID, W.SEQUENCENUMBER, W.SYSTEMUSER_ID, W.TIMESTAMP, M.EXECUTEDBY " + 
												"from WORKORDERLINEMODIFICATION W, MODIFICATION M " +
												"where W.WORKORDERLINE_ID = ? AND W.MODIFICATION_ID = M.MODIFICATION_ID");
			stmtLoadAll.setLong( 1, workOrderLineID );
			rs = stmtLoadAll.executeQuery();
			ArrayList all = new ArrayList();			
			while( rs.next() )
			{
				// The row's modification ID builds the object, and loadInfo fills in the
				// modification details. The per-line sequence, user and timestamp are then taken
				// from this row; column 1 is not read.
				WorkOrderLineModification workOrderLineModification = new WorkOrderLineModification( rs.getLong(2) );
				pdModification.loadInfo(trans, workOrderLineModification);
				workOrderLineModification.setSequenceNumber( rs.getShort(3) );
				workOrderLineModification.setSystemUserID( rs.getLong(4) );
				workOrderLineModification.setTimestamp( rs.getTimestamp(5) );
				workOrderLineModification.setExecutedBy(rs.getInt(6));
				all.add( workOrderLineModification );
			}
			return all;
		}
		catch( Exception sqle )
		{
			ExceptionHandlerServer.handle( sqle );
			// If the handler returns instead of throwing, callers get null rather than a list. No
			// matching rows gives an empty list.
			return null;
		}
		finally
		{
			try
			{
				if( rs != null ) rs.close();
				if( stmtLoadAll != null ) stmtLoadAll.close();
			}
			catch( SQLException sqle )
			{ ExceptionHandlerServer.handleWithLogOnly( sqle, "" ); }
		}
	}
	
	/**
	 * Creates a workOrderLineModification with the given keys
	 * @param trans
	 * @param workOrderLineId
	 * @param sequenceNumber
	 * @param modificationId
	 * @throws ServerArchipelException
	 */
    public void createWorkOrderLineModification(Transaction trans, long workOrderLineId, short sequenceNumber, long modificationId) 
       throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = ADD_MODIFICATION;
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(  idx++, workOrderLineId); // WORKORDERLINE_ID
            stmt.setLong(  idx++, modificationId); // MODIFICATION_ID
            stmt.setShort( idx++, sequenceNumber); // SEQUENCENUMBER
            stmt.setLong(  idx++, trans.getSysUserID()); // SYSTEMUSER_ID
            // The user and time are taken from the transaction and the clock, not from any
            // existing modification object.
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis())); // TIMESTAMP                    
            stmt.execute();
        }
        catch (Exception sqle) {
            ExceptionHandlerServer.handle (sqle);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException sqle) {
                ExceptionHandlerServer.handleWithLogOnly(sqle, "");
            }            
        }             
    }
    /**
     * Updates the workOrderLineModification with the given keys
     * @param trans
     * @param workOrderLineId
     * @param sequenceNumber
     * @param modificationId
     * @throws ServerArchipelException
     */
    public void updateWorkOrderLineModification(Transaction trans, long workOrderLineId, short sequenceNumber, long modificationId) 
        throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        try {
            // The row is found by line ID plus sequence number, and only the modification, user
            // and timestamp change. The row count is not checked, so a missing row changes nothing
            // and raises no error.
            String sqlStatement = "UPDATE workorderlinemodification wolm \n" +
                             "SET wolm.modification_id = ?, wolm.systemuser_id = ?, wolm.timestamp = ?\n" +
                             "WHERE wolm.workorderline_id = ? AND wolm.sequencenumber = ? ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(    idx++, modificationId); // MODIFICATION_ID
            stmt.setLong(    idx++, trans.getSysUserID()); // SYSTEMUSER_ID
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis())); // TIMESTAMP                    
            stmt.setLong(    idx++, workOrderLineId); // WORKORDERLINE_ID
            stmt.setShort(   idx++, sequenceNumber); // SEQUENCENUMBER
            stmt.executeUpdate();
        }
        catch (Exception sqle) {
            ExceptionHandlerServer.handle (sqle);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException sqle) {
                ExceptionHandlerServer.handleWithLogOnly(sqle, "");
            }            
        }        
    }
    /**
     * Gets the WorkOrderLineModification with the given keys
     * @param trans
     * @param workOrderLineId
     * @param sequenceNumber
     * @return workOrderLineModification
     */
    public WorkOrderLineModification getUniqueWorkOrderLineModification(Transaction trans, long workOrderLineId, short sequenceNumber) 
       throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        WorkOrderLineModification workOrderLineModification = null;
        try {
            String sqlStatement = "SELECT wolm.modification_id, wolm.systemuser_id, wolm.timestamp \n" +
                                  "FROM Workorderlinemodification wolm \n" +
                                  "WHERE wolm.workorderline_id = ? \n" +
                                  "      AND wolm.sequencenumber = ? \n";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(   idx++, workOrderLineId);
            stmt.setShort(  idx++, sequenceNumber);
            rs = stmt.executeQuery();
            // Returns null when no row matches the line ID and sequence number.
            if (rs.next()) {
            	// The index is reset so the same counter walks the result columns, 1 to 3.
            	idx = 1;
                workOrderLineModification = new WorkOrderLineModification(rs.getLong(idx++));
                // The sequence number is copied from the argument, because the query does not
                // select it.
                workOrderLineModification.setSequenceNumber(sequenceNumber);
                workOrderLineModification.setSystemUserID(rs.getLong(idx++));
                workOrderLineModification.setTimestamp(rs.getTimestamp(idx++));
                workOrderLineModification.setDbFlag('X');
            }
        }
        catch( Exception sqle )
        {
            ExceptionHandlerServer.handle(sqle);
        }
        finally
        {
            try
            {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException sqle) {
                ExceptionHandlerServer.handleWithLogOnly(sqle, "");
            }
        }
        return workOrderLineModification;
    }

        

        //=================
        // Methods
        //=================
        /**
        * Works by deleting all the modifications belonging to the work order line and inserting them again one by one
        */
       public void storeAllModifications(Transaction trans, long workOrderLineID, ArrayList allModifications) throws ServerArchipelException {
        //one timestamp is shared by all inserted details

            java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());

            java.sql.Connection con = trans.getConnection();
            long sysUserID = trans.getSysUserID();
            java.sql.PreparedStatement stmtCreate = null, stmtRemove = null;
            try {
                // The insert binds five values in the column order of ADD_MODIFICATION: line ID,
                // modification ID, sequence number, user ID and timestamp.
                stmtCreate = con.prepareStatement(ADD_MODIFICATION);
                // Existing rows are deleted before the null or empty check, so passing null or an
                // empty list clears every modification of the line.
                stmtRemove = con.prepareStatement("delete from WORKORDERLINEMODIFICATION " + "where WORKORDERLINE_ID = ?");
                stmtRemove.setLong(1, workOrderLineID);
                stmtRemove.execute();
                if(allModifications == null || allModifications.size() < 1) {
                    return;
                }
                //now insert all details
                java.util.Iterator it = allModifications.iterator();
                WorkOrderLineModification pmg = null;
                while( it.hasNext() ) {
                    pmg = (WorkOrderLineModification) it.next();
                    // Null entries are skipped. Sequence numbers are taken from each modification
                    // as they are; none are generated here.
                    if( pmg != null) {
                        stmtCreate.setLong(1, workOrderLineID);
                        stmtCreate.setLong(2, pmg.getID());
                        stmtCreate.setShort(3, pmg.getSequenceNumber());
                        stmtCreate.setLong(4, sysUserID);
                        stmtCreate.setTimestamp(5, sysDate);
                        stmtCreate.execute();
                    }
                }
            } catch (Exception sqle) {
                    obvatia.exceptions.ExceptionHandlerServer.handle(sqle);
            } finally {
                    try {
                        if (stmtCreate != null) stmtCreate.close();
                        if (stmtRemove != null) stmtRemove.close();
                    } catch(Exception e) {
                        obvatia.exceptions.ExceptionHandlerServer.handle(e);
                    }
            }
        }

        @Override
        public void updateQuantity(Transaction trans, long workOrderLineID, int quantity) throws ServerArchipelException {
                java.sql.Connection con = trans.getConnection();
                java.sql.PreparedStatement stmt = null;
                try {
                        // QUANTITYFILLED is increased by quantity inside the UPDATE rather than
                        // overwritten, so a negative quantity lowers it. The addition is done by
                        // the database in one statement, not read and written back.
                        String sqlStatement =
                        " UPDATE WORKORDERLINE SET WORKORDERLINE.QUANTITYFILLED = WORKORDERLINE.QUANTITYFILLED + ?, "
                        + " WORKORDERLINE.TIMESTAMP = ?, WORKORDERLINE.SYSTEMUSER_ID = ? "
                        + " WHERE WORKORDERLINE.WORKORDERLINE_ID = ? ";

                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setInt(1, quantity);
                        stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
                        // The audit user here comes from the session profile, whereas
                        // storeAllModifications takes it from the transaction.
                        stmt.setLong(3, getSession().getSysUserProfile().getID());
                        stmt.setLong(4, workOrderLineID);
                        stmt.execute();
                }
                catch (Exception e) {
                        obvatia.exceptions.ExceptionHandlerServer.handle(e);
                }
                finally{
                        try {
                                if (stmt != null) stmt.close();
                        }
                        catch (Exception e) {
                                obvatia.exceptions.ExceptionHandlerServer.handle(e);
                        }
                }
        }

        public ArrayList loadAllForIssue(Transaction trans, long parentID, long purchaseOrderLineID) throws ServerArchipelException {
                // No purchase order filter, not linked, receive option 0.
                return this.loadAllForIssue(trans, parentID, purchaseOrderLineID, -1, false, 0);
        }

        /**
         * Same as the three-argument form, optionally filtered by purchase order; -1 means no
         * order filter.
         */
        public ArrayList loadAllForIssue(Transaction trans, long parentID, long purchaseOrderLineID, long purchaseOrderID) throws ServerArchipelException {
                return this.loadAllForIssue(trans, parentID, purchaseOrderLineID, purchaseOrderID, false, 0);
        }


        public ArrayList loadAllForIssue(Transaction trans, long parentID, long purchaseOrderLineID, long purchaseOrderID, boolean linked, int poReceiveOption) throws ServerArchipelException {
                java.sql.Connection con = trans.getConnection();
                java.sql.PreparedStatement stmtLoadAll = null;
                java.sql.ResultSet rs = null;
                ArrayList al = null;
                
                try {
                        // A value of -1 for either ID means that filter is left out of the
                        // generated statement and its parameter is not bound.
                        String sqlStatement = this.getSelectAllForIssue(purchaseOrderLineID != -1, purchaseOrderID != -1, linked, poReceiveOption);
                        


                        stmtLoadAll = con.prepareStatement(sqlStatement);
                        // parameters
                        
                        stmtLoadAll.setLong(1, getSession().getCurrentLanguage().getID());
                        stmtLoadAll.setLong(2, getSession().getCurrentLanguage().getID());
                        stmtLoadAll.setLong(3, getSession().getCurrentLanguage().getID());
                        stmtLoadAll.setLong(4, getSession().getCurrentLanguage().getID());
                        stmtLoadAll.setLong(5, getSession().getCurrentLanguage().getID());
                        int idx = 6;
                        
                        // Placeholder order must match getSelectAllForIssue for the same flags. It
                        // is five language IDs, then the purchase order line ID, but only when
                        // poReceiveOption is not 1, linked is false and a line ID was given. Then
                        // comes parentID, then the line or order filter.
                        if(poReceiveOption != 1) {
                        if(!linked) {
                            
                            if(purchaseOrderLineID != -1) {
                                stmtLoadAll.setLong(idx++, purchaseOrderLineID);
                            }
                        }
                        
                        }
                        stmtLoadAll.setLong(idx++, parentID);
                        
                        if(purchaseOrderLineID != -1) {
                            
                            stmtLoadAll.setLong(idx++, purchaseOrderLineID);
                        }        
                        else if(purchaseOrderID != -1) {
                            
                            // This literal 7 is reached only when purchaseOrderLineID is -1. The
                            // optional bind above was then skipped, so idx already equals 7 here.
                            // If a placeholder is added to or moved in the generated SQL, this
                            // index must change with it.
                            stmtLoadAll.setLong(7, purchaseOrderID);
                        }        
                        
                        rs = stmtLoadAll.executeQuery();
                        al = new ArrayList();
                        
                        // Columns are read strictly by position through i, so this sequence must
                        // mirror the select list built by getSelectAllForIssue.
                        while( rs.next() ) {
                                int i = 1;
                                long id = rs.getLong(i++);
                                WorkOrderLine workorderline = new WorkOrderLine(id);
                                long workOrderID = rs.getLong(i++);
                                // getLong returns 0 for NULL, so wasNull decides whether a
                                // WorkOrder is attached or left null.
                                if (rs.wasNull()) workorderline.setWorkOrder(null);
                                else workorderline.setWorkOrder(new WorkOrder(workOrderID));
                                workorderline.setProduct(new Product(rs.getLong(i++)));
                                workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(i++)));
                                long finishingMethodID = rs.getLong(i++);
                                if (rs.wasNull()) workorderline.setFinishingMethod(null);
                                else workorderline.setFinishingMethod(new FinishingMethod(finishingMethodID));
                                workorderline.setRequestedGrade(new QualityGrade(rs.getLong(i++)));
                                long reasonCodeID = rs.getLong(i++);
                                if (rs.wasNull()) workorderline.setReasonCode(null);
                                else workorderline.setReasonCode(new ReasonCode(reasonCodeID));
                                workorderline.setQuantityOrdered(rs.getInt(i++));
                                workorderline.setCompletionDate(rs.getDate(i++));
                                // A NULL or any value other than "Y" gives false.
                                workorderline.setCodeUniquely("Y".equals(rs.getString(i++)));
                                workorderline.setInstructions(rs.getString(i++));
                                workorderline.setQuantityFilled(rs.getInt(i++));
                                workorderline.setQuantityPendingOrder(rs.getInt(i++));
                                workorderline.setQuantityCancelled(rs.getInt(i++));
                                workorderline.setSystemUserID(rs.getLong(i++));
                                workorderline.setTimestamp(rs.getTimestamp(i++));
                                workorderline.getProduct().setCode(rs.getString(i++));
                                workorderline.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
                                workorderline.getSizeDefinition().setCode(rs.getString(i++));
                                workorderline.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
                                workorderline.getFinishingMethod().setCode(rs.getString(i++));
                                workorderline.getFinishingMethod().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
                                workorderline.getRequestedGrade().setCode(rs.getString(i++));
                                workorderline.getRequestedGrade().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
                                workorderline.getRequestedGrade().setPriority(rs.getInt(i++));
                                workorderline.getReasonCode().setCode(rs.getString(i++));
                                workorderline.getReasonCode().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
                                workorderline.getReasonCode().setInventoryTrigger(rs.getInt(i++));
                                long emblemTemplateID = rs.getLong(i++);
                                // When the template ID is NULL, the print-label column is still
                                // stepped over with i++ so every later column keeps its position.
                                if(!rs.wasNull()){
                                    workorderline.setEmblemTemplate(new EmblemTemplate(emblemTemplateID));
                                    workorderline.getEmblemTemplate().setPrintNameLabel(rs.getString(i++).equals("Y"));
                                }
                                else
                                        i++;
                                
                                workorderline.setQuantityPicked(rs.getInt(i++));

                                // These loads run further queries on the same transaction for
                                // every row while this result set is still open.
                                workorderline.setAllWorkOrderLineModification(this.loadAllModifications(trans, workorderline.getID()));
                                workorderline.setAllEmblems(this.pdWorkOrderLineEmblem.loadAll(trans, workorderline.getID()));
                                long polID = rs.getLong(i++);
                                long wolpolID = rs.getLong(i++);


                                // getLong returns 0 for NULL, so a missing ID fails the > 0 test.
                                // When both are set, polID is used and wolpolID is ignored.
                                if(polID >0 ){
                                    workorderline.setPurchaseOrderLine(new PurchaseOrderLine(polID));
                                    this.pdPurchaseOrderLine.load(trans, workorderline.getPurchaseOrderLine());

                                }
                                else if(wolpolID> 0) {
                                    workorderline.setPurchaseOrderLine(new PurchaseOrderLine(wolpolID));
                                    this.pdPurchaseOrderLine.load(trans, workorderline.getPurchaseOrderLine());
                                }
                                else {
                                    workorderline.setPurchaseOrderLine(null);
                                }
                                
                                String uniqueItem = rs.getString(i++);
                                // The unique-item flag is applied only when a purchase order line
                                // is attached, but the column is read either way so positions stay
                                // aligned.
                                if(uniqueItem != null && workorderline.getPurchaseOrderLine()!= null)
                                    workorderline.getPurchaseOrderLine().setUniqueitem(uniqueItem.equals("Y"));
                                
                                workorderline.getSizeDefinition().setLength(rs.getString(i++));
                                long unfinishedSizeDefID = rs.getLong(i++);
                                // The same alignment rule applies here: the unfinished size code
                                // column is stepped over when its ID is NULL.
                                if(!rs.wasNull()){
                                    workorderline.getSizeDefinition().setUnfinishedSizeDefinition(new SizeDefinition(unfinishedSizeDefID));
                                    workorderline.getSizeDefinition().getUnfinishedSizeDefinition().setCode(rs.getString(i++));                                    
                                }
                                else
                                    i++;
                                workorderline.getProduct().setRecordPassiveStock(rs.getString(i++).equals("Y"));
                                workorderline.setQuantitySubstitute(rs.getInt(i++));
                                workorderline.setWearerGarmentBudgetValue(rs.getInt(i++));
                                workorderline.setSalesPrice(rs.getDouble(i++));
                                workorderline.setDiscount(rs.getDouble(i++));
                                
                                workorderline.getProduct().setAlternativeSizeReservation(rs.getString(i++).equals("Y"));   
                                
                                // The received column is stepped over when no purchase order line
                                // is attached, keeping i in step with the select list. A value of
                                // zero or less marks the line as received.
                                if(workorderline.getPurchaseOrderLine()!= null)
                                    
                                    workorderline.getPurchaseOrderLine().setReceived(rs.getInt(i++) <= 0);
                                else
                                    i++;
                                
                                al.add(workorderline);
                }
        }
        catch (SQLException e) {
                obvatia.exceptions.ExceptionHandlerServer.handle(e);
        }
        finally{
                // The result set is closed before its statement. A failure while closing goes to
                // the same handler as query errors.
                try {
                        if (rs != null) rs.close();
                        if (stmtLoadAll != null) stmtLoadAll.close();
                }
                catch (Exception e) {
                        obvatia.exceptions.ExceptionHandlerServer.handle(e);
                }
        }
        return al;
}

public ArrayList loadStockrooms(Transaction trans, long workOrderLineID) throws ServerArchipelException {
        java.sql.Connection con = trans.getConnection();
        java.sql.PreparedStatement stmt = null;
        java.sql.ResultSet rs = null;
        ArrayList al = null;
        try {
                // DISTINCT lists a stockroom once even when several reservations of the line point
                // to it.
                String sqlStatement = "select distinct d.name from workorderlinereservation a, stockreservationpergrade b, stockdefinitionperitem c, stockroom d where a.workorderline_id = ? and a.stockreservationpergrade_id = b.stockreservationpergrade_id and b.stockdefinitionperitem_id = c.stockdefinitionperitem_id and c.stockroom_id = d.stockroom_id ";
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, workOrderLineID);
                rs = stmt.executeQuery();
                while( rs.next() ) {
                        // The list is created only on the first row, so the method returns null,
                        // not an empty list, when the line has no reservations.
                        if(al == null) al = new ArrayList();
                        al.add(rs.getString(1));
                }

        }
        catch (Exception e) {
                obvatia.exceptions.ExceptionHandlerServer.handle(e);
        }
        finally{
                try {
                        if (rs != null) rs.close();
                        if (stmt != null) stmt.close();
                }
                catch (Exception e) {
                        obvatia.exceptions.ExceptionHandlerServer.handle(e);
                }
        }
        return al;
}

	/**
	 * Returns the reservations associated with a work order line.
	 *
	 * @param trans an instance of Transaction
	 * @param workOrderLineID ID of the work order line to be processed
	 * @param billToCustomerRelated should be processed 'billed to customer' ?
	 * @param customerID ID of the customer
	 * @param storeNonUniquePerLocation is locations used by BSK function ?
     * @param productID product ID
     * @param sizeID size definition ID
	 * @return list of reservation records, one list of values per record
	 */
	public ArrayList getReservationsPerWorkOrderLine(Transaction trans, long workOrderLineID, boolean billToCustomerRelated, long customerID,
                                                     boolean storeNonUniquePerLocation, long productID, long sizeID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmtPLPC = null;
		ResultSet rs = null;
		ResultSet rsPLPC = null;
		ArrayList al = new ArrayList();
		boolean plpcCustomerRelated = false;
		boolean hasPSPOOS = false;

		// If the module check fails, hasPSPOOS stays false and no out-of-service filter is added.
		try {
			hasPSPOOS = AppServer.getInstance().hasModule("PSPOOS");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}

		try {
            String sqlStatement;
            int index;
            //use custom product list if possible
            long starSizeID = pdSizeDefinition.getSizeStarID(trans);
            long standardSizeID = -1;

            // standardSizeID stays -1 when alternative sizes are off or no standard size exists
            // for the product and size.
            boolean allowAlternativeSizes = AppServer.getBooleanSettingValue("ALLOWALTERNATIVESIZES");
            if (allowAlternativeSizes) {
                ProductSize standardSize = pdProductSize.getStandardSizeForProductSize(trans, productID, sizeID);
                if (standardSize != null) {
                    standardSizeID = standardSize.getID();
                }
            }
            AppServer.getBooleanSettingValue("USESTOCKROOMPRIORITY");

			// The first part of the union matches the line's own size with priority 1, and the
			// second matches the star size with priority 2. Ordering by prio_size lets the
			// exact-size entry win, because only the first row is read.
			stmtPLPC = con.prepareStatement("select plpc.customerrelated, 1 as prio_size " +
											"	from productlistpercustomer plpc, workorderline wol  \n" +
											"	where plpc.customer_id = ? and \n" +
											"				plpc.product_id = wol.product_link_id and \n" +
											"				plpc.sizedefinition_id = wol.sizedefinition_link_id and \n" +
											"				plpc.finishingmethod_id = wol.finishingmethod_id and \n" +
											"				wol.workorderline_id = ? and \n" +
											"				? between plpc.dateactive and plpc.dateinactive " +
                                            "UNION " +
                                            "select plpc.customerrelated, 2 as prio_size " +
			                                " from productlistpercustomer plpc, workorderline wol  \n" +
			                                " where plpc.customer_id = ? and \n" +
			                                "       plpc.product_id = wol.product_link_id and \n" +
			                                "       plpc.sizedefinition_id = ? and \n" +
			                                "       plpc.finishingmethod_id = wol.finishingmethod_id and \n" +
			                                "       wol.workorderline_id = ? and \n" +
			                                "       ? between plpc.dateactive and plpc.dateinactive " +
                                            "ORDER BY prio_size");

			// The binding order follows the placeholders: customer, line, today, then customer,
			// star size, line, today for the second part of the union.
			index = 1;
			stmtPLPC.setLong(index++, customerID);
			stmtPLPC.setLong(index++, workOrderLineID);
			stmtPLPC.setDate(index++, new Date(System.currentTimeMillis()));
            stmtPLPC.setLong(index++, customerID);
		    stmtPLPC.setLong(index++, starSizeID);
		    stmtPLPC.setLong(index++, workOrderLineID);
		    stmtPLPC.setDate(index++, new Date(System.currentTimeMillis()));

			rsPLPC = stmtPLPC.executeQuery();

			// If no product-list entry is found, plpcCustomerRelated stays false, and only stock
			// not tied to any customer is offered.
			if (rsPLPC.next()) {
				plpcCustomerRelated = rsPLPC.getString(1).equals("Y");
			}
			// The select list is built piece by piece, and its column order must match the reading
			// loop below: stockroom, grade, unique sum, non-unique, reserved (other), reserved
			// (type 1), size, unfinished length, customer owned, customer ID, alternative flag,
			// standard length, optional picking column, product code, stock type.
			sqlStatement = "select g.code," +
											"q2.code," +
											"(select sum(sq.qtyunique)+sum(sq.qtyuniquewithmodifications) "+
											" from stockquantity sq,stockroomlocation sl ";

			// The location type join restricts the unique stock sum to picking locations when
			// stores keep non-unique stock per location.
			if (storeNonUniquePerLocation) {
				sqlStatement += ", locationtype lt ";
			}

			sqlStatement += " where sq.stockreservationpergrade_id = b.stockreservationpergrade_id and ";
			sqlStatement += " sq.stockroomlocation_id = sl.stockroomlocation_id and sl.stockroom_id = g.stockroom_id ";
			if (storeNonUniquePerLocation) {
				sqlStatement += " and sl.locationtype_id = lt.locationtype_id and lt.pickinglocation ='Y' ";
			}
			sqlStatement += "),"+
											" b.qtynonunique, "+
											"(select sum(quantity) from workorderlinereservation d "+
											"where d.workorderline_id = a.workorderline_id "+
											"and d.stockreservationpergrade_id = b.stockreservationpergrade_id and d.stocktype <> 1), "+
											"(select sum(quantity) from workorderlinereservation d "+
											"where d.workorderline_id = a.workorderline_id "+
											"and d.stockreservationpergrade_id = b.stockreservationpergrade_id and d.stocktype = 1), "+
											"size1.code, size1.unfinishedlength, c.customerowned ";
            sqlStatement += ", c.customer_id ";
            // This is 'Y' when the stock's size is an alternative size definition of the line's
            // size, otherwise 'N'.
            sqlStatement += ", DECODE ( C.SIZEDEFINITION_ID ,  (SELECT ASD.ALTERNATIVESIZEDEFINITION_ID " +
                    " FROM ALTERNATIVESIZEDEFINITION ASD, SIZEDEFINITION SD " +
                    " WHERE ASD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID AND " +
                    " ASD.ALTERNATIVESIZEDEFINITION_ID = C.SIZEDEFINITION_ID AND " +
                    " ASD.SIZEDEFINITION_ID = A.SIZEDEFINITION_LINK_ID ), " +
                    " 'Y', " +
                    " 'N' " +
                    ") AS ALTERNATIVE_SIZE ";
            // With alternative sizes off, a constant 'N' keeps the column count and the position
            // of later columns unchanged.
            sqlStatement += allowAlternativeSizes ? ", (select ps.standardlength from productsize ps where ps.product_id=c.product_id and ps.sizedefinition_id=c.sizedefinition_id ) "
                    : ", 'N' ";
			// This extra column exists only when the flag is set, so the reading loop checks the
			// same flag.
			if (storeNonUniquePerLocation) {
                sqlStatement += ", (select sum(sq.qtynonunique) " +
                                " from stockquantity sq,stockroomlocation sl, locationtype lt " +
                                " where sq.stockreservationpergrade_id = b.stockreservationpergrade_id and " +
                                " sq.stockroomlocation_id = sl.stockroomlocation_id and sl.stockroom_id = g.stockroom_id " +
                                " and sl.locationtype_id = lt.locationtype_id and lt.pickinglocation ='Y')";
            }
            sqlStatement += " ,p.code, wolr.stocktype ";
			// Stock is matched on the line's size or its unfinished size. When alternative sizes
			// are allowed, an alternative size or the standard size bound below also matches.
			sqlStatement +=	"from workorderline a, workorderlinereservation wolr, stockreservationpergrade b, stockdefinitionperitem c, stockroom g, product p "+
											", workorder w left outer join customer on w.customer_link_id = customer.customer_id "+
											", qualitygrade q1, qualitygrade q2, stockroomsservicingbu f, sizedefinition size1 "+
											"where "+
											"a.workorderline_id = ? and "+
											"w.workorder_id = a.workorder_id and "+
											"a.workorderline_id = wolr.workorderline_id and "+
											"wolr.stockreservationpergrade_id = b.stockreservationpergrade_id and "+
											"b.stockdefinitionperitem_id = c.stockdefinitionperitem_id and "+
                                            "c.product_id = p.product_id and "+
                          					"((c.sizedefinition_id = a.sizedefinition_link_id) or c.sizedefinition_id = (select ss.unfinishedsizedefinition_id from sizedefinition ss where ss.sizedefinition_id = a.sizedefinition_link_id) " +
                                            (allowAlternativeSizes ?
                                                " OR   c.sizedefinition_id = ( SELECT Asd.ALTERNATIVESIZEDEFINITION_id\n" +
                                                    "FROM ALTERNATIVESIZEDEFINITION asd, SIZEDEFINITION sd \n" +
                                                    "WHERE \n" +
                                                    "Asd.SIZEDEFINITION_ID = sd.SIZEDEFINITION_ID and\n" +
                                                    "Asd.ALTERNATIVESIZEDEFINITION_id = c.sizedefinition_id AND \n" +
                                                    "asd.sizedefinition_id = a.sizedefinition_link_id \n" +
                                                    ") OR C.SIZEDEFINITION_ID = ? "
                                                : " ") +
											 ") and "+
											"a.requestedgrade_id = q1.qualitygrade_id and "+
											"b.qualitygrade_id = q2.qualitygrade_id and "+
											"((b.qualitygrade_id = a.requestedgrade_id) or (q1.priority > q2.priority)) and "+
											"f.businessunit_id = w.businessunit_id and "+
											"f.stockroom_id = g.stockroom_id and "+
											"c.stockroom_id = g.stockroom_id and "+
											"c.sizedefinition_id = size1.sizedefinition_id ";
			// Without a customer-related product-list entry, only stock with no customer and not
			// customer owned may be reserved.
			if (!plpcCustomerRelated) {
				sqlStatement += " and nvl(c.customer_id, 0) = 0 and c.customerowned = 'N' ";
			}
			else {
				// This stays 0 when the lookup fails, so the query falls back to the customer
				// itself.
				int customerrelated = 0;

				try {
					customerrelated = pdCustomer.getCustomerRelatedValue(trans, customerID);
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}

				// Values 0 and 1 both mean the customer itself. Each case opens a parenthesis that
				// the clause below closes, so stock not tied to any customer also stays allowed.
				switch (customerrelated){
					case 0:
					case 1: // the customer itself
						sqlStatement += " and ((c.customer_id =  customer.customer_id) ";
						break;
					case 2: // debtor
						sqlStatement += " and ((c.customer_id =  customer.debtor_id) ";
						break;
					case 3: // master account
						sqlStatement += " and ((c.customer_id =  customer.masteraccount_id) ";
						break;
					case 4: // common customer account
						sqlStatement += " and ((c.customer_id =  customer.commoncustomer_id) ";
						break;
					case 5: // other customer account
						sqlStatement += " and ((c.customer_id =  customer.othercustomer_id) ";
						break;
					default:
						break;
				}
				if (customerrelated >= 0) {
					sqlStatement += " or( nvl(c.customer_id, 0) = 0 and c.customerowned = 'N')) ";
				}
			}

			// Stock is kept unless its latest out-of-service record has the bound status and the
			// stockroom also has the bound restriction for the reserve-items action.
			if (hasPSPOOS) {
				sqlStatement += " AND (NOT exists\n" +
						"        (SELECT osp.status\n" +
						"           FROM outofserviceproduct osp\n" +
						"          WHERE osp.status = ? AND osp.stockreservationpergrade_id =\n" +
						"                b.stockreservationpergrade_id\n" +
						"            AND osp.sequencenumber =\n" +
						"                (SELECT max(osp.sequencenumber)\n" +
						"                   FROM outofserviceproduct osp\n" +
						"                  WHERE osp.stockreservationpergrade_id =\n" +
						"                        b.stockreservationpergrade_id)) OR not exists\n" +
						"        (SELECT sa.oosrestriction_id\n" +
						"           FROM stockroomoosactions sa\n" +
						"          WHERE sa.stockroom_id = c.stockroom_id\n" +
						"            AND sa.oosaction_id =  ?\n" +
						"            AND sa.oosrestriction_id = ?)) ";
			}
			// This yields one row per stock reservation per grade and reservation stock type.
			// Every column used by the select list, its correlated subqueries or the order by must
			// appear here.
			sqlStatement += " group by g.code,\n" +
			                                "         q2.code,\n" +
							                        "         b.stockreservationpergrade_id,\n" +
							                        "         wolr.stocktype,\n" +
							                        "         b.qtynonunique,\n" +
							                        "         size1.code,\n" +
							                        "         size1.unfinishedlength,\n" +
							                        "         c.customerowned,\n" +
							                        "         c.customer_id,\n" +
                           "         C.SIZEDEFINITION_ID,\n" +
                           "         p.code,\n" +
                           "         f.priority,\n" +
                           "         g.stockroom_id,\n" +
                           "         a.workorderline_id,\n" +
                           "         A.SIZEDEFINITION_LINK_ID,\n" +
                           "         c.product_id";

            // Ascending stockroom priority puts the stockrooms servicing the business unit in
            // priority order.
            sqlStatement += " order by f.priority ";
			stmt = con.prepareStatement(sqlStatement);
			// Parameters are bound in the same order their placeholders were appended: the line
			// ID, then the standard size only when alternative sizes are on, then the three
			// out-of-service values.
			index = 1;
			stmt.setLong(index++, workOrderLineID);
            if (allowAlternativeSizes) {
                stmt.setLong(index++, standardSizeID);
            }
			if (hasPSPOOS) {
				stmt.setLong(index++, 1L);
				stmt.setLong(index++, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
				stmt.setLong(index++, 2L);
			}

			rs = stmt.executeQuery();
			// The columns are read strictly by position, so any column added to or removed from
			// the select list must be matched here, including the optional picking-location
			// column.
			while (rs.next()) {
				ArrayList record = new ArrayList();
				int idx = 1;
				record.add(rs.getString(idx++)); //stockroom code
				record.add(rs.getString(idx++)); //quality grade code
				record.add(Long.valueOf(rs.getLong(idx++))); //unique quantity in stock
				record.add(Long.valueOf(rs.getLong(idx++))); //stockreservationpergrade.qtynonunique
				record.add(Long.valueOf(rs.getLong(idx++))); //reserved quantity, stock type other than 1
				record.add(Long.valueOf(rs.getLong(idx++))); //reserved quantity, stock type 1
				record.add(rs.getString(idx++)); //size definition code
				record.add(rs.getString(idx++).equals("Y")); //unfinished length
				record.add(rs.getString(idx++).equals("Y")); //customerOwned
                // The customer ID value itself is discarded. It is read only so that wasNull can
                // report whether the stock has a customer.
                rs.getInt(idx++);
                record.add(!rs.wasNull()); //has customer ID
                record.add(rs.getString(idx++).equals("Y")); //is alternative size
                record.add(rs.getString(idx++).equals("Y")); //standard length
				if (storeNonUniquePerLocation) {
					record.add(Long.valueOf(rs.getLong(idx++))); //number of non unique items in picking locations
				}
				record.add(rs.getString(idx++)); //product CODE
                record.add(Integer.valueOf(rs.getInt(idx++))); //reservation stock type
				al.add(record);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			// Both queries' resources are closed here, including when building or running the
			// second query failed.
			try {
				if (rsPLPC != null) {
					rsPLPC.close();
				}
				if (stmtPLPC != null) {
					stmtPLPC.close();
				}
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			}
			catch(Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	/**
	 * Returns <code>TRUE</code> if the work order line has reservations of a quality grade with the given priority, otherwise <code>FALSE</code>
	 *
	 * @param trans instance of the running <code>Transaction</code>
	 * @param workOrderLineID workOrderLine's ID to be checked
	 * @param priorityID current priority
	 * @return true or false
	 */
	public boolean isPriorityFound(Transaction trans, long workOrderLineID, int priorityID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int result = 0;

		try {
			// count(*) always returns one row, so the result is true when at least one reservation
			// has a grade of the given priority.
			String sqlStatement = "select count(*) from WORKORDERLINERESERVATION WOLR, STOCKRESERVATIONPERGRADE SRG, QUALITYGRADE QG where WOLR.WORKORDERLINE_ID = ? and WOLR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID and QG.PRIORITY = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workOrderLineID);
			stmt.setInt(2, priorityID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				result = rs.getInt(1);
			} else {
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
			}

		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return (result != 0);
	}

    @Override
    public void updateWorkOrders(Transaction trans, long statusID, long wearerEmploymentID, long productID,
                                 long sizeDefinitionID, long finishingMethodID, int difference) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;

        try {
            // Subtracts difference from the ordered quantity of every line that matches the
            // status, wearer employment, product, size and finishing method, so a negative
            // difference raises it. The user and time of the change are stamped as well.
            String sqlStatement = " update WORKORDERLINE set WORKORDERLINE.QUANTITYORDERED = WORKORDERLINE.QUANTITYORDERED - ?, " +
                                    "WORKORDERLINE.SYSTEMUSER_ID = ?, " +
                                    "WORKORDERLINE.TIMESTAMP = ? " +
                                    "where exists (select WO.WORKORDERLINE_ID " +
                                                    "from WORKORDERLINE WO, WORKORDER W " +
                                                    "where WO.WORKORDERLINE_ID = WORKORDERLINE.WORKORDERLINE_ID " +
                                                        "and WO.WORKORDER_ID = W.WORKORDER_ID " +
                                                        "and W.STATUS_ID = ? " +
                                                        "and W.WEAREREMPLOYMENT_LINK_ID = ? " +
                                                        "and WO.PRODUCT_LINK_ID = ? " +
                                                        "and WO.SIZEDEFINITION_LINK_ID = ? " +
                                                        "and WO.FINISHINGMETHOD_ID = ?)";
            stmt = con.prepareStatement(sqlStatement);

            // Indexes follow the placeholders: difference, user, time, then the five filter values
            // of the subquery.
            stmt.setInt(1, difference);
            stmt.setLong(2, trans.getSysUserID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, statusID);
            stmt.setLong(5, wearerEmploymentID);
            stmt.setLong(6, productID);
            stmt.setLong(7, sizeDefinitionID);
            stmt.setLong(8, finishingMethodID);

            stmt.execute();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Removes the purchase request link from the work order lines whose purchase request belongs to the given stockroom.
     *
     * @param trans instance of the running <code>Transaction</code>
	 * @param stockRoomID ID of the stockroom
	 * @throws ServerArchipelException
	 */
	public void clearPurchaseRequestInfo(Transaction trans, long stockRoomID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = trans.getConnection();

		try {
		    // Unlinks every work order line from any purchase request of the stockroom, stamping
		    // the session user and the current time.
		    stmt = con.prepareStatement("update workorderline wol\n" +
                    "      set    wol.purchaserequest_id = null, wol.systemuser_id = ?, wol.timestamp = ?\n" +
                    "      where  exists (select po.purchaserequest_id\n" +
                    "              from   purchaserequest po\n" +
                    "              where  po.stockroom_id = ?\n" +
                    "              and    wol.purchaserequest_id = po.purchaserequest_id)");

			stmt.setLong(1, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, stockRoomID);
			stmt.execute();
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			}
			catch(SQLException sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
		}
	}

    @Override
    public void clearPurchaseOrderLineInfo(Transaction trans, long purchaseOrderHeaderID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        Connection con = trans.getConnection();

        try {
            // Unlinks every work order line pointing at any purchase order line of the header.
            // Lines without a purchase order line are untouched.
            stmt = con.prepareStatement("UPDATE WORKORDERLINE set PURCHASEORDERLINE_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                    "WHERE PURCHASEORDERLINE_ID IN (SELECT PURCHASEORDERLINE_ID FROM PURCHASEORDERLINE WHERE PURCHASEORDERHEADER_ID = ? ) ");

            stmt.setLong(1, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, purchaseOrderHeaderID);
            stmt.execute();
        }
        catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException sqle) {
                ExceptionHandlerServer.handle(sqle);
            }
        }
    }

    /**
     * Loads the work order lines for one purchase order line. showWorkorders picks the match: 1
     * means lines linked directly or through workorderlinepurchordline. 2 means lines with the
     * same product, size and processing stockroom that are not yet linked to it. 3 means both. The
     * optional column and joins below must stay in step with the binding and reading code further
     * down.
     */
    @Override
    public ArrayList getPurchaseWorkOrderLines(Transaction trans, long purchaseOrderLineID, boolean onlyDirectIssue, boolean getWorkOrderEmblem, int showWorkorders, SelectionCriteria sc) throws ServerArchipelException {
	Connection con = trans.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;

	ArrayList al = new ArrayList();

	try {

		// distinct drops identical rows that the link-table and emblem joins can produce for one
		// work order line.
		String sqlStatement = "select distinct a.workorder_id, b.workorderline_id,"
				+ " a.workordernumber,c.name,c.customernumber,d.wearername,d.wearernumber,b.quantityordered, b.quantitycancelled, b.quantityfilled, b.systemuser_id, b.timestamp,"
				+ "a.requestdate, a.referencenumber , a.neededdate, " + PDPOChild.getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS")
				+ " , a.origin, b.requestedgrade_id,(select q.code from qualitygrade q where q.qualitygrade_id = b.requestedgrade_id) "
				+ " ,b.purchaseorderline_id ";

		// The linked purchase order line column is only selected when the link table is joined
		if (showWorkorders == 1 || showWorkorders == 3) {
			// This extra column moves every later read index by one; the reading loop checks the
			// same showWorkorders values.
			sqlStatement += ", wolpol.purchaseorderline_id ";
		}
		sqlStatement += " , a.deliverFrom, a.approvaluser_id, systemuser.username, systemuser.fullname, a.approvaltimestamp ";

		sqlStatement += " from workorder a "
				+ "left outer join systemuser on a.approvaluser_id = systemuser.systemuser_id "
				+ "left outer join customer c on a.customer_link_id = c.customer_id "
				+ "left outer join weareremployment_link d on a.weareremployment_link_id = d.weareremployment_link_id,"
				+ "workorderline b ";

		if (showWorkorders == 1 || showWorkorders == 3) {
			sqlStatement += "left outer join workorderlinepurchordline wolpol on b.workorderline_id = wolpol.workorderline_id ";
		}

		if (getWorkOrderEmblem) {
			// Nested join: wolepol is joined to e first, and the combined result is then joined to
			// b through the trailing ON clause.
			sqlStatement += " left outer join  workorderlineemblem e ";
			sqlStatement += " left outer join  workorderlineemblempoline wolepol on wolepol.workorderlineemblem_id = e.workorderlineemblem_id ";
			sqlStatement += " on e.workorderline_id = b.workorderline_id ";
		}

		if (showWorkorders > 1) {
			// The inline view returns the single purchase order line and its header's stockroom.
			// It is bound with purchaseOrderLineID and used as the template for matching unlinked
			// lines.
			sqlStatement += " ,(select pol.purchaseorderheader_id,"
					+ "          pol.purchaseorderline_id,"
					+ "          poh.stockroom_id,"
					+ "          pol.product_link_id,"
					+ "          pol.sizedefinition_link_id"
					+ "     from purchaseorderline pol, purchaseorderheader poh"
					+ "    where poh.purchaseorderheader_id = pol.purchaseorderheader_id"
					+ "      and pol.purchaseorderline_id = ? ) POL_LINK ";
		}

		sqlStatement += " where (a.workorder_id = b.workorder_id) ";

		if (showWorkorders == 1) {
			sqlStatement += "and ( (b.purchaseorderline_id = ? or wolpol.purchaseorderline_id = ?)";
		} else if (showWorkorders > 1) {
			sqlStatement += " and ( "
					+ "(   b.product_link_id=POL_LINK.product_link_id "
					+ "   and b.sizedefinition_link_id = POL_LINK.sizedefinition_link_id "
					+ "   and a.deliverfrom = ? "
					+ "   and a.processingstockroom_id = POL_LINK.stockroom_id "
					+ " ) " + ((showWorkorders == 2) ? " and nvl ( b.purchaseorderline_id , 0 ) != ?" + " and not exists ("
					+ "select 1 from workorderlinepurchordline wolpol where wolpol.workorderline_id = b.workorderline_id"
					+ " and wolpol.purchaseorderline_id = ?) " : " ")
					+ ((showWorkorders == 3) ? " or (b.purchaseorderline_id = ? or wolpol.purchaseorderline_id = ?) " : "");

		}
		// These alternatives sit inside the outer parenthesis, so they widen the match to emblem
		// links instead of narrowing it.
		if (getWorkOrderEmblem) {
			sqlStatement += " or (e.purchaseorderline_id = ?) or (wolepol.purchaseorderline_id = ?) ";
		}
		// Closes the group opened by the showWorkorders condition.
		sqlStatement += ")";
		if (onlyDirectIssue) {
			sqlStatement += " and (a.deliverfrom = ?) ";
		}

		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null) {
			sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
		}

		stmt = con.prepareStatement(sqlStatement);

		int i = 1;
		// The first placeholder lies in the select list, ahead of every FROM and WHERE
		// placeholder, so the language ID is bound first.
		stmt.setLong(i++, getSession().getCurrentLanguage().getID());

		if (showWorkorders == 1) {
			stmt.setLong(i++, purchaseOrderLineID);
			stmt.setLong(i++, purchaseOrderLineID);
		} else {
			// Modes 2 and 3 both use four placeholders. The order is the POL_LINK line, the
			// deliverfrom value, then the two purchase order line comparisons.
			stmt.setLong(i++, purchaseOrderLineID);
			stmt.setLong(i++, 2L);
			stmt.setLong(i++, purchaseOrderLineID);
			stmt.setLong(i++, purchaseOrderLineID);
		}

		if (getWorkOrderEmblem) {
			stmt.setLong(i++, purchaseOrderLineID);
			stmt.setLong(i++, purchaseOrderLineID);
		}

		if (onlyDirectIssue) {
			// Fixed deliverfrom value for the direct-issue filter; it is not taken from any
			// argument.
			stmt.setLong(i++, 1L);
		}

		if (sqlWhere != null) {
			// Selection criteria are appended last to the SQL, so their values continue from the
			// current position.
			this.doBindVariables(i, stmt, sc);
		}

		rs = stmt.executeQuery();

		while (rs.next()) {
			WorkOrderLine line = new WorkOrderLine(rs.getLong(2));
			line.setWorkOrder(new WorkOrder(rs.getLong(1)));
			int index = 3;
			line.getWorkOrder().setWorkOrderNumber(rs.getLong(index++));
			line.getWorkOrder().setCustomer(new Customer());
			line.getWorkOrder().getCustomer().setName(rs.getString(index++));
			line.getWorkOrder().getCustomer().setNumber(rs.getLong(index++));
			line.getWorkOrder().setWearerEmployment(new WearerEmployment());
			line.getWorkOrder().getWearerEmployment().setWearer(new Wearer());
			line.getWorkOrder().getWearerEmployment().getWearer().setFirstName(rs.getString(index++));
			line.getWorkOrder().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(index++));
			line.setQuantityOrdered(rs.getInt(index++));
			line.setQuantityCancelled(rs.getInt(index++));
			line.setQuantityFilled(rs.getInt(index++));
			line.setSystemUserID(rs.getLong(index++));
			line.setTimestamp(rs.getTimestamp(index++));

			line.getWorkOrder().setRequestDate(rs.getDate(index++));
			line.getWorkOrder().setReferenceNumber(rs.getString(index++));
			line.getWorkOrder().setNeededDate(rs.getDate(index++));
			line.getWorkOrder().setStatus(new Status());
			line.getWorkOrder().getStatus().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
			line.getWorkOrder().setOrigin(rs.getInt(index++));
			line.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
			line.getRequestedGrade().setCode(rs.getString(index++));
			// getLong returns 0 for SQL NULL, so polId 0 means no direct link.
			long polId = rs.getLong(index++);
			line.setPurchaseOrderLine(new PurchaseOrderLine(polId));
			if (showWorkorders == 1 || showWorkorders == 3) {
				// Read in modes 1 and 3 even when unused, so the later indexes stay aligned. The
				// direct link wins over the linked one.
				long wolpolId = rs.getLong(index++);
				if (polId == 0 && wolpolId > 0) {
					line.setPurchaseOrderLine(new PurchaseOrderLine(wolpolId));
				}
			}

			line.getWorkOrder().setDeliverFrom(rs.getInt(index++));
			line.setPurchaseRequestID(new PurchaseRequest(purchaseOrderLineID));

			// wasNull must be checked right after this getLong; another read in between would
			// change its result.
			long id = rs.getLong(index++);
			if (!rs.wasNull()) {
				line.getWorkOrder().setApprovalUser(new SysUserProfile(id));
				line.getWorkOrder().getApprovalUser().setName(rs.getString(index++));
				line.getWorkOrder().getApprovalUser().setFullName(rs.getString(index++));
			} else {
				// skip the approval user's name columns
				index += 2;
			}

			line.getWorkOrder().setApprovalTimestamp(rs.getTimestamp(index++));

			al.add(line);
		}
	} catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
	} finally {
            try {
		if (rs != null) {
			rs.close();
		}
		if (stmt != null) {
			stmt.close();
		}
            } catch (Exception e) {
		ExceptionHandlerServer.handle(e);
            }
	}
	return al;
    }

    @Override
    public ArrayList getPurchaseWorkOrderLines(Transaction trans, long purchaseOrderHeaderID, long workOrderID) throws ServerArchipelException {
	Connection con = trans.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;

	ArrayList al = new ArrayList();

	try {

		String sqlStatement = "select distinct a.workorder_id, b.workorderline_id,"
				+ " a.workordernumber,c.name,c.customernumber,d.wearername,d.wearernumber,b.quantityordered, b.quantitycancelled, b.quantityfilled, b.systemuser_id, b.timestamp,"
				+ "a.requestdate, a.referencenumber , a.neededdate, " + PDPOChild.getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS")
				+ " , a.origin, b.requestedgrade_id,(select q.code from qualitygrade q where q.qualitygrade_id = b.requestedgrade_id) "
				+ " ,b.purchaseorderline_id, wolpol.purchaseorderline_id ";
		sqlStatement += " , a.deliverFrom, a.approvaluser_id, systemuser.username, systemuser.fullname, a.approvaltimestamp ";

		sqlStatement += " from workorder a " + "left outer join systemuser on a.approvaluser_id = systemuser.systemuser_id "
				+ "left outer join customer c on a.customer_link_id = c.customer_id "
				+ "left outer join weareremployment_link d on a.weareremployment_link_id = d.weareremployment_link_id,"
				+ "workorderline b "
				+ "left outer join workorderlinepurchordline wolpol on b.workorderline_id = wolpol.workorderline_id "
				+ " , purchaseorderline pol " + " , purchaseorderheader poh " + " where a.workorder_id = b.workorder_id "
				+ " and poh.purchaseorderheader_id = pol.purchaseorderheader_id "
				+ " and (b.purchaseorderline_id = pol.purchaseorderline_id or wolpol.purchaseorderline_id = pol.purchaseorderline_id) "
				+ " and poh.purchaseorderheader_id = ? " + " and a.workorder_id = ? ";

		stmt = con.prepareStatement(sqlStatement);

		int i = 1;
		stmt.setLong(i++, getSession().getCurrentLanguage().getID());
		stmt.setLong(i++, purchaseOrderHeaderID);
		stmt.setLong(i++, workOrderID);

		rs = stmt.executeQuery();

		while (rs.next()) {
			WorkOrderLine line = new WorkOrderLine(rs.getLong(2));
			line.setWorkOrder(new WorkOrder(rs.getLong(1)));
			int index = 3;
			line.getWorkOrder().setWorkOrderNumber(rs.getLong(index++));
			line.getWorkOrder().setCustomer(new Customer());
			line.getWorkOrder().getCustomer().setName(rs.getString(index++));
			line.getWorkOrder().getCustomer().setNumber(rs.getLong(index++));
			line.getWorkOrder().setWearerEmployment(new WearerEmployment());
			line.getWorkOrder().getWearerEmployment().setWearer(new Wearer());
			line.getWorkOrder().getWearerEmployment().getWearer().setFirstName(rs.getString(index++));
			line.getWorkOrder().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(index++));
			line.setQuantityOrdered(rs.getInt(index++));
			line.setQuantityCancelled(rs.getInt(index++));
			line.setQuantityFilled(rs.getInt(index++));
			line.setSystemUserID(rs.getLong(index++));
			line.setTimestamp(rs.getTimestamp(index++));

			line.getWorkOrder().setRequestDate(rs.getDate(index++));
			line.getWorkOrder().setReferenceNumber(rs.getString(index++));
			line.getWorkOrder().setNeededDate(rs.getDate(index++));
			line.getWorkOrder().setStatus(new Status());
			line.getWorkOrder().getStatus().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
			line.getWorkOrder().setOrigin(rs.getInt(index++));
			line.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
			line.getRequestedGrade().setCode(rs.getString(index++));
			line.setPurchaseOrderLine(new PurchaseOrderLine(rs.getLong(index++)));
			// fall back to the linked purchase order line when the direct one is missing
			if(rs.wasNull()) {
				line.setPurchaseOrderLine(new PurchaseOrderLine(rs.getLong(index++)));
			} else {
				index++;
			}
			line.getWorkOrder().setDeliverFrom(rs.getInt(index++));

			long id = rs.getLong(index++);
			if (!rs.wasNull()) {
				line.getWorkOrder().setApprovalUser(new SysUserProfile(id));
				line.getWorkOrder().getApprovalUser().setName(rs.getString(index++));
				line.getWorkOrder().getApprovalUser().setFullName(rs.getString(index++));
			} else {
				// skip the approval user's name columns
				index += 2;
			}

			line.getWorkOrder().setApprovalTimestamp(rs.getTimestamp(index++));

			al.add(line);
		}
	} catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
	} finally {
            try {
		if (rs != null) {
			rs.close();
		}
		if (stmt != null) {
			stmt.close();
		}
            } catch (Exception e) {
		ExceptionHandlerServer.handle(e);
            }
	}
	return al;
    }

    @Override
    public void updateExpectedDate(Transaction trans, long purchaseOrderLineID, Date date) throws ServerArchipelException {
	Connection con = trans.getConnection();
	PreparedStatement stmt = null;
	try {

		// Only open lines are updated: ordered 10, filled 6, cancelled 3 is updated; 6 filled plus
		// 4 cancelled is not. Lines tied to the purchase order line only through
		// workorderlinepurchordline are not touched. Each updated row gets the current time and
		// user.
		String sqlStatement = " UPDATE WORKORDERLINE SET EXPECTEDDATE = ?, " + " WORKORDERLINE.TIMESTAMP = ?, "
				+ " WORKORDERLINE.SYSTEMUSER_ID = ? " + " WHERE WORKORDERLINE.PURCHASEORDERLINE_ID = ? "
				+ "AND WORKORDERLINE.QUANTITYORDERED > "
				+ " (WORKORDERLINE.QUANTITYFILLED+WORKORDERLINE.QUANTITYCANCELLED)";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setDate(1, date);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, getSession().getSysUserProfile().getID());
		stmt.setLong(4, purchaseOrderLineID);

		stmt.execute();

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
    }

	/**
	 * Assigns purchaseRequestID to the work order lines and emblems reserved under
	 * stockReservationPerGradeID that have no purchase order line or whose line meets one of the
	 * status and quantity conditions. Returns the combined row count of both updates and runs on
	 * the caller's transaction without committing.
	 */
	public int updatePurchaseRequest(Transaction trans, long stockReservationPerGradeID, long purchaseRequestID, int priority)
	throws ServerArchipelException	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		long statusIDCompleted; 
		long statusIDCancelled; 
		
		int rowsUpdWOL = 0;
		int rowsUpdWOLE = 0;
		
		try	{
			// Both status IDs depend on the session locale and are each bound several times in
			// each statement.
			statusIDCompleted = AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale());
			statusIDCancelled = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());

			String sqlStatement = 
				" UPDATE WORKORDERLINE SET PURCHASEREQUEST_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ?" +
				"  WHERE (nvl(PURCHASEORDERLINE_ID, 0) = 0" +
				" OR PURCHASEORDERLINE_ID in" + 
				"         (SELECT DISTINCT PURCHASEORDERLINE_ID FROM PURCHASEORDERLINE, PURCHASEORDERHEADER, WORKORDER" +
				"          WHERE PURCHASEORDERLINE.PURCHASEORDERHEADER_ID = PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID AND" +
				"          WORKORDER.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID AND" +
				"              (" +
				"                (PURCHASEORDERHEADER.STATUS_ID IN (?, ?) AND WORKORDERLINE.QUANTITYORDERED - WORKORDERLINE.QUANTITYFILLED - WORKORDERLINE.QUANTITYCANCELLED > 0 AND WORKORDER.DELIVERFROM = ?)" +
				"                OR (PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED >= 0" +
				"                  AND PURCHASEORDERLINE.QUANTITYRECEIVED = 0 AND PURCHASEORDERLINE.QUANTITYCANCELLED > 0" +
				"                  AND PURCHASEORDERHEADER.STATUS_ID NOT IN (?, ?))" +
				"                OR (PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED - PURCHASEORDERLINE.QUANTITYRECEIVED <= 0" +
				"                  AND PURCHASEORDERHEADER.STATUS_ID NOT IN (?, ?))" +
				"              )" +
				"          )" +
				"         ) AND" +
				"         WORKORDERLINE_ID IN" +
				"  (SELECT WORKORDERLINERESERVATION.WORKORDERLINE_ID\n"
				+"          FROM WORKORDERLINERESERVATION join workorderline wol_progress on" +
				"  wol_progress.workorderline_id=WORKORDERLINERESERVATION.Workorderline_Id\n"
				+"          join workorder wo on wo.workorder_id=wol_progress.workorder_id\n"
				+"         WHERE STOCKRESERVATIONPERGRADE_ID = ? \n"
				+"         and WORKORDERLINERESERVATION.WORKORDERLINE_ID=WORKORDERLINE.WORKORDERLINE_ID\n"
				+"         and wo.status_id not in (?,?)\n"
				+"         ) ";

			// Priority 1 keeps only reason codes whose INVENTORYTRIGGER is 6, and priority 2 keeps
			// only the others. Any other value adds no filter. The clause is a literal appended
			// after every placeholder, so the bind order below does not change.
			if ((priority > 0) && (priority <= 2))	{
				sqlStatement += 
					"   AND REASONCODE_ID IN " +
					"       (SELECT RC.REASONCODE_ID " +
					"          FROM REASONCODE RC " +
					"         WHERE RC.INVENTORYTRIGGER" + (priority == 1 ?  " = ": " != ") + 
					6 + "  ) ";
			}				
			stmt = con.prepareStatement(sqlStatement);
			// Bind order must follow the placeholders exactly: the three SET values, the status
			// pair, DELIVERFROM 2, two more status pairs, the reservation ID and the work order
			// status pair, thirteen in all.
			int i = 1;
			stmt.setLong(i++, purchaseRequestID);
			stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(i++, getSession().getSysUserProfile().getID());
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, 2L);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);

			stmt.setLong(i++, stockReservationPerGradeID);	
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			rowsUpdWOL = stmt.executeUpdate();
			// Closed here because stmt is reassigned below, and the finally block only closes the
			// last statement.
			stmt.close();

			sqlStatement = 
				" UPDATE WORKORDERLINEEMBLEM SET PURCHASEREQUEST_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ?" +
				"  WHERE (nvl(WORKORDERLINEEMBLEM.PURCHASEORDERLINE_ID, 0) = 0" +
				" OR WORKORDERLINEEMBLEM.PURCHASEORDERLINE_ID in" + 
				"         (SELECT DISTINCT PURCHASEORDERLINE.PURCHASEORDERLINE_ID FROM PURCHASEORDERLINE, PURCHASEORDERHEADER, WORKORDER, WORKORDERLINE" +
				"                WHERE PURCHASEORDERLINE.PURCHASEORDERHEADER_ID = PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID AND" +
				"                WORKORDERLINEEMBLEM.WORKORDERLINE_ID = WORKORDERLINE.WORKORDERLINE_ID AND" +
				"                WORKORDERLINE.WORKORDER_ID = WORKORDER.WORKORDER_ID AND" +
				"                (" +
				"                (PURCHASEORDERHEADER.STATUS_ID IN (?, ?) AND WORKORDERLINE.QUANTITYORDERED - WORKORDERLINE.QUANTITYFILLED - WORKORDERLINE.QUANTITYCANCELLED > 0 AND WORKORDER.DELIVERFROM = ?)" +
				"                OR (PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED >= 0" +
				"                  AND PURCHASEORDERLINE.QUANTITYRECEIVED = 0 AND PURCHASEORDERLINE.QUANTITYCANCELLED > 0" +
				"                  AND PURCHASEORDERHEADER.STATUS_ID NOT IN (?, ?))" +
				"                OR (PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED - PURCHASEORDERLINE.QUANTITYRECEIVED <= 0" +
				"                  AND PURCHASEORDERHEADER.STATUS_ID NOT IN (?, ?))" +
				"                )) )" +
				"         AND WORKORDERLINEEMBLEM.WORKORDERLINEEMBLEM_ID IN" +
				"            (SELECT WORKORDERLINEEMBLEM_ID FROM WORKORDERLINEEMBLEMRESERVATION" +
				"            WHERE STOCKRESERVATIONPERGRADE_ID = ? ) ";
								
			if ((priority > 0) && (priority <= 2))	{ // restrict by the inventory trigger of the work order line's reason code
				sqlStatement += 
					"   AND WORKORDERLINE_ID IN " +
					"       (SELECT WOL.WORKORDERLINE_ID " +
					"          FROM WORKORDERLINE WOL, REASONCODE RC " +
					"         WHERE WOL.REASONCODE_ID = RC.REASONCODE_ID AND RC.INVENTORYTRIGGER" + (priority == 1 ?  " = ": " != ") + 
					6 + "  ) ";
			}				
			stmt = con.prepareStatement(sqlStatement);
			// Same order as the first update but with eleven values, since no work order status
			// pair follows the reservation ID here.
			i = 1;
			stmt.setLong(i++, purchaseRequestID);
			stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(i++, getSession().getSysUserProfile().getID());
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, 2L);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);

			stmt.setLong(i++, stockReservationPerGradeID);
			rowsUpdWOLE = stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {if (stmt != null) stmt.close();}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		
		return rowsUpdWOL + rowsUpdWOLE;
	}

	/**
	 * Moves every work order line and emblem from the purchase request to the purchase order line
	 * and clears PURCHASEREQUEST_ID. A second call with the same request ID therefore matches no
	 * rows.
	 */
	public void updatePurchaseOrderLine(Transaction trans, long purchaseRequestID, long purchaseOrderLineID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		
		try {
			// One timestamp is shared so both tables record the same change time.
			Timestamp today = new Timestamp(System.currentTimeMillis());
			String sqlStatement = 
				" UPDATE WORKORDERLINE SET PURCHASEORDERLINE_ID = ?, PURCHASEREQUEST_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ?  " +
				"WHERE PURCHASEREQUEST_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, purchaseOrderLineID);
			// Binding NUMERIC null clears the request link in the same statement that sets the
			// order line.
			stmt.setNull(2, Types.NUMERIC);
			stmt.setTimestamp(3, today);
			stmt.setLong(4, getSession().getSysUserProfile().getID());
			stmt.setLong(5, purchaseRequestID);
			stmt.executeUpdate();
			
			if (stmt != null) stmt.close();
			
			sqlStatement = 
				" UPDATE WORKORDERLINEEMBLEM SET PURCHASEORDERLINE_ID = ?, PURCHASEREQUEST_ID = ?,  TIMESTAMP = ?, SYSTEMUSER_ID = ?  " +
				"WHERE PURCHASEREQUEST_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, purchaseOrderLineID);
			stmt.setNull(2, Types.NUMERIC);
			stmt.setTimestamp(3, today);
			stmt.setLong(4, getSession().getSysUserProfile().getID());
			stmt.setLong(5, purchaseRequestID);
			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {if (stmt != null) stmt.close();}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

   /**
    * Get the collection of work order lines, with work order and customer info
    *
    * @param trans transaction to retrieve the collection with.     
    * @param sc selection criteria to retrieve the collection with.
    *
    * @return reference to the collection of work order lines
    */
   @Override
   public ArrayList<WorkOrderLine> getCollectionWithWOInfo(Transaction trans, SelectionCriteria sc)
      throws ServerArchipelException 
   {
      // The connection belongs to the transaction and is not closed here; only the result set and
      // statement are closed below.
      Connection con = trans.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      
      ArrayList<WorkOrderLine> al = null;
      
      try
      {
    	  boolean includeEmblems = false;
    	  // Used only when includeEmblems is true; otherwise it is never bound.
    	  long requestID = -1L;
    	  if (sc != null)
    	  {
    		  // the "includeEmblems" condition carries the purchase request id
    		  SelectionCriteria.ConditionObject co = sc.getConditionForField("includeEmblems");
    		  if (co != null)
    		  {
    			  // The condition's value must be a Long, or this cast throws ClassCastException.
    			  requestID = (Long)co.value;
    			  // Removed before getSQLWhere runs, so it is not rendered as a column filter;
    			  // this also changes the caller's criteria object.
    			  sc.removeCondition(co);
    			  includeEmblems = true;
    		  }
    	  }
    	  
          String sqlWhere = getSQLWhere(sc);
          String sqlStatement =
             "SELECT WORKORDERLINE.WORKORDERLINE_ID, WORKORDERLINE.QUANTITYORDERED qty,  " +
             "       WO.WORKORDER_ID, WO.NEEDEDDATE, WO.WORKORDERNUMBER, WO.DELIVERFROM,  " +
             "       WO.WEAREREMPLOYMENT_LINK_ID, WO.CUSTOMER_LINK_ID, STATUS.STATUS_ID,  " +
             "       C.CUSTOMERNUMBER, C.NAME, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME,  " +
             "       STATUS.CODE, STATUS_DESC.DESCRIPTION, WO.ORIGIN, WORKORDERLINE.QUANTITYCANCELLED,  " +
             "       ORDERPRIORITY.ORDERPRIORITY_ID,\n" +
             "       ORDERPRIORITY.SEQUENCENUMBER,\n" +
        	 "       ORDERPRIORITY.PRIORITYCODE,\n" +
             "       ORDERPRIORITY_DESC.DESCRIPTION,\n" +
             "       ORDERPRIORITY.PRIORITYCOLOR,\n" +
             "       WO.EXECUTEDBY,\n" +
             "       WO.ALLOWPHASEDELIVERY,\n" +
             "       WORKORDERLINE.DEFAULTSUPPLIER_ID,\n" +
             "       WO.BUSINESSUNIT_ID,\n" +
             "       (SELECT BU.CODE FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID) " +
             "FROM WORKORDERLINE   " +
             (includeEmblems ? " left outer join workorderlinepurchreq wolpr on wolpr.workorderline_id = WORKORDERLINE.WORKORDERLINE_ID " : "") +
             "     , WORKORDER WO left outer join CUSTOMER C on WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID " +
             "                  left outer join (WEAREREMPLOYMENT WE left outer join WEARER W  " +
             "                                   on WE.WEARER_ID = W.WEARER_ID)  " +
             "                       on WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID, " +
             "     STATUS " +
             getCFsDescription("STATUS.STATUS_ID", "STATUS", getSession().getCurrentLanguage().getID()) +
             "   , ORDERPRIORITY " +
             getCFsDescription("ORDERPRIORITY.ORDERPRIORITY_ID", "ORDERPRIORITY", getSession().getCurrentLanguage().getID()) +
             (includeEmblems ? "   , PURCHASEREQUEST PR " : "") +
             "WHERE WO.STATUS_ID = STATUS.STATUS_ID AND  " +
             "      WO.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID AND " +
             "      WO.ORDERPRIORITY_ID = ORDERPRIORITY.ORDERPRIORITY_ID AND " +
             "      ORDERPRIORITY.ORDERTYPE = ? AND " +
             "      (W.CUSTOMER_ID = C.CUSTOMER_ID OR W.CUSTOMER_ID IS NULL) ";
          
          if (includeEmblems)
          {
        	  // Restricts lines to the requested purchase request with the same stockroom, product
        	  // and size. The request id comes from the line itself or, failing that, from the
        	  // link table.
        	  sqlStatement +=
        		  "      AND WO.PROCESSINGSTOCKROOM_ID = PR.STOCKROOM_ID " +
        		  "      AND WORKORDERLINE.PRODUCT_LINK_ID = PR.PRODUCT_ID " +
        		  "      AND WORKORDERLINE.SIZEDEFINITION_LINK_ID = PR.SIZEDEFINITION_ID " +
        		  "      AND NVL(WORKORDERLINE.PURCHASEREQUEST_ID, WOLPR.PURCHASEREQUEST_ID) = PR.PURCHASEREQUEST_ID " +
        		  "      AND PR.PURCHASEREQUEST_ID = ? ";
          }

          // Criteria placeholders come after the fixed ones, so they are bound after the order
          // type and request id.
          if (sqlWhere != null)
          {
            sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
          }
          
          if (includeEmblems)
          {
        	  // Adds one row per emblem of a line, carrying the emblem's requested quantity. UNION
        	  // ALL keeps duplicates, so one work order line id can appear in several rows. The
        	  // column order must match the first branch exactly, because the rows are read by
        	  // position.
        	  sqlStatement +=
        		  "UNION ALL " +
        		  "SELECT WORKORDERLINE.WORKORDERLINE_ID, WOLE.QTYREQUESTED qty,  " +
                  "       WO.WORKORDER_ID, WO.NEEDEDDATE, WO.WORKORDERNUMBER, WO.DELIVERFROM,  " +
                  "       WO.WEAREREMPLOYMENT_LINK_ID, WO.CUSTOMER_LINK_ID, STATUS.STATUS_ID,  " +
                  "       C.CUSTOMERNUMBER, C.NAME, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME,  " +
                  "       STATUS.CODE, STATUS_DESC.DESCRIPTION, WO.ORIGIN, WORKORDERLINE.QUANTITYCANCELLED,\n" +
                  "       ORDERPRIORITY.ORDERPRIORITY_ID,\n" +
                  "       ORDERPRIORITY.SEQUENCENUMBER,\n" +
            	  "       ORDERPRIORITY.PRIORITYCODE,\n" +
                  "       ORDERPRIORITY_DESC.DESCRIPTION,\n" +
                  "       ORDERPRIORITY.PRIORITYCOLOR,\n" +
    			  "       WO.EXECUTEDBY,\n" +
    			  "       WO.ALLOWPHASEDELIVERY,\n" +
    			  "       WORKORDERLINE.DEFAULTSUPPLIER_ID,\n" +
    			  "       WO.BUSINESSUNIT_ID,\n" +
    			  "       (SELECT BU.CODE FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID)  " +
    			  "FROM WORKORDERLINE  " +
                  "   LEFT OUTER JOIN EMBLEMTEMPLATE ET ON WORKORDERLINE.EMBLEMTEMPLATE_ID = ET.EMBLEMTEMPLATE_ID " +
                  "   JOIN EMBLEMTEMPLATELINE ETL ON ET.EMBLEMTEMPLATE_ID = ETL.EMBLEMTEMPLATE_ID " +
                  "    , WORKORDERLINEEMBLEM WOLE left outer join workorderlineembpurchreq wolepr on wolepr.workorderlineemblem_id = WOLE.WORKORDERLINEEMBLEM_ID " +
                  "    , WORKORDER WO left outer join CUSTOMER C on WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID " +
                  "                  left outer join (WEAREREMPLOYMENT WE left outer join WEARER W  " +
                  "                                   on WE.WEARER_ID = W.WEARER_ID)  " +
                  "                       on WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID,  " +
                  "     STATUS " +
                  getCFsDescription("STATUS.STATUS_ID", "STATUS", getSession().getCurrentLanguage().getID()) +
                  "   , ORDERPRIORITY " +
                  getCFsDescription("ORDERPRIORITY.ORDERPRIORITY_ID", "ORDERPRIORITY", getSession().getCurrentLanguage().getID()) +
                  "   , PURCHASEREQUEST PR " +
                  "WHERE WO.STATUS_ID = STATUS.STATUS_ID AND  " +
                  "      WO.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID AND " +
                  "      WORKORDERLINE.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID AND " +
                  "      NVL(WOLE.PURCHASEREQUEST_ID, WOLEPR.PURCHASEREQUEST_ID) = PR.PURCHASEREQUEST_ID AND " +
        		  "\t\t\t WO.ORDERPRIORITY_ID = ORDERPRIORITY.ORDERPRIORITY_ID AND " +
                  "      ORDERPRIORITY.ORDERTYPE = ? " +
                  "   AND WO.PROCESSINGSTOCKROOM_ID = PR.STOCKROOM_ID " +
                  "   AND (W.CUSTOMER_ID = C.CUSTOMER_ID OR W.CUSTOMER_ID IS NULL) " +
                  "   AND NVL(ETL.PRODUCT_ID, WOLE.PRODUCT_ID) = PR.PRODUCT_ID " +
                  "   AND NVL(ETL.SIZEDEFINITION_ID, WOLE.SIZEDEFINITION_ID) = PR.SIZEDEFINITION_ID " +
                  "   AND (WOLE.EMBLEMTEMPLATELINE_ID IS NULL OR WOLE.EMBLEMTEMPLATELINE_ID = ETL.EMBLEMTEMPLATELINE_ID) " +
                  "   AND (ET.CUSTOMER_ID = C.CUSTOMER_ID OR WORKORDERLINE.EMBLEMTEMPLATE_ID IS NULL) " +
                  "   AND PR.PURCHASEREQUEST_ID = ? ";

        	  // The same criteria are appended to the second branch, so their values are bound a
        	  // second time.
        	  if (sqlWhere != null)
        	          {
        	            sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
        	          }
         }
                   
         stmt = con.prepareStatement(sqlStatement);
         int idx = 1;
         
         // Binding order must follow the order of the ? marks in the text.
         if (includeEmblems)
         {
        	 stmt.setInt(idx++, OrderPriority.OrderType.WORKORDER.getValue());
        	 stmt.setLong(idx++, requestID);
        	 if (sqlWhere != null)
        	 {
        		 doBindVariables(idx, stmt, sc);
        	 }
        	 // sc is non-null here because includeEmblems is only set when a condition was found.
        	 // This skips past the first branch's criteria values.
        	 idx += sc.getNoConditions();
        	 stmt.setInt(idx++, OrderPriority.OrderType.WORKORDER.getValue());
        	 stmt.setLong(idx++, requestID);
        	 if (sqlWhere != null)
        	 {
        		 // This is where the second branch's criteria start. With 2 conditions the order
        		 // is 1 order type, 2 request id, 3-4 criteria, 5 order type, 6 request id, 7-8
        		 // criteria, and 2 + 5 = 7.
        		 doBindVariables(sc.getNoConditions() + 5, stmt, sc);
        	 }
         }
         else
         {
        	 stmt.setInt(idx++, OrderPriority.OrderType.WORKORDER.getValue());
             if (sqlWhere != null)
             {
               doBindVariables(idx, stmt, sc);
             }
         }
        
         rs = stmt.executeQuery();
         // The fetch size is only a capacity hint; the list grows as rows are added.
         al = new ArrayList<WorkOrderLine>(rs.getFetchSize());
         while (rs.next())
         {
            // Columns are read by position in SELECT-list order, so every column must advance idx,
            // even when it is skipped.
            idx = 1;
            // build the object
            WorkOrderLine wol = new WorkOrderLine(rs.getLong(idx++));
            wol.setQuantityOrdered(rs.getInt(idx++));
            wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
            wol.getWorkOrder().setNeededDate(rs.getDate(idx++));
            wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
            wol.getWorkOrder().setDeliverFrom(rs.getLong(idx++));
            wol.getWorkOrder().setWearerEmployment(new WearerEmployment(rs.getLong(idx++)));
            // getLong returns 0 for NULL, so wasNull is the only way to tell that there is no
            // employment.
            if (rs.wasNull()) wol.getWorkOrder().setWearerEmployment(null);
            wol.getWorkOrder().setCustomer(new Customer(rs.getLong(idx++)));
            if (rs.wasNull()) wol.getWorkOrder().setCustomer(null);
            wol.getWorkOrder().setStatus(new Status(rs.getLong(idx++)));
            if (wol.getWorkOrder().getCustomer() != null)
            {
               wol.getWorkOrder().getCustomer().setNumber(rs.getLong(idx++));
               wol.getWorkOrder().getCustomer().setName(rs.getString(idx++));
            }
            else
            {
               // Skips the customer number and name so later columns stay aligned.
               idx++;
               idx++;
            }

            if (wol.getWorkOrder().getWearerEmployment() != null)
            {
               wol.getWorkOrder().getWearerEmployment().setWearer(new Wearer(rs.getLong(idx++)));
               wol.getWorkOrder().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(idx++));
               wol.getWorkOrder().getWearerEmployment().getWearer().setFullName(rs.getString(idx++));
            }
            else
            {
               // Skips the wearer id, number and name.
               idx++;
               idx++;
               idx++;
            }
            
            wol.getWorkOrder().getStatus().setCode(rs.getString(idx++));
            wol.getWorkOrder().getStatus().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
            wol.getWorkOrder().setOrigin(rs.getInt(idx++));
            wol.setQuantityCancelled(rs.getInt(idx++));
            
            wol.getWorkOrder().setOrderPriority(new OrderPriority(rs.getLong(idx++)));
            wol.getWorkOrder().getOrderPriority().setSequenceNumber(rs.getShort(idx++));
            wol.getWorkOrder().getOrderPriority().setPriorityCode(rs.getString(idx++));
            wol.getWorkOrder().getOrderPriority().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
            wol.getWorkOrder().getOrderPriority().setPriorityColor(rs.getString(idx++));
            wol.getWorkOrder().setExecutedBy(rs.getInt(idx++));
            // True only when the column holds "Y".
            wol.getWorkOrder().setAllowPhasedDelivery(rs.getString(idx++).equals("Y"));
            
            // A NULL supplier id leaves no default supplier. Otherwise one extra lookup runs per
            // row in the same transaction.
            int supplier_id = rs.getInt(idx++);
            if (!rs.wasNull())
            {
            	Supplier supplier = new Supplier(supplier_id);
            	try {
					pdSupplier.loadInfo(trans, supplier);
					wol.setDefaultSupplier(supplier);
				} catch (NoDataFoundException e) {} // unknown supplier: no default supplier is set
            }
            	
            // Arguments are evaluated left to right, so the id is read before the business unit
            // code.
            wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++), rs.getString(idx++)));
            al.add(wol);
         }
      }
      catch(SQLException e)
      {
         // If this is reached before the list is created and the handler returns, the method
         // returns null.
         ExceptionHandlerServer.handle(e);
      }
      finally
      {
         try
         {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
         }
         catch (Exception e)
         {
            ExceptionHandlerServer.handle(e);
         }
      }
      
      return al;
   }

	/**
	 * Loads work order lines that may still need purchasing. A line qualifies when it has no
	 * purchase order line, or when its purchase order line is completed, cancelled, fully covered
	 * or cancelled with nothing received. Every condition removed from sc below is turned into a
	 * hand-built filter here. A value of -1 means the filter is off.
	 */
	public ArrayList getWOLForPRGeneration(Transaction trans, SelectionCriteria sc, boolean forPickedWorkOrders) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		long stockRoomID = -1;
		try
		{
			ArrayList allowedStatuses = null;
			SelectionCriteria.ConditionObject co = sc.getConditionForField("allowedStatuses");
			if (co != null)
			{
				allowedStatuses = (ArrayList) co.value;
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("stockRoomID");
			if (co != null)
			{
				stockRoomID = ((Long) co.value).longValue();
				sc.removeCondition(co);
			}
			long supplierID = -1;
			co = sc.getConditionForField("filterOnSupplierID");
			if (co != null)
			{
				sc.removeCondition(co);
				supplierID = ((Long) co.value).longValue();
			}
			String productGroups = null;
			ArrayList<String> productGroupValues = null;
			co = sc.getConditionForField("filterOnProductGroupMultiple");
			if (co != null)
			{
				sc.removeCondition(co);
				productGroups = (String) co.value;
			}
			long productID = -1;
			co = sc.getConditionForField("filterProductID");
			if (co != null)
			{
				sc.removeCondition(co);
				productID = ((Long) co.value).longValue();
			}
			long productRankingID = -1;
			co = sc.getConditionForField("filterProductRankingID");
			if (co != null)
			{
				sc.removeCondition(co);
				productRankingID = ((Long) co.value).longValue();
			}
			long MRPCodeID = -1;
			co = sc.getConditionForField("filterMRPCodeID");
			if (co != null)
			{
				sc.removeCondition(co);
				MRPCodeID = ((Long) co.value).longValue();
			}
			long customerRankingID = -1;
			co = sc.getConditionForField("filterForCustomerRanking");
			if (co != null)
			{
				sc.removeCondition(co);
				customerRankingID = ((Long) co.value).longValue();
			}
			String filterOrigin = null;
			ArrayList<String> originValues = null;
			co = sc.getConditionForField("filterOrigin");
			if (co != null)
			{
				sc.removeCondition(co);
				filterOrigin = (String) co.value;
			}
			long customerID = -1;
			co = sc.getConditionForField("customer_link_id");
			if (co != null)
			{
				sc.removeCondition(co);
				customerID = ((Long) co.value).longValue();
			}
			// Looked up by status code in the session locale. Each ID is bound once for each of
			// the three purchase order cases.
			long statusIDCompleted = AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale());
			long statusIDCancelled = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
			// This runs only after all the special conditions are removed from sc, so none of them
			// end up in the generic where clause or its bind variables.
			String sqlWhere = getSQLWhere(sc);
			// The description sub-select is bound to this language ID as the very first parameter.
			// The purchase order line and header are inner-joined to each other and then
			// outer-joined as a pair, so a work order line with no purchase order line still comes
			// back, with null purchase order columns.
			long languageID = getSession().getCurrentBusinessUnit().getPlant().getLanguage().getID();
			// work order lines without a purchase order line, or whose purchase order line matches one of the cases below
			String sqlStatement="SELECT WORKORDERLINE_ID,\n" +
                "       WORKORDERLINE.QUANTITYORDERED,\n" +
                "       WORKORDERLINE.QUANTITYCANCELLED,\n" +
                "       WORKORDERLINE.QUANTITYFILLED,\n" +
                "       WORKORDERLINE.PRODUCT_LINK_ID,\n" +
                "       WORKORDERLINE.SIZEDEFINITION_LINK_ID,\n" +
                "       PRODUCT.CODE,\n" +
                "       SIZEDEFINITION.CODE,\n" +
                "       WO.WORKORDER_ID,\n" +
                "       WO.NEEDEDDATE,\n" +
                "       WO.WORKORDERNUMBER,\n" +
                "       WO.CUSTOMER_LINK_ID,\n" +
                "       WO.CUSTOMEROWNED,\n" +
                "       PRODUCT.SUPPLIER_ID,\n" +
                "       QUANTITYPICKED,\n" +
                "       WORKORDERLINE.REQUESTEDGRADE_ID,\n"+
                "       QG.CODE,\n" +
                getCFsDescriptionSubSelect("WORKORDERLINE.REQUESTEDGRADE_ID", "QUALITYGRADE")+", "+                
                "       WORKORDERLINE.SYSTEMUSER_ID,\n" +
                "       WORKORDERLINE.TIMESTAMP,\n"+
                // purchase order line and header columns, so they need not be loaded separately
                "       WORKORDERLINE.PURCHASEORDERLINE_ID,\n" +
                "       POL.QUANTITYORDERED,\n" +
                "       POL.QUANTITYRECEIVED,\n" +
                "       POL.QUANTITYCANCELLED,\n" +
                "       POH.PURCHASEORDERHEADER_ID,\n" +
                "       POH.STATUS_ID   \n" +
                "  FROM WORKORDERLINE\n" +
                "  LEFT OUTER JOIN PURCHASEORDERLINE POL JOIN PURCHASEORDERHEADER POH ON POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID ON WORKORDERLINE.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID,\n" +
                "       WORKORDER WO,\n" +
                "       PRODUCT,\n" +
                "       SIZEDEFINITION,\n" ;
			// Unlike the other filters, a stock room ID of 0 still counts as set. Only -1 turns
			// this join and its filter off.
			if (stockRoomID > -1)
			{
				sqlStatement += " STOCKROOMSSERVICINGBU, ";
			}
			// Case (1) example: ordered 10, filled 3, picked 2, cancelled 1 leaves 4 open when
			// picked work orders are requested, or 6 otherwise. A line qualifies only while this
			// stays above 0.
			sqlStatement +=
                "       QUALITYGRADE QG "    +
				" WHERE WO.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID " +
				"   AND PRODUCT.PRODUCT_ID = WORKORDERLINE.PRODUCT_LINK_ID " +
				"   AND SIZEDEFINITION.SIZEDEFINITION_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID " +
                "   AND WORKORDERLINE.REQUESTEDGRADE_ID = QG.QUALITYGRADE_ID " +
                "   AND (nvl(WORKORDERLINE.PURCHASEORDERLINE_ID, 0) = 0 OR " +
                "       (WORKORDERLINE.PURCHASEORDERLINE_ID is not null " +
                "            AND (" +

                // (1) completed or cancelled purchase order, work order line still has an open quantity
                "                 (POH.STATUS_ID IN (?, ?) AND WORKORDERLINE.QUANTITYORDERED - WORKORDERLINE.QUANTITYFILLED " +
                (forPickedWorkOrders ? " - WORKORDERLINE.QUANTITYPICKED " : "") +
                "- WORKORDERLINE.QUANTITYCANCELLED > 0 AND WO.DELIVERFROM = ? ) " +

                // (2) nothing received and a quantity cancelled, purchase order neither completed nor cancelled
                "                 OR (POL.QUANTITYORDERED - POL.QUANTITYCANCELLED >= 0 AND POL.QUANTITYRECEIVED = 0 AND POL.QUANTITYCANCELLED > 0 " +
                "                     AND POH.STATUS_ID NOT IN (?, ?)) " +

                // (3) no open quantity on the purchase order line, purchase order neither completed nor cancelled
                "                 OR (POL.QUANTITYORDERED - POL.QUANTITYCANCELLED - POL.QUANTITYRECEIVED <= 0 " +
                "                     AND POH.STATUS_ID NOT IN (?, ?)) " +

                "                 ))) ";
			if (stockRoomID > -1)
			{
				// Only the processing stock room takes a bind variable here. The servicing stock
				// room is written into the text as a number.
				sqlStatement += " AND WO.PROCESSINGSTOCKROOM_ID = ? " +
						" AND STOCKROOMSSERVICINGBU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID AND "+
						" STOCKROOMSSERVICINGBU.STOCKROOM_ID =  " + stockRoomID;
			}
			// For these filters, 0 or less means no filter.
			if (supplierID > 0)
			{
				sqlStatement += "AND PRODUCT.PRODUCT_ID IN\n" +
						" (SELECT PSPSP.PRODUCT_ID\n" +
						"    FROM PRODUCTSIZEPERSUPPRODUCT PSPSP\n" +
						"   WHERE PSPSP.SUPPLIERPRODUCT_ID IN\n" +
						"        (SELECT SP.SUPPLIERPRODUCT_ID\n" +
						"           FROM SUPPLIERPRODUCT SP\n" +
						"          WHERE SP.SUPPLIER_ID = ?))";
			}
			// An empty string is not skipped here, unlike the origin filter. It splits into one
			// empty value and so binds one placeholder.
			if (productGroups != null)
			{
				productGroupValues = splitValueList(productGroups);
				sqlStatement += " and PRODUCT.PRODUCTGROUP_ID in (" + placeholders(productGroupValues.size()) + ") ";
			}
			if (productID > 0)
			{
				sqlStatement += " and PRODUCT.PRODUCT_ID = ? ";
			}
			if (productRankingID > 0)
			{
				sqlStatement += " and PRODUCT.PRODUCTRANKING_ID = ? ";
			}
			if (MRPCodeID > 0)
			{
				sqlStatement += " and PRODUCT.MRPCODE_ID = ? ";
			}
			if (customerRankingID > 0)
			{
				sqlStatement += " and WO.CUSTOMER_LINK_ID = CUSTOMER.CUSTOMER_ID and CUSTOMER.CUSTOMERRANKING_ID = ? ";
			}
			if (customerID > 0)
			{
				sqlStatement += " and WO.CUSTOMER_LINK_ID = ? ";
			}
			if (filterOrigin != null && filterOrigin.length() > 0)
			{
				originValues = splitValueList(filterOrigin);
				sqlStatement += " and WO.ORIGIN in (" + placeholders(originValues.size()) + ") ";
			}
			// The generic where clause must come after all the hand-built filters, because its
			// variables are bound last, starting from the running index.
			if (sqlWhere != null)
			{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			// This is appended after the generic where clause. Nothing is bound after
			// doBindVariables, so this clause must not add placeholders.
			if (allowedStatuses != null)
			{
				sqlStatement = sqlStatement.concat(" AND " + getEquivalentINStatement("WO.STATUS_ID", allowedStatuses, false));
			}
			// Every setter below must follow the exact order of the placeholders in the text:
			// language, the three purchase order cases, and then the optional filters in the order
			// they were appended.
			stmt = con.prepareStatement(sqlStatement);
			int i=1;

            //DEFINE QUERY INPUT VALUES

            stmt.setLong(i++, languageID);


            //(1)
            stmt.setLong(i++,statusIDCompleted);
            stmt.setLong(i++,statusIDCancelled);
            // Bound to WO.DELIVERFROM in case (1), so picked and unpicked lines are matched
            // against different deliver-from values.
            if (forPickedWorkOrders) {
                stmt.setLong(i++, 2L);
            } else {
                stmt.setLong(i++, 1L);
            }

            //(2)
            stmt.setLong(i++,statusIDCompleted);
            stmt.setLong(i++,statusIDCancelled);


            //(3)
            stmt.setLong(i++,statusIDCompleted);
            stmt.setLong(i++,statusIDCancelled);



			// These tests must use the same conditions as the ones that appended the SQL, or the
			// parameter positions shift.
			if (stockRoomID > -1)
			{
				stmt.setLong(i++, stockRoomID);
			}
			if (supplierID > 0)
			{
				stmt.setLong(i++, supplierID);
			}
			if (productGroupValues != null)
			{
				for (String value : productGroupValues)
				{
					stmt.setString(i++, value);
				}
			}
			if (productID > 0)
			{
				stmt.setLong(i++, productID);
			}
			if (productRankingID > 0)
			{
				stmt.setLong(i++, productRankingID);
			}
			if (MRPCodeID > 0)
			{
				stmt.setLong(i++, MRPCodeID);
			}
			if (customerRankingID > 0)
			{
				stmt.setLong(i++, customerRankingID);
			}
			if (customerID > 0)
			{
				stmt.setLong(i++, customerID);
			}
			if (originValues != null)
			{
				for (String value : originValues)
				{
					stmt.setString(i++, value);
				}
			}

			// The generic conditions start at the first index after the hand-built filters.
			if (sqlWhere != null)
			{
				doBindVariables(i, stmt, sc);
			}

			int idx = 1;
			rs = stmt.executeQuery();
			// The fetch size is only used as a starting capacity. The list still grows as rows are
			// read.
			al = new ArrayList(rs.getFetchSize());
			while(rs.next()){
				idx = 1;
				WorkOrderLine wol = new WorkOrderLine(rs.getLong(idx++));
				wol.setQuantityOrdered(rs.getInt(idx++));
				wol.setQuantityCancelled(rs.getInt(idx++));
				wol.setQuantityFilled(rs.getInt(idx++));

				Product product = new Product(rs.getLong(idx++));
				wol.setProduct(product);
				SizeDefinition sd = new SizeDefinition(rs.getLong(idx++));
				wol.setSizeDefinition(sd);

				wol.getProduct().setCode(rs.getString(idx++));

				wol.getSizeDefinition().setCode(rs.getString(idx++));
				wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
				wol.getWorkOrder().setNeededDate(rs.getDate(idx++));
				wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
				wol.getWorkOrder().setCustomer(new Customer(rs.getLong(idx++)));
				// getLong returns 0 for a SQL null, so wasNull is needed to tell "no customer"
				// apart from ID 0.
				if (rs.wasNull())
				{
					wol.getWorkOrder().setCustomer(null);
				}
				wol.getWorkOrder().setCustomerOwned(rs.getString(idx++).equals("Y"));

				Supplier supplier = new Supplier(rs.getLong(idx++));
				wol.getProduct().setSupplier(supplier);
				wol.setQuantityPicked(rs.getInt(idx++));
				wol.setRequestedGrade(new QualityGrade(rs.getLong(idx++)));
				wol.getRequestedGrade().setCode(rs.getString(idx++));
				DescriptionObject dobj = new DescriptionObject('X', null, rs.getString(idx++));
				wol.getRequestedGrade().addDescription(dobj);

				wol.setSystemUserID(rs.getLong(idx++));
				wol.setTimestamp(rs.getTimestamp(idx++));

                // The purchase order columns are read only when the line has a purchase order
                // line. The index then stops advancing, so these columns must stay last in the
                // select list.
                long idPol = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    PurchaseOrderLine pol = new PurchaseOrderLine(idPol);
                    pol.setQuantityOrdered(rs.getInt(idx++));
                    pol.setQuantityReceived(rs.getInt(idx++));
                    pol.setQuantityCancelled(rs.getInt(idx++));

                    PurchaseOrderHeader poh = new PurchaseOrderHeader(rs.getLong(idx++));
                    poh.setStatus(new Status(rs.getLong(idx++)));

                    pol.setPurchaseOrderHeader(poh);

                    wol.setPurchaseOrderLine(pol);
                }
		        al.add(wol);
			}
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}



	@Override
	public ArrayList getCollectionForWEB(Transaction trans, long workOrderID, long languageID) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement = "select WOL.WORKORDERLINE_ID, WOL.PRODUCT_LINK_ID, P.CODE, "
									+ getCFsDescriptionSubSelect("WOL.PRODUCT_LINK_ID", "PRODUCT")
									+ ", " + "WOL.SIZEDEFINITION_LINK_ID, SDEF.CODE, "
									+ getCFsDescriptionSubSelect("WOL.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION")
									+ ", " + "WOL.FINISHINGMETHOD_ID, FM.CODE, "
									+ getCFsDescriptionSubSelect("WOL.FINISHINGMETHOD_ID", "FINISHINGMETHOD")
									+ ", " + "WOL.REQUESTEDGRADE_ID, QG.CODE, "
									+ getCFsDescriptionSubSelect("WOL.REQUESTEDGRADE_ID", "QUALITYGRADE")
									+ ", " + "WOL.QUANTITYORDERED, WOL.QUANTITYFILLED, WOL.QUANTITYCANCELLED "
									+ "from WORKORDERLINE WOL, PRODUCT P, "
									+ "SIZEDEFINITION SDEF, FINISHINGMETHOD FM, QUALITYGRADE QG "
									+ "where WOL.WORKORDER_ID = ? and "
									+ "WOL.PRODUCT_LINK_ID = P.PRODUCT_ID and "
									+ "WOL.SIZEDEFINITION_LINK_ID = SDEF.SIZEDEFINITION_ID and "
									+ "WOL.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID and "
									+ "WOL.REQUESTEDGRADE_ID = QG.QUALITYGRADE_ID ";
			stmt = con.prepareStatement(sqlStatement);
			// The first four parameters belong to the four description sub-selects, in select-list
			// order. The work order ID comes fifth.
			stmt.setLong(1, languageID);
			stmt.setLong(2, languageID);
			stmt.setLong(3, languageID);
			stmt.setLong(4, languageID);
			stmt.setLong(5, workOrderID);
			rs = stmt.executeQuery();
			ArrayList result = new ArrayList();
			while(rs.next())
			{
				WorkOrderLine wol = new WorkOrderLine(rs.getLong(1));
				wol.setProduct(new Product(rs.getLong(2)));
				wol.getProduct().setCode(rs.getString(3));
				// A missing translation falls back to a lookup in the session's current language,
				// not in the languageID argument.
				String description = rs.getString(4);
				if (description == null)
				{
					description = DescriptionObjectPDHelper.getDescription(con, "PRODUCT", wol.getProduct().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
				}
				wol.getProduct().addDescription(new DescriptionObject('X', null, description));
				wol.setSizeDefinition(new SizeDefinition(rs.getLong(5)));
				wol.getSizeDefinition().setCode(rs.getString(6));
				description = rs.getString(7);
				if (description == null)
				{
					description = DescriptionObjectPDHelper.getDescription(con, "SIZEDEFINITION", wol.getSizeDefinition().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
				}
				wol.getSizeDefinition().addDescription(new DescriptionObject('X', null, description));
				wol.setFinishingMethod(new FinishingMethod(rs.getLong(8)));
				wol.getFinishingMethod().setCode(rs.getString(9));
				description = rs.getString(10);
				if (description == null)
				{
					description = DescriptionObjectPDHelper.getDescription(con, "FINISHINGMETHOD", wol.getFinishingMethod().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
				}
				wol.getFinishingMethod().addDescription(new DescriptionObject('X', null, description));
				wol.setRequestedGrade(new QualityGrade(rs.getLong(11)));
				wol.getRequestedGrade().setCode(rs.getString(12));
				// The quality grade has no fallback, so its description may stay null.
				DescriptionObject dobj = new DescriptionObject('X', null, rs.getString(13));
				wol.getRequestedGrade().addDescription(dobj);
				wol.setQuantityOrdered(rs.getInt(14));
				wol.setQuantityFilled(rs.getInt(15));
				wol.setQuantityCancelled(rs.getInt(16));
				result.add(wol);
			}
			return result;
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			try	{
				if (rs != null) {
					rs.close();
				}
				if (stmt!=null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Splits a comma list, trims each entry, strips one pair of enclosing single quotes and turns
	 * doubled quotes into single ones. For example, "'A', 'B''C', D" becomes A, B'C and D. A lone
	 * quote stays as it is, and trailing empty entries are dropped by split.
	 */
	private static ArrayList<String> splitValueList(String list)
	{
		ArrayList<String> values = new ArrayList<String>();
		for (String token : list.split(","))
		{
			String value = token.trim();
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'"))
			{
				value = value.substring(1, value.length() - 1).replace("''", "'");
			}
			values.add(value);
		}
		return values;
	}

	/**
	 * Builds the placeholders for an IN list, for example 3 gives "?, ?, ?". A count of 0 gives an
	 * empty string.
	 */
	private static String placeholders(int count)
	{
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < count; n++)
		{
			sb.append(n == 0 ? "?" : ", ?");
		}
		return sb.toString();
	}

	/**
	 * Maps a selection property to its column. Keys are matched exactly, case included. Some
	 * columns are qualified with a table alias and some are not, so they only work in queries that
	 * use those aliases. An unknown property throws IllegalArgumentException.
	 */
	public String getDBColumnByProperty(String property)
	{
		if (property.equals("purchaseRequestID"))
		{
			return "PURCHASEREQUEST_ID";
		}
		if (property.equals("customer_link_id"))
		{
			return "CUSTOMER_LINK_ID";
		}
		if (property.equals("customernumber"))
		{
			return "CUSTOMER.CUSTOMERNUMBER";
		}
		if (property.equals("workOrderNumber"))
		{
			return "WO.WORKORDERNUMBER";
		}
		if (property.equals("neededDate"))
		{
			return "WO.NEEDEDDATE";
		}
		if (property.equals("referenceNumber"))
		{
			return "WO.REFERENCENUMBER";
		}
		if (property.equals("deliverFrom"))
		{
			return "WO.DELIVERFROM";
		}
		if (property.equals("status"))
		{
			return "WO.STATUS_ID";
		}
		if (property.equals("origin"))
		{
			return "WO.ORIGIN";
		}
		if (property.equals("WORKORDER"))
		{
			return "A.WORKORDER_ID";
		}
		if (property.equals("product"))
		{
			return "PRODUCT_LINK_ID";
		}
		if (property.equals("sizeDefinition"))
		{
			return "SIZEDEFINITION_LINK_ID";
		}
		if (property.equals("qualityGrade"))
		{
			return "REQUESTEDGRADE_ID";
		}
		if (property.equals("codeUniquely"))
		{
			return "CODEUNIQUELY";
		}
		if (property.equals("processingstockroom_id"))
		{
			return "WO.PROCESSINGSTOCKROOM_ID";
		}
		if (property.equals("APPROVALUSERNAME"))
		{
			return "SYSTEMUSER.USERNAME";
		}
		if (property.equals("APPROVALFULLUSERNAME"))
		{
			return "SYSTEMUSER.FULLNAME";
		}
		throw new IllegalArgumentException("Wrong property : " + property);

	}

	@Override
	public ArrayList changeFinishingMethod(Transaction trans,
			final long dipID,
			final long customerID,
			final long productID,
			final long sizeID,
			final long sourceFinMethID,
			final long destinationFinMethID,
			final long sizeStarID)
			throws ServerArchipelException {
		Connection conn = trans.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmtUpd = null;
		ResultSet rs = null;
		int countUpdated = 0;
		int countNotUpdated = 0;
		ArrayList result = null;
		try {
			// First find the applicable workorder lines based on DIP,
			// Customer or Employee, product, size and source finishing method.
			StringBuffer sql = new StringBuffer();
			sql.append("select wl.workorderline_id ");
			sql.append("	from workorder w, workorderline wl, weareremployment we ");
			sql.append("	where w.workorder_id = wl.workorder_id and ");
			sql.append("				w.weareremployment_link_id = we.weareremployment_id and ");
			sql.append("				we.distributionpoint_id = ? and ");
			sql.append("				wl.product_link_id = ? and ");
			// The union has two branches. The first finds orders linked to a wearer employment at
			// the given distribution point. The second finds orders with no wearer employment,
			// matched on customer instead. The size filter is left out when sizeStarID is passed.
			if (sizeID != sizeStarID) {
				sql.append("				wl.sizedefinition_link_id = ? and ");
			}
			sql.append("				wl.finishingmethod_id = ? and ");
			sql.append("				w.status_id in (?, ?) ");
			sql.append("union all ");
			sql.append("select wl.workorderline_id ");
			sql.append("	from workorder w, workorderline wl ");
			sql.append("	where w.workorder_id = wl.workorder_id and ");
			sql.append("				nvl(w.weareremployment_link_id, 0) = 0 and ");
			sql.append("				w.customer_link_id = ? and ");
			sql.append("				wl.product_link_id = ? and ");
			if (sizeID != sizeStarID) {
				sql.append("				wl.sizedefinition_link_id = ? and ");
			}
			sql.append("				wl.finishingmethod_id = ? and ");
			sql.append("				w.status_id in (?, ?)");
			stmt = conn.prepareStatement(sql.toString());
			// Now set the updated field of all applicable workorder lines to
			// the new finishing method.
			sql = new StringBuffer();
			sql.append("update workorderline ");
			sql.append("	set finishingmethod_id = ?, ");
			sql.append("systemuser_id = ?, ");
			sql.append("timestamp = ? ");
			sql.append("	where workorderline_id = ?");
			stmtUpd = conn.prepareStatement(sql.toString());
			int i = 1;
			stmt.setLong(i++, dipID);
			stmt.setLong(i++, productID);
			// Values are bound in the order of the placeholders built above, so every optional SQL
			// fragment needs the matching conditional setLong here. When sizeID equals sizeStarID
			// no size is bound and lines of every size match.
			if (sizeID != sizeStarID) {
				stmt.setLong(i++, sizeID);
			}
			stmt.setLong(i++, sourceFinMethID);
			stmt.setLong(i++, AppServer.getInstance().getStatusID("WO",
					"10", getSession().getLocale()));
			stmt.setLong(i++, AppServer.getInstance().getStatusID("WO",
					"20", getSession().getLocale()));
			stmt.setLong(i++, customerID);
			stmt.setLong(i++, productID);
			if (sizeID != sizeStarID) {
				stmt.setLong(i++, sizeID);
			}
			stmt.setLong(i++, sourceFinMethID);
			stmt.setLong(i++, AppServer.getInstance().getStatusID("WO",
					"10", getSession().getLocale()));
			stmt.setLong(i++, AppServer.getInstance().getStatusID("WO",
					"20", getSession().getLocale()));
			rs = stmt.executeQuery();
			// Now loop through all the results and update the applicable
			// workorder lines.
			while (rs.next()) {
				try {
					stmtUpd.setLong(1, destinationFinMethID);
					stmtUpd.setLong(2, getSession().getSysUserProfile().getID());
					stmtUpd.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					stmtUpd.setLong(4, rs.getLong(1));
					stmtUpd.executeUpdate();
					countUpdated++;
				} catch(Exception ex) {
					// A duplicate-index error means a line with the destination finishing method
					// already exists, so this row is counted as not updated and the loop moves on.
					// Any other error closes the statements and is rethrown to the outer handler.
					if (ex instanceof SQLException && ((SQLException)ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) {
						// Row already exists with new finishing so cannot be updated. 
						countNotUpdated++;
					} else {
						if (rs != null) {
							rs.close();
						}
						if (stmt != null) {
							stmt.close();
						}
						if (stmtUpd != null) {
							stmtUpd.close();
						}
						throw ex;
					}
				}
			}
			// The result holds two counts, updated first and not updated second. If the exception
			// handler returns instead of throwing, null is returned.
			result = new ArrayList(2);
			result.add(Integer.valueOf(countUpdated));
			result.add(Integer.valueOf(countNotUpdated));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (stmtUpd != null) {
					stmtUpd.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}
	
	@Override
	public void updateSubstituteQuantity(Transaction trans,
			final long workOrderLineID,
			final int quantity) 
					throws ServerArchipelException {
		final Connection con = trans.getConnection();

		PreparedStatement stmt = null;

		try {
			// The subtraction is clamped at zero. For example, a substitute of 3 less 5 gives 0,
			// and 8 less 5 gives 3. The quantity is bound twice because it appears in both the
			// test and the subtraction.
			final String sqlStatement = " UPDATE WORKORDERLINE SET WORKORDERLINE.QUANTITYSUBSTITUTE = (case when WORKORDERLINE.QUANTITYSUBSTITUTE < ? then 0 else WORKORDERLINE.QUANTITYSUBSTITUTE - ? end)," +
					" WORKORDERLINE.TIMESTAMP          = ?, WORKORDERLINE.SYSTEMUSER_ID      = ? WHERE WORKORDERLINE.WORKORDERLINE_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setInt(1, quantity);
			stmt.setInt(2, quantity);
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, getSession().getSysUserProfile().getID());
			stmt.setLong(5, workOrderLineID);
			
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	@Override
	public WorkOrderLine getWorkOrderLineForReplacement(Transaction trans,
			final long workOrderID,
			final long productID,
			final long sizeID,
			final long finishingMethodID,
			final long reasonCodeID) 
					throws ServerArchipelException {
	Connection con = trans.getConnection();
	
	PreparedStatement stmt = null;
	
	ResultSet rs = null;

	try {
		final String sqlStatement = "select a.workorderline_id from workorderline a " +
									"where a.workorder_id = ? and a.product_link_id = ? and a.sizedefinition_link_id = ? and a.finishingmethod_id = ? and a.reasoncode_id = ? ";

		stmt = con.prepareStatement(sqlStatement);
		
		stmt.setLong(1, workOrderID);
		stmt.setLong(2, productID);
		stmt.setLong(3, sizeID);
		stmt.setLong(4, finishingMethodID);
		stmt.setLong(5, reasonCodeID);
		
		rs = stmt.executeQuery();
		
		// Only the first matching row is used. With no order by, which line is returned when
		// several match is not fixed. Null is returned when none match.
		if (rs.next()) {
			final WorkOrderLine wOL = new WorkOrderLine(rs.getLong(1));
			load(trans, wOL);
			return wOL;
		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	
	return null;
	}

	/**
	 * This method checks if a given order line is based on a plpc.
	 * 
	 * @param trans					The transaction to use for the db connection
	 * @param workOrderLineID		The id of the order line
	 * @return						boolean based on plpc or not
	 * @throws ServerArchipelException 
	 */
	public boolean isWorkOrderLineFromPLPC(Transaction trans, 
			final long workOrderLineID) 
					throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A line is taken as coming from a product list per customer when customer, product
			// and finishing method match. The size must match exactly or the list entry's size
			// code must be '*'. The entry must also be active today, with both range ends
			// inclusive.
			String sqlStatement = "select a.productlistpercustomer_id " +
								   "from productlistpercustomer a, workorderline b, sizedefinition c, workorder d " +
								   "where b.workorderline_id = ? and b.workorder_id = d.workorder_id and d.customer_link_id = a.customer_id " +
								   "and a.sizedefinition_id = c.sizedefinition_id and b.product_link_id = a.product_id " +
								   "and ((b.sizedefinition_link_id = a.sizedefinition_id) or (c.code = '*')) " +
								   "and b.finishingmethod_id = a.finishingmethod_id " +
								   "and a.dateactive <= ? and a.dateinactive >= ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workOrderLineID);
			stmt.setDate(2, new java.sql.Date(System.currentTimeMillis()));
			stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));
			rs = stmt.executeQuery();
			if (rs.next()){
				return true;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return false;
	}
	
	@Override
	public ArrayList getLinesToInvoiceForSalesCreditNotes(Transaction trans,
			final BusinessUnit invoiceBU,
			final Customer customer,
            final Date startDate,
            final Date endDate,
            final boolean tgForecastGen,
            final ArrayList customerActivities,
            final boolean loadWOLE)
		throws ServerArchipelException{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// A null or empty activity list means no product-group activity filter is applied.
		final boolean isInvoicedPerActivity = customerActivities!=null && customerActivities.size()>0;
		try {
		    String sqlStatement  = 
		        "select "
		        +"WOL.WORKORDERLINE_ID, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID, "
		        +"WOL.QUANTITYFILLED, WOL.SALESPRICE,  WO.WORKORDER_ID, WO.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, "
		        +"WO.ORIGIN, WO.COMPLETIONDATE, WO.WORKORDERNUMBER, WOL.QUANTITYRETURNED, WO.REMARK, WOL.DISCOUNTPERCENTAGE, WO.BUSINESSUNIT_ID "
		        +(loadWOLE? ", WOLE.PRODUCT_ID, WOLE.SIZEDEFINITION_ID, WOLE.QTYISSUED, WOLE.SALESPRICE ":"")
		        +"from WORKORDER WO ";
		 
      		// Outside forecast generation the selected work orders are locked against concurrent
      		// invoicing. This uses an updlock/holdlock/rowlock hint on SQL Server and "for update" on
      		// Oracle, and only orders without an invoice header are selected.
      		if (!tgForecastGen) { 
			    sqlStatement = sqlStatement + (isOracleServer() ? "" : " with (updlock,holdlock,rowlock) ");     		
     		}
     		

		    sqlStatement = sqlStatement +
		        ", DISTRIBUTIONPOINT DIP, WORKORDERLINE WOL "+
		        (loadWOLE? "left outer join WORKORDERLINEEMBLEM WOLE on (WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID AND WOLE.PRODUCT_ID is not null AND WOLE.SIZEDEFINITION_ID is not null)":"")+
		        (isInvoicedPerActivity? ", PRODUCTGROUP PG, PRODUCT PR ":" ")+
		        " where "+
		        (isInvoicedPerActivity?
		        		" PR.PRODUCT_ID = WOL.PRODUCT_LINK_ID and " +
		        		" PR.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and " +
		        		" PG.ACTIVITY_ID in  "+ABSUtil.addMarksInSQLStatement(customerActivities.size())+" and " :" ") +
		        (invoiceBU != null? " (WO.INVOICEBUSINESSUNIT_ID = ? or WO.BUSINESSUNIT_ID = ? or WO.INTERNALPROCESSINGBU_ID = ?) and " : "") +
		        
		        " WO.CUSTOMER_LINK_ID = ? and " +
		        (isOracleServer() ? " ((WO.SALESNOTEREADYFORINVOICING = ? and TRUNC(WO.COMPLETIONDATE) >= ?) or (WO.SALESNOTEREADYFORINVOICING = ? and WO.NEEDEDDATE <= ?)) and "+ 
		                                                   " TRUNC(WO.COMPLETIONDATE) <= ? and " 
		                                                   : 
		                                                   " CONVERT(DATETIME,FLOOR(CONVERT(FLOAT,WO.COMPLETIONDATE))) >= ? AND "+
		                                                   " CONVERT(DATETIME,FLOOR(CONVERT(FLOAT,WO.COMPLETIONDATE))) <= ? AND ") ;
		        if (!tgForecastGen) {
		            sqlStatement = sqlStatement + "nvl(WO.INVOICEHEADER_ID, 0) = 0 and ";
		        }
		        
		        // Origin 6 requires a filled quantity and origin 7 a returned quantity. The same
		        // two values are bound below in this order.
		        sqlStatement +="(WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0 OR WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0) AND "+ 
		                       "WO.STATUS_ID = ? AND WO.DIRECTINVOICE <> 'Y' AND "+
		                       "WO.WORKORDER_ID = WOL.WORKORDER_ID AND "+
		                       "WO.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID "+		                       
		                       "order by WO.ORIGIN, WO.WORKORDERNUMBER, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID " ;
		        if (!tgForecastGen) {
			        sqlStatement = sqlStatement + (isOracleServer() ? "for update of WO.WORKORDER_ID " : "");
		        }
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			// Activity ids come first because their placeholders are the first ones in the where
			// clause. There is one placeholder per activity, in iteration order.
			if (isInvoicedPerActivity){
				final Iterator cua = customerActivities.iterator();
				while (cua.hasNext()){
					stmt.setLong(index++, ((CustomerActivities)cua.next()).getActivity().getID());
				}
			}
			// The same business unit is bound three times. It matches the invoice, owning or
			// internal processing business unit. With a null invoiceBU this filter is omitted
			// entirely.
			if (invoiceBU != null){
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
			}
			stmt.setLong(index++, customer.getID());
			// In the Oracle form, orders with flag 0 must be completed on or after startDate.
			// Orders with flag 1 must be needed by endDate. All orders must be completed by
			// endDate, with completion dates truncated to the day.
			stmt.setLong(index++, 0);
			stmt.setDate(index++, startDate);
			stmt.setLong(index++, 1);
			stmt.setDate(index++, endDate);
			stmt.setDate(index++, endDate);
			stmt.setInt(index++, 6);
			stmt.setInt(index++, 7);
			stmt.setLong(index++, AppServer.getInstance().getStatusID("WO",
					"30", getSession().getLocale()));
			rs = stmt.executeQuery();
			return getWOLinesFromRS(rs, customer, invoiceBU, false, loadWOLE);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return null;
	}
	
	@Override
	public ArrayList getLinesToInvoiceForSalesCreditNotes(Transaction trans,
			final BusinessUnit invoiceBU,
			final Customer customer,
    		final long routeID,
            final boolean tgForecastGen,
            final boolean loadWOLE)
		throws ServerArchipelException{
		// The route filter is applied by default.
		return getLinesToInvoiceForSalesCreditNotes(trans, invoiceBU, customer, routeID, tgForecastGen, loadWOLE, true);
	}
	
	@Override
	public ArrayList getLinesToInvoiceForSalesCreditNotes(Transaction trans,
			final BusinessUnit invoiceBU,
			final Customer customer,
    		final long routeID,
            final boolean tgForecastGen,
            final boolean loadWOLE,
            final boolean shouldCheckRoute)
		throws ServerArchipelException{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
		    String sqlStatement  = 
		        "select "
		        +"WOL.WORKORDERLINE_ID, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID, "
		        +"WOL.QUANTITYFILLED, WOL.SALESPRICE,  WO.WORKORDER_ID, WO.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, "
		        +"WO.ORIGIN, WO.COMPLETIONDATE, WO.WORKORDERNUMBER, WOL.QUANTITYRETURNED, WO.REMARK, WOL.DISCOUNTPERCENTAGE, WO.BUSINESSUNIT_ID "
		        +(loadWOLE? ", WOLE.PRODUCT_ID, WOLE.SIZEDEFINITION_ID, WOLE.QTYISSUED, WOLE.SALESPRICE ":"")
		        +"from WORKORDER WO ";
		 
      		if (!tgForecastGen) { 
			    sqlStatement = sqlStatement + (isOracleServer() ? "" : " with (updlock,holdlock,rowlock) ");     		
     		}
      		

		    sqlStatement = sqlStatement +
		        ", DISTRIBUTIONPOINT DIP, WORKORDERLINE WOL "+
		        (loadWOLE? "left outer join WORKORDERLINEEMBLEM WOLE "+
		        		"   on (WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID AND WOLE.PRODUCT_ID is not null AND WOLE.SIZEDEFINITION_ID is not null) ":"")+
		        "where WO.INVOICEBUSINESSUNIT_ID = ? and " +
		        "WO.CUSTOMER_LINK_ID = ? and ";
		        // With the route check, orders with no route or the given route are selected.
		        // Without it, routeID is not bound at all.
		        if(shouldCheckRoute){
		        	sqlStatement += "(nvl(WO.ROUTE_ID, 0) = 0 OR ROUTE_ID = ?) and ";
		        }
		        
		        if (!tgForecastGen) {
		            sqlStatement = sqlStatement + "nvl(WO.INVOICEHEADER_ID, 0) = 0 and ";
		        }
		        
		        sqlStatement +=
		        "(WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0 OR WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0) AND "+ 
		        "WO.STATUS_ID = ? AND WO.DIRECTINVOICE <> 'Y' AND "+
		        "WO.WORKORDER_ID = WOL.WORKORDER_ID AND "+
		        "WO.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID "+ 
		        "order by WO.ORIGIN, WO.WORKORDERNUMBER, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, " +
		        "WOL.FINISHINGMETHOD_ID " ;
		        // The lock clause is added after the order by because Oracle requires "for update"
		        // at the end of the query.
		        if (!tgForecastGen) {
			        sqlStatement = sqlStatement + (isOracleServer() ? "for update of WO.WORKORDER_ID " : "");
		        }
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			// invoiceBU and customer must not be null here, since their ids are always bound.
			// Unlike the date-based variant, only the invoice business unit is matched.
			stmt.setLong(index++, invoiceBU.getID());
			stmt.setLong(index++, customer.getID());
			if(shouldCheckRoute){
				stmt.setLong(index++, routeID);
			}
			stmt.setInt(index++, 6);
			stmt.setInt(index++, 7);
			stmt.setLong(index++, AppServer.getInstance().getStatusID("WO",
					"30", getSession().getLocale()));
			rs = stmt.executeQuery();
			return getWOLinesFromRS(rs, customer, invoiceBU, false, loadWOLE);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return null;
	}

    @Override
    public ArrayList getLinesToInvoiceForSalesCreditNotes(Transaction trans, BusinessUnit invoiceBU, Customer customer, ArrayList workOrders, boolean loadWOLE)
        throws ServerArchipelException {
        
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Column order here is the contract with getWOLinesFromRS. Columns 1-14 are the base
            // fields, 15-24 the extended fields, 25 the discount and 26 the business unit. With
            // loadWOLE, 27-30 are the emblem product, size, quantity and price. Adding or moving a
            // column means shifting those indexes. On Oracle the matched work orders are also
            // locked with "for update" until the transaction ends.
            String sqlStatement = 
                "select WOL.WORKORDERLINE_ID, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID, " +
                "WOL.QUANTITYFILLED, WOL.SALESPRICE,  WO.WORKORDER_ID, WO.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, " +
                "WO.ORIGIN, WO.COMPLETIONDATE, WO.WORKORDERNUMBER, WOL.QUANTITYRETURNED, WO.REMARK, WO.ROUTECONTROL_ID, " +
                "WO.MOUNTINGORDER_ID, WO.PROCESSINGSTOCKROOM_ID, WOL.REQUESTEDGRADE_ID, WOL.CODEUNIQUELY, WOL.REASONCODE_ID, " +
                "WO.NEEDEDDATE, WO.DRIVERSALES, WO.WORKORDERPICKED, P.DELIVERFROMONPICKLISTRSC_SN, WOL.DISCOUNTPERCENTAGE, WO.BUSINESSUNIT_ID " +
                (loadWOLE ? 
                    ", WOLE.PRODUCT_ID, WOLE.SIZEDEFINITION_ID, WOLE.QTYISSUED, WOLE.SALESPRICE " : "") +
                "from WORKORDER WO, DISTRIBUTIONPOINT DIP, " +
                "WORKORDERLINE WOL" + (loadWOLE ? 
                    " left outer join WORKORDERLINEEMBLEM WOLE on (WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID AND WOLE.PRODUCT_ID is not null AND WOLE.SIZEDEFINITION_ID is not null)" : "") +
                ", PRODUCT P " +
                "where WO.CUSTOMER_LINK_ID = ? and " + getEquivalentINStatement("WO.WORKORDER_ID", workOrders, false) + " AND " +
                    "(WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0 OR WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0) AND " + 
                    "WO.WORKORDER_ID = WOL.WORKORDER_ID AND " + 
                    "WO.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID " +
                    "AND WOL.PRODUCT_LINK_ID = P.PRODUCT_ID "+
                "order by WO.ORIGIN, WO.WORKORDERNUMBER, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID " +
                (isOracleServer() ? "for update of WO.WORKORDER_ID " : "");
            
            stmt = con.prepareStatement(sqlStatement);
            
            int index = 1;
            stmt.setLong(index++, customer.getID());
            // These bind in the order of the placeholders in the origin clause: origin 6 is kept
            // only with QUANTITYFILLED > 0, origin 7 only with QUANTITYRETURNED > 0.
            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            
            rs = stmt.executeQuery();

            // Extended loading is always requested here, so columns 15-24 must stay in the select.
            return getWOLinesFromRS(rs, customer, invoiceBU, true, loadWOLE);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Any failure is passed to the handler and the caller gets null instead of a list.
            return null;
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Turns each result row into its own WorkOrderLine; rows are not merged. With emblems joined,
     * a line with several emblem rows yields one WorkOrderLine per row, each holding one emblem. A
     * line with no matching emblem still yields one row with a null emblem product and size.
     */
    private ArrayList getWOLinesFromRS(ResultSet rs, 
                                       Customer customer, 
                                       BusinessUnit invoiceBU, 
                                       boolean loadExtended, 
                                       boolean loadWOLE) throws SQLException, ServerArchipelException {
        
        // The fetch size is only a capacity hint; a value of 0 still gives a valid empty list.
        ArrayList al = new ArrayList(rs.getFetchSize());
        ArrayList allEmblems = null;
        while (rs.next()) {
            WorkOrderLine wol = new WorkOrderLine(rs.getLong(1));
            wol.setProduct(new Product(rs.getLong(2)));
            wol.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
            wol.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
            wol.setQuantityFilled(rs.getInt(5));
            wol.setSalesPrice(rs.getDouble(6));

            wol.setWorkOrder(new WorkOrder(rs.getLong(7)));
            wol.getWorkOrder().setDistributionPoint(new DistributionPoint(rs.getLong(8)));
            wol.getWorkOrder().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(9)));

            wol.getWorkOrder().setOrigin(rs.getInt(10));
            wol.getWorkOrder().setCompletionDate(rs.getDate(11));
            wol.getWorkOrder().setWorkOrderNumber(rs.getLong(12));
            wol.getWorkOrder().setCustomer(customer);
            wol.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
            wol.getWorkOrder().setRemark(rs.getString(14));
            wol.setQuantityReturned(rs.getInt(13));

            // Without the extended block, the discount and business unit are read from columns 15
            // and 16, so a query built for that case must put them there.
            int index = 15;
            if (loadExtended) {
                
                // Route control, mounting order and stock room are nullable, so wasNull leaves
                // them unset instead of pointing at id 0.
                long routeControlID = rs.getLong(15);
                if (!rs.wasNull()) wol.getWorkOrder().setRouteControl(new RouteControl(routeControlID));
                
                long mountingOrderID = rs.getLong(16);
                if (!rs.wasNull()) wol.getWorkOrder().setMountingOrder(new WorkOrder(mountingOrderID));
                
                long stockRoomID = rs.getLong(17);
                if (!rs.wasNull()) wol.getWorkOrder().setProcessingStockRoom(new StockRoom(stockRoomID));
    
                wol.setRequestedGrade(new QualityGrade(rs.getLong(18)));
                // Both flag columns are expected to be non-null here; a null would throw and end
                // the whole load.
                wol.setCodeUniquely(rs.getString(19).equalsIgnoreCase("Y"));
                wol.setReasonCode(new ReasonCode(rs.getLong(20)));
                wol.getWorkOrder().setNeededDate(rs.getDate(21));
                wol.getWorkOrder().setDriverSales(rs.getString(22).equalsIgnoreCase("Y"));
                // Columns 23 and 24 may be absent from some result sets. Any failure reading them
                // is ignored and both fields keep their defaults.
                try {
                    wol.getWorkOrder().setWorkOrderPicked("Y".equalsIgnoreCase(rs.getString(23)));
                    wol.getProduct().setDeliverFromOnPickListRSCSN(rs.getInt(24));
                } catch (Exception e) {
                    // no errors if fields not there
                }
                // Moves past the extended block so the shared reads below start at the discount
                // column.
                index = 25;
            }

            wol.setDiscount(rs.getDouble(index++));
            wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
            
            if (loadWOLE) {
                allEmblems = wol.getAllEmblems();
                if (allEmblems == null) allEmblems = new ArrayList();
                
                // The query selects no emblem id, so the emblem is built with id -1.
                WorkOrderLineEmblem wole = new WorkOrderLineEmblem(-1L);
                long id = rs.getLong(index++);
                // A null id from the outer join becomes a null product or size, not an object with
                // id 0.
                if (!rs.wasNull()) wole.setProduct(new Product(id)); else wole.setProduct(null);
                
                id = rs.getLong(index++);
                if (!rs.wasNull()) wole.setSizeDefinition(new SizeDefinition(id)); else wole.setSizeDefinition(null);
                
                wole.setQtyIssued(rs.getInt(index++));
                wole.setSalesPrice(rs.getDouble(index++));
                
                allEmblems.add(wole);
                wol.setAllEmblems(allEmblems);
            }
            
            al.add(wol);
        }

        return al;
    }
    
    public int getHighestPriorityReserved(Transaction trans, long workOrderLineID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = 
                "select min(QG.PRIORITY) " +
                "from WORKORDERLINERESERVATION WOLR, STOCKRESERVATIONPERGRADE SRG, QUALITYGRADE QG " + 
                "where WOLR.WORKORDERLINE_ID = ? and " +
                    "WOLR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and " +
                    "SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID";
            
            stmt = con.prepareStatement(sqlStatement);
            
            stmt.setLong(1, workOrderLineID);
            
            rs = stmt.executeQuery();
            // An aggregate query returns one row even when no reservation matches. In that case
            // min is SQL NULL and getInt yields 0.
            if (!rs.next()) {
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            }
            return rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Errors also return 0, the same value as a line without reservations.
            return 0;
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    public int updateWorkOrderLineFromAxapta(
        Transaction trans,
        long woNumber,
        String productCode,
        String sizeCode,
        String modifCode,
        String reasonCode,
        java.sql.Date slaDeliveryDate,
        java.sql.Date expectedCompletedDate
    ) throws ServerArchipelException {
        Connection conn = trans.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = "";
        int rows = 0;
        
        try {
            // A non-empty modifCode other than "0" only matches lines whose modification at
            // sequence number 3 has that code.
            if (!modifCode.equals("") && !modifCode.equals("0")) {
                sqlStatement = 
                   "update workorderline set workorderline.sladeliverydate = ?, " +
                        (expectedCompletedDate != null ? "workorderline.expecteddate = ?, " : "") +
                   "     systemuser_id = ?, timestamp = ? " +
                   "where workorderline_id in (select wol.workorderline_id " +
                   "                           from workorder wo, workorderline wol, workorderlinemodification wolm, " +
                   "                                 product p, sizedefinition s, modification m, reasoncode r " +
                   "                           where wo.workorder_id = wol.workorder_id and " +
                   "                           \t\t\twol.workorderline_id = wolm.workorderline_id and " +
                   "                           \t\t\twol.product_link_id = p.product_id and " +
                   "                           \t\t\twol.sizedefinition_link_id = s.sizedefinition_id and " +
                   "                           \t\t\twolm.modification_id = m.modification_id and " +
                   "                           \t\t\twol.reasoncode_id = r.reasoncode_id and " +
                   "                           \t\t\two.workordernumber = ? and " +
                   "                           \t\t\tp.code = ? and " +
                   "                           \t\t\ts.code = ? and " +
                   "                           \t\t\tr.code = ? and " +
                   "                           \t\t\tm.code = ? and " +
                   "                           \t\t\twolm.sequencenumber = 3)";
            }
            // An empty modifCode or "0" matches lines with no modification rows, or none at
            // sequence number 3. The two conditions are complementary, so exactly one statement is
            // chosen. A null modifCode throws here and the method returns 0.
            if (modifCode.equals("") || modifCode.equals("0")) {
                sqlStatement = 
                    "update workorderline set workorderline.sladeliverydate = ?, " +
                        (expectedCompletedDate != null ? "workorderline.expecteddate = ?, " : "") +
                    "     systemuser_id = ?, timestamp = ? " +
                    "where workorderline_id in (select wol.workorderline_id " +
                    "                           from workorder wo, workorderline wol,  " +
                    "                           \t\t\tproduct p, sizedefinition s, reasoncode r " +
                    "                           where wo.workorder_id = wol.workorder_id and " +
                    "                           \t\t\twol.product_link_id = p.product_id and " +
                    "                           \t\t\twol.sizedefinition_link_id = s.sizedefinition_id and " +
                    "                           \t\t\twol.reasoncode_id = r.reasoncode_id and " +
                    "                           \t\t\two.workordernumber = ? and " +
                    "                           \t\t\tp.code = ? and " +
                    "                           \t\t\ts.code = ? and " +
                    "                           \t\t\tr.code = ? and " +
                    "                           \t\t\t(not exists (select wolm.workorderline_id from workorderlinemodification wolm " +
                    "                           \t\t\t              where wolm.workorderline_id = wol.workorderline_id) or " +
                    "                           \t\t\t not exists (select wolm.workorderline_id from workorderlinemodification wolm " +
                    "                           \t\t\t              where wolm.workorderline_id = wol.workorderline_id and " +
                    "                           \t\t\t                    wolm.sequencenumber = 3) ) )";
                
            }

            stmt = conn.prepareStatement(sqlStatement);

            int i = 1;

            // Binding order must follow the placeholders: SLA date, optional expected date, user,
            // timestamp, then work order number, product, size and reason code. The modification
            // code comes last and only in the first statement.
            stmt.setDate(i++, slaDeliveryDate);
            if (expectedCompletedDate != null) {
                stmt.setDate(i++, expectedCompletedDate);
            }
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
            
            stmt.setLong(i++, woNumber);
            stmt.setString(i++, productCode);
            stmt.setString(i++, sizeCode);
            stmt.setString(i++, reasonCode);
            if (!modifCode.equals("") && !modifCode.equals("0")) {
                stmt.setString(i++, modifCode);
            }

            // Returns the number of lines updated; one work order number and code combination can
            // match several lines. Errors are handled and leave the count at 0.
            rows = stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        return rows;
    }

    @Override
    public WorkOrderLine getWorkOrderLineForRentalQuantityAdjustment(Transaction trans, long workOrderID, long rentalQuantityAdjustmentID) throws ServerArchipelException {
    	Connection conn = trans.getConnection();
    	PreparedStatement stmt = null;
        ResultSet rs = null;
        WorkOrderLine wol = null;
    		     
    	try {
            String sqlStatement = 
            	"select wol.workorderline_id, wol.quantitymounted, wol.quantityordered, wol.quantityfirstdelivery, p.product_id, p.percentagefirstdelivery from workorderline wol, product p where wol.product_link_id=p.product_id and "+
                "\t\t\t wol.workorder_id = ?       and wol.rentalqtyadjustment_id = ? ";
            
            stmt = conn.prepareStatement(sqlStatement);
            
            int idx = 1;
            stmt.setLong(idx++, workOrderID);
            stmt.setLong(idx++, rentalQuantityAdjustmentID);
                        
            rs = stmt.executeQuery();
 
            // Only the first matching line is used. The method returns null when nothing matches
            // or when reading fails.
            if(rs.next()) {
            	idx = 1;
            	wol = new WorkOrderLine(rs.getLong(idx++));
            	wol.setQtyMounted(rs.getInt(idx++));
            	wol.setQuantityOrdered(rs.getInt(idx++));
            	wol.setQtyFirstDelivery(rs.getInt(idx++));
            	wol.setProduct(new Product(rs.getLong(idx++)));
                wol.getProduct().setPercentageFirstDelivery(rs.getInt(idx++));
            }
 
			return wol;
    		
    	} catch (Exception ex) {
    		ExceptionHandlerServer.handle(ex);
    		return wol;
    	} finally {
    		try {
    			if (rs != null) rs.close();
    			if (stmt != null) stmt.close();
    		} catch (Exception ex) { ExceptionHandlerServer.handle(ex); }
        }
    	
	}

    @Override
    public boolean isSales(Transaction trans, long reasonCodeID, long wolID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        boolean resultOk = false;
        // The same instant is bound as both the activity start and end bound, so only entries
        // active today qualify.
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());

        try {            
            // A customer product-list entry counts if its size is the line's size or the size
            // coded '*'. The finishing method must match and the entry must be active today with
            // automatic sales set.
            sqlStatement = 
                " select plpc.automaticsales " +
                "  from productlistpercustomer plpc " +
                ", workorderline wol " +
                "  ,   workorder wo" +
                ", sizedefinition sd" +
                "   where plpc.product_id = wol.product_link_id" +
                " and  (sd.sizedefinition_id = wol.sizedefinition_link_id or sd.code='*' ) " +
                "and   plpc.finishingmethod_id = wol.finishingmethod_id" +
                " and  plpc.sizedefinition_id=sd.sizedefinition_id" +
                " and   wol.workorder_id = wo.workorder_id" +
                " and wo.customer_link_id = plpc.customer_id" +
                " and plpc.dateactive <= ?" +
                " and plpc.dateinactive >= ?" +
                " and   plpc.automaticsales = 'Y'" +
                " and wol.workorderline_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, today);
            stmt.setDate(2, today);
            stmt.setLong(3, wolID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                resultOk = rs.getString(1) != null && rs.getString(1).equals("Y");  
            }            
            
            // The first statement and result set are closed before reuse, since the variables are
            // reassigned; the finally block then closes only the second pair.
            if (!resultOk) {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
                stmt = con.prepareStatement(
                    " select rc.inventorytrigger " +
                    "from reasoncode rc " +
                    "where rc.reasoncode_id = ? ");
                stmt.setLong(1, reasonCodeID);
                rs = stmt.executeQuery();

                if (rs.next()) {
                    // Without a product-list match, the line counts as a sale only when its reason
                    // code has inventory trigger 9. A missing reason code gives false.
                    resultOk = rs.getInt(1) == 9;  
                }            
                
            }
            return resultOk;

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            // Errors are reported as false, the same as "not a sale".
            return false;
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception ex) { ExceptionHandlerServer.handle(ex); }
        }
    }
    
    /**
     * Writes the line's current price and discount and stamps the time and session user. The
     * affected row count is not checked, so an unknown id changes nothing without notice. Errors
     * are passed to the handler, not thrown.
     */
    public void updatePriceAndDiscount(Transaction trans, WorkOrderLine wol) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = " UPDATE WORKORDERLINE"+
                                  " SET "+
                                  " SALESPRICE = ?, "+
                                  " DISCOUNTPERCENTAGE= ?, "+
                                  " WORKORDERLINE.TIMESTAMP = ?, "+
                                  " WORKORDERLINE.SYSTEMUSER_ID = ? "+
                                  " WHERE WORKORDERLINE.WORKORDERLINE_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDouble(1, wol.getSalesPrice());
            stmt.setDouble(2, wol.getDiscount());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, getSession().getSysUserProfile().getID());
            stmt.setLong(5, wol.getID());
            
            stmt.execute();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public int getParentOrigin(Transaction trans, long wolID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        // -1 is returned both when the line does not exist and when the query fails.
        int origin = -1;
        try {            
            sqlStatement = 
                " select wo.origin" +
                "   from workorderline wol, workorder wo" +
                "   where wol.workorder_id = wo.workorder_id" +
                "   and wol.workorderline_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wolID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                origin = rs.getInt(1);  
            }            

            return origin;

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return origin;
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception ex) { ExceptionHandlerServer.handle(ex); }
        }
    }

 // get a list of work order lines related to a picking order line
 public ArrayList getWorkOrderLinesForMountingOrder(Transaction trans, long pickListLineID) throws ServerArchipelException {
  // The connection belongs to the transaction. Only the statement and result set are closed here.
  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;

  ArrayList result = new ArrayList();
  String sqlStatement = " SELECT WOL.WORKORDERLINE_ID, WOL.QUANTITYFIRSTDELIVERY, WOL.REASONCODE_ID, WO.WORKORDER_ID, "
   + " \t\t\t\tWO.ORIGIN, WOL.QUANTITYORDERED, WOL.QUANTITYCANCELLED "
   + " FROM PICKLISTLINEORIGIN PLO, WORKORDERLINE WOL, WORKORDER WO , PICKLISTLINE PL, PICKLIST P "
   + " WHERE PLO.PICKLISTLINE_ID = ? " + "        AND PLO.BASELINETABLE = ? "
   + "        AND PLO.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID " + "        AND PL.PICKLISTLINE_ID = PLO.PICKLISTLINE_ID "
   + "        AND PL.PICKLIST_ID = P.PICKLIST_ID " + "        AND PLO.BASELINETYPE = WO.ORIGIN "
   + "        AND WO.ORIGIN IN( 10, 6 ) "
   + "  \t\t\tAND P.ORIGIN =  2" + "        AND WO.WORKORDER_ID = WOL.WORKORDER_ID  ORDER BY (PLO.QTYTOPICK - PLO.QTYPICKED) DESC";/*lines with the highest quantity still to pick come first*/
  try {
   stmt = con.prepareStatement(sqlStatement);
   int idx = 1;
   stmt.setLong(idx++, pickListLineID);
   // The table name is bound as a parameter and must match PLO.BASELINETABLE exactly.
   stmt.setString(idx++, "WORKORDERLINE");
   rs = stmt.executeQuery();// invoke the sql statement

   WorkOrderLine wol = null;
   while (rs.next()) {
    wol = new WorkOrderLine();
    // The index must follow the column order of the SELECT above.
    int index = 1;
    // the first element is the id of the work order line
    wol.setID(rs.getLong(index++));
    // the second element is the quantityFirstDelivery
    wol.setQtyFirstDelivery(rs.getInt(index++));
    // getLong gives 0 for SQL NULL, so a line without a reason code gets ReasonCode 0.
    wol.setReasonCode(new ReasonCode(rs.getLong(index++)));
    wol.setWorkOrder(new WorkOrder(rs.getLong(index++)));
    // The origin is stored on the WorkOrder created just above, so that call must come first.
    wol.getWorkOrder().setOrigin(rs.getInt(index++));
    wol.setQuantityOrdered(rs.getInt(index++));
    wol.setQuantityCancelled(rs.getInt(index++));
    result.add(wol);
   }
  } catch (Exception e) {
   ExceptionHandlerServer.handle(e);
  } finally {
   // The result set is closed before its statement.
   try {
    if (rs != null) {
     rs.close();
    }
    if (stmt != null) {
     stmt.close();
    }
   } catch (Exception e) {
    ExceptionHandlerServer.handle(e);
   }
  }
  return result;
 }

 @Override
 public ArrayList getWOLsForRegisterStockMovements(Transaction trans, long woID) throws ServerArchipelException {

  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;

  ArrayList result = new ArrayList();
  String sqlStatement = "select t.stockroomlocation_id, " + "       pl.stockreservationpergrade_id, " + "       wol.workorderline_id, " + "       wol.quantityfirstdelivery, "
   + "       wol.reasoncode_id, " + "       wol.codeuniquely, " + "\t\t\t\twol.salesitem," + "\t\t\t\twol.quantitymounted "
   + "  from workorder wo, workorderline wol, picklistlineorigin po, picklistline pl, route r, routecontrol rc "
   + "  left outer join truck t on t.code = rc.truckcode " + "                         and t.plant_id = rc.plant_id " + " where wo.workorder_id = ? "
   + "   and wol.workorder_id = wo.workorder_id " + "   and rc.routecontrol_id = wo.routecontrol_id " + "   and r.route_id = rc.route_id " + "   and po.baselinetype = 10 "
   + "  and po.baselinetable_link_id=wol.workorderline_id " + "   and po.baselinetable='WORKORDERLINE' " + "   and pl.picklistline_id = po.picklistline_id ";

  try {
   stmt = con.prepareStatement(sqlStatement);
   int idx = 1;
   stmt.setLong(idx++, woID);
   rs = stmt.executeQuery();// invoke the sql statement

   WorkOrderLine wol = null;
   while (rs.next()) {
    wol = new WorkOrderLine();
    int index = 1;

    // the stockroom location and the stock reservation ids are carried in the size definition and finishing method
    long locID = rs.getLong(index++);
    // The truck join is a left outer join, so the location can be null. The size definition is
    // then left unset instead of being built with id 0.
    if (!rs.wasNull()) {
     wol.setSizeDefinition(new SizeDefinition(locID));
    }

    // getLong gives 0 for SQL NULL, so a missing reservation id arrives as 0.
    wol.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
    wol.setID(rs.getLong(index++));
    wol.setQtyFirstDelivery(rs.getInt(index++));
    wol.setReasonCode(new ReasonCode(rs.getLong(index++)));
    // Only "Y", in either case, counts as true.
    wol.setCodeUniquely((rs.getString(index++)).equalsIgnoreCase("Y"));
    wol.setSalesItem((rs.getString(index++)).equalsIgnoreCase("Y"));
    // Get the quantity mounted
    wol.setQtyMounted(rs.getInt(index++));
    result.add(wol);
   }
  } catch (Exception e) {
   ExceptionHandlerServer.handle(e);
  } finally {
   try {
    if (rs != null) {
     rs.close();
    }
    if (stmt != null) {
     stmt.close();
    }
   } catch (Exception e) {
    ExceptionHandlerServer.handle(e);
   }
  }
  return result;
 }

 @Override
 public boolean existsWOsForPurchaseOrderHeaders(Transaction trans, ArrayList purchaseOrderHeaders) throws ServerArchipelException {

  // A null or empty list returns false without a query, and so never builds an empty IN list.
  if (purchaseOrderHeaders == null || purchaseOrderHeaders.size() == 0) {
   return false;
  }
  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;

  try {

   String sqlStatement = "   select count(1) "
    + "    from workorderline wol, purchaseorderline pol, purchaseorderheader poh"
    + "    where wol.purchaseorderline_id = pol.purchaseorderline_id" + "      and pol.purchaseorderheader_id = poh.purchaseorderheader_id"
    + "      and poh.purchaseorderheader_id in (" + getParams(purchaseOrderHeaders.size()) + ") ";
   stmt = con.prepareStatement(sqlStatement);
   int index = 1;
   Iterator it = purchaseOrderHeaders.iterator();
   while (it.hasNext()) {
    // Elements must be Long. They are bound in iteration order to the placeholders made by
    // getParams.
    stmt.setLong(index++, (Long) it.next());
   }
   rs = stmt.executeQuery(); // invoke the sql statement with parameters
   if (!rs.next()) {
    throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
   }
   // A nonzero count means at least one work order line references one of the headers.
   return rs.getInt(1) != 0;
  } catch (Exception e) {
   ExceptionHandlerServer.handle(e);
  } finally {
   try {
    if (rs != null) {
     rs.close();
    }
    if (stmt != null) {
     stmt.close();
    }
   } catch (Exception e) {
    ExceptionHandlerServer.handle(e);
   }
  }
  // This is reached only after an exception was passed to the handler.
  return false;
 }

 public ArrayList getPurchaseWorkOrderLinesWebSrv(Transaction trans, long purchaseOrderLineID) throws ServerArchipelException {

  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;
  ArrayList al = new ArrayList();

  try {

   String sqlStatement = "select w.workorderline_id from workorderline w where w.purchaseorderline_id = ? ";
   stmt = con.prepareStatement(sqlStatement);
   stmt.setLong(1, purchaseOrderLineID);
   rs = stmt.executeQuery();
   while (rs.next()) {
    WorkOrderLine line = new WorkOrderLine();
    line.setID(rs.getLong(1));
    al.add(line);
   }
  } catch (Exception e) {
   ExceptionHandlerServer.handle(e);
  } finally {
   try {
    if (rs != null) {
     rs.close();
    }
    if (stmt != null) {
     stmt.close();
    }
   } catch (Exception e) {
    ExceptionHandlerServer.handle(e);
   }
  }
  return al;
 }

 public int updateIssuedQuantitiesForActiveStockPicking(Transaction trans, long pickListID) throws ServerArchipelException {

  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  int noOfRecs = 0;

  // DECODE sets QUANTITYFILLED to QUANTITYFIRSTDELIVERY when the work order origin is 10, and
  // otherwise to ordered minus cancelled. For example, 12 ordered and 2 cancelled gives 10.
  String sqlStatement = " UPDATE WORKORDERLINE WOL   SET " + "  WOL.QUANTITYFILLED = DECODE("
   + "                       (SELECT WO.ORIGIN FROM WORKORDER WO WHERE WOL.WORKORDER_ID = WO.WORKORDER_ID), 10,"
   + "                         WOL.QUANTITYFIRSTDELIVERY, (WOL.QUANTITYORDERED - WOL.QUANTITYCANCELLED) ) "
   + " WHERE WOL.WORKORDERLINE_ID IN " + " (SELECT WOL.WORKORDERLINE_ID "
   + " FROM PICKLISTLINEORIGINAS PLOAS, PICKLISTLINEAS PLLAS, WORKORDERLINE WOL, WORKORDER WO "
   + "    WHERE PLOAS.PICKLISTLINEAS_ID = PLLAS.PICKLISTLINEAS_ID " + "  AND WO.WORKORDER_ID = WOL.WORKORDER_ID " + " AND PLLAS.PICKLIST_ID = ? "
   + "   AND UPPER(PLOAS.BASELINETABLE) = UPPER(?) " + "   AND PLOAS.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID "
   + "   AND PLOAS.BASELINETYPE = WO.ORIGIN ) " + " ";
  try {
   stmt = con.prepareStatement(sqlStatement);
   int idx = 1;
   stmt.setLong(idx++, pickListID);
   // The table name is compared with UPPER on both sides, so its case does not matter.
   stmt.setString(idx++, "WORKORDERLINE");
   // The return value is the number of work order lines updated. It is 0 when the pick list has no
   // work order origins.
   noOfRecs = stmt.executeUpdate();// invoke the sql statement

   if (logger.isDebugEnabled()) {
    logger.debug(" UPDATE WOL FOR ACTIVE STOCK, rows updated = " + noOfRecs);
   }
  } catch (Exception e) {
   ExceptionHandlerServer.handle(e);
  } finally {
   try {
    if (stmt != null) {
     stmt.close();
    }
   } catch (Exception e) {
    ExceptionHandlerServer.handle(e);
   }
  }
  return noOfRecs;
 }

 public ArrayList getSRGForPickedSN(Transaction trans, long woID) throws ServerArchipelException {

  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;
  ArrayList result = new ArrayList();

  // The parameter is matched against workorderline_id, even though the argument is named woID.
  String sqlStatement = "select pl.stockreservationpergrade_id, po.qtypicked " + "  from  workorderline wol, picklistlineorigin po, picklistline pl "
   + " where  po.baselinetype = 6 " + "  and po.baselinetable_link_id=wol.workorderline_id " + "   and po.baselinetable='WORKORDERLINE' "
   + "   and pl.picklistline_id = po.picklistline_id " + "   and wol.workorderline_id = ?";

  try {
   stmt = con.prepareStatement(sqlStatement);
   int idx = 1;
   stmt.setLong(idx++, woID);
   rs = stmt.executeQuery();

   // Only the first row is used. The result is empty or holds one pair of reservation id (Long)
   // and quantity picked (Integer).
   if (rs.next()) {
    ArrayList result1 = new ArrayList(2);
    result1.add(rs.getLong(1));
    result1.add(rs.getInt(2));
    result.add(result1);
   }

  } catch (Exception e) {
   ExceptionHandlerServer.handle(e);
  } finally {
   try {
    if (rs != null) {
     rs.close();
    }
    if (stmt != null) {
     stmt.close();
    }
   } catch (Exception e) {
    ExceptionHandlerServer.handle(e);
   }
  }
  return result;
 }

 @Override
 public boolean isWorkOrderLineLinkedToPickList(Transaction trans, long workOrderLineID, ArrayList possibleStatuses) throws ServerArchipelException {

  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;
  boolean result = false;

  // The STATUS join and its filter are added only when possibleStatuses is non-null. The status
  // placeholders follow the two fixed parameters.
  String sqlStatement = " SELECT COUNT(*) " + " FROM PICKLISTLINEORIGIN PLO, WORKORDERLINE WOL, PICKLISTLINE PL, PICKLIST P "
   + (possibleStatuses != null ? ", STATUS S " : "") + " WHERE WOL.WORKORDERLINE_ID = ? " + "        AND PLO.BASELINETABLE = ? "
   + "        AND PLO.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID " + "        AND PL.PICKLISTLINE_ID = PLO.PICKLISTLINE_ID "
   + "        AND PL.PICKLIST_ID = P.PICKLIST_ID " +

   (possibleStatuses != null ? " AND S.STATUS_ID = P.STATUS_ID AND S.STATUSTYPE='PL' AND " + ABSUtil.prepareConditionsForSqlInSplitted("S.CODE", possibleStatuses.size(), 999)
    : "");
  try {
   stmt = con.prepareStatement(sqlStatement);
   int idx = 1;
   stmt.setLong(idx++, workOrderLineID);
   stmt.setString(idx++, "WORKORDERLINE");
   if (possibleStatuses != null)
    for (int i = 0; i < possibleStatuses.size(); i++)
     stmt.setString(idx++, (Integer) possibleStatuses.get(i) + "");
   rs = stmt.executeQuery();// invoke the sql statement
   // COUNT always returns exactly one row, so the result of next() is not checked.
   rs.next();
   if (rs.getInt(1) > 0)
    result = true;
  } catch (Exception e) {
   ExceptionHandlerServer.handle(e);
  } finally {
   try {
    if (rs != null) {
     rs.close();
    }
    if (stmt != null) {
     stmt.close();
    }
   } catch (Exception e) {
    ExceptionHandlerServer.handle(e);
   }
  }
  return result;
 }

 public WorkOrderLine getStockDeliveryLine(Transaction trans, long workOrderID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException {
  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;

  WorkOrderLine wol = null;

  // Only grades with priority at or above the given grade's priority qualify. Ascending order
  // makes the first row the closest such grade. Q.PRIORITY is selected but never read.
  String sqlStatement = " SELECT WOL.WORKORDERLINE_ID, WOL.REQUESTEDGRADE_ID, Q.PRIORITY " + " FROM WORKORDERLINE WOL, QUALITYGRADE Q "
   + " WHERE  WOL.WORKORDER_ID = ? " + " AND WOL.PRODUCT_LINK_ID = ? " + " AND WOL.SIZEDEFINITION_LINK_ID = ? "
   + " AND WOL.REQUESTEDGRADE_ID = Q.QUALITYGRADE_ID " + " AND Q.PRIORITY >= ? " + " ORDER BY Q.PRIORITY ASC";
  try {
   QualityGrade qq = new QualityGrade(qualityGradeID);
   // The requested grade's priority is loaded first because it is the bound value for Q.PRIORITY.
   // pdQualityGrade must be set before this method is called.
   pdQualityGrade.loadInfo(trans, qq);

   stmt = con.prepareStatement(sqlStatement);
   int idx = 1;
   stmt.setLong(idx++, workOrderID);
   stmt.setLong(idx++, productID);
   stmt.setLong(idx++, sizeDefinitionID);
   stmt.setInt(idx++, qq.getPriority());
   rs = stmt.executeQuery();// invoke the sql statement

   if (rs.next()) {
    wol = new WorkOrderLine();
    int index = 1;

    wol.setID(rs.getLong(index++));
    wol.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
   }
  } catch (Exception e) {
   ExceptionHandlerServer.handle(e);
  } finally {
   try {
    if (rs != null) {
     rs.close();
    }
    if (stmt != null) {
     stmt.close();
    }
   } catch (Exception e) {
    ExceptionHandlerServer.handle(e);
   }
  }
  // This is null when no line matches the order, product, size and grade.
  return wol;
 }

 public int updateQtyFilledForActiveStock(Transaction trans, ArrayList workOrderLineIDs) throws ServerArchipelException {

  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  int noOfRecs = 0;

  // The same IN list is written into the SQL text twice and is not bound as parameters, so the
  // list must hold plain ids.
  String conditions = ABSUtil.prepareConditionsForSqlIn(workOrderLineIDs);

  // Every listed line gets the same value: the remaining quantity (QTYTOPICK minus QTYPICKED)
  // summed over all listed lines, not only its own. For example, lines with 3 and 5 still to pick
  // both get 8. NVL turns "no origin rows" into 0.
  String sqlStatement = new StringBuilder()
   .append(" UPDATE WORKORDERLINE WOL")
   .append(" SET WOL.QUANTITYFILLED =  (SELECT NVL(SUM(PLLOAS.QTYTOPICK-PLLOAS.QTYPICKED), 0) FROM PICKLISTLINEORIGINAS PLLOAS")
   .append(" WHERE  PLLOAS.BASELINETABLE_LINK_ID IN ( ").append(conditions).append(" ) ")
   .append(" AND PLLOAS.BASELINETABLE='").append("WORKORDERLINE").append("' ")
   .append(" AND PLLOAS.BASELINETYPE=").append(6)
   .append("  ) ")
   .append("WHERE WOL.WORKORDERLINE_ID in ( ").append(conditions).append("  ) ")
   .toString();

  try {
   stmt = con.prepareStatement(sqlStatement);
   noOfRecs = stmt.executeUpdate();// invoke the sql statement

   if (logger.isDebugEnabled()) {
    logger.debug(" UPDATE WOL.QUANTITYFILLED FOR ACTIVE STOCK, rows updated = " + noOfRecs);
   }
  } catch (Exception e) {
   ExceptionHandlerServer.handle(e);
  } finally {
   try {
    if (stmt != null) {
     stmt.close();
    }
   } catch (Exception e) {
    ExceptionHandlerServer.handle(e);
   }
  }
  return noOfRecs;
 }

  /*
  * Verwijder wol reservaties
  */
  @Override
  public void removeWorkOrderlineReservationsForWOL(Transaction trans, long workOrderLineID) throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    PreparedStatement stmtUpdate = null;
    ResultSet rs = null;
    try
    {
      String sqlSrg = "SELECT WOLR.STOCKRESERVATIONPERGRADE_ID, WOLR.STOCKTYPE, " +
              "SUM(WOLR.QUANTITY) \n" +
              "FROM WORKORDERLINERESERVATION WOLR \n" +
              "WHERE WOLR.WORKORDERLINE_ID = ? \n" +
              "GROUP BY WOLR.STOCKRESERVATIONPERGRADE_ID,WOLR.STOCKTYPE  ";
      stmt = con.prepareStatement(sqlSrg);
      stmt.setLong(1, workOrderLineID);
      rs = stmt.executeQuery();

      int previousType = 0;

      // The rows are grouped by reservation and stock type but not ordered, so the update
      // statement is built again each time the type differs from the previous row.
      while (rs.next())
      {
        int type = rs.getInt(2);
        // Constructie van de update locatie afhankelijk van het type reservatie.
        // De verschillende update commando's worden alleen geprepared bij wijzigingen.
        if (previousType != type)
        {
          String sqlQuantity = "UPDATE STOCKRESERVATIONPERGRADE SRG SET ";
          // Type 1 updates the non-unique reserved quantity and type 2 the unique one. Any other
          // type updates the reserved-with-modification column.
          if (type == 1)
          {
              sqlQuantity += " SRG.QTYNONUNIQUERESERVED = SRG.QTYNONUNIQUERESERVED - ? \n";
          } else if (type == 2)
          {
            sqlQuantity += " SRG.QTYUNIQUERESERVED = SRG.QTYUNIQUERESERVED - ? \n";
          } else
          {
            sqlQuantity += " SRG.QTYUNIQUEWIITHMODIFRESERVED = SRG.QTYUNIQUEWIITHMODIFRESERVED - ? \n";
          }
          sqlQuantity += " WHERE SRG.STOCKRESERVATIONPERGRADE_ID = ?  ";
          if (stmtUpdate != null)
            stmtUpdate.close();
          stmtUpdate = con.prepareStatement(sqlQuantity);
          previousType = type;
        }

        // The grouped sum is subtracted from the reservation. For example, two reservation rows of
        // 3 and 5 on the same grade and type lower it by 8.
        stmtUpdate.setInt(1, rs.getInt(3));
        stmtUpdate.setLong(2, rs.getLong(1));
        stmtUpdate.executeUpdate();
      }

      // JDBC close has no effect on an object that is already closed, so closing these again in
      // finally does no harm.
      if (stmtUpdate != null)
        stmtUpdate.close();
      if (rs != null)
        rs.close();
      if (stmt != null)
        stmt.close();

      // The delete must come after the updates, because the quantities to subtract are read from
      // the rows being deleted.
      String sqlStatement = "DELETE FROM WORKORDERLINERESERVATION WOLR WHERE WOLR.WORKORDERLINE_ID = ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, workOrderLineID);
      stmt.executeUpdate();
    } catch (Exception e)
    {
      ExceptionHandlerServer.handle(e); //log it
    } finally
    {
      try
      {
        if (stmt != null)
          stmt.close();
        if (stmtUpdate != null)
          stmtUpdate.close();
        if (rs != null)
          rs.close();
      } catch (Exception e)
      {
        ExceptionHandlerServer.handle(e); //no action in case of warning
      }
    }
  }

  /*
  * haal workordernumber op voor gegeven workorderline_id
  */
  @Override
  public long getParentWONumber(Transaction trans, long wolID) throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    String sqlStatement = null;
    long woNumber = -1;
    try
    {
      sqlStatement =
" select wo.workordernumber" +
"   from workorderline wol, workorder wo" +
"   where wol.workorder_id = wo.workorder_id" +
"   and wol.workorderline_id = ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, wolID);
      rs = stmt.executeQuery();

      if (rs.next())
        woNumber = rs.getLong(1);
    } catch (Exception e)
    {
      ExceptionHandlerServer.handle(e); //log it
    } finally
    {
      try
      {
        if (rs != null)
          rs.close();

        if (stmt != null)
          stmt.close();
      } catch (Exception e)
      {
        ExceptionHandlerServer.handle(e); //no action in case of warning
      }
    }

    return woNumber;
  }

  @Override
  public long getParentWOID(Transaction trans, long wolID) throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    String sqlStatement = null;
    long woID = -1;
    try
    {
      sqlStatement =
" select wo.workorder_id" +
"   from workorderline wol, workorder wo" +
"   where wol.workorder_id = wo.workorder_id" +
"   and wol.workorderline_id = ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, wolID);
      rs = stmt.executeQuery();

      if (rs.next())
        woID = rs.getLong(1);
    } catch (Exception e)
    {
      ExceptionHandlerServer.handle(e); //log it
    } finally
    {
      try
      {
        if (rs != null)
          rs.close();

        if (stmt != null)
          stmt.close();
      } catch (Exception e)
      {
        ExceptionHandlerServer.handle(e); //no action in case of warning
      }
    }

    return woID;
  }

  /**
   * haal salesemployee op vanuit gegeven workorder (for credit)
   */
  @Override
  public Employee findSalesEmployeeForCredit(Transaction trans, long p_woID, long p_prodID,
          long p_sizeID, long p_fmID, long p_RegGradeID, int p_idx) throws
          ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    long salesEmplID = -1;
    Employee employee = null;

    try
    {
      // If any id is -1, no query runs and the result is null.
      if (p_prodID != -1L &&
              p_sizeID != -1L &&
              p_fmID != -1L &&
              p_RegGradeID != -1L &&
              p_woID != -1L)
      {

        // p_idx is pasted into the column name, so p_idx 2 reads salesemployee2_id. It must match
        // an existing column suffix.
        sqlStatement = new StringBuilder().
                append(" select wol.salesemployee").append(p_idx).append("_id  ").
                append("        from workorderline wol   ").
                append("        where wol.workorder_id = ? ").
                append("        and wol.product_link_id  = ? ").
                append("        and wol.sizedefinition_link_id = ? ").
                append("        and wol.finishingmethod_id = ?").
                append("        and wol.requestedgrade_id = ? ").toString();

        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, p_woID);
        stmt.setLong(2, p_prodID);
        stmt.setLong(3, p_sizeID);
        stmt.setLong(4, p_fmID);
        stmt.setLong(5, p_RegGradeID);

        rs = stmt.executeQuery();

        // Only the first matching line is used.
        if (rs.next())
        {
          salesEmplID = rs.getLong(1);
          // getLong returns 0 for SQL NULL, so an empty sales employee column gives null.
          if (salesEmplID > 0)
          {
            try
            {
              employee = new Employee(salesEmplID);
              pdEmployee.load(trans, employee);
            } catch (Exception ex)
            {
              // If the employee cannot be loaded, the result is null and the id is logged.
              employee = null; // als hij bestaat toch clearen voor de zekerheid
              ExceptionHandlerServer.addToLog("\n not found employee : for  salesEmplID = " + salesEmplID);
            }
          }
        }
      }

    } catch (Exception e)
    {
      ExceptionHandlerServer.handle(e); //log it
    } finally
    {
      try
      {
        if (rs != null)
          rs.close();

        if (stmt != null)
          stmt.close();
      } catch (Exception e)
      {
        ExceptionHandlerServer.handle(e); //no action in case of warning
      }
    }

    return employee;
  }

  /**
   * haal salesemployee op vanuit gegeven qtyadjustment
   */
  @Override
  public Employee findSalesEmployee(Transaction trans, long p_RentQtyAdjID, long p_custID,
          long p_prodID, long p_sizeID, long p_fmID, int p_idx) throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    long salesEmplID = -1;
    // These start as the caller's values. Level 1 can replace them with the values of the
    // adjustment's distribution point.
    long custID = p_custID,  prodID = p_prodID, sizeID = p_sizeID, fmID = p_fmID;
    long rqaPLPDID;
    int level = 0;
    long activityID = -1;
    // Used at level 2 to select the customer product list that is valid today.
    Date today = new Date(System.currentTimeMillis());

    try
    {
      // level 1, haal vanuit qty adjustment
      if (p_RentQtyAdjID != -1L)
      {
        // This column suffix differs from the other levels: p_idx 1 reads salesemployee_id, and
        // any other value reads salesemployee2_id.
        sqlStatement = " select rq.productlistperdistribpoint_id, " +
                "rq.salesemployee" + ((p_idx == 1) ? "" : "2") + "_id " +
                "from rentalqtyadjustment rq " +
                "where rq.rentalqtyadjustment_id = ?   ";

        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, p_RentQtyAdjID);
        rs = stmt.executeQuery();

        if (rs.next())
        {
          salesEmplID = rs.getLong(2);
          // An adjustment without a sales employee falls back to its distribution point. The
          // customer, product, size and finishing method of that point are used for the later
          // levels.
          if (!rs.wasNull())
            level = 1;
          else // check vanuit plpd
          {
            rqaPLPDID = rs.getLong(1);
            // rs and stmt are reassigned for each query, so the previous ones are closed first.
            // Otherwise only the last pair would be closed in finally.
            if (rs != null)
              rs.close();
            if (stmt != null)
              stmt.close();

            sqlStatement =
                    " select d.customer_id, plpd.product_id, plpd.sizedefinition_id, " +
                    "plpd.finishingmethod_id " +
                    "from productlistperdistribpoint plpd, distributionpoint dp, department d " +
                    " where plpd.productlistperdistribpoint_id = ? and " +
                    " plpd.distributionpoint_id = dp.distributionpoint_id and " +
                    " d.department_id = dp.department_id   ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, rqaPLPDID);
            rs = stmt.executeQuery();

            if (rs.next())
            {
              custID = rs.getLong(1);
              prodID = rs.getLong(2);
              sizeID = rs.getLong(3);
              fmID = rs.getLong(4);
            }
          }
        }
      }
      // level 2, haal vanuit plpc
      if (level == 0)
      {
        if (custID != -1L &&
                prodID != -1L &&
                sizeID != -1L &&
                fmID != -1L)
        {
          ProductListPerCustomer plpc = pdProductListPerCustomer.
                  getProductListPerCustomer(trans, today, custID, prodID, sizeID, fmID);

          // Reset because getLong returns 0 for a SQL NULL at level 1, and 0 would pass the final
          // >= 0 check.
          salesEmplID = -1;
          if (plpc != null)
          {
            if ((p_idx == 1) && (plpc.getSalesPerson() != null))
            {
              salesEmplID = plpc.getSalesPerson().getID();
              level = 2;
            } else if ((p_idx == 2) && (plpc.getSalesEmployee2() != null))
            {
              salesEmplID = plpc.getSalesEmployee2().getID();
              level = 2;
            }
          }
        }
      }
      // level 3, haal vanuit customeractivites
      if (level == 0)
      {
        if (prodID != -1L &&
                custID != -1L)
        {
          if (rs != null)
            rs.close();
          if (stmt != null)
            stmt.close();

          sqlStatement = new StringBuilder().
                  append(" select  ca.salesemployee").append(p_idx).
                  append("_id, ca.activity_id from productgroup pg , product p, customeractivities ca \n").
                  append("  where p.productgroup_id = pg.productgroup_id and \n").
                  append("  p.product_id = ? and ca.customer_id = ? and ca.activity_id = pg.activity_id ").
                  toString();
          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, prodID);
          stmt.setLong(2, custID);
          rs = stmt.executeQuery();

          if (rs.next())
          {
            // activityID is kept even when the employee column is NULL. Level 5 runs only if this
            // query found a row.
            activityID = rs.getLong(2);
            salesEmplID = rs.getLong(1);
            if (!rs.wasNull())
              level = 3;
            else
              salesEmplID = -1;
          }
        }
      }
      // level 4, haal vanuit customer
      if (level == 0)
      {
        if (custID != -1L)
        {
          if (rs != null)
            rs.close();
          if (stmt != null)
            stmt.close();

          // IS NOT NULL in the query means any row found is a real employee id.
          sqlStatement = new StringBuilder().
                  append(" SELECT C.SALESEMPLOYEE").append(p_idx).
                  append("_id FROM CUSTOMER C WHERE C.CUSTOMER_ID = ? AND").
                  append(" C.SALESEMPLOYEE").append(p_idx).append("_ID IS NOT NULL").
                  toString();
          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, custID);
          rs = stmt.executeQuery();

          if (rs.next())
          {
            salesEmplID = rs.getLong(1);
            level = 4;
          }
        }
      }
      // level 5, haal vanuit postalcodeactivities
      if (level == 0)
      {
        if (activityID != -1L &&
                custID != -1L)
        {
          if (rs != null)
            rs.close();
          if (stmt != null)
            stmt.close();

          // Matches the postal code of the debtor's invoice address in the debtor's country, for
          // the activity found at level 3.
          sqlStatement = new StringBuilder().
                  append(" select pca.salesemployee").append(p_idx).append("_id from customer c, customer d, address a,").
                  append(" postalcode pc, postalcodeactivities pca ").
                  append(" where ").
                  append(" c.customer_id = ? and c.debtor_id = d.customer_id and ").
                  append(" a.address_id = d.invoiceaddress_id  and ").
                  append(" pca.activity_id = ? and ").
                  append(" pc.postalcode_id = pca.postalcode_id and ").
                  append(" pc.postalcode = a.zipcode and pc.country_id = d.country_id ").
                  append(" and pca.salesemployee").append(p_idx).append("_id is not null ").
                  toString();

          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, custID);
          stmt.setLong(2, activityID);

          rs = stmt.executeQuery();

          if (rs.next())
          {
            salesEmplID = rs.getLong(1);
            level = 5;
          }
        }
      }
      // level  6, haal vanuit postalcode
      if (level == 0)
      {
        if (custID != -1L)
        {
          if (rs != null)
            rs.close();
          if (stmt != null)
            stmt.close();

          sqlStatement = new StringBuilder().
                  append(" select pc.salesemployee").append(p_idx).append("_id ").
                  append(" from customer c , customer d, address a ,").
                  append(" postalcode pc  ").
                  append(" where c.customer_id = ? and c.debtor_id = d.customer_id and \n").
                  append(" a.address_id = d.invoiceaddress_id  and \n").
                  append(" pc.postalcode = a.zipcode and d.country_id = pc.country_id and ").
                  append(" pc.salesemployee").append(p_idx).append("_id is not null").
                  toString();
          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, custID);
          rs = stmt.executeQuery();

          if (rs.next())
          {
            salesEmplID = rs.getLong(1);
            level = 6;
          }
        }
      }
    } catch (Exception e)
    {
      ExceptionHandlerServer.handle(e); //log it
    } finally
    {
      try
      {
        if (rs != null)
          rs.close();

        if (stmt != null)
          stmt.close();
      } catch (Exception e)
      {
        ExceptionHandlerServer.handle(e); //no action in case of warning
      }
    }

    Employee emp = null;
    // When no level matched, salesEmplID is still -1 and the result is null.
    if (salesEmplID >= 0)
    {
      try
      {
        emp = new Employee(salesEmplID);
        pdEmployee.load(trans, emp);
        emp.setPDANumber(level);
      } catch (Exception ex)
      {
        // If the employee cannot be loaded, the result is null and the id is logged.
        emp = null;                        // als hij bestaat toch clearen voor de zekerheid
        ExceptionHandlerServer.addToLog("\n not found employee : for  salesEmplID = " + salesEmplID);
      }
    }
    return emp;
  }

  @Override
  public long getOutstandingQuantitiesForCancelWOL(Transaction trans, long wolID) throws
          ServerArchipelException
  {
    long qtyOutstanding = 0L;
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    try
    {
      // The inner SUM totals the cancelled quantity over all origins of the picklist line, not
      // just this work order line's origin.
      sqlStatement =
              "         SELECT  PLL.QTYTOPICK, PLL.QTYPICKED, "
              + "( SELECT SUM(PLO_SUM.QTYCANCELLED) FROM PICKLISTLINEORIGIN PLO_SUM "
              + "WHERE PLO_SUM.PICKLISTLINE_ID=PLL.PICKLISTLINE_ID )          "
              + ",WOL.WORKORDERLINE_ID FROM PICKLISTLINE PLL, PICKLISTLINEORIGIN PLO, WORKORDERLINE WOL  "
              + "WHERE PLL.PICKLISTLINE_ID=PLO.PICKLISTLINE_ID  "
              + "AND UPPER(PLO.BASELINETABLE)='WORKORDERLINE' "
              + "AND PLO.BASELINETABLE_LINK_ID=WOL.WORKORDERLINE_ID  "
              + "AND WOL.WORKORDERLINE_ID=? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, wolID);
      rs = stmt.executeQuery();

      // Only the first picklist line found is used. If there is none, the result is 0.
      if (rs.next())
      {
        // NULL columns read as 0. For example, 10 to pick, 4 picked and 2 cancelled leaves 4
        // outstanding.
        qtyOutstanding = (rs.getLong(1) - rs.getLong(2) - rs.getLong(3));
      } // end if it is next
    } catch (Exception e)
    {
      ExceptionHandlerServer.handle(e); //log it
    } finally
    {
      try
      {
        if (rs != null)
        {
          rs.close();
        }

        if (stmt != null)
        {
          stmt.close();
        }


      } catch (Exception e)
      {
        ExceptionHandlerServer.handle(e); //no action in case of warning
      }

    } //end finally

    return qtyOutstanding;
  }
/**
   * Searches an ArrayList of long which contains ids of workorders in 
   * function of a purchaseOrder with id poID
   *  	
   * @param   Transaction trans
   * @param   long poID The id of the purchase order.
   * @return  ArrayList which contains id's of workorders.
   * @exception  ServerArchipelException from standard interface
   */
  @Override
  public ArrayList getWorkOrderIDsPerPurchaseOrderIDs(Transaction trans, long poID) throws ServerArchipelException {
    // The connection belongs to the transaction and is not closed here.
    Connection con = trans.getConnection();
    PreparedStatement stmt=null;
    ResultSet rs=null;
    String sqlStatement=null;
    ArrayList wolIDs=new ArrayList();			
       try {
         sqlStatement = "  select distinct pol.workorder_id, pol.workordernumber"
           + "     from V_PURCHASEORDERLINE pol"
           + "    where pol.purchaseorderheader_id = ?"
           + "  order by pol.workordernumber "
           ;       
         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1,poID);        
         rs = stmt.executeQuery(); 
         // The work order number is selected only so the DISTINCT rows can be sorted by it. Only
         // the id is returned.
         while (rs.next()) { wolIDs.add(Long.valueOf(rs.getLong(1))); }        
       } catch (Exception e) { ExceptionHandlerServer.handle(e);
       } finally {
          try {
             if (rs != null) {rs.close();}
             if (stmt != null) { stmt.close(); }
          } catch (Exception e) { ExceptionHandlerServer.handle(e);}
       }
    return wolIDs;
  }

  /**
   * Searches an ArrayList of long which contains ids of workorders for a given stockroom 
   * with id stockRoomID and language code languageCode
   *  	
   * @param   Transaction trans
   * @param   long stockRoomID The id of the stockRoom.
   * @param   string languageCode The language code.
   * @param   ArrayList worders The Arraylist which contains workorders.
   * @return  ArrayList which contains id's of workorders.
   * @exception  ServerArchipelException from standard interface
   */
  @Override
  public ArrayList getWorkOrderIDsForReport(Transaction trans, long stockRoomID, String languageCode, ArrayList worders) throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt=null;
    ResultSet rs=null;
    String sqlStatement=null;			
    ArrayList wolIDs=new ArrayList();	
    Long obj = null;
       try {
         sqlStatement = "select distinct x.workorder_id, x.uniqueyn, x.pickingsequence, x.rowcode, x.locationcode, " +
         				"\t\t\t\t\t\t" + "x.productcode,  x.sizedefinitioncode, x.routenumber, x.daycode, " +
         				" x.wearernumber, x.workordernumber " +
         				" from " +
         				"(select v.workorder_id, " +
         				"               v.uniqueyn, " +
         				"               v.pickingsequence, " +
         				"               v.rowcode, " +
         				"               v.locationcode, " +
         				"               v.productcode, " +
         				"               v.sizedefinitioncode, " +
         				"               v.routenumber, " +
         				"               v.daycode, " +
         				"               v.wearernumber, " +
         				"               v.workordernumber " +
         				"         from v_stockroompicklist_amm v, stockroom s " +
         				"         where v.stockroomcode = s.code " +
         				"           and s.stockroom_id = ? " +
         				"           and v.languagecode = ? " +
         				"           and v.workordernumber in (" + getParams(worders.size()) + ") " +
         				"           ) x " +
         				" order by x.uniqueyn, " +
         				"          x.pickingsequence, " +
         				"          x.rowcode, " +
         				"          x.locationcode, " +
         				"          x.productcode, " +
         				"          x.sizedefinitioncode desc, " +
         				"          x.routenumber, " +
         				"          x.daycode, " +
         				"          x.wearernumber, " +
         				"          x.workordernumber " 
         				;
         stmt = con.prepareStatement(sqlStatement);
         int idx = 1;
         stmt.setLong(idx++,stockRoomID);
         stmt.setString(idx++,languageCode);        
         Iterator it = worders.iterator();
         WorkOrder workOrder;
         // One workorder number is bound per element of worders, after the stockroom and language
         // values and in list order. Every element must be a WorkOrder.
         while (it.hasNext()){
        	 workOrder = (WorkOrder) it.next();
        	 stmt.setLong(idx++, workOrder.getWorkOrderNumber());
         }
         rs = stmt.executeQuery(); 
         // The DISTINCT covers every sort column, so one workorder_id can come back on several
         // rows. Only its first row is kept, which keeps the ids in picking order.
         while (rs.next()) { 
        	 obj = rs.getLong(1);
        	 if (!wolIDs.contains(obj)){ wolIDs.add(obj); }        
         }
       } catch (Exception e) { ExceptionHandlerServer.handle(e);
       } finally {
          try {
             if (rs != null) {rs.close();}
             if (stmt != null) { stmt.close(); }
          } catch (Exception e) { ExceptionHandlerServer.handle(e);}
       }
    return wolIDs;
  }

  /**
* Gets an ArrayList of WorkOrderLine objects from the SQL database.
* The query is executed with the filters contained in the parameter sc.
*                            
* @param   Transaction tn
* @param   SelectionCriteria sc Selectioncriteria for the query.
* @return  ArrayList of objects that fullfill the selection criteria.
* @exception ServerArchipelException thrown by the method if it does not succeed.
*/
@Override
public ArrayList getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
  Connection con = trans.getConnection();
  PreparedStatement stmt=null;
  ResultSet rs=null;
  ArrayList al=null;
  long id;
  try {
    // The column order here must match the order of the reads below. "where 0=0" lets a filter
    // always be appended with AND.
    String sqlStatement = "select WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, REQUESTEDGRADE_ID "
                      + "  , REASONCODE_ID, QUANTITYORDERED, COMPLETIONDATE, CODEUNIQUELY, INSTRUCTIONS, SYSTEMUSER_ID, TIMESTAMP, QUANTITYFILLED"
                      + "  , QUANTITYPENDINGORDER, QUANTITYCANCELLED, PURCHASEORDERLINE_ID, EMBLEMTEMPLATE_ID, PURCHASEREQUEST_ID "
                      + "  , QUANTITYPICKED, EXPECTEDDATE, AUXILIARYSTATUS, QUANTITYSUBSTITUTE, SALESPRICE, QUANTITYTOBECREDITED, QUANTITYRETURNED"
              		  + "  , SLADELIVERYDATE, WEARERGARMENTSBUDGETVALUE, DISCOUNTPERCENTAGE, SALESITEM, STARTSERVICE, TOBEMOUNTED, QUANTITYFIRSTDELIVERY"
            		  + "  , QUANTITYMOUNTED, RENTALQTYADJUSTMENT_ID, SALESEMPLOYEE1_ID, SALESEMPLOYEE2_ID, REPLACEOPTION, OLDWEARERINVENTORY_ID "
                      + "  from WORKORDERLINE where 0=0 ";    
    
    String sqlWhere = getSQLWhere(sc); // Gets the filter criteria.
    
    if (sqlWhere != null) {
      sqlStatement = sqlStatement.concat(" AND " + sqlWhere); // Adds the filter to the query.
    }
    
    stmt = con.prepareStatement(sqlStatement);    
    // Variables are bound only when a filter was added, since only then does the statement have
    // placeholders.
    if (sqlWhere != null) {
      doBindVariables(stmt,sc); // Binds the bind variables of the filter.
    }
    rs = stmt.executeQuery();       
    // The fetch size is a driver hint for rows per round trip, not the row count, so it only sets
    // the starting capacity. If the handler returns after an exception thrown before this line,
    // null is returned.
    al = new ArrayList(rs.getFetchSize()); // Speed up the inserting of values into the ArrayList. 
    while (rs.next()) {
      int i=1;      
      WorkOrderLine workorderline = new WorkOrderLine(rs.getLong(i++));
      workorderline.setWorkOrder(new WorkOrder(rs.getLong(i++)));
      workorderline.setProduct(new Product(rs.getLong(i++)));
      // Each row triggers further lookups for the product, size definition and finishing method on
      // the same transaction.
      pdProduct.loadInfo(trans,workorderline.getProduct());      
      workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(i++)));
      pdSizeDefinition.loadInfo(trans,workorderline.getSizeDefinition());      
      workorderline.setFinishingMethod(new FinishingMethod(rs.getLong(i++)));
      pdFinishingMethod.loadInfo(trans,workorderline.getFinishingMethod());        
      workorderline.setRequestedGrade(new QualityGrade(rs.getLong(i++)));
      workorderline.setReasonCode(new ReasonCode(rs.getLong(i++)));
      workorderline.setQuantityOrdered(rs.getInt(i++));
      workorderline.setCompletionDate(rs.getDate(i++));
      // Any value other than "Y", including NULL, reads as false.
      workorderline.setCodeUniquely("Y".equals(rs.getString(i++)));        
      workorderline.setInstructions(rs.getString(i++));
      workorderline.setSystemUserID(rs.getLong(i++));
      workorderline.setTimestamp(rs.getTimestamp(i++));
      workorderline.setQuantityFilled(rs.getInt(i++));
      workorderline.setQuantityPendingOrder(rs.getInt(i++));
      workorderline.setQuantityCancelled(rs.getInt(i++));
      // Optional references are set only when the column is not NULL. The plain getLong and getInt
      // reads above return 0 for NULL.
      id = rs.getLong(i++); if (!rs.wasNull()) { workorderline.setPurchaseOrderLine(new PurchaseOrderLine(id)); }
      id = rs.getLong(i++); if (!rs.wasNull()) { workorderline.setEmblemTemplate(new EmblemTemplate(id)); }
      id = rs.getLong(i++); if (!rs.wasNull()) { workorderline.setPurchaseRequestID(new PurchaseRequest(id)); }
      workorderline.setQuantityPicked(rs.getInt(i++));
      workorderline.setExpectedDate(rs.getDate(i++));
      workorderline.setAuxiliaryStatus(rs.getInt(i++));
      workorderline.setQuantitySubstitute(rs.getInt(i++));
      workorderline.setSalesPrice(rs.getDouble(i++));
      workorderline.setQuantityToBeCredited(rs.getInt(i++));
      workorderline.setQuantityReturned(rs.getInt(i++));
      workorderline.setSLADeliveryDate(rs.getDate(i++));
      workorderline.setWearerGarmentBudgetValue(rs.getInt(i++));
      workorderline.setDiscount(rs.getDouble(i++));
      workorderline.setSalesItem("Y".equals(rs.getString(i++)));
      workorderline.setStartService("Y".equals(rs.getString(i++)));
      workorderline.setToBeMounted("Y".equals(rs.getString(i++)));
      workorderline.setQtyFirstDelivery(rs.getInt(i++));
      workorderline.setQtyMounted(rs.getInt(i++));
      id = rs.getLong(i++); if (!rs.wasNull()) { workorderline.setRentalQuantityAdjustment(new RentalQuantityAdjustment(id)); }
      // The employee details are loaded only when a sales employee is present.
      id = rs.getLong(i++); if (!rs.wasNull()) { workorderline.setSalesEmployee1(new Employee(id)); pdEmployee.loadInfo(trans,workorderline.getSalesEmployee1());}
      id = rs.getLong(i++); if (!rs.wasNull()) { workorderline.setSalesEmployee2(new Employee(id)); pdEmployee.loadInfo(trans,workorderline.getSalesEmployee2());}
      workorderline.setReplaceOption(rs.getInt(i++));
      id = rs.getLong(i++); if (!rs.wasNull()) { workorderline.setOldWearerInventory(new WearerInventory(id)); }
      al.add(workorderline);                                         
    }
  } catch (Exception e) { ExceptionHandlerServer.handle(e);
  } finally {
    try {
      if (rs != null) {rs.close();}
      if (stmt != null) { stmt.close(); }
    } catch (Exception e) { ExceptionHandlerServer.handle(e);}  
  }
  return al;
  }

	/**
	   * Searches all workorderlines that are still not total filled.
	   *
	   * @param   Transaction trans
	   * @param   long wearerEmploymentId The employment id of the wearer.
	   * @param   long productId The product id of the product of the workorderline. 
	 * @param   long sizeDefinitionId The size definition id of the workorderline. 
	   * @return  An ArrayList of WorkOrderline id's.
	   * @exception  ServerArchipelException from standard interface
	   */
	  public ArrayList<Long> getOtstandingWorkOrderLineIDs(Transaction trans, long wearerEmploymentId, long productId, long sizeDefinitionId) throws ServerArchipelException {
	    Connection con = trans.getConnection();
	    PreparedStatement stmt=null;
	    ResultSet rs=null;
	    String sqlStatement=null;			
	    ArrayList<Long> al=null;
	    try {
	  sqlStatement = 
		  "SELECT wol.workorderline_id \n" +
		  "FROM workorderline wol, workorder w, status s \n" +
		  "WHERE wol.workorder_id = w.workorder_id \n" +
		  "      AND w.weareremployment_link_id = ? \n" +  
		  "      AND w.status_id = s.status_id \n" +
		  "      AND s.statustype = ? \n" +
		  "      AND s.code IN (?, ?, ?, ?, ?) \n" +
		  "      AND wol.product_link_id = ? \n" +
		  "      AND wol.sizedefinition_link_id = ? \n" +
		  "      AND wol.quantityordered > wol.quantityfilled + wol.quantitycancelled \n"; 
		int idx = 1;
	         stmt = con.prepareStatement(sqlStatement);
	         stmt.setLong(idx++,wearerEmploymentId);
	         // The status type and the five status codes fill the placeholders in the order they
	         // appear in the query.
	         stmt.setString(idx++, "WO");
	         stmt.setString(idx++, "05");
	         stmt.setString(idx++, "10");
	         stmt.setString(idx++, "15");
	         stmt.setString(idx++, "20");
	         stmt.setString(idx++, "25");
	         stmt.setLong(idx++, productId);
	         stmt.setLong(idx++, sizeDefinitionId);
	         rs = stmt.executeQuery();       
	         // The initial capacity comes only from the driver's fetch size hint.
	         al = new ArrayList<Long>(rs.getFetchSize());
	         while (rs.next()) {         
	        	 al.add(rs.getLong(1)); 
	         }
	       } catch (Exception e) { ExceptionHandlerServer.handle(e);
	       } finally {
	          try {
	             if (rs != null) {rs.close();}
	             if (stmt != null) { stmt.close(); }
	          } catch (Exception e) { ExceptionHandlerServer.handle(e);}
	       }
	    return al;
	  }
   
	@Override
	public WorkOrderLine createOrUpdateWOLForPushOrder(Transaction trans, WorkOrder wo, int nrIssuedItems, long productID, long sizeID, long finMethID, 
			long gradeID,
			boolean codeUniquely,
			long rentalQtyAdjustmentId) throws ServerArchipelException {
		Connection con = trans.getConnection();
	    WorkOrderLine wol = null;
	    PreparedStatement stmt = null;
	    String sqlStatement;
	    int linesUpdated = 0;
	    try {
	    	sqlStatement = 
	    		" UPDATE WORKORDERLINE WOL SET WOL.QUANTITYORDERED = WOL.QUANTITYORDERED + ?, " +
	    						"										WOL.QUANTITYFILLED = WOL.QUANTITYFILLED + ?, " +
	    						"										WOL.SYSTEMUSER_ID = ?, " +
	    						"										WOL.TIMESTAMP = ? " +
	    						"							    WHERE WOL.WORKORDER_ID = ?  " +
	    						"									AND WOL.PRODUCT_LINK_ID = ?   " +
	    						"									AND WOL.SIZEDEFINITION_LINK_ID = ?   " +
	    						"									AND WOL.REQUESTEDGRADE_ID = ?   " +
	    						"									AND  WOL.REASONCODE_ID = ?                              " +
	    						"									AND WOL.CODEUNIQUELY = ?   " +
	    						(rentalQtyAdjustmentId > 0 ? "									AND WOL.RENTALQTYADJUSTMENT_ID = ?   " : " ");
	    	stmt = con.prepareStatement(sqlStatement);
	    	int idx = 1;
	    	// The same amount is added to ordered and filled, so the outstanding quantity does not
	    	// change. For example, ordered 5 and filled 3 plus 2 issued becomes 7 and 5, still 2
	    	// outstanding.
	    	stmt.setInt(idx++, nrIssuedItems);
	    	stmt.setInt(idx++, nrIssuedItems);
	    	// The session user's id and the current time stamp every updated row.
	    	stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());
	    	stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
	    	stmt.setLong(idx++, wo.getID());
	    	stmt.setLong(idx++, productID);
	    	stmt.setLong(idx++, sizeID);
	    	stmt.setLong(idx++, gradeID);
	    	stmt.setLong(idx++, wo.getReasonCode().getID());
	    	stmt.setString(idx++, codeUniquely ? "Y" : "N");
	    	if (rentalQtyAdjustmentId > 0){
	    		stmt.setLong(idx++, rentalQtyAdjustmentId);
	    	}
	    	linesUpdated = stmt.executeUpdate();
	    	// When no existing line matched, a new one is built holding only the issued quantity,
	    	// so ordered and filled start equal and nothing is outstanding. When at least one row
	    	// matched, that line is read back through the same key values used in the WHERE
	    	// clause.
	    	if (linesUpdated < 1){
	    		wol = new WorkOrderLine(-1L);
	    		wol.setWorkOrder(wo);
	    		wol.setProduct(new Product(productID));
	    		wol.setSizeDefinition(new SizeDefinition(sizeID));
	    		// A finishing method id of -1 means none was given, and the lowest finishing
	    		// method id is used instead.
	    		finMethID = finMethID == -1 ? pdFinishingMethod.getFinishingMethodMinID(trans) : finMethID;
	    		wol.setFinishingMethod(new FinishingMethod(finMethID));
	    		wol.setRequestedGrade(new QualityGrade(gradeID));
	    		wol.setReasonCode(wo.getReasonCode());
	    		wol.setCodeUniquely(true);
	    		wol.setQuantityOrdered(nrIssuedItems);
	    		wol.setQuantityFilled(nrIssuedItems);
	    		// New lines get the application's maximum date as their completion date.
	    		wol.setCompletionDate(ABSUtil.getABSMaxDate());
	    		if (rentalQtyAdjustmentId > 0){
	    			wol.setRentalQuantityAdjustment(new RentalQuantityAdjustment(rentalQtyAdjustmentId));
	    		}
	    		try{
	    			create(trans, wol);
	    		} catch (ServerArchipelException sae){
	    			ExceptionHandlerServer.handle(sae);
	    		}

	    	}
	    	else{
	    		// This reads back the line changed by the UPDATE, with the same keys and the same
	    		// rental adjustment rule.
	    		wol = getWorkOrderLineByUniqueIndex(trans, wo.getID(), productID, sizeID, gradeID, wo.getReasonCode().getID(), codeUniquely, rentalQtyAdjustmentId);
	    	}
	    } catch (Exception e) { ExceptionHandlerServer.handle(e);
	    } finally {
	      try {
	         if (stmt != null) { stmt.close(); }
	      } catch (Exception e) { ExceptionHandlerServer.handle(e);}
	    }
	    return wol;

	}

	public WorkOrderLine getWorkOrderLineByUniqueIndex(Transaction trans, long workOrderID, long productID, long sizeID, long gradeID, 
			                                           long reasonCodeID, boolean codeUniquely, long rentalQtyAdjustmentId) throws ServerArchipelException {

		// check the records exist
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		WorkOrderLine line = null;
		try {
			// The rental adjustment filter is added only when the id is above zero. Otherwise
			// lines match whatever their RENTALQTYADJUSTMENT_ID is, and the statement has six
			// placeholders instead of seven.
			String sqlStatement = " SELECT WOL.WORKORDERLINE_ID "
				                + " FROM WORKORDERLINE WOL "
					            + "     WHERE WOL.WORKORDER_ID = ? "
					            + "      AND WOL.PRODUCT_LINK_ID = ? "
				                + "       AND WOL.SIZEDEFINITION_LINK_ID = ? "
					            + "       AND WOL.REQUESTEDGRADE_ID = ? "
				                + "       AND  WOL.REASONCODE_ID = ? "
					            + "     AND WOL.CODEUNIQUELY = ?   "
					            + (rentalQtyAdjustmentId > 0 ? " AND WOL.RENTALQTYADJUSTMENT_ID = ?   " : " ")	;
				
			stmt = con.prepareStatement(sqlStatement);
				
			int idx = 1;
			stmt.setLong(idx++, workOrderID);
			stmt.setLong(idx++, productID); 
			stmt.setLong(idx++, sizeID); 
			stmt.setLong(idx++, gradeID); 
			stmt.setLong(idx++, reasonCodeID); 
			stmt.setString(idx++, codeUniquely ? "Y" : "N");
			// This must stay in step with the conditional clause above, or the placeholder count
			// will not match.
			if (rentalQtyAdjustmentId > 0)
			   stmt.setLong(idx++, rentalQtyAdjustmentId);
			
			// execute
			rs = stmt.executeQuery();
			// Only the first matching row is used. Further matches are ignored, and with no ORDER
			// BY which one comes first is not fixed.
			if (rs.next())
			   line = new WorkOrderLine(rs.getLong(1));
			else 
			   line = null;
			
			if (line != null) 
				load(trans, line);

			return line;
		}
		catch (Exception e) { ExceptionHandlerServer.handle(e); return null; }
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {ExceptionHandlerServer.handle(e);}
		}
	}
	
	@Override
	public ArrayList getLinesForPushNU(Transaction trans, long parentID, long sthID) throws ServerArchipelException {

		Connection con = trans.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			int index = 1;
			String sqlStatement = getSelectAllForIssuePush(sthID);
			stmtLoadAll = con.prepareStatement(sqlStatement);
			// Five language ids, then the optional stock transfer id, then the parent id. This
			// order must match the placeholders produced by getSelectAllForIssuePush(sthID).
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			// sthID of -1 or below means no stock transfer filter, so no value is bound for it.
			if (sthID > -1)
			   stmtLoadAll.setLong(index++, sthID);
			stmtLoadAll.setLong(index++, parentID);
			
			// execute and load
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList();
			while (rs.next()) {
				// Columns are read strictly by position, so any change to the select list must
				// keep this sequence.
				int idx = 1;
				WorkOrderLine workorderline = new WorkOrderLine(rs.getLong(idx++));
				long woID = rs.getLong(idx++);
				if(rs.wasNull())
				   workorderline.setWorkOrder(null);
				else 
				   workorderline.setWorkOrder(new WorkOrder(woID));
				workorderline.setProduct(new Product(rs.getLong(idx++)));
				workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				long fmID = rs.getLong(idx++);
				if (rs.wasNull())
				   workorderline.setFinishingMethod(null);
				else 
				   workorderline.setFinishingMethod(new FinishingMethod(fmID));
				workorderline.setRequestedGrade(new QualityGrade(rs.getLong(idx++)));
				long rcID = rs.getLong(idx++);
				if (rs.wasNull())
				   workorderline.setReasonCode(null);
				else
				   workorderline.setReasonCode(new ReasonCode(rcID));
				workorderline.setQuantityOrdered(rs.getInt(idx++));
				workorderline.setCompletionDate(rs.getDate(idx++));
				workorderline.setCodeUniquely("Y".equals(rs.getString(idx++)));
				workorderline.setInstructions(rs.getString(idx++));
				workorderline.setQuantityFilled(rs.getInt(idx++));
				workorderline.setQuantityPendingOrder(rs.getInt(idx++));
				workorderline.setQuantityCancelled(rs.getInt(idx++));
				workorderline.setSystemUserID(rs.getLong(idx++));
				workorderline.setTimestamp(rs.getTimestamp(idx++));
				workorderline.getProduct().setCode(rs.getString(idx++));
				workorderline.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getSizeDefinition().setCode(rs.getString(idx++));
				workorderline.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getFinishingMethod().setCode(rs.getString(idx++));
				workorderline.getFinishingMethod().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getRequestedGrade().setCode(rs.getString(idx++));
				workorderline.getRequestedGrade().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getReasonCode().setCode(rs.getString(idx++));
				workorderline.getReasonCode().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getRequestedGrade().setPriority(rs.getInt(idx++));
				workorderline.getReasonCode().setInventoryTrigger(rs.getInt(idx++));
				workorderline.getProduct().setRecordPassiveStock(rs.getString(idx++).equals("Y"));
				workorderline.getProduct().setTypeOfMerchandise(rs.getInt(idx++));
				// Use grade category defects
				String stockCategoryDefect = rs.getString(idx++);	
				String prodCategoryDefect = rs.getString(idx++);
				// Category defects are used only when both the stock flag and the product flag are
				// "Y".
				workorderline.getProduct().setUseGradeCategoryDefect((stockCategoryDefect.equals("Y") && prodCategoryDefect.equals("Y")) ? true : false) ;
				int received = rs.getInt(idx++);
				// This overwrites the pending quantity read earlier. -999 marks a NULL column
				// rather than a real count.
				workorderline.setQuantityPendingOrder(rs.wasNull() ? -999 : received);
				int toReceive = rs.getInt(idx++);
				// -999 again marks a NULL column.
				workorderline.setQuantityReturned(rs.wasNull() ? -999 : toReceive);
				long stockTransferLineID = rs.getLong(idx++);
				// With no linked line, a placeholder with id -1 is used, so the calls below always
				// have an object to work on.
				workorderline.setPurchaseOrderLine(rs.wasNull() ? new PurchaseOrderLine(-1) : new PurchaseOrderLine(stockTransferLineID));
				// The flag is true when the column holds 0.
				workorderline.getPurchaseOrderLine().setUniqueitem(rs.getInt(idx++) == 0);
				workorderline.getPurchaseOrderLine().setQualityGrade(new QualityGrade(rs.getLong(idx++)));
				workorderline.getPurchaseOrderLine().getQualityGrade().setCode(rs.getString(idx++));
				workorderline.getWorkOrder().setCustomer(new Customer(rs.getLong(idx++)));
				long debtorID = rs.getLong(idx++);
				// Missing debtor, master account, common and other customer ids all become objects
				// with id -1 rather than null.
				workorderline.getWorkOrder().getCustomer().setDebtor(new Debtor(rs.wasNull() ? -1 : debtorID));
				long masterAccountID = rs.getLong(idx++);
				workorderline.getWorkOrder().getCustomer().setMasterAccount(new MasterAccount(rs.wasNull() ? -1 : masterAccountID));
				long commonCustID = rs.getLong(idx++);
				workorderline.getWorkOrder().getCustomer().setCommonCustomer(new Customer(rs.wasNull() ? -1 : commonCustID));
				long otherCustID = rs.getLong(idx++);
				workorderline.getWorkOrder().getCustomer().setOtherCustomer(new Customer(rs.wasNull() ? -1 : otherCustID));				
				al.add(workorderline);

			}
		}
		catch (Exception e) { ExceptionHandlerServer.handle(e); }
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmtLoadAll != null)
					stmtLoadAll.close();
			} catch (Exception e) {ExceptionHandlerServer.handle(e);}
		}	
		// After an error this is null if the failure came before the list was created, otherwise a
		// partial list.
		return al;
	}
	
	private int getNoWOLines(Transaction trans, long workOrderID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int noLines = 0;
		try {
			String sqlStatement = "SELECT COUNT(A.WORKORDERLINE_ID) "
					            + "FROM WORKORDERLINE A "
					            + "WHERE A.WORKORDER_ID = ? ";
				
			stmt = con.prepareStatement(sqlStatement);
				
			int idx = 1;
			stmt.setLong(idx++, workOrderID);
			
			// execute
			rs = stmt.executeQuery();
			// COUNT always yields exactly one row, so the result of next() is not checked.
			rs.next();
		    noLines = rs.getInt(1);
			
		} catch (Exception e) { ExceptionHandlerServer.handle(e);} 
		  finally { try {
							if (rs != null)
						       rs.close();
							if (stmt != null)
						       stmt.close();
				  } catch (Exception e) {ExceptionHandlerServer.handle(e);} }
		// Zero is returned both for a work order with no lines and after a handled error.
		return noLines;
	}
	
	private WorkOrder getWorkOrderMinInfo(Transaction trans, long workOrderID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		WorkOrder wo = new WorkOrder(workOrderID);
		try {
			String sqlStatement = "SELECT A.CUSTOMER_LINK_ID, A.BUSINESSUNIT_ID "
					            + "FROM WORKORDER A "
					            + "WHERE A.WORKORDER_ID = ? ";
				
			stmt = con.prepareStatement(sqlStatement);
				
			int idx = 1;
			stmt.setLong(idx++, workOrderID);
			
			// execute
			rs = stmt.executeQuery();
			// With no WORKORDER row the result is null. Otherwise only the customer and business
			// unit ids are filled in.
			if (rs.next()) {
			   wo.setCustomer(new Customer(rs.getLong(1)));
			   wo.setBusinessUnit(new BusinessUnit(rs.getLong(2)));
			}
			else
				wo = null;
		} catch (Exception e) { ExceptionHandlerServer.handle(e);} 
		  finally { try {
							if (rs != null)
						       rs.close();
							if (stmt != null)
						       stmt.close();
				  } catch (Exception e) {ExceptionHandlerServer.handle(e);} }
		return wo;
	}
	
	private void updateWorkOrderInternalBU(Transaction trans, long workOrderID, long internalBUID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement  = " UPDATE WORKORDER WO "
                                  + " SET WO.INTERNALPROCESSINGBU_ID = ? "
                                  + " WHERE WO.WORKORDER_ID = ? ";		
                        
			stmt = con.prepareStatement(sqlStatement);

                        stmt.setLong(1, internalBUID);
                        stmt.setLong(2, workOrderID);
			
			// The affected row count is not checked, so an unknown work order id updates nothing
			// without any error.
			stmt.execute();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	private void updateWorkOrderInvoiceBU(Transaction trans, long workOrderID, long invoiceBUID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement  = " UPDATE WORKORDER WO "
                                  + " SET WO.INVOICEBUSINESSUNIT_ID  = ? "
                                  + " WHERE WO.WORKORDER_ID = ? ";		
                        
			stmt = con.prepareStatement(sqlStatement);

                        stmt.setLong(1, invoiceBUID);
                        stmt.setLong(2, workOrderID);
			
			stmt.execute();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	public boolean hasInternalCalc() {
		boolean hasInternalCalc = false;
		try {
			// Any failure while checking the module counts as the module being absent.
			hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
		} catch (Exception e) {
			hasInternalCalc = false;
		}
		return hasInternalCalc;
	}
	
	public boolean hasTrade() {
		boolean hasTrade = false;
		try {
			hasTrade = AppServer.getInstance().hasModule("TRADE");
		} catch (Exception e) {
			hasTrade = false;
		}
		return hasTrade;
	}
    /**
     * Returns the lines of one customer that can be invoiced: first those on partially invoiceable
     * work orders, then those on the others. A null invoiceBU drops the business unit filter. A
     * routeID of -1 drops the route filter. Any failure is passed to the exception handler and
     * null is returned, so callers must expect null.
     */
    @Override
    public ArrayList getLinesToInvoiceForSalesOrder(Transaction trans, 
                                                    BusinessUnit invoiceBU, Customer customer, 
                                                    long routeID, boolean loadWOLE) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Lines from both queries go into this one list. The two queries cannot return the same
        // work order, because one needs ALLOWPARTIALINVOICING 'Y' and the other 'N'.
        ArrayList arWol = new ArrayList();

        int origin;
        try
        { 
            // Lines of work orders that allow partial invoicing and are on packing notes
            // with the requested status
            String sqlStatement = "SELECT WOL.WORKORDERLINE_ID,\n" + 
                "       WOL.PRODUCT_LINK_ID,\n" + 
                "       WOL.SIZEDEFINITION_LINK_ID,\n" + 
                "       WOL.FINISHINGMETHOD_ID,\n" + 
                "       WOL.DISCOUNTPERCENTAGE,\n" + 
                "       WOL.SALESPRICE,\n" + 
                "       WO.WORKORDER_ID,\n" + 
                "       WO.COMPLETIONDATE,\n" + 
                "       WO.ORIGIN,\n" + 
                "       WO.DISTRIBUTIONPOINT_LINK_ID,\n" + 
                "       (SELECT DP.COSTCENTER_ID\n" + 
                "          FROM DISTRIBUTIONPOINT DP\n" + 
                "         WHERE DP.DISTRIBUTIONPOINT_ID = " + 
                "WO.DISTRIBUTIONPOINT_LINK_ID),\n" + 
                "       WO.WORKORDERNUMBER,\n" + 
                "       WO.BUSINESSUNIT_ID,\n" + 
                "       WO.DISCOUNTPERCENTAGE,\n" + 
                "       WO.DELIVERYTERM_ID,\n" + 
                "       WO.REQUESTDATE,\n" + 
                "       WO.THEORETICALWEIGHT, WO.TRANSPORTCOSTS, " + 
                "       GSH.GARMENTSALESHISTORY_ID,\n" + 
                "       GSH.QUANTITY\n" + 
                "  FROM GARMENTSALESHISTORY GSH,\n" + 
                "       WORKORDER           WO,\n" + 
                "       PACKINGNOTELINE     PNL,\n" + 
                "       PACKINGNOTE         PN,\n" + 
                "       WORKORDERLINE       WOL\n" + 
                " WHERE GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n" + 
                "   AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n" + 
                "   AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n" + 
                "   AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n" + 
                "   AND ((WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0) OR\n" + 
                "       (WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0))\n" + 
                "   AND PN.STATUS_ID = ? \n" + 
                "   AND WO.BLOCKEDFORINVOICING = 'N'\n" + 
                "   AND WO.DIRECTINVOICE = 'N'\n" + 
                "   AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n" + 
                "   AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n" + 
                "   AND NVL(WO.INVOICEHEADER_ID, 0) = 0\n" + 
                "   AND WO.CUSTOMER_LINK_ID = ? \n" + 
                ((invoiceBU != null) ? 
                 "   AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR\n" + 
                 "       WO.INTERNALPROCESSINGBU_ID = ?)\n" : "") + 
                "   AND WO.STATUS_ID IN (?, ?, ?)\n" + 
                "   AND WO.ALLOWPARTIALINVOICING = 'Y'\n" + 
              ((routeID != -1) ? "  AND (NVL(WO.ROUTE_ID, 0) = 0 OR WO.ROUTE_ID = ?) " : "") + 
               " ORDER BY 1, 16\n" +  
                "   FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";
            // Placeholders are bound in the order they appear in the SQL. The business unit and
            // route parts are optional, so the binds below must follow the same conditions or
            // every later index shifts.
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            // These two values pair with the two WO.ORIGIN placeholders. The same values decide
            // below whether the summed quantity counts as filled or returned.
            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            stmt.setLong(index++, 
            AppServer.getInstance().getStatusID("PN", "30",
                                                    getSession().getLocale()));
            stmt.setLong(index++, customer.getID());
            // Three binds, one for each column in the OR group that is only added when invoiceBU
            // is not null.
            if (invoiceBU != null)
            {
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
            }
            
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO",
                                                                   "20",
                                                                   getSession().getLocale()));
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO",
                                                                   "25",
                                                                   getSession().getLocale()));
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO",
                                                                   "30",
                                                                   getSession().getLocale()));

            // Also matches work orders with no route (NULL or 0), not only the given route.
            if (routeID != -1)            
                stmt.setLong(index++, routeID);
            rs = stmt.executeQuery();
            // Running total of sales history quantities for the current line. Starting prevWolID
            // at -1 makes the first row start a new line.
            int billedQty = 0;
            long prevWolID = -1;
            WorkOrderLine wol = null;
            while (rs.next())
            {
                int idx = 1;
                long wolID = rs.getLong(idx++);
                // Rows are ordered by WORKORDERLINE_ID first, so all sales history rows of a line
                // come together. Only because of that can the object be reused and the total
                // carried between rows.
                if (wolID != prevWolID)  // New work order line
                    wol = new WorkOrderLine(wolID);
                wol.setProduct(new Product(rs.getLong(idx++)));
                wol.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                wol.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                wol.setDiscount(rs.getDouble(idx++));
                wol.setSalesPrice(rs.getDouble(idx++));
                wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
                wol.getWorkOrder().setCompletionDate(rs.getDate(idx++));
                origin = rs.getInt(idx++);
                wol.getWorkOrder().setOrigin(origin);
                wol.getWorkOrder().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                wol.getWorkOrder().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
                wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
                wol.getWorkOrder().setCustomer(customer);
                wol.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
                wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                wol.getWorkOrder().setDiscountPercentage(rs.getDouble(idx++));
                wol.getWorkOrder().setDeliveryTerms(new DeliveryTerm(rs.getLong(idx++)));
                wol.getWorkOrder().setRequestDate(rs.getDate(idx++));
                // wasNull must be called right after the getDouble it checks. A NULL column is
                // stored as -999.0, while a real 0 stays 0.
                double weight = rs.getDouble(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setTheoreticalWeight(weight);
                else
                    wol.getWorkOrder().setTheoreticalWeight(-999.0);
                double transportCost = rs.getDouble(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setTransportCosts(transportCost);
                else
                    wol.getWorkOrder().setTransportCosts(-999.0);
                // Sales history
                long gshID = rs.getLong(idx++);                
                // The line collects every sales history ID it was built from. The SELECT locks
                // these rows FOR UPDATE until the transaction ends.
                wol.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));
                int gshQty = rs.getInt(idx++);
                // Example: two sales history rows of 3 and 5 for one line give 8. A new line
                // restarts the total with its first row.
                if (prevWolID == wolID) // Partial dispatching
                    billedQty += gshQty;
                else
                    billedQty = gshQty;
                // Origin 6 stores the total as quantity filled. Any other origin (only 7 passes
                // the SQL) stores it as quantity returned.
                if (origin == 6)
                    wol.setQuantityFilled(billedQty);
                else
                    wol.setQuantityReturned(billedQty);
                // Emblems are left unset here. They are only loaded when loadWOLE asks for it, at
                // the end.
                wol.setAllEmblems(null);
                prevWolID = wolID;        
                // The same object comes back once per sales history row of a line. This check
                // keeps it to a single entry in the list.
                if (!arWol.contains(wol))
                    arWol.add(wol);
            }
            // The first statement has to be closed here: the variables are reused for the second
            // query, and the finally block only sees whichever objects are assigned last.
            rs.close();
            stmt.close();
            
            // Lines of work orders that do not allow partial invoicing and have no
            // packing note with another status
            sqlStatement = "SELECT WOL.WORKORDERLINE_ID,\n" + 
            "       WOL.PRODUCT_LINK_ID,\n" + 
            "       WOL.SIZEDEFINITION_LINK_ID,\n" + 
            "       WOL.FINISHINGMETHOD_ID,\n" + 
            "       WOL.DISCOUNTPERCENTAGE,\n" + 
            "       WOL.SALESPRICE,\n" + 
            "       WO.WORKORDER_ID,\n" + 
            "       WO.COMPLETIONDATE,\n" + 
            "       WO.ORIGIN,\n" + 
            "       WO.DISTRIBUTIONPOINT_LINK_ID,\n" + 
            "       (SELECT DP.COSTCENTER_ID\n" + 
            "          FROM DISTRIBUTIONPOINT DP\n" + 
            "         WHERE DP.DISTRIBUTIONPOINT_ID = " + 
            "WO.DISTRIBUTIONPOINT_LINK_ID),\n" + 
            "       WO.WORKORDERNUMBER,\n" + 
            "       WO.BUSINESSUNIT_ID,\n" + 
            "       WO.DISCOUNTPERCENTAGE,\n" + 
            "       WO.DELIVERYTERM_ID,\n" + 
            "       WO.REQUESTDATE,\n" + 
            "       WO.THEORETICALWEIGHT, WO.TRANSPORTCOSTS, " + 
            "       GSH.GARMENTSALESHISTORY_ID,\n" + 
            "       GSH.QUANTITY\n" + 
            "  FROM GARMENTSALESHISTORY GSH,\n" + 
            "       WORKORDER           WO,\n" + 
            "       PACKINGNOTELINE     PNL,\n" + 
            "       WORKORDERLINE       WOL\n" + 
            " WHERE GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n" + 
            "   AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n" + 
            "   AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n" + 
            "   AND NOT EXISTS\n" + 
            " (SELECT PN.PACKINGNOTE_ID\n" + 
            "          FROM PACKINGNOTE PN\n" + 
            "         WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n" + 
            "           AND PN.STATUS_ID <> ?)\n" + 
            "   AND ((WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0) OR\n" + 
            "       (WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0))\n" + 
            "   AND WO.BLOCKEDFORINVOICING = 'N'\n" + 
            "   AND WO.DIRECTINVOICE = 'N'\n" + 
            "   AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n" + 
            "   AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n" + 
            "   AND NVL(WO.INVOICEHEADER_ID, 0) = 0\n" + 
            "   AND WO.CUSTOMER_LINK_ID = ? \n" + 
            ((invoiceBU != null) ? 
             "   AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR\n" + 
             "       WO.INTERNALPROCESSINGBU_ID = ?)\n" : "") + 
            "   AND WO.STATUS_ID = ? \n" + 
            "   AND WO.ALLOWPARTIALINVOICING = 'N'\n" + 
            ((routeID != -1) ? " AND (NVL(WO.ROUTE_ID, 0) = 0 OR WO.ROUTE_ID = ?) " : "") + 
            " ORDER BY 1, 16\n" + 
            "   FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID\n";
            
            stmt = con.prepareStatement(sqlStatement);

            // In this query the packing note status placeholder sits in the NOT EXISTS clause,
            // before the origin ones. That is why the bind order differs from the first query.
            int index1 = 1;
            // Lines qualify only if none of their packing notes has a status other than this one.
            stmt.setLong(index1++, 
            AppServer.getInstance().getStatusID("PN", "30",
                                                    getSession().getLocale()));
            stmt.setInt(index1++, 6);
            stmt.setInt(index1++, 7);
            stmt.setLong(index1++, customer.getID());
            if (invoiceBU != null)
            {
                stmt.setLong(index1++, invoiceBU.getID());
                stmt.setLong(index1++, invoiceBU.getID());
                stmt.setLong(index1++, invoiceBU.getID());
            }
            
            // Only one work order status here, compared with the three allowed in the first query.
            stmt.setLong(index1++, AppServer.getInstance().getStatusID("WO",
                      "30", getSession().getLocale()));
            if (routeID != -1)            
                stmt.setLong(index1++, routeID);                        
            rs = stmt.executeQuery();
            // Reset so that no line or total from the first query carries over into this one.
            billedQty = 0;
            prevWolID = -1;
            wol = null;
            while (rs.next())
            {
                int idx = 1;
                long wolID = rs.getLong(idx++);
                if (wolID != prevWolID)  // New work order line
                    wol = new WorkOrderLine(wolID);
                wol.setProduct(new Product(rs.getLong(idx++)));
                wol.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                wol.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                wol.setDiscount(rs.getDouble(idx++));
                wol.setSalesPrice(rs.getDouble(idx++));
                wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
                wol.getWorkOrder().setCompletionDate(rs.getDate(idx++));
                origin = rs.getInt(idx++);
                wol.getWorkOrder().setOrigin(origin);
                wol.getWorkOrder().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                wol.getWorkOrder().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
                wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
                wol.getWorkOrder().setCustomer(customer);
                wol.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
                wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                wol.getWorkOrder().setDiscountPercentage(rs.getDouble(idx++));
                wol.getWorkOrder().setDeliveryTerms(new DeliveryTerm(rs.getLong(idx++)));
                wol.getWorkOrder().setRequestDate(rs.getDate(idx++));
                double weight = rs.getDouble(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setTheoreticalWeight(weight);
                else
                    wol.getWorkOrder().setTheoreticalWeight(-999.0);
                double transportCost = rs.getDouble(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setTransportCosts(transportCost);
                else
                    wol.getWorkOrder().setTransportCosts(-999.0);
                // Sales history
                long gshID = rs.getLong(idx++);                
                wol.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));
                int gshQty = rs.getInt(idx++);
                if (prevWolID == wolID) // Partial dispatching
                    billedQty += gshQty;
                else
                    billedQty = gshQty;
                if (origin == 6)
                    wol.setQuantityFilled(billedQty);
                else
                    wol.setQuantityReturned(billedQty);
                wol.setAllEmblems(null);
                prevWolID = wolID;        
                if (!arWol.contains(wol))
                    arWol.add(wol);
            }
            // The list is either returned as is or handed on so emblems are attached to its lines.
            if (loadWOLE)
                return getLinesWithEmblemsAttachedToInvoiceForSalesOrder(trans, invoiceBU, customer, arWol, routeID);
            else
                return arWol;
        }
        catch(Exception e)
        {
            // The handler deals with the error and null is returned, not a partial list.
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally
        {
            // Closes the statement and result set in use when the method ended. The connection
            // belongs to the transaction and stays open.
            try
            {
                if (rs!=null)  rs.close();
                if (stmt!=null)  stmt.close(); 
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }

    }

    /**
     * Fills the WorkOrderLine objects already in arWorkOrderLines and returns that same list, in
     * two passes: work orders allowing partial invoicing, then those that don't. Lines not already
     * in the list are skipped, so only emblems are ever added or replaced. A null invoiceBU drops
     * the business unit filter, and routeID -1 drops the route filter.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ArrayList getLinesWithEmblemsAttachedToInvoiceForSalesOrder(Transaction trans, BusinessUnit invoiceBU,
            Customer customer, ArrayList arWorkOrderLines, long routeID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // ORDER BY 1, 2 keeps all rows of one emblem adjacent, which the running quantity
            // below depends on. FOR UPDATE locks the selected sales history rows until trans ends.
            String sqlStatement = ""
                + "SELECT WOL.WORKORDERLINE_ID,\n"
                + "       WOLE.WORKORDERLINEEMBLEM_ID,\n"
                + "       WOLE.PRODUCT_ID,\n"
                + "       WOLE.SIZEDEFINITION_ID,\n"
                + "       WOLE.SALESPRICE, \n"
                + "       GSH.GARMENTSALESHISTORY_ID, \n"
                + "       GSH.QUANTITY \n"
                + "   FROM WORKORDERLINEEMBLEM WOLE,\n"
                + "       GARMENTSALESHISTORY GSH,\n"
                + "       WORKORDER           WO,\n"
                + "       PACKINGNOTELINE     PNL,\n"
                + "       PACKINGNOTE         PN,\n"
                + "       WORKORDERLINE       WOL\n"
                + " WHERE WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID\n"
                + "   AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n"
                + "   AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n"
                + "   AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n"
                + "   AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n"
                + "   AND ((WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0) OR\n"
                + "       (WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0))\n"
                + "   AND PN.STATUS_ID = ? \n"
                + "   AND WO.BLOCKEDFORINVOICING = 'N'\n"
                + "   AND WO.DIRECTINVOICE = 'N'\n"
                + "   AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n"
                + "   AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n"
                + "   AND NVL(WO.INVOICEHEADER_ID, 0) = 0\n"
                + "   AND WO.CUSTOMER_LINK_ID = ? \n"
                + ((invoiceBU != null) ? "   AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR WO.INTERNALPROCESSINGBU_ID = ? )\n" : "")
                + "   AND WO.STATUS_ID IN (?, ?, ?)\n"
                + "   AND WO.ALLOWPARTIALINVOICING = 'Y'\n"
                + ((routeID != -1L) ? "  AND (NVL(WO.ROUTE_ID, 0) = 0 OR WO.ROUTE_ID = ?) " : "")
                + " ORDER BY 1, 2\n"
                + "   FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";
            
            stmt = con.prepareStatement(sqlStatement);
            // Binding order must follow the placeholders exactly, including the optional business
            // unit and route ones; editing the SQL means editing these calls too.
            int index = 1;
            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            stmt.setLong(index++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));
            stmt.setLong(index++, customer.getID());
            // The same id is bound three times, once per column in the OR.
            if (invoiceBU != null) {
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
            }
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale()));
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "25", getSession().getLocale()));
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));
            // With a route given, work orders with no route (null or 0) still match.
            if (routeID != -1L) {
                stmt.setLong(index++, routeID);
            }
            rs = stmt.executeQuery();

            // -1 means no previous row, so the first row always starts a new quantity.
            long prevWolID = -1;
            long prevWolEmbID = -1;
            WorkOrderLine wol = null;
            int billedQty = 0;
            while (rs.next()) {
                int idx = 1;
                long wolID = rs.getLong(idx++);
                // A new WorkOrderLine is built only when the line id changes; it is used only to
                // look up the caller's line.
                if (wolID != prevWolID) {
                    wol = new WorkOrderLine(wolID);
                }

                WorkOrderLineEmblem wole = new WorkOrderLineEmblem(rs.getLong(idx++));
                long woleID = wole.getID();
                long id = rs.getLong(idx++);
                // wasNull is needed because getLong returns 0 for SQL NULL; a missing product
                // stays null instead of becoming id 0.
                if (!rs.wasNull()) {
                    wole.setProduct(new Product(id));
                } else {
                    wole.setProduct(null);
                }
                id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    wole.setSizeDefinition(new SizeDefinition(id));
                } else {
                    wole.setSizeDefinition(null);
                }
                wole.setSalesPrice(rs.getDouble(idx++));
                long gshID = rs.getLong(idx++);

                wole.getGarmentSalesHistoryIDs().add(gshID);

                int gshQty = rs.getInt(idx++);

                // Running total per emblem over adjacent rows: sales history quantities 3 then 2
                // give qtyIssued 3, then 5.
                if (prevWolID == wolID && prevWolEmbID == woleID) {
                    billedQty += gshQty;
                } else {
                    billedQty = gshQty;
                }
                wole.setQtyIssued(billedQty);

                // contains and indexOf go through WorkOrderLine.equals.
                if (arWorkOrderLines.contains(wol)) {
                    // For an emblem already on the line, the new object keeps the running total
                    // and its own sales history id, takes over the earlier object's ids and
                    // replaces it at the same position. Example: earlier ids [11], new row 12,
                    // result [12, 11].
                    if (((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().contains(wole)) {
                        // quantity for an already added workorderlineemblem will get set by another row (i.e. gsh id)
                        // keep on collecting as many IDs as possible
                        ArrayList allEmblems = new ArrayList();
                        allEmblems = ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems();
                        Iterator it = allEmblems.iterator();
                        while (it.hasNext()) {
                            WorkOrderLineEmblem emb = (WorkOrderLineEmblem) it.next();
                            if (emb.getID() == wole.getID()) {
                                for (int i = 0; i < emb.getGarmentSalesHistoryIDs().size(); i++) {
                                    wole.getGarmentSalesHistoryIDs().add(emb.getGarmentSalesHistoryIDs().get(i));
                                }
                                int pos = ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().indexOf(wole);
                                ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().set(pos, wole);
                            }
                        }
                        ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).setAllEmblems(allEmblems);
                    } else {
                        ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().add(wole);
                    }
                }
                // Saved after the merge so the next row can tell whether it continues the same
                // emblem.
                prevWolID = wolID;
                prevWolEmbID = woleID;
            }

            // Closed before reuse, since finally only closes the last statement and result set.
            rs.close();
            stmt.close();
            // Second pass: work orders without partial invoicing and a single status; a row
            // qualifies only if no packing note of its line has a status other than the bound one.
            sqlStatement = ""
                + "SELECT WOL.WORKORDERLINE_ID,\n"
                + "       WOLE.WORKORDERLINEEMBLEM_ID,\n"
                + "       WOLE.PRODUCT_ID,\n"
                + "       WOLE.SIZEDEFINITION_ID,\n"
                + "       WOLE.SALESPRICE, \n"
                + "       GSH.GARMENTSALESHISTORY_ID, \n"
                + "       GSH.QUANTITY \n"
                + "   FROM GARMENTSALESHISTORY GSH,\n"
                + "       WORKORDER           WO,\n"
                + "       PACKINGNOTELINE     PNL,\n"
                + "       WORKORDERLINE       WOL,\n"
                + "       WORKORDERLINEEMBLEM WOLE\n"
                + " WHERE WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID\n"
                + "   AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n"
                + "   AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n"
                + "   AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n"
                + "   AND NOT EXISTS\n"
                + " (SELECT PN.PACKINGNOTE_ID\n"
                + "          FROM PACKINGNOTE PN\n"
                + "         WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n"
                + "           AND PN.STATUS_ID <> ?)\n"
                + "   AND ((WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0) OR\n"
                + "       (WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0))\n"
                + "   AND WO.BLOCKEDFORINVOICING = 'N'\n"
                + "   AND WO.DIRECTINVOICE = 'N'\n"
                + "   AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n"
                + "   AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n"
                + "   AND NVL(WO.INVOICEHEADER_ID, 0) = 0\n"
                + "   AND WO.CUSTOMER_LINK_ID = ? \n"
                + ((invoiceBU != null) ? "   AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR WO.INTERNALPROCESSINGBU_ID = ?)\n" : "")
                + "   AND WO.STATUS_ID = ? \n"
                + "   AND WO.ALLOWPARTIALINVOICING = 'N'\n"
                + ((routeID != -1L) ? " AND (NVL(WO.ROUTE_ID, 0) = 0 OR WO.ROUTE_ID = ?) " : "")
                + " ORDER BY 1, 2\n"
                + "   FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID ";

            stmt = con.prepareStatement(sqlStatement);
            index = 1;
            // The packing note status comes first here because the NOT EXISTS subquery precedes
            // the ORIGIN test.
            stmt.setLong(index++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));
            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            stmt.setLong(index++, customer.getID());
            if (invoiceBU != null) {
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
            }
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));
            if (routeID != -1L) {
                stmt.setLong(index++, routeID);
            }

            rs = stmt.executeQuery();

            // Separate state, so the first pass's running total never carries into this one.
            WorkOrderLine wol1 = null;
            long prevWolID1 = -1;
            long prevWolEmbID1 = -1;
            int billedQty1 = 0;
            while (rs.next()) {
                int idx = 1;
                long wolID = rs.getLong(idx++);
                if (wolID != prevWolID1) {
                    wol1 = new WorkOrderLine(wolID);
                }
                WorkOrderLineEmblem wole = new WorkOrderLineEmblem(rs.getLong(idx++));
                long woleID = wole.getID();
                long id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    wole.setProduct(new Product(id));
                } else {
                    wole.setProduct(null);
                }
                id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    wole.setSizeDefinition(new SizeDefinition(id));
                } else {
                    wole.setSizeDefinition(null);
                }
                wole.setSalesPrice(rs.getDouble(idx++));
                long gshID = rs.getLong(idx++);

                wole.getGarmentSalesHistoryIDs().add(gshID);

                int gshQty = rs.getInt(idx++);

                if (prevWolID1 == wolID && prevWolEmbID1 == woleID) {
                    billedQty1 += gshQty;
                } else {
                    billedQty1 = gshQty;
                }
                wole.setQtyIssued(billedQty1);

                if (arWorkOrderLines.contains(wol1)) {
                    if (((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems().contains(wole)) {
                        // quantity for an already added workorderlineemblem will get set by another row
                        // keep on collecting as many IDs as possible
                        ArrayList allEmblems = new ArrayList();
                        allEmblems = ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems();
                        Iterator it = allEmblems.iterator();
                        while (it.hasNext()) {
                            WorkOrderLineEmblem emb = (WorkOrderLineEmblem) it.next();
                            if (emb.getID() == wole.getID()) {
                                for (int i = 0; i < emb.getGarmentSalesHistoryIDs().size(); i++) {
                                    wole.getGarmentSalesHistoryIDs().add(emb.getGarmentSalesHistoryIDs().get(i));
                                }

                                int pos = ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems().indexOf(wole);
                                ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems().set(pos, wole);
                            }
                        }
                        ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).setAllEmblems(allEmblems);
                    } else {
                        ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems().add(wole);
                    }
                }
                prevWolID1 = wolID;
                prevWolEmbID1 = woleID;
            }
            return arWorkOrderLines;
        } catch (Exception e) {
            // When handle returns, the result is null, yet the caller's list may already hold
            // emblems added before the failure.
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            // Close failures go to the same handler.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }



  /**
   * Collects uninvoiced work order lines of one customer, optionally limited to one business unit
   * and to given packing notes. Lines allowing partial invoicing come first, then lines that do
   * not. Each line carries the IDs of its locked history rows and its summed quantity. Returns
   * null on failure.
   */
  @Override
  public ArrayList getLinesToInvoiceForSalesOrder(Transaction trans, BusinessUnit invoiceBU, Customer customer, ArrayList arDeliveryNoteIDs, boolean loadWOLE) throws  ServerArchipelException {
    // The connection belongs to the transaction and is not closed here.
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList arWol = new ArrayList();

    try {
      String sqlIn = "";
      StringBuilder sb = new StringBuilder(sqlIn);
      // A null or empty list adds no packing note filter. Every element must be a Long; otherwise
      // the cast throws and the method returns null.
      if (arDeliveryNoteIDs != null && arDeliveryNoteIDs.size() > 0) {
        ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{" AND PN.PACKINGNOTE_ID IN ("});
        for (int i = 0; i < arDeliveryNoteIDs.size(); i++) {
          ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{"" + (((Long)arDeliveryNoteIDs.get(i)).longValue()) + (i == arDeliveryNoteIDs.size() - 1 ? "" : ", ")});
        }
        ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{") "});
      }
      sqlIn = sb.toString();

      // Only history rows not yet invoiced on the history, packing note line or work order
      // qualify. FOR UPDATE locks those history rows until the caller's transaction ends.
      String sqlStatement =
          "SELECT WOL.WORKORDERLINE_ID,\n" +
          "               WOL.PRODUCT_LINK_ID,\n" +
          "               WOL.SIZEDEFINITION_LINK_ID,\n" +
          "               WOL.FINISHINGMETHOD_ID,\n" +
          "               WOL.DISCOUNTPERCENTAGE,\n" +
          "               WOL.SALESPRICE,\n" +
          "               WO.WORKORDER_ID,\n" +
          "               WO.COMPLETIONDATE,\n" +
          "               WO.ORIGIN,\n" +
          "               WO.DISTRIBUTIONPOINT_LINK_ID,\n" +
          "               (SELECT DP.COSTCENTER_ID\n" +
          "                  FROM DISTRIBUTIONPOINT DP\n" +
          "                 WHERE DP.DISTRIBUTIONPOINT_ID = WO.DISTRIBUTIONPOINT_LINK_ID),\n" +
          "               WO.WORKORDERNUMBER,\n" +
          "               WO.BUSINESSUNIT_ID,\n" +
          "               WO.DISCOUNTPERCENTAGE,\n" +
          "               WO.DELIVERYTERM_ID,\n" +
          "               WO.THEORETICALWEIGHT, WO.TRANSPORTCOSTS," +
               "               GSH.GARMENTSALESHISTORY_ID,\n" +
          "               GSH.QUANTITY\n" +
          "          FROM GARMENTSALESHISTORY GSH,\n" +
          "               WORKORDER           WO,\n" +
          "               PACKINGNOTELINE     PNL,\n" +
          "               PACKINGNOTE         PN,\n" +
          "               WORKORDERLINE       WOL\n" +
          "         WHERE GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n" +
          "           AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n" +
          "           AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n" +
          "           AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n" +
          "           AND PN.STATUS_ID = ? \n" +
          "           AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n" +
          "           AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n" +
          "           AND NVL(WO.INVOICEHEADER_ID, 0) = 0\n" +
          "           AND WO.CUSTOMER_LINK_ID = ? \n" + (invoiceBU != null ? "           AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR\n" +
                     "               WO.INTERNALPROCESSINGBU_ID = ?) \n" : "") +
          "           AND WO.ALLOWPARTIALINVOICING = 'Y'\n" + sqlIn +
          "         ORDER BY 1, 16\n" +
          "           FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";

      // Placeholders are bound in text order: packing note status, customer, then the three
      // business unit slots only when invoiceBU is set.
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));
      stmt.setLong(index++, customer.getID());
      if (invoiceBU != null) {
         stmt.setLong(index++, invoiceBU.getID());
         stmt.setLong(index++, invoiceBU.getID());
         stmt.setLong(index++, invoiceBU.getID());
      }
      rs = stmt.executeQuery();
      int idx;
      int billedQty = 0;
      WorkOrderLine wol = null;
      long prevWolID = -1;
      // Rows arrive sorted by work order line ID, so all history rows of one line are consecutive.
      // The same line object is reused for them, its history IDs accumulate, and billedQty keeps a
      // running total. Example: two rows of line 100 with quantities 5 and 3 give 5, then 8.
      while (rs.next()) {
        idx = 1;
        long wolID = rs.getLong(idx++);
        if (wolID != prevWolID)
          wol = new WorkOrderLine(wolID);

        wol.setProduct(new Product(rs.getLong(idx++)));
        wol.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        wol.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
        wol.setDiscount(rs.getDouble(idx++));
        wol.setSalesPrice(rs.getDouble(idx++));
        wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
        wol.getWorkOrder().setCompletionDate(rs.getDate(idx++));
        int origin = rs.getInt(idx++);
        wol.getWorkOrder().setOrigin(origin);
        wol.getWorkOrder().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
        wol.getWorkOrder().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
        wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
        wol.getWorkOrder().setCustomer(customer);
        wol.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
        wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
        wol.getWorkOrder().setDiscountPercentage(rs.getDouble(idx++));
        wol.getWorkOrder().setDeliveryTerms(new DeliveryTerm(rs.getLong(idx++)));
        // -999 marks an unknown weight or transport cost
        double weight = rs.getDouble(idx++);
        // wasNull must be checked right after reading this column, before the next getter runs.
        if (!rs.wasNull())
          wol.getWorkOrder().setTheoreticalWeight(weight);
        else
          wol.getWorkOrder().setTheoreticalWeight(-999.0);
        double transportCost = rs.getDouble(idx++);
        if (!rs.wasNull())
          wol.getWorkOrder().setTransportCosts(transportCost);
        else
          wol.getWorkOrder().setTransportCosts(-999.0);

        long gshID = rs.getLong(idx++);
        wol.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));
        int gshQty = rs.getInt(idx++);
        // The running total resets whenever a new line ID starts. This is only correct while the
        // ORDER BY keeps the line ID as the first sort key.
        if (prevWolID == wolID) {
          billedQty += gshQty;
        } else {
          billedQty = gshQty;
        }
        // Origin 6 stores the summed quantity as the filled quantity; any other origin stores it
        // as the returned quantity.
        if (origin == 6) {
          wol.setQuantityFilled(billedQty);
        } else {
          wol.setQuantityReturned(billedQty);
        }
        // Emblems are cleared here; they are loaded only through the emblem query when loadWOLE is
        // set.
        wol.setAllEmblems(null);
        prevWolID = wolID;
        // A repeated row of the same line reuses the object that is already in the list, so it is
        // added only once.
        if (!arWol.contains(wol)) {
          arWol.add(wol);
        }
      }
      // The first statement is closed here because the variables are reused below, and the finally
      // block only sees the last statement.
      rs.close();
      stmt.close();


      // Lines of work orders that do not allow partial invoicing,
      // only where no packing note of the line has another status
      String sqlIn1 = "";
      StringBuilder sb1 = new StringBuilder(sqlIn1);
      if (arDeliveryNoteIDs != null && arDeliveryNoteIDs.size() > 0) {
        ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{" AND PNL.PACKINGNOTE_ID IN ("});
        for (int i = 0; i < arDeliveryNoteIDs.size(); i++) {
          ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{"" + (((Long)arDeliveryNoteIDs.get(i)).longValue()) + (i == arDeliveryNoteIDs.size() - 1 ? "" : ", ")});
        }
        ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{") "});
      }
      sqlIn1 = sb1.toString();

      sqlStatement =
          "SELECT WOL.WORKORDERLINE_ID, \n" +
          "                     WOL.PRODUCT_LINK_ID, \n" +
          "                     WOL.SIZEDEFINITION_LINK_ID, \n" +
          "                     WOL.FINISHINGMETHOD_ID, \n" +
          "                     WOL.DISCOUNTPERCENTAGE, \n" +
          "                     WOL.SALESPRICE, \n" +
          "                     WO.WORKORDER_ID, \n" +
          "                     WO.COMPLETIONDATE, \n" +
          "                     WO.ORIGIN, \n" +
          "                     WO.DISTRIBUTIONPOINT_LINK_ID, \n" +
          "                     (SELECT DP.COSTCENTER_ID \n" +
          "                        FROM DISTRIBUTIONPOINT DP \n" +
          "                       WHERE DP.DISTRIBUTIONPOINT_ID = WO.DISTRIBUTIONPOINT_LINK_ID), \n" +
          "                     WO.WORKORDERNUMBER, \n" +
          "                     WO.BUSINESSUNIT_ID, \n" +
          "                     WO.DISCOUNTPERCENTAGE, \n" +
          "                     WO.DELIVERYTERM_ID,\n" +
          "                     WO.THEORETICALWEIGHT, WO.TRANSPORTCOSTS, " +
               "                     GSH.GARMENTSALESHISTORY_ID, \n" +
          "                     GSH.QUANTITY \n" +
          "                FROM GARMENTSALESHISTORY GSH, \n" +
          "                     WORKORDER           WO, \n" +
          "                     PACKINGNOTELINE     PNL, \n" +
          "                     WORKORDERLINE       WOL \n" +
          "               WHERE GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n" +
          "                 AND WO.WORKORDER_ID = WOL.WORKORDER_ID \n" +
          "                 AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID \n" +
          "                 AND NOT EXISTS \n" +
          "               (SELECT PN.PACKINGNOTE_ID \n" +
          "                        FROM PACKINGNOTE PN \n" +
          "                       WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID \n" +
          "                         AND PN.STATUS_ID <> ?) \n" +
          "                 AND NVL(GSH.INVOICEHEADER_ID, 0) = 0 \n" +
          "                 AND NVL(PNL.INVOICEHEADER_ID, 0) = 0 \n" +
          "                 AND NVL(WO.INVOICEHEADER_ID, 0) = 0 \n" +
          "                 AND WO.CUSTOMER_LINK_ID = ?  \n" + (invoiceBU != null ? "                 AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR \n" +
                     "                     WO.INTERNALPROCESSINGBU_ID = ?) \n" : "") +
          "                 AND WO.STATUS_ID = ?  \n" +
          "                 AND WO.ALLOWPARTIALINVOICING = 'N' \n" + sqlIn1 +
          "               ORDER BY 1, 16 \n" +
          "                 FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";

      stmt = con.prepareStatement(sqlStatement);
      int index1 = 1;
      stmt.setLong(index1++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale())); // packing note status, not the work order status
      stmt.setLong(index1++, customer.getID());
      if (invoiceBU != null) {
         stmt.setLong(index1++, invoiceBU.getID());
         stmt.setLong(index1++, invoiceBU.getID());
         stmt.setLong(index1++, invoiceBU.getID());
      }
      // This parameter binds last because its placeholder follows the optional business unit
      // condition.
      stmt.setLong(index1++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale())); // work order status
      rs = stmt.executeQuery();
      int billedQty1 = 0;
      WorkOrderLine wol1 = null;
      long prevWolID1 = -1;
      while (rs.next()) {
        idx = 1;
        long wolID = rs.getLong(idx++);
        if (wolID != prevWolID1)
          wol1 = new WorkOrderLine(wolID);

        wol1.setProduct(new Product(rs.getLong(idx++)));
        wol1.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        wol1.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
        wol1.setDiscount(rs.getDouble(idx++));
        wol1.setSalesPrice(rs.getDouble(idx++));
        wol1.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
        wol1.getWorkOrder().setCompletionDate(rs.getDate(idx++));
        int origin = rs.getInt(idx++);
        wol1.getWorkOrder().setOrigin(origin);
        wol1.getWorkOrder().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
        wol1.getWorkOrder().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
        wol1.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
        wol1.getWorkOrder().setCustomer(customer);
        wol1.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
        wol1.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
        wol1.getWorkOrder().setDiscountPercentage(rs.getDouble(idx++));
        wol1.getWorkOrder().setDeliveryTerms(new DeliveryTerm(rs.getLong(idx++)));
        // -999 marks an unknown weight or transport cost
        double weight = rs.getDouble(idx++);
        if (!rs.wasNull())
          wol1.getWorkOrder().setTheoreticalWeight(weight);
        else
          wol1.getWorkOrder().setTheoreticalWeight(-999.0);
        double transportCost = rs.getDouble(idx++);
        if (!rs.wasNull())
          wol1.getWorkOrder().setTransportCosts(transportCost);
        else
          wol1.getWorkOrder().setTransportCosts(-999.0);

        long gshID = rs.getLong(idx++);
        wol1.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));
        int gshQty = rs.getInt(idx++);
        if (prevWolID1 == wolID) {
          billedQty1 += gshQty;
        } else {
          billedQty1 = gshQty;
        }
        // Same per-line running total as the first query.
        if (origin == 6) {
          wol1.setQuantityFilled(billedQty1);
        } else {
          wol1.setQuantityReturned(billedQty1);
        }
        wol1.setAllEmblems(null);
        prevWolID1 = wolID;
        // Lines from the two queries cannot collide, because one takes only ALLOWPARTIALINVOICING
        // 'Y' and the other only 'N'.
        if (!arWol.contains(wol1)) {
          arWol.add(wol1);
        }
      }

      // With loadWOLE the collected lines are passed on to the emblem query, and its result is
      // returned instead of arWol.
      if(loadWOLE)
        return getLinesWithEmblemsAttachedToInvoiceForSalesOrder(trans, invoiceBU, customer, arDeliveryNoteIDs, arWol);
      else
        return arWol;
    }
    catch (Exception e) {
      // Any failure is handed to the server exception handler, and the method then falls through
      // to return null.
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null)
          rs.close();
        if (stmt != null)
          stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return null;
  }

	/**
	 * Adds uninvoiced emblem sales-history rows to the matching lines already in arWorkOrderLines,
	 * mutating that list in place and returning it. Rows for work order lines not in the list are
	 * dropped. Work orders allowing partial invoicing are read first, then those that do not. Any
	 * exception is passed to ExceptionHandlerServer and null is returned.
	 */
	public ArrayList getLinesWithEmblemsAttachedToInvoiceForSalesOrder(Transaction trans, BusinessUnit invoiceBU, Customer customer,
																	   ArrayList arDeliveryNoteIDs, ArrayList arWorkOrderLines) throws ServerArchipelException {
		
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			
			String sqlStatement;
			
			String sqlIn = "";
			StringBuilder sb = new StringBuilder(sqlIn);
			// A null or empty arDeliveryNoteIDs adds no packing note filter, so every qualifying
			// packing note of the customer is read. Each element must be a Long; any other type
			// throws ClassCastException, and the method returns null.
			if (arDeliveryNoteIDs != null && arDeliveryNoteIDs.size() > 0) {
			    ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{" AND PN.PACKINGNOTE_ID IN ("});
				
			    for (int i = 0; i < arDeliveryNoteIDs.size(); i++){
			    	// Produces e.g. "1, 2, 3" for three IDs, with no comma after the last one.
			    	ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{"" + ((Long)arDeliveryNoteIDs.get(i)).longValue() + ( i == arDeliveryNoteIDs.size() - 1 ? "" : ", ")});
			    }    				    	
			    ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{") "});
			}
			
			sqlIn = sb.toString();						
			sqlStatement = "SELECT WOL.WORKORDERLINE_ID, \n" + 
						   "               WOLE.WORKORDERLINEEMBLEM_ID, \n" + 
						   "               WOLE.PRODUCT_ID, \n"  + 
						   "               WOLE.SIZEDEFINITION_ID, \n"  + 
						   "               WOLE.SALESPRICE,  \n"  + 
						   "               GSH.GARMENTSALESHISTORY_ID,  \n"   + 
						   "               GSH.QUANTITY \n"  + 
						   "          FROM WORKORDERLINEEMBLEM WOLE, \n" + 
						   "               GARMENTSALESHISTORY GSH, \n" + 
						   "               WORKORDER           WO, \n"  + 
						   "               PACKINGNOTELINE     PNL, \n"  + 
						   "               PACKINGNOTE         PN, \n"   + 
						   "               WORKORDERLINE       WOL \n"  + 
						   "         WHERE WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID \n" + 
						   "           AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n"  + 
						   "           AND WO.WORKORDER_ID = WOL.WORKORDER_ID \n"   + 
						   "           AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID \n"  + 
						   "           AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID  \n"+ 
						   "           AND PN.STATUS_ID = ?  \n"  + 
						   "           AND NVL(GSH.INVOICEHEADER_ID, 0) = 0 \n" + 
						   "           AND NVL(PNL.INVOICEHEADER_ID, 0) = 0 \n" + 
						   "           AND NVL(WO.INVOICEHEADER_ID, 0) = 0 \n"  + 
						   "           AND WO.CUSTOMER_LINK_ID = ?  \n" + 
						   (invoiceBU != null ? "           AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR WO.INTERNALPROCESSINGBU_ID = ? ) \n" : "") +
						   "           AND WO.ALLOWPARTIALINVOICING = 'Y' \n" +
						   sqlIn + 
						   "         ORDER BY 1, 2 \n"  + 
						   "           FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";


			stmt = con.prepareStatement(sqlStatement);			
			int index = 1;
			

			// Bind order must follow the placeholders: packing note status, customer, then the
			// business unit three times only when invoiceBU is set.
			stmt.setLong(index++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));	
			stmt.setLong(index++, customer.getID());
			if (invoiceBU != null) {
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
			}			
			
			rs = stmt.executeQuery();   			
			// -1 marks that no row has been read yet, so the first row always starts a new line
			// and a new quantity.
			long prevWolID = -1;
			long prevWolEmbID = -1;
			WorkOrderLine wol = null;
			int billedQty = 0;
			while (rs.next()) {
				
				index = 1;
				long wolID = rs.getLong(index++);
				
				if (wolID != prevWolID){
					wol = new WorkOrderLine(wolID);
				}
				
				WorkOrderLineEmblem wole = new WorkOrderLineEmblem(rs.getLong(index++));
				long woleID = wole.getID();
				long id = rs.getLong(index++);
				
				// getLong returns 0 for SQL NULL, so wasNull is what tells a missing product apart
				// from ID 0.
				if (!rs.wasNull())
					wole.setProduct(new Product(id));
				else
					wole.setProduct(null);
				
				id = rs.getLong(index++);
				
				if (!rs.wasNull())
					wole.setSizeDefinition(new SizeDefinition(id));
				else
					wole.setSizeDefinition(null);
				
				wole.setSalesPrice(rs.getDouble(index++));
				
				long gshID = rs.getLong(index++);
				wole.getGarmentSalesHistoryIDs().add(gshID);
				
				int gshQty = rs.getInt(index++);
				
				// Running total per emblem over consecutive rows. For quantities 3 and 5 on the
				// same emblem, qtyIssued is 3 after the first row and 8 after the second.
				if ((prevWolID == wolID) && (prevWolEmbID == woleID))
					billedQty += gshQty;
				else
					billedQty = gshQty;
				
				wole.setQtyIssued(billedQty);
				// The line and the emblem are found by equality with the entries already in the
				// list, not by identity.
				if (arWorkOrderLines.contains(wol)) {
					if (((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().contains(wole)) {
						ArrayList allEmblems = new ArrayList();
						allEmblems = ((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems();
						Iterator it = allEmblems.iterator();
						while (it.hasNext()) {
							WorkOrderLineEmblem emb = (WorkOrderLineEmblem)it.next();
							if (emb.getID() == wole.getID()) {
								// A new emblem object is built for every row. The sales-history
								// IDs gathered so far are copied onto it before it replaces the
								// stored entry, so the stored one keeps every ID and the latest
								// running quantity.
								for (int i = 0; i < emb.getGarmentSalesHistoryIDs().size(); i++) {
									wole.getGarmentSalesHistoryIDs().add(emb.getGarmentSalesHistoryIDs().get(i));
								}
								int pos = ((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().indexOf(wole);
								((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().set(pos, wole);
							}
						}	
						
						((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).setAllEmblems(allEmblems);
					}
					else
						((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().add(wole);			
				}
				prevWolID = wolID;
				prevWolEmbID = woleID;
			} 
			
			// Closed here because the variables are reused for the second query, and the finally
			// block only closes the last ones.
			rs.close();
			stmt.close();	
			
			String sqlIn1 = "";
			StringBuilder sb1 = new StringBuilder(sqlIn1);
			if (arDeliveryNoteIDs != null && arDeliveryNoteIDs.size() > 0) {
			    ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{" AND PNL.PACKINGNOTE_ID IN ("});
				
			    for (int i = 0; i < arDeliveryNoteIDs.size(); i++){
			    	ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{"" + ((Long)arDeliveryNoteIDs.get(i)).longValue() + ( i == arDeliveryNoteIDs.size() - 1 ? "" : ", ")});
			    }    				    	
			    ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{") "});
			}
			
			sqlIn1 = sb1.toString();			
			// For work orders without partial invoicing: no packing note of the row may have a
			// status other than the given one, and the work order itself must also have the given
			// status.
			sqlStatement = "SELECT WOL.WORKORDERLINE_ID, \n" + 
					       "                     WOLE.WORKORDERLINEEMBLEM_ID, \n" + 
					       "                     WOLE.PRODUCT_ID, \n"  + 
					       "                     WOLE.SIZEDEFINITION_ID, \n"  + 
					       "                     WOLE.SALESPRICE,  \n"  + 
					       "                     GSH.GARMENTSALESHISTORY_ID,  \n"   + 
					       "                     GSH.QUANTITY \n"  + 
					       "                FROM GARMENTSALESHISTORY GSH, \n" + 
					       "                     WORKORDER           WO, \n" + 
					       "                     PACKINGNOTELINE     PNL, \n"  + 
					       "                     WORKORDERLINE       WOL, \n"  + 
					       "                     WORKORDERLINEEMBLEM WOLE \n"  + 
					       "               WHERE WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID \n" + 
					       "                 AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n"  + 
					       "                 AND WO.WORKORDER_ID = WOL.WORKORDER_ID \n"   + 
					       "                 AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID \n"  + 
					       "                 AND NOT EXISTS \n" + 
					       "               (SELECT PN.PACKINGNOTE_ID \n" + 
					       "                        FROM PACKINGNOTE PN \n" + 
					       "                       WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID \n" + 
					       "                         AND PN.STATUS_ID <> ?)  \n"  + 
					       "                 AND NVL(GSH.INVOICEHEADER_ID, 0) = 0 \n" + 
					       "                 AND NVL(PNL.INVOICEHEADER_ID, 0) = 0 \n" + 
					       "                 AND NVL(WO.INVOICEHEADER_ID, 0) = 0 \n"  + 
					       "                 AND WO.CUSTOMER_LINK_ID = ?  \n" + 
						   (invoiceBU != null ? "                 AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR WO.INTERNALPROCESSINGBU_ID = ?) \n" : "") +
					       "                 AND WO.STATUS_ID = ?  \n" + 
						   "                 AND WO.ALLOWPARTIALINVOICING = 'N' \n" +
						   sqlIn1 +
						   "               ORDER BY 1, 2 \n" + 
					       "                 FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";


			stmt = con.prepareStatement(sqlStatement);			
			index = 1;
			// This query has one more parameter than the first: the work order status, bound last.
			stmt.setLong(index++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));	
			stmt.setLong(index++, customer.getID());
			if (invoiceBU != null) {
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
			}
			stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));	
			
			
			rs = stmt.executeQuery();   			
			WorkOrderLine wol1 = null;
			// This pass keeps its own running state, so a total is never carried over from the
			// first query.
			long prevWolID1 = -1;
			long prevWolEmbID1 = -1;
			int billedQty1 = 0;		
			while (rs.next()) {
				
				index = 1;
				long wolID = rs.getLong(index++);
				
				if (wolID != prevWolID1)
					wol1 = new WorkOrderLine(wolID);
				
				WorkOrderLineEmblem wole = new WorkOrderLineEmblem(rs.getLong(index++));
				long woleID = wole.getID();
				long id = rs.getLong(index++);
				
				if (!rs.wasNull())
					wole.setProduct(new Product(id));
				else
					wole.setProduct(null);
				
				id = rs.getLong(index++);
				
				if (!rs.wasNull())
					wole.setSizeDefinition(new SizeDefinition(id));
				else
					wole.setSizeDefinition(null);	
				
				wole.setSalesPrice(rs.getDouble(index++));
				
				long gshID = rs.getLong(index++);
				wole.getGarmentSalesHistoryIDs().add(gshID);
				
				int gshQty = rs.getInt(index++);
				
				if ((prevWolID1 == wolID) && (prevWolEmbID1 == woleID))
					billedQty1 += gshQty;
				else
					billedQty1 = gshQty;
				
				wole.setQtyIssued(billedQty1);
				
				if (arWorkOrderLines.contains(wol1)) {
					if (((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems().contains(wole)) {
						ArrayList allEmblems = new ArrayList();
						allEmblems = ((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems();
						Iterator it = allEmblems.iterator();
						while (it.hasNext()) {
							WorkOrderLineEmblem emb = (WorkOrderLineEmblem)it.next();
							if (emb.getID() == wole.getID()) {
								for (int i = 0; i < emb.getGarmentSalesHistoryIDs().size(); i++)
									wole.getGarmentSalesHistoryIDs().add(emb.getGarmentSalesHistoryIDs().get(i));
								
								int pos = ((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems().indexOf(wole);
								
								((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems().set(pos, wole);
							}
						}	
						
						((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).setAllEmblems(allEmblems);
					}
					else
						((WorkOrderLine)arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems().add(wole);	
				}
				
				prevWolID1 = wolID;
				prevWolEmbID1 = woleID;
			} 

			return arWorkOrderLines;
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);	
			return null;
		} finally {
			try {
				if (rs != null)
					rs.close();					
				
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	/**
	 * Reports whether at least one modification row exists for the line. Any error is handled and
	 * reported as false.
	 */
	public boolean existsWorkOrderLineModification(Transaction trans, long workOrderLineID) throws ServerArchipelException {
		
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement;
						
			sqlStatement = "select 1 from workorderlinemodification wom" +
					       "   where wom.workorderline_id = ?"; 

			stmt = con.prepareStatement(sqlStatement);			
			int index = 1;
			stmt.setLong(index++, workOrderLineID);
			
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			}
			else
				return false;			
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);	
			return false;
		} finally {
			try {
				if (rs != null)
					rs.close();					
				
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}			
		}
	}

	@Override
	public int updateWOLPurchaseRequest(Transaction trans, long stockReservationPerGradeID, long purchaseRequestID) throws ServerArchipelException
	{
		Connection con = trans.getConnection();		
		
		PreparedStatement stmtSel = null;
		PreparedStatement stmtIns = null;
		ResultSet rs = null;
		int linesInserted = 0;
		try {
			// Status ids are looked up per call in the session locale. Both selects bind them in
			// the same order.
			long statusIDPOCompleted = AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale());
			long statusIDPOCancelled = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
			long statusIDWONew = AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale());
			long statusIDWOInProgress = AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale());
			long statusIDWOInProgressPrio = AppServer.getInstance().getStatusID("WO", "25", getSession().getLocale());

			StringBuilder sb = new StringBuilder();
			sb.append("select wol.workorderline_id, sum(wolr.quantity) ");
			sb.append("  from workorder wo, workorderline wol ");
			sb.append("  left outer join purchaseorderline pol ");
			sb.append("  left outer join purchaseorderheader po on po.purchaseorderheader_id = pol.purchaseorderheader_id ");
			sb.append("       on pol.purchaseorderline_id in ");
			sb.append("          (select wolpol.purchaseorderline_id from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id), ");
			sb.append(" workorderlinereservation wolr "); 
			sb.append(" where wo.workorder_id = wol.workorder_id ");
			sb.append("   and wol.workorderline_id = wolr.workorderline_id ");
			sb.append("   and wolr.stockreservationpergrade_id = ?");
			// A line qualifies only while it still has open quantity, e.g. ordered 10, cancelled
			// 2, filled 8 is excluded.
			sb.append("   and wol.quantityordered > wol.quantitycancelled + wol.quantityfilled ");
			sb.append("   and wo.deliverfrom = 2 ");
			sb.append("   and wo.status_id in (?, ?, ?) ");
			// The line must have no purchase order link yet, or a linked order that is completed
			// or cancelled, or a linked order line already fully received. With several linked
			// order lines, any one of them meeting a condition is enough.
			sb.append("   and ((select count(1) from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id) = 0 ");
			sb.append("       or po.status_id in (?, ?) ");
			sb.append("       or (pol.quantityordered - pol.quantitycancelled <= pol.quantityreceived) ");
			sb.append("       or (pol.quantityreceived - pol.quantitycancelled > 0 and pol.quantityreceived = 0 and pol.quantitycancelled > 0)) ");
			// Grouping sums every reservation row of a line into one request, e.g. reservations of
			// 3 and 5 give requestedstock 8.
			sb.append("   group by wol.workorderline_id");
			
			String sqlStatement = sb.toString();
			stmtSel = con.prepareStatement(sqlStatement);
			
			// Bind order must follow the placeholders: the reservation, three work order statuses,
			// then two purchase order statuses.
			int idx = 1;
			stmtSel.setLong(idx++, stockReservationPerGradeID);
			stmtSel.setLong(idx++, statusIDWONew);
			stmtSel.setLong(idx++, statusIDWOInProgress);
			stmtSel.setLong(idx++, statusIDWOInProgressPrio);
			stmtSel.setLong(idx++, statusIDPOCompleted);
			stmtSel.setLong(idx++, statusIDPOCancelled);
			rs = stmtSel.executeQuery();
			
			stmtIns = con.prepareStatement(INSERT_WOLPR);
			while(rs.next()){
				// Each inserted row takes its own sequence value.
				stmtIns.setLong(1, getSequenceNextVal(trans, "SEQ_WORKORDERLINEPURCHREQ"));
				stmtIns.setLong(2, rs.getLong(1));   // workorderline_id
				stmtIns.setLong(3, purchaseRequestID);
				stmtIns.setInt(4, rs.getInt(2));  // requestedstock  
				stmtIns.setInt(5, 0);  // Requesteddirectissue 
				stmtIns.setLong(6, trans.getSysUserID());
				stmtIns.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
				stmtIns.execute();
				linesInserted++;
			}
			
			// The first result set and statements are closed here because the variables are reused
			// for the emblem pass. The finally block only sees the second set.
			if (rs != null){
				rs.close();
			}
			if (stmtSel != null){
				stmtSel.close();
			}
			if (stmtIns != null){
				stmtIns.close();
			}


			// Same filter as for lines, applied to emblems through their parent work order line,
			// with the emblem reservation quantities summed.
			sb = new StringBuilder();
			sb.append("select wole.workorderlineemblem_id, sum(woler.quantity) ");
			sb.append("  from workorder wo, workorderline wol ");
			sb.append("  left outer join purchaseorderline pol ");
			sb.append("  left outer join purchaseorderheader po on po.purchaseorderheader_id = pol.purchaseorderheader_id ");
			sb.append("       on pol.purchaseorderline_id in ");
			sb.append("          (select wolpol.purchaseorderline_id from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id), ");
			sb.append(" workorderlineemblemreservation woler, workorderlineemblem wole "); 
			sb.append(" where wo.workorder_id = wol.workorder_id ");
			sb.append("   and wol.workorderline_id = wole.workorderline_id ");
			sb.append("   and wole.workorderlineemblem_id = woler.workorderlineemblem_id ");
			sb.append("   and woler.stockreservationpergrade_id = ? ");
			sb.append("   and wol.quantityordered > wol.quantitycancelled + wol.quantityfilled ");
			sb.append("   and wo.deliverfrom = 2 ");
			sb.append("   and wo.status_id in (?, ?, ?) ");
			sb.append("   and ((select count(1) from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id) = 0 ");
			sb.append("       or po.status_id in (?, ?) ");
			sb.append("       or (pol.quantityordered - pol.quantitycancelled <= pol.quantityreceived) ");
			sb.append("       or (pol.quantityreceived - pol.quantitycancelled > 0 and pol.quantityreceived = 0 and pol.quantitycancelled > 0)) ");
			sb.append("   group by wole.workorderlineemblem_id");
			
			sqlStatement = sb.toString();
			stmtSel = con.prepareStatement(sqlStatement);
			
			idx = 1;
			stmtSel.setLong(idx++, stockReservationPerGradeID);
			stmtSel.setLong(idx++, statusIDWONew);
			stmtSel.setLong(idx++, statusIDWOInProgress);
			stmtSel.setLong(idx++, statusIDWOInProgressPrio);
			stmtSel.setLong(idx++, statusIDPOCompleted);
			stmtSel.setLong(idx++, statusIDPOCancelled);
			rs = stmtSel.executeQuery();
			
			stmtIns = con.prepareStatement(INSERT_WOLEPR);
			while(rs.next()){
				stmtIns.setLong(1, getSequenceNextVal(trans, "SEQ_WORKORDERLINEEMBPURCHREQ"));
				stmtIns.setLong(2, rs.getLong(1));   // workorderlineemblem_id
				stmtIns.setLong(3, purchaseRequestID);
				stmtIns.setInt(4, rs.getInt(2));  // requestedstock  
				stmtIns.setInt(5, 0);  // Requesteddirectissue 
				stmtIns.setLong(6, trans.getSysUserID());
				stmtIns.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
				stmtIns.execute();
				linesInserted++;
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);		
		}
		finally {
			try {
				if (rs != null){
					rs.close();
				}
				if (stmtSel != null){
					stmtSel.close();
				}
				if (stmtIns != null){
					stmtIns.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);			
			}
		} 
		return linesInserted;
	}
	
	@Override
	public void updateWOLPurchaseOrderLine(Transaction trans, long purchaseRequestID, long purchaseOrderLineID) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		
		PreparedStatement stmt = null;
		
		try{
			// One timestamp is shared so both inserts carry the same time.
			Timestamp today = new Timestamp(System.currentTimeMillis());
			
			// first insert all request lines for workorderlines
			StringBuilder sb = new StringBuilder();
			sb.append("insert into workorderlinepurchordline(workorderlinepurchordline_id, workorderline_id, purchaseorderline_id, ");
			sb.append("qtyorderedstock, qtyordereddirectissue, systemuser_id, timestamp) ");
			sb.append("  (select seq_workorderlinepurchordline.nextval, ");
			sb.append("          wolpr.workorderline_id, ");
			sb.append("          ?, ");
			sb.append("          wolpr.requestedstock, ");
			// Direct-issue quantity is 0 for line links. For emblem links it is bound as NULL.
			sb.append("          0, ");
			sb.append("          ?, ");
			sb.append("          ? ");
			sb.append("     from workorderlinepurchreq wolpr");
			sb.append("     where wolpr.purchaserequest_id = ?) ");
			
			String sqlStatement = sb.toString();
			stmt = con.prepareStatement(sqlStatement);
	        stmt.setLong(1, purchaseOrderLineID);  
	        // The user comes from the session profile here, not from the transaction as in
	        // updateWOLPurchaseRequest.
	        stmt.setLong(2, getSession().getSysUserProfile().getID());
	        stmt.setTimestamp(3, today);
	        stmt.setLong(4, purchaseRequestID);  
	        stmt.executeUpdate();
	        
			// Closed before stmt is reassigned for the emblem insert.
			if (stmt != null){
				stmt.close();
			}
			
			// then insert all request lines for workorderlineembs
			sb = new StringBuilder();
			sb.append("insert into workorderlineemblempoline(workorderlineemblempoline_id, workorderlineemblem_id, purchaseorderline_id, ");
			sb.append("qtyorderedstock, qtyordereddirectissue, systemuser_id, timestamp) ");
			sb.append("  (select seq_workorderlineemblempoline.nextval, ");
			sb.append("          wolepr.workorderlineemblem_id, ");
			sb.append("          ?, ");
			sb.append("          wolepr.requestedstock, ");
			sb.append("          ?, ");
			sb.append("          ?, ");
			sb.append("          ? ");
			sb.append("     from workorderlineembpurchreq wolepr");
			sb.append("     where wolepr.purchaserequest_id = ?) ");
			
			sqlStatement = sb.toString();
			stmt = con.prepareStatement(sqlStatement);
	        stmt.setLong(1, purchaseOrderLineID);  
	        stmt.setNull(2, Types.NUMERIC);  
	        stmt.setLong(3, getSession().getSysUserProfile().getID());
	        stmt.setTimestamp(4, today);
	        stmt.setLong(5, purchaseRequestID);  
	        stmt.executeUpdate();
	        
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);		
		}
		finally {
			try {				
				if (stmt != null){
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);			
			}
		} 
	}
	
	@Override
	public boolean existsUniqueWorkOrderLineForPR(Transaction trans, long purchaseRequestID) throws ServerArchipelException
	{
		Connection con = trans.getConnection();	
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select count(1) from workorderlinepurchreq wolpr, workorderline wol ");
			sb.append("where wolpr.workorderline_id = wol.workorderline_id ");
			sb.append("and wol.codeuniquely = 'Y' ");
			sb.append("and wolpr.purchaserequest_id = ?");
			
			String sqlStatement = sb.toString();
			stmt = con.prepareStatement(sqlStatement);
	        stmt.setLong(1, purchaseRequestID);  
	        rs = stmt.executeQuery();
	        
	        if (rs.next()){
	        	int i = rs.getInt(1);
	        	if(i > 0){
	        		return true;
	        	}
	        }
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);		
		}
		finally {
			try {		
				if (rs != null){
					rs.close();
				}
				if (stmt != null){
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);			
			}
		}	
		return false;
	}
	
	
	/**
	 * Returns the view quantity minus what is still outstanding on picklists for the same origin,
	 * stock type and reservation. Returns 0 when no view row matches. The result is not clamped
	 * and can be negative.
	 */
	public int getDifferenceToPickForWorkOrderLine(Transaction trans, long workOrderLineID, int stockType, long qgId,
			long srpgId) throws ServerArchipelException {

		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int toBePicked = 0;
		try {

			StringBuilder sb = new StringBuilder();
			sb.append("select t.QUANTITY - ");
			// Outstanding per origin row is to-pick minus issued, cancelled and
			// picklist-cancelled. nvl turns "no picklists" into 0, so the full quantity is
			// returned. Example: quantity 10, one open row 6 - 2 - 1 - 0 = 3, giving 7.
			sb.append("       (select nvl(sum(plo.qtytopick - plo.qtyissued - plo.qtycancelled - plo.qtycancelledpl), 0) ");
			sb.append("          from picklist pl, picklistline pll, picklistlineorigin plo ");
			sb.append("         where pll.picklist_id = pl.picklist_id ");
			sb.append("           and plo.picklistline_id = pll.picklistline_id ");
			sb.append("           and plo.baselinetype = t.origin ");
			sb.append("           and plo.baselinetable = ? ");
			sb.append("           and plo.baselinetable_link_id = t.workorderline_id ");
			// Picklists whose status code is 40 or 60 are left out of the outstanding total.
			sb.append("           and pl.status_id in (select s.status_id from status s where s.statustype = ? and s.code not in (?, ?)) ");
			sb.append("           and pll.stocktype = t.STOCKTYPE ");
			sb.append("           and pll.stockreservationpergrade_id = t.STOCKRESERVATIONPERGRADE_ID) ");
			sb.append("  from v_createpicklist t ");
			sb.append(" where t.workorderline_id = ? ");
			sb.append(" and t.STOCKTYPE = ? ");
			sb.append(" and t.QUALITYGRADE_ID = ? ");
			sb.append(" and t.STOCKRESERVATIONPERGRADE_ID = ? ");

			String sqlStatement = sb.toString();
			stmt = con.prepareStatement(sqlStatement);

			// The four subquery placeholders come first in the text, so they are bound before the
			// outer filters.
			int index = 1;
			stmt.setString(index++, "WORKORDERLINE");
			stmt.setString(index++, "PL");
			stmt.setString(index++, "40");
			stmt.setString(index++, "60");
			stmt.setLong(index++, workOrderLineID);
			stmt.setInt(index++, stockType);
			stmt.setLong(index++, qgId);
			stmt.setLong(index++, srpgId);
			rs = stmt.executeQuery();

			if (rs.next()) {
				toBePicked = rs.getInt(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return toBePicked;
	}
	
	
	@Override
	public ArrayList<Long> getWorkOrderLineIDs(Transaction trans, SelectionCriteria sc) throws ServerArchipelException
	{		
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> result = null;
		try{
			String sqlStatement = "SELECT WORKORDERLINE_ID\n" + 
			"  FROM WORKORDERLINE A\n" + 
			" WHERE 0 = 0 ";
			String sqlWhere = this.getSQLWhere(sc);	    
			if (sqlWhere!=null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			
			stmt=con.prepareStatement(sqlStatement);
			// Variables are bound only when a where clause was built, since otherwise the
			// statement has no placeholders.
			if (sqlWhere!=null) doBindVariables(stmt, sc); 		
			
			
			rs = stmt.executeQuery();
			// An empty list, not null, is returned when no rows match.
			result = new ArrayList<Long>();
			while(rs.next()){
				result.add(rs.getLong(1));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);		
		}
		finally{
			try {
				if (rs != null){
					rs.close();
				}
				if (stmt != null){
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);			
			}
		} 
		
		return result;
	}
	
	/**
	 * Stores on the line the larger of two values: the highest executedby among its modifications,
	 * and the value of its product size.
	 */
	private void updateWorkOrderLineExecutedBy(Transaction trans, long workOrderlineID) throws ServerArchipelException
	{		
		Connection con = trans.getConnection();		
		PreparedStatement stmt = null;
		
		try{
			int execBy = 1;
			
			// 1. check if the product has a modification with executedby <> 1 
			// 2. default executedby 1			
			String sqlExec = "("
			+ "select nvl(max(m.executedby), 1) "
			+"   from workorderlinemodification wolm, modification m "
			+"   where  wolm.workorderline_id =   "
					+ workOrderlineID
					+"   and m.modification_id = wolm.modification_id) "
			+" "
			+"union "
			+"( "
			+" select decode ( ps.executedby, 0 , greatest (sd.executedby, 1),  ps.executedby ) "
			+" from workorderline wol, productsize ps, sizedefinition sd "
			+" where wol.product_link_id=ps.product_id "
			+" and ps.sizedefinition_id=wol.sizedefinition_link_id  "
			+" and ps.sizedefinition_id=sd.sizedefinition_id "
			+" and wol.workorderline_id =   "
			+ workOrderlineID
			+" ) "
			+"order by 1 desc "
			;
			
			execBy = ABSUtil.toInt(selectOneColumnGeneric(trans.getConnection(), sqlExec), 1);
					
			String sqlStatement = " update workorderline wolupd "
					+"   set wolupd.executedby = ? "
					+" where wolupd.workorderline_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, execBy);
			stmt.setLong(2, workOrderlineID);
			stmt.execute();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);		
		}
		finally{
			try {
				if (stmt != null){
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);			
			}
		} 
		
	}

    /**
     * Checks if work order line is linked to Purchase request or purchase order.
     *
     * @param woID
     * @param wolID
     * @param checkPRLink
     * @param checkPOLink
     * @return boolean
     * @throws ServerArchipelException
     */

    @Override
    public boolean linkedToPurchReqOrPurchOrder(Transaction trans, long woID, long wolID,
                                                boolean checkPRLink, boolean checkPOLink, boolean checkBoth)
            throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            // A negative woID or wolID drops that filter. i then counts only the placeholders that
            // were actually added, so the bind order must follow the order of the appended
            // clauses. max(nvl(...,0)) turns a missing link into 0, so any line with a direct
            // purchase order or request reference makes the maximum non-zero.
            String sqlStatement =
                    "select max(nvl(wol.purchaseorderline_id, 0)), "
                            + " max(nvl(wol.purchaserequest_id, 0)) "
                            + " from workorderline wol, workorder wo "
                            + " where wo.workorder_id = wol.workorder_id "
                            + (woID >= 0 ? " and wo.workorder_id = ? " : "")
                            + (wolID >= 0 ? " and wol.workorderline_id = ?" : "");

            stmt = con.prepareStatement(sqlStatement);
            int i = 1;
            if (woID >= 0)
            {
                stmt.setLong(i++, woID);
            }
            if (wolID >= 0)
            {
                stmt.setLong(i++, wolID);
            }

            rs = stmt.executeQuery();
            if (rs.next())
            {
                // With checkBoth, checkPOLink and checkPRLink are ignored, and both links must be
                // found by the same query. A direct purchase order column on one query and a
                // purchase request link on the other do not count together.
                if (!checkBoth)
                {
                    if ((checkPOLink && rs.getLong(1) != 0) || (checkPRLink && rs.getLong(2) != 0))
                    {
                        return true;
                    }
                }
                else if (rs.getLong(1) != 0 && rs.getLong(2) != 0)
                {
                    return true;
                }
            }

            // The first result set and statement are closed here because the variables are reused.
            // The finally block only closes the last pair.
            rs.close();
            stmt.close();
            // If the direct columns show no link, the link tables are checked. With only a work
            // order filter this query returns one row per line, and only the first row read is
            // tested.
            sqlStatement =
                    "select (select count(1) from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id), "
                            + " (select count(1) from workorderlinepurchreq wolpr where wolpr.workorderline_id = wol.workorderline_id) "
                            + " from workorderline wol, workorder wo "
                            + " where wo.workorder_id = wol.workorder_id "
                            + (woID >= 0 ? " and wo.workorder_id = ? " : "")
                            + (wolID >= 0 ? " and wol.workorderline_id = ?" : "");
            stmt = con.prepareStatement(sqlStatement);
            i = 1;
            if (woID >= 0)
            {
                stmt.setLong(i++, woID);
            }
            if (wolID >= 0)
            {
                stmt.setLong(i++, wolID);
            }
            rs = stmt.executeQuery();

            if (rs.next())
            {
                if (!checkBoth)
                {
                    if ((checkPOLink && rs.getLong(1) != 0) || (checkPRLink && rs.getLong(2) != 0))
                    {
                        return true;
                    }
                }
                else if (rs.getLong(1) != 0 && rs.getLong(2) != 0)
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            // If the handler returns instead of throwing, the method falls through and reports
            // false.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (SQLException e1)
            {
                ExceptionHandlerServer.handle(e1);
            }
        }
        return false;
    }

    /**
     * Gets the workOrderLine
     *
     * @param workOrderID
     * @param productID
     * @param sizeDefinitionID
     * @param codeUniquely
     * @return WorkOrderLine
     * @throws ServerArchipelException
     */
    @Override
    public WorkOrderLine getWOL(Transaction trans, long workOrderID,
                                long productID, long sizeDefinitionID, boolean codeUniquely)
            throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        WorkOrderLine wol = null;

        try
        {
            // Only lines whose reason code equals the work order's reason code match.
            String sqlStatement =
                    " SELECT WOL.WORKORDERLINE_ID, WOL.REQUESTEDGRADE_ID, WOL.QUANTITYORDERED, "
                            + "WOL.QUANTITYFILLED, WOL.QUANTITYCANCELLED "
                            + " FROM WORKORDERLINE WOL, WORKORDER WO "
                            + " WHERE  WOL.WORKORDER_ID = ? "
                            + " AND WOL.PRODUCT_LINK_ID = ? "
                            + " AND WOL.SIZEDEFINITION_LINK_ID = ? "
                            + " AND WOL.REASONCODE_ID = WO.REASONCODE_ID "
                            + " AND WOL.WORKORDER_ID=WO.WORKORDER_ID "
                            + " AND WOL.codeuniquely=?";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, workOrderID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefinitionID);
            // The codeuniquely column holds 'Y' or 'N', not a boolean.
            stmt.setString(idx++, codeUniquely ? "Y" : "N");

            rs = stmt.executeQuery();
            // Returns null when nothing matches. If several lines match, the first row read is
            // used.
            if (rs.next())
            {
                wol = new WorkOrderLine();
                int index = 1;
                wol.setID(rs.getLong(index++));
                wol.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
                wol.setQuantityOrdered(rs.getInt(index++));
                wol.setQuantityFilled(rs.getInt(index++));
                wol.setQuantityCancelled(rs.getInt(index++));
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
        return wol;
    }

    /**
     * Obtains the processing business unit ID for workorderline
     *
     * @param workOrderLineID
     * @return long
     * @throws ServerArchipelException
     */
    public long getProcessingBusinessUnitForWOL(Transaction trans, long workOrderLineID) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // -1 is returned when no customer activity row matches the line.
        long buID = -1;

        try
        {
            // The internal processing business unit takes precedence over the customer activity's
            // process business unit. The joins pick the customer activity whose activity matches
            // the product group's activity.
            String sqlStatement =
                    " SELECT NVL(CA.INTERNALPROCESSINGBU_ID, CA.PROCESSBUSINESSUNIT_ID) "
                            + " FROM WORKORDERLINE WOL, WORKORDER WO, CUSTOMER C, PRODUCT P, "
                            + "      PRODUCTGROUP PG, ACTIVITY A, CUSTOMERACTIVITIES CA "
                            + " WHERE WOL.WORKORDER_ID = WO.WORKORDER_ID "
                            + " AND WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID "
                            + " AND C.CUSTOMER_ID = CA.CUSTOMER_ID "
                            + " AND WOL.PRODUCT_LINK_ID = P.PRODUCT_ID "
                            + " AND P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID "
                            + " AND PG.ACTIVITY_ID = A.ACTIVITY_ID "
                            + " AND A.ACTIVITY_ID = CA.ACTIVITY_ID "
                            + " AND WOL.WORKORDERLINE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);

            rs = stmt.executeQuery();
            if (rs.next())
            {
                buID = rs.getLong(1);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
        return buID;
    }

    public int calculateWOLPrewash(Transaction trans, long woOrigin,
                                   Date wolExpectedDate,
                                   long customerID,
                                   long productID,
                                   long sizeDefinitionID,
                                   long finishingMethodID)
            throws ServerArchipelException
    {
        int wolPrewash = 0;
        int productPrewash = 0;
        int prewashForGarments = AppServer
                .getIntSettingValue("PREWASHFORGARMENTS");
        boolean isPrewashForGarmentsDefault = AppServer.getInstance()
                .isSettingUsedAsDefault(getSession().getCurrentBusinessUnit()
                                .getPlant(),
                        "PREWASHFORGARMENTS");

        // A positive customer ID enables the customer-specific path. Otherwise the product's own
        // ALLOWPREWASH is used and the settings are not consulted.
        if (customerID > 0)
        {
            ProductListPerCustomer plpc = null;

            // Prewash is turned off for customer lines only when the setting is 0 and was
            // explicitly set rather than taken as the default.
            if (prewashForGarments == 0 && !isPrewashForGarmentsDefault)
            {
                return wolPrewash;
            }

            try
            {
                plpc = pdProductListPerCustomer
                        .getProductListPerCustomer(trans, wolExpectedDate,
                                customerID, productID,
                                sizeDefinitionID,
                                finishingMethodID,
                                -1,
                                false, true);
                // A matching customer product list entry overrides the product's own ALLOWPREWASH
                // value.
                if (plpc != null)
                {
                    wolPrewash = plpc.getAllowPreWash();
                    return wolPrewash;
                }
                else
                {
                    // ABSUtil.toInt with 0 makes a missing product value mean no prewash.
                    productPrewash = ABSUtil.toInt(
                            HelperService.getObjectByCode(trans,
                                    "PRODUCT",
                                    "ALLOWPREWASH", 1,
                                    new String[]{"PRODUCT_ID"},
                                    new Long[]{productID}),
                            0);
                }
            }
            catch (ServerArchipelException e)
            {
                // A lookup failure is only logged, and the method returns 0.
                ExceptionHandler.handleWithLogOnly(e, "");
            }
        }
        else
        {
            productPrewash = ABSUtil.toInt(
                    HelperService.getObjectByCode(trans,
                            "PRODUCT",
                            "ALLOWPREWASH",
                            1,
                            new String[]{"PRODUCT_ID"},
                            new Long[]{productID}),
                    0);
        }
        return productPrewash;
    }

    public DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerService(Transaction trans,
                                                                                        long stockRoomID,
                                                                                        long customerID,
                                                                                        long businessUnitID,
                                                                                        long lminimumInternalShippingDate,
                                                                                        int wolPreWashForGarments,
                                                                                        long processingBusinessUnitID)
            throws ServerArchipelException
    {

        int addDays = 0;
        int serviceDays = 0;
        int numberPrewashDaysPerBU = 0;
        int nonBusinessDays = 0;
        int dayNo = 0;
        int calcMethodWOISD = 0;
        long plantID = 0;

        // If the incoming long does not convert to a date, non-business days are counted from
        // today.
        Date minimumFutureDate =
                ABSUtil.fromLongToDate(lminimumInternalShippingDate);
        Date today = new java.sql.Date(System.currentTimeMillis());
        minimumFutureDate =
                minimumFutureDate != null ? minimumFutureDate : today;

        try
        {
            try
            {
                calcMethodWOISD = AppServer
                        .getIntSettingValue("CALCMETHODWOISD");
            }
            catch (ServerArchipelException sae)
            {
                ExceptionHandlerServer.handleWithLogOnly(sae, "");
            }

            // Non-business days for processing are taken from the plant of the processing business
            // unit, not from the business unit itself.
            plantID =
                    pdBusinessUnit.getPlantIdForBusinessUnitId(trans,
                            processingBusinessUnitID);

            // get service days for the stockroom and business unit
            StockRoomServicingBU srbu =
                    pdStockRoomServicingBU.loadSRBU(trans,
                            stockRoomID,
                            businessUnitID);
            // If no stock room to business unit servicing row exists, the service period is 0
            // days.
            serviceDays = (srbu != null) ? srbu.getServiceDays() : 0;

            addDays = serviceDays;

            // count non business days from serviceDays period starting from the minimum date
            addDays +=
                    pdNonBusinessDay.addNonBusinessDaysForStockroom(trans,
                            addDays,
                            stockRoomID,
                            minimumFutureDate);

            // A CALCMETHODWOISD of 0 adds prewash days and the processing plant's non-business
            // days. Any other value stops after the stock room's service days and their
            // non-business days. If the setting cannot be read, it stays 0 and the full
            // calculation runs.
            if (calcMethodWOISD == 0)
            {
                // add prewash days to the period
                // look first for day of arrive
                Date dateTemp = ABSUtil.getDatePlusDays(minimumFutureDate,
                        addDays);
                // Prewash days depend on the weekday the goods arrive. That is the minimum date
                // plus service days plus stock room non-business days. Example: 3 service days and
                // 1 closed day give addDays 4, so the weekday of the minimum date plus 4 is looked
                // up.
                dayNo = ABSUtil.getABSDayOfWeek(dateTemp);

                // and get prewash days (if any)
                if (wolPreWashForGarments == 1)
                {
                    numberPrewashDaysPerBU =
                            pdBusinessUnit.getPrewashDays(trans,
                                    processingBusinessUnitID,
                                    dayNo);
                }

                addDays += numberPrewashDaysPerBU;

                // compute non-businessdays for processing BU
                addDays +=
                        pdNonBusinessDay.addNonBusinessDaysForProcessingBU(trans,
                                addDays,
                                plantID,
                                ABSUtil.getDatePlusDays(minimumFutureDate,
                                        addDays));
            }
        }
        catch (ServerArchipelException e)
        {
            // A failure part way through is only logged. The date is still moved by whatever
            // addDays had reached, so the result can be earlier than a full calculation would
            // give.
            ExceptionHandlerServer.addToLog(
                    "Err. on calculateDefaultDeliveryDate: " + e.getMessage()
                            + ABSUtil.getPrintStackTrace(0, -1));
        }

        // The shift is applied to the incoming value, not to minimumFutureDate. So the today
        // fallback only affects where non-business days are counted, not the date returned.
        lminimumInternalShippingDate = ABSUtil.fromDateToLong(
                ABSUtil.getDatePlusDays(
                        ABSUtil.fromLongToDate(
                                lminimumInternalShippingDate),
                        addDays)); // add all consecutive days to min date

        logger.debug(
                "calculateInternalShippingDate: crt BU = " + getSession().getCurrentBusinessUnit()
                        + ", input params: stockRoomID / customerID / businessUnitID / lminimumInternalShippingDate="
                        + stockRoomID + " / "
                        + customerID + " / "
                        + businessUnitID + " / "
                        + lminimumInternalShippingDate
                        + "/n" +
                        " serviceDays, wolPreWashForGarments, numberPrewashDaysPerBU, dayNo =  "
                        + serviceDays + " / "
                        + wolPreWashForGarments + " / "
                        + numberPrewashDaysPerBU + " / "
                        + dayNo + " / "
        );

        return new DTOWorkOrderDelivery(-1,
                ABSUtil.fromLongToDate(lminimumInternalShippingDate),
                0,
                serviceDays,
                wolPreWashForGarments,
                numberPrewashDaysPerBU, dayNo, 0);
    }
}
