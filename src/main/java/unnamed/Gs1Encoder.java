package unnamed;

public abstract class Gs1Encoder extends ExpandedFieldDecoder{
	
	public Gs1Encoder(BitRow infos) {
		super(infos);
	}

	public static void appendCheckDigit(StringBuilder buff, int offset) {
	    int checkDigit = 0;
	    // Weights 3,1,3,... over the 13 digits from offset. For example, a 9 followed by twelve
	    // zeros sums to 27, so the digit is 10 - 7 = 3. A sum ending in 0 gives 0.
	    for (int i = 0; i < 13; i++) {
	      int digit = buff.charAt(i + offset) - '0';
	      checkDigit += (i & 0x01) == 0 ? 3 * digit : digit;
	    }
	    checkDigit = 10 - (checkDigit % 10);
	    if (checkDigit == 10) {
	      checkDigit = 0;
	    }
	    buff.append(checkDigit);
	 }

	public final void appendGtinPrefix(StringBuilder buff, int firstAIdigitPos) {
	    buff.append("(01)");
	    int initialPosition = buff.length();
	    buff.append('9');
	    appendDigits(buff, firstAIdigitPos, initialPosition);
	}

	public final void appendDigits(StringBuilder buff, int firstAIdigitPos, int initialPosition) {
	    // Four 10-bit groups, each padded to three digits, so 7 becomes "007". With the leading
	    // '9' this gives the 13 digits the check digit needs.
	    for (int i = 0; i < 4; ++i) {
	      int currentAISegment = getFieldDecoder().extractNumericValue(10 * i + firstAIdigitPos, 10);
	      if (currentAISegment / 100 == 0) {
	        buff.append('0');
	      }
	      if (currentAISegment / 10 == 0) {
	        buff.append('0');
	      }
	      buff.append(currentAISegment);
	    }
	    appendCheckDigit(buff, initialPosition);
	 }

}
