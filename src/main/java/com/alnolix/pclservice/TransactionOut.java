/*
 * Holds a fixed-width transaction result record as public byte arrays and carries it between
 * Android processes as a Parcelable. Init allocates each array at its width, and getLength adds
 * those widths, which come to 512 bytes. writeToParcel and readFromParcel move the arrays in one
 * shared order. The Parcel constructor used by CREATOR runs Init first, so readFromParcel has
 * arrays of the right sizes to fill. The getters decode single fields as strings with the platform
 * default charset.
 */
package com.alnolix.pclservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Class containing a transaction informations received from the CB-PCLinK terminal.
 */
public final class TransactionOut implements Parcelable
{
    // Sizes
    private static final int                                              ERROR_CODE_SIZE          =  4;
    private static final int                                              END_DATE_VALIDITY_SIZE   =  4;
    private static final int                                              CTRL_CHEQUE_SIZE         =  1;
    private static final int                                              AMOUNT_SIZE              = 12;
    private static final int                                              CURRENCY_CODE_SIZE       =  3;
    private static final int                                              TERM_NUM_SIZE            =  8;
    private static final int                                              PAN_SIZE                 = 19;

    /**
     * These three are declared first, but writeToParcel, readFromParcel and getLength place them
     * further down; only the parcel order matters on the wire, not declaration order.
     */
    public byte[] cAxis;
    public byte[] cPisteK;
    public byte[] cDepassPuce;

    public byte[] cAmount;
    public byte[] cCurrencyCode;
    public byte[] cAmount2;
    public byte[] cCurrencyCode2;
    public byte[] cReponseCode;
    public byte[] cC3Error;
    public byte[] cTicketAvailable;
    public byte[] cPan;
    public byte[] cNumAuto;
    public  byte[] cSignatureDemande;
    public byte[] cNumTerm;
    public byte[] cTypeMedia;
    public byte[] cIso2;
    public byte[] cCmc7;
    public byte[] cCardType;
    public byte[] cSSCarte;
    public byte[] cTimeLoc;
    public byte[] cCardEndValidityDate;
    public byte[] cCodeService;
    public byte[] cTypeForcage;
    public byte[] cTenderIdent;
    public byte[] cCertificateVA;
    public byte[] cDateTrns;
    public byte[] cHeureTrns;
    public byte[] cIncidentCam;
    public byte[] cCondSaisie;
    public byte[] cOptionChoisie;
    public byte[] cOptionLibelle;
    public byte[] cNumContexte;
    public byte[] cCodeRejet;
    public byte[] cCAI_Emetteur;
    public byte[] cCAI_Auto;
    public byte[] cTrnsNum;
    public byte[] cNumFile;
    public byte[] cUserData1;
    public byte[] cUserData2;
    public byte[] cNumDossier;
    public byte[] cTypeFacture;

    public byte[] cNumFileV5;
    public byte[] FFU;

    /**
     * Gives a record whose arrays hold only zero bytes at their fixed widths, ready for callers to
     * write into the public fields.
     */
    public TransactionOut()
    {
        Init();
    }

    /**
     * Init must run before readFromParcel, because reading copies into arrays that already exist
     * rather than creating them.
     */
    private TransactionOut(Parcel in)
    {
        Init();
        readFromParcel(in);
    }

    /**
     * Every width set here is part of the parcel layout, so the writing and reading sides must
     * agree on each one.
     */
    private void Init()
    {
        // Initialize sizes
        cAmount = new byte[AMOUNT_SIZE];
        cCurrencyCode = new byte[CURRENCY_CODE_SIZE];
        cAmount2 = new byte[AMOUNT_SIZE];
        cCurrencyCode2 = new byte[CURRENCY_CODE_SIZE];

        // Widths without a named constant are written inline; changing any of them changes both
        // getLength and the parcel layout.
        cReponseCode =  new byte[4];
        cC3Error =  new byte[4];
        cTicketAvailable =  new byte[1];
        cPan =  new byte[PAN_SIZE];
        cNumAuto =  new byte[9];
        cSignatureDemande =  new byte[1];
        cNumTerm =  new byte[TERM_NUM_SIZE];
        cTypeMedia =  new byte[1];
        // This field is 38 bytes, while TransactionIn allocates its track field with two extra
        // bytes; the two records are sized independently.
        cIso2 =  new byte[38];
        cCmc7 =  new byte[35];
        cCardType =  new byte[1];
        cSSCarte =  new byte[1];
        cTimeLoc =  new byte[6];
        cCardEndValidityDate =  new byte[END_DATE_VALIDITY_SIZE];
        cCodeService =  new byte[3];
        cTypeForcage =  new byte[1];
        cTenderIdent =  new byte[2];
        cCertificateVA =  new byte[13];
        cDateTrns =  new byte[6];
        cHeureTrns =  new byte[6];
        cPisteK =  new byte[1];
        cDepassPuce =  new byte[1];
        cIncidentCam =  new byte[3];
        cCondSaisie =  new byte[3];
        cOptionChoisie =  new byte[8];
        cOptionLibelle =  new byte[16];
        cNumContexte =  new byte[8];
        cCodeRejet =  new byte[36];
        cCAI_Emetteur =  new byte[28];
        cCAI_Auto =  new byte[52];

        cTrnsNum =  new byte[4];
        cNumFile =  new byte[2];

        cUserData1 =  new byte[32];
        cUserData2 =  new byte[32];

        cNumDossier =  new byte[12];
        cTypeFacture =  new byte[1];
        cAxis =  new byte[1];

        cNumFileV5 =  new byte[6];
        FFU =  new byte[73];

        // New Java arrays start zeroed, so these writes and the FFU fill leave every field as 0x00
        // bytes. A getter on an untouched field therefore returns NUL characters, not spaces as in
        // TransactionIn.
        cAmount[0] = 0x00;
        cNumAuto[0] = 0x00;
        cCardEndValidityDate[0] = 0x00;
        cCmc7[0] = 0x00;
        cIso2[0] = 0x00;
        cPan[0] = 0x00;
        cCurrencyCode[0] = 0x00;
        cC3Error[0] = 0x00;
        cNumTerm[0] = 0x00;

        cUserData1[0] = 0x00;

        Arrays.fill(FFU, (byte)0x00);
    }

