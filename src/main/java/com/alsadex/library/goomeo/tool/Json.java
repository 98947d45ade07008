/*
 * Moves a Jackson parser forward to the '}' that closes the object it stands on, counting braces
 * by token text. Parse, I/O and null errors are printed and swallowed.
 */
package com.alsadex.library.goomeo.tool;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class Json {
	public static void gotoEndOfObject(final JsonParser jp)
	{
		try
		{
			int accolade = 0;
			if (jp.getText().equals("{"))
				accolade =1;
			else
			{
				jp.nextToken();
				gotoEndOfObject(jp);
			}


			// For the tokens { { } } the count goes 1, 2, 1, 0, and the parser stops on the last
			// '}'.
			while (accolade > 0)
			{
				jp.nextToken();
				if(jp.getText().equals("{"))
					accolade++;
				if(jp.getText().equals("}"))
					accolade --;
			}

		}
		catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
