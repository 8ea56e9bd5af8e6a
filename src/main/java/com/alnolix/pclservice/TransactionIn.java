package com.alnolix.pclservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Class containing transactions parameters.
 */
public final class TransactionIn implements Parcelable
{
	// Field sizes
	private static final int CTRL_CHEQUE_SIZE = 1;
	/**
	 * The same 4-byte size serves both validity dates in Init, start and end.
	 */
	private static final int END_DATE_VALIDITY_SIZE = 4;
	private static final int ERROR_CODE_SIZE = 4;
	private static final int CURRENCY_CODE_SIZE = 3;
	private static final int AMOUNT_SIZE = 12;
	private static final int OPERATION_SIZE = 1;
	private static final int TERM_NUM_SIZE = 8;
	private static final int PAN_SIZE = 19;
	private static final int ISO2_SIZE = 38;
	private static final int AUTHORIZATION_TYPE_SIZE = 1;
	private static final int AUTHORIZATION_NUM_SIZE = 9;
	private static final int CMC7_SIZE = 35;
	private static final int USER_DATA_SIZE = 32;

	/**
	 * ASCII space. Init pads every field with it, so an unset field reads back as blanks, not
	 * zeros.
	 */
	private static final byte EMPTY_CHARACTER_CODE = 0x20;


	/**
	 * This enum handles the type of the authorization.
	 * 
	 * @see TransactionIn#setAuthorizationType(String)
	 * @see TransactionIn#getAuthorizationType()
	 */
	public static enum AuthorizationType
	{
		/**
		 * Authorization is forced in the terminal
		 */
		AUTHORIZATION_FORCED("1"),
		/**
		 * Authorization is not forced in the terminal
		 */
		AUTHORIZATION_NOT_FORCED("2");

		/**
		 * The enum's string is the exact code the setters expect, e.g.
		 * setAuthorizationType(AuthorizationType.AUTHORIZATION_FORCED.toString()) stores "1".
		 */
		private String str = "";

		private AuthorizationType(String str)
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
	 * Android needs this public static CREATOR field to rebuild the object from a Parcel. It goes
	 * through the private constructor, so fields are allocated before they are read.
	 */
	public static final Parcelable.Creator<TransactionIn> CREATOR = new Parcelable.Creator<TransactionIn>()
	{
		public TransactionIn createFromParcel(Parcel in)
		{
			return new TransactionIn(in);
		}

		public TransactionIn[] newArray(int size)
		{
			return new TransactionIn[size];
		}
	};
	/**
	 * This enum handles the type of the check.
	 * 
	 * @see TransactionIn#setCtrlCheque(String)
	 * @see TransactionIn#getCtrlCheque()
	 */
	public static enum CheckControl
	{
		/**
		 * A FNCI check authorization will be done
		 */
		CHECK_CONTROL_FNCI("1"),
		/**
		 * A Giro check authorization will be done
		 */
		CHECK_CONTROL_GUARANTEE("2");

		/**
		 * This code is written into the 1-byte cCtrlCheque field through setCtrlCheque.
		 */
		private String str = "";

		private CheckControl(String str)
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
	 * This enum handles the type of the operation requested to the terminal.
	 * 
	 * @see TransactionIn#setOperation(String)
	 * @see TransactionIn#getOperation()
	 */
	public static enum OperationType
	{
		/**
		 * Request a debit operation only.
		 */
		OPERATION_DEBIT("C"),
		/**
		 * Request a credit operation only.
		 */
		OPERATION_CREDIT("D"),
		/**
		 * Cancel an already done transaction.
		 */
		OPERATION_CANCEL("J"),
		/**
		 * Duplicate a previously done transaction.
		 */
		OPERATION_DUPLICATE("K");

		/**
		 * Each code is one character, matching OPERATION_SIZE, so toString() always passes the
		 * length check in setOperation.
		 */
		private String str = "";

		private OperationType(String str)
		{
			this.str = str;
		}

		@Override
		public String toString()
		{
			return str;
		}
	};
	public byte[] cAmount;

	// Field Amount @dimension 12 type N BCD decimal data to be authorized, that is to say total amount
	public byte[] cCtrlCheque;

	// Field CtrlCheque @dimension 1 type N BCD Check control
	// 1 = FNCI
	// 2 = Guarantee (Giro)
	public byte[] cCurrencyCode;

	// Field CurrencyCode @dimension 3 type N BCD Currency code in ISO
	public byte[] cAmount2;

