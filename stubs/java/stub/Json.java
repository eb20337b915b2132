// Stand-in for the shop's server, for tests and local runs: a tiny JSON reader and writer.
package stub;

import java.util.*;

/** Objects read as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
final class Json {
  private final String s;
  private int i;

  private Json(String s) { this.s = s; }

  static Object parse(String text) {
    Json p = new Json(text);
    Object v = p.value();
    p.ws();
    if (p.i != p.s.length()) throw p.err();
    return v;
  }

  private RuntimeException err() { return new IllegalArgumentException("bad JSON at " + i); }

  private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

  private char next() { ws(); return s.charAt(i++); }

  private Object value() {
    char c = next();
    if (c == '{') {
      Map<String, Object> m = new LinkedHashMap<>();
      if (next() == '}') return m;
      i--;
      do { ws(); i++; String k = str(); if (next() != ':') throw err(); m.put(k, value()); c = next(); } while (c == ',');
      if (c != '}') throw err();
      return m;
    }
    if (c == '[') {
      List<Object> l = new ArrayList<>();
      if (next() == ']') return l;
      i--;
      do { l.add(value()); c = next(); } while (c == ',');
      if (c != ']') throw err();
      return l;
    }
    if (c == '"') return str();
    i--;
    for (Object lit : new Object[]{true, false, null})
      if (s.startsWith(String.valueOf(lit), i)) { i += String.valueOf(lit).length(); return lit; }
    int st = i;
    while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
    String n = s.substring(st, i);
    if (n.isEmpty()) throw err();
    // Digits with an optional minus become a Long. Anything else the scan let through, such as a
    // leading plus sign that strict JSON forbids, goes to Double.parseDouble, which throws
    // NumberFormatException rather than err() on a run like 1.2.3.
    return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
  }

  /** The string after an opening quote. */
  private String str() {
    if (s.charAt(i - 1) != '"') throw err();
    StringBuilder b = new StringBuilder();
    for (char c; (c = s.charAt(i++)) != '"'; ) {
      if (c != '\\') { b.append(c); continue; }
      c = s.charAt(i++);
      if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
      else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
    }
    return b.toString();
  }

  static String write(Object v) {
    if (v == null || v instanceof Boolean || v instanceof Long || v instanceof Integer) return String.valueOf(v);
    if (v instanceof Number) { double d = ((Number) v).doubleValue(); return Double.isFinite(d) ? String.valueOf(d) : "0"; }
    StringJoiner j;
    if (v instanceof Map) {
      j = new StringJoiner(",", "{", "}");
      for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) j.add(write(String.valueOf(e.getKey())) + ":" + write(e.getValue()));
    } else if (v instanceof Collection) {
      j = new StringJoiner(",", "[", "]");
      for (Object o : (Collection<?>) v) j.add(write(o));
    } else {
      StringBuilder b = new StringBuilder("\"");
      for (char c : v.toString().toCharArray())
        b.append(c == '"' ? "\\\"" : c == '\\' ? "\\\\" : c == '\n' ? "\\n" : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
      return b.append('"').toString();
    }
    return j.toString();
  }

  // ---- loose readers for values of any shape ----
  @SuppressWarnings("unchecked")
  static Map<String, Object> obj(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }

  @SuppressWarnings("unchecked")
  static List<Object> arr(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

  /** "" for null and false; 12.0 reads "12". */
  static String str(Object o) {
    if (o == null || Boolean.FALSE.equals(o)) return "";
    if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
    return o.toString();
  }

  /** Numbers, numeric text and [id, name] pairs as an int; 0 otherwise. */
  static int num(Object o) {
    if (o instanceof List && !((List<?>) o).isEmpty()) return num(((List<?>) o).get(0));
    return (int) dbl(o);
  }

  static double dbl(Object o) {
    if (o instanceof Number) return ((Number) o).doubleValue();
    try { return Double.parseDouble(str(o).trim()); } catch (NumberFormatException e) { return 0; }
  }

  static boolean truthy(Object o) {
    return o instanceof Boolean ? (Boolean) o : o instanceof Number ? dbl(o) != 0
      : o != null && !str(o).isEmpty() && !o.equals("false") && !o.equals("0");
  }
}
