package obvatia.dal.plant;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Division;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.Region;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.dal.billing.IPDLegalEntity;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> implements IPDBusinessUnit {
	/**
	 * These delegates are used only by getCollection, to fill in referenced objects and flex
	 * fields for each row.
	 */
	private IPDLabelLayout pdLabelLayout;
	private IPDPlantDepartment pdPlantDepartment;
	private IPDLegalEntity pdLegalEntity;

	private IPDDialogFlexFields pdDialogFlexFields;

	@Override
	public ArrayList getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// A single activity_id condition goes to a separate query; its value must be a Long, or
		// the cast fails.
		if (sc != null && sc.getNoConditions() == 1 && sc.getField(0).equals("activity_id")) {
			ArrayList data = this.getCollectionForActivity(trans, (Long) sc.getValue(0));
			return data;
		}
		if (sc != null && sc.getNoConditions() == 1 && sc.getField(0).equals("combo")) {
			ArrayList data = this.getCollectionForCombo(trans);
			return data;
		}
		// More than one condition with combo first: the combo marker is removed from the caller's
		// criteria before the rest are used as filters. The one-condition checks above run first,
		// so this branch only sees two or more conditions.
		if (sc != null && sc.getNoConditions() > 1 && sc.getField(0).equals("combo")) {
			sc.removeCondition(sc.getConditionForField("combo"));
			ArrayList data = this.getCollectionForCombo(trans, sc);
			return data;
		}
		trans.getSysUserID();
		long languageID = getSession().getCurrentLanguage().getID();
		ArrayList dataArray = new ArrayList();
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The result-set indexes below follow this column order exactly (56 columns). Adding or
		// moving a column means shifting every later index in the loop.
		String sqlStatement = "select B.BUSINESSUNIT_ID," + "B.CODE," + "B.DESCRIPTION," + "B.PACKNOTENUMBERPREFIX, " + " B.REGION_ID,"
				+ PersistenceDelegate.getCFsDescriptionSubSelect("B.REGION_ID", "REGION", String.valueOf(languageID)) + " REGION_DESCRIPTION, " + " B.DIVISION_ID,"
				+ PersistenceDelegate.getCFsDescriptionSubSelect("B.DIVISION_ID", "DIVISION", String.valueOf(languageID)) + " DIVISION_DESCRIPTION, "
				+ " B.PLANT_ID, PLANT.NAME, " + " B.SYSTEMUSER_ID, B.TIMESTAMP, " + " B.WEIGHINGTICKETNUMBERPREFIX, B.CONSIGNMENTNOTENUMBERPREFIX, "
				+ " B.INVOICENUMBERPREFIX, B.STATEMENTNUMBERPREFIX, B.SOILTICKETNUMBERPREFIX, B.REMITBATCHNUMBERPREFIX, "
				+ " B.CONTACTMGRNUMBERPREFIX, B.WORKORDERNUMBERPREFIX, B.PURCHASEORDERNUMBERPREFIX,"
				+ " B.PACKNOTENUMBERLENGTH, B.WEIGHINGTICKETNUMBERLENGTH, " + " B.CONSIGNMENTNOTENUMBERLENGTH, B.INVOICENUMBERLENGTH, "
				+ " B.STATEMENTNUMBERLENGTH, B.SOILTICKETNUMBERLENGTH, B.REMITBATCHNUMBERLENGTH,"
				+ "B.CONTACTMGRNUMBERLENGTH, B.WORKORDERNUMBERLENGTH, " + " B.PURCHASEORDERNUMBERLENGTH, " + " B.ILNNUMBER, B.STATUSBARCOLOR, B.vatnumber, "
				+ "B.internalvatnumber, B.LABELLAYOUTOUTSCANACTSTOCK_ID," + "B.currentbatchno, B.proteuslaundrycode, B.createContactCOG " + " , B.CONTACTCATEGORY_ID, B.FOLLOWUPUSER_ID "
				+ " , PLANT.CODE " + " , B.PICKLISTNUMBERPREFIX, B.PICKLISTNUMBERLENGTH, B.ORSERVICINGBU, B.WEBORDERNUMBERPREFIX, B.WEBORDERNUMBERLENGTH "
				+ " , B.EXTINVOICESNUMBERPREFIX,B.EXTINVOICESNUMBERLENGTH  " + " , B.SHIPMENTLISTNUMBERPREFIX,B.SHIPMENTLISTNUMBERLENGTH , B.ORPLANTDEPARTMENT_ID, B.ORPRODUCTIONLABELLAYOUT_ID, "
				+ "b.depositlocationorcontents, b.orcontentsreasoncode_id " + " , B.LEGALENTITY_ID " + "from BUSINESSUNIT B,PLANT " + "where B.PLANT_ID = PLANT.PLANT_ID ";
		BusinessUnit bu = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				// The base statement ends with a space, so the extra filter can be appended as
				// "AND ...". The base has no placeholders, so the criteria's bind variables start
				// at index 1.
				sqlStatement = sqlStatement.concat("AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				// Variables are bound only when a filter was appended; otherwise the statement has
				// no placeholders.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				bu.setPackNoteNumberPrefix(rs.getString(4));
				Region reg = new Region();
				reg.setID(rs.getLong(5));
				// The description comes from the subselect built with the current language, so it
				// is tagged with that same language.
				reg.addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(6)));
				bu.setRegion(reg);
				Division div = new Division();
				div.setID(rs.getLong(7));
				div.addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(8)));
				bu.setDivision(div);
				Plant plant = new Plant();
				plant.setID(rs.getLong(9));
				plant.setName(rs.getString(10));
				bu.setPlant(plant);
				bu.setSystemUserID(rs.getLong(11));
				bu.setTimestamp(rs.getTimestamp(12));
				bu.setWeighingTicketNumberPrefix(rs.getString(13));
				bu.setConsignmentNoteNumberPrefix(rs.getString(14));
				bu.setInvoiceNumberPrefix(rs.getString(15));
				bu.setStatementNumberPrefix(rs.getString(16));
				bu.setSoilTicketNumberPrefix(rs.getString(17));
				bu.setRemitBatchNumberPrefix(rs.getString(18));
				bu.setContactMgrNumberPrefix(rs.getString(19));
				bu.setWorkOrderNumberPrefix(rs.getString(20));
				bu.setPurchaseOrderNumberPrefix(rs.getString(21));
				bu.setPackNoteNumberLength(rs.getByte(22));
				bu.setWeighingTicketNumberLength(rs.getByte(23));
				bu.setConsignmentNoteNumberLength(rs.getByte(24));
				bu.setInvoiceNumberLength(rs.getByte(25));
				bu.setStatementNumberLength(rs.getByte(26));
				bu.setSoilTicketNumberLength(rs.getByte(27));
				bu.setRemitBatchNumberLength(rs.getByte(28));
				bu.setContactMgrNumberLength(rs.getByte(29));
				bu.setWorkOrderNumberLength(rs.getByte(30));
				bu.setPurchaseOrderNumberLength(rs.getByte(31));
				bu.setILNNumber(rs.getLong(32));
				bu.setStatusBarColor(rs.getString(33));
				bu.setVatNumber(rs.getString(34));
				bu.setInternalVatNumber(rs.getString(35));
				bu.setLabelLayoutActiveStock(new LabelLayout(rs.getLong(36)));
				// getLong returns 0 for a SQL NULL, so wasNull is the only way to tell. It must be
				// checked right after reading column 36, before any other column is read. The
				// layout is only loaded when it is present.
				if (rs.wasNull()) {
					bu.setLabelLayoutActiveStock(null);
				}
				else {
					pdLabelLayout.loadInfo(trans, bu.getLabelLayoutActiveStock());
				}
				bu.setCurrentBatchNo(rs.getString(37));
				bu.setProteusLaundryCode(rs.getString(38));
				bu.setCreateContactCOG(rs.getInt(39));
				bu.setContactCategory(new ContactCategory(rs.getLong(40)));
				bu.setFollowUpUser(new SysUserProfile(rs.getLong(41)));
				plant.setCode(rs.getString(42));
				bu.setPickListNumberPrefix(rs.getString(43));
				bu.setPickListNumberLength(rs.getByte(44));
				// The flag column is numeric; only the value 1 counts as true.
				bu.setOrServicingBU(rs.getInt(45) == 1);
				bu.setWebOrderNumberPrefix(rs.getString(46));
				bu.setWebOrderNumberLength(rs.getByte(47));
				bu.setExtInvoicesNumberPrefix(rs.getString(48));
				bu.setExtInvoicesNumberLength(rs.getByte(49));
				bu.setShipmentListNumberPrefix(rs.getString(50));
				bu.setShipmentListNumberLength(rs.getByte(51));
				// The same id variable is reused for columns 52, 53 and 56. Each wasNull check
				// must directly follow its own getLong.
				long id = rs.getLong(52);
				if (!rs.wasNull()) {
					bu.setOrPlantDepartment(new PlantDepartment(id));
					pdPlantDepartment.loadInfo(trans, bu.getOrPlantDepartment());
				}
				else {
					bu.setOrPlantDepartment(null);
				}
				id = rs.getLong(53);
				if (!rs.wasNull()) {
					bu.setOrProductionLabelLayout(new LabelLayout(id));
					pdLabelLayout.loadInfo(trans, bu.getOrProductionLabelLayout());
				}
				else {
					bu.setOrProductionLabelLayout(null);
				}
				bu.setDepositLocationORContents(rs.getString(54));
				bu.setORContentsReasonID(rs.getLong(55));
				id = rs.getLong(56);
				if (!rs.wasNull()) {
					bu.setLegalEntity(new LegalEntity(id));
					pdLegalEntity.loadInfo(trans, bu.getLegalEntity());
				}
				else {
					bu.setLegalEntity(null);
				}
				// Flex fields are loaded by a separate call for each row, keyed by the business
				// unit ID and the type name "BusinessUnit".
				bu.setAllDialogFlexFields(pdDialogFlexFields.loadAll(trans, bu.getID(), "BusinessUnit"));
				dataArray.add(bu);
			}
		}
		catch (Exception e) {
			// Failures here include those from the nested loadInfo and loadAll calls. The finally
			// block still closes the result set and statement.
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
		}
		finally {
			// The result set is closed before its statement. The connection comes from trans and
			// is left open here.
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}
	
	/**
	 * Same as the two-argument form with no OR servicing filter.
	 */
	@Override
	public ArrayList<BusinessUnit> getCollectionPerSystemUser(Transaction trans) throws ServerArchipelException {
		return this.getCollectionPerSystemUser(trans, false);
	}

	/**
	 * Returns the business units linked to the transaction user's user group, ordered by code.
	 * Unlike getCollection, referenced objects such as the plant, label layout and bank
	 * institution carry only their IDs and are not loaded.
	 */
	@Override
	public ArrayList<BusinessUnit> getCollectionPerSystemUser(Transaction trans, boolean checkForOR) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		BusinessUnit bu = null;
		ArrayList<BusinessUnit> dataArray = new ArrayList<BusinessUnit>();
		try {
			long sysUserID = trans.getSysUserID();
			Connection con = trans.getConnection();
			String sqlStatement = "select B.BUSINESSUNIT_ID, B.CODE, B.DESCRIPTION, B.PACKNOTENUMBERPREFIX, B.PLANT_ID, "
					+ "B.WEIGHINGTICKETNUMBERPREFIX, B.CONSIGNMENTNOTENUMBERPREFIX,  B.INVOICENUMBERPREFIX, B.STATEMENTNUMBERPREFIX, "
					+ "B.SOILTICKETNUMBERPREFIX, B.REMITBATCHNUMBERPREFIX, B.CONTACTMGRNUMBERPREFIX, B.WORKORDERNUMBERPREFIX, "
					+ "B.PURCHASEORDERNUMBERPREFIX, B.PACKNOTENUMBERLENGTH, B.WEIGHINGTICKETNUMBERLENGTH,  B.CONSIGNMENTNOTENUMBERLENGTH, "
					+ "B.INVOICENUMBERLENGTH, B.STATEMENTNUMBERLENGTH, B.SOILTICKETNUMBERLENGTH,  B.REMITBATCHNUMBERLENGTH, B.CONTACTMGRNUMBERLENGTH, "
					+ "B.WORKORDERNUMBERLENGTH, B.PURCHASEORDERNUMBERLENGTH, B.ILNNUMBER, B.STATUSBARCOLOR,  B.vatnumber, "
					+ "B.internalvatnumber, B.LABELLAYOUTOUTSCANACTSTOCK_ID, B.currentbatchno, B.proteuslaundrycode, B.createContactCOG, "
					+ "B.defaultbankinstitution_id " + " , B.PICKLISTNUMBERPREFIX, B.PICKLISTNUMBERLENGTH, B.ORSERVICINGBU, "
					+ "  B.ZIPPASSWORD,  B.SFTPUSERNAME,  B.SFTPPASSWORD,  B.SFTPPRIMARYADDRESS,  B.SFTPSECUNDARYADDRESS, "
					+ " B.MERCHANTID, B.WEBORDERNUMBERPREFIX, B.WEBORDERNUMBERLENGTH " + " , B.EXTINVOICESNUMBERPREFIX,B.EXTINVOICESNUMBERLENGTH, "
					+ "B.SHIPMENTLISTNUMBERPREFIX, B.SHIPMENTLISTNUMBERLENGTH, p.code " + " , b.depositlocationorcontents, b.orcontentsreasoncode_id " 
					+ " , b.SENDINGEMAILADDRESS, b.RECIPIENTEMAILADDRESSNOERRORS, b.RECIPIENTEMAILADDRESSFAILED "+ " from BUSINESSUNIT B, plant p,BUSINESSUNITSPERUSERGROUP BB,SYSTEMUSER S "
					+ " where S.SYSTEMUSER_ID = ? " + " and S.USERGROUP_ID = BB.USERGROUP_ID "
					+ " and BB.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID " + " and p.plant_id = b.plant_id ";
			// This clause adds a second placeholder, which is bound only when checkForOR is set.
			// It must be appended before the order by.
			if (checkForOR) {
				sqlStatement+=" and B.ORSERVICINGBU = ?";
			}
			sqlStatement+="order by B.CODE ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, sysUserID);
			if (checkForOR) {
				// ORSERVICINGBU = 1 limits the result to units flagged as OR servicing.
				stmt.setLong(2, 1L);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				bu.setPackNoteNumberPrefix(rs.getString(4));
				bu.setPlant(new Plant(rs.getLong(5)));
				bu.setWeighingTicketNumberPrefix(rs.getString(6));
				bu.setConsignmentNoteNumberPrefix(rs.getString(7));
				bu.setInvoiceNumberPrefix(rs.getString(8));
				bu.setStatementNumberPrefix(rs.getString(9));
				bu.setSoilTicketNumberPrefix(rs.getString(10));
				bu.setRemitBatchNumberPrefix(rs.getString(11));
				bu.setContactMgrNumberPrefix(rs.getString(12));
				bu.setWorkOrderNumberPrefix(rs.getString(13));
				bu.setPurchaseOrderNumberPrefix(rs.getString(14));
				bu.setPackNoteNumberLength(rs.getByte(15));
				bu.setWeighingTicketNumberLength(rs.getByte(16));
				bu.setConsignmentNoteNumberLength(rs.getByte(17));
				bu.setInvoiceNumberLength(rs.getByte(18));
				bu.setStatementNumberLength(rs.getByte(19));
				bu.setSoilTicketNumberLength(rs.getByte(20));
				bu.setRemitBatchNumberLength(rs.getByte(21));
				bu.setContactMgrNumberLength(rs.getByte(22));
				bu.setWorkOrderNumberLength(rs.getByte(23));
				bu.setPurchaseOrderNumberLength(rs.getByte(24));
				bu.setILNNumber(rs.getLong(25));
				bu.setStatusBarColor(rs.getString(26));
				bu.setVatNumber(rs.getString(27));
				bu.setInternalVatNumber(rs.getString(28));
				// Only the layout ID is set here; it becomes null when the column is NULL.
				bu.setLabelLayoutActiveStock(new LabelLayout(rs.getLong(29)));
				if (rs.wasNull()) {
					bu.setLabelLayoutActiveStock(null);
				}
				bu.setCurrentBatchNo(rs.getString(30));
				bu.setProteusLaundryCode(rs.getString(31));
				bu.setCreateContactCOG(rs.getInt(32));
				bu.setDefaultBankInstitution(new BankInstitution(rs.getLong(33)));
				if (rs.wasNull()) {
					bu.setDefaultBankInstitution(null);
				}
				bu.setPickListNumberPrefix(rs.getString(34));
				bu.setPickListNumberLength(rs.getByte(35));
				bu.setOrServicingBU(rs.getInt(36) == 1);
				// These five columns are stored encrypted, and each is passed through
				// ABSCripto.decryptPassword before it is set.
				bu.setZipPassword(ABSCripto.decryptPassword(rs.getString(37)));
				bu.setSftpUsername(ABSCripto.decryptPassword(rs.getString(38)));
				bu.setSftpPassword(ABSCripto.decryptPassword(rs.getString(39)));
				bu.setSftpPrimaryAddress(ABSCripto.decryptPassword(rs.getString(40)));
				bu.setSftpSecundaryAddress(ABSCripto.decryptPassword(rs.getString(41)));
				bu.setMerchantId(rs.getLong(42));
				bu.setWebOrderNumberPrefix(rs.getString(43));
				bu.setWebOrderNumberLength(rs.getByte(44));
				bu.setExtInvoicesNumberPrefix(rs.getString(45));
				bu.setExtInvoicesNumberLength(rs.getByte(46));
				bu.setShipmentListNumberPrefix(rs.getString(47));
				bu.setShipmentListNumberLength(rs.getByte(48));
				// The plant object was created at column 5 with its ID only; its code is filled in
				// here from the joined plant row.
				bu.getPlant().setCode(rs.getString(49));
				bu.setDepositLocationORContents(rs.getString(50));
				bu.setORContentsReasonID(rs.getLong(51));
				bu.setSendingEmailAddress(rs.getString(52));
				bu.setRecipientEmailAddressNoErros(rs.getString(53));
				bu.setRecipientEmailAddressFailed(rs.getString(54));
				dataArray.add(bu);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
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
				ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}

	/**
	 * Lightweight variant for selection fields. It reads only ID, code and description for the
	 * user group's business units, ordered by code.
	 */
	@Override
	public ArrayList getCollectionPerSystemUserForSelectionField(Transaction trans) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		BusinessUnit bu = null;
		ArrayList dataArray = new ArrayList();
		try {
			long sysUserID = trans.getSysUserID();
			Connection con = trans.getConnection();
			String sqlStatement = "select B.BUSINESSUNIT_ID, B.CODE, B.DESCRIPTION " + "from BUSINESSUNIT B,BUSINESSUNITSPERUSERGROUP BB,SYSTEMUSER S " + " where S.SYSTEMUSER_ID = ? "
					+ " and S.USERGROUP_ID = BB.USERGROUP_ID " + " and BB.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID " + "order by B.CODE ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, sysUserID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				dataArray.add(bu);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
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
				ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}

}
