package com.hp.mx.core.automation;

import java.util.HashMap;
import java.util.Map;

/**
 * The table of automation message names and their numeric event ids. A name gets an
 * id when it is first used; a name made of digits stands for that id.
 */
public final class Message {

    public static final int INITIALIZATION_ID = 1;
    public static final int TIMER_ID = 2;
    public static final int CONSTRUCTION_STATE_ID = 3;
    /**
     * New names get ids starting here, above the built-in ones. The first new name gets 100, the
     * next 101.
     */
    private static final int FIRST_FREE_ID = 100;

    private static final Map ids = new HashMap();
    private static final Map names = new HashMap();
    private static int nextId = FIRST_FREE_ID;

    static {
        register("Initialization", INITIALIZATION_ID);
        register("Timer", TIMER_ID);
        register("ConstructionState", CONSTRUCTION_STATE_ID);
    }

    private Message() {
    }

    private static void register(String name, int id) {
        ids.put(name, Integer.valueOf(id));
        names.put(Integer.valueOf(id), name);
    }

    public static synchronized int getMessageId(String name) {
        if (name == null) {
            throw new IllegalStateException("no message name");
        }
        Integer id = (Integer) ids.get(name);
        if (id != null) {
            return id.intValue();
        }
        // A name that parseInt accepts, such as "42" or " 7 ", stands for that id and is not
        // registered. Any other new name is registered under the next free id.
        try {
            return Integer.parseInt(name.trim());
        } catch (NumberFormatException nfe) {
            register(name, nextId);
            return nextId++;
        }
    }

    public static synchronized String getMessageName(int id) {
        String name = (String) names.get(Integer.valueOf(id));
        // An unknown id comes back as its decimal text, so getMessageId(getMessageName(id))
        // returns id.
        return name != null ? name : String.valueOf(id);
    }
}
