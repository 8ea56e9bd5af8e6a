package unnamed;

/**
 * The result of the last operation as the terminal reports it (Last Payment Result). Layout:
 * [0] 0x1A, [1] the command, [2..4) result code (see QueryResult), [4..8) reason, [8..14) STAN,
 * [14..20) operation number, [20..28) terminal id, [28..43) merchant id, [43..54) acquirer id,
 * [54..73) PAN, [73..79) authorization, [79] transaction type, [80..92) amount in cents,
 * [92..104) date and time (yyMMddHHmmss), [104..128) message.
 */
public class OperationResult extends TerminalInfo {

    @Override
    public void parse(byte[] frame) {
        // Offsets and widths follow the layout above: the amount starts at 80, is 12 wide and ends
        // at 92, where the timestamp starts. A short frame leaves the trailing fields null.
        resultCode = Frames.code(frame, 2);
        reasonCode = Frames.field(frame, 4, 4);
        stan = Frames.field(frame, 8, 6);
        operationNumber = Frames.field(frame, 14, 6);
        terminalId = Frames.field(frame, 20, 8);
        merchantId = Frames.field(frame, 28, 15);
        acquirerId = Frames.field(frame, 43, 11);
        pan = Frames.field(frame, 54, 19);
        authorizationNumber = Frames.field(frame, 73, 6);
        transactionType = Frames.field(frame, 79, 1);
        amount = Frames.field(frame, 80, 12);
        timestamp = Frames.field(frame, 92, 12);
    }
}
