package com.hp.mx.core.taskmanager;

import com.hp.mx.core.toolmanager.MxInvalidToolException;
import com.hp.mx.core.toolmanager.MxWebLaunchTool;
import com.hp.mx.security.SsoManager;
import com.hp.mx.utilities.debug.MxTracer;

import java.net.URL;

/**
 * The expanded fields are filled only by expandStrings or previewStrings; until one runs, every
 * URL getter returns null after validation.
 */
public class MxRunnableWebLaunchTask extends MxRunnableTask {

	//	STATIC FIELDS
	public static final String TRACER_NAME = "MxRunnableWebLaunchTask";

	private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);


	/**
	 * Serialization number.
	 */
	static final long serialVersionUID = 3353452374619371838L;

	private String myExpandedMainURL;
	private String myExpandedCurrentURL;
	private String myExpandedSmallURL;
	private String myExpandedStatusURL;
	private String myFormattedTargetList;

	/**
	 * Create a new Web Launch run tool task.
	 *
	 * @param runTool The web launch run tool from which to create the task.
	 */
	public MxRunnableWebLaunchTask(MxWebLaunchTool runTool) {
		super(runTool);
	}

	/**
	 * Return the expanded main URL of the runnable web launch task.
	 * Validate the task and return the expanded main URL, converted to a
	 * single sign-on URL when it points to a device on port 2301 or 2381.
	 * @return The expanded main URL of the runnable web launch task.
	 * @exception MxInvalidRunnableTaskException Thrown if the runnable task is invalid.
	 * @exception MxInvalidToolException Thrown if the tool is invalid.
	 */
	public String getMainURL() throws MxInvalidRunnableTaskException, MxInvalidToolException {
		final String METHOD_NAME = "getMainURL()";
		DEBUG.enter(METHOD_NAME);

	    // validate task before returning the main URL
		validate(false);

		String onOneSignOnString = null;
		// The substring test is only a quick pre-check; the parsed port below decides, so a path
		// or query containing ":2381" does not trigger device sign-on.
		if ((null != myExpandedMainURL) &&
			((myExpandedMainURL.indexOf(":2381") > 0) ||
			(myExpandedMainURL.indexOf(":2301") > 0)))
		{
			// Need to generate the correct onOneSystem sign on for devices.
			try
			{
				URL url = new URL(myExpandedMainURL);
				int port = url.getPort();
				// Matches only an explicit port; a URL with no port gives -1 from getPort and is
				// returned unchanged.
				if (port == 2301 || port == 2381)
				{
					onOneSignOnString = SsoManager.createDeviceSsoUrl(myExpandedMainURL, this);
				}
			}
			catch (Exception e)
			{
				// Invalid onOne URL.
				onOneSignOnString = null;
			}
		}

		DEBUG.exit(METHOD_NAME);
		// Returns null when the tool had no main URL or the strings have not been expanded yet.
		return (null != onOneSignOnString) ? onOneSignOnString : myExpandedMainURL;
	}

	/**
	 * Return the expanded current URL of the runnable web launch task.
	 * Validate the task and return the expanded current URL.
	 * @return The expanded current URL of the runnable web launch task.
	 * @exception MxInvalidRunnableTaskException Thrown if the runnable task is invalid.
	 * @exception MxInvalidToolException Thrown if the tool is invalid.
	 */
	public String getCurrentURL() throws MxInvalidRunnableTaskException, MxInvalidToolException {
		final String METHOD_NAME = "getCurrentURL()";
		DEBUG.enter(METHOD_NAME);

	    // validate task before returning the current URL
		validate(false);

		DEBUG.exit(METHOD_NAME);
		return myExpandedCurrentURL;
	}

	/**
	 * Return the expanded small URL of the runnable web launch task.
	 * Validate the task and return the expanded small URL.
	 * @return The expanded small URL of the runnable web launch task.
	 * @exception MxInvalidRunnableTaskException Thrown if the runnable task is invalid.
	 * @exception MxInvalidToolException Thrown if the tool is invalid.
	 */
	public String getSmallURL() throws MxInvalidRunnableTaskException, MxInvalidToolException {
		final String METHOD_NAME = "getSmallURL()";
		DEBUG.enter(METHOD_NAME);

	    // validate task before returning the small URL
		validate(false);

		DEBUG.exit(METHOD_NAME);
		return myExpandedSmallURL;
	}

	/**
	 * Return the expanded status URL of the runnable web launch task.
	 * Validate the task and return the expanded status URL.
	 * @return The expanded status URL of the runnable web launch task.
	 * @exception MxInvalidRunnableTaskException Thrown if the runnable task is invalid.
	 * @exception MxInvalidToolException Thrown if the tool is invalid.
	 */
	public String getStatusURL() throws MxInvalidRunnableTaskException, MxInvalidToolException {
		final String METHOD_NAME = "getStatusURL()";
		DEBUG.enter(METHOD_NAME);

	    // validate task before returning the status URL
		validate(false);

		DEBUG.exit(METHOD_NAME);
		return myExpandedStatusURL;
	}

	/**
	 * Return the formatted target list for the runnable web launch task.
	 * Validate the task and return a string containing the contents of the formatted
	 * attached targets.
	 * @return The formatted target list of the runnable web launch task.
	 * @exception MxInvalidRunnableTaskException Thrown if the runnable task is invalid.
	 * @exception MxInvalidToolException Thrown if the tool is invalid.
	 */
	public String getFormattedTargetList() throws MxInvalidRunnableTaskException, MxInvalidToolException
	{
		final String METHOD_NAME = "getFormattedTargetList()";
		DEBUG.enter(METHOD_NAME);

	    // validate task before returning the target list
		validate(false);

		DEBUG.exit(METHOD_NAME);
		return myFormattedTargetList;
	}

	/**
	 * Validate the runnable web launch task. If the tool accepts targets, the task
	 * must also have targets.
	 *
	 * @exception MxInvalidRunnableTaskException
	 * @exception MxInvalidToolException
	 */
	public void validate(boolean isPreview) throws MxInvalidRunnableTaskException, MxInvalidToolException {
		final String METHOD_NAME = "validate()";
		DEBUG.enter(METHOD_NAME);

		// Base checks run first; the cast below assumes the tool is a web launch tool, as the
		// constructor requires.
		super.validate(isPreview);
		MxWebLaunchTool tool = (MxWebLaunchTool)getMxTool();

		if (tool.getAcceptsTargets()) {
			validateHasTargets();
		}

		DEBUG.exit(METHOD_NAME);
	}

	/**
	 * Return this task expanded and formatted for display.
	 * @return This task expanded and formatted for display.
	 */
	public String toString() {
		final String METHOD_NAME = "toString()";
		DEBUG.enter(METHOD_NAME);

		final String MAIN_URL_LABEL = "\nMain    URL:  ";
		final String CURRENT_URL_LABEL = "\nCurrent URL:  ";
		final String SMALL_URL_LABEL = "\nSmall   URL:  ";
		final String STATUS_URL_LABEL = "\nStatus  URL:  ";

		// Each label is appended before its getter is called, so if validation throws, the output
		// ends with the last label followed by the exception message.
		StringBuffer s = new StringBuffer();

		s.append(super.toString());
		try {
			s.append(MAIN_URL_LABEL);
			// getMainURL may return a sign-on URL rather than the stored field, so the display can
			// differ from myExpandedMainURL.
			String url = getMainURL();
			if (null != url) s.append(url);

			s.append(CURRENT_URL_LABEL);
			url = getCurrentURL();
			if (null != url) s.append(url);

			s.append(SMALL_URL_LABEL);
			url = getSmallURL();
			if (null != url) s.append(url);

			s.append(STATUS_URL_LABEL);
			url = getStatusURL();
			if (null != url) s.append(url);
		}
		catch (MxInvalidToolException e) { s.append(e.getMessage()); }
		catch (MxInvalidRunnableTaskException e) { s.append(e.getMessage()); }

		DEBUG.exit(METHOD_NAME);
		return s.toString();
	}

	/**
	 * Fully expand each of the parameterized strings associated with this runnable web launch task.
	 *
	 * @param stringFacade MxParamStringFacade that provides the parameter values to substitute for the parameters.
	 * @throws MxInvalidRunnableTaskException Thrown if the runnable web launch task is invalid.
	 */
	public void expandStrings(MxParamStringFacade stringFacade) throws MxInvalidRunnableTaskException
	{
		final String METHOD_NAME = "expandStrings(MxParamStringFacade)";
		DEBUG.enter(METHOD_NAME);

		String temp = null;
		MxParameterizedString paramString = null;

		try
		{
			// Required parameters are checked before any field is touched, so a failure here
			// leaves the previous expanded values intact.
			validateRequiredParameters();

			MxWebLaunchTool tool = (MxWebLaunchTool) getMxTool();
			// One parameterized string is reused; setString replaces its text before each
			// expansion.
			paramString = new MxParameterizedString();

			// A null tool value clears the matching field, so stale values from an earlier
			// expansion never survive.
			temp = tool.getMainURL();
			if (null != temp)
			{
				paramString.setString(temp);
				myExpandedMainURL = paramString.getExpandedAndEncodedValue(stringFacade);
			}
			else
				myExpandedMainURL = null;

			temp = tool.getCurrentURL();
			if (null != temp)
			{
				paramString.setString(temp);
				myExpandedCurrentURL = paramString.getExpandedAndEncodedValue(stringFacade);
			}
			else
				myExpandedCurrentURL = null;

			temp = tool.getSmallURL();
			if (null != temp)
			{
				paramString.setString(temp);
				myExpandedSmallURL = paramString.getExpandedAndEncodedValue(stringFacade);
			}
			else
				myExpandedSmallURL = null;

			temp = tool.getStatusURL();
			if (null != temp)
			{
				paramString.setString(temp);
				myExpandedStatusURL = paramString.getExpandedAndEncodedValue(stringFacade);
			}
			else
				myExpandedStatusURL = null;

			temp = tool.getTargetFormat();
			if (null != temp)
			{
				paramString.setString(temp);
				// The target list is expanded without URL encoding, unlike the four URLs, because
				// it is not placed into a URL.
				myFormattedTargetList = paramString.getExpandedValue(stringFacade);
			}
			else
				myFormattedTargetList = null;
		}
		catch (MxInvalidRunnableTaskException e)
		{
			DEBUG.exception(e);
			DEBUG.exit(METHOD_NAME);
			throw e;
		}
		catch (MxInvalidParamStringException ex)
		{
			MxInvalidRunnableTaskException e = new MxInvalidRunnableTaskException(9, ex);
			DEBUG.exception(e);
			DEBUG.exit(METHOD_NAME);
			throw e;
		}

		DEBUG.exit(METHOD_NAME);		
	}
	


	/**
	 * Perform a preview-expand of each of the parameterized strings associated with this runnable web launch task.
	 *
	 * @param stringFacade The MxParamStringFacade that provides the parameter values to substitute for the parameters.
	 * @throws MxInvalidRunnableTaskException Thrown if the runnable web launch task is invalid.
	 */
	public void previewStrings(MxParamStringFacade stringFacade) throws MxInvalidRunnableTaskException
	{
		final String METHOD_NAME = "previewStrings(MxParamStringFacade)";
		DEBUG.enter(METHOD_NAME);

		String temp = null;
		MxParameterizedString paramString = null;

		try
		{
			validateRequiredParameters();

			MxWebLaunchTool tool = (MxWebLaunchTool) getMxTool();
			paramString = new MxParameterizedString();

			temp = tool.getMainURL();
			if (null != temp)
			{
				paramString.setString(temp);
				myExpandedMainURL = paramString.previewExpandedAndEncodedValue(stringFacade);
			}
			else
				myExpandedMainURL = null;

			temp = tool.getCurrentURL();
			if (null != temp)
			{
				paramString.setString(temp);
				myExpandedCurrentURL = paramString.previewExpandedAndEncodedValue(stringFacade);
			}
			else
				myExpandedCurrentURL = null;

			temp = tool.getSmallURL();
			if (null != temp)
			{
				paramString.setString(temp);
				myExpandedSmallURL = paramString.previewExpandedAndEncodedValue(stringFacade);
			}
			else
				myExpandedSmallURL = null;

			temp = tool.getStatusURL();
			if (null != temp)
			{
				paramString.setString(temp);
				myExpandedStatusURL = paramString.previewExpandedAndEncodedValue(stringFacade);
			}
			else
				myExpandedStatusURL = null;

			temp = tool.getTargetFormat();
			if (null != temp)
			{
				paramString.setString(temp);
				// Unlike expandStrings, the target list is encoded in preview mode.
				myFormattedTargetList = paramString.previewExpandedAndEncodedValue(stringFacade);
			}
			else
				myFormattedTargetList = null;
		}
		catch (MxInvalidRunnableTaskException e)
		{
			DEBUG.exception(e);
			DEBUG.exit(METHOD_NAME);
			throw e;
		}
		catch (MxInvalidParamStringException ex)
		{
			MxInvalidRunnableTaskException e = new MxInvalidRunnableTaskException(9, ex);
			DEBUG.exception(e);
			DEBUG.exit(METHOD_NAME);
			throw e;
		}

		DEBUG.exit(METHOD_NAME);
	}
}
