/*******************************************************************************
**
**	NAME		Log
**
** 	FUNCTION	Writes the program's exceptions to standard error.
**
*******************************************************************************/
class Log
{
	static void debug(Exception e)
	{
		e.printStackTrace();
	}
}
