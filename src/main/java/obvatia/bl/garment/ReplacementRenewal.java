/*
 * Carries one replacement or renewal request as a bean: fields without the dest prefix and those
 * with it form parallel groups, such as product and destProduct, size and destSize,
 * finishingMethod and destFinishingMethod, maxInventory and destMaxInventory. Almost every member
 * is a getter or setter that stores or returns the reference as given, with no copying or checks.
 * Only addUniqueID and the indexed modification accessors hold logic, and only destDispenseCredit
 * and destModifications start with values other than Java defaults.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class ReplacementRenewal extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Wearer, employment and employmentNr are stored independently; nothing keeps employmentNr in
	 * step with the WearerEmployment object.
	 */
	private Wearer wearer;
	private WearerEmployment wearerEmployment;
	private int employmentNr;
	private Department department;
	private WearerFunction function;
	private Date startDate;
	private Product product;
	private SizeDefinition size;
	private FinishingMethod finishingMethod;
	/**
	 * Like the other int counts here, these start at 0 and accept any value, including negatives.
	 */
	private int nrChanges;
	private int maxInventory;
	private int nrWeeks;
	private int nrWashes;
	private boolean endContractInPast;
	/**
	 * Null until set; being a java.sql.Date, it is meant to hold a day without a time of day.
	 */
	private Date issuedBefore;
	/**
	 * Raw lists, so elements come back as Object; addUniqueID puts Long values in uniqueIDs, while
	 * nonUniqueIDs has no helper and stays null until setNonUniqueIDs.
	 */
	private ArrayList uniqueIDs;
	private ArrayList nonUniqueIDs;
	/**
	 * A bare id, 0 until set, rather than a reference to an inventory object.
	 */
	private long wearerInventoryId;
	private Product destProduct;
	private SizeDefinition destSize;
	private FinishingMethod destFinishingMethod;
	private EmblemTemplate destEmblemTemplate;
	private QualityGrade destSpecialGrade;
	private int destChangesPerWeek;
	private int destMaxInventory;
	private Date destStartDate;
	private Date destEndDate;
	private Season destSeason;
	/**
	 * Starts at -999 instead of Java's default 0; any check for an unset credit must compare with
	 * -999, since 0 is a value a caller can set.
	 */
	private int destDispenseCredit = -999;
	/**
	 * Exactly three slots, created per instance by this initializer, each holding a
	 * WearerInventoryModification built with -1, so a slot is never null unless a caller stores
	 * null. Typed as PersistentObject, a slot can take any persistent object through
	 * setDestModification.
	 */
	private PersistentObject[] destModifications = { new WearerInventoryModification(-1), new WearerInventoryModification(-1), new WearerInventoryModification(-1) };
	private WearerInvPrice destPrice;
	/**
	 * Stored beside destPrice with no link between them; setting one does not change the other.
	 */
	private boolean nullPrice;
	/**
	 * Raw list; its element type is not fixed here.
	 */
	private ArrayList allPrices;
	private boolean replaceOnlyQty;
	private int replaceOption;
	/**
	 * Both phase-in IDs are bare longs, 0 until set.
	 */
	private long alternativePhaseInDestSizeID;
	private long alternativePhaseInDestEmblemTemplateID;

	public ReplacementRenewal() {
	}

	public ReplacementRenewal(long id) {
		super(id);
	}

	public Wearer getWearer() {
		return wearer;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public int getEmploymentNr() {
		return employmentNr;
	}

	public void setEmploymentNr(int employmentNr) {
		this.employmentNr = employmentNr;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public WearerFunction getFunction() {
		return function;
	}

	public void setFunction(WearerFunction function) {
		this.function = function;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSize() {
		return size;
	}

	public void setSize(SizeDefinition size) {
		this.size = size;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getNrChanges() {
		return nrChanges;
	}

	public void setNrChanges(int nrChanges) {
		this.nrChanges = nrChanges;
	}

	public int getMaxInventory() {
		return maxInventory;
	}

	public void setMaxInventory(int maxInventory) {
		this.maxInventory = maxInventory;
	}

	public int getNrWeeks() {
		return nrWeeks;
	}

	public void setNrWeeks(int nrWeeks) {
		this.nrWeeks = nrWeeks;
	}

	public int getNrWashes() {
		return nrWashes;
	}

	public void setNrWashes(int nrWashes) {
		this.nrWashes = nrWashes;
	}

	public boolean isEndContractInPast() {
		return endContractInPast;
	}

	public void setEndContractInPast(boolean endContractInPast) {
		this.endContractInPast = endContractInPast;
	}

	public Date getIssuedBefore() {
		return issuedBefore;
	}

	public void setIssuedBefore(Date issuedBefore) {
		this.issuedBefore = issuedBefore;
	}

	/**
	 * Returns the held list itself, so a caller's changes show up in this request.
	 */
	public ArrayList getUniqueIDs() {
		return uniqueIDs;
	}

	public void setUniqueIDs(ArrayList uniqueIDs) {
		this.uniqueIDs = uniqueIDs;
	}

	public ArrayList getNonUniqueIDs() {
		return nonUniqueIDs;
	}

	public void setNonUniqueIDs(ArrayList nonUniqueIDs) {
		this.nonUniqueIDs = nonUniqueIDs;
	}

	public long getWearerInventoryId() {
		return wearerInventoryId;
	}

	public void setWearerInventoryId(long wearerInventoryId) {
		this.wearerInventoryId = wearerInventoryId;
	}

	public Product getDestProduct() {
		return destProduct;
	}

	public void setDestProduct(Product destProduct) {
		this.destProduct = destProduct;
	}

	public SizeDefinition getDestSize() {
		return destSize;
	}

	public void setDestSize(SizeDefinition destSize) {
		this.destSize = destSize;
	}

	public FinishingMethod getDestFinishingMethod() {
		return destFinishingMethod;
	}

	public void setDestFinishingMethod(FinishingMethod destFinishingMethod) {
		this.destFinishingMethod = destFinishingMethod;
	}

	public EmblemTemplate getDestEmblemTemplate() {
		return destEmblemTemplate;
	}

	public void setDestEmblemTemplate(EmblemTemplate destEmblemTemplate) {
		this.destEmblemTemplate = destEmblemTemplate;
	}

	public QualityGrade getDestSpecialGrade() {
		return destSpecialGrade;
	}

	public void setDestSpecialGrade(QualityGrade destSpecialGrade) {
		this.destSpecialGrade = destSpecialGrade;
	}

	public int getDestChangesPerWeek() {
		return destChangesPerWeek;
	}

	public void setDestChangesPerWeek(int destChangesPerWeek) {
		this.destChangesPerWeek = destChangesPerWeek;
	}

	public int getDestMaxInventory() {
		return destMaxInventory;
	}

	public void setDestMaxInventory(int destMaxInventory) {
		this.destMaxInventory = destMaxInventory;
	}

	public Date getDestStartDate() {
		return destStartDate;
	}

	public void setDestStartDate(Date destStartDate) {
		this.destStartDate = destStartDate;
	}

	public Date getDestEndDate() {
		return destEndDate;
	}

	public void setDestEndDate(Date destEndDate) {
		this.destEndDate = destEndDate;
	}

	public Season getDestSeason() {
		return destSeason;
	}

	public void setDestSeason(Season destSeason) {
		this.destSeason = destSeason;
	}

	public int getDestDispenseCredit() {
		return destDispenseCredit;
	}

	public void setDestDispenseCredit(int destDispenseCredit) {
		this.destDispenseCredit = destDispenseCredit;
	}

	public WearerInvPrice getDestPrice() {
		return destPrice;
	}

	public void setDestPrice(WearerInvPrice destPrice) {
		this.destPrice = destPrice;
	}

	public boolean isNullPrice() {
		return nullPrice;
	}

	public void setNullPrice(boolean nullPrice) {
		this.nullPrice = nullPrice;
	}

	public ArrayList getAllPrices() {
		return allPrices;
	}

	public void setAllPrices(ArrayList allPrices) {
		this.allPrices = allPrices;
	}

	public boolean isReplaceOnlyQty() {
		return replaceOnlyQty;
	}

	public void setReplaceOnlyQty(boolean replaceOnlyQty) {
		this.replaceOnlyQty = replaceOnlyQty;
	}

	public int getReplaceOption() {
		return replaceOption;
	}

	public void setReplaceOption(int replaceOption) {
		this.replaceOption = replaceOption;
	}

	public long getAlternativePhaseInDestSizeID() {
		return alternativePhaseInDestSizeID;
	}

	public void setAlternativePhaseInDestSizeID(long alternativePhaseInDestSizeID) {
		this.alternativePhaseInDestSizeID = alternativePhaseInDestSizeID;
	}

	public long getAlternativePhaseInDestEmblemTemplateID() {
		return alternativePhaseInDestEmblemTemplateID;
	}

	public void setAlternativePhaseInDestEmblemTemplateID(long alternativePhaseInDestEmblemTemplateID) {
		this.alternativePhaseInDestEmblemTemplateID = alternativePhaseInDestEmblemTemplateID;
	}

	/**
	 * Returns the slot as stored; the index must be 0, 1 or 2, and anything else throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public PersistentObject getDestModification(int index) {
		return destModifications[index];
	}

	/**
	 * Replaces the slot in place, with the same 0 to 2 range; the earlier object, including the
	 * initial -1 modification, is dropped from this request.
	 */
	public void setDestModification(int index, PersistentObject modification) {
		destModifications[index] = modification;
	}

	/**
	 * Appends one boxed id and allows duplicates. Example: on a new request, addUniqueID(7) twice
	 * leaves uniqueIDs as [7, 7].
	 */
	public void addUniqueID(long uniqueItemID) {
		// Creates the list on first use, so getUniqueIDs returns null until an id is added or a
		// list is set; once a list was set, ids go into that caller's list.
		if (uniqueIDs == null) {
			uniqueIDs = new ArrayList();
		}
		// Long.valueOf boxes the id, so readers cast each element to Long.
		uniqueIDs.add(Long.valueOf(uniqueItemID));
	}

}
