/*
 * Connects the repository's persistence interface to the node manager's device store. Each
 * operation checks the runtime type of its argument: for an MxNode it converts between nodes and
 * AddressableDevice records through MxNodeAddressableDeviceMediator and the static lookups on
 * Device; an MxHardwareDevice is accepted and ignored; any other type raises
 * UnsupportedOperationException. Read and delete find the device by the node's GUID, modify finds
 * it by the node's integer key, and the two list operations filter every stored device down to the
 * addressable ones. The single shared instance comes from getInstance, and opening, closing and
 * the secondary-object methods do nothing.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxInvalidObjectException;
import com.hp.mx.core.repository.MxConnectionException;
import com.hp.mx.core.repository.MxDBOperationFailedException;
import com.hp.mx.core.repository.MxDuplicateObjectException;
import com.hp.mx.core.repository.MxObjectOperationFailedException;
import com.hp.mx.core.repository.MxPersistentDataManagerIfc;
import com.hp.mx.core.repository.MxPersistentObjectIfc;
import com.hp.mx.core.repository.MxServerBusyException;
import com.hp.mx.core.repository.MxUndefinedObjectException;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * MxPersistentDataManagerIfc Implementation.
 * @see com.hp.mx.core.repository.MxPersistentDataManagerIfc
 * @see com.hp.mx.core.nodemanager.Device
 */
public class MxNodePersistentDataManager implements MxPersistentDataManagerIfc
{
    private static final String TRACER_NAME = "MxNodePersistentDataManager";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

   /**
    * Lazily created shared instance; it stays null until the first call to getInstance.
    */
   private static MxNodePersistentDataManager ourPersistentDataManager = null;

   /**
    * Private, so the only way to obtain an instance is through getInstance.
    */
   private MxNodePersistentDataManager()
   {
   }

   /**
    * Synchronized so that two threads making the first call at the same time cannot each create an
    * instance; every later call returns the same object.
    */
   public static synchronized MxPersistentDataManagerIfc getInstance()
   {
      if (null == ourPersistentDataManager)
      {
         ourPersistentDataManager = new MxNodePersistentDataManager();
      }

      return ourPersistentDataManager;
   }

   /**
    * @see com.hp.mx.core.repository.MxPersistentDataManagerIfc#readObject(com.hp.mx.core.repository.MxPersistentObjectIfc)
    */
   public Object readObject(
      MxPersistentObjectIfc obj) throws
                                        MxObjectOperationFailedException,
                                        MxDBOperationFailedException,
                                        MxServerBusyException,
                                        MxConnectionException,
                                        MxUndefinedObjectException
   {

      final String METHOD_NAME = "readObject(MxPersistentObjectIfc)";
      DEBUG.enter(METHOD_NAME);

     
 	  // Stays null on the MxHardwareDevice path, so reading a non-addressable device returns null
 	  // to the caller.
 	  MxNode node = null;

      if (obj instanceof MxNode)
      {
         try {         	
         	 
         	 node = (MxNode)obj;
         	 MxGUID guid = node.getGUID();         	 
         	 if (guid != null) {
         		 // The cast assumes the device found by GUID is addressable; a ClassCastException
         		 // here, like any failure in the lookup, is caught below and wrapped.
         		 AddressableDevice device = (AddressableDevice)Device.getDeviceByMxGUID(node.getGUID());
         		 // The local reference is replaced by a node built from the stored device, so the
         		 // caller must use the returned node; this method does not assign anything to the
         		 // argument.
         		 node = MxNodeAddressableDeviceMediator.createMxNode(device);         		 
         	 }  
         	 else {         	  	 
         	  	// A node without a GUID cannot be read; the exception is wrapped below.
         	  	throw new MxInvalidObjectException();
         	 }         	 
         	                	                                                            
         }
         catch ( Exception e ) {         	 
         	 // Every failure inside the try, including the missing-GUID case, leaves as
         	 // MxDBOperationFailedException with code 5 and the original exception as its cause.
         	 MxDBOperationFailedException ex = new MxDBOperationFailedException(5, e);
             DEBUG.exception(ex);
             DEBUG.exit(METHOD_NAME);
             throw ex;
         }
      }
      else if ( obj instanceof MxHardwareDevice) {
      	// non-addressable devices are ignored
      }
      else
      {
         // Reached for any argument that is neither an MxNode nor an MxHardwareDevice; the
         // exception is unchecked, so it is not among the declared throws.
         UnsupportedOperationException ex = 
         	new UnsupportedOperationException("Unsupported class passed to read().");
         DEBUG.exception(ex);
         throw ex;
      }
      
      DEBUG.exit(METHOD_NAME);
      return node;
   }


