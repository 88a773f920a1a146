/*
 * Static string helpers with no fields of their own. replaceParameters expands ${key} and the
 * older {key} placeholders from a Properties map. replaceAll runs FormattedStringBuffer's
 * end-first replacement on a buffer built from the string. The rest give null-tolerant comparison,
 * emptiness checks and buffers created on first append. main exercises parameter replacement and
 * then escaping, in that order.
 */
package com.syveza.core;

import java.util.Properties;

public class StringUtilities {
  /**
   * Replaces parameters in body of form ${key} (or deprecated {key}) with values from the Properties
   * ex: Today is ${day} of year ${year}; where parameters day and year are mapped to values
   */
  public static String replaceParameters(String body, Properties map)
    throws IllegalArgumentException {
    if (body == null)
      return null;

    int i = 0;

    StringBuffer sb = new StringBuffer(body.length());
    // Each case advances i itself: the continue paths skip the rest of the switch, and the key
    // case moves i past the closing brace before breaking.
    while (i < body.length()) {
      boolean phase1Replace = false;
      switch (body.charAt(i)) {
        // ${x} syntax
        case '$': // look for { to know that this is a key
          // i now points past the '$'. A '$' not followed by '{' is copied literally, and the next
          // character is handled on the following pass.
          i++;
          if (i < body.length() && body.charAt(i) == '{') {
            phase1Replace = true;
          } else { // leave as is
            sb.append('$');
            continue;
          }
          // falls through to handle the key starting at '{'
        case '{':
          // if the next one is also { than this is escaped
          if (i < body.length() - 1 && body.charAt(i + 1) == '{') {
            // Doubled braces escape a placeholder: "${{" emits "${" and "{{" emits "{". So
            // "{{OK}}", together with the '}}' case, becomes "{OK}".
            if (phase1Replace)
              sb.append("$");
            sb.append('{');
            i += 2;
            continue;
          }

          int j = body.indexOf('}', i);

          // The first '}' after the opening brace ends the key. A missing '}' or an unknown key
          // throws instead of leaving the text in place.
          if (j == -1) {
            throw new IllegalArgumentException
              ("No matching closing } found for parameter started at position " + i);
          }

          // For "${day}" with day=Wed, the name is "day", "Wed" is appended, and i lands on the
          // character after '}'.
          String parameterName = body.substring(i + 1, j);

          String parameterValue = map.getProperty(parameterName);
          if (parameterValue == null) {
            throw new IllegalArgumentException("No value found for parameter " + parameterName);
          }

          // Only the bare {key} form arrives here with phase1Replace false, and it is traced at
          // level 3.
          if (!phase1Replace) {
            TraceMgr.trace("Use ${key} syntax instead of {key} for parameter " + parameterName
              + ". Format {key} is deprecated and will be deleted in futures releases. Key - " + parameterName,
              3);
          }

          sb.append(parameterValue);

          //skip to one char after '}'
          i = j + 1;
          break;
        case '}':
          // if the next one is also } than this is escaped
          if (i < body.length() - 1 && body.charAt(i + 1) == '}') {
            sb.append('}');
            i += 2;
            continue;
          } else
            sb.append(body.charAt(i++));
          continue;
        default:
          sb.append((char) body.charAt(i++));
      }
    }

    return sb.toString();
  }

  public static String replaceAll(String s, String substring, String replacement) {
    try {
      if (s != null) {
        FormattedStringBuffer fsb = new FormattedStringBuffer(s);
        fsb.replaceAll(substring, replacement);
        return fsb.toString();
      } else
        return null;
    } catch (StringIndexOutOfBoundsException exString) {
      // On that exception the input string is returned unchanged.
      return s;
    }
  }

  public static boolean safeCompare(String str1, String str2) {
    // if they are both null then are equal
    if (str1 == null && str2 == null) {
      return true;
    }

    // Once both-null has returned true, a lone null counts as "", so safeCompare(null, "") is
    // true.
    if (str1 == null) {
      str1 = "";
    }

    if (str2 == null) {
      str2 = "";
    }

    return str1.equals(str2);
  }

  public static boolean isEmpty(String str) {
    return (str == null || str.length () == 0);
  }

   public static StringBuffer appendToLazyBuffer (StringBuffer buffer, char c, int initialCapacity) {
     // The buffer is created only on first use. Callers must keep the returned reference, because
     // their own variable still holds null.
     if (buffer == null) {
          buffer = new StringBuffer (initialCapacity);
     }
     buffer.append (c);
     return buffer;
   }

  public static StringBuffer appendToLazyBuffer (StringBuffer buffer, String str, int initialCapacity) {
    if (buffer == null) {
         buffer = new StringBuffer (initialCapacity);
    }
    buffer.append (str);
    return buffer;
  }

  public static void main(String[] args) throws Exception {
    String unprosessed = "Today is {day} of year {year} and things are {{OK}}";

    Properties map = new Properties();
    map.put("day", "Wed");
    map.put("year", "2002");

    System.out.println(replaceParameters(unprosessed, map));

    unprosessed = "Today is & of year ' and things are \"";
    unprosessed = replaceAll(unprosessed, "&", "&amp;");
    unprosessed = replaceAll(unprosessed, "'", "&x039;");
    unprosessed = replaceAll(unprosessed, "\"", "&quot;");
    System.out.println(unprosessed);

    FormattedStringBuffer fsb;
    fsb = new FormattedStringBuffer("Today \"\\ is \n & of year ' and things| are \"");

    // '&' is escaped first so that the ampersands in the later &x039; and &quot; entities are not
    // escaped again.
    fsb.replaceAll("&", "&amp;");
    fsb.replaceAll("\\", "\\\\");
    fsb.replaceAll("'", "&x039;");
    fsb.replaceAll("\"", "&quot;");
    fsb.replaceAll("\n", "\\n");

    int iFind = fsb.lastIndexOf("|");
    int len = fsb.length();
    // Deletes from the last '|' to the end, cutting off the trailing " are &quot;".
    fsb.delete(iFind, len);

    System.out.println(fsb.toString());
  }
}
