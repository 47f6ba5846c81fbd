/*
 * Holds a graph of locations, each wrapping one component, with a true and a false successor and a
 * list of inputs that copy a value by reflection from another component's getter to this one's
 * setter just before it runs. A subclass fills locations, locationsById and startLocation.
 * initialize then binds every component to this construction and its wrapper and starts them. The
 * wrapper drives each run through Location.WhereTo, bracketed by prepareToRun and finishedRun,
 * which notify the start and end listeners. unload stops the components; unloadFully also destroys
 * them.
 */
package com.hp.mx.core.automation;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A construction: a set of components joined by true/false paths and by inputs (a
 * setter of one component fed from a getter of another before it runs). The
 * ConstructionWrapper walks the locations from the start location on each event.
 */
public abstract class Construction {

    /**
     * Locations in script order; initialize, unload and unloadFully visit them in this order.
     */
    protected final Vector locations = new Vector();
    /**
     * Maps a location id to its Location, used to resolve path and input references.
     */
    protected final Hashtable locationsById = new Hashtable();
    protected Location startLocation;
    protected int priority = Thread.NORM_PRIORITY;
    protected boolean canCombineEvents = false;
    protected String name;
    /**
     * Set by initialize; the timer methods delegate to it and throw NullPointerException if called
     * before initialize.
     */
    protected transient ConstructionWrapper wrapper;
    private final Hashtable info = new Hashtable();
    /**
     * The start and end listener lists hold no duplicates, because the add methods check contains
     * first.
     */
    private final Vector startListeners = new Vector();
    private final Vector endListeners = new Vector();

    /** One component of the construction with its outgoing paths and inputs. */
    public static class Location {
        public ManagementAutomatableAdapter myComponent;
        String id;
        Location onTrue;
        Location onFalse;
        final Vector inputs = new Vector();

        Location(String id, ManagementAutomatableAdapter component) {
            this.id = id;
            this.myComponent = component;
        }

        public String getComponentName() {
            return myComponent != null ? myComponent.ComponentName() : id;
        }

        /**
         * Feeds the inputs, runs the component and returns the location of the path its
         * output chose (null ends the run). Input errors are added to errInfo.
         */
        public Location WhereTo(ConstructionWrapper.OutputState state, Vector errInfo) {
            // Every input is fed even if an earlier one failed; a failure is only recorded in
            // errInfo, and the component still runs with whatever values it already held.
            for (int i = 0; i < inputs.size(); i++) {
                Input in = (Input) inputs.elementAt(i);
                try {
                    in.feed(myComponent);
                } catch (Throwable t) {
                    errInfo.addElement("Input " + in.property + " of " + id + " from " + in.from.id + ": " + t);
                }
            }
            // run counts the call and asks the component for its output, passing the state the
            // wrapper holds from the previous step as comingFromPath.
            boolean out = myComponent.run(state.getState());
            // The path taken is recorded in state before returning, and its getState() value is
            // what the next location passes as comingFromPath.
            if (out) {
                state.truePath();
                return onTrue;
            }
            state.falsePath();
            return onFalse;
        }

        public String toString() {
            return "Location " + id;
        }
    }

    /** target.setX(from.getY()) performed before the target runs. */
    static class Input {
        String property;
        Location from;
        String sourceProperty;

        void feed(ManagementAutomatableAdapter target) throws Exception {
            // The value is read from the source component at the moment of feeding, not when the
            // script was read.
            Object value = getProperty(from.myComponent, sourceProperty);
            // value is typed Object, so this calls the overload that matches setters by runtime
            // type rather than the text-converting one.
            setProperty(target, property, value);
        }
    }

