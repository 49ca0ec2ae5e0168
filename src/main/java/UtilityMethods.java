import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.regex.Pattern;

/*******************************************************************************
**
**	NAME		UtilityMethods
**
*******************************************************************************/
class UtilityMethods
{
	//=============================================================================
	/**
	* returns the tokens of the line between the delimiters, empty ones included
	* (a key with no value still has its empty value).
	*/
	static ArrayList getTokens(String line, String delimiter)
	{
		ArrayList tokens = new ArrayList();

		for (String token : line.split(Pattern.quote(delimiter), -1))
			tokens.add(token);

		return tokens;
	}

	//=============================================================================
	/**
	* sends one message line to the engine server named in the user settings.
	*/
	static void sendEngineServerMsg(String message)
	{
		try
		{
			Socket socket = new Socket(Globals.engineServerHost, Integer.parseInt(Globals.engineServerPort));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			out.println(message);
			socket.close();
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	//=============================================================================
	/**
	* passwords in the settings stand behind a leading "***", rotated by 13 letters;
	* any other text is returned as it is.
	*/
	static String decodePassword(String text)
	{
		if (!text.startsWith("***"))
			return text;

		StringBuffer decoded = new StringBuffer();

		for (char c : text.substring(3).toCharArray())
		{
			char base = Character.isUpperCase(c) ? 'A' : 'a';

			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
				c = (char)(base + (c - base + 13) % 26);

			decoded.append(c);
		}
		return decoded.toString();
	}
}
