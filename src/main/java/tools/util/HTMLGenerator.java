/*
 * Builds HTML form markup in one buffer per instance through chained calls. Each add, open and
 * close method appends a fragment and returns the same generator, and flush hands back the text
 * and empties the buffer. Field names and values go through escapeHtml before they enter
 * attributes or textarea content, while addText and color insert their arguments unchanged. The
 * state and country option lists are built once per class load and shared by every instance. Cells
 * are written either with openTD/closeTD around one field or with addTD, which wraps whatever the
 * buffer already holds.
 */
package tools.util;

public class HTMLGenerator {

	/**
	 * Option markup shared by all instances; both are filled once in the static block below and
	 * afterwards only read, through toString.
	 */
	static StringBuffer states = null;
	static StringBuffer countries = null;

	static {
		// The leading "--" entry is the initial blank choice, since no option is marked selected.
		// None has a value attribute, so a form submits the two-letter text itself.
		states = new StringBuffer("<option>--</option>"
				+ "<option>AA</option>"
				+ "<option>AE</option>"
				+ "<option>AK</option>"
				+ "<option>AL</option>"
				+ "<option>AP</option>"
				+ "<option>AR</option>"
				+ "<option>AS</option>"
				+ "<option>AZ</option>"
				+ "<option>CA</option>"
				+ "<option>CO</option>"
				+ "<option>CT</option>"
				+ "<option>DC</option>"
				+ "<option>DE</option>"
				+ "<option>FL</option>"
				+ "<option>FM</option>"
				+ "<option>GA</option>"
				+ "<option>GU</option>"
				+ "<option>HI</option>"
				+ "<option>IA</option>"
				+ "<option>ID</option>"
				+ "<option>IL</option>"
				+ "<option>IN</option>"
				+ "<option>KS</option>"
				+ "<option>KY</option>"
				+ "<option>LA</option>"
				+ "<option>MA</option>"
				+ "<option>MD</option>"
				+ "<option>ME</option>"
				+ "<option>MH</option>"
				+ "<option>MI</option>"
				+ "<option>MN</option>"
				+ "<option>MO</option>"
				+ "<option>MP</option>"
				+ "<option>MS</option>"
				+ "<option>MT</option>"
				+ "<option>NC</option>"
				+ "<option>ND</option>"
				+ "<option>NE</option>"
				+ "<option>NH</option>"
				+ "<option>NJ</option>"
				+ "<option>NM</option>"
				+ "<option>NV</option>"
				+ "<option>NY</option>"
				+ "<option>OH</option>"
				+ "<option>OK</option>"
				+ "<option>OR</option>"
				+ "<option>PA</option>"
				+ "<option>PR</option>"
				+ "<option>RI</option>"
				+ "<option>SC</option>"
				+ "<option>SD</option>"
				+ "<option>TN</option>"
				+ "<option>TX</option>"
				+ "<option>UT</option>"
				+ "<option>VA</option>"
				+ "<option>VI</option>"
				+ "<option>VT</option>"
				+ "<option>WA</option>"
				+ "<option>WI</option>"
				+ "<option>WV</option>"
				+ "<option>WY</option>"  );

		// Each option sets a lowercase value attribute that the form submits instead of the
		// visible name. None is closed with </option>, which HTML lets the next <option> or
		// </select> end.
		countries = new StringBuffer(
			  "<option value=\"us\">United States" +
			  "<option value=\"ca\">Canada" +
			  "<option value=\"af\">Afghanistan" +
			  "<option value=\"al\">Albania" +
			  "<option value=\"dz\">Algeria" +
			  "<option value=\"ar\">Argentina" +
			  "<option value=\"au\">Australia" +
			  "<option value=\"at\">Austria" +
			  "<option value=\"be\">Belgium" +
			  "<option value=\"br\">Brazil" +
			  "<option value=\"bg\">Bulgaria" +
			  "<option value=\"cl\">Chile" +
			  "<option value=\"cn\">China" +
			  "<option value=\"co\">Colombia" +
			  "<option value=\"cr\">Costa Rica" +
			  "<option value=\"hr\">Croatia" +
			  "<option value=\"cz\">Czech Republic" +
			  "<option value=\"dk\">Denmark" +
			  "<option value=\"ec\">Ecuador" +
			  "<option value=\"eg\">Egypt" +
			  "<option value=\"sv\">El Salvador" +
			  "<option value=\"fi\">Finland" +
			  "<option value=\"fr\">France" +
			  "<option value=\"de\">Germany" +
			  "<option value=\"gr\">Greece" +
			  "<option value=\"gy\">Guyana" +
			  "<option value=\"hk\">Hong Kong" +
			  "<option value=\"hu\">Hungary" +
			  "<option value=\"in\">India" +
			  "<option value=\"id\">Indonesia" +
			  "<option value=\"ie\">Ireland" +
			  "<option value=\"il\">Israel" +
			  "<option value=\"it\">Italy" +
			  "<option value=\"jp\">Japan" +
			  "<option value=\"jo\">Jordan" +
			  "<option value=\"kr\">Korea, South" +
			  "<option value=\"lb\">Lebanon" +
			  "<option value=\"my\">Malaysia" +
			  "<option value=\"mx\">Mexico" +
			  "<option value=\"ma\">Morocco" +
			  "<option value=\"nl\">Netherlands" +
			  "<option value=\"nz\">New Zealand" +
			  "<option value=\"no\">Norway" +
			  "<option value=\"pk\">Pakistan" +
			  "<option value=\"pe\">Peru" +
			  "<option value=\"ph\">Philippines" +
			  "<option value=\"pl\">Poland" +
			  "<option value=\"pt\">Portugal" +
			  "<option value=\"pr\">Puerto Rico" +
			  "<option value=\"ro\">Romania" +
			  "<option value=\"ru\">Russia" +
			  "<option value=\"sa\">Saudi Arabia" +
			  "<option value=\"sg\">Singapore" +
			  "<option value=\"za\">South Africa" +
			  "<option value=\"es\">Spain" +
			  "<option value=\"se\">Sweden" +
			  "<option value=\"ch\">Switzerland" +
			  "<option value=\"tw\">Taiwan" +
			  "<option value=\"th\">Thailand" +
			  "<option value=\"tr\">Turkey" +
			  "<option value=\"um\">U.S. Minor Outlying Islands" +
			  "<option value=\"ua\">Ukraine" +
			  "<option value=\"ae\">United Arab Emirates" +
			  "<option value=\"uk\">United Kingdom" +
			  "<option value=\"ve\">Venezuela" +
			  "<option value=\"yu\">Yugoslavia (Former)" +
			  "<option value=\"other\">[Other]" );
	}

