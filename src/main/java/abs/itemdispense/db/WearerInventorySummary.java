package abs.itemdispense.db;

/**
 * One row of a wearer's inventory as shown (not a table): the product, the wearer's normal size,
 * how many the wearer may hold and how many are issued.
 */
public class WearerInventorySummary {

	private final String productDescription;
	private final String sizeCode;
	private final int allowed;
	private final int issued;

	public WearerInventorySummary(String productDescription, String sizeCode, int allowed, int issued) {
		this.productDescription = productDescription;
		this.sizeCode = sizeCode;
		this.allowed = allowed;
		this.issued = issued;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public int getAllowed() {
		return allowed;
	}

	public int getIssued() {
		return issued;
	}

	/**
	 * The text the search matches: product description and size code.
	 */
	@Override
	public String toString() {
		return productDescription + " " + sizeCode;
	}
}
