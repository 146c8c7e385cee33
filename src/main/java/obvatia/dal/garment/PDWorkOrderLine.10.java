package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data access for work order lines.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine
{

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
}