	// Field Amount 2 @dimension 12 type N BCD Amount to be authorized in the currency paid out
	public byte[] cCurrencyCode2;

	// Field CurrencyCode 2 @dimension 3 type N BCD Currency code of Amount 2
	public byte[] cOperation;

	// Field Operation @dimension 1 type AN Operation code
	// 'C' => Debit
	// 'D' => Credit
	// 'J' => Cancellation
	// 'K' => Duplicate
	public byte[] cTenderType;

	// Field TenderType @dimension 2 type N BCD Media type
	public byte[] cReaderType;

	// Field ReaderType @dimension 2 type N BCD Card reader location
	public byte[] cCustomerPresent;

	// Field CustomerPresent @dimension 1 type N BCD Customer present
	public byte[] cTermNum;

	// Field TermNum @dimension 8 type AN Third-party terminal number
	public byte[] cCashNum;

	// Field CashNum @dimension 8 type AN Operator number
	public byte[] cTrnsNum;

	// Field TrnsNum @dimension 4 type AN Transaction number of the third-party terminal
	public byte[] cPan;

	// Field Pan @dimension 19 type N Primary Account Number (card number)
	public byte[] cCryptoVAD;

	// Field CryptoVAD @dimension 3 type N BCD Crypto variable
	public byte[] cDateInitValidite;

	// Field DateInitValidite @dimension 4 type N BCD Start date of validity in MMYY format
	public byte[] cDateFinValidite;

	// Field DateFinValidite @dimension 4 type N BCD End date of validity in MMYY format
	public byte[] cIso2;

	// Field Iso2 @dimension 40 type ANS Data read from magnetic track 2
	public byte[] cAutoType;

	// Field AuthorizationType @dimension 1 type N BCD Authorization type
	// = 1 : Forced
	// = 2 : Not forced
	public byte[] cNumContexte;

	// Field NumContexte @dimension 8 type AN Identification number of the returned pre-authorization context
	public byte[] cNumAuto;

	// Field NumAuto @dimension 9 type AN Authorization number
	public byte[] cIdentCheque;

	// Field IdentCheque @dimension 1 type AN Check identification code
	public byte[] cCmc7;

	// Field Cmc7 @dimension 35 type ANS CMC7 line
	public byte[] cUserData1;

	// Field UserData @dimension 32 type ANS User data
	public byte[] cUserData2;
	// Field UserData 2 @dimension 32 Reserved
	public byte[] cOption;

	// Field Option @dimension 8 type AN Option code
	public byte[] cTutorialMode;

	// Field TutorialMode @dimension 1 type N BCD Tutorial mode
	public byte[] cNumTicket;

	// Field NumTicket @dimension 8 type N BCD Receipt number to be assigned
	public byte[] cNumDossier;

	// Field NumDossier @dimension 12 type N BCD Invoice number
	public byte[] cTypeFacture;
	/**
	 * Spare bytes at the end of the block. They keep getLength and the parcel layout at their
	 * fixed total, so they must be written and read like any other field.
	 */
	public byte[] FFU;

	public TransactionIn()
	{
		Init();
	}

	/**
	 * Init must run first. readFromParcel fills the existing arrays in place and relies on their
	 * lengths.
	 */
	private TransactionIn(Parcel in)
	{
		Init();
		readFromParcel(in);

	}

	/**
	 * Right-aligns writeVal in data and pads the left with ASCII '0'. For a 12-byte field, "1500"
	 * becomes "000000001500". An empty string leaves the field all '0'. The caller must check
	 * first that writeVal is no longer than data.
	 */
	private void FillWithZero(byte[] data, String writeVal)
	{
		// Encoding uses the platform default charset, and getData decodes with the same default.
		byte writeByteVal[] = writeVal.getBytes(Charset.defaultCharset());
		for (int i = 0; i < data.length; i++)
		{
			// Every byte is reset, so a shorter value never leaves digits from an earlier, longer
			// one.
			data[i] = 0x30;
		}
		// The start index is data.length less the encoded length. It stays in range only because
		// setData rejects longer values first.
		for (int i = data.length - writeByteVal.length; i < data.length; i++)
		{
			data[i] = writeByteVal[i - data.length + writeByteVal.length];
		}
	}

	/**
	 * Allocates all fields and fills them with spaces.
	 */
	private void Init()