    /**
     * Adds the field widths instead of storing a constant, so the total follows any change to
     * Init. With the current widths it returns 512: the first four fields give 12 + 3 + 12 + 3 =
     * 30, and the rest add 482.
     */
    public int getLength()
    {
        return ( cAmount.length +
                 cCurrencyCode.length +cAmount2.length+
                 cCurrencyCode2.length +cReponseCode.length+
                 cC3Error.length +cTicketAvailable.length+
                 cPan.length +cNumAuto.length+
                 cSignatureDemande.length +cNumTerm.length +
                 cTypeMedia.length +cIso2.length+
                 cCmc7.length +cCardType.length+
                 cSSCarte.length +cTimeLoc.length+
                 cCardEndValidityDate.length +cCodeService.length+
                 cTypeForcage.length +cTenderIdent.length+
                 cCertificateVA.length +cDateTrns.length+
                 cHeureTrns.length +cPisteK.length+
                 cDepassPuce.length +cIncidentCam.length+
                 cCondSaisie.length +cOptionChoisie.length+
                 cOptionLibelle.length +cNumContexte.length+
                 cCodeRejet.length +cCAI_Emetteur.length+
                 cCAI_Auto.length +cTrnsNum.length+
                 cNumFile.length +cUserData1.length+
                 cUserData2.length +cNumDossier.length+
                 cTypeFacture.length +cAxis.length+
                 cNumFileV5.length +FFU.length);
    }

    /**
     * Decodes the whole array with the platform default charset and does no trimming, so the
     * string is as long as the field, for example four characters for cC3Error.
     */
    private String getData(byte byteArray[])
    {
        return new String(byteArray);
    }

    /**
     * Zero means the parcel carries no file descriptors, only byte arrays.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Returns the amount to authorize.
     * @return The amount to authorize.
     */
    public String getAmount()
    {
        return getData(cAmount);
    }

    /**
     * Returns the error code if last call has gone wrong.
     * @return The error code.
     * @see ErrorCode
     */
    public String getC3Error()
    {
        // Compare this with ErrorCode.SUCCESS.toString(), which is "0000"; both are four
        // characters, matching the width of cC3Error.
        return getData(cC3Error);
    }

    /**
     * Returns the currency code of this transaction.
     * @return The currency code.
     */
    public String getCurrencyCode()
    {
        return getData(cCurrencyCode);
    }

    /**
     * Returns the 73-byte trailing block as a string; it stays NUL-filled unless a parcel or a
     * caller writes into the public array.
     */
    public String getFFU()
    {
        return getData(FFU);
    }

    /**
     * Returns all eight bytes of cNumTerm, padding included.
     */
    public String getTerminalNumber()
    {
        return getData(cNumTerm);
    }

    /**
     * Gets the user data returned with this transaction.
     * <p>ANS : current field length  32 — fixed </p>
     * @return The user data of this transaction.
     */
    public String getUserData()
    {
        return getData(cUserData1);
    }

