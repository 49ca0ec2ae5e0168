import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;

/*******************************************************************************
**
**	NAME		UtilityMethods
**
*******************************************************************************/
class UtilityMethods
{
	//=============================================================================
	/**
	* returns the tokens of the line between the delimiters.
	*/
	static ArrayList getTokens(String line, String delimiter)
	{
		ArrayList tokens = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer(line, delimiter);

		while (tokenizer.hasMoreTokens())
			tokens.add(tokenizer.nextToken());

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
