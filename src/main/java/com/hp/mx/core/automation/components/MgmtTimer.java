package com.hp.mx.core.automation.components;

import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.AutomationListener;
import com.hp.mx.core.automation.ConstructionStorage;
import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.database.GlobalSettings;

import java.io.Serializable;

/**
 *  Sets a timer and can use global settings 
 */
public class MgmtTimer extends ManagementAutomatableAdapter implements Serializable , AutomationListener
{

	/** uniquely describes the serializable version of this class for Schema evolution checking. See the "ObjectOutputStream" section of the "Serialization Specification" for a complete description. */
	static final long serialVersionUID = 3710255043813554998L;

	/**
	 * The name returned here identifies this component type.
	 */
	public  String ComponentName() { return new String("MgmtTimer"); } 

	
	
	
	public MgmtTimer()
	{
		super();
		
	}
	
    public MgmtTimer(int Timerid)
    {
    	super();
    	timerId=Timerid;
    }
    
    
	
	/**
	 * determineOutputState()
	 * <br><br>
	 * returns output state.  If the flag is set, then we will consult the
	 * ConstructionStorage to see if we are ready to send output.
	 */
	public boolean determineOutputState(boolean comingFromPath)
	{
		// Returns false only when waiting is enabled and constructions are not yet loaded;
		// otherwise it always returns true.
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
	private int interval;
	
	/**
	 * setInterval() / getInterval()
	 * <br><br>
	 * Value that is used if no global setting is found. This is the interval between message firings.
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
	

	private boolean waitForAllConstructionsLoaded=false; // optionally wait for all constructions to be loaded
	

	/**
	 * Events on sink 2 are accepted and ignored; this component is driven only by the timer.
	 */
	public void eventOccurred(AutomationEvent event)
    {
        
    }

	/**
	 * registerEvents()
	 * <br><br>
	 * Set up the interval and start the timer.
	 */
	public void registerEvents()
	{
		super.registerEvents();
		addEventSink(this, 2);
		// The current interval is the default for the lookup, so a missing key or a value that
		// cannot be parsed keeps it. The result overwrites interval. Unlike
		// MessageAndTimerListener, a zero interval is not reported before the timer starts.
		if(globalSettingKey != null)
		{
			String setting = GlobalSettings.getProperty(globalSettingKey, interval+"");
			try
			{
				interval = Integer.parseInt(setting);
			}
			catch(NumberFormatException nfe)
			{
				// do nothing.
			}
		}
    
		
		// start the timer, use the property set on sendEventOnXeStart to determine 
		// if we should send the event at once
		getConstruction().startTimer(interval, sendEventOnXeStart);
	
	}
	

	
	/**
	 * deRegisterEvents() - called when controller should stop doing something.
	 * <br><br>
	 * Just get rid of the event sink and the timer.
	 */
	public void deRegisterEvents()
	{
		super.deRegisterEvents();
		removeEventSink(this, 2);
		// Both the sink and the timer added in registerEvents are undone here.
		getConstruction().stopTimer();
	}

	private boolean sendEventOnXeStart=false;	// passed to startTimer(), setRunOnceOnXeStart() sets this.

	private String globalSettingKey;			// set interval from a global setting.


 

}
