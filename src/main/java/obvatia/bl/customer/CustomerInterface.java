/*
 * Holds one staged customer record as a mutable bean on top of PersistentObject, which receives
 * the id through the second constructor. Every field has a plain getter and setter with no checks,
 * except the zip code, whose only setter replaces null with an empty string.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * A customer row staged by the CRM interface (CUSTOMERINTERFACE).
 */
public class CustomerInterface extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String plantNumber;
	private String customerName;
	/**
	 * This is a bare int, as is updateStatus. No values are defined or checked here, and a new
	 * object starts at 0.
	 */
	private int insertStatus;
	private String address;
	private String zipcode;
	private String city;
	private String countrycode;
	private String phonenumber;
	/**
	 * The deliver-to number is held as a String, while the bill-to number beside it is a long that
	 * reads 0 until set. The two cannot be compared without converting one of them.
	 */
	private String absDelToCustNr;
	private long absBillToCustNr;
	private int updateStatus;
	/**
	 * These codes and descriptions are stored as flat text beside the chain and nationalAccount
	 * objects. No setter keeps the text and the objects in step, so the caller must set each one.
	 */
	private String nationalAccountCode;
	private String nationalAccountDesc;
	private String chainCode;
	private String chainDesc;
	/**
	 * This stays null until setChain is called, whatever chainCode holds. The same applies to
	 * nationalAccount and nationalAccountCode.
	 */
	private Chain chain;
	private NationalAccount nationalAccount;
	/**
	 * This long is stored separately from the id kept by PersistentObject, so setting one does not
	 * set the other.
	 */
	private long recNum;
	/**
	 * This is a second name kept beside customerName. Neither one is derived from the other here.
	 */
	private String customerNameFromCustomerTable;

	public CustomerInterface() {
	}

	public CustomerInterface(long id) {
		super(id);
	}

	public String getPlantNumber() {
		return plantNumber;
	}

	public void setPlantNumber(String plantNumber) {
		this.plantNumber = plantNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getInsertStatus() {
		return insertStatus;
	}

	public void setInsertStatus(int insertStatus) {
		this.insertStatus = insertStatus;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountrycode() {
		return countrycode;
	}

	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getAbsDelToCustNr() {
		return absDelToCustNr;
	}

	public void setAbsDelToCustNr(String absDelToCustNr) {
		this.absDelToCustNr = absDelToCustNr;
	}

	public long getAbsBillToCustNr() {
		return absBillToCustNr;
	}

	public void setAbsBillToCustNr(long absBillToCustNr) {
		this.absBillToCustNr = absBillToCustNr;
	}

	public int getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(int updateStatus) {
		this.updateStatus = updateStatus;
	}

	public String getNationalAccountCode() {
		return nationalAccountCode;
	}

	public void setNationalAccountCode(String nationalAccountCode) {
		this.nationalAccountCode = nationalAccountCode;
	}

	public String getNationalAccountDesc() {
		return nationalAccountDesc;
	}

	public void setNationalAccountDesc(String nationalAccountDesc) {
		this.nationalAccountDesc = nationalAccountDesc;
	}

	public String getChainCode() {
		return chainCode;
	}

	public void setChainCode(String chainCode) {
		this.chainCode = chainCode;
	}

	public String getChainDesc() {
		return chainDesc;
	}

	public void setChainDesc(String chainDesc) {
		this.chainDesc = chainDesc;
	}

	public Chain getChain() {
		return chain;
	}

	public void setChain(Chain chain) {
		this.chain = chain;
	}

	public NationalAccount getNationalAccount() {
		return nationalAccount;
	}

	public void setNationalAccount(NationalAccount nationalAccount) {
		this.nationalAccount = nationalAccount;
	}

	public long getRecNum() {
		return recNum;
	}

	public void setRecNum(long recNum) {
		this.recNum = recNum;
	}

	public String getCustomerNameFromCustomerTable() {
		return customerNameFromCustomerTable;
	}

	public void setCustomerNameFromCustomerTable(String customerNameFromCustomerTable) {
		this.customerNameFromCustomerTable = customerNameFromCustomerTable;
	}

	/**
	 * Returns null until setZipCodeNotNull has run, because the field has no initializer. After
	 * that call it never returns null.
	 */
	public String getZipcode() {
		return zipcode;
	}

	/**
	 * A null argument is stored as an empty string. Because the method is not named setZipcode,
	 * JavaBeans introspection does not pair it with getZipcode as a writable property.
	 */
	public void setZipCodeNotNull(String zipcode) {
		this.zipcode = zipcode == null ? "" : zipcode;
	}
}