   /**
    * @see com.hp.mx.core.repository.MxPersistentDataManagerIfc#deleteObject(com.hp.mx.core.repository.MxPersistentObjectIfc)
    */
   public void deleteObject(
      MxPersistentObjectIfc obj) throws
                                        MxObjectOperationFailedException,
                                        MxDBOperationFailedException,
                                        MxServerBusyException,
                                        MxConnectionException,
                                        MxUndefinedObjectException
   {
      final String METHOD_NAME = "deleteObject(MxPersistentObjectIfc)";
      DEBUG.enter(METHOD_NAME);
      
      if (obj instanceof MxNode) {
                        
         try {
         	
         	MxNode node = (MxNode) obj;
         	MxGUID guid = node.getGUID();
         	
         	// Thrown inside the try, so a node without a GUID is reported through the generic
         	// catch below as MxDBOperationFailedException with code 4.
         	if (guid == null) {         	  	 
         	  	MxInvalidObjectException e = new MxInvalidObjectException();
         	  	throw e;
         	}         	        			         	        
			
			// Unlike readObject, the device is used as a plain Device, so no addressable cast is
			// needed before deletion.
			Device device = Device.getDeviceByMxGUID(node.getGUID()); 
			device.deleteDevice();
		}
		catch (MxNodeDeleteException mex) {
			// A refusal from deleteDevice is reported as an object-operation failure rather than a
			// database failure; this catch must come before the catch of Exception, or Java
			// rejects the more specific one as already caught.
			DEBUG.exception(mex);
			DEBUG.exit(METHOD_NAME);
			
			MxObjectOperationFailedException objEx = 
				new MxObjectOperationFailedException(mex);
			throw objEx;
		}
		 catch ( Exception  e) {		 		 
        	 DEBUG.exception(e);
        	 // Any other failure, such as a null GUID or a failed lookup, becomes
        	 // MxDBOperationFailedException with code 4 wrapping the cause.
        	 MxDBOperationFailedException ex = new MxDBOperationFailedException(4, e);             
             DEBUG.exit(METHOD_NAME);
             throw ex;
          
		 }        
      }  
      else if ( obj instanceof MxHardwareDevice) {
		 	// non-addressable devices are ignored
      }
      else
      {
         UnsupportedOperationException ex = 
         	new UnsupportedOperationException("Unsupported class passed to read().");         	                  
         DEBUG.exception(ex);
         DEBUG.exit(METHOD_NAME);
         throw ex;
      }
      
      DEBUG.exit(METHOD_NAME);

   }

