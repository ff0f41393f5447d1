/*
 * Stand-in for the host platform: a filter on entity rows that the in-memory store really
 * evaluates. A dotted path fans out over entry rows and base data (any reached value may match);
 * base data compares by its primary key, booleans compare as "1"/"0" and numbers by value.
 * and/or add a branch to this filter and return it; branches are applied left to right.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> branches = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        branches.add(new Object[]{Boolean.TRUE, filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        branches.add(new Object[]{Boolean.FALSE, filter});
        return this;
    }

    public boolean matches(DynamicObject row) {
        boolean result = matchesSelf(row);
        for (Object[] branch : branches) {
            boolean other = ((QFilter) branch[1]).matches(row);
            result = Boolean.TRUE.equals(branch[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean matchesSelf(DynamicObject row) {
        for (Object actual : resolve(row, property)) {
            if (test(normalize(actual))) {
                return true;
            }
        }
        return false;
    }

    /** Every value the dotted path reaches from the row. */
    public static List<Object> resolve(DynamicObject row, String path) {
        List<Object> current = new ArrayList<>(Collections.singletonList(row));
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                Object value = item instanceof DynamicObject ? ((DynamicObject) item).get(name) : null;
                if (value instanceof Collection) {
                    next.addAll((Collection<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    private boolean test(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return contains(actual);
            case "not in":
                return !contains(actual);
            case "like":
                return actual != null && likePattern(String.valueOf(value)).matcher(actual.toString()).matches();
            case ">":
                return actual != null && compare(actual, normalize(value)) > 0;
            case "<":
                return actual != null && compare(actual, normalize(value)) < 0;
            // The platform also has other compare operators, such as >=, which this stub does not
            // handle and rejects here.
            default:
                throw new IllegalArgumentException("unknown compare operator " + cp);
        }
    }

    private boolean contains(Object actual) {
        Collection<?> values = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : Collections.singletonList(value);
        for (Object candidate : values) {
            if (same(actual, candidate)) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(Object actual, Object expected) {
        Object other = normalize(expected);
        if (actual == null || other == null) {
            return actual == other;
        }
        if (actual instanceof Number && other instanceof Number) {
            return compare(actual, other) == 0;
        }
        return actual.toString().equals(other.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        if (left instanceof Comparable && left.getClass().isInstance(right)) {
            return ((Comparable) left).compareTo(right);
        }
        return left.toString().compareTo(String.valueOf(right));
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value;
    }

    private static Pattern likePattern(String like) {
        StringBuilder regex = new StringBuilder();
        for (char c : like.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (branches.isEmpty() ? "" : " " + branches.size() + " branch(es)");
    }
}
