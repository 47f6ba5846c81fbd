/*
 * Builds SQL filter fragments that select devices by server role, taken from
 * devContainerAndRole.ServerRole. setServerSideQueryData registers the outer join that gives that
 * table its name, and every WHERE fragment built here depends on it. The conditions live in
 * myCriteriaDataValueList as ComparisonDataModel objects, set through addData or addNewCriteria.
 * Include operators (2, 4, 6, 8) are joined with OR, and exclude operators (3, 5, 7, 9) are joined
 * with AND.
 */
package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.querymanager.JoinDataObject;
import com.hp.mx.portal.applet.querywizard.criteria.ComparisonDataModel;
import com.hp.mx.portal.applet.querywizard.criteria.ComparisonModel;

import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class ServerRoleCriteria extends DeviceComparisonCriteria
{
	/**
	 * Caches the last result of toString, which is rebuilt on every call.
	 */
	protected String toStringText = new String();

	protected ComparisonModel scmData;
	
    static final long serialVersionUID = 9144201825917192587L;
    
	public void setServerSideQueryData(){
		// A LEFT OUTER JOIN keeps devices that have no role row; for them ServerRole is null in
		// the fragments below.
		JoinDataObject tmpjDo=new JoinDataObject("LEFT OUTER JOIN","devContainerAndRole","devContainerAndRole.devicekey = devices.DeviceKey");
		addJoinDataObject(tmpjDo);
	}
	
	public String toString()
	{
		// Joins each condition's own text with "; ". Example: conditions printing "a" and "b" give
		// "a; b", and an empty list gives "".
		if(!myCriteriaDataValueList.isEmpty())
		{
			int count = myCriteriaDataValueList.size();
			ComparisonDataModel sc; 
	
			StringBuffer sb = new StringBuffer(250);
			
			for(int i = 0; i < count; i++)
			{
				sc = (ComparisonDataModel)myCriteriaDataValueList.elementAt(i);
				sb.append(sc.toString());
				if(i < count -1)
	   				sb.append("; ");
			}

			toStringText = sb.toString();
 		}
 		else
	 		toStringText = "";
	 		
		return toStringText;
 	}

	public String getIncludeWhereString(Locale localeToUse)
	{
		StringBuffer sb = new StringBuffer(256);

		boolean isFirst = true;

	    // The result is always wrapped in " (" and " )", so a list with no include operators
	    // yields " ( )".
	    sb.append(" ("); 

		//iterate over the filter vector
		for( Iterator e = myCriteriaDataValueList.iterator(); e.hasNext(); )
		{
			ComparisonDataModel sc = (ComparisonDataModel)e.next();
			int comparsionOperator = sc.getSelectedDataMode();
			// Only include operators add a separator. Any other mode still reaches the switch,
			// matches no case and adds nothing.
			if(comparsionOperator == 2 || comparsionOperator == 4 || comparsionOperator == 6 || comparsionOperator == 8)
			{
				if(!isFirst)
					sb.append(" OR ");

				isFirst = false;
			}
			String okText = fixUnderscoreWildcarding(sc.getDBInputText());

			// Example: modes 2 with "web" and 8 with "db" give "
			// ((lower(devContainerAndRole.ServerRole) LIKE lower('%web%')) OR
			// (lower(devContainerAndRole.ServerRole) LIKE lower('db')) )".
			switch(comparsionOperator)
			{
			case 2:		// contains
						sb.append("(lower(devContainerAndRole.ServerRole) LIKE lower('%");
														sb.append(okText);
														sb.append("%'))");

														break;

			case 4:		// starts with
						sb.append("(lower(devContainerAndRole.ServerRole) LIKE lower('");
														sb.append(okText);
														sb.append("%'))");

														break;
														
			case 6:		// ends with
						sb.append("(lower(devContainerAndRole.ServerRole) LIKE lower('%");
														sb.append(okText);
														sb.append("'))");

														break;

			case 8:		// is equal
						// With no % on either side, LIKE has to match the whole value, and lower
						// on both sides makes the test ignore case.
						sb.append("(lower(devContainerAndRole.ServerRole) LIKE lower('");
														sb.append(okText);
														sb.append("'))");

														break;
			}
		}

		sb.append(" )");

		return sb.toString();
	}

    public String getExcludeWhereString(Locale localeToUse) 
    {
        StringBuffer sb = new StringBuffer(256);

        boolean isFirst = true;
        
        sb.append(" (");
        
        //iterate over the filter vector
        for (Iterator e = myCriteriaDataValueList.iterator(); e.hasNext(); ) 
        {
            ComparisonDataModel sc = (ComparisonDataModel)e.next();
            int comparsionOperator = sc.getSelectedDataMode();
            // The exclude conditions are joined with AND, so a device must pass every one of them.
            // Any other mode adds nothing.
            if (comparsionOperator == 3 || comparsionOperator == 5 || comparsionOperator == 7 || comparsionOperator == 9)
            {
                if (!isFirst)
                    sb.append(" AND ");

                isFirst = false;
            }
            String okText = fixUnderscoreWildcarding(sc.getDBInputText());
   
            switch(comparsionOperator)
            {
                case 3:		// does not contain
                				sb.append("(lower(devContainerAndRole.ServerRole) NOT LIKE lower('%");
                                                                sb.append(okText);
                                                                sb.append("%'))");
                                                                
                                                                break;
                                            
                case 5:		// does not start with
                				sb.append("(lower(devContainerAndRole.ServerRole) NOT LIKE lower('");
                                                                sb.append(okText);
                                                                sb.append("%'))");
                                            
                                                                break;
                                            
                case 7:		// does not end with
                				sb.append("(lower(devContainerAndRole.ServerRole) NOT LIKE lower('%");
                                                                sb.append(okText);
                                                                sb.append("'))");
                                            
                                                                break;
                                            
                case 9:		// is not equal
                				// Uses != instead of NOT LIKE. In SQL, both give unknown for a
                				// null ServerRole, so devices without a role row fail every
                				// exclude condition.
                				sb.append("(lower(devContainerAndRole.ServerRole) != lower('");
                                            					sb.append(okText);
                                            					sb.append("'))");
																				            
            		                                            break;
            }
        
        }

        sb.append(" )");

        return(sb.toString());
    }
    
    public void setCriteriaDataValues(CriteriaDataObject criteriaData)
    {
        // criteriaData must be a ServerRoleCriteria, or the cast throws ClassCastException.
        setCriteriaDataValues(((ServerRoleCriteria)criteriaData).getCriteriaDataValues());
    }

    public void addData(ComparisonModel scm)
    {
    	scmData = scm;    	  
    	// Adopts the model's own list, so this criteria and scm share the same Vector.
    	myCriteriaDataValueList = scm.getSCList();
    }

    public void addNewCriteria(java.util.Vector osVect)
    {
    	// The given Vector becomes the criteria list and is also placed in a new ComparisonModel,
    	// so both share it.
    	myCriteriaDataValueList = osVect;

        scmData	= new ComparisonModel();  
    	    	
    	scmData.setSCList(osVect);
    }
    
	public Class getSibling() 
	{
		return null;
	}
	
	public CriteriaWrapper getWrapper()
	{
		return null;
	}
	
}
