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

}
