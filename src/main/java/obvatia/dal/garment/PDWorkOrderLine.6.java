package obvatia.dal.garment;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.ProductSize;
import obvatia.bl.session.AppServer;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data access for work order lines. Every method runs on the transaction's connection and closes
 * only its own statements and result sets, never the connection.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

	private IPDCustomer pdCustomer;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDProductSize pdProductSize;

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
}
