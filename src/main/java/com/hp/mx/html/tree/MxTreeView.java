/*
 * Renders a Swing TreeModel as nested HTML: branches become collapsible div blocks and leaves
 * become links or clickable spans. Each node goes through MxHtmlUtil.convertTreeNode to an MxTag.
 * Its attributes (id, url, target, title, img, label) and flags (separator, html, disabled) decide
 * the markup. The expansion model chooses each branch's show or hide class and its toggle image.
 * The selection model chooses leaf CSS classes, checkbox images and click behaviour.
 * dumpHeadContent belongs in the page head. dumpTree needs a tree model. It first writes the
 * hidden iframe and form when a handler URL is set, then the selection script, and then the nodes
 * below the root.
 */
package com.hp.mx.html.tree;

import com.hp.mx.html.core.MxHtmlUtil;
import com.hp.mx.html.core.MxTag;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class MxTreeView {

	/**
	 * The suffix 0 marks an unselected leaf and 1 a selected one; the DISABLED pair is used
	 * instead when the leaf's "disabled" flag is set.
	 */
	public static final String CSS_SELECTED_0 = "mxtree-link";
	public static final String CSS_SELECTED_1 = "mxtree-link-selected";
	public static final String CSS_DISABLED_0 = "mxtree-link-disabled";
	public static final String CSS_DISABLED_1 = "mxtree-link-disabled-selected";
	public static final String CSS_SHOW = "mxtree-show";
	public static final String CSS_HIDE = "mxtree-hide";

	/**
	 * IMG_CLOSE is shown on a branch that is currently open, and IMG_OPEN on one that is closed.
	 */
	public static final String IMG_CLOSE = "tree_close.gif";
	public static final String IMG_OPEN = "tree_open.gif";
	public static final String IMG_CHECK_0 = "check_0.gif";
	public static final String IMG_CHECK_1 = "check_1.gif";

	protected Locale m_locale = null;
	protected String m_szUrlBase = MxHtmlUtil.URL_BASE;

	protected MxTreeExpansionModel m_expansionModel = null;
	protected TreeSelectionModel m_selectionModel = null;

	/**
	 * The tree id the controller matches against the "tree" request parameter; it is also the page
	 * id of the tree body and is passed to every script call.
	 */
	protected String m_szId = "ID_MXTREE_" + MxHtmlUtil.getRandom();
	protected String m_szUrlHandler = null;
	protected String m_szOnChange = "";
	protected TreeModel m_treeModel = null;

	/**
	 * A fixed random suffix for the generated script names (selectionShim…, selCurrent…), so two
	 * trees on one page don't define the same function or variable.
	 */
	protected final String m_szIntId = MxHtmlUtil.getRandom();


	// ---------------------------------------------------------------------
	public synchronized void setLocale(Locale locale) {
		m_locale = locale;
	}

	// ---------------------------------------------------------------------
	public void setTreeModel(TreeModel model) {
		m_treeModel = model;
	}

	// ---------------------------------------------------------------------
	public void setExpansionModel(MxTreeExpansionModel model) {
		m_expansionModel = model;
	}

	// ---------------------------------------------------------------------
	public void setSelectionModel(TreeSelectionModel model) {
		m_selectionModel = model;
	}

	// ---------------------------------------------------------------------
	public void setUrlBase(String szUrlBase) {
		m_szUrlBase = szUrlBase;
	}

	// ---------------------------------------------------------------------
	public String getId() {
		return m_szId;
	}

	// ---------------------------------------------------------------------
	public void setId(String szId) {
		m_szId = szId;
	}

	// ---------------------------------------------------------------------
	public void setOnChange(String sz) {
		m_szOnChange = sz;
	}

	// ---------------------------------------------------------------------
	public String getUrlHandler() {
		return m_szUrlHandler;
	}

	// ---------------------------------------------------------------------
	public void setUrlHandler(String sz) {
		m_szUrlHandler = sz;
	}

	// ---------------------------------------------------------------------
	protected boolean isSelectable() {
		return m_selectionModel != null;
	}

	// ---------------------------------------------------------------------
	protected boolean isMultiSelectable() {
		boolean bResult = false;
		if (isSelectable())
			bResult = (m_selectionModel.getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION);
		return bResult;
	}

	// ---------------------------------------------------------------------
	protected static void println(Writer out, String sz) throws IOException {
		out.write(sz);
		out.write("\n");
	}

	// ---------------------------------------------------------------------
	public void dumpHeadContent(Writer out) throws IOException {
		println(out, "<link type='text/css' rel='stylesheet' href='"
				+ m_szUrlBase + "/css/MxTree.css'>");
		println(out, "<script type='text/javascript' language='JavaScript' src='"
				+ m_szUrlBase + "/js/MxTree.jsp'></script>");
	}

	// ---------------------------------------------------------------------
	protected void dumpHiddenContent(Writer out) throws IOException {
		// The form targets the hidden iframe by name, so requests to the handler URL load into the
		// frame and the visible page stays in place.
		String szFrameId = "TREE_IFRAME_" + getId();
		println(out, "<iframe");
		println(out, "  id='" + szFrameId + "'");
		println(out, "  name='" + szFrameId + "'");
		println(out, "  src='" + m_szUrlBase
				+ "/jsp/MxBlank.html'");
		println(out, "  style='display:none'");
		println(out, "></iframe>");
		String szFormId = "TREE_FORM_" + getId();
		println(out, "<form");
		println(out, "  id='" + szFormId + "'");
		println(out, "  method='get'");
		println(out, "  target='" + szFrameId + "'");
		println(out, "  action='" + m_szUrlHandler + "'");
		println(out, "  style='display:none'");
		println(out, "></form>");
	}

	// ---------------------------------------------------------------------
	protected void dumpSelectionShims(Writer out) throws IOException {
		println(out, "<script language='JavaScript' type='text/javascript'>");
		String szCurrent = "selCurrent" + m_szIntId;
		if (!isMultiSelectable()) {
			String szVal = "null";
			// The current id is filled in only when exactly one path is selected. Otherwise the
			// quoted text null is written, so the variable holds the string 'null'.
			if (m_selectionModel.getSelectionCount() == 1) {
				TreePath path = m_selectionModel.getSelectionPath();
				TreeNode node = (TreeNode) path.getLastPathComponent();
				szVal = MxHtmlUtil.convertTreeNode(node)
						.getAttr("id");
			} // if
			println(out, "    var " + szCurrent + " = '" + szVal + "';");
		} // if
		println(out, "    function selectionShim" + m_szIntId + "(szId) {");
		// Both variants pass the change handler, the clicked node id and the tree id; single mode
		// also passes the name of the variable that tracks the current selection.
		String szFn = isMultiSelectable() ? "p_MxTreeOnClickMulti"
				: "p_MxTreeOnClickSingle";
		if (isMultiSelectable()) {
			println(out, "        " + szFn + "('" + m_szOnChange + "', szId, "
					+ "'" + getId() + "');");
		} else {
			println(out, "        " + szFn + "('" + m_szOnChange + "', szId, "
					+ "'" + getId() + "', '" + szCurrent + "');");
		} // if
		println(out, "    }");
		println(out, "</script>");
	}

	// ---------------------------------------------------------------------
	protected void dumpIndent(int nDepth, Writer out) throws IOException {
		// Four non-breaking spaces per level; for example, depth 2 writes eight.
		for (int i = 0; i < 4 * nDepth; i++)
			out.write("&nbsp;");
	}

	// ---------------------------------------------------------------------
	protected void dumpBranch(int nDepth, TreeNode node, Writer out)
			throws IOException {
		MxTag tag = MxHtmlUtil.convertTreeNode(node);
		// Separator nodes emit only a rule div, and none of their children are rendered.
		if (MxHtmlUtil.isTagFlagSet(tag, "separator")) {
			println(out, "<div class='mxtree-separator'></div>");
			return;
		} // if
		// Any node with children is a branch. Without an expansion model every branch renders
		// collapsed. The header div uses the bare id, the child container uses "MXTREE_" + id, and
		// the toggle image uses "IMXTREE_" + id, which gives the script three distinct ids.
		if (node.getChildCount() > 0) {
			String szId = tag.getAttr("id");
			boolean bOpen = false;
			if (m_expansionModel != null)
				bOpen = m_expansionModel.isExpanded(szId);
			dumpBranchNode(nDepth, node, out);
			String szClass = " class='" + (bOpen ? CSS_SHOW : CSS_HIDE) + "'";
			println(out, "<div" + szClass + " id='MXTREE_" + szId
					+ "'>");
			// Children are rendered one level deeper, so their indentation grows by four spaces.
			for (int i = 0; i < node.getChildCount(); i++)
				dumpBranch(nDepth + 1, node.getChildAt(i), out);
			println(out, "</div>");
		} else {
			println(out, "<div>");
			dumpIndent(nDepth, out);
			dumpLeafNode(node, out);
			println(out, "</div>");
		} // if
	}

	// ---------------------------------------------------------------------
	protected void dumpBranchNode(int nDepth, TreeNode node, Writer out)
			throws IOException {
		MxTag tag = MxHtmlUtil.convertTreeNode(node);
		String szId = tag.getAttr("id");
		boolean bOpen = false;
		if (m_expansionModel != null)
			bOpen = m_expansionModel.isExpanded(szId);
		// The toggle passes the change handler, the tree id and this node's id to MxTreeToggle.
		String szOnClick = " onClick=\"MxTreeToggle('"
				+ m_szOnChange + "', '" + getId() + "', '" + szId + "', 0)\"";
		println(out, "<div class='mxtree-cascade' id='" + szId + "'>");
		dumpIndent(nDepth, out);
		String szImg = m_szUrlBase + "/images/"
				+ (bOpen ? IMG_CLOSE : IMG_OPEN);
		out.write("<img style='cursor:pointer' id='IMXTREE_"
				+ szId + "' src='" + szImg + "'"
				+ szOnClick + ">");
		out.write("&nbsp;");
		dumpBranchNodeLabel(node, out);
		println(out, "</div>");
	}

	// ---------------------------------------------------------------------
	protected void dumpBranchNodeLabel(TreeNode node, Writer out)
			throws IOException {
		MxTag tag = MxHtmlUtil.convertTreeNode(node);
		String szTarget = "";
		String szUrl = tag.getAttr("url");
		String szTag = "a";
		String szHref = "";
		// Without a url the label is a span with no href or target; a target is written only when
		// a url exists.
		if (szUrl == null) {
			szUrl = "";
			szTag = "span";
		} else {
			szHref = " href='" + MxHtmlUtil.encodeHtmlEntities(szUrl) + "'";
			String szFrame = tag.getAttr("target");
			if (szFrame != null)
				szTarget = "target='" + szFrame + "'";
		} // if
		String szTitle = tag.getAttr("title");
		if (szTitle != null)
			szTitle = " title='" + MxHtmlUtil.encodeHtmlEntities(szTitle) + "'";
		else
			szTitle = "";
		out.write("<" + szTag + szHref + szTitle + szTarget + ">");
		String szImgLabel = tag.getAttr("img");
		if (szImgLabel != null)
			out.write("<img align='absbottom' border='0' src='" + szImgLabel
					+ "'>&nbsp;");
		// With the "html" flag the label is written raw; otherwise it is entity-encoded.
		if (MxHtmlUtil.isTagFlagSet(tag, "html"))
			out.write(tag.getAttr("label"));
		else
			out.write(MxHtmlUtil
					.encodeHtmlEntities(tag.getAttr("label")));
		out.write("</" + szTag + ">");
	}

	// ---------------------------------------------------------------------
	protected void dumpLeafNode(TreeNode node, Writer out) throws IOException {
		MxTag tag = MxHtmlUtil.convertTreeNode(node);
		String szId = " id='" + tag.getAttr("id") + "'";
		boolean bDisabled = MxHtmlUtil.isTagFlagSet(tag, "disabled");
		boolean bSelected = MxHtmlUtil.isNodeSelected(node, m_selectionModel);
		// For example, a leaf that is both disabled and selected gets
		// mxtree-link-disabled-selected.
		String szClass = " class='" + (bDisabled ? CSS_DISABLED_0 : CSS_SELECTED_0)
				+ "'";
		if (bSelected)
			szClass = " class='"
					+ (bDisabled ? CSS_DISABLED_1 : CSS_SELECTED_1) + "'";
		String szTarget = "";
		String szUrl = tag.getAttr("url");
		String szTag = "a";
		String szHref = "";
		if (szUrl == null) {
			szUrl = "";
			szTag = "span";
			// A leaf without a url becomes clickable through the selection script only when it is
			// enabled and a selection model is present.
			if (!bDisabled && isSelectable()) {
				szHref = " style='cursor:pointer' onClick=\"selectionShim" + m_szIntId
						+ "('" + tag.getAttr("id") + "')\"";
			} // if
		} else {
			// A disabled leaf that has a url keeps its anchor tag but loses its href, so it cannot
			// be followed.
			szHref = bDisabled ? "" : " href='"
					+ MxHtmlUtil.encodeHtmlEntities(szUrl) + "'";
			String szFrame = tag.getAttr("target");
			if (szFrame != null)
				szTarget = "target='" + szFrame + "'";
		} // if
		String szTitle = tag.getAttr("title");
		if (szTitle != null)
			szTitle = " title='" + MxHtmlUtil.encodeHtmlEntities(szTitle) + "'";
		else
			szTitle = "";
		out.write("<" + szTag + szId + szClass + szHref + szTitle + szTarget
				+ ">");
		// Checkbox images appear only on enabled leaves in multi-selection mode, and the image
		// reflects the leaf's current selection state.
		if ((!bDisabled) && isMultiSelectable()) {
			String szImg = "<img border='0' src='" + m_szUrlBase + "/images/"
					+ IMG_CHECK_0 + "'>";
			if (bSelected) {
				szImg = "<img border='0' src='" + m_szUrlBase + "/images/"
						+ IMG_CHECK_1 + "'>";
			}
			out.write(szImg + "&nbsp;");
		} // if
		String szImgLabel = tag.getAttr("img");
		if (szImgLabel != null)
			out.write("<img align='absbottom' border='0' src='" + szImgLabel
					+ "'>&nbsp;");
		if (MxHtmlUtil.isTagFlagSet(tag, "html"))
			out.write(tag.getAttr("label"));
		else
			out.write(MxHtmlUtil
					.encodeHtmlEntities(tag.getAttr("label")));
		out.write("</" + szTag + ">");
	}

	// ---------------------------------------------------------------------
	public void dumpTree(Writer out) throws IOException {
		// Missing data is reported as an IOException before any output is written.
		if (m_treeModel == null)
			throw new IOException("MxTreeView treeModel not set");
		if (m_szUrlHandler != null)
			dumpHiddenContent(out);
		if (isSelectable()) {
			dumpSelectionShims(out);
		}
		println(out, "<div id='" + getId() + "' class='mxtree-body'>");
		// The root itself is never rendered; its children start at depth 0.
		TreeNode root = (TreeNode) m_treeModel.getRoot();
		for (int i = 0; i < root.getChildCount(); i++)
			dumpBranch(0, root.getChildAt(i), out);
		println(out, "</div>");
	}

	// ---------------------------------------------------------------------
	public void dumpExpansionButtons(Writer out) throws IOException {
		// Tooltip text comes from a locale resource lookup, with the English text as the fallback.
		String szTitleExpand = " title='"
				+ MxHtmlUtil.getResourceString(m_locale, "expand-all",
						"Expand All") + "'";
		String szTitleCollapse = " title='"
				+ MxHtmlUtil.getResourceString(m_locale, "collapse-all",
						"Collapse All") + "'";
		println(out, "<span>");
		// Each button calls a script function with this tree's id, so it expands or collapses only
		// this tree.
		out.write("<a href=\"javascript:MxTreeExpandAll('" + getId()
				+ "')\">");
		out.write("<img" + szTitleExpand + " border='0' src='" + m_szUrlBase
				+ "/images/tree_expand.gif'>");
		println(out, "</a>");
		out.write("<a href=\"javascript:MxTreeCollapseAll('" + getId()
				+ "')\">");
		out.write("<img" + szTitleCollapse + " border='0' src='" + m_szUrlBase
				+ "/images/tree_collapse.gif'>");
		println(out, "</a>");
		println(out, "</span>");
	}

} // MxTreeView