    /**
     * Reads all fields from the parcel, in the order written by writeToParcel.
     */
    public void readFromParcel(Parcel in)
    {
        // Parcel.readByteArray throws if the stored length differs from the target array, so each
        // field must keep its Init width. Reordering these lines without doing the same in
        // writeToParcel shifts every later field.
        in.readByteArray(cAmount);
        in.readByteArray(cCurrencyCode);
        in.readByteArray(cAmount2);
        in.readByteArray(cCurrencyCode2);
        in.readByteArray(cReponseCode);
        in.readByteArray(cC3Error);
        in.readByteArray(cTicketAvailable);
        in.readByteArray(cPan);
        in.readByteArray(cNumAuto);
        in.readByteArray(cSignatureDemande);
        in.readByteArray(cNumTerm);
        in.readByteArray(cTypeMedia);
        in.readByteArray(cIso2);
        in.readByteArray(cCmc7);
        in.readByteArray(cCardType);
        in.readByteArray(cSSCarte);
        in.readByteArray(cTimeLoc);
        in.readByteArray(cCardEndValidityDate);
        in.readByteArray(cCodeService);
        in.readByteArray(cTypeForcage);
        in.readByteArray(cTenderIdent);
        in.readByteArray(cCertificateVA);
        in.readByteArray(cDateTrns);
        in.readByteArray(cHeureTrns);
        in.readByteArray(cPisteK);
        in.readByteArray(cDepassPuce);
        in.readByteArray(cIncidentCam);
        in.readByteArray(cCondSaisie);
        in.readByteArray(cOptionChoisie);
        in.readByteArray(cOptionLibelle);
        in.readByteArray(cNumContexte);
        in.readByteArray(cCodeRejet);
        in.readByteArray(cCAI_Emetteur);
        in.readByteArray(cCAI_Auto);
        in.readByteArray(cTrnsNum);
        in.readByteArray(cNumFile);
        in.readByteArray(cUserData1);
        in.readByteArray(cUserData2);
        in.readByteArray(cNumDossier);
        in.readByteArray(cTypeFacture);
        in.readByteArray(cAxis);

        in.readByteArray(cNumFileV5);
        in.readByteArray(FFU);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each array is written with its length. The parcel holds no field names, so this list
        // must stay in the same order as readFromParcel.
        out.writeByteArray(cAmount);
        out.writeByteArray(cCurrencyCode);
        out.writeByteArray(cAmount2);
        out.writeByteArray(cCurrencyCode2);
        out.writeByteArray(cReponseCode);
        out.writeByteArray(cC3Error);
        out.writeByteArray(cTicketAvailable);
        out.writeByteArray(cPan);
        out.writeByteArray(cNumAuto);
        out.writeByteArray(cSignatureDemande);
        out.writeByteArray(cNumTerm);
        out.writeByteArray(cTypeMedia);
        out.writeByteArray(cIso2);
        out.writeByteArray(cCmc7);
        out.writeByteArray(cCardType);
        out.writeByteArray(cSSCarte);
        out.writeByteArray(cTimeLoc);
        out.writeByteArray(cCardEndValidityDate);
        out.writeByteArray(cCodeService);
        out.writeByteArray(cTypeForcage);
        out.writeByteArray(cTenderIdent);
        out.writeByteArray(cCertificateVA);
        out.writeByteArray(cDateTrns);
        out.writeByteArray(cHeureTrns);
        out.writeByteArray(cPisteK);
        out.writeByteArray(cDepassPuce);
        out.writeByteArray(cIncidentCam);
        out.writeByteArray(cCondSaisie);
        out.writeByteArray(cOptionChoisie);
        out.writeByteArray(cOptionLibelle);
        out.writeByteArray(cNumContexte);
        out.writeByteArray(cCodeRejet);
        out.writeByteArray(cCAI_Emetteur);
        out.writeByteArray(cCAI_Auto);
        out.writeByteArray(cTrnsNum);
        out.writeByteArray(cNumFile);
        out.writeByteArray(cUserData1);
        out.writeByteArray(cUserData2);
        out.writeByteArray(cNumDossier);
        out.writeByteArray(cTypeFacture);
        out.writeByteArray(cAxis);

        out.writeByteArray(cNumFileV5);
        out.writeByteArray(FFU);
    }

    /**
     * This enum handles the transaction result provided by the terminal.
     * @see TransactionOut#getC3Error()
     */
    public static enum ErrorCode
    {
        /** Transaction accepted */
        SUCCESS ( "0000" ),
        /** Error during transaction */
        ERROR ( "0001" );

        /**
         * Holds the four-character code that toString returns, so a constant can be compared with
         * the string from getC3Error().
         */
        private String str = "";

        private ErrorCode( String str )
        {
            this.str = str;
        }

        @Override
        public String toString()
        {
            return str;
        }
    };

    /**
     * Android looks up this public static field by name to rebuild instances. createFromParcel
     * goes through the private constructor, which allocates every field before reading it, and
     * newArray only sizes an empty array.
     */
    public static final Parcelable.Creator<TransactionOut> CREATOR = new Parcelable.Creator<TransactionOut>() {
        public TransactionOut createFromParcel(Parcel in) {
            return new TransactionOut(in);
        }

        public TransactionOut[] newArray(int size) {
            return new TransactionOut[size];
        }
    };
}
