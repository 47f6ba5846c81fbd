/*
 * Builds a merged help index for each help locale found under the web application's
 * mxhelp/mxportal directory. For every such locale, createMasterIndexFile writes tmp/systems.xml:
 * a fixed header, then one system element for each tool whose help attributes name that locale and
 * whose help can be reached, then the closing tag. It then parses that file to decide whether to
 * install the merged-help action file, hands the locale to MxCreateMasterHelp to build the merged
 * HTML, and may clear the temporary directory. The shared writer, tool list and action flag are
 * instance state, so initialize must run before createMasterIndexFiles, and one instance handles
 * the locales one after another.
 */
package com.hp.mx.portal.help;

import com.hp.mx.core.controllers.MxToolController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.objectmodel.MxObject;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxFile;
import com.hp.mx.utilities.MxPathProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Writes a systems.xml per help locale from the help attributes of the tools
 * and builds the merged help from it.
 *
 */
public class MxMasterIndex {
	private String locale = "";
	/**
	 * Tools whose client attributes are read for every locale, replaced by initialize with the
	 * caller's list.
	 */
	private List toolsForCat = new ArrayList();
	/**
	 * systems.xml of the locale being processed; reassigned by each createMasterIndexFile call.
	 */
	private File myXMLFile = null;
	/**
	 * Writer for the current systems.xml, opened with auto-flush in createMasterIndexFile and used
	 * by every print helper and createSystemsElement, so those helpers only work while a locale is
	 * being written.
	 */
	private PrintWriter out = null;
	/**
	 * Merged-help builder, created in initialize and reinitialized with each locale before
	 * createMergedHtml runs.
	 */
	private MxCreateMasterHelp mxCreate = null;
	/**
	 * Set to 1 by addOrRemoveAction the first time a locale's systems.xml holds more than three
	 * root children, so createMasterActions runs at most once per initialize call; initialize
	 * resets it to 0.
	 */
	private int actionsBit = 0;
	private static final DebugSubsystem myDebug =
		DebugOutput.getDebugSubsystem(
			"MxMasterIndex",
			"MasterIndex");

			/**
			 * Must be called before createMasterIndexFiles, because mxCreate is null until this
			 * runs and createMasterIndexFile calls it for every locale.
			 */
			public void initialize(List mxToolList) {
				String METHOD_NAME = "initialize()";
				myDebug.enter(METHOD_NAME);
		
				toolsForCat = mxToolList;
				mxCreate = new MxCreateMasterHelp();
				actionsBit = 0;
				myDebug.exit(METHOD_NAME);
			}
		
			/**
			 * Returns true only when the base URL and the locale's structure file can both be
			 * opened and a read of one byte from each completes without an IOException. A bad URL,
			 * a port that is not a number, or any connect or stream failure is logged and yields
			 * false.
			 */
			private boolean verifyHttpHelp(String locale, String baseUrl, String structureSource, String proxyName, String portNumber) {
				String METHOD_NAME = "verifyHttpHelp()";
				myDebug.enter(METHOD_NAME);
		
				HttpURLConnection connection = null;
				HttpURLConnection connection2 = null;
				InputStream in = null;
				InputStream in2 = null;
				URL baseVerifyURL = null;
				URL structureVerifyURL = null;
				Properties systemProperties = null;
				Proxy httpProxy = null;
		
				try {
		
					if (baseUrl != null) {
						baseUrl.trim();
					}
					String url = baseUrl;
		
					String structure = "";
		
					// With base "help", locale "fr" and an empty structure source the URL becomes
					// help/fr/structure.xml; a named source replaces structure.xml at the same
					// place.
					if (structureSource.equals("")) {
						structure = url + "/" + locale + "/" + "structure.xml";
					} else {
						structure = url + "/" + locale + "/" +
							structureSource;
					}
		
					//if proxy is set
					String proxy = proxyName;
					String port = portNumber;
		
					// Both URLs are built before any connection is opened, so a
					// MalformedURLException in either one stops the check before any network
					// access.
					baseVerifyURL = new URL(url);
					structureVerifyURL = new URL(structure);
					String base = baseVerifyURL.toString();
					String struct = structureVerifyURL.toString();
		
					myDebug.log(
						10,
						"BaseUrl to be verified in verifyHttpHelp() =  " +
						base);
					myDebug.log(
						10,
						"Structure.xml file to be verified in verifyHttpHelp() = " +
						struct);
		
					//the connections below go through the proxy when one is configured
					systemProperties = System.getProperties();
		
					// The proxy applies only to the connections opened by this call, so other
					// tools and later HTTP connections in the process are not affected.
					if (proxy != null && port != null && proxy.length() > 0) {
						// The port string is trimmed before parsing, so " 8080" is accepted; text
						// such as "80a" throws NumberFormatException, which the handler below
						// turns into false.
						httpProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy, Integer.parseInt(port.trim())));
					}
		
