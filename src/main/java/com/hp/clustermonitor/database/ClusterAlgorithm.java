/*
 * Maps rows of the clusterAlgorithm table, each keyed by an algorithm class name and carrying an
 * integer sequence, to objects and back. The static finders take a connection from the default
 * database, build one object per row and release the connection. Each instance write (insert,
 * update, delete) has a no-argument form that obtains and releases a connection around a
 * Connection form that runs the SQL. Setters remember the value held before the first change in
 * the *Prev fields. update uses them to reject key changes and to detect a sequence altered in the
 * row since it was read, and a successful no-argument write clears them.
 */
package com.hp.clustermonitor.database;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class ClusterAlgorithm  implements Serializable,Cloneable
{

  //////////////////////////
  //	Data			//
  //////////////////////////

  public static DebugSubsystem deviceDebug = DebugOutput.getDebugSubsystem("CmDB");
  /**
   * Key column value: trimmed when loaded from a row, but stored as given by the setter.
   */
  String clusterAlgorithmClassName;
  Integer sequence;
  /**
   * Name held before the first change since the last clear; while it is non-null, update refuses
   * to run.
   */
  String clusterAlgorithmClassNamePrev;
  /**
   * Sequence held before the first change since the last clear; update compares it with the stored
   * row as an optimistic-lock value.
   */
  Integer sequencePrev;


  //	Static Methods
  //get all algorithms
  public static Vector getAllClusterAlgorithm(){
    Vector				clusterList=new Vector();
    Connection			con=null;
    Statement			s=null;
    ResultSet rSet=null;
    ClusterAlgorithm db=null;

    try{
      DebugOutput.log(deviceDebug,10,"ClusterAlgorithm.getAllClusterAlgorithm");
      con=DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.ClusterAlgorithm:118");
      s=con.createStatement();
      rSet=s.executeQuery("select * from clusterAlgorithm ");
      while(rSet.next()){
        clusterList.addElement(new ClusterAlgorithm(rSet));
      }
      rSet.close();
      rSet=null;
    }catch(SQLException e){
      DebugOutput.log(deviceDebug,0,"ClusterAlgorithm.getAllClusterAlgorithm: query exception "+e);
      // A null result marks a query failure, so callers can tell it apart from an empty vector,
      // which means no rows.
      clusterList=null;
    }finally{
      try{
        if (rSet != null) rSet.close();
        if (s!= null) s.close();
        if (con!=null) DatabaseManager.getDefaultDatabase().releaseConnection(con);
      }catch(Exception x){}
      // returning here also swallows any other error
      return clusterList;
    }
  }

  //get the class of particular class name
  public static ClusterAlgorithm getClusterAlgorithm(String className) {
    Connection con=null;
    ResultSet rSet=null;
    ClusterAlgorithm db=null;
    PreparedStatement s=null;

    try{
      DebugOutput.log(deviceDebug,10,"ClusterAlgorithm.getClusterAlgorithm("+className+")");
      con=DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.ClusterAlgorithm:183");
      s=con.prepareStatement("select * from clusterAlgorithm where ClusterAlgorithmClassName = ?");
      s.setString(1,className);
      rSet=s.executeQuery();
      // Only the first matching row is used; no match leaves db null, the same result a query
      // failure gives.
      if(rSet.next()){
        db=new ClusterAlgorithm(rSet);
      }
      rSet.close();
      rSet=null;
    }catch(SQLException e){
      DebugOutput.log(deviceDebug,0,"ClusterAlgorithm.getClusterAlgorithm: query exception "+e);
      db=null;
    }finally{
      try{
        if (rSet != null) rSet.close();
        if (s!= null) s.close();
        if (con!=null) DatabaseManager.getDefaultDatabase().releaseConnection(con);
      }catch(Exception x){}
      // returning here also swallows any other error
      return db;
    }
  }

  public ClusterAlgorithm(){
    clusterAlgorithmClassName=null;
    sequence=null;
    clusterAlgorithmClassNamePrev=null;
    sequencePrev=null;
  }

  //////////////////////////////////
  //	Initialization		//
  //////////////////////////////////

  protected ClusterAlgorithm(ResultSet rSet) throws SQLException{
    // Sequence is read with getInt, so a SQL NULL in that column becomes 0 here.
    clusterAlgorithmClassName=rSet.getString("ClusterAlgorithmClassName").trim();
    sequence=new Integer(rSet.getInt("Sequence"));

    // A freshly loaded object has no pending changes, so later setter calls start their change
    // tracking from these values.
    clusterAlgorithmClassNamePrev=null;
    sequencePrev=null;
  };


  //////////////////////////
  //	Updates			//
  //////////////////////////

  public void clearPreviousValues(){
    // Called after a successful write so the next setter call sets a new baseline for the change
    // checks.
    sequencePrev=null;
    clusterAlgorithmClassNamePrev=null;
  }

  public void update() throws Exception,SQLException{
    Connection con=null;
    try{
      DebugOutput.log(deviceDebug,10,"ClusterAlgorithm.update()");
      con=DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.ClusterAlgorithm:296");
      update(con);
      // Reached only if update(con) returns normally; on failure the *Prev fields stay set, so a
      // retry repeats the same checks.
      clearPreviousValues();
    }catch(SQLException e){
      DebugOutput.log(deviceDebug,0,"ClusterAlgorithm.update(): exception "+e);
      throw e;
    }catch(Exception e){
      DebugOutput.log(deviceDebug,0,"ClusterTypeInfo.update(): exception "+e);
      throw e;
    }finally{
      if (con!=null) DatabaseManager.getDefaultDatabase().releaseConnection(con);
    }
  }

  /**
   * Re-reads the row by key, then writes only Sequence. Example: loaded with sequence 3,
   * setSequence(5) makes sequencePrev 3. If the row still holds 3, the row is set to 5; if another
   * writer stored 4, the call throws.
   */
  public void update(Connection con) throws Exception,SQLException{

    String updateStr;
    boolean attrChanged;
    ResultSet rSet=null;
    ClusterAlgorithm db=null;
    PreparedStatement p=null;
    PreparedStatement s=null;

    try{
      DebugOutput.log(deviceDebug,10,"ClusterAlgorithm.update(con)");
      // The where clause uses the current name, so a renamed object would target a different row;
      // key changes must go through delete and insert.
      if (clusterAlgorithmClassNamePrev!=null) throw new Exception("update cannot change key fields");
      if (clusterAlgorithmClassName==null) throw new Exception("missing key value");

      s=con.prepareStatement("select * from clusterAlgorithm where ClusterAlgorithmClassName = ?");
      s.setString(1,clusterAlgorithmClassName);
      rSet=s.executeQuery();
      // Re-reading the row confirms it still exists and supplies its current sequence for the
      // optimistic check.
      if(rSet.next()){
        db=new ClusterAlgorithm(rSet);
      }else throw new Exception("Record no longer exists");
      rSet.close();
      rSet=null;
      updateStr="update clusterAlgorithm set ";
      attrChanged=false;
      // With sequence null nothing is written and the method returns without error.
      if (sequence!=null){
        // Optimistic check: the sequence read at the first change must still be in the row. If
        // sequence is set but was never changed, sequencePrev is null and the check is skipped.
        if (sequencePrev!=null && !sequencePrev.equals(db.sequence))
          throw new Exception ("Record changed since it was read");
        updateStr=updateStr.concat(" Sequence = '"+sequence+"' where ClusterAlgorithmClassName = ?");
        attrChanged=true;
      }

      if (attrChanged){
        p=con.prepareStatement(updateStr);
        p.setString(1,clusterAlgorithmClassName);
        DebugOutput.log(deviceDebug,10,"ClusterAlgorithm.update(con): updatestr <"+updateStr+">");
	p.execute();				// RUN SQL
        p.clearParameters();
        p.close();
        // Cleared after closing so the finally block does not close the statement a second time.
        p=null;
      }
    }catch(SQLException e){
      DebugOutput.log(deviceDebug,0,"ClusterAlgorithm.update(con): exception "+e);
      throw e;
    }finally{
      if (rSet!=null) rSet.close();
      if (s!=null) s.close();
      if (p!=null){
        p.clearParameters();
        p.close();
      }
    }
  }

  //////////////////////////
  //  Insert			//
  //////////////////////////

  public void insert() throws SQLException, Exception{
    Connection con=null;
    try{
      DebugOutput.log(deviceDebug,10,"ClusterAlgorithm.insert()");
      con=DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.ClusterAlgorithm:485");
      insert(con);
      // The *Prev fields are cleared only after the insert succeeded.
      clearPreviousValues();
    }finally{
      DatabaseManager.getDefaultDatabase().releaseConnection(con);
    }
  }

  /**
   * Only the key is bound as a parameter; sequence is concatenated into the SQL text, so a null
   * sequence becomes the literal NULL in the values list.
   */
  public void insert(Connection con) throws SQLException, Exception{

    PreparedStatement p=null;
    Statement s=null;
    ResultSet rSet=null;
    String insertStr;

    try{
      DebugOutput.log(deviceDebug,10,"ClusterAlgorithm.insert(con)");
      if (clusterAlgorithmClassName==null) throw new Exception("missing key value");

      insertStr="insert into clusterAlgorithm (ClusterAlgorithmClassName,  "+
        " Sequence) "+
        "      values( "+
        "            ? "+
        ","+sequence+")";
      p=con.prepareStatement(insertStr);
      p.setString(1,clusterAlgorithmClassName);
      p.execute();
      p.clearParameters();
      p.close();
      p=null;
    }catch(SQLException e){
      DebugOutput.log(deviceDebug,0,"ClusterAlgorithm.insert(con): exception "+e);
      throw(e);
    }finally{
      if (rSet!=null) rSet.close();
      if (s!=null) s.close();
      if (p!=null){
        p.clearParameters();
        p.close();
      }
    }

  }

  //////////////////////////
  //  Delete			//
  //////////////////////////

  public void delete() throws SQLException, Exception{
    Connection con=null;
    try{
      DebugOutput.log(deviceDebug,10,"ClusterAlgorithm.delete()");
      con=DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.ClusterAlgorithm:592");
      delete(con);
      clearPreviousValues();
    }finally{
      DatabaseManager.getDefaultDatabase().releaseConnection(con);
    }
  }

  /**
   * Deletes by key alone without comparing the sequence. A row that no longer exists is not
   * reported, since the affected row count is not checked.
   */
  public void delete(Connection con) throws SQLException, Exception{
    PreparedStatement s=null;

    try{
      DebugOutput.log(deviceDebug,10,"ClusterAlgorithm.delete(con)");
      if (clusterAlgorithmClassName==null) throw new Exception("missing key value");

      s=con.prepareStatement("delete from clusterAlgorithm where   ClusterAlgorithmClassName = ?");
      s.setString(1,clusterAlgorithmClassName);
      s.execute();

    }catch(SQLException e){
      DebugOutput.log(deviceDebug,0,"ClusterALgorithm.delete(con): exception "+e);
      throw e;
    }finally{
      if (s!=null) s.close();
    }
  }

  //////////////////////////////////
  //	Data access methods		//
  //////////////////////////////////

  public String getClusterAlgorithmClassName(){ return(clusterAlgorithmClassName); }

  /**
   * A null argument is ignored. The old name is recorded only on the first real change, and the
   * comparison trims the argument while the stored value keeps it as given. Example: with "A",
   * setting "A " counts as no change but stores "A "; then "B" records "A", and a later "C" leaves
   * the record at "A".
   */
  public void setClusterAlgorithmClassName(String c){
    if (c!=null){
      if (this.clusterAlgorithmClassName!=null && !this.clusterAlgorithmClassName.equals(c.trim())){
        if (clusterAlgorithmClassNamePrev==null){
          clusterAlgorithmClassNamePrev=this.clusterAlgorithmClassName;
        }
        this.clusterAlgorithmClassName=c;
      }else this.clusterAlgorithmClassName=c;
    }
  }

  public Integer getSequence(){ return(sequence); }
  /**
   * Null is accepted: if a value is already set, passing null records it as the previous value and
   * leaves sequence null, after which update writes nothing. Example: 3 then 5 then 7 keeps
   * sequencePrev at 3.
   */
  public void setSequence(Integer s){
    if (this.sequence!=null){
      if (!this.sequence.equals(s)){
        if (sequencePrev==null){
          sequencePrev=this.sequence;
        }
        this.sequence=s;
      }
    }else this.sequence=s;
  }
  //end of data access methods
}
