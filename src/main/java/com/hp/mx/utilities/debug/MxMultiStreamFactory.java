package com.hp.mx.utilities.debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Gives each thread a stream of its own, all writing to the file NAME + EXT in the directory
 * given (created when missing); each line of a thread's stream starts with the thread's name.
 * If the file cannot be opened the streams write to System.err.
 */
public class MxMultiStreamFactory extends MxStreamFactory
{
    private String myDirName;
    private String myFileName;
    private String myExtName;
    private PrintWriter myWriter = null;
    /**
     * The map has weak keys, so the stream of a finished thread is dropped once its Thread is
     * collected.
     */
    private Map myStreams = new WeakHashMap();

    public MxMultiStreamFactory(String dirName, String fileName, String extName)
    {
        myDirName = dirName;
        myFileName = fileName;
        myExtName = extName;
    } // MxMultiStreamFactory

    private synchronized PrintWriter getWriter()
    {
        // Opened on the first stream asked for, so no file is made until something is traced.
        if (null == myWriter)
        {
            try
            {
                File dir = new File(myDirName);
                // The result of mkdirs is ignored; a directory that cannot be made shows up as the
                // open below failing.
                dir.mkdirs();
                // Append mode keeps the earlier trace lines; every thread's stream shares this one
                // writer.
                myWriter = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(new File(dir, myFileName + myExtName), true)));
            } catch (IOException e)
            {
                System.err.println("Cannot open trace file in " + myDirName + ": " + e.getMessage());
                // The fallback is kept, so opening the file is not tried again.
                myWriter = new PrintWriter(System.err);
            }
        }
        return (myWriter);
    } // getWriter

    public synchronized MxTracerStream create(Thread thread)
    {
        MxTracerStream stream = (MxTracerStream) myStreams.get(thread);
        if (null == stream)
        {
            // The name is taken once; if the thread is renamed later, the old name stays, e.g.
            // "[main] ".
            final String prefix = "[" + thread.getName() + "] ";
            stream = new MxSyncPrintStream(getWriter())
            {
                public void println(String line)
                {
                    super.println(prefix + line);
                }
            };
            myStreams.put(thread, stream);
        }
        return (stream);
    } // create
}// class MxMultiStreamFactory
