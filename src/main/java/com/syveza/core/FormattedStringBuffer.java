package com.syveza.core;

/***
 * Some methods will perform indenting and that will be controlled by the static TraceMgr.cutoffLevel
 * Some methods will leave the string unformatted (like replace)
 ***/
public class FormattedStringBuffer {
  private StringBuffer buffer;
  private int indent = 0;

  //this flag is used to signal if we need to append indent. (i.e. indent only before first word in a line)
  private boolean newLine = true;
  private int iMarkedPosition = -1;
  private int noBreak;


  public FormattedStringBuffer() {
    this(400);
  }

  public FormattedStringBuffer(FormattedStringBuffer pg) {
    this();
    setIndent(pg.getIndent());
  }

  public FormattedStringBuffer(int firstBufferSize) {
    buffer = new StringBuffer(firstBufferSize);
  }

  public FormattedStringBuffer(String text) {
    buffer = new StringBuffer(text);
  }

  public FormattedStringBuffer appendln(String text) {
    append(text);
    append("\n");
    newLine = true;
    return this;
  }

  public void newLine() {
    if (!newLine) {
      append("\n");
      newLine = true;
    }
  }

  public FormattedStringBuffer append(String text) {
    if (text == null)
      return this;

    appendIndent();
    buffer.append(text);
    return this;
  }

  /***
   * This method will take care of appending indentation BEFORE appending text.
   * If nothing else (including spaces) is added to the buffer before a new text
   * is added to the buffer it would satisfy for the previous invocation to not
   * append indent and for this one to require that indent will be appended.
   * Admittedly this is somewhat flawed but it seems to work since once the first
   * text is appended, newLine is set to false and subsequent appends will not add
   * the indent.
   */
  protected void appendIndent() {
    if (newLine) {
      //indentation is only written when the trace cutoff level is above 5
      if (TraceMgr.getCutoffLevel() > 5) {
        for (int i = 0; i < indent * 2; i++)
          buffer.append(' ');
      }

      newLine = false;
    }
  }

  public void append(char c) {
    appendIndent();
    buffer.append(c);
  }

  public void append(StringBuffer buf) {
    buffer.append(buf);
  }

  public void append(FormattedStringBuffer formattedBuffer) {
    buffer.append(formattedBuffer.getBuffer());
  }

  public void append(int i) {
    appendIndent();
    buffer.append(i);
  }

  public void appendText(String text) {
    appendText(text, false);
  }

  public void appendText(String text, boolean noBreak) {
    appendText(text, noBreak, false);
  }

  /***
   * appendText is supposed to take unprocessed text and properly insert it into HTML code
   * simply by doing literal text replacement
   ***/
  public void appendText(String text, boolean noBreak, boolean ignoreAllHTMLTags) {
    appendText(text, noBreak, ignoreAllHTMLTags, false);
  }
  public void appendText(String text, boolean noBreak, boolean ignoreAllHTMLTags, boolean javaScriptEncode) {
    if (text == null)
      return;

    // determine if the text is actually HTML and if so
    // append its content as HTML without the enclosing html tags
    String lowerText = text.trim();
    int htmlOpenLength = "<html>".length();
    int startPosition = 0;
    if (lowerText.length() > htmlOpenLength && lowerText.substring(0, htmlOpenLength).equalsIgnoreCase("<html>")) {
      startPosition = htmlOpenLength;
      int endPosition = lowerText.length();
      int htmlCloseLength = "</html>".length();
      String endSubString = lowerText.substring(endPosition - htmlCloseLength, endPosition);
      if (endSubString.equalsIgnoreCase("</html>")) {
        endPosition = endPosition - htmlCloseLength;
      }
      appendHTMLText(lowerText.substring(startPosition, endPosition), noBreak, ignoreAllHTMLTags);
    } else
    {
      if (noBreak)
        setNoBreak(true);

      for (int i = 0; i < text.length(); i++) {
        char ch = text.charAt(i);
        switch (ch) {
          case '<':
            buffer.append("&lt;");
            break;
          case '>':
            buffer.append("&gt;");
            break;
          case '"':
            buffer.append("&quot;");
            break;
          case '\'':
            buffer.append("&#039;");
            break;
          case '\\':
            buffer.append((javaScriptEncode) ? "\\\\" : "\\");
            break;

          default:
            buffer.append(ch);
        }
      }

      if (noBreak)
        setNoBreak(false);
    }

  }

  public void appendHTMLText(String text, boolean noBreak) {
    appendHTMLText(text, noBreak, false);
  }

