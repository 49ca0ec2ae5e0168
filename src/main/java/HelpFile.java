/*******************************************************************************
**
**	NAME		HelpFile
**
** 	FUNCTION	Opens a help topic shipped with the program in the browser.
**
*******************************************************************************/
class HelpFile
{
	static void helpFile(String topic)
	{
		OpenBrowser.displayURL(HelpFile.class.getResource("/help/"+topic+".html").toString());
	}
}
