/*
 * Builds a handler that sends requests through send, always passing the static activeKey, and
 * turns the comma-separated replies into codes or result objects. Four of its calls first assemble
 * a 24-byte key from three stored strings, hand it to the request's encoder, and then test the
 * reply's first field for "11". configureTerminal stores its key in activeKey, and every other
 * send reuses that field, so until it runs they pass the field's current value, null by default.
 * Several methods also write parsed fields into PreferenceStore. Many failures are caught and
 * turned into fallback codes or default result objects.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the handler that parses the POS server responses.
 */
public class TransactionHelper {
    /*
     * Last key in use
     */
    public static String activeKey;

    /**
     * @param keyId not used
     * @return a new response handler
     */
    public static ResponseHandler create(String keyId) {
        // keyId is ignored and a fresh handler is returned on each call; PosResponseHandler
        // declares no fields of its own, so the only state its methods share is the static
        // activeKey.
        return new PosResponseHandler();
    }

    /**
     * Each method maps one request type to one send call and parses that reply in its own way; the
     * positions of the reply fields and the status codes are fixed per method.
     */
    public static class PosResponseHandler extends BaseResponseHandler implements ResponseHandler
    {
        /**
         * Returns 2 when there is no reply, when the encoding fails, or when the first field is
         * neither 11 nor 18, and returns 1 for 18. For 11 it starts from 0, may take 3 to 6 from
         * the update tags, and may then switch to 7 after the date check.
         */
        @Override
        public int checkUpdates(Context context, String url, UpdateCheckRequest encoder) {
            int i;
            try {
                // 24-byte key assembled from three stored 8-byte parts
                byte[] mKeyPin = new byte[24];
                // Each stored string is encoded as ISO-8859-1, one byte per char, and its first 8
                // bytes fill one third of the key; a string shorter than 8 chars makes arraycopy
                // throw IndexOutOfBoundsException, which this catch does not handle.
                byte[] bytes = PreferenceStore.getInstance(context).readString("shared_post_transaction_id_1").getBytes("ISO-8859-1");
                byte[] bytes2 = PreferenceStore.getInstance(context).readString("shared_post_transaction_id_2").getBytes("ISO-8859-1");
                byte[] bytes3 = PreferenceStore.getInstance(context).readString("shared_post_transaction_id_3").getBytes("ISO-8859-1");
                System.arraycopy(bytes, 0, mKeyPin, 0, 8);
                System.arraycopy(bytes2, 0, mKeyPin, 8, 8);
                System.arraycopy(bytes3, 0, mKeyPin, 16, 8);
                String response = send(url, encoder.encode(mKeyPin), activeKey);
                if (response == null) {
                    return 2;
                }
                // Drops everything from the last comma on before splitting: "11,a,b,END" becomes
                // fields 11, a and b.
                String[] fields = response.substring(0, response.lastIndexOf(",")).split(",");
                if ("18".equals(fields[0])) {
                    return 1;
                }
                if ("11".equals(fields[0])) {
                    i = 0;
                } else {
                    return 2;
                }
                // The tags are searched in the whole reply. Each flag character sits 9 chars after
                // the tag's start, which is the tag's length.
                int indexUpdateFW = response.indexOf("<updtpos>");
                int indexUpdateApp = response.indexOf("<updtapp>");
                int indexDllDate = response.indexOf("<dlldate>");
                // An app flag of '1' gives 4 and '2' gives 3; any other character leaves i at 0.
                if (indexUpdateApp != -1) {
                    char cApp = response.charAt(indexUpdateApp + 9);
                    if (cApp == '1') {
                        i = 4;
                    } else if (cApp == '2') {
                        i = 3;
                    }
                }
                // The firmware flag is checked only while i is still 0, so an app result wins.
                // Here '1' gives 6 and '2' gives 5.
                if (indexUpdateFW != -1 & i == 0) {
                    char cFw = response.charAt(indexUpdateFW + 9);
                    if (cFw == '1') {
                        i = 6;
                    } else if (cFw == '2') {
                        i = 5;
                    }
                }
                if (indexDllDate != -1) {
                    // Takes the 10 chars after the tag, expected as a flag, a semicolon and an
                    // 8-digit yyyyMMdd date, e.g. 1;YYYYMMDD splits into 1 and the date. A reply
                    // too short for that makes substring throw.
                    String dllDate = response.substring(indexDllDate + 9, indexDllDate + 9 + 10);
                    String[] dllParts = dllDate.split(";");
                    // Any split other than exactly two parts with the flag 1 keeps the update code
                    // found so far.
                    if (dllParts.length == 2 && dllParts[0].equals("1")) {
                        try {
                            // The parsed date is midnight of that day in the default time zone,
                            // which matches the todayTime built below.
                            Date parse = new SimpleDateFormat("yyyyMMdd", Locale.ITALY).parse(dllParts[1]);
                            long savedDllTime = parse.getTime();
                            // The parsed time is saved before the comparison, whatever the method
                            // then returns.
                            PreferenceStore.getInstance(context).writeLong("prefs_key_dll_date", savedDllTime);
                            Date now = new Date();
                            // Builds today's local midnight from the year, month and day fields,
                            // so both sides compare whole days.
                            long todayTime = new Date(now.getYear(), now.getMonth(), now.getDate()).getTime();
                            // Returns 7, which overrides any update code, only when the saved date
                            // is later than the stored last-started date and not after today.
                            // Example: saved 5 days ago and last started 10 days ago makes both
                            // tests false, so the result is 7.
                            if (savedDllTime <= PreferenceStore.getInstance(context).readLong("prefs_key_dll_date_last_started") || todayTime < savedDllTime) {
                                return i;
                            }
                            return 7;
                        } catch (Exception e) {
                            return i;
                        }
                    } else {
                        return i;
                    }
                } else {
                    return i;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return 2;
            }
        }

        @Override
        public TransactionResponse sendTransaction(Context context, String url, MessageSigner transaction) {
            TransactionResponse result = new TransactionResponse();
            // Cleared before sending, so a failed or non-11 reply leaves CodTransaction empty
            // rather than keeping an older code.
            PreferenceStore.getInstance(context).writeString("CodTransaction", "");
            try {
                byte[] mKeyPin = new byte[24];
                byte[] bytes = PreferenceStore.getInstance(context).readString("shared_post_transaction_id_1").getBytes("ISO-8859-1");
                byte[] bytes2 = PreferenceStore.getInstance(context).readString("shared_post_transaction_id_2").getBytes("ISO-8859-1");
                byte[] bytes3 = PreferenceStore.getInstance(context).readString("shared_post_transaction_id_3").getBytes("ISO-8859-1");
                System.arraycopy(bytes, 0, mKeyPin, 0, 8);
                System.arraycopy(bytes2, 0, mKeyPin, 8, 8);
                System.arraycopy(bytes3, 0, mKeyPin, 16, 8);
                String response = send(url, transaction.sign(mKeyPin), activeKey);
                String[] split = null;
                if (response != null) {
                    // Unlike checkUpdates, the whole reply is split here, last field included.
                    split = response.split(",");
                }
                String responseCode = null;
                if (split != null) {
                    responseCode = split[0].trim();
                }
                if (responseCode == null) {
                    result.resultCode = 90;
                } else {
                    if ("11".equals(responseCode)) {
                        result.resultCode = 0;
                        // The transaction code is field 4, but it is saved only when there are at
                        // least 6 fields: 11,a,b,c,CODE,x saves CODE, while 11,a,b,c,CODE leaves
                        // it empty.
                        if (split.length > 5) {
                            String transactionCode = split[4].trim();
                            PreferenceStore.getInstance(context).writeString("CodTransaction", transactionCode);
                        }
                    } else {
                        result.resultCode = 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(e);
                result.resultCode = 90;
            }
            return result;
        }

        @Override
        public ImageResponse requestImage(String url, TerminalInfo2 imageRequest) {
            ImageResponse imageResponse = new ImageResponse();
            String response = send(url, imageRequest.buildXml(), activeKey);
            if (response != null) {
                // As in checkUpdates, the part after the last comma is dropped before splitting.
                String[] restRet = response.substring(0, response.lastIndexOf(",")).split(",");
                if ("11".equals(restRet[0])) {
                    imageResponse.data = Base64.decode(restRet[2], Base64.DEFAULT);
                    imageResponse.success = true;
                }
            }
            return imageResponse;
        }

        @Override
        public int configureTerminal(Context context, String url, String key) {
            activeKey = key;
            String result = send(url, "Termid", key);
            // A null reply becomes an empty array, which falls into the null-code path and returns
            // 2.
            String[] split = result == null ? new String[0] : result.split(",");
            String responseCode = split.length > 1 ? split[1].trim() : null;
            if (responseCode == null) {
                return 2;
            }
            if ("11".equals(responseCode)) {
                // The settings are written only when there are at least 8 fields, each with its
                // label removed and then trimmed, e.g. "Porta 443" becomes "443". With fewer
                // fields the method still returns 1 and writes nothing.
                if (split.length > 7) {
                    PreferenceStore.getInstance(context).writeString("SSLFLAG", split[2].replaceAll("SSL FLAG", "").trim());
                    PreferenceStore.getInstance(context).writeString("IPURL", split[3].replaceAll("IP/URL", "").trim());
                    PreferenceStore.getInstance(context).writeString("Porta", split[4].replaceAll("Porta", "").trim());
                    PreferenceStore.getInstance(context).writeString("Identifier", split[5].replaceAll("Identifier", "").trim());
                    PreferenceStore.getInstance(context).writeString("SSLProfile", split[6].replaceAll("SSLProfile", "").trim());
                    PreferenceStore.getInstance(context).writeString("Messaggio", split[7].replaceAll("Messaggio ", "").trim());
                }
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public boolean existsTransaction(Context context, String url, ExistTransactionRequest existTransaction) {
            String response;
            try {
                byte[] mKeyPin = new byte[24];
                byte[] bytes = PreferenceStore.getInstance(context).readString("shared_post_transaction_id_1").getBytes("ISO-8859-1");
                byte[] bytes2 = PreferenceStore.getInstance(context).readString("shared_post_transaction_id_2").getBytes("ISO-8859-1");
                byte[] bytes3 = PreferenceStore.getInstance(context).readString("shared_post_transaction_id_3").getBytes("ISO-8859-1");
                System.arraycopy(bytes, 0, mKeyPin, 0, 8);
                System.arraycopy(bytes2, 0, mKeyPin, 8, 8);
                System.arraycopy(bytes3, 0, mKeyPin, 16, 8);
                response = send(url, existTransaction.encode(mKeyPin), activeKey);
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
            return response != null && "11".equals(response.substring(0, 2));
        }

        @Override
        public String updateTransaction(Context context, String url, UpdateTransactionRequest updateTransaction) {
            try {
                byte[] mKeyPin = new byte[24];
                byte[] bytes = PreferenceStore.getInstance(context).readString("shared_post_transaction_id_1").getBytes("ISO-8859-1");
                byte[] bytes2 = PreferenceStore.getInstance(context).readString("shared_post_transaction_id_2").getBytes("ISO-8859-1");
                byte[] bytes3 = PreferenceStore.getInstance(context).readString("shared_post_transaction_id_3").getBytes("ISO-8859-1");
                System.arraycopy(bytes, 0, mKeyPin, 0, 8);
                System.arraycopy(bytes2, 0, mKeyPin, 8, 8);
                System.arraycopy(bytes3, 0, mKeyPin, 16, 8);
                String response = send(url, updateTransaction.encode(mKeyPin), activeKey);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        public NameResult activateBarcode(Context context, String url, TerminalIdRequest request) {
            NameResult barcodeActivationResponse = new NameResult();
            try {
                String response = send(url, request.encode(), activeKey);
                if (response == null) {
                    return barcodeActivationResponse;
                }
                // The position of ",END" is used as the split limit, and only element 0 is read.
                String[] result = response.split(",", response.lastIndexOf(",END"));
                // Takes the text between the first comma and ",END":
                // 11,[{"data":{"isBarcodeEnabled":"true"}}],END yields the array, and
                // barcodeEnabled becomes true. Without ",END", indexOf gives -1 and substring
                // throws, which the outer catch handles.
                String requestValue = response.substring(response.indexOf(",") + 1, response.indexOf(",END"));
                if (result != null && "11".equals(result[0])) {
                    try {
                        JSONArray jArrayType = new JSONArray(requestValue);
                        JSONObject jObjectType = jArrayType.getJSONObject(0);
                        JSONObject dataJson = jObjectType.getJSONObject("data");
                        barcodeActivationResponse.barcodeEnabled = Boolean.parseBoolean(dataJson.getString("isBarcodeEnabled"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return barcodeActivationResponse;
            } catch (Exception e) {
                e.printStackTrace();
                return barcodeActivationResponse;
            }
        }

        public PosResponseHandler() {
        }


        @Override
        public ActivateResponseModel activate(String url, MessageRequest messageRequest) {
            ActivateResponseModel activateResponseModel = new ActivateResponseModel();
            activateResponseModel.status = 162;
            String responseFromPos = send(url, messageRequest.encode(), activeKey);
            if (responseFromPos != null) {
                String[] result = responseFromPos.substring(0, responseFromPos.lastIndexOf(",")).split(",");
                if (result.length > 2) {
                    String code = result[0].trim();
                    // The Termid= and Slot= prefixes are stripped from fields 1 and 2 before the
                    // code is checked, but the results are stored only on the success path.
                    String termId = result[1].replaceAll("Termid=", "").trim();
                    String slot = result[2].replaceAll("Slot=", "").trim();
                    if ("11".equals(code) && result.length > 11) {
                        // Fields 6 to 11 become url1 to url6 with their labels removed; field 12
                        // becomes url7 only when it exists.
                        activateResponseModel.url1 = result[6].replaceAll("URL1", "").trim();
                        activateResponseModel.url2 = result[7].replaceAll("URL2", "").trim();
                        activateResponseModel.url3 = result[8].replaceAll("URL3", "").trim();
                        activateResponseModel.url4 = result[9].replaceAll("URL4", "").trim();
                        activateResponseModel.url5 = result[10].replaceAll("URL5", "").trim();
                        activateResponseModel.url6 = result[11].replaceAll("URL6", "").trim();
                        if (result.length > 12) {
                            activateResponseModel.url7 = result[12].replaceAll("URL7", "").trim();
                        }
                        // Each URL gets two host-fragment rewrites in turn. replaceAll treats the
                        // pattern as a regex, so each dot matches any character.
                        activateResponseModel.url1 = activateResponseModel.url1.replaceAll("ims.posvendor", "mpos.posvendor");
                        activateResponseModel.url2 = activateResponseModel.url2.replaceAll("ims.posvendor", "mpos.posvendor");
                        activateResponseModel.url3 = activateResponseModel.url3.replaceAll("ims.posvendor", "mpos.posvendor");
                        activateResponseModel.url4 = activateResponseModel.url4.replaceAll("ims.posvendor", "mpos.posvendor");
                        activateResponseModel.url5 = activateResponseModel.url5.replaceAll("ims.posvendor", "mpos.posvendor");
                        activateResponseModel.url6 = activateResponseModel.url6.replaceAll("ims.posvendor", "mpos.posvendor");
                        activateResponseModel.url1 = activateResponseModel.url1.replaceAll("mpos.acquirer", "mposbank.acquirer");
                        activateResponseModel.url2 = activateResponseModel.url2.replaceAll("mpos.acquirer", "mposbank.acquirer");
                        activateResponseModel.url3 = activateResponseModel.url3.replaceAll("mpos.acquirer", "mposbank.acquirer");
                        activateResponseModel.url4 = activateResponseModel.url4.replaceAll("mpos.acquirer", "mposbank.acquirer");
                        activateResponseModel.url5 = activateResponseModel.url5.replaceAll("mpos.acquirer", "mposbank.acquirer");
                        activateResponseModel.url6 = activateResponseModel.url6.replaceAll("mpos.acquirer", "mposbank.acquirer");
                        // Uses the same guard as the url7 assignment, so url7 is rewritten only
                        // when it was read from this reply.
                        if (result.length > 12) {
                            activateResponseModel.url7 = activateResponseModel.url7.replaceAll("ims.posvendor", "mpos.posvendor");
                            activateResponseModel.url7 = activateResponseModel.url7.replaceAll("mpos.acquirer", "mposbank.acquirer");
                        }
                        // Params 13 to 24 come from the fields with the same index, trimmed. Any
                        // exception during these reads is ignored, and the params already assigned
                        // keep their values.
                        if (result.length > 23) {
                            try {
                                activateResponseModel.param13 = result[13].trim();
                                activateResponseModel.param14 = result[14].trim();
                                activateResponseModel.param15 = result[15].trim();
                                activateResponseModel.param16 = result[16].trim();
                                activateResponseModel.param17 = result[17].trim();
                                activateResponseModel.param18 = result[18].trim();
                                activateResponseModel.param19 = result[19].trim();
                                activateResponseModel.param20 = result[20].trim();
                                activateResponseModel.param21 = result[21].trim();
                                activateResponseModel.param22 = result[22].trim();
                                activateResponseModel.param23 = result[23].trim();
                                activateResponseModel.param24 = result[24].trim();
                            } catch (Exception ex) {
                            }
                        }
                        // Field 3 is stored untrimmed. Status 160 is set only after every other
                        // field has been read.
                        activateResponseModel.param3 = result[3];
                        activateResponseModel.termId = termId;
                        activateResponseModel.slot = slot;
                        activateResponseModel.status = 160;
                    } else if ("10".equals(code)) {
                        activateResponseModel.status = 161;
                    }
                } else {
                    // With 2 or fewer fields, only a first field of 10 is recognised and moves
                    // status to 161; anything else leaves 162.
                    try {
                        if ("10".equals(result[0].trim())) {
                            activateResponseModel.status = 161;
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            }
            return activateResponseModel;
        }
    }

}