   /**
    * @see com.hp.mx.core.repository.MxPersistentDataManagerIfc#addObject(com.hp.mx.core.repository.MxPersistentObjectIfc)
    */
   public void addObject(
      MxPersistentObjectIfc obj) throws
                                     MxObjectOperationFailedException,
                                     MxDBOperationFailedException,
                                     MxServerBusyException,
                                     MxConnectionException,
                                     MxDuplicateObjectException
   {
      final String METHOD_NAME = "addObject(MxPersistentObjectIfc)";
      DEBUG.enter(METHOD_NAME);

      if (obj instanceof MxNode) 
      {      	                 
      	MxNode node = (MxNode) obj;        	        	
      	
      	// There is no try block in this method, so anything thrown while building, keying or
      	// storing the device propagates unchanged instead of being wrapped as in read and delete.
      	AddressableDevice device = MxNodeAddressableDeviceMediator.createAddressableDevice(node);
      	// The new device needs its GUID, and the device key taken from it, before it is stored.
      	device.createNewGuid();
      	device.addDevice();
      	
      	// Get the GUID
      	node.setGUID(device.getGuid());

    	// get the node's created time from the device's discovered time.
    	Calendar timeStamp = device.getDiscoveredDateAndTime();
    	// The created time is copied only when the device has a discovery timestamp; with a null
    	// timestamp the node keeps whatever created time it already had.
    	if (null != timeStamp)  {
    		node.setCreatedTime(timeStamp.getTimeInMillis());
    	}

      }
      
      // non-addressable devices are ignored
      else if ( obj instanceof MxHardwareDevice) {              
      	
      }
      else
      {
         UnsupportedOperationException ex = 
         	new UnsupportedOperationException("Unsupported class passed to read().");
         DEBUG.exception(ex);
         DEBUG.exit(METHOD_NAME);
         throw ex;
      }
      
      DEBUG.exit(METHOD_NAME);
   }

   /**
    * @see com.hp.mx.core.repository.MxPersistentDataManagerIfc#modifyObject(com.hp.mx.core.repository.MxPersistentObjectIfc)
    */
   public void modifyObject(
      MxPersistentObjectIfc obj) throws
                                        MxObjectOperationFailedException,
                                        MxDBOperationFailedException,
                                        MxServerBusyException,
                                        MxConnectionException,
                                        MxUndefinedObjectException
   {
      final String METHOD_NAME = "modifyObject(MxPersistentObjectIfc)";
      DEBUG.enter(METHOD_NAME);
      
      if (obj instanceof MxNode) {

         MxNode node = ((MxNode) obj);
         // Modify locates the device by the node's integer key, not by its GUID, so the node must
         // already carry the key of a stored device.
         Integer key = new Integer(node.getKey());
         AddressableDevice device = (AddressableDevice) Device.getDeviceById(key);

         // The node and the found device go to the mediator, which applies the node's changes to
         // the device; this method stores nothing itself.
         MxNodeAddressableDeviceMediator.updateAddressableDevice(node, device);
      }
      else if ( obj instanceof MxHardwareDevice) {
      	// non-addressable devices are ignored
      }
      else
      {
         UnsupportedOperationException ex = 
         	new UnsupportedOperationException("Unsupported class passed to read().");
         DEBUG.exception(ex);
         DEBUG.exit(METHOD_NAME);
         throw ex;
      }
      
      DEBUG.exit(METHOD_NAME);
      
   }

   /**
    * @see com.hp.mx.core.repository.MxPersistentDataManagerIfc#listObjects(com.hp.mx.core.repository.MxPersistentObjectIfc)
    * @see com.hp.mx.core.nodemanager.Device#getAllDeviceKeys()
    * @see com.hp.mx.core.nodemanager.Device#getDeviceById(java.lang.Integer)
    */
   public String[] listObjects(
      MxPersistentObjectIfc obj) throws
                                     MxObjectOperationFailedException,
                                     MxDBOperationFailedException,
                                     MxServerBusyException,
                                     MxConnectionException,
                                     MxUndefinedObjectException
   {
      final String METHOD_NAME = "listObjects(MxPersistentObjectIfc)";
      DEBUG.enter(METHOD_NAME);
      
      // Stays null on the MxHardwareDevice path, whereas getObjectList returns an empty list in
      // the same case.
      String[] nameList = null;
      
      if (obj instanceof MxNode) 
      {
         List addressableDeviceList       = getAddressableDeviceList();
         int  addressableDeviceListSize   = addressableDeviceList.size();

         // One slot per addressable device, filled in the order the device keys were returned; for
         // example five stored devices of which three are addressable give a three-element array
         // of device names.
         nameList = new String[addressableDeviceListSize];

         for (int i=0; i<addressableDeviceListSize; i++) 
         {
            AddressableDevice device = (AddressableDevice) addressableDeviceList.get(i);
            nameList[i] = device.getDeviceName();
         }

      }
      else if ( obj instanceof MxHardwareDevice) {
      	// non-addressable devices are ignored
      }
      else
      {
      	UnsupportedOperationException ex = 
		 	new UnsupportedOperationException("Unsupported class passed to read().");
      	DEBUG.exception(ex);
      	DEBUG.exit(METHOD_NAME);
      	throw ex;
      }
      
      DEBUG.exit(METHOD_NAME);
      return nameList;
   }

