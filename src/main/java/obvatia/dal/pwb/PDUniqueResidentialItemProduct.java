/*
 * Maps rows of the UNIQUERESIDENTIALITEMPRODUCT table to UniqueResidentialItemProduct objects and
 * back. Each row ties a residential item ID to a product, size definition, finishing method and an
 * optional specific color and washing process. The constructor fills the inherited CREATE, STORE,
 * REMOVE and LOAD statements. create and store bind those statements through createOrStore, and
 * loadInfo reads the LOAD result. loadDetails then fills the referenced objects through the
 * delegates held in fields. The query methods build joined SQL with per-language description
 * sub-selects, bind the session language and client IDs, and read columns by running position, so
 * each select list and its reading code must change together.
 */
package obvatia.dal.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.product.IPDColor;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The class is a final Spring repository component; its only state is the delegate fields below
 * and the inherited SQL strings set in the constructor.
 */
@Repository
public final class PDUniqueResidentialItemProduct extends PersistenceDelegate<UniqueResidentialItemProduct> implements IPDUniqueResidentialItemProduct
{
	/**
	 * Delegates used by loadDetails to fill product, size definition, finishing method, color and
	 * washing process objects beyond their IDs; the color and washing process ones also load the
	 * product's own values when the item has no specific override.
	 */
	private IPDProduct pdProduct;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDFinishingMethod pdFinishingMethod;
	private IPDColor pdColor;
	private IPDWashingProcess pdWashingProcess;
	/**
	 * Used for each delayed item's last in-scan delivery note and for the items with the
	 * unassigned status in getAllUniqueResidentialItems.
	 */
	private IPDUniqueResidentialItem pdUniqueResidentialItem;
	/**
	 * Loads the flag list of each item returned by getAllUniqueResidentialItemProducts and
	 * getAllUniqueResidentialItems.
	 */
	private IPDUniqueResidentialItemFlag pdUniqueResidentialItemFlag;
    /**
     * Supplies the extra stay ID list for getDelayedProducts when the special residential scan
     * module is present.
     */
    private IPDStay pdStay;

	/**
	 * The parameter order of these four strings is a contract: createOrStore binds the insert with
	 * the item ID first and the update with the item ID last, and loadInfo binds the ID as
	 * parameter 1 of the select and reads from column 2.
	 */
	public PDUniqueResidentialItemProduct()
	{
		CREATE=getSQLInsert();
		STORE=getSQLUpdate();
		REMOVE=getSQLDelete();
		LOAD=getSQLSelectOneRecord();
	}

