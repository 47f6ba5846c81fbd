package com.hp.mx.core.automation.components;

import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.AutomationListener;
import com.hp.mx.core.automation.ConstructionStateEvent;
import com.hp.mx.core.automation.ConstructionStateListener;
import com.hp.mx.core.automation.ConstructionStorage;
import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.core.automation.Message;
import com.hp.mx.database.GlobalSettings;

/**
 * Starts a timer on its construction and can also listen for one message, chosen by numeric id or
 * by name. The last event received is kept in event.
 */
public class MessageAndTimerListener
	extends ManagementAutomatableAdapter
	implements AutomationListener, ConstructionStateListener
{
	public  String ComponentName() { return new String("MessageAndTimerListener"); } 

	public MessageAndTimerListener()
	{
		super();
		
	
	}
	
    public MessageAndTimerListener(int Timerid)
    {
    	super();
    	timerId=Timerid;
    }
    
    
	public void start()
	{
		// we need to track construction state events.
		try
		{
			// If adding the listeners throws, the error is only printed and super.start() still
			// runs.
			getConstruction().addConstructionStart(this);
			getConstruction().addConstructionEnd(this);
		}
		catch(Throwable e)
		{
			System.out.println("in DefaultDeviceAutomationTask - attempt to add construction start/end listeners already set.");
		}
		super.start();
	}
	
	public void stop()
	{
		getConstruction().removeConstructionStart(this);
		getConstruction().removeConstructionEnd(this);
		super.stop();
	}
	
	public void constructionStarting(ConstructionStateEvent cse)
	{
		
	}
	
	public void constructionCompleted(ConstructionStateEvent cse)
	{
		// Clears the stored event once construction completes, so getEvent returns null until the
		// next eventOccurred.
		event = null;
	}
		

	/**
	 * determineOutputState()
	 * <br><br>
	 * returns output state.  If the flag is set, then we will consult the
	 * ConstructionStorage to see if we are ready to send output.
	 */
	public boolean determineOutputState(boolean comingFromPath)
	{
		// Returns false only when waiting is enabled and ConstructionStorage reports that
		// constructions are not yet loaded.
		if(waitForAllConstructionsLoaded)
		{
			if(ConstructionStorage.getHaveConstructionsBeenLoaded()  ==  false)
				return false;
		}
		
		// else blow right through
		return true;
	}
	
	public void destroy()
	{	
	}


	
	private int timerId; 
	
	/**
	 * setInterval() / getInterval()
	 * <br><br>
	 * Value that is used if no global setting is found. This is the interval between message firings.
	 * The value needs to be defined.  It cannot be left at 0. 
	 */
	public void setInterval(int i)
	{
		interval=i;
	}
	public int getInterval()
	{
		return interval;
	}
	/**
	 * setWaitForAllConstructionsToLoad() / getWaitForAllConstructionsToLoad()
	 * <br><br>
	 * If true, then the component will not fire the event for this construction
	 * until all constructions have been loaded.
	 * 
	 */
	
	public void setWaitForAllConstructionsToLoad(boolean bv)
	{
		waitForAllConstructionsLoaded=bv;
	}
	public boolean getWaitForAllConstructionsToLoad()
	{
		return waitForAllConstructionsLoaded;
	}
	
	
	/**
	 * setGlobalSettingInterval() / getGlobalSettingInterval()
	 * <br><br>
	 * If a name exists in the Global Settings list, then its value will be used as the interval 
	 * between message firings.  If not defined, then the value defined by the interval property will be used.
	 */
	public void setGlobalSettingInterval(String value)
	{
		globalSettingKey = value; 
	}
	public String getGlobalSettingInterval()
	{
		return globalSettingKey;
	}
	
	/**
	 * setRunOnceOnXeStart() / getRunOnceOnXeStart()
	 * <br><br>
	 * If true, then we will run this module once immediately when XE starts. If false, we won't run automatically<br>
	 * until the interval has elapsed.
	 */
	
	public void setRunOnceOnXeStart(boolean b)
	{
		sendEventOnXeStart=b;
	}
	public boolean getRunOnceOnXeStart()
	{
		return sendEventOnXeStart;
	}

	public AutomationEvent getEvent()
	{
		return event;
	}
	
    public boolean getCanCombineEvents()
    {
    	return canCombineEvents;
    }
    public void setCanCombineEvents(boolean b)
    {
    	canCombineEvents = b;
    }
    
    public Object getEventData()
    {	
    	// Throws a NullPointerException when no event is stored, and a ClassCastException when the
    	// stored event is not a GenericEvent.
    	return ((GenericEvent)event).getData();
    } 
    
	public String GetDebugInfo()
	{
		return "MessageID:"+messageId+"("+msgId+")" + " timer=" + interval;
	}
	
	/**
	 * setMessageId() / getMessageId()
	 * <br><br>
	 * message ID to trap. User can use regular message id or event id.  The Event will be located in the message param data block.
	 */
	public void setMessageId(String id)
	{
		messageId = id;
	}
	public String getMessageId()
	{
		return messageId;
	}
	
	/**
	 * setEventId() / getEventId()
	 * <br><br>
	 * message ID to trap. User can use regular message id or event id.  The Event will be located in the message param data block.
	 */
	public void setEventId(int id)
	{
		msgId=id;
	}
	public int getEventId()
	{
		return msgId;
	}
	
	
	int msgId;	// the message id  
	String messageId;
	private int interval;
	private boolean waitForAllConstructionsLoaded=false; // optionally wait for all constructions to be loaded
	boolean canCombineEvents = false;
	

	
	/**
	 * eventOccured()
	 * <br><br>
	 * This is called when a message has been detected. 
	 */
	public void eventOccurred( AutomationEvent e )
	{
		event = e;
	}


	/**
	 * registerEvents()
	 * <br><br>
	 * Set up the interval and whether input ports can combine.
	 */
	public void registerEvents()
	{
		super.registerEvents();
		// Sink 2 is added on every registration and removed in deRegisterEvents.
		addEventSink(this, 2);
		if(globalSettingKey != null)
		{
			// The current interval is passed as the default, so a missing key keeps it unchanged.
			// For example, with interval 60 and no key, the setting is "60" and the result is 60.
			String setting = GlobalSettings.getProperty(globalSettingKey, interval+"");
			try
			{
				// This overwrites interval, so a later registration uses the global value as its
				// default. A value that cannot be parsed leaves interval as it was.
				interval = Integer.parseInt(setting);
			}
			catch(NumberFormatException nfe)
			{
				// do nothing.
			}
		}
		// A zero interval is only logged; the timer is still started with 0.
		if(interval == 0)
		{
			System.out.println("Error - message or timer listener has 0 interval ");
		}
		
		// start the timer, use the property set on sendEventOnXeStart to determine 
		// if we should send the event at once
		getConstruction().startTimer(interval, sendEventOnXeStart);
		getConstruction().setCanCombineEvents(canCombineEvents);
		
		// A nonzero numeric id takes precedence over messageId, and the name is then never looked
		// up.
		if(msgId != 0)
		{
			addEventSink( this, msgId );
		}
	    else
	    {
		    // Convert string msgid to numeric.
		    msgId = 0;
		    // With neither a numeric id nor a name, msgId stays 0 and only sink 2 is registered.
		    if( messageId == null)
				return;	// no message listener
			try
			{
			    // An unknown name throws IllegalStateException, which leaves msgId at 0 and adds
			    // no message sink.
			    msgId = Message.getMessageId( messageId );
			    addEventSink( this, msgId );
			}
			catch(IllegalStateException ise)
			{
			    // unknown message id, no message listener
			}
		}
	}
	
	/**
	 * deRegisterEvents() - called when controller should stop doing something.
	 * <br><br>
	 * Just get rid of the message listener, the event sinks and the timer.
	 */
	public void deRegisterEvents()
	{
		super.deRegisterEvents();
		removeEventSink(this, 2);
		getConstruction().stopTimer();
		removeEventSink( this, msgId );
	}

	private boolean sendEventOnXeStart=false;	// passed to startTimer(), setRunOnceOnXeStart() sets this.

	/**
	 * Transient, so the last event is not serialized with the component.
	 */
	transient AutomationEvent event;	// the last event received
	private String globalSettingKey;			// set interval from a global setting.
	

}
