/*
 * Stand-in for the app's servers: a small XML writer for the stand-in server's replies.
 */
package stubs.server;

import java.util.ArrayDeque;
import java.util.Deque;

final class Xml {
    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    private final Deque<String> open = new ArrayDeque<>();

    /** Opens an element; attrs are name, value pairs (null values left out). */
    Xml o(String name, Object... attrs) {
        sb.append('<').append(name);
        for (int i = 0; i + 1 < attrs.length; i += 2) {
            if (attrs[i + 1] != null) {
                sb.append(' ').append(attrs[i]).append("=\"").append(esc(String.valueOf(attrs[i + 1]))).append('"');
            }
        }
        sb.append('>');
        open.push(name);
        return this;
    }

    /** An element with text; left out when value is null. */
    Xml e(String name, Object value) {
        if (value != null) {
            sb.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
        }
        return this;
    }

    /** Text inside the element opened last. */
    Xml t(Object text) {
        if (text != null) {
            sb.append(esc(String.valueOf(text)));
        }
        return this;
    }

    /** An element with attributes and no content. */
    Xml empty(String name, Object... attrs) {
        o(name, attrs);
        return c();
    }

    Xml c() {
        sb.append("</").append(open.pop()).append('>');
        return this;
    }

    @Override
    public String toString() {
        while (!open.isEmpty()) {
            c();
        }
        return sb.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
