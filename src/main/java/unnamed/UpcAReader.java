package unnamed;

import java.util.Map;

/**
 * UPC-A is decoded as EAN-13 whose first digit is 0. The reader delegates to Ean13Reader and
 * strips that digit.
 */
public final class UpcAReader extends UpcEanReader {

  public final UpcEanReader ean13Reader = new Ean13Reader();
  
  public static DecodeResult maybeReturnResult(DecodeResult result) {
	  try {
	    String text = result.getText();
	    // Empty text throws here, and the catch passes the exception on.
	    if (text.charAt(0) == '0') {
	      // Keeps the result points and the metadata but drops the raw bytes.
	      DecodeResult upcaResult =
	          new DecodeResult(text.substring(1), null, result.getResultPoints(), BarcodeType.UPC_A);
	      if (result.getResultMetadata() != null) {
	        upcaResult.putAllMetadata(result.getResultMetadata());
	      }
	      return upcaResult;
	    }
	    // A leading digit other than 0 means EAN-13, not UPC-A, so there is no result.
	    throw BarcodeFormatException.getInstance();
    } catch (Throwable thrown) {
    	// Written as throw so the compiler sees this path end. rethrow never returns.
    	throw rethrow(thrown);
    }
  }

  @Override
  public DecodeResult decode(BinaryImage image, Map<DecodeHint,?> hints) {
    return maybeReturnResult(ean13Reader.decode(image, hints));
  }

  @Override
  public DecodeResult decodeRow(int rowNumber,
                      BitRow row,
                      int[] startGuardRange,
                      Map<DecodeHint,?> hints) {
    return maybeReturnResult(ean13Reader.decodeRow(rowNumber, row, startGuardRange, hints));
  }

  @Override
  public DecodeResult decodeRow(int rowNumber, BitRow row, Map<DecodeHint,?> hints)
      {
    return maybeReturnResult(ean13Reader.decodeRow(rowNumber, row, hints));
  }

  @Override
  public int decodeMiddle(BitRow row, int[] startGuardRange, StringBuilder resultString)
      throws BarcodeNotFoundException {
    // Unlike the decode methods, the digits appended here keep the leading 0.
    return ean13Reader.decodeMiddle(row, startGuardRange, resultString);
  }

  @Override
  public BarcodeType getBarcodeFormat() {
    return BarcodeType.UPC_A;
  }

  // Passes any throwable on unchecked, so checked decoding errors leave undeclared
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so the throwable leaves unchanged.
    throw (T) thrown;
  }
}
