import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
* Supplies the configured HTTP proxy username and password for connections
* that require authentication.
*/

class PostAuthenticator extends Authenticator
{
	//=============================================================================
	/**
	* returns the PasswordAuthentication built from the proxy settings,
	* to the configured proxy only; any other requestor gets null.
	*/
	protected PasswordAuthentication getPasswordAuthentication()
	{
		if (getRequestorType() != RequestorType.PROXY || !Globals.httpProxyServer.equalsIgnoreCase(getRequestingHost()))
			return null;

		return new PasswordAuthentication(Globals.httpProxyUsername, Globals.httpProxyPassword.toCharArray());
	}
}
