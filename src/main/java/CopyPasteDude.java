/*
 * Gives one text component a right-click menu with Copy and Paste that act on the field's own
 * clipboard methods. The constructor only wires the menu items back to this object, so the caller
 * must still add it to the field as a mouse listener.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/*******************************************************************************
**
**	NAME		CopyPasteDude
**
** 	FUNCTION	Right-click popup with Copy and Paste for one text field.
**
*******************************************************************************/
class CopyPasteDude extends MouseAdapter
	implements ActionListener
{
	JTextComponent field;
	JPopupMenu popup = new JPopupMenu();

	CopyPasteDude(JTextComponent field)
	{
		this.field = field;
		popup.add(new JMenuItem("Copy")).addActionListener(this);
		popup.add(new JMenuItem("Paste")).addActionListener(this);
	}

	public void mousePressed(MouseEvent e)
	{
		showPopup(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		showPopup(e);
	}

	void showPopup(MouseEvent e)
	{
		// Both press and release come here because platforms differ on which of them is the popup
		// trigger.
		if (e.isPopupTrigger())
			popup.show(field, e.getX(), e.getY());
	}

	public void actionPerformed(ActionEvent ev)
	{
		// Any command other than Copy pastes.
		if (ev.getActionCommand().equals("Copy"))
			field.copy();
		else
			field.paste();
	}
}
