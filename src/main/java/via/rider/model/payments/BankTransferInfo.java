package via.rider.model.payments;

/**
 * Bank account details entered for paying by bank transfer; sent to the provider as JSON.
 */
public class BankTransferInfo {

    /**
     * Stored as entered; no IBAN format check is done here.
     */
    private final String iban;
    private final String name;

    public BankTransferInfo(String iban, String name) {
        this.iban = iban;
        this.name = name;
    }

    public String getIban() {
        return iban;
    }

    public String getName() {
        return name;
    }
}
