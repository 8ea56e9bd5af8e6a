/*
 * Runs an attempt repeatedly, letting a policy decide after each result whether to retry and with
 * what input.
 */
package unnamed;

public final class RetryUtils {

    public static <TInput, TResult, TException extends Throwable> TResult retry(
            final int times,
            final TInput input,
            final ThrowingFunction<TInput, TResult, TException> attempt,
            final RetryPolicy<TInput, TResult> againIf) throws TException {

        // A count below 1 runs exactly one attempt and never consults the policy.
        if (times < 1) {
            return attempt.apply(input);
        }

        int remaining = times;
        TInput currentInput = input;
        TResult result;

        // againIf yields the input for the next attempt, or null to stop retrying
        do {
            // An exception from attempt propagates at once with no retry. With times 3 and a
            // policy that always retries, there are three attempts, and the policy is still called
            // after the last one.
            result = attempt.apply(currentInput);
            currentInput = againIf.shouldRetry(currentInput, result);
        } while (currentInput != null && --remaining >= 1);

        return result;

    }

}