					myDebug.log(
						10,
						"baseUrl in verifyHttpHelp() =  " + url);
					myDebug
						.log(
							10,
							"structure.xml file in verifyHttpHelp() =  " +
							structureVerifyURL);
					myDebug.log(
						10,
						"proxyName in verifyHttpHelp() = " + proxy);
					myDebug.log(
						10,
						"portnumber in verifyHttpHelp() = " + port);
		
				} catch (MalformedURLException ex) {
					myDebug.log(
						10,
						"MalformedURLException in verifyHttpHelp() " + ex);
					return false;
				} catch (NumberFormatException ex) {
					myDebug.log(
						10,
						"NumberFormatException in verifyHttpHelp() " + ex);
					return false;
				}
		
				//attempts to verify both the base help and the structure.xml
				try {
					// Without a configured proxy the connection is opened the default way; with
					// one, both requests go through the same proxy.
					connection = (HttpURLConnection) (httpProxy == null
						? baseVerifyURL.openConnection() : baseVerifyURL.openConnection(httpProxy));
					connection.connect();
		
					connection2 =
						(HttpURLConnection) (httpProxy == null
						? structureVerifyURL.openConnection() : structureVerifyURL.openConnection(httpProxy));
					connection2.connect();
		
				} catch (IOException ex) {
					myDebug.log(
						10,
						"IOException in verifyHttpHelp() " + ex);
					return false;
				}
		
				try {
		
					in = connection.getInputStream();
		
					in2 = connection2.getInputStream();
		
				} catch (IOException ex) {
					myDebug.log(
						10,
						"Unable to get input stream in verifyHttpHelp() " + ex);
					return false;
				}
		
				try {
					// Reading a single byte is enough to show that the server returned content and
					// not an error status, since getInputStream has already thrown for failed
					// responses.
					in.read();
		
					in2.read();
		
					in.close();
					in2.close();
		
					myDebug.log(
						10,
						"Will return true in verifyHttpHelp()");
		
					myDebug.exit(METHOD_NAME);
					return true;
				} catch (IOException ex) {
					myDebug.log(
						10,
						"Unable to read input stream in verifyHttpHelp() " +
						ex);
					return false;
				}
		
			}
		
			/**
			 * Checks help stored under the locale's tmp directory instead of over HTTP: the base
			 * entry may be a file or a directory, but the structure file must be a plain file. Any
			 * exception while building or resolving the paths is logged and gives false.
			 */
			private boolean verifyLocalHelp(String locale, String baseUrl, String structureSource) {
		
				String METHOD_NAME = "verifyLocalHelp()";
				myDebug.enter(METHOD_NAME);
		
				File myXMLFile2 = null;
				File myXMLFile3 = null;
				baseUrl.trim();
		
				try {
		
					// Base path is WEBAPP/mxhelp/mxportal/<locale>/tmp/<baseUrl>, so with locale
					// "de" and base "toolA" it resolves to .../de/tmp/toolA.
					myXMLFile2 =
						MxPathProperty.getExpandedFilePath(
							"WEBAPP",
							File.separator
								+ "mxhelp"
								+ File.separator
								+ "mxportal"
								+ File.separator
								+ locale
								+ File.separator
								+ "tmp"
								+ File.separator
								+ baseUrl);
		
					String testBase = myXMLFile2.getCanonicalPath();
		
					myDebug.log(
						10,
						"Will test LOCAL base file " + testBase + " in " + METHOD_NAME);
		
					if(structureSource.equals("")){
						// Default structure path nests the locale again under the base:
						// .../de/tmp/toolA/de/structure.xml.
						myXMLFile3 =
							MxPathProperty.getExpandedFilePath(
								"WEBAPP",
								File.separator
									+ "mxhelp"
									+ File.separator
									+ "mxportal"
									+ File.separator
									+ locale
									+ File.separator
									+ "tmp"
									+ File.separator
									+ baseUrl
									+ File.separator
									+ locale+ File.separator+"structure.xml");
			
						String testBase2 = myXMLFile2.getCanonicalPath();
			
						myDebug.log(
							10,
							"Will test LOCAL base file " + testBase2 + " in " + METHOD_NAME);
						
					} else {
						myXMLFile3 =
							MxPathProperty.getExpandedFilePath(
								"WEBAPP",
								File.separator
									+ "mxhelp"
									+ File.separator
									+ "mxportal"
									+ File.separator
									+ locale
									+ File.separator
									+ "tmp"
									+ File.separator
									+ baseUrl
									+ File.separator
									+ locale + File.separator
									+ structureSource);
			
						String testBase3 = myXMLFile3.getCanonicalPath();
			
						myDebug.log(
							10,
							"Will test LOCAL base file " + testBase3 + " in " + METHOD_NAME);
						
					}
					
		
					// Both conditions must hold, so base help that is present but lacks its
					// structure file is left out of systems.xml.
					if ((myXMLFile2.isDirectory() || myXMLFile2.isFile()) && myXMLFile3.isFile() ) {
						myDebug.log(
							10,
							"verifyLocalHelp() will return true ");
						return true;
					} else {
						myDebug.log(
							10,
							"verifyLocalHelp() will return false, ");
						return false;
					}
		
				} catch (Exception e) {
					myDebug.log(
						10,
						"Exception " + e + " in " + METHOD_NAME + " return false");
					return false;
				}
		
			} //end verifyLocalHelp()
		
			/**
			 * Reads the help attributes of every tool and writes a system element for each tool
			 * that names this locale, has a non-empty base URL and passes its HTTP or local check.
			 * Any Throwable ends the loop for this locale and is only logged, and the caller still
			 * writes the closing tag afterwards.
			 */
			private void loadData(String locale) {
				String METHOD_NAME = "loadData()";
		
				myDebug.enter(METHOD_NAME);
		
				String helpSystemName = "";
				String baseURL = "";
				String structureSource = "";
				String indexSource = "";
				String inverseIndex = "";
				String localeIndex = "";
				String proxyName = "";
				String proxyPortNumber = "";
		
		
		
				try {
		
					Iterator iter = toolsForCat.iterator();
		
					MxObject currentTool = null;
					int containsLocale = 0;
		
					while (iter.hasNext()) {
						currentTool = (MxObject) iter.next();
		
						helpSystemName =
							currentTool.getClientAttribute("help-system-name");
		
						baseURL =
							currentTool.getClientAttribute("help-base-url");
		
						structureSource =
							currentTool.getClientAttribute("help-stucture-source");
		
						indexSource =
							currentTool.getClientAttribute("help-index-source");
		
						inverseIndex =
							currentTool.getClientAttribute("help-inverse-index");
		
						localeIndex =
							currentTool.getClientAttribute("help-locale-index");
		
						proxyName =
							currentTool.getClientAttribute("help-proxy-name");
		
						proxyPortNumber =
							currentTool.getClientAttribute("help-port-number");
		
						// The locale is matched as a substring of the locale index, so for "en,fr"
						// the locale "fr" is found at index 3 and included, while "ja" gives -1
						// and is skipped.
						if (localeIndex != null) {
							containsLocale = localeIndex.indexOf(locale);
							// this will determine which systems gets added to each local system file.
						}
		
						if (baseURL != null && !baseURL.equals("") && containsLocale != -1) {
							myDebug.log(
								10,
								"In " + METHOD_NAME + ".  Attempting to add help system in " +
								locale);
		
							myDebug.log(
								10,
								"BaseUrl = " + baseURL + " in " + locale);
							myDebug.log(
								10,
								"StructureSource = " +
								structureSource + " in " + locale);
							myDebug.log(
								10,
								"IndexSource = " +
								indexSource + " in " + locale);
							myDebug.log(
								10,
								"inverseIndex = " +
								inverseIndex + " in " + locale);
							myDebug.log(
								10,
								"localeIndex = " +
								localeIndex + " in " + locale);
							myDebug.log(
								10,
								"proxy Name = " + proxyName + " in " + locale);
							myDebug.log(
								10,
								"proxyPortNumber = " +
								proxyPortNumber + " in " + locale);
		
							// A missing structure source is treated as empty, which both verify
							// methods and createSystemsElement take to mean the default structure
							// file.
							if (structureSource == null) {
								structureSource = "";
							}
		
							// Any base URL containing "http" anywhere is verified over the
							// network; every other value is treated as a path under the locale's
							// tmp directory.
							if (baseURL.indexOf("http") != -1) {
								// verifies the help if it is accessed via http.
								// This verifies both the help and the structure.xml for the help system.
		
								if (verifyHttpHelp(locale, baseURL, structureSource, proxyName, proxyPortNumber)) {
									createSystemsElement(
										helpSystemName,
										baseURL,
										structureSource,
										indexSource,
										inverseIndex,
										locale);
								}
		
							} else {
								// verifies the help if it is in the local webapp
								if (verifyLocalHelp(locale, baseURL, structureSource)) {
									createSystemsElement(
										helpSystemName,
										baseURL,
										structureSource,
										indexSource,
										inverseIndex,
										locale);
								}
							}
						}
		
		
					}
		
				} catch (Throwable e) {
					myDebug.log(
						10,
						"Exception " + e + " in " + METHOD_NAME + " for " + locale);
				}
		
		
			}
		
			/**
			 * Appends one system element to the open systems.xml. The base URL always gets
			 * "/<locale>" appended, and the name, index and inverse index appear only when their
			 * attributes are set. structureSource must not be null here, which loadData ensures.
			 */
			private void createSystemsElement(String helpSystemName,
											  String baseURL,
											  String structureSource,
											  String indexSource,
											  String inverseIndex,
											  String locale) {
				String METHOD_NAME = "createSystemElement()";
				myDebug.enter(METHOD_NAME);
		
				//Writes the system element out to the systems.xml of the locale.
				myDebug.log(
					10,
					"Adding System.xml data in " + METHOD_NAME + " for " + locale);
		
				try {
					out.println("<system>");
		
					// The child elements after the name are written with print, so they share one
					// line until the closing tag is written with println.
					if (helpSystemName != null) {
						printHelpSystemName(helpSystemName);
						myDebug.log(
							10,
							"Help System Name Printed " + METHOD_NAME + " for " + locale);
		
					}
		
					// For a base "toolA" and locale "it", the element written is base-url
					// url="toolA/it".
					printBaseUrl(baseURL + "/" + locale);
		
					if (structureSource.equals("")) {
						printEmptyStructureSource();
						myDebug.log(
							10,
							"Print Empty Structure Source " + METHOD_NAME + " for " + locale);
		
					} else {
						printStructureSource(structureSource);
						myDebug.log(
							10,
							"Print Structure Source " + METHOD_NAME + " for " + locale);
		
					}
		
		
					// A missing index source still produces an empty index-source element, whereas
					// a missing inverse index produces nothing.
					if (indexSource != null) {
						printIndexSource(indexSource);
						myDebug.log(
							10,
							"Print Index Source " + METHOD_NAME + " for " + locale);
					} else {
						printEmptyIndexSource();
						myDebug.log(
							10,
							"Print Empty Index Source " + METHOD_NAME + " for " + locale);
					}
		
					if (inverseIndex != null) {
					printInverseIndex(inverseIndex);
						myDebug.log(
							10,
							"Print Inverse Index " + METHOD_NAME + " for " + locale);
					}
		
					out.println("</system>");
		
		
		
				} catch (Exception e) {
					myDebug.log(
						10,
						"Exception " + e + " in " + METHOD_NAME + " for " + locale);
				}
		
				myDebug.exit(METHOD_NAME);
		
			}
		
			/**
			 * Processes only those entries of WEBAPP/mxhelp/mxportal whose names exactly match one
			 * of the ten listed locale codes; any other entry is ignored. If the directory does
			 * not exist, list() returns null, and the resulting exception is caught and logged, so
			 * no locale is processed.
			 */
			public void createMasterIndexFiles() {
				String METHOD_NAME = "createMasterIndexFiles()";
				myDebug.enter(METHOD_NAME);
				String locale = "";
		
				try {
		
					File mxHelpDirectoryName =
						MxPathProperty.getExpandedFilePath(
							"WEBAPP",
							"mxhelp" + File.separator + "mxportal");
					String s[] = mxHelpDirectoryName.list();
		
					// Each directory entry is compared against every code, but at most one can
					// match, so each present locale is built exactly once.
					for (int i = 0; i < s.length; i++) {
						if (s[i].equals("en")) {
							locale = "en";
							createMasterIndexFile(locale);
						}
						if (s[i].equals("fr")) {
							locale = "fr";
							createMasterIndexFile(locale);
						}
						if (s[i].equals("de")) {
							locale = "de";
							createMasterIndexFile(locale);
						}
						if (s[i].equals("it")) {
							locale = "it";
							createMasterIndexFile(locale);
						}
						if (s[i].equals("ja")) {
							locale = "ja";
							createMasterIndexFile(locale);
						}
						if (s[i].equals("ko")) {
							locale = "ko";
							createMasterIndexFile(locale);
						}
						if (s[i].equals("pt")) {
							locale = "pt";
							createMasterIndexFile(locale);
						}
						if (s[i].equals("es")) {
							locale = "es";
							createMasterIndexFile(locale);
						}
						if (s[i].equals("zh-cn")) {
							locale = "zh-cn";
							createMasterIndexFile(locale);
						}
						if (s[i].equals("zh-tw")) {
							locale = "zh-tw";
							createMasterIndexFile(locale);
						}
					}
		
					myDebug.exit(METHOD_NAME);
					return;
		
				} catch (Exception e) {
					myDebug.log(
						10,
						"Error creating MasterIndexFiles " + METHOD_NAME);
				}
		
			} // end createMasterIndexFiles().
		
			/**
			 * Runs the whole pipeline for one locale. It creates the tmp and index directories,
			 * writes systems.xml, decides on the action file, builds the merged HTML and then
			 * optionally cleans up. Any exception is logged and ends processing of this locale
			 * only.
			 */
			private void createMasterIndexFile(String locale) {
		
				String METHOD_NAME = "createMasterIndexFile()";
				myDebug.enter(METHOD_NAME);
				MxFile baseDirTmp = null;
				MxFile baseDirIndex = null;
		
				File baseDirectory =
					MxPathProperty.getExpandedFilePath(
						"WEBAPP",
						File.separator + "mxhelp" + File.separator + "mxportal" + File.separator + locale);
		
				baseDirTmp = new MxFile(baseDirectory, "tmp");
				baseDirTmp.mkdirs();
		
				baseDirIndex = new MxFile(baseDirectory, "index");
				baseDirIndex.mkdirs();
		
		
				myXMLFile =
					MxPathProperty.getExpandedFilePath(
						"WEBAPP",
						File.separator
							+ "mxhelp"
							+ File.separator
							+ "mxportal"
							+ File.separator
							+ locale
							+ File.separator
							+ "tmp"
							+ File.separator
							+ "systems.xml");
		
		
				try {
					// Auto-flush makes every println push the buffered output to disk, and
					// printEnd ends with println, so the file is complete before addOrRemoveAction
					// parses it.
					out = new PrintWriter(new FileWriter(myXMLFile), true);
		
					// The order matters: the header opens the root element, loadData adds systems
					// inside it, and printEnd closes it; parsing before printEnd would read an
					// unclosed document.
					printHeader();
					loadData(locale);
					printEnd();
					addOrRemoveAction(myXMLFile);
					// The merged HTML is built only after systems.xml is complete, and it is built
					// from whatever loadData managed to write.
					mxCreate.initialize(locale);
					mxCreate.createMergedHtml();
		
					// Cleanup runs unless the MergeHelpTempRemove setting is set to something
					// other than "true"; when the setting is absent it defaults to "true", so the
					// files are removed.
					String removeHelp = GlobalSettings.getProperty("MergeHelpTempRemove", "true");
		
					if(removeHelp.equals("true")){
						myDebug.log(
							10,
							"Removing temp directory in " + METHOD_NAME);
						myXMLFile.delete();
						removeTempDirectory(locale);						
					} else {
						myDebug.log(
							10,
							"Leaving temp directory in " + METHOD_NAME);
					}
		
					myDebug.exit(METHOD_NAME);
				} catch (Exception e) {
					myDebug.log(
						10,
						"Exception error " + e + " in " + METHOD_NAME);
					myDebug.exit(METHOD_NAME);
				}
		
			}
		
			/**
			 * Deletes each direct entry of the locale's tmp directory and asks the JVM to remove
			 * the directory itself when it exits. Any exception, including a missing directory
			 * that makes listFiles return null, is only logged.
			 */
			private static void removeTempDirectory(String locale) {
		
				String METHOD_NAME = "removeTempDirectory()";
				myDebug.enter(METHOD_NAME);
		
				try {
					File newFile =
						MxPathProperty.getExpandedFilePath(
							"WEBAPP",
							File.separator
								+ "mxhelp"
								+ File.separator
								+ "mxportal"
								+ File.separator
								+ locale
								+ File.separator
								+ "tmp");
		
					File tempFiles[] = newFile.listFiles();
		
					for (int i = 0; i < tempFiles.length; i++) {
						tempFiles[i].delete();
					}
					newFile.deleteOnExit();
		
					myDebug.log(
						10,
						"Temp Directory Removed in " + METHOD_NAME + " for " + locale);
		
					myDebug.exit(METHOD_NAME);
				} catch (Exception e) {
					myDebug.log(
						10,
						"Exception " + e + " in " + METHOD_NAME);
				}
			}
		
			/**
			 * Standalone entry point: fetches all tools through a transaction for the default
			 * full-rights user, then builds every locale's index. Failures are printed to standard
			 * output.
			 */
			public static void main(String args[]) {
				MxMasterIndex mxMasterIndex = new MxMasterIndex();
				List list = new ArrayList();
		
				try {
					MxUserName userName =
						new MxUserName(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME);
					MxTransaction transaction =
						new MxCoreTransaction(new MxObjectID(userName));
					MxToolController toolCtlr = MxToolController.getDefaultController();
					list = toolCtlr.getTools(transaction);
		
					mxMasterIndex.initialize(list);
					mxMasterIndex.createMasterIndexFiles();
		
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		
			/**
			 * Counts the root children of the finished systems.xml. The header alone contributes
			 * three: search-cgi, master-title and the fixed system element. A count above three
			 * therefore means at least one tool system was added, for example 3 + 1 = 4. In that
			 * case the merged-help actions are copied once per run; otherwise the branch below
			 * deletes MergedHelp.xml from the ACTION directory.
			 */
			private void addOrRemoveAction(File myXMLFile) {
				String METHOD_NAME = "addOrRemoveAction()";
				myDebug.enter(METHOD_NAME);
		
				File path = null;
				SAXBuilder builder = new SAXBuilder();
				// external entities are not resolved
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document doc = null;
		
				try {
					doc = builder.build(myXMLFile);
					List elements = doc.getRootElement().getChildren();
					int listSize = elements.size();
		
					myDebug.log(
						10,
						"There are " + listSize + " System Elements in " + METHOD_NAME);
		
					if (listSize > 3 && actionsBit != 1) {
						myDebug.log(
							10,
							"Will Move Merge Help Actions to Actions Directory " + METHOD_NAME);
						actionsBit = 1;
						createMasterActions();
					} else {
						path =
							MxPathProperty.getExpandedFilePath(
								"ACTION",
								File.separator + "MergedHelp.xml");
		
						path.delete();
		
						myDebug.log(10, "Actions File Deleted for " + METHOD_NAME);
					}
		
					myDebug.exit(METHOD_NAME);
				} catch (Exception e) {
					myDebug.log(10, "Exception " + e + " in " + METHOD_NAME);
		
					myDebug.exit(METHOD_NAME);
				}
		
			}
		
			/**
			 * Copies MergeHelpActions.xml from the web application's mxhelp/mxportal directory to
			 * MergedHelpActions.xml in the ACTION directory, character by character. Each of the
			 * three steps logs its exception separately, and the copy reuses the paths set by the
			 * earlier steps.
			 */
			private void createMasterActions() {
				String METHOD_NAME = "createMasterActions()";
				myDebug.enter(METHOD_NAME);
		
				File mergeHelpFile = null;
				File path = null;
				FileInputStream fis = null;
				FileOutputStream fos = null;
		
				//gets the actions file from the mxhelp/mxportal directory of the webapp
				try {
					mergeHelpFile =
						MxPathProperty.getExpandedFilePath(
							"WEBAPP",
							File.separator + "mxhelp" + File.separator + "mxportal" + File.separator + "MergeHelpActions.xml");
				} catch (Exception e) {
					myDebug.log(
						10,
						"Not properly copying actions file with in "
							+ METHOD_NAME
							+ " with this exception: "
							+ e);
		
					myDebug.exit(METHOD_NAME);
				}
		
				//creates a new actions file in the Actions directory
				try {
					path =
						MxPathProperty.getExpandedFilePath(
							"ACTION",
							File.separator + "MergedHelpActions.xml");
		
				} catch (Exception e) {
					myDebug.log(
						10,
						"Not properly copying actions file with in "
							+ METHOD_NAME
							+ " with this exception: "
							+ e);
		
					myDebug.exit(METHOD_NAME);
				}
		
				//copies the actions file into the Actions directory.
				try {
					FileReader in = new FileReader(mergeHelpFile);
					FileWriter out = new FileWriter(path);
					int c;
		
					while ((c = in.read()) != -1)
						out.write(c);
		
					in.close();
					out.close();
		
					myDebug.exit(METHOD_NAME);
				} catch (Exception e) {
					myDebug.log(
						10,
						"Not properly copying actions file with in "
							+ METHOD_NAME
							+ " with this exception: "
							+ e);
		
					myDebug.exit(METHOD_NAME);
		
				}
		
			}
		
			/**
			 * Opens the systems root element with its styling attributes, search and title
			 * entries, and a fixed first system pointing at "../" with empty sources. The root is
			 * left open for loadData and printEnd.
			 */
			private void printHeader() {
				out.println("<?xml version='1.0' encoding='UTF-8'?>");
				out.println("<?xidi-html-JavaScriptRef /SessionReset.js?>");
				out.println("<systems");
				out.println("titleColor='blue01A'");
				out.println("stylePath='../../../xidistyle/3.1/'");
				out.println("dateRange='2001-2002'>");
				out.println("<search-cgi>");
				out.println("cgi-bin/namazu");
				out.println("</search-cgi>");
				out.println("<master-title>");
				out.println("HP Systems Insight Manager Master Index");
				out.println("</master-title>");
				out.println("<system>");
				out.println("<base-url url=\"../\"/>");
				out.println("<structure-source/>");
				out.println("<index-source/>");
				out.println("</system>");
			}
		
			private void printEnd() {
				out.println("</systems>");
			}
		
			private void printHelpSystemName(String helpSystemName) {
				out.println("<help-system-name>");
				out.println(helpSystemName);
				out.println("</help-system-name>");
			}
		
			private void printBaseUrl(String baseURL) {
				out.print("<base-url");
				out.print(" url=\"");
				out.print(baseURL);
				out.print("\"/>");
			}
		
			private void printStructureSource(String structureSource) {
				out.print("<structure-source");
				out.print(" url=\"");
				out.print(structureSource);
				out.print("\"/>");
			}
		
			private void printEmptyStructureSource() {
				out.print("<structure-source/>");
			}
		
			private void printIndexSource(String indexSource) {
				out.print("<index-source");
				out.print(" url=\"");
				out.print(indexSource);
				out.print("\"/>");
			}
		
			private void printEmptyIndexSource() {
				out.print("<index-source/>");
			}
		
			/**
			 * Unlike the other sources, the inverse index is written as a directory attribute
			 * instead of a url attribute.
			 */
			private void printInverseIndex(String inverseIndex) {
				out.print("<inverse-index");
				out.print(" directory=\"");
				out.print(inverseIndex);
				out.print("\"/>");
			}
		
		} //end class
