/*
 * Builds an XML document from values kept in shared preferences. buildXml reads each field with an
 * empty-string default. It then writes a document_class root with one index element per field,
 * identified by id and value attributes, followed by the stored Ticket text inside a Lines
 * element. One static instance is kept: getInstance calls initialize, which creates it on first
 * use and otherwise only replaces its context, so reads use the latest context passed in.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class TicketXmlBuilder {

    public Context context;
    public static TicketXmlBuilder instance;

    public TicketXmlBuilder(Context context) {
        new HashMap<String, String>();
        this.context = context;
    }

    public static final TicketXmlBuilder getInstance(Context context) {
        initialize(context);
        return instance;
    }

    public static void initialize(Context context) {

        if (instance == null) {
            Logger.log("Ticket", "Try to create instance of DatInx ()");
            instance = new TicketXmlBuilder(context);
        } else {
            // Later calls never create a new instance; they only change the context buildXml reads
            // from.
            instance.context = context;
        }
    }

    /**
     * Reads every field from the preferences first and then writes them out. Stored values go
     * into the value attributes escaped, so a quote, ampersand or angle bracket stays text.
     */
    public String buildXml()
    {
        // Every read uses this one SharedPreferences object; a missing key yields "", which
        // becomes an empty value attribute.
        SharedPreferences prefs= PreferenceStore.getInstance(context).getPreferences();
        String Timestamp = prefs.getString("Timestamp","");
        String MerchantID =  prefs.getString("MerchantID","");
        String PartitaIVA =  prefs.getString("PartitaIVA","");
        String AcquirerID =  prefs.getString("AcquirerID","");
        String OperationNumber =  prefs.getString("OperationNumber","");
        String Termid =  prefs.getString("Termid","");
        String PAN =  prefs.getString("PAN","");
        String STAN =  prefs.getString("STAN","");
        String AuthorizationNumber =  prefs.getString("AuthorizationNumber","");
        // Commas and periods are removed, so a stored "1.234,56" becomes "123456"; other
        // characters stay.
        String strippedValue =  prefs.getString("gFze9u4YAF4TBbgh","").replace(",","").replace(".","");

        String CVM =  prefs.getString("CVM","");
        // Only a stored "3" maps to "1"; every other value, including a missing key, maps to "0".
        if(CVM.equals("3"))	CVM="1";
        else CVM="0";
        String ApplicationType = "C";
        String OperationType =  prefs.getString("OperationType","");
        String OperationResult =  prefs.getString("OperationResult","");
        // Read from the transType key but written under the id CardType.
        String CardType =  prefs.getString("transType","");
        String MailCardholder =  prefs.getString("MailCardholder","");
        String GpsLatitude =  prefs.getString("GpsLatitude","");
        String GpsLongitudine =  prefs.getString("GpsLongitudine","");
        String MemoMail =  prefs.getString("MemoMail","");
        String Facebook =  prefs.getString("Facebook","");
        String Twitter =  prefs.getString("Twitter","");
        String Barcode =  prefs.getString("Barcode","");
        String Mobile =  prefs.getString("Mobile","");
        String PreAuthCode =  prefs.getString("PreAuthCode","");
        String PreAuthAmount =  prefs.getString("PreAuthAmount","");
        String Currency =  prefs.getString("Currency","");
        String BIN =  prefs.getString("BIN","");
        String SmartModel =  prefs.getString("SmartModel","");
        String AppSwRelease =  prefs.getString("AppSwRelease","");
        String PosSwRelease =  prefs.getString("PosSwRelease","");
        String PosSn =  prefs.getString("PosSn","");
        String InfoAgg1 =  prefs.getString("InfoAgg1","");
        String InfoAgg2 =  prefs.getString("InfoAgg2","");
        String InfoAgg3 =  prefs.getString("InfoAgg3","");
        String InfoAgg4 =  prefs.getString("InfoAgg4","");
        String InfoAgg5 =  prefs.getString("InfoAgg5","");
        String InfoAgg6 =  prefs.getString("InfoAgg6","");
        String InfoAgg7 =  prefs.getString("InfoAgg7","");
        String InfoAgg8 =  prefs.getString("InfoAgg8","");
        String InfoAgg9 =  prefs.getString("InfoAgg9","");
        String InfoAgg10 =  prefs.getString("InfoAgg10","");
        String Ticket =  prefs.getString("Ticket","");
        // Append order fixes element order, so CVM, though read before ApplicationType, is written
        // after it.
        StringBuffer xml = new StringBuffer();
        // The header declares UTF-8 while the result is a Java String, so whoever writes it out
        // must encode it as UTF-8 for the header to hold.
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        xml.append("<document_class>\n");
        // Ids are literal text and must stay in step with whatever reads the document.
        xml.append("<index id=\"Timestamp\" value=\""+MailMessage.escapeAttribute(Timestamp)+"\"/>\n");
        xml.append("<index id=\"MerchantID\" value=\""+MailMessage.escapeAttribute(MerchantID)+"\"/>\n");
        xml.append("<index id=\"PartitaIVA\" value=\""+MailMessage.escapeAttribute(PartitaIVA)+"\"/>\n");
        xml.append("<index id=\"AcquirerID\" value=\""+MailMessage.escapeAttribute(AcquirerID)+"\"/>\n");
        xml.append("<index id=\"OperationNumber\" value=\""+MailMessage.escapeAttribute(OperationNumber)+"\"/>\n");
        xml.append("<index id=\"Termid\" value=\""+MailMessage.escapeAttribute(Termid)+"\"/>\n");
        xml.append("<index id=\"PAN\" value=\""+MailMessage.escapeAttribute(PAN)+"\"/>\n");
        xml.append("<index id=\"STAN\" value=\""+MailMessage.escapeAttribute(STAN)+"\"/>\n");
        xml.append("<index id=\"AuthorizationNumber\" value=\""+MailMessage.escapeAttribute(AuthorizationNumber)+"\"/>\n");
        // This value goes in directly, with only the earlier comma and period removal applied.
        xml.append("<index id=\"gFze9u4YAF4TBbgh\" value=\""+strippedValue+"\"/>\n");
        // ApplicationType and CVM come from a constant and the mapping above, so they only hold C,
        // 0 or 1.
        xml.append("<index id=\"ApplicationType\" value=\""+ApplicationType+"\"/>\n");
        xml.append("<index id=\"CVM\" value=\""+CVM+"\"/>\n");
        xml.append("<index id=\"OperationType\" value=\""+MailMessage.escapeAttribute(OperationType)+"\"/>\n");
        xml.append("<index id=\"OperationResult\" value=\""+MailMessage.escapeAttribute(OperationResult)+"\"/>\n");
        xml.append("<index id=\"CardType\" value=\""+MailMessage.escapeAttribute(CardType)+"\"/>\n");
        xml.append("<index id=\"MailCardholder\" value=\""+MailMessage.escapeAttribute(MailCardholder)+"\"/>\n");
        xml.append("<index id=\"GpsLatitude\" value=\""+MailMessage.escapeAttribute(GpsLatitude)+"\"/>\n");
        // The id keeps the GpsLongitudine spelling of its preference key.
        xml.append("<index id=\"GpsLongitudine\" value=\""+MailMessage.escapeAttribute(GpsLongitudine)+"\"/>\n");
        xml.append("<index id=\"MemoMail\" value=\""+MailMessage.escapeAttribute(MemoMail)+"\"/>\n");
        xml.append("<index id=\"Facebook\" value=\""+MailMessage.escapeAttribute(Facebook)+"\"/>\n"); //Facebook
        xml.append("<index id=\"Twitter\" value=\""+MailMessage.escapeAttribute(Twitter)+"\"/>\n"); //Twitter
        xml.append("<index id=\"Barcode\" value=\""+MailMessage.escapeAttribute(Barcode)+"\"/>\n"); //Barcode
        xml.append("<index id=\"Mobile\" value=\""+MailMessage.escapeAttribute(Mobile)+"\"/>\n"); //Mobile
        xml.append("<index id=\"PreAuthCode\" value=\""+MailMessage.escapeAttribute(PreAuthCode)+"\"/>\n"); //PreAuthCode
        xml.append("<index id=\"PreAuthAmount\" value=\""+MailMessage.escapeAttribute(PreAuthAmount)+"\"/>\n"); //PreAuthAmount
        xml.append("<index id=\"Currency\" value=\""+MailMessage.escapeAttribute(Currency)+"\"/>\n"); //Currency
        xml.append("<index id=\"BIN\" value=\""+MailMessage.escapeAttribute(BIN)+"\"/>\n"); //BIN
        xml.append("<index id=\"SmartModel\" value=\""+MailMessage.escapeAttribute(SmartModel)+"\"/>\n"); //SmartModel
        xml.append("<index id=\"AppSwRelease\" value=\""+MailMessage.escapeAttribute(AppSwRelease)+"\"/>\n"); //AppSwRelease
        xml.append("<index id=\"PosSwRelease\" value=\""+MailMessage.escapeAttribute(PosSwRelease)+"\"/>\n"); //PosSwRelease
        xml.append("<index id=\"PosSn\" value=\""+MailMessage.escapeAttribute(PosSn)+"\"/>\n"); //PosSn
        xml.append("<index id=\"InfoAgg1\" value=\""+MailMessage.escapeAttribute(InfoAgg1)+"\"/>\n");
        xml.append("<index id=\"InfoAgg2\" value=\""+MailMessage.escapeAttribute(InfoAgg2)+"\"/>\n");
        xml.append("<index id=\"InfoAgg3\" value=\""+MailMessage.escapeAttribute(InfoAgg3)+"\"/>\n");
        xml.append("<index id=\"InfoAgg4\" value=\""+MailMessage.escapeAttribute(InfoAgg4)+"\"/>\n");
        xml.append("<index id=\"InfoAgg5\" value=\""+MailMessage.escapeAttribute(InfoAgg5)+"\"/>\n");
        xml.append("<index id=\"InfoAgg6\" value=\""+MailMessage.escapeAttribute(InfoAgg6)+"\"/>\n");
        xml.append("<index id=\"InfoAgg7\" value=\""+MailMessage.escapeAttribute(InfoAgg7)+"\"/>\n");
        xml.append("<index id=\"InfoAgg8\" value=\""+MailMessage.escapeAttribute(InfoAgg8)+"\"/>\n");
        xml.append("<index id=\"InfoAgg9\" value=\""+MailMessage.escapeAttribute(InfoAgg9)+"\"/>\n");
        xml.append("<index id=\"InfoAgg10\" value=\""+MailMessage.escapeAttribute(InfoAgg10)+"\"/>\n");

        xml.append("<Lines>\n");
        // Ticket is appended as is, without escaping, so any markup it holds becomes part of the
        // document between the Lines tags.
        xml.append(Ticket);
        //chiudo
        xml.append("</Lines>\n");
        xml.append("</document_class>\n");
        return xml.toString();
    }

}
