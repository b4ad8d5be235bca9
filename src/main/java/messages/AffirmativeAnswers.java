package messages;

import ic.x_2;
import java.util.Set;

public abstract class AffirmativeAnswers {
    /**
     * Lookups use equals, so input must match case and spacing exactly.
     */
    public static final Set affirmativeAnswers = x_2.R(new String[]{"tak", "proszę", "tak, chcę"});
}
