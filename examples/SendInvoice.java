/*
 * Builds a PaymeClient from the first three arguments, sends one invoice with the other three, and
 * prints the result.
 */
import webapp.util.PaymeClient;

/**
 * Sends one invoice. Arguments: API_URL MERCHANT_ID KEY AMOUNT CONTRACT PHONE.
 */
public class SendInvoice {
    public static void main(String[] args) throws Exception {
        System.out.println(new PaymeClient(args[0], args[1], args[2]).sendInvoice(Double.valueOf(args[3]), args[4], args[5]));
    }
}
