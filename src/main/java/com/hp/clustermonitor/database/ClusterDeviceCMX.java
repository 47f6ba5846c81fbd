/*
 * Maps rows of the clusterDeviceCmx table, each pairing a device key with a CMX type, to objects
 * and back. No-argument methods take a connection from the default database, delegate to a
 * Connection form and release it. Insert first looks the pair up and does nothing when it already
 * exists, so repeated inserts of the same pair leave one row. Delete removes exactly the pair
 * held. Finders return whole ClusterDeviceCMX objects, and query failures show up as null, an
 * empty result or false rather than as thrown exceptions.
 */
package com.hp.clustermonitor.database;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class ClusterDeviceCMX implements CMTable,Serializable,Cloneable{

  //////////////////////////
  //	Data			//
  //////////////////////////

  public static DebugSubsystem deviceDebug = DebugOutput.getDebugSubsystem("CmDB");

  /**
   * Together with CmxType this identifies a row; insert and delete require both to be non-null.
   */
  Integer DeviceKey;
  Integer CmxType;

  Integer DeviceKeyPrev;
  Integer CmxTypePrev;

  public ClusterDeviceCMX(){
    DeviceKey=null;
    CmxType=null;

    DeviceKeyPrev=null;
    CmxTypePrev=null;
  }

  //////////////////////////////////
  //	Initialization		//
  //////////////////////////////////

  protected ClusterDeviceCMX(ResultSet rSet) throws SQLException{
    // Goes through the setters, but since both fields start null no previous values are recorded.
    // getInt turns a SQL NULL into 0.
    setDeviceKey(rSet.getInt("DeviceKey"));
    setCmxType(rSet.getInt("CMX_TYPE"));
  }

  //////////////////////////
  //  Gets			//
  //////////////////////////

  public Vector getAll() throws SQLException {
     Vector clusterdevicecmxList = new Vector();
     Connection con = null;
     try {
        DebugOutput.log(deviceDebug,10,"ClusterDeviceCMX.getAll()");
        con=DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.ClusterDeviceCMX:139");
        clusterdevicecmxList = getAll(con);
     } finally {
        DatabaseManager.getDefaultDatabase().releaseConnection(con);
        // returning here also swallows any error
        return clusterdevicecmxList;
     }
  }

  /**
   * The caller owns the connection: only the statement and result set are closed here.
   */
  public Vector getAll(Connection con) throws SQLException{
    Vector clusterdevicecmxList=new Vector();
    Statement s=null;
    ResultSet rSet=null;
    try{		
    	DebugOutput.log(deviceDebug,10,"ClusterDeviceCMX.getAll(Connection)");
    	s=con.createStatement();
    	rSet=s.executeQuery("select * from clusterDeviceCmx ");
    	while(rSet.next()){      
        clusterdevicecmxList.addElement(new ClusterDeviceCMX(rSet));
      }
      rSet.close();
      rSet=null;
    } catch(SQLException e) {
      DebugOutput.log(deviceDebug,0,"ClusterDeviceCMX.getAll(Connection): query exception "+e);
      // A null result marks a query failure, unlike an empty vector, which means no rows.
      clusterdevicecmxList=null;
    } finally{
        try{
	    	if (rSet != null) rSet.close();
            if (s!= null) s.close();
            // This return inside finally runs on both paths; an exception thrown while closing is
            // rethrown instead.
            return clusterdevicecmxList;
		} catch(SQLException e) {
          throw e;
        }
    }
  }
  //////////////////////////
  //	Updates			//
  //////////////////////////

  public void update() throws Exception, SQLException{
    Connection con=null;
    try{
      DebugOutput.log(deviceDebug,10,"ClusterDeviceCMX.update()");
      con=DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.ClusterDeviceCMX:231");
      update(con);
      // The previous values are cleared only after update(con) returns normally.
      clearPreviousValues();
    } finally{
      DatabaseManager.getDefaultDatabase().releaseConnection(con);
    }
  }

  public void update(Connection con) throws Exception, SQLException{
  }

  //////////////////////////
  //  Insert			//
  //////////////////////////

  public void insert() throws SQLException, Exception{
    Connection con=null;
    try{
      DebugOutput.log(deviceDebug,10,"ClusterDeviceCMX.insert()");
      con=DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.ClusterDeviceCMX:281");
      insert(con);
      clearPreviousValues();
    }finally{
      DatabaseManager.getDefaultDatabase().releaseConnection(con);
    }
  }

  /**
   * Check-then-insert on the caller's connection. Example: key 12, type 3. If a matching row
   * exists the method returns; otherwise it runs "insert into clusterDeviceCmx (DeviceKey,
   * CMX_TYPE) values( 12 ,3 )".
   */
  public void insert(Connection con) throws SQLException, Exception{

    Statement s=null;
    String insertStr;

    try{

      	DebugOutput.log(deviceDebug,10,"ClusterDeviceCMX.insert(con). Device key = "+DeviceKey.intValue()+" CMX type = "+CmxType.intValue()); 
  		if ((DeviceKey == null) || ( CmxType == null)) throw new Exception("missing key value");

  		if(isCMXTypeFoundForDevice(con, DeviceKey.intValue(), CmxType))
  		{
  			// The early return still runs the finally block, where s is null.
  			return;
	  	}else{

	  		s=con.createStatement();
	    	insertStr="insert into clusterDeviceCmx (DeviceKey, "+
	    			" CMX_TYPE) values( "+DeviceKey+" ,"+ CmxType +" )";
	    			s.executeUpdate(insertStr);
      	}

      	if (s!=null) s.close();
      	// Nulled after closing so the finally block does not close the statement a second time.
      	s=null;
    }catch(SQLException e){
      DebugOutput.log(deviceDebug,0,"ClusterDeviceCMX.insert(con): exception "+e);
      throw(e);
    }finally{
      if (s!=null) s.close();
    }
  }

  //////////////////////////
  //  Delete			//
  //////////////////////////

  public void delete() throws Exception, SQLException{
    Connection con=null;
    try{
      DebugOutput.log(deviceDebug,10,"ClusterDeviceCMX.delete()");
      con=DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.ClusterDeviceCMX:362");
      delete(con);
      clearPreviousValues();
    }finally{
      DatabaseManager.getDefaultDatabase().releaseConnection(con);
    }
  }

  public void delete(Connection con) throws Exception, SQLException{

    Statement s=null;

    try{
      DebugOutput.log(deviceDebug,10,"ClusterDeviceCMX.delete(con)");
      if ((DeviceKey == null) || ( CmxType == null)) throw new Exception("missing key value");

      s=con.createStatement();
      // Both columns are in the where clause, so only this pair is removed and other CMX types of
      // the same device remain.
      s.execute("delete from clusterDeviceCmx where   DeviceKey = "+DeviceKey+
        " and CMX_TYPE = "+CmxType);
    }catch(SQLException e){
      DebugOutput.log(deviceDebug,0,"ClusterDeviceCMX.delete(con): exception "+e);
      throw e;
    }finally{
      if (s!=null) s.close();
    }
  }

  public void clearPreviousValues(){
    DeviceKeyPrev=null;
    CmxTypePrev=null;
  }

  public Integer getDeviceKey(){ return(DeviceKey); }
   /**
    * Null is accepted and stored. The old key is recorded only on the first change to a different
    * value.
    */
   public void setDeviceKey(Integer DeviceKey){
    if (this.DeviceKey!=null){
      if (DeviceKeyPrev==null){
        if (!this.DeviceKey.equals(DeviceKey)) DeviceKeyPrev=this.DeviceKey;
      }
    }
    this.DeviceKey=DeviceKey;
  }
  
  public void setDeviceKey(int deviceKey){
  	// Boxes the primitive so the row constructor goes through the same tracking as the Integer
  	// setter.
  	setDeviceKey(new Integer(deviceKey));
  }

  public Integer getCmxType(){ return(CmxType); }
   public void setCmxType(Integer cmxType){
    if (this.CmxType!=null){
      if (CmxTypePrev==null){
        if (!this.CmxType.equals(cmxType)) CmxTypePrev=this.CmxType;
      }
    }
    this.CmxType=cmxType;
  }
   public void setCmxType(int cmxType){
  	setCmxType(new Integer(cmxType));
  }
  /**
   * Elements are ClusterDeviceCMX objects, each holding the given device key and one CMX type.
   */
  public Vector getCmxtypeOfDevicekey(int nKey) throws SQLException{
    Connection con=null;
    Vector cmxtypeList=null;
    try{
      DebugOutput.log(deviceDebug,10,"ClusterDeviceCMX.getCmxtypeOfDevicekey(int)");
      con=DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.ClusterDeviceCMX:535");
      cmxtypeList=getCmxtypeOfDevicekey(con,nKey);
    } finally {
      DatabaseManager.getDefaultDatabase().releaseConnection(con);
      // returning here also swallows any error
      return cmxtypeList;
    }
  }

  public Vector getCmxtypeOfDevicekey(Connection con, int nKey) throws SQLException{
    ResultSet rs=null;
    Vector cmxtypeList=null;
    Statement queryStmt=null;
    try {
        DebugOutput.log(deviceDebug, 10, "ClusterDeviceCMX.getCmxtypeOfDevicekey(Connection,int)");
        cmxtypeList = new Vector();
        queryStmt=con.createStatement();
        rs=queryStmt.executeQuery("select * from clusterDeviceCmx where DeviceKey = "+nKey);
        while (rs.next()) {
           cmxtypeList.addElement(new ClusterDeviceCMX(rs) );
        }      
    }catch(SQLException e){
    	// After a query failure the stack trace is printed and the rows collected so far are
    	// returned, so callers cannot tell an error from a device with fewer or no types.
    	e.printStackTrace();
    }finally{
        try{
	   		if (rs != null) rs.close();
       	   	if (queryStmt!= null) queryStmt.close();
       	   	return cmxtypeList;
		}catch(SQLException e){
    		throw e;
        }
   }
}  
  
  /**
   * Wraps the static form with a pooled connection; found stays false if the lookup throws.
   */
  public boolean isCMXTypeFoundForDevice(int nKey, Integer cmxType) throws SQLException
  {
    Connection con=null;
    boolean found = false;
    try{
      DebugOutput.log(deviceDebug,10,"ClusterDeviceCMX.isCMXTypeFoundForDevice(int,Integer)");
      con=DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.ClusterDeviceCmx");
      found=isCMXTypeFoundForDevice(con,nKey,cmxType);
    } finally {
      DatabaseManager.getDefaultDatabase().releaseConnection(con);
      // returning here also swallows any error
      return found;
    }
  }

  /**
   * With DISTINCT the query yields at most one row, so the loop only detects whether any row
   * matched. Example: key 12, type 3 returns true when that pair is stored. A query error is
   * printed and returns false, the same answer as not found.
   */
  public static boolean isCMXTypeFoundForDevice(Connection con, int nKey, Integer cmxType) throws SQLException
  {
  	boolean found = false;
    ResultSet rs=null;
    Vector cmxtypeList=null;
    Statement queryStmt=null;
      
    try
    {
      DebugOutput.log(deviceDebug,10,"ClusterDeviceCMX.isCMXTypeFoundForDevice). device key = "+nKey+"cmxType = "+cmxType.intValue());
      queryStmt=con.createStatement();
      rs=queryStmt.executeQuery("select DISTINCT CMX_TYPE from clusterDeviceCmx where DeviceKey = "+nKey+" AND CMX_TYPE = "+cmxType.intValue());
      while(rs.next()) 
      {
      	found = true;
      }  
    }catch(SQLException e){
      e.printStackTrace();
    }
    finally{
      try{
      	if(rs != null) rs.close();
        if(queryStmt != null) queryStmt.close();
        return found;
      }catch(SQLException e){
        throw e;
      }
    }
  }  
   
  //end of data access methods

}
