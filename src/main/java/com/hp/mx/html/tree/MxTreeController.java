/*
 * Keeps a tree's data, expansion and selection models, plus a locale, and hands each non-null one
 * to an attached MxTreeView, so the setters and setTreeView may be called in any order.
 * checkUrlForControllerMessages reads a request's "tree" parameter and acts only when it equals
 * the view's id. It then tries an expansion change and, failing that, a selection change. On
 * success it writes MxHtmlUtil's history output, and a selection change also writes a script that
 * reports the change to the parent window.
 */
package com.hp.mx.html.tree;

import com.hp.mx.html.core.MxHtmlUtil;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class MxTreeController {

	public static final String URL_PARAM_TREE = "tree";
	public static final String URL_PARAM_EXPANSION = "MxTreeExpansion";
	public static final String URL_PARAM_SELECTION = "MxTreeSelection";

	public static final String URL_PARAM_ID = "id";

	public static final String URL_PARAM_EXPANDED = "expanded";

	/**
	 * Sentinel id for the "id" parameter: it makes expansion handling apply to the whole tree
	 * rather than to one node.
	 */
	public static final String URL_PARAM_ID_ALL = "(-all-)";

	public static final String URL_PARAM_SELECTED = "selected";
	public static final String URL_PARAM_SELECT_FN = "MxFn";

	protected boolean m_bFirstTime = true;
	protected Locale m_locale = null;
	protected TreeModel m_treeModel = null;
	protected MxTreeExpansionModel m_expansionModel = null;
	protected TreeSelectionModel m_selectionModel = null;
	protected MxTreeView m_treeView = null;

	// ---------------------------------------------------------------------
	/**
	 * Returns true on the first call only, false on every later call.
	 */
	public boolean isFirstTime() {
		boolean b = m_bFirstTime;
		m_bFirstTime = false;
		return b;
	}

	// ---------------------------------------------------------------------
	protected void propagateModels() {
		// Does nothing until a view is set, and skips null fields so the view keeps whatever it
		// held. Because of this, a later setTreeView pushes every model already stored.
		if (m_treeView != null) {
			if (m_locale != null)
				m_treeView.setLocale(m_locale);
			if (m_treeModel != null)
				m_treeView.setTreeModel(m_treeModel);
			if (m_expansionModel != null)
				m_treeView.setExpansionModel(m_expansionModel);
			if (m_selectionModel != null)
				m_treeView.setSelectionModel(m_selectionModel);
		} // if
	}

	// ---------------------------------------------------------------------
	public synchronized void setTreeModel(TreeModel model) {
		// Selection is cleared only when a stored model is replaced by a different instance,
		// because its paths belong to the old model's nodes; the first call and re-setting the
		// same instance leave it alone.
		if (m_treeModel != null) {
			if ((model != m_treeModel) && (m_selectionModel != null))
				m_selectionModel.clearSelection();
		} // if
		m_treeModel = model;
		propagateModels();
	}

	// ---------------------------------------------------------------------
	public synchronized void setExpansionModel(MxTreeExpansionModel model) {
		m_expansionModel = model;
		propagateModels();
	}

	// ---------------------------------------------------------------------
	public synchronized void setSelectionModel(TreeSelectionModel model) {
		m_selectionModel = model;
		propagateModels();
	}

	// ---------------------------------------------------------------------
	public synchronized void setTreeView(MxTreeView view) {
		m_treeView = view;
		propagateModels();
	}

	// ---------------------------------------------------------------------
	public synchronized void setLocale(Locale locale) {
		m_locale = locale;
		propagateModels();
	}

	// ---------------------------------------------------------------------
	public String getId() {
		// Throws NullPointerException if no view has been set.
		return m_treeView.getId();
	}

	// ---------------------------------------------------------------------
	public void expandPathToId(String szId) {
		// Silently does nothing unless both the expansion model and the tree model are present.
		if ((m_expansionModel != null) && (m_treeModel != null))
			m_expansionModel.expandPathToId(m_treeModel, szId);
	}

	// ---------------------------------------------------------------------
	public synchronized boolean checkUrlForControllerMessages(
			ServletRequest request, JspWriter out) throws IOException {
		/*
		 * See if the request is a message for us.
		 */
		String szIdTree = request.getParameter(URL_PARAM_TREE);
		// Lets several trees share one handler URL, since each controller reacts only to requests
		// naming its own view id.
		if ((szIdTree != null) && szIdTree.equals(getId())) {
			// Expansion is tried first, so a request carrying both marker parameters is handled as
			// expansion only. If neither handler accepts it, the method returns false and writes
			// nothing.
			if (mxTreeHandleExpansion(request))
				MxHtmlUtil.dumpHistoryMinusOne(out);
			else if (mxTreeHandleSelection(request, out))
				MxHtmlUtil.dumpHistoryMinusOne(out);
			else
				return false;
			return true;
		} else {
			return false;
		} // if
	}

	// ---------------------------------------------------------------------
	protected boolean mxTreeHandleExpansion(ServletRequest request) {

		// Only the parameter's presence is tested, not its value.
		if (request.getParameter(URL_PARAM_EXPANSION) != null) {

			String szId = request.getParameter(URL_PARAM_ID);

			String szExpanded = request.getParameter(URL_PARAM_EXPANDED);

			// If either parameter is missing, this returns false so the caller goes on to try
			// selection.
			if (szId != null && szExpanded != null) {

				// Only the exact text "true" expands; any other value, for example "TRUE" or "1",
				// collapses.
				boolean bExpanded = szExpanded.equals("true");

				if (szId.equals(URL_PARAM_ID_ALL))
					m_expansionModel.setAllExpanded(m_treeModel, bExpanded);
				else
					m_expansionModel.setExpanded(szId, bExpanded);

				return true;

			} // if

		} // if

		return false;

	}

	// ---------------------------------------------------------------------
	protected boolean mxTreeHandleSelection(ServletRequest request, JspWriter out)
			throws IOException {

		if (request.getParameter(URL_PARAM_SELECTION) != null) {

			String szIdTree = request.getParameter(URL_PARAM_TREE);
			String szId = request.getParameter(URL_PARAM_ID);
			String szSelected = request.getParameter(URL_PARAM_SELECTED);
			String szFn = request.getParameter(URL_PARAM_SELECT_FN);

			if (szId != null && szSelected != null) {
				// In single mode the old selection is cleared first, so the new path becomes the
				// only one; other modes add to or remove from the existing selection.
				if (m_selectionModel.getSelectionMode() == TreeSelectionModel.SINGLE_TREE_SELECTION) {
					m_selectionModel.clearSelection();
				} // if
				boolean bSelected = szSelected.equals("true");
				// MxHtmlUtil.getPathFromId resolves the posted node id to a path in the current
				// tree model.
				TreePath path = MxHtmlUtil.getPathFromId(m_treeModel, szId);
				if (bSelected)
					m_selectionModel.addSelectionPath(path);
				else
					m_selectionModel.removeSelectionPath(path);
				// The script calls p_MxTreeCallChangeHandler on the parent window with four
				// values: the handler name, the tree id, the node id and the new selected state.
				out.println("<script>");
				out.println("parent.p_MxTreeCallChangeHandler('" + escapeJs(szFn) + "',"
						+ "'" + szIdTree + "'," + "'" + escapeJs(szId) + "'," + bSelected
						+ ")");
				out.println("</script>");
				return true;
			} // if

		} // if

		return false;

	}

	// ---------------------------------------------------------------------
	/**
	 * Escapes a request value for use inside a single-quoted JavaScript
	 * string within a script block.
	 */
	private static String escapeJs(String sz) {
		// Null passes through unchanged. For example, the input a'b< is traced to a\'b\x3c.
		if (sz == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < sz.length(); i++) {
			char c = sz.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '<': sb.append("\\x3c"); break;
			case '>': sb.append("\\x3e"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

} // MxTreeController
