/*
 * Serialises a ServerConfig into one XML string. A BMNP root holds PPAK, which contains an
 * optional VER element, an optional CLASS block with one CITEM per category, and an optional ALL
 * block with one PAPER per paper. Text values pass through escape before they are appended, and
 * each element's text sits in single quotes inside its tags.
 */
package unnamed;

public final class XmlPacketBuilder
{
	public final String toXml(ServerConfig config)
	{
		// A null config yields the empty string rather than an empty packet.
		if(config ==null)
		{
			return "";
		}
		StringBuffer strBuf = new StringBuffer();
		try
		{

			strBuf.append("<?xml version='1.0' encoding='utf-8' ?> ");
			strBuf.append("<BMNP>");
			strBuf.append("<PPAK>");
			// Each section is written only when its field is non-null. An empty categories or
			// papers array still writes the block's opening and closing tags, with no items
			// between them.
			if(config.packageVersion!=null)
			{
				strBuf.append("<VER>");
				strBuf.append(escape(config.packageVersion, false));
				strBuf.append("</VER>");

				new StringBuffer()
					.append("<VER>")
					.append(config.packageVersion)
					.append("</VER>")
					;
			}

			if (config.categories!=null)
			{
				// The id attribute carries config.classId and count carries config.categoryCount; cols is
				// always 0.
				strBuf.append(
				new StringBuffer()
				.append ("<CLASS id='")
				.append (escape(config.classId, true))
				.append ("' ")
				.append ("count='")
				.append (config.categoryCount)
				.append ("' ")
				.append ("cols='")
				.append (0)
				.append ("'>")
				.toString ())
				;

				new StringBuffer()
				.append ("<CLASS id='")
				.append (config.classId)
				.append ("' ")
				.append ("count='")
				.append (config.categoryCount)
				.append ("' ")
				.append ("cols='")
				.append (0)
				.append ("'>")
				;

				// The count attribute above comes from config.categoryCount, while this loop runs
				// over the array's length; the two are not compared.
				for (int i = 0; i < config.categories.length ; i++ )
				{
					// A null entry throws when item.form is read. The catch below then returns the
					// text built so far, without closing tags.
					ItemData item = config.categories[i];
					strBuf
					.append (
					new StringBuffer()
					.append ("<CITEM form='")
					.append (escape(item.form, true))
					.append ("'>")
					.toString ())
					;

					new StringBuffer()
					.append ("<CITEM form='")
					.append(item.form)
					.append ("'>")
					;
					// escape returns null for a null field, and StringBuffer.append writes a null
					// String as the text "null". So an absent categoryId comes out as
					// <IDENT>'null'</IDENT>.
					strBuf
					.append (
					new StringBuffer ()
					.append ("<IDENT>'")
					.append (escape(item.categoryId, false))
					.append ("'</IDENT>")
					.toString ()
					);
					new StringBuffer()
					.append ("<IDENT>'")
					.append (item.categoryId)
					.append ("'</IDENT>")
					;

					strBuf
					.append (
					new StringBuffer ()
					.append ("<NAME>'")
					.append (escape(item.name, false))
					.append ("'</NAME>")
					.toString()
					);
					new StringBuffer()
					.append ("<NAME>'")
					.append(item.name)
					.append ("'</NAME>")
					;

					strBuf
					.append (
					new StringBuffer ()
					.append ("<LOGO>'")
					.append (escape(item.logo, false))
					.append ("'</LOGO>")
					.toString ()
					);
					new StringBuffer()
					.append ("<LOGO>'")
					.append(item.logo)
					.append ("'</LOGO>")
					;

					strBuf.append("</CITEM>");
				}
				strBuf.append ("</CLASS>");
			}





			if (config.papers!=null)
			{
				// The id is appended as a null String, which StringBuffer writes as "null", so the
				// tag reads <ALL id='null' count='...'>. count is config.paperCount, not
				// papers.length.
				strBuf.append(
				new StringBuffer()
				.append ("<ALL id='")
				.append ((String) null)
				.append ("' ")
				.append ("count='")
				.append (config.paperCount)
				.append ("'>")
				.toString()
				);
				new StringBuffer().append ("<ALL id='")
				.append ((String) null)
				.append ("' ")
				.append("count='")
				.append(config.paperCount)
				.append ("'>")
				;

				// 拼paper数据包
				for (int i = 0; i < config.papers.length ; i++ )
				{
					NewsPaper item = config.papers[i];
					// Attributes are escaped with attribute set to true. A '%' that ends a value
					// is therefore doubled, which keeps it distinct from the closing quote.
					strBuf.append (
					new StringBuffer ()
					.append ("<PAPER item_id='")
					.append (escape(item.itemId, true))
					.append ("'")

					.append (" subscribe='")
					.append (escape(item.subscribeSms, true))
					.append ("'")

					.append (" cancle='")
					.append (escape(item.cancelSms, true))
					.append ("'")

					.append (" send='")
					.append (escape(item.serviceCode, true))
					.append ("'>")

					.toString ())
					;
					new StringBuffer().append ("<PAPER item_id='")
					.append(item.itemId)
					.append ("'")

					.append(" subscribe='")
					.append(item.subscribeSms)
					.append ("'")

					.append(" cancle='")
					.append(item.cancelSms)
					.append ("'")

					.append(" send='")
					.append(item.serviceCode)
					.append ("'>")

					;

					// sortNumber is appended as it is, without escape.
					strBuf.append (
					new StringBuffer ()
					.append ("<SN>'")
					.append (item.sortNumber)
					.append ("'</SN>")
					.toString ()
					);
					new StringBuffer().append ("<SN>'")
					.append(item.sortNumber)
					.append ("'</SN>")
					;

					strBuf.append (
					new StringBuffer ()
					.append ("<IDENT>'")
					.append (escape(item.categoryId, false))
					.append ("'</IDENT>")
					.toString ()
					);
					new StringBuffer().append("<IDENT>'")
					.append (item.categoryId)
					.append ("'</IDENT>")
					;

					strBuf.append (
					new StringBuffer ()
					.append ("<NAME>'")
					.append (escape(item.paperName, false))
					.append ("'</NAME>")
					.toString()
					);
					new StringBuffer().append("<NAME>'")
					.append(item.paperName)
					.append ("'</NAME>")
					;

					strBuf.append (
					new StringBuffer()
					.append ("<PROV>'")
					.append (escape(item.province, false)) // 此为province
					.append ("'</PROV>")
					.toString()
					);
					new StringBuffer().append("<PROV>'")
					.append (item.province)
					.append ("'</PROV>")
					;

					strBuf.append(
					new StringBuffer()
					.append ("<CITY>'")
					.append (escape(item.city, false))
					.append ("'</CITY>")
					.toString ()
					);
					new StringBuffer().append ("<CITY>'")
					.append (item.city)
					.append ("'</CITY>")
					;

					strBuf.append(
					new StringBuffer()
					.append ("<PRICE>'")
					.append (escape(item.price, false))
					.append ("'</PRICE>")
					.toString()
					);
					new StringBuffer().append ("<PRICE>'")
					.append (item.price)
					.append ("'</PRICE>")
					;

					strBuf.append(
					new StringBuffer ()
					.append ("<INTRO_INFO>'")
					.append (escape(item.introInfo, false))
					.append ("'</INTRO_INFO>")
					.toString()
					);
					new StringBuffer().append ("<INTRO_INFO>'")
					.append (item.introInfo)
					.append ("'</INTRO_INFO>")
					;

					strBuf.append (
					new StringBuffer ()
					.append ("<IMG>'")
					.append (escape(item.iconName, false))
					.append ("'</IMG>")
					.toString ()
					);
					new StringBuffer().append ("<IMG>'")
					.append (item.iconName)
					.append ("'</IMG>")
					;

					strBuf.append ("</PAPER>");
				}
				strBuf.append ("</ALL>");
			}
			// These closing tags are written only when no exception was thrown. On an exception,
			// the partial buffer is returned without them.
			strBuf.append ("</PPAK>");
        	strBuf.append ("</BMNP>");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return strBuf.toString ();
	}

	/**
	 * Writes a value so that HtmlTokenizer reads it back unchanged: a backslash goes before a quote,
	 * '>' or backslash, and '<' is written "%<". The tokenizer keeps one '%' less of a run that
	 * stands before such a backslash or before the quote that closes an attribute, so that run
	 * gets one '%' more. A null value stays null.
	 */
	private static String escape(String value, boolean attribute)
	{
		if (value == null)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			// For the last character, next stands for what follows the value in the output: the
			// closing quote in an attribute, otherwise a space that needs no escape. For example,
			// attribute "a%" becomes "a%%", while text "a%" stays "a%".
			char next = i + 1 < value.length() ? value.charAt(i + 1) : (attribute ? '\'' : ' ');
			// Example: in "5%>", the '%' is followed by '>', so it is written "%%", and the '>'
			// becomes "\>", giving "5%%\>". Likewise "x<y" becomes "x%<y".
			if (c == '\\' || c == '\'' || c == '"' || c == '>')
			{
				sb.append('\\');
			}
			else if (c == '<' || (c == '%' && (next == '\\' || next == '\'' || next == '"' || next == '>')))
			{
				sb.append('%');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
