/*
 * Runs PaymeClient against a local PaymeStub and checks the stored receipt: a contract containing
 * a quote survives unchanged in account and description, the amount is kept, and the phone is
 * reduced to digits.
 */
package webapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.Test;
import stubs.PaymeStub;

public class PaymeClientTest {
    @Test
    public void sendInvoiceCreatesReceiptAndSendsItToPhoneDigits() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with port().
        PaymeStub stub = new PaymeStub(0);
        try {
            PaymeClient client = new PaymeClient("http://127.0.0.1:" + stub.port() + "/api", "merchant", "key");
            assertTrue(client.sendInvoice(1500.0, "A\"17", "+998 (90) 123-45-67"));

            assertEquals(1, stub.receipts.size());
            JsonNode receipt = stub.receipts.values().iterator().next();
            assertEquals("A\"17", receipt.path("account").path("contract").asText());
            assertEquals("документ №A\"17", receipt.path("description").asText());
            assertEquals(1500, receipt.path("amount").asInt());
            assertEquals("998901234567", receipt.path("phone").asText());
            // The stub refuses receipts.create for amounts not above 0, so this call must yield
            // false.
            assertEquals(false, client.sendInvoice(0.0, "A-18", "1"));
        } finally {
            stub.stop();
        }
    }
}
