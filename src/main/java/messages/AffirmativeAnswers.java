/*
 * Fixed set of three Polish reply phrases, compared by exact string equality.
 */
package messages;

import kotlin.collections.SetsKt;
import java.util.Set;

public abstract class AffirmativeAnswers {
    public static final Set affirmativeAnswers = SetsKt.setOf("tak", "proszę", "tak, chcę");
}