	/**
	 * Passed as the size attribute by the addTextField overloads that take no explicit length.
	 */
	int tflength = 20;
	/**
	 * Accumulates markup across calls until flush returns and clears it; addTD rewrites it in
	 * place.
	 */
	StringBuffer buf = new StringBuffer();

	/**
	 * A type of "textarea", in any case, becomes a 10-row, 45-column text area instead of an
	 * input. A null type throws NullPointerException from toLowerCase.
	 */
	public HTMLGenerator addField( String type, String name, String value) {
		if ( type.toLowerCase().equals("textarea") )
			return addTextArea (10,45,name, value);

      buf.append("<input TYPE=\"").append(escapeHtml(type)).append("\" NAME=\"").append(escapeHtml(name))
        .append("\"");
      // A null value leaves out the VALUE attribute altogether, while an empty string writes
      // VALUE="".
      if (value != null) {
         buf.append(" VALUE=\"").append(escapeHtml(value)).append("\"");
      }
      buf.append(">");
		return this;
	}

	/**
	 * Returns null for null input; StringBuffer.append(null) then writes the four characters
	 * "null" into the markup. Example: a"b<c becomes a&quot;b&lt;c.
	 */
	private static String escapeHtml( String s ) {
		if ( s == null )
			return null;
		StringBuffer sb = new StringBuffer( s.length() );
		// Only the five characters below are replaced; every other character, including non-ASCII
		// ones, is copied as is.
		for ( int i = 0; i < s.length(); ++i ) {
			char ch = s.charAt(i);
			switch ( ch ) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * l is written as the size attribute exactly as given, with no range check; name and value are
	 * escaped as in addField.
	 */
	public HTMLGenerator addTextField( int l, String name, String value) {
      buf.append("<input TYPE=\"text\" size=\"").append(l).append("\" NAME=\"").append(escapeHtml(name))
        .append("\"");
      if (value != null) {
             buf.append(" VALUE=\"").append(escapeHtml(value)).append("\"");
      }
      buf.append(">");
	return this;
	}

	/**
	 * r and c go unquoted into ROWS and COLS. The value is escaped and placed between the tags, so
	 * a null value gives an empty text area.
	 */
	public HTMLGenerator addTextArea( int r, int c, String name, String value) {
      buf.append("<TEXTAREA ROWS=" + r + " COLS=" + c + " NOWRAP").append(" NAME=\"").append(escapeHtml(name))
        .append("\">");
      if (value != null) {
             buf.append(escapeHtml(value));
      }
      buf.append("</TEXTAREA>");
	return this;
	}

	public HTMLGenerator addTextField( String name, String value) {
		return addTextField( tflength, name, value );
	}

	public HTMLGenerator addTextField( String name ) {
		return addTextField( tflength, name, null );
	}

	/**
	 * Wraps everything buffered so far in one lowercase td pair, not just the last field, so call
	 * it only when the buffer holds a single cell's content. Example: a buffer holding <input ...>
	 * becomes <td><input ...></td>, and a buffer holding two fields yields one cell with both.
	 */
	public HTMLGenerator addTD( ) {
		String bs = buf.toString();
		buf.setLength(0);
		buf.append("<td>").append(bs).append("</td>");
		return this;
	}

	public HTMLGenerator addField( String type, String name ) {
		return addField( type, name, null );
	}

	public HTMLGenerator addFieldTD( String type, String name ) {
		return addFieldTD( type, name, null );
	}

	/**
	 * openTD and closeTD put uppercase TD tags around exactly this one field, unlike addTD.
	 */
	public HTMLGenerator addFieldTD( String type, String name, String value ) {
		openTD();
		addField( type, name, value );
		closeTD();
		return this;
	}

   /**
    * t is appended unescaped, so any markup in it stays markup; a null t appends the text "null".
    */
   public HTMLGenerator addText(String t) {
      buf.append(t);
      return this;
   }
   
	public HTMLGenerator addTextTD(String t) {
   	openTD();
      addText(t);
      closeTD();
      return this;
   }
   
   /**
    * Returns everything appended since the last flush and empties the buffer, so the same
    * generator can build the next fragment.
    */
   public String flush() {
      String fl = buf.toString();
      buf.setLength(0);
      return fl;
   }

   public HTMLGenerator openTD() {
		buf.append("<TD>");
		return this;
   }

   public HTMLGenerator closeTD() {
		buf.append("</TD>");
		return this;
   }

   public HTMLGenerator openTR() {
		buf.append("<TR>");
		return this;
   }

   public HTMLGenerator closeTR() {
		buf.append("</TR>");
		return this;
   }

   /**
    * Writes CRLF into the markup, which only separates lines of the source text and adds no
    * visible break.
    */
   public HTMLGenerator lineBreak() {
		buf.append("\r\n");
		return this;
   }

	/**
	 * Only the name is escaped; the shared state options follow unchanged.
	 */
	public HTMLGenerator addStateSelection( String name ) {
		buf.append("<select name=\"").append(escapeHtml(name)).append("\">"); 
		buf.append(states.toString()); 
		buf.append("</select>"); 
		return this;
	}

	public HTMLGenerator addStateSelectionTD( String t ) {
		openTD();
		addStateSelection( t );
		closeTD();
		return this;
	}

	public HTMLGenerator addCountrySelection( String name ) {
		buf.append("<select name=\"").append(escapeHtml(name)).append("\">"); 
		buf.append(countries.toString()); 
		buf.append("</select>"); 
		return this;
	}

	public HTMLGenerator addCountrySelectionTD( String t ) {
		openTD();
		addCountrySelection( t );
		return closeTD();
	}

	/**
	 * Static helper that escapes neither argument; col goes after # in an unquoted attribute.
	 * Example: color("Hi", "ff0000") returns <font face=verdana,sans-serif size=1
	 * color=#ff0000>Hi</font>.
	 */
	public static String color( String l, String col ) {
		return "<font face=verdana,sans-serif size=1 color=#"+col+">"+l+"</font>";
	}
}
