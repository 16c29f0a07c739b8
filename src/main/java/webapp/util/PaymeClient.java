/*
 * Creates a payment receipt through a JSON-RPC style POST and, if the reply carries a receipt id,
 * asks the same endpoint to send that receipt to a phone number. sendInvoice sets the auth header,
 * posts receipts.create, reads result.receipt._id from the reply, then posts receipts.send. It
 * returns false when no receipt or id comes back or parsing fails, and true once the second
 * request has been posted.
 */
package webapp.util;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Calendar;

import org.slf4j.LoggerFactory;

public class PaymeClient extends WebClient {
    /**
     * Default endpoint; the no-argument constructor keeps this and the two credential defaults.
     */
    private String apiURL = "https://checkout.paycom.uz/api";
    private String loginName = "YOUR_MERCHANT_ID";
    private String password = "YOUR_MERCHANT_KEY";

    public PaymeClient(String url, String login, String passwd) {
        super();
        this.apiURL = url;
        this.loginName = login;
        this.password = passwd;
    }

    public PaymeClient(String url, String login, String passwd, String ipaddress) {
        super();
        this.apiURL = url;
        this.loginName = login;
        this.password = passwd;
    }

    public PaymeClient() {
    }

    public boolean sendInvoice(Double amount, String contract, String phone) throws Exception {
        // The header is set again on each call, joining login and password with a colon, e.g. "m"
        // and "k" give "m:k".
        headers.put("X-Auth", loginName+":"+password);
          // contract is escaped so it cannot break out of the JSON string values
          String safeContract = new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(contract)));
          // The request id is the current time in milliseconds; amount is inserted through
          // Double's string form, so 1500 becomes "1500.0".
          String request = "{\"id\": "+Calendar.getInstance().getTimeInMillis()+"," +
                  "\"method\": \"receipts.create\"," +
                  "\"params\":{" +
                  "\"amount\": "+amount+"," +
                  "\"account\": {\"contract\":\""+safeContract+"\"}," +
                  "\"description\": \"документ №"+safeContract+"\" ," +
                  "\"detail\": {\"receipt_type\": 0, \"items\" : [{\"title\" : \"Договор №"+safeContract+"\", \"price\" : "+amount+", \"count\": 1}]}" +
                  "}" +
                  "}";

            String response = sendPostRequest(apiURL, request);
            LoggerFactory.getLogger(getClass()).info(response);

              ObjectMapper mapper = new ObjectMapper();
              try {
                  // path yields a missing node instead of null, so an absent result still reaches
                  // the check below without throwing.
                  JsonNode result = mapper.readTree(response).path("result");

                  // A receipt that is missing or not a JSON object or array counts as a failed creation, so
                  // nothing is sent.
                  if (!result.path("receipt").isContainerNode()) return false;
                  JsonNode receipt = result.get("receipt");
                  LoggerFactory.getLogger(getClass()).info(receipt.asText());
                  // asText(null) falls back to null when _id is absent.
                  String _id = receipt.path("_id").asText(null);

                  if (_id == null) return false;
                      // Only digits of the phone are kept, e.g. "+1 (23) 45-6" becomes "123456".
                      request = "{" +
                              "\"id\": " + Calendar.getInstance().getTimeInMillis() + "," +
                              "\"method\": \"receipts.send\"," +
                              "\"params\": {" +
                              "\"id\": \"" + _id + "\"," +
                              "\"phone\": \"" + phone.replaceAll("[^0-9]", "") + "\"" +
                              "}" +
                              "}";

                      response = sendPostRequest(apiURL, request);
                      LoggerFactory.getLogger(getClass()).info(response);

                      // The reply to receipts.send is only logged, not checked.
                      return true;
                  }catch(IOException ex){
                       ex.printStackTrace();
                  }


        return false;

    }



}
