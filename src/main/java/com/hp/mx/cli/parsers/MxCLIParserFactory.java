/*
 * Chooses the parser for a command by comparing the command word with each parser's getCommand()
 * value, in a fixed order, and hands that parser the arguments after the word. The word is split
 * off here, so no parser ever sees it among its own arguments.
 */
package com.hp.mx.cli.parsers;

import com.hp.mx.cli.exceptions.MxInvalidCommandDispatchException;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * Maps the command word (the first argument) to its parser, which gets the remaining arguments.
 */
public final class MxCLIParserFactory {
    private static final String TRACER_NAME = "MxCLIParserFactory";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    private MxCLIParserFactory() {
    }

    /**
     * The word is cut after its last '/': "scripts/mxtool" gives "mxtool", and a word with no '/'
     * is kept whole (lastIndexOf gives -1, so the cut starts at 0); matching is exact and
     * case-sensitive.
     */
    public static MxCLIParser getParser(final String[] args) throws MxException {
        final String METHOD_NAME = "getParser(String[])";
        DEBUG.enter(METHOD_NAME);

        if (null == args || args.length < 1) {
            throw new MxInvalidCommandDispatchException();
        }
        // the word may come as a path, as when taken from a launch script's name
        String command = args[0].substring(args[0].lastIndexOf('/') + 1);
        // With only the command word given, the parser gets an empty argument array.
        String[] rest = new String[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);

        MxCLIParser parser;
        if (command.equals(MxNodeCLIParser.getCommand())) {
            parser = new MxNodeCLIParser(rest);
        } else if (command.equals(MxQueryCLIParser.getCommand())) {
            parser = new MxQueryCLIParser(rest);
        } else if (command.equals(MxToolCLIParser.getCommand())) {
            parser = new MxToolCLIParser(rest);
        } else if (command.equals(MxWbemSubCLIParser.getCommand())) {
            parser = new MxWbemSubCLIParser(rest);
        } else if (command.equals(MxAgentConfigCLIParser.getCommand())) {
            parser = new MxAgentConfigCLIParser(rest);
        } else if (command.equals(MxInitConfigCLIParser.getCommand())) {
            parser = new MxInitConfigCLIParser(rest);
        } else {
            // An unknown word is reported in its stripped form.
            MxException e = new MxInvalidCommandDispatchException(command);
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
        DEBUG.log("parser for " + command + ": " + parser.getClass().getName());
        DEBUG.exit(METHOD_NAME);
        return parser;
    }
}
