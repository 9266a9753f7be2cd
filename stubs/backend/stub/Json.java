// Stand-in for the SDK's backend server (NOT the real one): a tiny JSON writer and reader,
// because the plain JDK has no JSON library. Only what the stand-in needs.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Tiny JSON helper of the backend stand-in: builds answers and reads the client's `extension` strings. */
final class Json {

    private Json() {
    }

    /** An ordered JSON object from key/value pairs: obj("ret", 1, "msg", "ok"). */
    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return m;
    }

    /** JSON text of a Map, List, String, Number, Boolean or null. */
    static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else {
            quote(sb, v.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    /** Parses JSON text into Map / List / String / Double / Boolean / null; throws IllegalArgumentException on bad text. */
    static Object parse(String text) {
        Reader r = new Reader(text == null ? "" : text);
        Object v = r.value();
        r.skipWs();
        if (r.pos != r.s.length()) throw r.error();
        return v;
    }

    /** The JSON object in text as a map of strings (numbers without a needless ".0"); null when text is no JSON object. */
    static Map<String, String> parseFlatObject(String text) {
        Object v;
        try {
            v = parse(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!(v instanceof Map)) return null;
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            Object o = e.getValue();
            String s;
            if (o == null) s = "";
            else if (o instanceof Double && ((Double) o) == Math.rint((Double) o) && !((Double) o).isInfinite())
                s = String.valueOf(((Double) o).longValue());
            else s = o.toString();
            out.put(String.valueOf(e.getKey()), s);
        }
        return out;
    }

    private static final class Reader {
        final String s;
        int pos;

        Reader(String s) {
            this.s = s;
        }

        IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + pos);
        }

        void skipWs() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }

        Object value() {
            skipWs();
            if (pos >= s.length()) throw error();
            char c = s.charAt(pos);
            if (c == '{') {
                pos++;
                Map<String, Object> m = new LinkedHashMap<>();
                skipWs();
                if (pos < s.length() && s.charAt(pos) == '}') { pos++; return m; }
                while (true) {
                    skipWs();
                    if (pos >= s.length() || s.charAt(pos) != '"') throw error();
                    String k = string();
                    skipWs();
                    if (pos >= s.length() || s.charAt(pos++) != ':') throw error();
                    m.put(k, value());
                    skipWs();
                    if (pos >= s.length()) throw error();
                    char d = s.charAt(pos++);
                    if (d == '}') return m;
                    if (d != ',') throw error();
                }
            }
            if (c == '[') {
                pos++;
                List<Object> l = new ArrayList<>();
                skipWs();
                if (pos < s.length() && s.charAt(pos) == ']') { pos++; return l; }
                while (true) {
                    l.add(value());
                    skipWs();
                    if (pos >= s.length()) throw error();
                    char d = s.charAt(pos++);
                    if (d == ']') return l;
                    if (d != ',') throw error();
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", pos)) { pos += 4; return Boolean.TRUE; }
            if (s.startsWith("false", pos)) { pos += 5; return Boolean.FALSE; }
            if (s.startsWith("null", pos)) { pos += 4; return null; }
            int start = pos;
            while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) pos++;
            try {
                return Double.valueOf(s.substring(start, pos));
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        String string() {
            pos++; // opening quote
            StringBuilder sb = new StringBuilder();
            while (pos < s.length()) {
                char c = s.charAt(pos++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                if (pos >= s.length()) break;
                char e = s.charAt(pos++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (pos + 4 > s.length()) throw error();
                        sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: sb.append(e);
                }
            }
            throw error();
        }
    }
}
