package obvatia.dal.billing;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.plant.Plant;
import obvatia.bl.pwb.Client;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.springframework.stereotype.Repository;

/**
 * Persistence of AR transactions. Errors go to ExceptionHandlerServer and come back as false, null
 * or a partial list instead of being thrown.
 */
@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

	/**
	 * True only when the customer has a type-5 credit in this business unit and also any open
	 * transaction there, whether debit or credit. Errors are handled and reported as false.
	 */
	public boolean existsOpenCreditsDebits(Transaction trans, long customerID, long buID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "SELECT AR.ARTRANSACTION_ID FROM  ARTRANSACTION AR, ARTRANSACTIONTYPE ART " +
					"WHERE AR.BILLTOCUSTOMER_LINK_ID = ? AND AR.BUSINESSUNIT_ID = ? AND AR.DEBITCREDIT = 'C' AND " + 
					"AR.ARTRANSACTIONTYPE_ID = ART.ARTRANSACTIONTYPE_ID AND ART.TYPENUMBER = ? AND ART.DEBITCREDIT = 'C' ";
		stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, buID);
			stmt.setInt(3, 5);
			rs = stmt.executeQuery();
			if (rs.next())  {
				long n = rs.getLong(1);
				if (n <= 0) {
					return false;
				}
				else  {
					// Closing the statement also closes its result set, so only the second pair
					// needs closing in finally.
					stmt.close();
					// look if an open transaction exists
						sqlStatement = "SELECT AR.ARTRANSACTION_ID FROM  ARTRANSACTION AR  " +
							"WHERE AR.BILLTOCUSTOMER_LINK_ID = ? AND AR.BUSINESSUNIT_ID = ?  " +
							"AND AR.ISOPEN_YN = 'Y' ";
						stmt = con.prepareStatement(sqlStatement);
							stmt.setLong(1, customerID);
							stmt.setLong(2, buID);
							rs = stmt.executeQuery();
							if (rs.next())  {
								n = rs.getLong(1);
								if (n > 0) {
									return true;
								}
								else {
									return false;
								}
							}
							else {
								return false;						
							}
				}
			}		
			else {
				return false;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;	
        }
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} 
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}		
		}		
	}

	public ARTransaction getLastCollectedARTransaction(Transaction trans, long customerID) throws ServerArchipelException {
		return getLastCollectedARTransaction(trans, customerID, false);
	}

	/**
	 * Returns null when no credit exists or on error.
	 */
	public ARTransaction getLastCollectedARTransaction(Transaction trans, long customerID, boolean isWMU) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select a.artransaction_id " +
				 "from artransaction a,artransactiontype b,customer_link cl " +
				 "where a.billtocustomer_link_id = cl.customer_link_id and cl.customer_id = ? and a.artransactiontype_id = b.artransactiontype_id and  "+
				 "b.typenumber = 5 and  a.debitcredit = 'C' ";
			// Newest date first and the highest id within the same date, so the first row is the
			// latest collected credit. It matches all customer links of the customer.
			sqlStatement +=	" order by a.artransactiondate desc, a.artransaction_id desc ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerID);

			rs = stmt.executeQuery();
			if (rs.next())  {
				long artransaction_id = rs.getLong(1);
				ARTransaction artrans = new ARTransaction(artransaction_id);
				loadInfo(trans, artrans);
				return artrans;
			}
			else  {
				return null;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;	
        }
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} 
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}		
		}		

	}

	
	public void exportInvoicesToAxapta(Transaction trans, PlantProcess plantprocess)
	throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		PreparedStatement stmtUpdate = null;
		ResultSet rs = null;
		ScheduledProcessLogFile logOk = null;
		ScheduledProcessLogFile logFailed = null;
		File exportFile = null;
		BufferedWriter buf = null;
		String msgError = ""; // message logged when the export fails
		int explines = 0;
		try {
			conn = trans.getConnection();
			logOk = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), "_Ok", 3,
					ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant()));
			logFailed = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), "_Failed", 3,
					ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant()));
			String exportDirName = null;
			String exportFileName;
			SimpleDateFormat sdf1;

			logOk.addMessageLine("");
			try {
				exportDirName = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "FINEXPORTDIRECTORY");
			}
			catch (Exception ex) {
				logFailed.addMessageLine(getResourceBundle().getString("msgError_getting_system") + " " + "FINEXPORTDIRECTORY");
				ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
				// The return still runs the finally block, which ends both log files.
				return;
			}
			sdf1 = new SimpleDateFormat("yyyyMMdd_hhmmss");
			exportFileName = "INV_" + plantprocess.getPlant().getCode() + "_" + sdf1.format(new Timestamp(System.currentTimeMillis())) + ".csv";
			File dir = new File(exportDirName);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			exportFile = new File(dir.getPath() + File.separatorChar + exportFileName);
			try {
				buf = new BufferedWriter(new FileWriter(exportFile));
			}
			catch (Exception ex) {
				logFailed.addMessageLine(getResourceBundle().getString("msgFail_to_create_export_file") + " " + exportFile.getPath());
				ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
				return;
			}
			
			// EXPORT INVOICES TO AXAPTA
						
			String sqlStatement = "select distinct bu.code, a.artransaction_id, a.billtocustomer_link_id, "+					
				" COALESCE( (SELECT h.invoicedate FROM invoiceheader h WHERE h.invoiceheader_id = a.invoiceheader_id), A.ARTRANSACTIONDATE)  " +					
				", a.invoicenumber, a.amount, p.code " +
				", c.customernumber " +
				"   from artransaction a, plantprocess pp, businessunit bu " +
				", plant p, customer c " +
				"  where p.plant_id = pp.plant_id and pp.plant_id = bu.plant_id and " +
				" bu.businessunit_id = a.businessunit_id and " + 
				" a.debitcredit = ? and " + 
				" a.exportstatus = 1 and pp.plant_id = ? and " +
				"a.artransactiondate <= ? and " +
				" c.customer_id = a.billtocustomer_link_id  and ( nvl(a.parentartransaction_id, 0) = 0 OR a.parentartransaction_id = a.artransaction_id)  " + // only root transactions
				" and a.amount <> 0";
				
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setString(1, "D");

			stmt.setLong(2, plantprocess.getPlant().getID());
			stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));
			rs = stmt.executeQuery();
			String strDouble;

			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			while (rs.next()) {
				// msgError is set just before each step, so the failed log names the step that
				// failed. A failure in the query itself logs the empty initial message.
				msgError = getResourceBundle().getString("msgFailToWriteInExpToAxapta")  + " " + exportFile.getPath();
				String line = "";
				strDouble = ABSUtil.getDouble(rs.getDouble(6), '.', 2);
				// The amount uses a comma as decimal mark. For example 1234.5 becomes "1234,50",
				// which cannot clash with the ';' separator.
				strDouble = strDouble.replace('.', ',');
				
				// Each line is customer number;invoice number;amount;date;plant code. The plant
				// code is read as a long, so a non-numeric code makes the row fail.
				line += rs.getLong(8) + ";" + rs.getLong(5) + ";" + strDouble + ";" + 
					sdf.format(rs.getDate(4)) + ";" + rs.getLong(7);
				buf.write(line);
				buf.newLine();
				explines++;
			} 
			buf.flush();
			logOk.addMessageLine(getResourceBundle().getString("msgExportInvLines") + explines);			
            // update status
			
			if (explines > 0) {
				msgError = getResourceBundle().getString("msgFailToUpdateARTransaction");
				// The update filter is wider than the export query: it has no root-transaction or
				// non-zero-amount condition, so child transactions and zero amounts of the plant
				// are set to status 2 as well, and no later run picks them up.
				stmtUpdate = conn.prepareStatement("update artransaction set exportstatus = 2 " +  
						",  systemuser_id = ?, timestamp = ? " + 
						" where  debitcredit = ? and artransactiondate <= ? and "+
						"exportstatus =1 and "+
						"businessunit_id in (select b.businessunit_id from  plant p, plantprocess pp, businessunit b where  p.plant_id = pp.plant_id and p.plant_id = b.plant_id and p.plant_id = ?)" );
				stmtUpdate.setLong(1,trans.getSysUserID());
				stmtUpdate.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				stmtUpdate.setString(3, "D");
				stmtUpdate.setDate(4,new java.sql.Date(System.currentTimeMillis()));
				stmtUpdate.setLong(5, plantprocess.getPlant().getID());
				stmtUpdate.execute();
				trans.commit();
			}
			
		} 
		catch (Exception e) {
			logFailed.addMessageLine(msgError);
			ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
			trans.rollback();
			
		}
		finally {
			try {
				if (buf != null) {
					buf.close();
				}
				// Runs after the writer is closed, so the empty file can be removed. A run without
				// rows leaves no file behind, including the early return after the writer failed
				// to open.
				if (explines == 0 && exportFile != null) {
					exportFile.delete();
				}
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (stmtUpdate != null) {
					stmtUpdate.close();
				}
				if (logFailed != null) {
					logFailed.end();
				}
				if (logOk != null) {
					logOk.end();
				}
			} 
			catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
			}		
		}		
	}


	/**
	 * 1 - invoice
	 * 2 - parent of existing credits
	 * 3 - child of parent order 2
	 * 11 - payment transaction
	 * 
	 */
	@Override
	public ArrayList getAllChildTransactions(Transaction trans, long parentID, int status) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList allChilds = new ArrayList();
		try {
			String sqlStatement = "SELECT a.artransaction_id FROM artransaction a WHERE a.parentartransaction_id = ? ";
			// A status of -1 means no filter on export status. A parent stored as its own parent
			// is returned among its children.
			if (status != -1) {
				sqlStatement += " and a.exportstatus = ? ";
			}
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, parentID);
			if (status != -1) {
				stmt.setLong(idx++, status);
			}
			
			long artransaction_id = -1;	
			rs = stmt.executeQuery();
			// Errors are handled, not thrown, so the caller may receive a partial list.
			while (rs.next())  {
				artransaction_id = rs.getLong(1);
				ARTransaction artrans = new ARTransaction(artransaction_id);
				load(trans, artrans);
				allChilds.add(artrans);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
        }
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} 
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}		
		}		
		return allChilds;
	}

	/**
	 * Loads a reduced set of information about client and contact person.
	 * @param trans
	 * @param artransaction
	 * @throws ServerArchipelException
	 */
	private void loadAdditionalPwbMinimalInfo(Transaction trans, ARTransaction artransaction) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			if (artransaction.getClientLink() == null && artransaction.getInvoiceHeader() == null) {
				return;
			}
				String sqlStatement = "";
				int idx = 1;
				if (artransaction.getClientLink() != null) {
				 sqlStatement = "select cl.clientnumber, cl.name from client_link cl where cl.client_link_id = ? " ;
				stmt = con.prepareStatement(sqlStatement);
				idx = 1;
				stmt.setLong(idx++, artransaction.getClientLink().getID());

				rs = stmt.executeQuery();
				if (rs.next())  {
					idx = 1;
					artransaction.getClientLink().setClientNumber(rs.getLong(idx++));
					artransaction.getClientLink().setClientName(rs.getString(idx++));
				}
					// Closed here so the invoice-header query below can reuse stmt and rs. The
					// finally block closes them again.
					if (rs != null) {
						rs.close();
					}
					if (stmt != null) {
						stmt.close();
					}
				}
				if (artransaction.getInvoiceHeader() != null) {
				 sqlStatement = "select ihc.CLIENT_LINK_ID, ihc.CLIENTNUMBER, ihc.NAME, ihc.SENDINVOICETO, ihc.CLIENTTYPE, " +
				             "ih.contactpersonname from INVOICEHEADERCLIENT ihc, invoiceheader ih where ihc.INVOICEHEADER_ID = ih.invoiceheader_id " +  
				             "and ih.invoiceheader_id = ? ";
				stmt = con.prepareStatement(sqlStatement);
				idx = 1;
				stmt.setLong(idx++, artransaction.getInvoiceHeader().getID());

				rs = stmt.executeQuery();
				// Only the first invoice header client row is used.
				if (rs.next())  {
			
					idx = 1;
					artransaction.getInvoiceHeader().setInvoiceHeaderClient(new InvoiceHeaderClient(artransaction.getInvoiceHeader().getID()));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().setClient(new Client(rs.getLong(idx++)));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setClientNumber(rs.getLong(idx++));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setName(rs.getString(idx++));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().setSendInvoiceTo(rs.getInt(idx++));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().setClientType(rs.getInt(idx++));
						
					artransaction.getInvoiceHeader().setContactPerson(new ContactPerson());
					artransaction.getInvoiceHeader().getContactPerson().setName(rs.getString(idx++));

				}
					if (rs != null) {
						rs.close();
					}
					if (stmt != null) {
						stmt.close();
					}
				}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
        }
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} 
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}		
		}		

	}

	public ArrayList getCreditTransactionsForPosImport(Transaction trans, Date transDate, long debtorID, String ref, long type1, long type2) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList all = new ArrayList();
		try {
			String sqlStatement =
				" select a.artransaction_id, bu.plant_id, p.code, bu.code \n " + 
				"from artransaction a, artransactiontype t, businessunit bu, plant p \n " +
				"where a.artransactiontype_id = t.artransactiontype_id and a.artransactiontype_id in (?, ?) and \n " +
				"      a.businessunit_id = bu.businessunit_id and bu.plant_id = p.plant_id and \n " +
				"      a.debitcredit = 'C' and \n " +
				"      a.invoicenumber = 0 and \n " +
				"      a.artransactiondate = ? and \n " +
				(ref == null ? 
				"      nvl(a.remitidentification, ' ') = ' ' and \n " : "      a.remitidentification = ? and \n " ) +
				"      a.billtocustomer_link_id = ? \n " +				
				"order by t.typenumber desc, a.closingtransaction_id desc ";
			
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, type1);
			stmt.setLong(idx++, type2);
			stmt.setDate(idx++, transDate);
			if (ref != null) {
				stmt.setString(idx++, ref);
			}
				
			stmt.setLong(idx++, debtorID);
			rs = stmt.executeQuery();
			while (rs.next())  {
				ARTransaction artrans = new ARTransaction(rs.getLong(1));
				loadInfo(trans, artrans);
				// Plant and codes from this query are set on the business unit after loadInfo, so
				// these values override whatever loadInfo set there.
				artrans.getBusinessUnit().setPlant(new Plant(rs.getLong(2)));
				artrans.getBusinessUnit().getPlant().setCode(rs.getString(3));
				artrans.getBusinessUnit().setCode(rs.getString(4));
				all.add(artrans);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
        }
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} 
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}		
		}		
		return all;
	}

}