    /**
     * Upper-cases the first character, so "event" becomes "Event"; an empty name throws
     * StringIndexOutOfBoundsException.
     */
    static String cap(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    static Object getProperty(Object bean, String prop) throws Exception {
        Method m;
        // For prop "enabled" this tries the public getEnabled() and then isEnabled(); if neither
        // exists, the second lookup's NoSuchMethodException propagates.
        try {
            m = bean.getClass().getMethod("get" + cap(prop));
        } catch (NoSuchMethodException e) {
            m = bean.getClass().getMethod("is" + cap(prop));
        }
        return m.invoke(bean);
    }

    /** Calls the one-argument setter of that name that accepts the value. */
    static void setProperty(Object bean, String prop, Object value) throws Exception {
        Method[] ms = bean.getClass().getMethods();
        String setter = "set" + cap(prop);
        for (int i = 0; i < ms.length; i++) {
            Class[] p = ms[i].getParameterTypes();
            if (!ms[i].getName().equals(setter) || p.length != 1) {
                continue;
            }
            // A null value fits any reference parameter but no primitive one; otherwise a
            // primitive parameter type is boxed first, so an Integer value matches
            // setInterval(int) and invoke unboxes it. The first matching overload in getMethods
            // order wins.
            if (value == null ? !p[0].isPrimitive() : wrap(p[0]).isInstance(value)) {
                ms[i].invoke(bean, new Object[] {value});
                return;
            }
        }
        // Reached when no public one-argument setter of that name accepts the value.
        throw new NoSuchMethodException(bean.getClass().getName() + "." + setter + "(" + (value == null ? "null" : value.getClass().getName()) + ")");
    }

    /** Sets a property from its text in the script, converted to the setter's type. */
    static void setProperty(Object bean, String prop, String text) throws Exception {
        Method[] ms = bean.getClass().getMethods();
        String setter = "set" + cap(prop);
        for (int i = 0; i < ms.length; i++) {
            Class[] p = ms[i].getParameterTypes();
            if (!ms[i].getName().equals(setter) || p.length != 1) {
                continue;
            }
            // Only String, Object, Integer, Long and Boolean parameters (or their primitives) are
            // converted: text "60000" for setInterval(int) yields Integer 60000. Other parameter
            // types skip to the next overload, while a malformed number throws
            // NumberFormatException at once.
            Class t = wrap(p[0]);
            Object v;
            if (t == String.class || t == Object.class) {
                v = text;
            } else if (t == Integer.class) {
                v = Integer.valueOf(text.trim());
            } else if (t == Long.class) {
                v = Long.valueOf(text.trim());
            } else if (t == Boolean.class) {
                v = Boolean.valueOf(text.trim());
            } else {
                continue;
            }
            ms[i].invoke(bean, new Object[] {v});
            return;
        }
        throw new NoSuchMethodException(bean.getClass().getName() + "." + setter);
    }

    /**
     * Maps a primitive class to its wrapper; reference classes are returned unchanged, and any
     * primitive not listed falls through to Character.
     */
    static Class wrap(Class c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == float.class) return Float.class;
        return Character.class;
    }

    public String getName() {
        return name;
    }

    /**
     * Every component receives the construction and wrapper before any is started, so the
     * addEventSink calls made from start() through registerEvents already route to the wrapper
     * instead of the global engine.
     */
    public void initialize(InterconnectEngine engine, ConstructionWrapper w) {
        wrapper = w;
        for (int i = 0; i < locations.size(); i++) {
            ((Location) locations.elementAt(i)).myComponent.setConstruction(this, w);
        }
        for (int i = 0; i < locations.size(); i++) {
            ((Location) locations.elementAt(i)).myComponent.start();
        }
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public int getPriority() {
        return priority;
    }

    public boolean getCanCombineEvents() {
        return canCombineEvents;
    }

    public void setCanCombineEvents(boolean b) {
        canCombineEvents = b;
    }

    /**
     * Null values are dropped because Hashtable rejects them; a repeated key replaces the earlier
     * value.
     */
    public void addInfo(String key, Object value) {
        if (value != null) {
            info.put(key, value);
        }
    }

    public Object getInfo(String key) {
        return info.get(key);
    }

    public void startTimer(int interval) {
        wrapper.startTimer(interval);
    }

    public void startTimer(int interval, boolean runOnStartup) {
        wrapper.startTimer(interval, runOnStartup);
    }

    public void stopTimer() {
        wrapper.stopTimer();
    }

    public void addConstructionStart(ConstructionStateListener l) {
        if (!startListeners.contains(l)) startListeners.addElement(l);
    }

    public void addConstructionEnd(ConstructionStateListener l) {
        if (!endListeners.contains(l)) endListeners.addElement(l);
    }

    public void removeConstructionStart(ConstructionStateListener l) {
        startListeners.removeElement(l);
    }

    public void removeConstructionEnd(ConstructionStateListener l) {
        endListeners.removeElement(l);
    }

    /**
     * Iterates over a copy of the listener list, so a listener that adds or removes listeners
     * during the call does not disturb the loop.
     */
    public void prepareToRun() {
        ConstructionStateEvent cse = new ConstructionStateEvent(this, ConstructionStateEvent.STARTING, false);
        Enumeration e = ((Vector) startListeners.clone()).elements();
        while (e.hasMoreElements()) {
            ((ConstructionStateListener) e.nextElement()).constructionStarting(cse);
        }
    }

    /**
     * exception says whether the run ended in an exception and is passed on as hadException.
     */
    public void finishedRun(boolean exception) {
        ConstructionStateEvent cse = new ConstructionStateEvent(this, ConstructionStateEvent.COMPLETED, exception);
        Enumeration e = ((Vector) endListeners.clone()).elements();
        while (e.hasMoreElements()) {
            ((ConstructionStateListener) e.nextElement()).constructionCompleted(cse);
        }
    }

    /** Stops the components: their events and timers are released. */
    public void unload() {
        // Each stop is guarded, so a failing component still lets the rest stop; the failure is
        // reported to the engine's debug subsystem.
        for (int i = 0; i < locations.size(); i++) {
            try {
                ((Location) locations.elementAt(i)).myComponent.stop();
            } catch (Throwable t) {
                ConstructionStorage.automationEngine.exception(t);
            }
        }
    }

    /** Stops and destroys the components. */
    public void unloadFully() {
        // Components are stopped, releasing their events and timers, before they are destroyed.
        unload();
        for (int i = 0; i < locations.size(); i++) {
            ((Location) locations.elementAt(i)).myComponent.destroy();
        }
    }
}