    /**
     * getCollection
     *
     * @param trans Transaction
     * @param sc SelectionCriteria
     * @return ArrayList
     * @throws ServerArchipelException
     */
	@Override
	public ArrayList<UniqueResidentialItemProduct> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException
	{
		// The connection belongs to the transaction and is not closed here; only the statement and
		// result set opened below are closed.
		Connection con=trans.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		ArrayList<UniqueResidentialItemProduct> al=null;
		// The three-argument description sub-select places the language ID into the SQL as literal
		// text, so it adds no bind parameters and only the selection criteria values are bound.
		long languageID=getSession().getCurrentLanguage().getID();
		String strLanguage=String.valueOf(languageID);
		try
		{
			// Columns 1 to 9 come from the link table; columns 10 to 15 are code and description
			// pairs for size definition, finishing method and product, in that order, and the
			// reading loop depends on this order. The inner joins keep only rows whose product,
			// size definition and finishing method exist.
			String sqlStatement=
								"select UNIQUERESIDENTIALITEM_ID, UNIQUERESIDENTIALITEMPRODUCT.PRODUCT_ID, UNIQUERESIDENTIALITEMPRODUCT.SIZEDEFINITION_ID," +
								" UNIQUERESIDENTIALITEMPRODUCT.FINISHINGMETHOD_ID, SPECIFICCOLOR_ID, SPECIFICWASHINGPROCESS_ID, ASSIGNDATE, UNIQUERESIDENTIALITEMPRODUCT.SYSTEMUSER_ID," +
							    " UNIQUERESIDENTIALITEMPRODUCT.TIMESTAMP, S.CODE, " +
							    PersistenceDelegate.getCFsDescriptionSubSelect("S.SIZEDEFINITION_ID", "SIZEDEFINITION", strLanguage)+", "+
							    "F.CODE, " +
	                            PersistenceDelegate.getCFsDescriptionSubSelect("F.FINISHINGMETHOD_ID", "FINISHINGMETHOD", strLanguage)+", " +
	                            "P.CODE, " +
	                            PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", strLanguage) +

								" from UNIQUERESIDENTIALITEMPRODUCT, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F " +
								"where UNIQUERESIDENTIALITEMPRODUCT.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID AND " +
								"UNIQUERESIDENTIALITEMPRODUCT.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID AND " +
								"UNIQUERESIDENTIALITEMPRODUCT.PRODUCT_ID = P.PRODUCT_ID";
			// A null result means there is no condition, so nothing is appended and nothing is
			// bound; otherwise the condition is joined with AND because the base statement already
			// has a WHERE.
			String sqlWhere=getSQLWhere(sc);
			if(sqlWhere!=null)
			{
				sqlStatement=sqlStatement.concat(" AND "+sqlWhere);
			}
			stmt=con.prepareStatement(sqlStatement);
			// Binding is skipped when there is no condition, because the statement then has no
			// placeholders.
			if(sqlWhere!=null)
			{
				doBindVariables(stmt,sc);
			}
			rs=stmt.executeQuery();
			// The fetch size serves only as the list's initial capacity; the list still grows as
			// rows arrive.
			al=new ArrayList<>(rs.getFetchSize());
			while(rs.next())
			{
				// Column 1 is the item ID and becomes the object's ID; index is then moved to 2 so
				// the optional references are read from column 2 onward.
				long id=rs.getLong(1);
				
				int index=1;
				index++;
				UniqueResidentialItemProduct residentialItemProduct=new UniqueResidentialItemProduct(id);
				// getLong yields 0 for SQL NULL, so wasNull decides between a null reference and a
				// new object that carries only the ID.
				long productID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setProduct(null);
				}
				else
				{
					residentialItemProduct.setProduct(new Product(productID));
				}
				long sizeDefinitionID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setSizeDefinition(null);
				}
				else
				{
					residentialItemProduct.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
				}
				long finishingMethodID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setFinishingMethod(null);
				}
				else
				{
					residentialItemProduct.setFinishingMethod(new FinishingMethod(finishingMethodID));
				}
				long colorID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setSpecificColor(null);
				}
				else
				{
					residentialItemProduct.setSpecificColor(new Color(colorID));
				}
				long washingProcessID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setSpecificWashingProcess(null);
				}
				else
				{
					residentialItemProduct.setSpecificWashingProcess(new WashingProcess(washingProcessID));
				}
				// Columns 7 to 9 hold the assign date, the user who last wrote the row and its
				// write timestamp; index is 10 afterwards.
				residentialItemProduct.setAssignDate(rs.getDate(index++));
				residentialItemProduct.setSystemUserID(rs.getLong(index++));
				residentialItemProduct.setTimestamp(rs.getTimestamp(index++));
				
				//for sizedefinition simple attributes + desc
				if(residentialItemProduct.getSizeDefinition()!=null)
				{
					residentialItemProduct.getSizeDefinition().setCode(rs.getString(index++));
					// The description is attached for the session's current language, the same
					// language the sub-select filtered on.
					residentialItemProduct.getSizeDefinition().addDescription(new DescriptionObject(' ',getSession().getCurrentLanguage(),rs.getString(index++)));
				}
				else
				{
					index++;
					index++;
				}
				if(residentialItemProduct.getFinishingMethod()!=null)
				{
					residentialItemProduct.getFinishingMethod().setCode(rs.getString(index++));
					residentialItemProduct.getFinishingMethod().addDescription(new DescriptionObject(' ',getSession().getCurrentLanguage(),rs.getString(index++)));
				}
				else
				{
					index++;
					index++;
				}
				if(residentialItemProduct.getProduct()!=null)
				{
					residentialItemProduct.getProduct().setCode(rs.getString(index++));
					residentialItemProduct.getProduct().addDescription(new DescriptionObject(' ',getSession().getCurrentLanguage(),rs.getString(index++)));
				}
				else
				{
					index++;
					index++;
				}
				al.add(residentialItemProduct);
			}
		}
		catch(Exception e)
		{
			// If the handler returns instead of throwing, al is returned as it stands: null when
			// the failure came before the list was created, otherwise the rows read so far.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			// The result set is closed before the statement that produced it.
			try
			{
				if(rs!=null)
					rs.close();
				if(stmt!=null)
					stmt.close();
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

    /**
     * loadInfo
     *
     * @param conn Connection
     * @param stmt PreparedStatement
     * @param po UniqueResidentialItemProduct
     * @throws Exception
     */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, UniqueResidentialItemProduct po) throws Exception
	{
		// stmt must carry a select with the item ID as its only parameter and the LOAD column
		// order, because the ID is bound at 1 and columns are read from 2. The statement stays
		// owned by the caller; only the result set is closed here.
		int index=1;
		UniqueResidentialItemProduct residentialItemProduct=po;
		ResultSet rs=null;
		try
		{
			stmt.setLong(1,residentialItemProduct.getID());
			
			rs=stmt.executeQuery();
			if(rs.next())
			{
				// Column 1 repeats the known ID, so reading starts at column 2. Columns 2 to 9 are
				// read as in getCollection, but without codes or descriptions.
				index=2;
				long productID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setProduct(null);
				}
				else
				{
					residentialItemProduct.setProduct(new Product(productID));
				}
				long sizeDefinitionID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setSizeDefinition(null);
				}
				else
				{
					residentialItemProduct.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
				}
				long finishingMethodID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setFinishingMethod(null);
				}
				else
				{
					residentialItemProduct.setFinishingMethod(new FinishingMethod(finishingMethodID));
				}
				long colorID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setSpecificColor(null);
				}
				else
				{
					residentialItemProduct.setSpecificColor(new Color(colorID));
				}
				long washingProcessID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setSpecificWashingProcess(null);
				}
				else
				{
					residentialItemProduct.setSpecificWashingProcess(new WashingProcess(washingProcessID));
				}
				residentialItemProduct.setAssignDate(rs.getDate(index++));
				residentialItemProduct.setSystemUserID(rs.getLong(index++));
				residentialItemProduct.setTimestamp(rs.getTimestamp(index++));
			}//endif
			else
			{
				// A missing row is reported as an SQLException carrying the handler's
				// NO_DATA_FOUND code, and the caller decides how to translate it.
				throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		finally
		{
			if(rs!=null)
				rs.close();
		}
	}

    /**
     * loadDetails
     *
     * @param trans Transaction
     * @param po UniqueResidentialItemProduct
     * @throws ServerArchipelException
     */
	@Override
	public void loadDetails(Transaction trans, UniqueResidentialItemProduct po) throws ServerArchipelException
	{
		// Expects references set by loadInfo or getCollection, which carry IDs only, and fills
		// each one through its own delegate within the same transaction.
		UniqueResidentialItemProduct residentialItemProduct=po;
		if(residentialItemProduct.getProduct()!=null)
		{
			pdProduct.loadInfo(trans,residentialItemProduct.getProduct());
			// Without a specific color or washing process, the item falls back to those of its
			// product, so the product's own color and washing process are loaded instead. They are
			// read only after the product load.
			if(residentialItemProduct.getSpecificColor()==null)
			{
				pdColor.loadInfo(trans,residentialItemProduct.getProduct().getColor());
			}
			if(residentialItemProduct.getSpecificWashingProcess()==null)
			{
				pdWashingProcess.loadInfo(trans,residentialItemProduct.getProduct().getWashingProcess());
			}
		}//endif
		if(residentialItemProduct.getSizeDefinition()!=null)
		{
			pdSizeDefinition.loadInfo(trans,residentialItemProduct.getSizeDefinition());
		}
		if(residentialItemProduct.getFinishingMethod()!=null)
		{
			pdFinishingMethod.loadInfo(trans,residentialItemProduct.getFinishingMethod());
		}
		// A specific color or washing process, when present, is loaded in addition to the
		// product's one.
		if(residentialItemProduct.getSpecificColor()!=null)
		{
			pdColor.loadInfo(trans,residentialItemProduct.getSpecificColor());
		}
		if(residentialItemProduct.getSpecificWashingProcess()!=null)
		{
			pdWashingProcess.loadInfo(trans,residentialItemProduct.getSpecificWashingProcess());
		}
	}

    /**
     * createOrStore
     *
     * @param conn Connection
     * @param stmt PreparedStatement
     * @param po PersistentObject
     * @param sysUserID long
     * @return long
     * @throws Exception
     */
	public long createOrStore(Connection conn,PreparedStatement stmt,PersistentObject po,long sysUserID,boolean createOperation) throws Exception
	{
		// Binds in the order of the insert or update string. For create, the ID goes to parameter
		// 1 and the columns start at 2. For store, the eight column values fill 1 to 8 and index
		// reaches 9 for the ID in the WHERE.
		long id=0;
		int index=1;
		UniqueResidentialItemProduct residentialItemProduct=(UniqueResidentialItemProduct)po;
		if(createOperation)
		{
			stmt.setLong(1,residentialItemProduct.getID());
			index++;
		}
		// An absent reference is written as SQL NULL of type NUMERIC instead of an ID.
		if(residentialItemProduct.getProduct()==null)
		{
			stmt.setNull(index,Types.NUMERIC);
		}
		else
		{
			stmt.setLong(index,residentialItemProduct.getProduct().getID());
		}
		index++;
		if(residentialItemProduct.getSizeDefinition()==null)
		{
			stmt.setNull(index,Types.NUMERIC);
		}
		else
		{
			stmt.setLong(index,residentialItemProduct.getSizeDefinition().getID());
		}
		index++;
		if(residentialItemProduct.getFinishingMethod()==null)
		{
			stmt.setNull(index,Types.NUMERIC);
		}
		else
		{
			stmt.setLong(index,residentialItemProduct.getFinishingMethod().getID());
		}
		index++;
		if(residentialItemProduct.getSpecificColor()==null)
		{
			stmt.setNull(index,Types.NUMERIC);
		}
		else
		{
			stmt.setLong(index,residentialItemProduct.getSpecificColor().getID());
		}
		index++;
		if(residentialItemProduct.getSpecificWashingProcess()==null)
		{
			stmt.setNull(index,Types.NUMERIC);
		}
		else
		{
			stmt.setLong(index,residentialItemProduct.getSpecificWashingProcess().getID());
		}
		index++;
		// The assign date comes from the object, but the user ID comes from the caller and the
		// timestamp is the server's current time. The object's own user ID and timestamp are not
		// written.
		stmt.setDate(index++,residentialItemProduct.getAssignDate());
		stmt.setLong(index++,sysUserID);
		stmt.setTimestamp(index++,new Timestamp(System.currentTimeMillis()));
		if(!createOperation)
		{
			stmt.setLong(index++,po.getID());
		}
		// An update that touches no row means no row has that item ID, which is raised as
		// NO_DATA_FOUND; the row count of an insert is not checked.
		int rows=stmt.executeUpdate();
		if(!createOperation)
		{
			if(rows==0)
			{
				throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		// The returned ID is the one the object already carried; no key is generated here.
		return po.getID();
		
	}

    /**
     * create
     *
     * @param conn Connection
     * @param stmt PreparedStatement
     * @param po UniqueResidentialItemProduct
     * @param sysUserID long
     * @throws Exception
     * @return long
     */
	@Override
	public long create(Connection conn,PreparedStatement stmt,UniqueResidentialItemProduct po,long sysUserID) throws Exception
	{
		// Returns the object's existing ID, which was also written as the first insert parameter.
		return createOrStore(conn,stmt,po,sysUserID,true);
	}

    /**
     * store
     *
     * @param conn Connection
     * @param stmt PreparedStatement
     * @param po UniqueResidentialItemProduct
     * @param sysUserID long
     * @throws Exception
     */
	@Override
	public void store(Connection conn,PreparedStatement stmt,UniqueResidentialItemProduct po,long sysUserID) throws Exception
	{
		// The returned ID is discarded, since it is the object's own.
		createOrStore(conn,stmt,po,sysUserID,false);
	}

	/**
	 * The always-true 0=0 lets further conditions be appended, each starting with AND.
	 */
	private static String getSQLSelectAll()
	{
		return "select UNIQUERESIDENTIALITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, SPECIFICCOLOR_ID, SPECIFICWASHINGPROCESS_ID, " +
			"ASSIGNDATE, SYSTEMUSER_ID, TIMESTAMP from UNIQUERESIDENTIALITEMPRODUCT where 0=0";
	}

	/**
	 * The column order here must match loadInfo, which skips column 1 and reads the eight
	 * remaining columns from column 2.
	 */
	private static String getSQLSelectOneRecord()
	{
		return "select UNIQUERESIDENTIALITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, SPECIFICCOLOR_ID, SPECIFICWASHINGPROCESS_ID, " +
			"ASSIGNDATE, SYSTEMUSER_ID, " +
			"TIMESTAMP from UNIQUERESIDENTIALITEMPRODUCT where UNIQUERESIDENTIALITEM_ID = ?";
	}

	private static String getSQLInsert()
	{
		// getParams(9) supplies the placeholders for the nine listed columns; it must change along
		// with the column list and the binds in createOrStore.
		return "insert into UNIQUERESIDENTIALITEMPRODUCT (UNIQUERESIDENTIALITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, " +
			"SPECIFICCOLOR_ID, SPECIFICWASHINGPROCESS_ID, ASSIGNDATE, SYSTEMUSER_ID, TIMESTAMP ) values ( "+getParams(9)+" )";
	}

	private static String getSQLUpdate()
	{
		// Eight SET placeholders are followed by the ID in the WHERE, nine parameters in all,
		// bound by createOrStore with createOperation false.
		return "update UNIQUERESIDENTIALITEMPRODUCT set PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, " +
			"SPECIFICCOLOR_ID = ?, SPECIFICWASHINGPROCESS_ID = ?, ASSIGNDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
			" where UNIQUERESIDENTIALITEM_ID = ? ";
	}

	private static String getSQLDelete()
	{
		// The item ID is the only key this delegate uses for the link table, in load, update and
		// delete alike.
		return "delete from UNIQUERESIDENTIALITEMPRODUCT where UNIQUERESIDENTIALITEM_ID = ? ";
	}

    /**
     * getLockAndGetUpdateInfo
     *
     * @return String
     */
	private static String getLockAndGetUpdateInfo()
	{
		// Reads the user and timestamp of one row while locking it. Oracle gets FOR UPDATE; any
		// other server gets the updlock, holdlock and rowlock table hints.
		if(isOracleServer())
			return "select SYSTEMUSER_ID, TIMESTAMP from UNIQUERESIDENTIALITEMPRODUCT where UNIQUERESIDENTIALITEM_ID = ? for update ";
		else
			return "select SYSTEMUSER_ID, TIMESTAMP from UNIQUERESIDENTIALITEMPRODUCT with (updlock,holdlock,rowlock) where UNIQUERESIDENTIALITEM_ID = ? ";
	}
	/**
	 * Returns the client's residential items that are at the delayed stays, with product, size and
	 * finishing method details for the items that have a product assigned.
	 */
	public ArrayList getDelayedProducts(Transaction trans,long clientID) throws ServerArchipelException
	{
		// Elements are UniqueResidentialItemProduct for items with a link row and plain
		// UniqueResidentialItem for those without one. If the handler returns after a failure, the
		// method returns null.
		Connection con=trans.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		ArrayList al=null;
		try
		{
			// The stay IDs are joined as text into an IN list placed directly in the SQL, so they
			// add no bind parameters. For example, two IDs such as 12 and 15 give the list
			// "12,15".
			String stays=""+AppServer.getInstance().getStayID(5,60,getSession().getLocale());
			stays+=","+AppServer.getInstance().getStayID(5,70,getSession().getLocale());

            // A failure while checking for the module is only logged and treated as the module
            // being absent, so the query still runs with the two base stays.
            boolean hasSpecialResidentialScans = false;
            try
            {
                  hasSpecialResidentialScans = AppServer.getInstance().hasModule("SPECIALRESIDENTIALSCANS");
            }
            catch ( Exception e )
            {
                  hasSpecialResidentialScans = false;

                  ExceptionHandlerServer.handleWithLogOnly(e,"");
            }

            if (hasSpecialResidentialScans)
            {
                // Also include the stays used by the special residential scans
                String allStaysForSpecialScans = pdStay.getAllStaysForSpecialScans(trans);

                // A null or empty list is not appended, so no trailing comma ends up inside the IN
                // list.
                if (allStaysForSpecialScans!=null && !"".equals(allStaysForSpecialScans))
                {
                    stays = stays + "," + allStaysForSpecialScans;
                }
            }

			// The first branch of the union returns items with a link row (type 1), joined to
			// product, size definition, finishing method and stay. The second returns items
			// without any link row (type 2), with nulls in the nine product, size and finishing
			// columns, so both branches have the same 17 columns.
			String sqlStatement =
					"select 1, " + // 1 - item with a product, 2 - item without a product
					              "uri.uniqueresidentialitem_id, uri.primaryid, uri.lastinscandate, " +
					              "urip.product_id, p.code, " + getCFsDescriptionSubSelect("urip.product_id", "product") + ", " +
					              "urip.sizedefinition_id, s.code, " + getCFsDescriptionSubSelect("urip.sizedefinition_id", "sizedefinition") + ", " +
					              "urip.finishingmethod_id, f.code, " + getCFsDescriptionSubSelect("urip.finishingmethod_id", "finishingmethod") + ", " +
						          "uri.stay_id, stay.staynr, " + getCFsDescriptionSubSelect("uri.stay_id", "stay")+", uri.laststaydate " +
						   " from uniqueresidentialitem uri, uniqueresidentialitemproduct urip, " +
						         "product p, sizedefinition s, finishingmethod f, stay " +
						   "where uri.client_id = ? and " +
						         "uri.uniqueresidentialitem_id = urip.uniqueresidentialitem_id and " +
						         "urip.product_id = p.product_id and " +
						         "urip.sizedefinition_id = s.sizedefinition_id and " +
						         "urip.finishingmethod_id = f.finishingmethod_id and " +
						         "uri.stay_id = stay.stay_id and " +
						         "uri.stay_id in (" + stays + ") " +
					"union all " +
					"select 2, " +
					         "uri.uniqueresidentialitem_id, uri.primaryid, uri.lastinscandate, " +
					         "null, null, null, " +
					         "null, null, null, " +
					         "null, null, null, " +
					         "uri.stay_id, stay.staynr, " + getCFsDescriptionSubSelect("uri.stay_id", "stay") + ", uri.laststaydate " +
					  " from uniqueresidentialitem uri, stay " +
					  "where uri.client_id = ? and " +
					        "uri.stay_id = stay.stay_id and " +
					        "uri.stay_id in (" + stays + ") and " +
					        "not exists (select urip.uniqueresidentialitem_id " +
					                    "from uniqueresidentialitemproduct urip " +
					                    "where urip.uniqueresidentialitem_id = uri.uniqueresidentialitem_id) ";

			// Each two-argument description sub-select adds one language placeholder. The first
			// branch has four, bound at 1 to 4, before its client ID at 5; the second branch has
			// one at 6, before its client ID at 7. Adding or reordering a sub-select shifts these
			// positions.
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			stmt.setLong(3, getSession().getCurrentLanguage().getID());
			stmt.setLong(4, getSession().getCurrentLanguage().getID());
			stmt.setLong(5, clientID);
			stmt.setLong(6, getSession().getCurrentLanguage().getID());
			stmt.setLong(7, clientID);
			rs=stmt.executeQuery();
			al=new ArrayList(rs.getFetchSize());
			while(rs.next())
			{
				// Column 1 carries the branch type, which chooses the object class; for both kinds
				// the item ID is in column 2.
				int type=rs.getInt(1);
				int index=2;
				UniqueResidentialItem uri=null;
				if(type==1)
					uri=new UniqueResidentialItemProduct(rs.getLong(index++));
				else
					uri=new UniqueResidentialItem(rs.getLong(index++));
				uri.setPrimaryid(rs.getString(index++));
				uri.setLastInScanDate(rs.getTimestamp(index++));
				if(type==1)
				{
					// Type 1 rows come from inner joins, so their product, size and finishing
					// columns are read without null checks.
					UniqueResidentialItemProduct urip=(UniqueResidentialItemProduct)uri;
					urip.setProduct(new Product(rs.getLong(index++)));
					urip.getProduct().setCode(rs.getString(index++));
					urip.getProduct().addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(),rs.getString(index++)));
					urip.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
					urip.getSizeDefinition().setCode(rs.getString(index++));
					urip.getSizeDefinition().addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(),rs.getString(index++)));
					urip.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
					urip.getFinishingMethod().setCode(rs.getString(index++));
					urip.getFinishingMethod().addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(),rs.getString(index++)));
				}
				else
				{
					// Type 2 rows skip the nine null columns, moving index from 5 to 14, where the
					// stay ID is read.
					index+=9;
				}
				uri.setStay(new Stay(rs.getLong(index++)));
				uri.getStay().setStayNr(rs.getInt(index++));
				uri.getStay().addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(),rs.getString(index++)));
				// One extra query per row loads the last in-scan delivery note; it runs on the
				// same transaction while this result set is still open.
				uri.setLastInscanDelNote(pdUniqueResidentialItem.getLastInScanDeliveryNote(trans,uri.getID()));
				uri.setLastStayDate(rs.getTimestamp(index++));
				al.add(uri);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			try
			{
				if(rs!=null)
					rs.close();
				if(stmt!=null)
					stmt.close();
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}



	public ArrayList getProductsInfoPerClient(Transaction trans,long clientID) throws ServerArchipelException
	{
		Connection con=trans.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		ArrayList al=null;
		try
		{
			// The left outer join keeps items without a link row, and they group under null
			// product, size and finishing IDs. The three code sub-selects share the alias code,
			// which does not matter since columns are read by position: 1 to 9 are ID, code and
			// description for product, size and finishing, and 10 is the count per combination.
			String sqlStatement=
					"select urip.product_id, " +
					       "(select p.code from product p where p.product_id = urip.product_id) code, " +
					       getCFsDescriptionSubSelect("urip.product_id", "product") + ", " +
					       "urip.sizedefinition_id," +
					       "(select s.code from sizedefinition s where s.sizedefinition_id = urip.sizedefinition_id) code, " +
					       getCFsDescriptionSubSelect("urip.sizedefinition_id", "sizedefinition") + ", " +
                           "urip.finishingmethod_id," +
					       "(select f.code from finishingmethod f where f.finishingmethod_id = urip.finishingmethod_id) code, " +
					       getCFsDescriptionSubSelect("urip.finishingmethod_id", "finishingmethod") + ", " +
					       "count(*) " +
					"from   uniqueresidentialitem uri left outer join uniqueresidentialitemproduct urip on " +
						 " uri.uniqueresidentialitem_id = urip.uniqueresidentialitem_id " +
					"where  uri.client_id = ? " +
					"group  by urip.product_id, urip.sizedefinition_id, urip.finishingmethod_id";
			stmt=con.prepareStatement(sqlStatement);
			// The three two-argument description sub-selects take one language parameter each, at
			// 1 to 3; the client ID is bound at 4.
			stmt.setLong(1,getSession().getCurrentLanguage().getID());
			stmt.setLong(2,getSession().getCurrentLanguage().getID());
			stmt.setLong(3,getSession().getCurrentLanguage().getID());
			stmt.setLong(4,clientID);
			rs=stmt.executeQuery();
			al=new ArrayList(rs.getFetchSize());
			while(rs.next())
			{
				// A null product ID marks the group of items without a link row. That group
				// becomes a CustomerProdSizeFM with no product, size or finishing method, and it
				// is kept only when its count is above zero.
				long pID= rs.getLong(1);
				if(rs.wasNull())
				{
					// Just create a customerproductsizefinishingmethod, without the product sizedefinition or finisihingmethod
					 int qty=rs.getInt(10);

					 if(qty>0)
					 {
						  al.add(new CustomerProdSizeFM(null,null,null,null,qty));
					 }
				}
			    else
				{
					Product p = new Product(pID);
					p.setCode(rs.getString(2));
					p.addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(),rs.getString(3)));
	
					SizeDefinition s = new SizeDefinition(rs.getLong(4));
					s.setCode(rs.getString(5));
					s.addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(),rs.getString(6)));
	
					FinishingMethod f = new FinishingMethod(rs.getLong(7));
					f.setCode(rs.getString(8));
					f.addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(),rs.getString(9)));
	
					// The first constructor argument is null for every element of this list; only
					// product, size, finishing method and count are filled.
					al.add(new CustomerProdSizeFM(null,
												  p,
												  s,
												  f,
												  rs.getInt(10)));
				}//endelse
			}
			// The list is returned from inside the try; the finally block still closes the result
			// set and statement before the list reaches the caller.
			return al;
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			try
			{
				if(rs!=null)
					rs.close();
				if(stmt!=null)
					stmt.close();
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public String getDBColumnByProperty(String property)
	{
		// Only the product property maps to a column; any other property raises
		// IllegalArgumentException.
		if(property.equals("product"))
			return "UNIQUERESIDENTIALITEMPRODUCT.PRODUCT_ID";
		throw new IllegalArgumentException("Wrong property : "+property);
	}

	/**
	 * This method should return ALL age tags of the customer. If product id has a * value ( product_ID  = -1)
	 * then all the products are returned. Otherwise, only the products(s) with the specified product id are
	 * returned.
	 */
	public ArrayList getAllUniqueResidentialItemProducts(Transaction trans,long client_ID,long product_ID) throws ServerArchipelException
	{
		// Elements are UniqueResidentialItemProduct objects that carry both the link row and the
		// residential item columns, with codes and descriptions, each with its flag list loaded.
		Connection con=trans.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		ArrayList al=null;
		long languageID=getSession().getCurrentLanguage().getID();
		String strLanguage=String.valueOf(languageID);

		//here build the comparison sign
		String comparisonSign="";
		// With -1, the filter becomes PRODUCT_ID > ? bound to -1, which matches every row whose
		// product ID exceeds -1. Any other value, such as 42, becomes PRODUCT_ID = ? bound to 42
		// and matches that product only.
		if(product_ID==-1)
			comparisonSign=">";
		else
			comparisonSign="=";
		
		try
		{
			
			// Column layout: 1 to 9 are the link row and 10 to 30 the residential item columns. 31
			// to 36 are code and description pairs for size, finishing and product, 37 is the
			// product's type of merchandise, 38 and 39 are the washing process code and
			// description, and 40 and 41 the color code and description. The reading code follows
			// this order exactly.
			String sqlStatement=
								"select UNIQUERESIDENTIALITEMPRODUCT.UNIQUERESIDENTIALITEM_ID, UNIQUERESIDENTIALITEMPRODUCT.PRODUCT_ID, UNIQUERESIDENTIALITEMPRODUCT.SIZEDEFINITION_ID," +
								" UNIQUERESIDENTIALITEMPRODUCT.FINISHINGMETHOD_ID, SPECIFICCOLOR_ID, SPECIFICWASHINGPROCESS_ID, ASSIGNDATE, UNIQUERESIDENTIALITEMPRODUCT.SYSTEMUSER_ID," +
							    " UNIQUERESIDENTIALITEMPRODUCT.TIMESTAMP, " +
							    " UNIQUERESIDENTIALITEM.BUSINESSUNIT_ID, UNIQUERESIDENTIALITEM.PRIMARYID, " + 
							    " UNIQUERESIDENTIALITEM.SEQUENCENUMBER, UNIQUERESIDENTIALITEM.CLIENT_ID, " +
							    " UNIQUERESIDENTIALITEM.PRINTDATE, UNIQUERESIDENTIALITEM.STATUS_ID," +
							    " UNIQUERESIDENTIALITEM.STATUSCHANGEDATE, " + 
							    " UNIQUERESIDENTIALITEM.LASTSTATUS_ID, UNIQUERESIDENTIALITEM.STAY_ID," +
							    " UNIQUERESIDENTIALITEM.LASTSTAYDATE, " + 
							    " UNIQUERESIDENTIALITEM.LASTSTAY_ID, UNIQUERESIDENTIALITEM.LASTINSCANDATE, " +
							    " UNIQUERESIDENTIALITEM.LASTOUTSCANDATE, UNIQUERESIDENTIALITEM.LASTREWASHDATE, " +
							    " UNIQUERESIDENTIALITEM.LASTREPAIRDATE, UNIQUERESIDENTIALITEM.NUMBEROFWASHES, " +
							    " UNIQUERESIDENTIALITEM.NUMBEROFREPAIRS, UNIQUERESIDENTIALITEM.NUMBEROFREWASHES, " +
							    " UNIQUERESIDENTIALITEM.LASTCHANGEDATE, UNIQUERESIDENTIALITEM.REMARK, UNIQUERESIDENTIALITEM.PRICE,"+
							    " S.CODE, " +
							    PersistenceDelegate.getCFsDescriptionSubSelect("S.SIZEDEFINITION_ID", "SIZEDEFINITION", strLanguage)+", "+
							    "F.CODE, " +
	                            PersistenceDelegate.getCFsDescriptionSubSelect("F.FINISHINGMETHOD_ID", "FINISHINGMETHOD", strLanguage)+", " +
	                            "P.CODE, " +
	                            PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", strLanguage) +", "+
	                            "P.TYPEOFMERCHANDISE, "+
	                            " (SELECT WP.CODE FROM WASHINGPROCESS WP WHERE WP.WASHINGPROCESS_ID = UNIQUERESIDENTIALITEMPRODUCT.SPECIFICWASHINGPROCESS_ID),\n"+
	                            " (SELECT WPD.DESCRIPTION FROM WASHINGPROCESS_DESC WPD WHERE WPD.WASHINGPROCESS_ID = UNIQUERESIDENTIALITEMPRODUCT.SPECIFICWASHINGPROCESS_ID AND LANGUAGE_ID = ?),\n"+
	                            " (SELECT COL.CODE FROM COLOR COL WHERE COL.COLOR_ID = UNIQUERESIDENTIALITEMPRODUCT.SPECIFICCOLOR_ID),\n"+
	                            " (SELECT  COLD.DESCRIPTION FROM COLOR_DESC COLD WHERE COLD.COLOR_ID =UNIQUERESIDENTIALITEMPRODUCT.SPECIFICCOLOR_ID AND COLD.LANGUAGE_ID = ?)"+
								

								" from UNIQUERESIDENTIALITEMPRODUCT, UNIQUERESIDENTIALITEM, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F " +
								"where UNIQUERESIDENTIALITEMPRODUCT.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID AND " +
								"UNIQUERESIDENTIALITEMPRODUCT.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID AND "+
								"UNIQUERESIDENTIALITEMPRODUCT.PRODUCT_ID = P.PRODUCT_ID AND " +
								"UNIQUERESIDENTIALITEMPRODUCT.PRODUCT_ID "+
								comparisonSign +
								" ? AND " +
								"UNIQUERESIDENTIALITEMPRODUCT.UNIQUERESIDENTIALITEM_ID IN (SELECT uniqueresidentialitem.uniqueresidentialitem_id FROM uniqueresidentialitem WHERE uniqueresidentialitem.client_id = ?)" +
								" AND UNIQUERESIDENTIALITEM.UNIQUERESIDENTIALITEM_ID=UNIQUERESIDENTIALITEMPRODUCT.UNIQUERESIDENTIALITEM_ID";
			stmt=con.prepareStatement(sqlStatement);
			// The three-argument sub-selects place the language in the SQL as text, so the only
			// language placeholders are the two explicit ones for washing process and color
			// descriptions. These are bound first, followed by the product ID and the client ID.
			int idx = 1;
			
			stmt.setLong(idx++,languageID);
			stmt.setLong(idx++,languageID);
			
			stmt.setLong(idx++,product_ID);
			stmt.setLong(idx++,client_ID);
			rs=stmt.executeQuery();
			al=new ArrayList<>(rs.getFetchSize());
			while(rs.next())
			{
				long id=rs.getLong(1);
				int index=1;
				// Column 1 is the ID, so reading continues from column 2, as in getCollection.
				index++;
				UniqueResidentialItemProduct residentialItemProduct=new UniqueResidentialItemProduct(id);
				long productID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setProduct(null);
				}
				else
				{
					residentialItemProduct.setProduct(new Product(productID));
				}
				long sizeDefinitionID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setSizeDefinition(null);
				}
				else
				{
					residentialItemProduct.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
				}
				long finishingMethodID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setFinishingMethod(null);
				}
				else
				{
					residentialItemProduct.setFinishingMethod(new FinishingMethod(finishingMethodID));
				}
				long colorID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setSpecificColor(null);
				}
				else
				{
					residentialItemProduct.setSpecificColor(new Color(colorID));
				}
				long washingProcessID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setSpecificWashingProcess(null);
				}
				else
				{
					residentialItemProduct.setSpecificWashingProcess(new WashingProcess(washingProcessID));
				}
				residentialItemProduct.setAssignDate(rs.getDate(index++));
				residentialItemProduct.setSystemUserID(rs.getLong(index++));
				residentialItemProduct.setTimestamp(rs.getTimestamp(index++));
				
				// business unit
				long businessUnitID=rs.getLong(index++);
				// wasNull refers to the business unit column just read at 10, the first of the
				// residential item columns.
				if(rs.wasNull())
				{
					residentialItemProduct.setBusinessunit(null);
				}
				else
				{
					residentialItemProduct.setBusinessunit(new BusinessUnit(businessUnitID));
				}
				residentialItemProduct.setPrimaryid(rs.getString(index++));
				residentialItemProduct.setSequenceNumber(rs.getInt(index++));
				
				//for client
				long clientID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setClient(null);
				}
				else
				{
					residentialItemProduct.setClient(new Client(clientID));
				}
				
				residentialItemProduct.setPrintDate(rs.getDate(index++));
				
				//for status
				long statusID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setStatus(null);
				}
				else
				{
					residentialItemProduct.setStatus(new Status(statusID));
				}
				residentialItemProduct.setStatusChangeDate(rs.getTimestamp(index++));
				
				//for lastStatus
				long lastStatusID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setLastStatus(null);
				}
				else
				{
					residentialItemProduct.setLastStatus(new Status(lastStatusID));
				}
				
				//for stay
				long stayID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setStay(null);
				}
				else
				{
					residentialItemProduct.setStay(new Stay(stayID));
				}
				residentialItemProduct.setLastStayDate(rs.getTimestamp(index++));
				
				//for lastStay
				long lastStayID=rs.getLong(index++);
				if(rs.wasNull())
				{
					residentialItemProduct.setLastStay(null);
				}
				else
				{
					residentialItemProduct.setLastStay(new Stay(lastStayID));
				}
				
				// Columns 21 to 30 hold scan, rewash, repair and change dates, counters, remark
				// and price. The counters and price read 0 when NULL, since they are fetched as
				// primitives.
				residentialItemProduct.setLastInScanDate(rs.getTimestamp(index++));
				residentialItemProduct.setLastOutScanDate(rs.getTimestamp(index++));
				residentialItemProduct.setLastRewashDate(rs.getDate(index++));
				residentialItemProduct.setLastRepairDate(rs.getDate(index++));
				residentialItemProduct.setNumberOfWashes(rs.getInt(index++));
				residentialItemProduct.setNumberOfRepairs(rs.getInt(index++));
				residentialItemProduct.setNumberOfRewashes(rs.getInt(index++));
				residentialItemProduct.setLastChangeDate(rs.getDate(index++));
				residentialItemProduct.setRemark(rs.getString(index++));
				residentialItemProduct.setPrice(rs.getDouble(index++));
				
				//for sizedefinition simple attributes + desc
				if(residentialItemProduct.getSizeDefinition()!=null)
				{
					residentialItemProduct.getSizeDefinition().setCode(rs.getString(index++));
					residentialItemProduct.getSizeDefinition().addDescription(new DescriptionObject(' ',getSession().getCurrentLanguage(),rs.getString(index++)));
				}
				else
				{
					index++;
					index++;
				}
				if(residentialItemProduct.getFinishingMethod()!=null)
				{
					residentialItemProduct.getFinishingMethod().setCode(rs.getString(index++));
					residentialItemProduct.getFinishingMethod().addDescription(new DescriptionObject(' ',getSession().getCurrentLanguage(),rs.getString(index++)));
				}
				else
				{
					index++;
					index++;
				}
				// The product has three trailing columns (code, description and type of
				// merchandise), so its null branch skips three rather than two.
				if(residentialItemProduct.getProduct()!=null)
				{
					residentialItemProduct.getProduct().setCode(rs.getString(index++));
					residentialItemProduct.getProduct().addDescription(new DescriptionObject(' ',getSession().getCurrentLanguage(),rs.getString(index++)));
					residentialItemProduct.getProduct().setTypeOfMerchandise(rs.getInt(index++));
				}
				else
				{
					index++;
					index++;
					index++;
				}
				// The washing process and color codes and descriptions come from sub-selects keyed
				// on the specific IDs, so they are read only when a specific reference exists;
				// otherwise they are skipped by two.
				if(residentialItemProduct.getSpecificWashingProcess()!=null)
				{
					residentialItemProduct.getSpecificWashingProcess().setCode(rs.getString(index++));
					residentialItemProduct.getSpecificWashingProcess().addDescription(new DescriptionObject(' ',getSession().getCurrentLanguage(),rs.getString(index++)));
				}
				else
				{
					index++;
					index++;
				}
				if(residentialItemProduct.getSpecificColor()!=null)
				{
					residentialItemProduct.getSpecificColor().setCode(rs.getString(index++));
					residentialItemProduct.getSpecificColor().addDescription(new DescriptionObject(' ',getSession().getCurrentLanguage(),rs.getString(index++)));
				}
				else
				{
					index++;
					index++;
				}
				al.add(residentialItemProduct);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if(rs!=null)
					rs.close();
				if(stmt!=null)
					stmt.close();
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		//here get for all uniqueresidentialitems , their flags
		for(int i=0;i<al.size();i++)
		{
			// Flags are loaded after the result set and statement are closed, with one loadAll
			// call per item on the same transaction.
			UniqueResidentialItemProduct urip=(UniqueResidentialItemProduct)al.get(i);
			urip.setAllUniqueResidentialItemFlags(pdUniqueResidentialItemFlag.loadAll(trans,urip.getID() , false));
		}
		return al;
	}
	/**
	 * Returns all residential items of the client: the ones with a product assigned plus the ones with
	 * the unassigned status, each with its flags loaded.
	 */
	public ArrayList getAllUniqueResidentialItems(Transaction trans,long client_ID) throws ServerArchipelException
	{
	  //here get all the customer's urip
	  long unassignedStatusID =  AppServer.getInstance().getStatusID("UR","20",getSession().getLocale());
	  // Passing -1 selects every product in getAllUniqueResidentialItemProducts, since its filter
	  // then becomes PRODUCT_ID > -1.
	  final long PRODUCT_ID_WILDCHAR = -1;
	  ArrayList urips=getAllUniqueResidentialItemProducts(trans,client_ID,PRODUCT_ID_WILDCHAR);
	  //here get each client's uri with the unassigned status
	  SelectionCriteria sc = new SelectionCriteria();
	  // The criteria restrict the residential item collection to this client and to the unassigned
	  // status ID looked up above.
	  sc.addCondition("client", 1,Long.valueOf(client_ID),9);
	  sc.addCondition("status", 1,Long.valueOf(unassignedStatusID),9);
	  ArrayList uris=pdUniqueResidentialItem.getCollection(trans,sc);
	  // The items from pdUniqueResidentialItem come first in the combined list, followed by the
	  // linked products of the client.
	  uris.addAll(urips);
	  for(int i=0;i<uris.size();i++)
	  {
		 UniqueResidentialItem uri = (UniqueResidentialItem)uris.get(i);
		 // Flags are loaded for every element of the combined list, with one loadAll call each.
		 uri.setAllUniqueResidentialItemFlags(pdUniqueResidentialItemFlag.loadAll(trans,uri.getID(),false));
	  }
	  return uris;
    }



}