	{
		// The allocated lengths set the byte layout sent in the parcel and summed by getLength.
		// Changing any of them changes the total and must match the reader on the other side.
		cAmount = new byte[AMOUNT_SIZE];
		cCurrencyCode = new byte[CURRENCY_CODE_SIZE];
		cAmount2 = new byte[AMOUNT_SIZE];
		cCurrencyCode2 = new byte[CURRENCY_CODE_SIZE];
		cOperation = new byte[OPERATION_SIZE];
		// Two bytes, matching the documented dimension of 2.
		cTenderType = new byte[1 + 1];
		cReaderType = new byte[1 + 1];
		cCustomerPresent = new byte[1];
		cTermNum = new byte[TERM_NUM_SIZE];
		cCashNum = new byte[TERM_NUM_SIZE];
		cTrnsNum = new byte[4];
		cPan = new byte[PAN_SIZE];
		cCryptoVAD = new byte[3];
		cDateInitValidite = new byte[END_DATE_VALIDITY_SIZE];
		cDateFinValidite = new byte[END_DATE_VALIDITY_SIZE];
		// ISO2_SIZE + 2 gives 40 bytes, the documented dimension for track-2 data. TransactionOut
		// uses 38 for its track-2 field.
		cIso2 = new byte[ISO2_SIZE + 2];
		cAutoType = new byte[AUTHORIZATION_TYPE_SIZE];
		cNumContexte = new byte[8];
		cNumAuto = new byte[AUTHORIZATION_NUM_SIZE];
		cCtrlCheque = new byte[CTRL_CHEQUE_SIZE];
		cIdentCheque = new byte[1];
		cCmc7 = new byte[CMC7_SIZE];
		cUserData1 = new byte[USER_DATA_SIZE];
		cUserData2 = new byte[USER_DATA_SIZE];
		cOption = new byte[8];
		cTutorialMode = new byte[1];
		cNumTicket = new byte[8];
		cNumDossier = new byte[12];
		cTypeFacture = new byte[1];
		// Sized so the whole block totals 384 bytes (see getLength).
		FFU = new byte[109];
		
		// Unset fields read back as spaces. A setter instead pads with '0', so one field can hold
		// either kind of filler.
		Arrays.fill(cAmount, EMPTY_CHARACTER_CODE);
		Arrays.fill(cCurrencyCode, EMPTY_CHARACTER_CODE);
		Arrays.fill(cAmount2, EMPTY_CHARACTER_CODE);
		Arrays.fill(cCurrencyCode2, EMPTY_CHARACTER_CODE);
		Arrays.fill(cOperation, EMPTY_CHARACTER_CODE);
		Arrays.fill(cTenderType, EMPTY_CHARACTER_CODE);
		Arrays.fill(cReaderType, EMPTY_CHARACTER_CODE);
		Arrays.fill(cCustomerPresent, EMPTY_CHARACTER_CODE);
		Arrays.fill(cTermNum, EMPTY_CHARACTER_CODE);
		Arrays.fill(cCashNum, EMPTY_CHARACTER_CODE);
		Arrays.fill(cTrnsNum, EMPTY_CHARACTER_CODE);
		Arrays.fill(cPan, EMPTY_CHARACTER_CODE);
		Arrays.fill(cCryptoVAD, EMPTY_CHARACTER_CODE);
		Arrays.fill(cDateInitValidite, EMPTY_CHARACTER_CODE);
		Arrays.fill(cDateFinValidite, EMPTY_CHARACTER_CODE);
		Arrays.fill(cIso2, EMPTY_CHARACTER_CODE);
		Arrays.fill(cAutoType, EMPTY_CHARACTER_CODE);
		Arrays.fill(cNumContexte, EMPTY_CHARACTER_CODE);
		Arrays.fill(cNumAuto, EMPTY_CHARACTER_CODE);
		Arrays.fill(cCtrlCheque, EMPTY_CHARACTER_CODE);
		Arrays.fill(cIdentCheque, EMPTY_CHARACTER_CODE);
		Arrays.fill(cCmc7, EMPTY_CHARACTER_CODE);
		Arrays.fill(cUserData1, EMPTY_CHARACTER_CODE);
		Arrays.fill(cUserData2, EMPTY_CHARACTER_CODE);
		Arrays.fill(cOption, EMPTY_CHARACTER_CODE);
		Arrays.fill(cTutorialMode, EMPTY_CHARACTER_CODE);
		Arrays.fill(cNumTicket, EMPTY_CHARACTER_CODE);
		Arrays.fill(cNumDossier, EMPTY_CHARACTER_CODE);
		Arrays.fill(cTypeFacture, EMPTY_CHARACTER_CODE);
		Arrays.fill(FFU, EMPTY_CHARACTER_CODE);   
	}

