package app.filter;

import app.matching.MatchCondition;
import app.matching.MatchRule;

/**
 * @param <E> the type of items
 *
 */
public interface Matcher<E> extends MatchCondition, MatchRule {

    /**
     * @param target item to be tested
     * @return <code>true</code> if item matches
     */
    boolean accept(E target);

}
