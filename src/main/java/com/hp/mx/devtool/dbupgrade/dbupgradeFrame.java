/*
 * Builds a 400 by 300 AWT window titled "Database Upgrade". Its frame field points back at the
 * window itself, so the listener can check that a close event came from this window. Closing it
 * disposes the window and ends the JVM with status 0.
 */
package com.hp.mx.devtool.dbupgrade;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class dbupgradeFrame 
  extends Frame 
{
	dbupgradeFrame frame; 

	public dbupgradeFrame()
	{
		try
		{
			jbInit();
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		setSize( new Dimension( 400, 300 ) );
		setTitle( "Database Upgrade" );

		// event handler hookup
		SymWindow lSymWindow = new SymWindow( );
		addWindowListener( lSymWindow );

		frame = this;
	}


	class SymWindow extends WindowAdapter
  {
    public void windowClosing(WindowEvent event)
    {
        Object object = event.getSource();
        if (object == dbupgradeFrame.this.frame)
            Frame1_WindowClosing(event);
    }
  }   

	void Frame1_WindowClosing(WindowEvent event)
	{
		dispose( );
		System.exit(0);
	}
}