  public void appendHTMLText(String text, boolean noBreak, boolean ignoreAllTags) {
    if (text == null)
      return;

    if (noBreak)
      setNoBreak(true);

    if (text.indexOf('<') == -1)
      append(text);
    else {
      int i = 0;
      int n = text.length();
      while (i < n) {
        char ch = text.charAt(i);
        if (ch == '<') {
          int endIndex = text.indexOf('>', i);
          if (endIndex != -1) {
            String tag = text.substring(i, endIndex + 1);
            if (!ignoreAllTags && !shouldIgnoreTag(tag))
              append(tag);
            i = endIndex + 1;
          } else {
            append(ch);
            i++;
          }
        } else {
          append(ch);
          i++;
        }
      }
    }

    if (noBreak)
      setNoBreak(false);
  }

  public boolean shouldIgnoreTag(String tag) {
    tag = tag.toLowerCase();
    if (tag.startsWith("<html") ||
      tag.startsWith("</html>") ||
      tag.startsWith("<head") ||
      tag.startsWith("</head>") ||
      tag.startsWith("<body") ||
      tag.startsWith("</body>") ||
      tag.startsWith("<center") ||
      tag.startsWith("</center>") ||
      tag.startsWith("<left") ||
      tag.startsWith("</left>") ||
      tag.startsWith("<right") ||
      tag.startsWith("</right>")
      )
      return true;
    else
      return false;
  }

  public void increaseIndent() {
    indent++;
  }

  public void decreaseIndent() {
    indent--;
  }

  public int getIndent() {
    return indent;
  }

  public void setIndent(int indent) {
    this.indent = indent;
  }

  /**
   * When we use setNoBreak to turn nobreak on and off we want to ensure that only
   * first call will add the &lt;nobr&gt; and that only last call will remove it.
   * Calls in between do their own on and off but output is unaffected
   *
   */
  public void setNoBreak(boolean b) {
    if (b) {
      if (noBreak == 0)
        append("<nobr>");
      setNoBreakFlag(b);
    } else {
      setNoBreakFlag(b);
      if (noBreak == 0)
        append("</nobr>");
    }
  }

  public void setNoBreakFlag(boolean b) {
    if (b)
      noBreak++;
    else
      noBreak--;
  }

  public int getNoBreakFlag() {
    return noBreak;
  }

  public void markPosition() {
    iMarkedPosition = buffer.length();
  }

  /**
   * insert will insert the string into the buffer starting
   * at previously marked position.
   *
   */
  public void insertMarked(String str) {
    if (this.iMarkedPosition < 0)
      throw new Error("HTMLPage.insert called before markPosition");

    buffer.insert(this.iMarkedPosition, str);

    iMarkedPosition += str.length();
  }

  /**
   * insert will insert the string into the buffer starting
   * at the given position.
   *
   */
  public void insert(int iPosition, String str) {
    buffer.insert(iPosition, str);
  }

  public int lastIndexOf(String str) {
    return buffer.lastIndexOf(str);
  }

  public int lastIndexOf(String str, int start) {
    return buffer.lastIndexOf(str, start);
  }

  /** replaceAll replaces every occurrence of substring in the buffer, working from the end
   */
  public void replaceAll(String substring, String replacement) {
    try {
      int index = buffer.length();
      int substringLength = substring.length();

      while ((index = buffer.lastIndexOf(substring, index - Math.max(substringLength, 1))) > -1) {
        buffer.replace(index, index + substringLength, replacement);
      }
    } catch (StringIndexOutOfBoundsException exBounds) {
      TraceMgr.trace("Exception occurs during replace operation", exBounds);
    }
  }

  /**
   * length method will return the length of the string buffer
   *
   */
  public int length() {
    return buffer.length();
  }

  public void delete(int start, int end) {
    buffer.delete(start, end);
  }

  public void clear() {
    buffer = new StringBuffer(0);
    setIndent(0);
    newLine = true;

    iMarkedPosition = -1;
    noBreak = 0;
  }

  @Override
  public String toString() {
    return buffer.toString();
  }

  public StringBuffer getBuffer() {
    return buffer;
  }

  public int getLength() {
    return buffer.length();
  }

  public void setLength(int i) {
    buffer.setLength(i);
  }

  public void ensureCapacity(int i) {
    buffer.ensureCapacity(i);
  }

  public String substring(int start) {
    return buffer.substring(start);
  }

  public String substring(int start, int end) {
    return buffer.substring(start, end);
  }
}
