package za.co.zalvazo.alarm.alert;

import java.util.Random;

/**
 * A random sum such as "12 - 3 \u00d7 4", with multiplication before addition and subtraction. The
 * alert shows toString and stops when the typed number equals getAnswer.
 */
public class MathProblem {

    private final StringBuilder text = new StringBuilder();
    /**
     * Float is exact here: every value is a whole number of at most 1620 (20 × 9 × 9).
     */
    private final float answer;

    /** @param operands how many numbers: 2 for "Easy", 3 for "Hard". */
    public MathProblem(int operands) {
        Random random = new Random();
        // sum holds the finished terms, term the product still being built.
        float sum = 0;
        // The first number is 1 to 20.
        float term = 1 + random.nextInt(20);
        text.append((int) term);
        for (int i = 1; i < operands; i++) {
            // 0 adds, 1 subtracts, 2 multiplies; multipliers are 2 to 9, other numbers 1 to 20.
            int operator = random.nextInt(3);
            if (operator == 2) {
                int number = 2 + random.nextInt(8);
                term *= number;
                text.append(" \u00d7 ").append(number);
            } else {
                int number = 1 + random.nextInt(20);
                // A + or - closes the current term, so "12 - 3 × 4" gives 12 + (-3 × 4) = 0.
                sum += term;
                term = operator == 0 ? number : -number;
                text.append(operator == 0 ? " + " : " - ").append(number);
            }
        }
        answer = sum + term;
    }

    public float getAnswer() {
        return answer;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
