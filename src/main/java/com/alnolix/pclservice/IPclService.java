/*
 * Declares the operations a service exposes over a connected terminal: connecting and
 * disconnecting, raw message exchange, barcode reader settings and scanning, printing, logo
 * storage, clock and time-zone access, TMS parameters, software update, transactions and callback
 * registration. Most methods return a boolean and hand data back through caller-allocated arrays
 * rather than return values, so callers allocate the result arrays before each call.
 */
package com.alnolix.pclservice;

import android.graphics.Bitmap;

public interface IPclService {

	int addDynamicBridge(int bridgeId, int type);
	
	int addDynamicBridgeLocal(int bridgeId, int type);
	
	/**
	 * stopPcl returns an int rather than the boolean used by connectPcl and disconnectPcl.
	 */
	int stopPcl();
	
	boolean getTerminalComponents(String file);

	boolean connectPcl();

	boolean disconnectPcl();

	/**
	 * Output message exchange; the int array is an out-parameter the implementation can fill,
	 * which a plain int argument could not do in Java.
	 */
	boolean sendMessage(byte[] message, int[] result);
				
	/**
	 * The content length is passed separately from the byte array, so the two are independent
	 * arguments the caller keeps in agreement.
	 */
	boolean storeLogo(String imageFileName, int imageType,
									  byte[] Imageontent, int Imageontent_sz, byte[] dlResult);

	/**
	 * Methods prefixed bcr configure or drive the barcode reader and report through their result
	 * array.
	 */
	boolean bcrSetBeep(int activeLowBeep, int beepFrequency, byte[] result);

	boolean bcrSetReaderMode(int readerMode, byte[] result);

	boolean bcrSetNonVolatileMode(final int nonVolatileMode, final byte[] result);
	boolean bcrSetLightingMode(final int lightingMode, final byte[] result);
	boolean bcrSetImagerMode(final int imageMode, final byte[] result);
	boolean bcrGetSettingsVersion(byte[] result);
	boolean bcrSetSettingsVersion(final byte[] settingsVersion, final byte[] result);
	boolean bcrGetFirmwareVersion(byte[] result);
	boolean bcrSoftReset(final byte[] result);
	boolean bcrEnableTrigger(final int triggerState, final byte[] result);
	boolean bcrStartScan(byte[] result);
	boolean bcrStopScan(byte[] result);
	boolean bcrEnableSymbologies(final int[] symbologies,
											   final int numSymbologies, final byte[] result);

	boolean bcrDisableSymbologies(final int[] symbologies,
														  final int numSymbologies, final byte[] result);
	String bcrSymbologyToText(final int symbology);
	boolean bcrSetGoodScanBeep(final int lowGoodScanBeep, final byte[] result);
	/**
	 * openBarcodeWithInactivityTo is the variant of openBarcode that also takes an inactivity
	 * time.
	 */
	boolean openBarcode(final byte[] result);
	boolean openBarcodeWithInactivityTo(final int inactivityTime, final byte[] result);
	boolean closeBarcode(byte[] result);
	boolean openPrinter(byte[] result);
	boolean openCashDrawer(byte[] result);
	boolean closePrinter(byte[] result);
	boolean printText(String Data, byte[] result);
	boolean printLogo(String LogoName, byte[] result);
	boolean doUpdate(final byte[] dlResult);

	/**
	 * Overload of doUpdate that also takes a long restart reason; both report through dlResult.
	 */
	boolean doUpdate(final long apRadioRestartReason,
								   final  byte[] dlResult);
	boolean getTerminalTime(final byte[] terminalTime);
	boolean getTerminalTimeZone(final byte[] terminalTimeZone);
	boolean setTerminalTime(final byte[] fainewdateTime);
	boolean setTerminalTimeZone(final byte[] fainewdateTime);
	boolean getLastInfo(final API_ID apiId, final byte[] lastInfo);
	boolean inputSimul(final byte[] simKeys);
	boolean getFullSerialNumber(final byte[] fullSerialnumber);

	boolean getBatteryLevel(final int[] terminalBatteryLevel);

	boolean getPrinterStatus(final byte[] result);

	boolean doTransaction(TransactionIn DataIn,
									TransactionOut dataOut);
	/**
	 * Extended form of doTransaction adding a main timeout, backup kernel and certificate buffers
	 * with their sizes, the certificate size given as a long array.
	 */
	boolean doTransactionEx(TransactionIn DataIn,
									  TransactionOut dataOut, final int iMainTimeout,
									  final byte[] BCDBackupKernel, final long lBackupKernelSize,
									  final byte[] BCDCertificates, final long[] lpCertificatesSize);

	boolean launchM2OSShortcut(final byte[] result);

	boolean doTmsInstall(final byte[] result);
	boolean doTmsCancel(final byte[] result);
	/**
	 * Two read forms exist: this one spreads the fields over String arrays, while the next takes a
	 * single TmsParam object.
	 */
	boolean tmsReadParam(final String[] strKey, final String[] keyval,
								   final String[] strTagTomsPath, final String[] keyFileName,
								   final String[] strProd, final byte[] result);
	boolean tmsReadParam(final TmsParam tmsParam, final byte[] result);
	/**
	 * As with reading, writing has a separate-strings form and a TmsParam form.
	 */
	boolean tmsWriteParam(final String strKey, final String strTagTomsPath,
									final String strProd, final String keyVal,
									final byte[] result);
	boolean tmsWriteParam(final TmsParam tmsParam, final byte[] result);
	boolean powerOffTerminal(final int iDelay);

	boolean resetTerminal(final int devMode);

	boolean getTerminalInfo(byte[] aExcludedFiles, final byte[] result);
	boolean getSPMCIVersion(final byte[] spmVersion);

	/**
	 * Paired with isDebugLogEnabled, which reports the state this sets.
	 */
	void enableDebugLog(final boolean enable);
	boolean isDebugLogEnabled();

	boolean setBacklightLock(final int lvl, final byte[] result);

	boolean setPrinterFont(final int font, final byte[] result);
	boolean printBitmap(final byte[] bitmapBuffer, final int size, final byte[] result);
	boolean printBitmapObject(final Bitmap bitmapObject, final byte[] result);
	/**
	 * Counterpart of sendMessage; the count array travels with the data buffer so a length can
	 * come back.
	 */
	boolean receiveMessage(byte[] data,  int[] count);
	boolean flushMessages();
	void submitSignatureWithImage(final Bitmap bitmap);
	String getAddonVersion();
	/**
	 * Paired with unregisterCallback, which takes the same callback type.
	 */
	void registerCallback(IPclServiceCallback pclServiceCallback);
	void unregisterCallback(IPclServiceCallback pclServiceCallback);
	boolean isPrinterBatteryLow(final byte[] status);
	boolean isPrinterConnected(final byte[] status);
	boolean serverStatus(final byte[] status);
	boolean isSslCertificateKo();
	void setSignatureCaptureResult(final int result);
}
