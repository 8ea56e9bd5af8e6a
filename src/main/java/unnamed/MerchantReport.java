/*
 * Parses a back-end report reply into per-transaction items and per-acquirer totals held in this
 * object's lists. parseResponse checks the two-character result code, cuts out the XML body and
 * hands a pull parser to readDocument. readDocument dispatches each top-level section to
 * readParameters, readTransactions or readTotals, and skips any other element with skipElement.
 * Each section reader consumes events up to its own closing tag and uses readText for leaf values,
 * so readDocument resumes right after that section. termId and merchantMail are overwritten from
 * the parameters section, and termId is copied into every transaction built afterwards.
 */
package unnamed;

import android.util.Xml;

import com.alnolix.generica.util.App;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MerchantReport {

    public String termId;
    public String merchantMail;

    public ArrayList<ReportItem> transactions = new ArrayList<ReportItem>();
    public ArrayList<AcquirerTotal> totals = new ArrayList<AcquirerTotal>();

    /**
     * Shared instance returned by getInstance and created lazily on the first call.
     */
    public static MerchantReport instance = null;

    public MerchantReport(String termId){
        App.getInstance();
        this.termId = termId;
    }

    /**
     * Only the first call's termId reaches the constructor; later calls return the existing object
     * unchanged, whatever termId they pass.
     */
    public static MerchantReport getInstance(String termId){
        if(instance == null)
            instance = new MerchantReport(termId);
        return instance;
    }

    public String getMerchantMail() {
        return merchantMail;
    }

    public ArrayList<ReportItem> getTransactions() {
        return transactions;
    }

    public ArrayList<AcquirerTotal> getTotals() {
        return totals;
    }

    public void parseResponse(String response) throws Exception {

        // Both lists are emptied before the result code is checked, so a rejected response leaves
        // them empty rather than holding the previous report.
        totals.clear();
        transactions.clear();

        // Se response code č OK
        if("11".equals(response.substring(0, 2))) {

            // Drops the first three characters and everything from the first ",END" on, so
            // "11|<x/>,END" leaves "<x/>"; if ",END" is absent, indexOf returns -1 and substring
            // throws.
            response = response.substring(3, response.indexOf(",END"));

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(response));
            // Moves to the root start tag, which readDocument then requires to be document_class.
            parser.nextTag();

            readDocument(parser);
        }
        // altrimenti errore
        else {
            throw new Exception("Esito negativo dal be.");
        }
    }

    public final void readParameters(XmlPullParser parser) throws IOException, XmlPullParserException{
        String id, value;

        // Loops until the closing parameters tag, inspecting only start tags and reading each one
        // through its id and value attributes.
        while (parser.next() != XmlPullParser.END_TAG || !parser.getName().equals("parameters")) {
            if(parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            id = parser.getAttributeValue("", "id");

            if(id.equals("Termid"))
                termId = parser.getAttributeValue("", "value");
            else if(id.equals("CodiceRicerca"))
                value = parser.getAttributeValue("", "value");
            else if(id.equals("mailmerchant"))
                merchantMail = parser.getAttributeValue("", "value");
        }
    }

    public final void readTransactions(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, "", "transactions");

        String idOp = null, acquirer = null, amount = null, timestamp = null;
        String cardType = null, autorNumber = null, opNumber = null, firma = null;
        String pan = null, outcome = null, type = null;

        // Fields are gathered from child elements, and a ReportItem is emitted at each closing
        // Transaction tag until the closing transactions tag ends the loop; termId is read from
        // the field at that moment, so it reflects the parameters section only if that section
        // came first.
        while (parser.next() != XmlPullParser.END_TAG || !parser.getName().equals("transactions")) {

            if(parser.getEventType() == XmlPullParser.END_TAG) {
                if(parser.getName().equals("Transaction")) {

                    transactions.add(new ReportItem(timestamp, outcome, amount, idOp, acquirer, type,
                            pan, firma, opNumber, autorNumber, termId, cardType));

                    // Every field is reset, so a transaction whose element omits one does not
                    // take the previous transaction's value.
                    idOp = null; acquirer = null; amount = null; timestamp = null;
                    outcome = null; type = null; pan = null; firma = null; opNumber = null;
                    autorNumber = null; cardType = null;
                }
                continue;
            }

            String name = parser.getName();
            // Text events, such as whitespace between tags, have no name and are skipped.
            if (name == null)
                continue;

            if(name.equals("Data-ora"))
                timestamp = readText(parser);
            else if(name.equals("Esito"))
                outcome = readText(parser);
            else if(name.equals("Importo"))
                amount = readText(parser);
            else if(name.equals("idOp"))
                idOp = readText(parser);
            else if(name.equals("Acquirer"))
                acquirer = readText(parser);
            else if(name.equals("Operazione"))
                type = readText(parser);
            else if(name.equals("PAN"))
                pan = readText(parser);
            else if(name.equals("Firma"))
                firma = readText(parser);
            else if(name.equals("OpNumber"))
                opNumber = readText(parser);
            else if(name.equals("AutNumber"))
                autorNumber = readText(parser);
            else if(name.equals("CardType"))
               cardType = readText(parser);
        }
    }

    /**
     * Returns the element's text and leaves the parser on the element's end tag; an empty element
     * yields "" with the parser already on its end tag, so in both cases the caller's next() moves
     * past the element.
     */
    public final String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    public final void readTotals(XmlPullParser parser) throws IOException, XmlPullParserException{

        parser.require(XmlPullParser.START_TAG, "", "totals");

        String tot = null, acquirer = null;

        // Same pattern as readTransactions: acquirer and tot are collected until a closing total
        // tag, which adds one AcquirerTotal and resets both to null.
        while (parser.next() != XmlPullParser.END_TAG || !parser.getName().equals("totals")) {

            if(parser.getEventType() == XmlPullParser.END_TAG) {
                if(parser.getName().equals("total")) {
                    totals.add(new AcquirerTotal(acquirer, tot));
                    tot = null;
                    acquirer = null;
                }
                continue;
            }

            String name = parser.getName();

            if (name == null)
                continue;

            if(name.equals("Acquirer"))
                acquirer = readText(parser);
            else if(name.equals("tot"))
                tot = readText(parser);
        }
    }

    public final void readDocument(XmlPullParser parser) throws IOException, XmlPullParserException{
        parser.require(XmlPullParser.START_TAG, "", "document_class");

        // Runs to the end of the document; each section reader returns on its own closing tag, so
        // the next pass starts after that section.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if(parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();

            if (name.equals("parameters")) {
                readParameters(parser);
            } else if (name.equals("transactions")) {
                readTransactions(parser);
            } else if (name.equals("totals")) {
                readTotals(parser);
            } else
                skipElement(parser);
        }
    }

    /*
    Skip tags we don't care about
     */
    public final void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG)
            throw new IllegalStateException();

        // Counts nesting from the start tag that is already current; for example, <a><b/></a> goes
        // 1, 2, 1, 0 and stops on a's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;

                case XmlPullParser.START_TAG:
                    depth++;
            }
        }
    }
}