   public List getObjectList(
      MxPersistentObjectIfc obj) throws
                                     MxObjectOperationFailedException,
                                     MxDBOperationFailedException,
                                     MxServerBusyException,
                                     MxConnectionException,
                                     MxUndefinedObjectException

   {
      final String METHOD_NAME = "getObjectList(MxPersistentObjectIfc)";
      DEBUG.enter(METHOD_NAME);

      // Created before the type check so the MxHardwareDevice path returns an empty list rather
      // than null.
      List objectList = new ArrayList();
      
      if (obj instanceof MxNode) 
      {         
         List addressableDeviceList = getAddressableDeviceList();
         int addressableDeviceListSize = addressableDeviceList.size();

         for (int i=0; i<addressableDeviceListSize; i++) 
         {
            AddressableDevice device = (AddressableDevice) addressableDeviceList.get(i);
            // Each addressable device is converted into its own MxNode by the mediator, so the
            // result has one node per addressable device, in the same order as the key list.
            MxNode node = 
               MxNodeAddressableDeviceMediator.createMxNode(device);
            objectList.add(node);
         }
      }
      else if ( obj instanceof MxHardwareDevice) {
      	// non-addressable devices are ignored
      }                                       
      else
      {
      	UnsupportedOperationException ex = 
		 	new UnsupportedOperationException("Unsupported class passed to read().");
      	DEBUG.exception(ex);
      	DEBUG.exit(METHOD_NAME);
      	throw ex;
      }
      
      DEBUG.exit(METHOD_NAME);
      return objectList;
   }

   /**
    * There is no connection to release; every operation calls the static Device methods directly.
    */
   public void closeRepository()
   {
   }

   /**
    * Nothing needs to be opened before use, so the other methods work whether or not this is
    * called.
    */
   public void openRepository() throws
                                MxConnectionException
   {
   }

   /**
    * Loads every device by key and keeps only those whose isAddressable returns true, so the cost
    * grows with the total number of stored devices, not just the addressable ones.
    */
   private List getAddressableDeviceList()
   {
      final String METHOD_NAME = "getAddressableDeviceList()";
      DEBUG.enter(METHOD_NAME);
      
      List addressableDeviceList = new ArrayList();

      // The keys are Integer objects, matching the cast passed to getDeviceById below.
      List deviceIDList = Device.getAllDeviceKeys();

      int deviceIDListSize = deviceIDList.size();

      for (int i=0; i<deviceIDListSize; i++) 
      {
         Device dev = Device.getDeviceById((Integer) deviceIDList.get(i));
         if ( dev.isAddressable() ) 
         {
            addressableDeviceList.add(dev);
         }
      }
      
      DEBUG.exit(METHOD_NAME);
      return addressableDeviceList;
   }

	public void updateSecondaryObjs(MxPersistentObjectIfc primaryObj, String uniqueAttrName, Vector objs)
			throws MxConnectionException, MxServerBusyException, MxDBOperationFailedException, MxObjectOperationFailedException
	{
		// Does nothing for nodes.
		return;
	}

	public void removeSecondaryObjs(MxPersistentObjectIfc primaryObj, String uniqueAttrName, Vector objs)
			throws MxConnectionException, MxServerBusyException, MxObjectOperationFailedException
	{
		// Does nothing for nodes.
		return;
	}
	
}
