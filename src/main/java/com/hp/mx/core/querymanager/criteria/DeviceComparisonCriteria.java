package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.portal.applet.querywizard.criteria.ComparisonDataModel;
import com.hp.mx.portal.applet.querywizard.criteria.ComparisonModel;
import com.hp.mx.utilities.InvalidCharCheck;

import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class DeviceComparisonCriteria extends CriteriaDataObject {
	protected ComparisonModel scmData;
	
	
	static final long serialVersionUID = 8675880879141728974L;
	
	public DeviceComparisonCriteria() {
		myInputType = CriteriaInputType.TEXT;
	}
	
	
	
	/**
	 * Loops through the vector writing out the data.
	 * If there is more than one element in the list then "; " separates the data.
	 * @return String
	 */
	
	public String toString() {

	StringBuffer sb = new StringBuffer(250); 
	 
	 // An empty list gives an empty string, and so does a null list via the exception path.
	 if(!myCriteriaDataValueList.isEmpty()) {
		int count = myCriteriaDataValueList.size();

		for (int i = 0; i < count; i++) {
			ComparisonDataModel sc = (ComparisonDataModel)myCriteriaDataValueList.elementAt(i);
			sb.append(sc.toString());
			
			if (i < (count - 1) ) {
				sb.append("; ");  //$NON-NLS-1$
			}
		}
	}
	
	 return(sb.toString());

	}
	
	public String getIncludeWhereString(final Locale localeToUse) {
		 StringBuffer sb = new StringBuffer(256);
		 String okText = ""; //$NON-NLS-1$
		 boolean isFirst = true;
		 
		 Iterator e = myCriteriaDataValueList.iterator();
		 while( e.hasNext() ) {
		 	ComparisonDataModel sc = (ComparisonDataModel)e.next ();

		 	int option = sc.getSelectedDataMode();
		 	// Include terms are ORed, so a device matches if any one comparison holds.
		 	if( option == 2 || option == 4 || option == 6 || option == 8 ) {
		 		if( !isFirst ) sb.append(" OR ");  //$NON-NLS-1$
		 		isFirst = false;
		 	}
		 	// Underscore handling is applied before quoting, so the quoting pass sees the
		 	// already-adjusted text.
		 	okText = fixUnderscoreWildcarding( sc.getDBInputText() );

		 	
			// Even modes are include operations: 2 is contains, 4 is starts with, 6 is ends with,
			// 8 is equals, each compared case-insensitively. Odd modes are skipped and get no
			// " OR " separator.
			switch(option) {

				case 2:	
					sb.append("( lower(devices.Name) LIKE lower('%");  //$NON-NLS-1$
					sb.append(InvalidCharCheck.sqlSafeThis(okText));
					sb.append("%'))");  //$NON-NLS-1$
				break;

				case 4:
					sb.append("( lower(devices.Name) LIKE lower('");  //$NON-NLS-1$
					sb.append(InvalidCharCheck.sqlSafeThis(okText));
					sb.append("%'))");  //$NON-NLS-1$
				break;

				case 6:
					sb.append("( lower(devices.Name) LIKE lower('%");  //$NON-NLS-1$
					sb.append(InvalidCharCheck.sqlSafeThis(okText));
					sb.append("'))");  //$NON-NLS-1$
				break;

				case 8:
					sb.append("( lower(devices.Name) = lower('");  //$NON-NLS-1$
					sb.append(InvalidCharCheck.sqlSafeThis(okText));
					sb.append("'))");  //$NON-NLS-1$
				break;				
				
				default: 
					// not included operations
			} 
		}
		
		return sb.toString();
	}
	
	public String getExcludeWhereString(final Locale localeToUse){
		
		 StringBuffer sb = new StringBuffer(256);
		 String okText = ""; //$NON-NLS-1$
		 boolean isFirst = true;
		 
		 Iterator e = myCriteriaDataValueList.iterator();
		 while( e.hasNext() ) {
		 	ComparisonDataModel sc = (ComparisonDataModel)e.next ();
		 	
		 	int option = sc.getSelectedDataMode();
		 	// Exclude terms are ANDed, so a device is kept only if it fails every comparison.
		 	if( option == 3 || option == 5 || option == 7 || option == 9 ) {
		 		if( !isFirst ) sb.append(" AND ");  //$NON-NLS-1$
		 		isFirst = false;
		 	}
		 	okText = fixUnderscoreWildcarding( sc.getDBInputText() );

			// Odd modes 3, 5, 7 and 9 mirror include modes 2, 4, 6 and 8 as their negations. Even
			// modes add nothing here, and no separator is appended for them.
			switch(option) {

				
				case 3:	
					sb.append("( lower(devices.Name) NOT LIKE lower('%");  //$NON-NLS-1$
					sb.append(InvalidCharCheck.sqlSafeThis(okText));
					sb.append("%'))");  //$NON-NLS-1$
				break;

				case 5:
					sb.append("( lower(devices.Name) NOT LIKE lower('");  //$NON-NLS-1$
					sb.append(InvalidCharCheck.sqlSafeThis(okText));
					sb.append("%'))");  //$NON-NLS-1$
				break;

				case 7:
					sb.append("( lower(devices.Name) NOT LIKE lower('%");  //$NON-NLS-1$
					sb.append(InvalidCharCheck.sqlSafeThis(okText));
					sb.append("'))");  //$NON-NLS-1$
				break;

				case 9:
					sb.append("( lower(devices.Name) != lower('");  //$NON-NLS-1$
					sb.append(InvalidCharCheck.sqlSafeThis(okText));
					sb.append("'))");  //$NON-NLS-1$
				break;				
				default: 
			} 
		}
		
		return sb.toString();
	}
	
	/**
	 * this sets the value list for the Criteria object.
	 * @param criteriaData Vector of ComparisonDataModel objects
	 */
  	public void setCriteriaDataValues(Object criteriaData) {		  		
  		if (scmData == null) {
  			scmData = new ComparisonModel();
  		} 
  		
	  	// The value list and the model share one Vector, so changes through either one show in the
	  	// other.
	  	myCriteriaDataValueList = (Vector)criteriaData;
	  	scmData.setSCList(myCriteriaDataValueList);		
  	}

  	public void setCriteriaDataValueList(final Vector criteriaDataValueList) {
  		setCriteriaDataValues(criteriaDataValueList);
  	}
  	
  	public void addData(final ComparisonModel scm) {
  		scmData = scm;
  		myCriteriaDataValueList = scm.getSCList();
  	}
  	
	public void setOperationModeMap(final Locale locale) {
 
  		myOperationModeMap = OperationMode.getComparisonOperationMap(locale);
	}

	/**
	 * Convenience method that adds a value with the default comparison mode.
	 */
	public void addCriteriaValue(String value) {
		// Mode 2 is the "contains" include comparison.
		addCriteriaValue(value, 2);
	}
	
	/**
	 * all strings may have unknowns, so unknowns must be tracked.
	 */
  	@Override
	public void addCriteriaValue(String value, OperationMode dataMode) {
  		addCriteriaValue(value, dataMode.getID());
  	}
  	
	/**
	 * all strings may have unknowns, so unknowns must be tracked.
	 */
	public void addCriteriaValue(String value, int dataMode) {
	  	// Null values are ignored. Others are queued as unresolved until resolution runs again.
	  	if (value != null) {		  		
			ComparisonDataModel dataModel = new ComparisonDataModel(value, dataMode );
		  	if (null == myUnresolvedCriteriaValueList) {
		  		myUnresolvedCriteriaValueList = new Vector<Object>();
		  	}
			myUnresolvedCriteriaValueList.add(dataModel);
			myResolved = false;
	  	}
	}
	
	public Class getSibling() {
		return DeviceNameDataObject.class;
	}
	
	/**
	 * Creates a new instance of the associated wrapper class
	 */
	public CriteriaWrapper getWrapper() {
		return new DeviceCriteriaWrapper(this);
	}
	
}
