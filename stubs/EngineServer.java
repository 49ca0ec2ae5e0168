import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

/*******************************************************************************
**
**	NAME		EngineServer
**
** 	FUNCTION	STAND-IN for the program's engine server: listens on the engine
**				port of the user settings and prints each message it receives.
**				java stubs/EngineServer.java PORT
**
*******************************************************************************/
class EngineServer extends Thread
{
	ServerSocket serverSocket;
	PrintStream out;

	EngineServer(int port, PrintStream out) throws Exception
	{
		serverSocket = new ServerSocket(port);
		this.out = out;
		setDaemon(true);
		start();
	}

	public void run()
	{
		try
		{
			while (true)
			{
				Socket socket = serverSocket.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				String line;

				while ((line = in.readLine()) != null)
					out.println("engine: "+line);

				socket.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception
	{
		new EngineServer(Integer.parseInt(args[0]), System.out).join();
	}
}