	private String getData(byte byteArray[])
	{
		// Decodes the full fixed width with the default charset, so padding spaces or '0' digits
		// stay in the result and are not trimmed.
		return new String(byteArray);
	}

	/**
	 * Returns false and leaves the field unchanged when data is longer than size. A null data
	 * throws NullPointerException. Shorter values are right-aligned and zero-padded by
	 * FillWithZero.
	 */
	private boolean setData(byte byteArray[], int size, String data)
	{
		if (data.getBytes(Charset.defaultCharset()).length > size)
			return false;
		FillWithZero(byteArray, data);

		return true;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Points to the amount to authorize (total = sum of all packets). ANS : current field length 12 — fixed.
	 * 
	 * @return The amount to authorize.
	 */
	public String getAmount()
	{
		// Returns all 12 bytes, including any left padding, e.g. "000000001500".
		return getData(cAmount);
	}

	/**
	 * Finds the type of transaction in.
	 * 
	 * @return The type of transaction.
	 */
	public String getAuthorizationType()
	{
		return getData(cAutoType);
	}

	/**
	 * Get the check control.
	 * 
	 * @return The check control code.
	 */
	public String getCtrlCheque()
	{
		return getData(cCtrlCheque);
	}

	/**
	 * Get the currency code of this transaction.
	 * 
	 * @return The currency code.
	 */
	public String getCurrencyCode()
	{
		return getData(cCurrencyCode);
	}

	/**
	 * Returns the data array size.
	 * 
	 * @return The size of the data.
	 */
	public int getLength()
	{
		// Sum all sizes
		return cAmount.length + cCurrencyCode.length + cAmount2.length + cCurrencyCode2.length + cOperation.length
				+ cTenderType.length + cReaderType.length + cCustomerPresent.length + cTermNum.length
				+ cCashNum.length + cTrnsNum.length + cPan.length + cCryptoVAD.length + cDateInitValidite.length
				+ cDateFinValidite.length + cIso2.length + cAutoType.length + cNumContexte.length + cNumAuto.length
				+ cCtrlCheque.length + cIdentCheque.length + cCmc7.length + cUserData1.length + cUserData2.length
				+ cOption.length + cTutorialMode.length + cNumTicket.length + cNumDossier.length + cTypeFacture.length
				+ FFU.length;
	}

	/**
	 * Get the type of operation.
	 * 
	 * @return The type of operation.
	 * @see OperationType
	 */
	public String getOperation()
	{
		return getData(cOperation);
	}

	/**
	 * Get the third-party terminal number. ANS : current field length 8 — fixed.
	 * 
	 * @return The used terminal number.
	 */
	public String getTermNum()
	{
		return getData(cTermNum);
	}

	/**
	 * Gets data saved by the merchant while making this transaction.
	 * <p>
	 * ANS : current field length 32 — fixed
	 * </p>
	 * 
	 * @return The user data saved in this transaction.
	 */
	public String getUserData1()
	{
		return getData(cUserData1);
	}

	/**
	 * Reads all fields from the parcel, in the order written by writeToParcel.
	 */
	public void readFromParcel(Parcel in)
	{
		// The order must match writeToParcel exactly. Each array is filled in place, so the
		// incoming length must equal the allocated one or Parcel.readByteArray throws.
		in.readByteArray(cAmount);
		in.readByteArray(cCurrencyCode);
		in.readByteArray(cAmount2);
		in.readByteArray(cCurrencyCode2);
		in.readByteArray(cOperation);
		in.readByteArray(cTenderType);
		in.readByteArray(cReaderType);
		in.readByteArray(cCustomerPresent);
		in.readByteArray(cTermNum);
		in.readByteArray(cCashNum);
		in.readByteArray(cTrnsNum);
		in.readByteArray(cPan);
		in.readByteArray(cCryptoVAD);
		in.readByteArray(cDateInitValidite);
		in.readByteArray(cDateFinValidite);
		in.readByteArray(cIso2);
		in.readByteArray(cAutoType);
		in.readByteArray(cNumContexte);
		in.readByteArray(cNumAuto);
		in.readByteArray(cCtrlCheque);
		in.readByteArray(cIdentCheque);
		in.readByteArray(cCmc7);
		in.readByteArray(cUserData1);
		in.readByteArray(cUserData2);
		in.readByteArray(cOption);
		in.readByteArray(cTutorialMode);
		in.readByteArray(cNumTicket);
		in.readByteArray(cNumDossier);
		in.readByteArray(cTypeFacture);
		in.readByteArray(FFU);
	}

	/**
	 * Points to the amount to authorize (total = sum of all packets). ANS : current field length 12 — fixed.
	 * 
	 * @param amount
	 *            The amount to authorize.
	 * @return true if data was set correctly.
	 */
	public boolean setAmount(String amount)
	{
		// An amount of up to 12 characters is accepted. A longer one returns false and keeps the
		// previous value.
		return setData(cAmount, AMOUNT_SIZE, amount);
	}

	/**
	 * Sets the type of transaction in. ANS : current field length 1 — fixed
	 * 
	 * @param authorizationType
	 *            The type of transaction.
	 * @return true if data was set correctly.
	 * @see AuthorizationType
	 */
	public boolean setAuthorizationType(String authorizationType)
	{
		// Only one character fits. Use an AuthorizationType code; "12" returns false.
		return setData(cAutoType, AUTHORIZATION_TYPE_SIZE, authorizationType);
	}

	/**
	 * Set the check control: 1 for fnci - 2 for guarantee.
	 * 
	 * @param ctrlCheque
	 *            The check control.
	 * @return true if data was set correctly.
	 */
	public boolean setCtrlCheque(String ctrlCheque)
	{
		return setData(cCtrlCheque, CTRL_CHEQUE_SIZE, ctrlCheque);
	}

	/**
	 * Set the currency code of this transaction.
	 * 
	 * @param currencyCode
	 *            The currency code to set.
	 * @return true if data was set correctly.
	 */
	public boolean setCurrencyCode(String currencyCode)
	{
		return setData(cCurrencyCode, CURRENCY_CODE_SIZE, currencyCode);
	}

	/**
	 * Set the operation to perform in the terminal.
	 * 
	 * @param operation
	 *            The operation to perform.
	 * @return true if data was set correctly.
	 * @see {@link OperationType}
	 */
	public boolean setOperation(String operation)
	{
		// Only one character fits. Use an OperationType code such as "C".
		return setData(cOperation, OPERATION_SIZE, operation);
	}

	/**
	 * Sets the third-party terminal number. ANS : current field length 8 — fixed
	 * 
	 * @param termNum
	 *            The used terminal number.
	 * @return true if data was set correctly.
	 */
	public boolean setTermNum(String termNum)
	{
		// Numeric-looking padding applies here too: "42" is stored as "00000042".
		return setData(cTermNum, TERM_NUM_SIZE, termNum);
	}

	/**
	 * Sets data that will be picked up during this transaction to be saved by the merchant.
	 * <p>
	 * ANS : current field length 32 — fixed
	 * </p>
	 * 
	 * @param userData
	 *            The user data to save in this transaction.
	 * @return true if data was set correctly.
	 */
	public boolean setUserData1(String userData)
	{
		// Up to 32 characters. Shorter data is left-padded with '0', not spaces.
		return setData(cUserData1, USER_DATA_SIZE, userData);
	}

	/**
	 * Writes all fields to the parcel, in the order read by readFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Each array is written with its length. The field order here is the wire order and must
		// match readFromParcel on both sides.
		out.writeByteArray(cAmount);
		out.writeByteArray(cCurrencyCode);
		out.writeByteArray(cAmount2);
		out.writeByteArray(cCurrencyCode2);
		out.writeByteArray(cOperation);
		out.writeByteArray(cTenderType);
		out.writeByteArray(cReaderType);
		out.writeByteArray(cCustomerPresent);
		out.writeByteArray(cTermNum);
		out.writeByteArray(cCashNum);
		out.writeByteArray(cTrnsNum);
		out.writeByteArray(cPan);
		out.writeByteArray(cCryptoVAD);
		out.writeByteArray(cDateInitValidite);
		out.writeByteArray(cDateFinValidite);
		out.writeByteArray(cIso2);
		out.writeByteArray(cAutoType);
		out.writeByteArray(cNumContexte);
		out.writeByteArray(cNumAuto);
		out.writeByteArray(cCtrlCheque);
		out.writeByteArray(cIdentCheque);
		out.writeByteArray(cCmc7);
		out.writeByteArray(cUserData1);
		out.writeByteArray(cUserData2);
		out.writeByteArray(cOption);
		out.writeByteArray(cTutorialMode);
		out.writeByteArray(cNumTicket);
		out.writeByteArray(cNumDossier);
		out.writeByteArray(cTypeFacture);
		out.writeByteArray(FFU);
	}
}
