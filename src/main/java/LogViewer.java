/*
 * Opens a read-only, scrollable window with a file's whole text as soon as it is constructed; if
 * the file cannot be read, the error is logged and the frame stays hidden.
 */
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/*******************************************************************************
**
**	NAME		LogViewer
**
** 	FUNCTION	Window that shows a text file under a title.
**
*******************************************************************************/
class LogViewer extends JFrame
{
	JTextArea textArea = new JTextArea(25, 80);

	LogViewer(File file, String title)
	{
		try
		{
			setTitle(title);
			textArea.setEditable(false);
			// Decodes with the platform's default charset.
			textArea.setText(new String(Files.readAllBytes(file.toPath())));
			getContentPane().add(new JScrollPane(textArea));
			pack();
			UtilityMethodsGui.centerMe(this);
			setVisible(true);
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}
}
