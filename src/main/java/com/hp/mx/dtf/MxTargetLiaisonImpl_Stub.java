/*
 * Client-side proxy that forwards each call on the liaison interface to a remote object through
 * the inherited RemoteRef. A static initializer looks up the interface's nine methods once by
 * reflection and caches them for every instance. Each method packs its arguments, passes the
 * cached Method and a fixed 64-bit method hash to ref.invoke, and casts the returned object to the
 * declared type. Runtime, remote and declared checked exceptions are rethrown unchanged, and any
 * other checked exception is wrapped in UnexpectedException.
 */
package com.hp.mx.dtf;

public final class MxTargetLiaisonImpl_Stub
    extends java.rmi.server.RemoteStub
    implements com.hp.mx.dtf.MxTargetLiaisonIfc, java.rmi.Remote
{
    /**
     * The fixed value keeps the serialized form of the stub stable across builds that keep this
     * number.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Written only by the static initializer and then read by every instance; each one identifies
     * the interface method that ref.invoke calls.
     */
    private static java.lang.reflect.Method $method_getFilenamePrefix_0;
    private static java.lang.reflect.Method $method_getHostName_1;
    private static java.lang.reflect.Method $method_getLocale_2;
    private static java.lang.reflect.Method $method_getNextFile_3;
    private static java.lang.reflect.Method $method_getOSName_4;
    private static java.lang.reflect.Method $method_getOutputDir_5;
    private static java.lang.reflect.Method $method_reportFailure_6;
    private static java.lang.reflect.Method $method_reportState_7;
    private static java.lang.reflect.Method $method_returnResults_8;
    
    // Cached Class objects used to look up the remote methods
    static java.lang.Class liaisonIfcClass;
    /**
     * These are filled lazily by the conditional expressions below, so byteArrayClass is looked up
     * once and then reused for the four methods that take a byte array.
     */
    static java.lang.Class byteArrayClass;
    static java.lang.Class exceptionClass;
    static java.lang.Class targetStateClass;
    
    static {
        // All lookups must succeed before any stub can be built, because a failure here stops the
        // class from initializing.
        try {
            java.lang.Class cl = (liaisonIfcClass != null ? liaisonIfcClass : (liaisonIfcClass = classForName("com.hp.mx.dtf.MxTargetLiaisonIfc")));
            $method_getFilenamePrefix_0 = cl.getMethod("getFilenamePrefix", new java.lang.Class[] {});
            $method_getHostName_1 = cl.getMethod("getHostName", new java.lang.Class[] {});
            $method_getLocale_2 = cl.getMethod("getLocale", new java.lang.Class[] {});
            // The parameter types must match the interface signature exactly, or getMethod throws
            // NoSuchMethodException; "[B" is the JVM name for byte[].
            $method_getNextFile_3 = cl.getMethod("getNextFile", new java.lang.Class[] {int.class, (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B")))});
            $method_getOSName_4 = cl.getMethod("getOSName", new java.lang.Class[] {});
            $method_getOutputDir_5 = cl.getMethod("getOutputDir", new java.lang.Class[] {});
            $method_reportFailure_6 = cl.getMethod("reportFailure", new java.lang.Class[] {(exceptionClass != null ? exceptionClass : (exceptionClass = classForName("java.lang.Exception"))), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B")))});
            $method_reportState_7 = cl.getMethod("reportState", new java.lang.Class[] {(targetStateClass != null ? targetStateClass : (targetStateClass = classForName("com.hp.mx.dtf.MxTargetState_t"))), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B")))});
            $method_returnResults_8 = cl.getMethod("returnResults", new java.lang.Class[] {int.class, (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B")))});
        } catch (java.lang.NoSuchMethodException e) {
            // A static initializer cannot throw a checked exception, so the lookup failure becomes
            // an Error and the class becomes unusable.
            throw new java.lang.NoSuchMethodError(
                "stub class initialization failed");
        }
    }
    
    // constructors
    public MxTargetLiaisonImpl_Stub(java.rmi.server.RemoteRef ref) {
        // RemoteStub keeps the reference in its protected ref field, and every remote method below
        // calls through it.
        super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of getFilenamePrefix()
    public java.lang.String getFilenamePrefix()
        throws java.rmi.RemoteException
    {
        try {
            // A method with no parameters passes null rather than an empty array; the long is the
            // method hash the remote side uses to pick the operation.
            Object $result = ref.invoke(this, $method_getFilenamePrefix_0, null, -685033264435174637L);
            // If the server returns an object of another type, the cast throws ClassCastException,
            // which the RuntimeException clause rethrows.
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // Any checked exception that the method does not declare is wrapped here, so callers
            // only need to handle RemoteException.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getHostName()
    public java.lang.String getHostName()
        throws java.rmi.RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getHostName_1, null, -8858142821358724604L);
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getLocale()
    public java.util.Locale getLocale()
        throws java.rmi.RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getLocale_2, null, 4773309611129888469L);
            return ((java.util.Locale) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getNextFile(int, byte[])
    public com.hp.mx.dtf.MxFileInfo getNextFile(int $param_int_1, byte[] $param_arrayOf_byte_2)
        throws com.hp.mx.dtf.MxFileBlockException, com.hp.mx.dtf.MxTaskCancelledException, com.hp.mx.exceptions.MxFailedAuthenticationException, com.hp.mx.exceptions.MxFileIOException, java.rmi.RemoteException
    {
        try {
            // invoke takes an Object array, so the int is boxed, and the elements must follow the
            // order of the cached Method's parameter types.
            Object $result = ref.invoke(this, $method_getNextFile_3, new java.lang.Object[] {new java.lang.Integer($param_int_1), $param_arrayOf_byte_2}, 7110880023221156985L);
            return ((com.hp.mx.dtf.MxFileInfo) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.hp.mx.dtf.MxFileBlockException e) {
            throw e;
        } catch (com.hp.mx.dtf.MxTaskCancelledException e) {
            throw e;
        } catch (com.hp.mx.exceptions.MxFailedAuthenticationException e) {
            throw e;
        } catch (com.hp.mx.exceptions.MxFileIOException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getOSName()
    public java.lang.String getOSName()
        throws java.rmi.RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getOSName_4, null, -1550874789656580672L);
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getOutputDir()
    public java.io.File getOutputDir()
        throws java.rmi.RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getOutputDir_5, null, -5122284212749870751L);
            return ((java.io.File) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of reportFailure(java.lang.Exception, byte[])
    public void reportFailure(java.lang.Exception $param_Exception_1, byte[] $param_arrayOf_byte_2)
        throws com.hp.mx.exceptions.MxFailedAuthenticationException, java.rmi.RemoteException
    {
        try {
            // The method returns void, so the result of invoke is discarded and only exceptions
            // matter.
            ref.invoke(this, $method_reportFailure_6, new java.lang.Object[] {$param_Exception_1, $param_arrayOf_byte_2}, 4332000775933802415L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.hp.mx.exceptions.MxFailedAuthenticationException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of reportState(com.hp.mx.dtf.MxTargetState_t, byte[])
    public void reportState(com.hp.mx.dtf.MxTargetState_t $param_MxTargetState_t_1, byte[] $param_arrayOf_byte_2)
        throws com.hp.mx.exceptions.MxFailedAuthenticationException, java.rmi.RemoteException
    {
        try {
            ref.invoke(this, $method_reportState_7, new java.lang.Object[] {$param_MxTargetState_t_1, $param_arrayOf_byte_2}, 6334196181828818476L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.hp.mx.exceptions.MxFailedAuthenticationException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of returnResults(int, byte[])
    public void returnResults(int $param_int_1, byte[] $param_arrayOf_byte_2)
        throws com.hp.mx.exceptions.MxFailedAuthenticationException, java.rmi.RemoteException
    {
        try {
            ref.invoke(this, $method_returnResults_8, new java.lang.Object[] {new java.lang.Integer($param_int_1), $param_arrayOf_byte_2}, -8528341394124495559L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.hp.mx.exceptions.MxFailedAuthenticationException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Turning ClassNotFoundException into the unchecked NoClassDefFoundError lets this call appear
     * inside the static initializer, whose try block only catches NoSuchMethodException.
     */
    static java.lang.Class classForName(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }
}
