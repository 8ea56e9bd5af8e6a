package com.alnolix.pclservice;

/**
 * Enumerates File Sharing operation result.
 */
public enum PCLFileSharingResult {
   /**
    * Everything is correct.
    */
   PCLFileSharingResultOk(0x00000),
   /**
    * This marks any raw errno status. The actual number is kept in errno and reported by
    * getValue().
    */
   PCLFileSharingResultErrno(-1),
   /**
    * Internal resource error.
    */
   PCLFileSharingResultInternalResourceError(-10000),
   /**
    * Invalid parameter error.
    */
   PCLFileSharingResultInvalidParameterError(-10001),
   /**
    * Invalid handler error.
    */
   PCLFileSharingResultInvalidHandlerError(-10002),
   /**
    * Invalid rights error.
    */
   PCLFileSharingResultInvalidRightsError(-10003),
   /**
    * Operation aborted error.
    */
   PCLFileSharingResultAbortedError(-10004),
   /**
    * Communication error.
    */
   PCLFileSharingResultCommunicationError(-10005),
   /**
    * Operation timeout error.
    */
   PCLFileSharingResultTimeoutError(-10006),
   /**
    * Protocol error message.
    */
   PCLFileSharingResultProtocolError(-10007),
   /**
    * Operation interruption error.
    */
   PCLFileSharingResultInterruptedError(-10008),
   /**
    * Compression error.
    */
   PCLFileSharingResultCompressionError(-10009),
   /**
    * Invalid package error.
    */
   PCLFileSharingResultInvalidPackageError(-10010),
   /**
    * Identification error.
    */
   PCLFileSharingResultIdentificationError(-10011),
   /**
    * Injection error.
    */
   PCLFileSharingResultInjectionError(-10012),
   /**
    * Nothing to install error.
    */
   PCLFileSharingResultNothingToInstallError(-10013),
   /**
    * Install module error.
    */
   PCLFileSharingResultInstallationError(-10014),
   /**
    * Invalid package list error.
    */
   PCLFileSharingResultInvalidPackageListError(-10015),
   /**
    * Invalid call error.
    */
   PCLFileSharingResultInvalidCallError(-10016),
   /**
    * Connection error.
    */
   PCLFileSharingResultConnectionError(-10017),
   /**
    * Postponed job.
    */
   PCLFileSharingResultPostponedJob(-10018),
   /**
    * Server side error.
    */
   PCLFileSharingResultServerError(-10019),
   /**
    * FileSystem error.
    */
   PCLFileSharingResultFileSystemError(-10020),
   /**
    * Refused error.
    */
   PCLFileSharingResultRefusedError(-10021),
   /**
    * Terminal disconnection error.
    */
   PCLFileSharingResultTerminalDisconnected(-20000),
   /**
    * Unknown error.
    */
   PCLFileSharingResultUnknown(-30000);

   private final int value;
   private int errno = 0;

   PCLFileSharingResult(final int value) {
      this.value = value;
   }

   /**
    * Gets PCLFileSharingResult from status returned by File Sharing API.
    *
    * @param value status value
    * @return the matching enum item or PCLFileSharingResultUnknown if no matching is possible
    */
   public static PCLFileSharingResult get(final int value) {
      // Statuses strictly between 0 and -10000 are errno values. For example, -2 maps to
      // PCLFileSharingResultErrno and getValue() returns -2. Both 0 and -10000 match their own
      // constants.
      if ((value < PCLFileSharingResultOk.value) && (value > PCLFileSharingResultInternalResourceError.value)) {
         return PCLFileSharingResultErrno.setErrno(value);
      }
      for (PCLFileSharingResult r : values()) {
         if (r.getValue() == value) {
            return r;
         }
      }
      return PCLFileSharingResultUnknown;
   }

   /**
    * The enum constant is a singleton, so each call overwrites the errno seen by every holder of
    * PCLFileSharingResultErrno.
    */
   private PCLFileSharingResult setErrno(int errno) {
      this.errno = errno;
      return this;
   }

   /**
    * Get PCLFileSharingResult value: in case of PCLFileSharingResultErrno, returned value
    * is the corresponding errno value and not -1
    *
    * @return status value
    */
   public int getValue() {
      // -1 belongs only to PCLFileSharingResultErrno, so only that constant reports its stored
      // errno.
      return (value == -1) ? errno : value;
   }
}
