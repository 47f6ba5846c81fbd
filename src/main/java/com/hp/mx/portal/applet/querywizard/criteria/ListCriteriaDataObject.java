package com.hp.mx.portal.applet.querywizard.criteria;

/**
 * Marks a criterion whose values the query wizard picks from a list (a selection tree).
 */
public interface ListCriteriaDataObject
{
}
