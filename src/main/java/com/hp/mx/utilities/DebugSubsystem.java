package com.hp.mx.utilities;

import java.util.StringTokenizer;

/**
  * Simple class which refer to sub systems inside the debugger and contains
  * information on whether or not this part of the code is debugged.
  */
public final class DebugSubsystem {

	/*
	  * Title: The Name of this section of the debugger.
	  */
	private String name;     // name of the subsystem
	private String description; // description of the subsystem

	/*
	  * Level: The Level of debugging turned on for this class.
	  */
	private int level;       // level of debugging set for this object

	/*
	  * Used for determining who is in out in the debug objects.
	  */
	private boolean enabled = false;

	protected DebugSubsystem(String name, int level, boolean enabled){
		this.name = name;
		this.level = level;
		this.enabled = enabled;
		description = "";
	}

	protected DebugSubsystem(String name, String description, int level, boolean enabled){
		this.name = name;
		this.level = level;
		this.enabled = enabled;
		setDescription(description);
	}

	/**
	 * Parses a property value of the form "enabled,level[,description]", for example
	 * "true,20,Network" gives enabled at level 20.
	 */
	protected DebugSubsystem(String name, String property) {

		this.name = name;

		StringTokenizer st = new StringTokenizer(property, ",");

		try{
			if (st.hasMoreTokens()){
				Boolean value = Boolean.valueOf(st.nextToken());
				enabled = value.booleanValue();
				// A missing or non-numeric level is caught below, leaving level 0 and a null
				// description, with enabled already set.
				level = Integer.parseInt(st.nextToken());
				if (st.hasMoreTokens()){
					// Only the third token is kept, which is why setDescription turns commas into
					// semicolons.
					description = st.nextToken();
				} else {
					description = "";
				}
			}
	   } catch (Exception ee) {
			System.out.println("Error loading debugs " + property);
			ee.printStackTrace();
      }

    }

	/**
	 * Check and see if we want to do some logging.
	 * @param msgLevel The level of this message
	 * @return true if the message should be logged
	 */
	public final boolean check(int msgLevel) {
		if (enabled) {
			// A message passes when its level is at or below the set level, so level 20 shows both
			// level 1 and level 20 messages.
			if (msgLevel <= level) {
				return true;
			}
		}
		return false;
	}

	public final String getName(){
		return name;
	}

	public final String getDescription(){
		return description;
	}

	protected final void setDescription(String desc){
		description = desc;
		if ((description != null) && (description.indexOf(",") != -1)){
			// Commas would split the description when the property is parsed again, so they become
			// semicolons.
			description = description.replace(',', ';');
		}
	}

	public final int getLevel(){
		return level;
	}

	public final void setLevel(int newLevel){
		level = newLevel;
	}

	public final boolean getEnabled(){
		return enabled;
	}

	public final void setEnabled(boolean enabled){
		this.enabled = enabled;
	}

	protected final String getProp(){
		if (description == null){
			return "" + enabled + "," + level + "," + description;
		} else {
			return "" + enabled + "," + level + "," + description;
		}
	}

	/**
	 * Equality and hashing go by name only, matching how the tables key subsystems.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof DebugSubsystem) {
			DebugSubsystem ds = (DebugSubsystem)obj;
			return ds.getName().equals(getName());
		} else {
			return false;
		}
	}

	public int hashCode() {
		return name.hashCode();
	}

	public void log(int level, String msg) {
		DebugOutput.log(this, level, msg);
	}

	/**
	  * Use this to make messages around entering methods.
	  */
	public void enter(String methodName){
		DebugOutput.enter(this, methodName);
	}

	/**
	  * Use this to make messages around leaving methods.
	  */
	public void exit(String methodName){
		DebugOutput.exit(this, methodName);
	}

	/**
	  * Use this to output exceptions to the debug stream.
	  */
	public void exception(Throwable ex){
		DebugOutput.exception(this, ex);
	}

}
