package com.hp.mx.utilities.debug;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Formats trace lines for one destination: optional time, thread name and tracer label, then the
 * message indented by the current depth times the indent depth. Entering a method indents the
 * lines after it, leaving one takes the indent back before its own line. A per-thread format keeps
 * the indent of each thread apart.
 */
public class MxTracerFormat
{
    private MxStreamFactory myFactory;
    private boolean myPerThread;
    private boolean myTime = false;
    private boolean myTracer = true;
    private boolean myThread = false;
    private int myIndentDepth = 0;
    private int myCurrentIndent = 0;
    /**
     * The map has weak keys, so a thread's indent is dropped once the thread is collected.
     */
    private Map myThreadIndents = new WeakHashMap();
    /**
     * Used only inside the synchronized write, because SimpleDateFormat is not thread-safe.
     */
    private final SimpleDateFormat myDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");

    public MxTracerFormat(MxStreamFactory factory, boolean perThread)
    {
        myFactory = factory;
        myPerThread = perThread;
    } // MxTracerFormat

    public void setTime(boolean flag) { myTime = flag; }

    public void setTracer(boolean flag) { myTracer = flag; }

    public void setThread(boolean flag) { myThread = flag; }

    public void setIndentDepth(int depth) { myIndentDepth = depth; }

    /**
     * Sets the current indent level (in steps of the indent depth).
     */
    public synchronized void setCurrentIndentDepth(int level)
    {
        myCurrentIndent = level;
        // Per-thread indents start again from zero, not from the level set here.
        myThreadIndents.clear();
    } // setCurrentIndentDepth

    /**
     * Call only while holding this format's lock.
     */
    private int indent(Thread t, int addIndent)
    {
        int current = myCurrentIndent;
        if (myPerThread)
        {
            Integer i = (Integer) myThreadIndents.get(t);
            current = (null == i) ? 0 : i.intValue();
        }
        // Clamped at zero, so an exit without its enter never indents negatively.
        int next = Math.max(0, current + addIndent);
        if (myPerThread)
            myThreadIndents.put(t, Integer.valueOf(next));
        else
            myCurrentIndent = next;
        // an enter is written at the old depth, an exit at the new one
        return (addIndent > 0) ? current : next;
    } // indent

    /**
     * Synchronized so the indent state and the date format stay consistent; the line is also
     * printed inside the lock.
     */
    public synchronized void write(long time, int addIndent, String label, String message)
    {
        Thread t = Thread.currentThread();
        StringBuffer sb = new StringBuffer(100);
        if (myTime)
            sb.append(myDateFormat.format(new Date(time))).append(' ');
        if (myThread)
            sb.append(t.getName()).append(": ");
        // For example, depth 2 with an indent depth of 4 gives 8 spaces.
        int spaces = indent(t, addIndent) * myIndentDepth;
        for (int i = 0; i < spaces; i++)
            sb.append(' ');
        if (myTracer)
            sb.append(label);
        sb.append(message);
        myFactory.create(t).println(sb.toString());
    } // write
}// class MxTracerFormat
