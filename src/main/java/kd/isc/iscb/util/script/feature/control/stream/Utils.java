/*
 * Helpers for the stream control feature. createSchema turns a list of expressions into a Schema
 * whose field names come from identifiers or from positions. isIterable and createIterator accept
 * the same four source kinds (Iterable, Iterator, Object[], ObjectReader), so a caller can test a
 * value before adapting it to a plain Iterator.
 */
package kd.isc.iscb.util.script.feature.control.stream;

import java.util.Iterator;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.io.ObjectReader;
import kd.isc.iscb.util.script.core.Identifier;
import kd.isc.iscb.util.script.data.Schema;

public class Utils {

    /**
     * Each expression gives one field, in the same order; for expressions [a, x+1] the fields are
     * "a" and "1". Duplicate names are not checked.
     */
    public static Schema createSchema(Object[] expr) {
        String[] fields = new String[expr.length];
        for (int i = 0; i < expr.length; i++) {
            Object e = expr[i];
            if (e instanceof Identifier) {
                fields[i] = ((Identifier)e).name();
            } else {
                // 非标识符表达式以其序号作为字段名
                fields[i] = String.valueOf(i);
            }
        }
        return new Schema(fields);
    }

    /**
     * Keep these checks matched with the branches of createIterator so that every value accepted
     * here can be adapted there.
     */
    public static boolean isIterable(Object e) {
        if (e instanceof Iterable
                || e instanceof Iterator
                || e instanceof Object[]
                || e instanceof ObjectReader) {
            return true;
        }
        return false;
    }

    /**
     * A value of several kinds takes the first matching branch, so an Iterable wins. Null matches
     * no branch and fails with NullPointerException at getClass.
     */
    public static Iterator<?> createIterator(Object e) {
        if (e instanceof Iterable) {
            return ((Iterable<?>)e).iterator();
        } else if (e instanceof Iterator) {
            return (Iterator<?>)e;
        } else if (e instanceof Object[]) {
            return createArrayIterator(e);
        } else if (e instanceof ObjectReader) {
            return createReaderIterator((ObjectReader<?>)e);
        }
        throw new IllegalArgumentException(e.getClass().getName());
    }

    /**
     * On a failed read the reader is closed before the error is rethrown through D.e; if closing
     * also fails, the close error is thrown instead.
     */
    private static Object readOrCloseOnError(ObjectReader<?> reader) {
        try {
            return reader.read();
        } catch (Exception err) {
            try {
                reader.close();
            } catch (Exception closeErr) {
                throw D.e(closeErr);
            }
            throw D.e(err);
        }
    }

    /**
     * The first read happens as soon as the iterator is built. A null read marks the end, so a
     * reader that yields null part way through ends the iteration there.
     */
    private static Iterator<?> createReaderIterator(final ObjectReader<?> reader) {
        final Object first = readOrCloseOnError(reader);
        return new Iterator<Object>() {
            private Object value = first;
            @Override
            public boolean hasNext() {
                if (value != null) {
                    return true;
                }
                return false;
            }
            @Override
            public Object next() {
                Object value = this.value;
                // Reads the following element before returning the current one, which keeps value
                // one step ahead for hasNext.
                this.value = readOrCloseOnError(reader);
                return value;
            }
            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    private static Iterator<Object> createArrayIterator(Object source) {
       return new Iterator<Object>() {
           private Object[] array = (Object[]) source;
           private int index = 0;
            @Override
            public boolean hasNext() {
                if (index < array.length) {
                    return true;
                }
                return false;
            }
            @Override
            public Object next() {
                return array[index++];
            }
            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
       };
    }
}
