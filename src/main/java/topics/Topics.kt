/*
 * Wraps a list of topics with equality that ignores order: two lists are equal when they have the
 * same size and the same set of elements.
 */
package topics

import java.util.Objects

class Topics(val topics: List<TopicItem?>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Topics) {
            return false
        }
        // Because duplicates collapse in the set, [a, a, b] equals [a, b, b]: both have size 3 and
        // the set {a, b}.
        return topics.size == other.topics.size && HashSet(topics) == HashSet(other.topics)
    }

    public override fun hashCode(): Int {
        // Hashing the same set that `equals` compares keeps equal objects hashing equally.
        return Objects.hash(HashSet(topics))
    }

    public override fun toString(): String {
        return "Topics=$topics"
    }
}
