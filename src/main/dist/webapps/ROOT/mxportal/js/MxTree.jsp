<%@ page contentType="text/javascript; charset=UTF-8" %>
// Scripts of the HTML tree (com.hp.mx.html.tree.MxTreeView): branches open and close here and the
// change is sent to the tree's page (MxTreeController) through the hidden form and frame.

function p_MxTreeSend(szTree, params) {
    var form = document.getElementById('TREE_FORM_' + szTree);
    if (!form) return;
    while (form.firstChild) form.removeChild(form.firstChild);
    params.tree = szTree;
    for (var name in params) {
        var input = document.createElement('input');
        input.type = 'hidden';
        input.name = name;
        input.value = params[name];
        form.appendChild(input);
    }
    form.submit();
}

function p_MxTreeShow(szId, bOpen) {
    var div = document.getElementById('MXTREE_' + szId);
    var img = document.getElementById('IMXTREE_' + szId);
    if (div) div.className = bOpen ? 'mxtree-show' : 'mxtree-hide';
    if (img) img.src = img.src.replace(/tree_(open|close)\.gif$/, bOpen ? 'tree_close.gif' : 'tree_open.gif');
}

function MxTreeToggle(szOnChange, szTree, szId, n) {
    var div = document.getElementById('MXTREE_' + szId);
    var bOpen = div.className != 'mxtree-show';
    p_MxTreeShow(szId, bOpen);
    p_MxTreeSend(szTree, { MxTreeExpansion: '1', id: szId, expanded: '' + bOpen });
}

function p_MxTreeExpandAllTo(szTree, bOpen) {
    var divs = document.getElementById(szTree).getElementsByTagName('div');
    for (var i = 0; i < divs.length; i++) {
        if (divs[i].id.indexOf('MXTREE_') == 0) p_MxTreeShow(divs[i].id.substring(7), bOpen);
    }
    p_MxTreeSend(szTree, { MxTreeExpansion: '1', id: '(-all-)', expanded: '' + bOpen });
}

function MxTreeExpandAll(szTree) { p_MxTreeExpandAllTo(szTree, true); }

function MxTreeCollapseAll(szTree) { p_MxTreeExpandAllTo(szTree, false); }

function p_MxTreeIsSelected(szId) {
    var e = document.getElementById(szId);
    return e != null && e.className.indexOf('-selected') > 0;
}

function p_MxTreeOnClickMulti(szOnChange, szId, szTree) {
    p_MxTreeSend(szTree, { MxTreeSelection: '1', id: szId, selected: '' + !p_MxTreeIsSelected(szId), MxFn: szOnChange });
}

function p_MxTreeOnClickSingle(szOnChange, szId, szTree, szCurrent) {
    var szOld = window[szCurrent];
    if (szOld != 'null' && szOld != szId) p_MxTreeMark(szOld, false);
    window[szCurrent] = szId;
    p_MxTreeSend(szTree, { MxTreeSelection: '1', id: szId, selected: 'true', MxFn: szOnChange });
}

function p_MxTreeMark(szId, bSelected) {
    var e = document.getElementById(szId);
    if (!e) return;
    var bDisabled = e.className.indexOf('disabled') >= 0;
    e.className = 'mxtree-link' + (bDisabled ? '-disabled' : '') + (bSelected ? '-selected' : '');
    var imgs = e.getElementsByTagName('img');
    if (imgs.length > 0) imgs[0].src = imgs[0].src.replace(/check_[01]\.gif$/, bSelected ? 'check_1.gif' : 'check_0.gif');
}

// called by the tree's page in the hidden frame once the server holds the selection
function p_MxTreeCallChangeHandler(szFn, szTree, szId, bSelected) {
    p_MxTreeMark(szId, bSelected);
    if (szFn && window[szFn]) window[szFn](szTree, szId, bSelected);
}
