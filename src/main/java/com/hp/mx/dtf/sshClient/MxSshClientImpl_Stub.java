/*
 * Client-side RMI stub for the SSH client service. Each public method packs its arguments into an
 * Object array, boxing primitive long and int values, and passes them to the RemoteRef given at
 * construction together with a cached reflective Method and a fixed method hash; the ref sends the
 * call to the remote object and returns its result. The static initializer resolves every Method
 * field, so it must finish before any call can work. Each method rethrows runtime exceptions,
 * RemoteException and its own declared checked exceptions with their original types, and wraps any
 * other checked exception in UnexpectedException. After class initialization no state changes, so
 * all instances share only read-only Method fields.
 */
package com.hp.mx.dtf.sshClient;

import com.hp.mx.core.objectmodel.MxInvalidObjectNameException;
import com.hp.mx.dtf.MxTargetLiaisonIfc;
import com.hp.mx.exceptions.MxFailedAuthenticationException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Extends RemoteStub, which keeps the remote reference in the inherited ref field. Implementing
 * MxSshClientIfc lets callers hold this stub wherever the interface is expected, even though each
 * call crosses to another JVM.
 */
public final class MxSshClientImpl_Stub extends RemoteStub implements MxSshClientIfc, Remote {

    /**
     * Stubs travel to clients in serialized form, so this value must match on the sending and
     * receiving side; changing it makes deserializing an existing stub fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2;

    /**
     * One reflective handle per remote method, assigned once by the static initializer and passed
     * to RemoteRef.invoke so the call names the interface method being invoked.
     */
    private static Method addTrustMethod;
    private static Method encodePWMethod;
    private static Method getPWMethod;
    private static Method getServerIdStringMethod;
    private static Method isSshAuthenticatedMethod;
    private static Method isSshEnabledMethod;
    private static Method killJobMethod;
    private static Method pingMethod;
    private static Method removePWMethod;
    private static Method removeTrustMethod;
    private static Method sendEventMethod;
    private static Method serverRegisterMethod;
    private static Method serverUnregisterMethod;
    private static Method startJobMethod;
    /**
     * Class objects cached the first time the static initializer needs them. Each stays null until
     * then, and the initializer's ternaries load it only once, so a parameter type used in many
     * lookups, such as String, is loaded a single time.
     */
    static Class sshClientIfcClass;
    static Class stringClass;
    static Class byteArrayClass;
    static Class remotableServiceIfcClass;
    static Class targetLiaisonIfcClass;
    static Class taskDefinitionClass;


    /**
     * Called by the RMI runtime with the reference to the exported server object; every remote
     * call below goes through this ref.
     */
    public MxSshClientImpl_Stub(RemoteRef ref) {
        super(ref);
    }


    /**
     * invoke takes an Object array, so the primitive long is boxed into a Long while the strings
     * and the byte array are passed as they are. Nothing is returned, so invoke's result is
     * ignored.
     */
    public void addTrust(String arg1, String arg2,
                         long arg3, byte[] arg4)
        throws MxFailedAuthenticationException,
               RemoteException {
        // Catch order matters: unchecked exceptions and RemoteException pass straight through, and
        // only a checked exception that addTrust does not declare reaches the last clause.
        try {
            // The long constant is the method hash that RemoteRef.invoke sends to select the
            // method on the server. It belongs to addTrust's exact signature, so changing that
            // signature without a matching hash breaks the call.
            ref.invoke(this, addTrustMethod,
                       new Object[] {
                           arg1, arg2,
                           new Long(arg3), arg4
                       },
                       8351325588636607778L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MxFailedAuthenticationException e) {
            throw e;
        } catch (Exception e) {
            // Wrapping lets an undeclared checked exception still leave a method whose throws
            // clause does not list it, with the original kept as the cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Loads a class by name through this class's defining loader; only the static initializer
     * calls it. A missing class becomes NoClassDefFoundError, an Error, so it escapes the static
     * block, whose catch handles only NoSuchMethodException.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    public String encodePW(String arg1)
        throws RemoteException {
        try {
            Object object = ref.invoke(this, encodePWMethod,
                                       new Object[] {
                                           arg1
                                       },
                                       (-1242379502499107554L));
            // The result is cast to String. A result of another type would throw
            // ClassCastException, which as a RuntimeException reaches the caller unwrapped.
            return (String) object;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    public String getPW(String arg1)
        throws RemoteException {
        try {
            Object object = ref.invoke(this, getPWMethod,
                                       new Object[] {
                                           arg1
                                       },
                                       5232431455848922282L);
            // Same shape as encodePW: one String sent, the String result cast and returned.
            return (String) object;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    public String getServerIdString(String arg1)
        throws RemoteException {
        try {
            Object object = ref.invoke(this, getServerIdStringMethod,
                                       new Object[] {
                                           arg1
                                       },
                                       (-143937635836761933L));
            return (String) object;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Sends both strings in declaration order, which must match the parameter list
     * isSshAuthenticatedMethod was resolved with.
     */
    public boolean isSshAuthenticated(String arg1, String arg2)
        throws RemoteException {
        try {
            Object object = ref.invoke(this, isSshAuthenticatedMethod,
                                       new Object[] {
                                           arg1, arg2
                                       },
                                       2803350198696252670L);
            // The server's primitive boolean arrives boxed as a Boolean and is unboxed here.
            return ((Boolean) object).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    public boolean isSshEnabled(String arg1)
        throws RemoteException {
        try {
            Object object = ref.invoke(this, isSshEnabledMethod,
                                       new Object[] {
                                           arg1
                                       },
                                       (-811365837925472224L));
            return ((Boolean) object).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * killJob declares two application exceptions besides RemoteException. Each has its own clause
     * so it reaches the caller with its original type instead of being wrapped in
     * UnexpectedException.
     */
    public void killJob(String arg1, long arg2, byte[] arg3)
        throws MxInvalidJobIDException, MxFailedAuthenticationException,
               RemoteException {
        try {
            ref.invoke(this, killJobMethod,
                       new Object[] {
                           arg1,
                           new Long(arg2), arg3
                       },
                       2502674484277453492L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MxInvalidJobIDException e) {
            throw e;
        } catch (MxFailedAuthenticationException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Returns the String the remote side answers with; a caller can use it to test that the stub
     * still reaches a live server.
     */
    public String ping()
        throws RemoteException {
        try {
            // ping takes no arguments, so null is passed instead of an argument array.
            Object object = ref.invoke(this, pingMethod, null,
                                       (-5977121354941433790L));
            return (String) object;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * No result is returned, so this method succeeds unless the call throws.
     */
    public void removePW(String arg1)
        throws RemoteException {
        try {
            ref.invoke(this, removePWMethod,
                       new Object[] {
                           arg1
                       },
                       (-4511302795082630915L));
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Same argument layout and exception handling as addTrust: two strings, a boxed long and a
     * byte array.
     */
    public void removeTrust(String arg1, String arg2,
                            long arg3, byte[] arg4)
        throws MxFailedAuthenticationException,
               RemoteException {
        try {
            ref.invoke(this, removeTrustMethod,
                       new Object[] {
                           arg1, arg2,
                           new Long(arg3), arg4
                       },
                       (-6051791216545153384L));
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MxFailedAuthenticationException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * sendEvent is the only method with an int parameter and no String.
     */
    public void sendEvent(int arg1, long arg2, byte[] arg3)
        throws MxInvalidAgentEventException,
               MxFailedAuthenticationException,
               RemoteException {
        try {
            // The int is boxed into an Integer and the long into a Long, matching the Integer.TYPE
            // and Long.TYPE parameters of sendEventMethod.
            ref.invoke(this, sendEventMethod,
                       new Object[] {
                           new Integer(arg1),
                           new Long(arg2), arg3
                       },
                       4467088250115002777L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MxInvalidAgentEventException e) {
            throw e;
        } catch (MxFailedAuthenticationException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * serverRegister declares the most checked exceptions of any method here: an invalid object
     * name, a failed SSH connection, failed authentication and IOException.
     */
    public boolean serverRegister(String arg1,
                                  String arg2, String arg3,
                                  long arg4, byte[] arg5)
        throws MxInvalidObjectNameException, MxSshFailedConnectionException,
               MxFailedAuthenticationException, IOException,
               RemoteException {
        try {
            Object object = ref.invoke(this, serverRegisterMethod,
                                       new Object[] {
                                           arg1, arg2, arg3,
                                           new Long(arg4), arg5
                                       },
                                       2293005480291860552L);
            // Casting to Boolean and then to boolean unboxes the result, giving the same value as
            // booleanValue() in the other methods.
            return (boolean) ((Boolean)object);
        } catch (RuntimeException e) {
            throw e;
        } catch (MxInvalidObjectNameException e) {
            throw e;
        } catch (MxSshFailedConnectionException e) {
            throw e;
        } catch (MxFailedAuthenticationException e) {
            throw e;
        } catch (IOException e) {
            // There is no separate RemoteException clause here: RemoteException is a subclass of
            // IOException, so this clause also rethrows it unchanged.
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    public boolean serverUnregister(String arg1,
                                    long arg2, byte[] arg3)
        throws MxSshFailedConnectionException, MxFailedAuthenticationException,
               RemoteException {
        try {
            Object object = ref.invoke(this, serverUnregisterMethod,
                                       new Object[] {
                                           arg1,
                                           new Long(arg2), arg3
                                       },
                                       (-2374645509525547543L));
            // The returned Boolean is unboxed like the other boolean methods.
            return ((Boolean) object).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MxSshFailedConnectionException e) {
            throw e;
        } catch (MxFailedAuthenticationException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Besides the identifier string, startJob sends a target liaison and a task definition object.
     * As RMI arguments they must be serializable or remote objects; otherwise marshalling fails
     * and the caller gets a RemoteException.
     */
    public void startJob(String arg1,
                         MxTargetLiaisonIfc arg2, MxTaskDefinition arg3,
                         long arg4, byte[] arg5)
        throws MxAgentBusyException, MxFailedAuthenticationException,
               RemoteException {
        try {
            ref.invoke(this, startJobMethod,
                       new Object[] {
                           arg1, arg2,
                           arg3, new Long(arg4), arg5
                       },
                       (-2536978895720580004L));
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (MxAgentBusyException e) {
            throw e;
        } catch (MxFailedAuthenticationException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }



    static {
        // Resolves every Method field once, when the class initializes. Each lookup names the
        // interface and the exact parameter types, using Long.TYPE and Integer.TYPE for primitives
        // and "[B", the JVM name of byte[]. A type list that does not match the interface throws
        // NoSuchMethodException.
        try {
            // This first lookup loads MxSshClientIfc, String and byte[]. Every later lookup reuses
            // those cached Class objects, because static initialization runs only once.
            addTrustMethod = (sshClientIfcClass != null ?
                              sshClientIfcClass : (sshClientIfcClass = loadClass(
                "com.hp.mx.dtf.sshClient.MxSshClientIfc"))).getMethod("addTrust",
                             new Class[] {
                                 stringClass != null ?
                                 stringClass : (stringClass = loadClass(
                "java.lang.String")),
                                 stringClass != null ?
                                 stringClass : (stringClass = loadClass(
                "java.lang.String")),
                                 Long.TYPE,
                                 byteArrayClass != null ?
                                 byteArrayClass : (byteArrayClass = loadClass(
                "[B"))
                             });
            encodePWMethod = (sshClientIfcClass != null ?
                              sshClientIfcClass : (sshClientIfcClass = loadClass(
                "com.hp.mx.dtf.sshClient.MxSshClientIfc"))).getMethod("encodePW",
                             new Class[] {
                                 stringClass != null ?
                                 stringClass : (stringClass = loadClass(
                "java.lang.String"))
                             });
            getPWMethod = (sshClientIfcClass != null ?
                           sshClientIfcClass : (sshClientIfcClass = loadClass(
                "com.hp.mx.dtf.sshClient.MxSshClientIfc"))).getMethod("getPW",
                          new Class[] {
                              stringClass != null ?
                              stringClass : (stringClass = loadClass(
                "java.lang.String"))
                          });
            getServerIdStringMethod = (sshClientIfcClass != null ?
                                       sshClientIfcClass : (sshClientIfcClass = loadClass(
                "com.hp.mx.dtf.sshClient.MxSshClientIfc"))).getMethod("getServerIdString",
                                      new Class[] {
                                          stringClass != null ?
                                          stringClass : (stringClass = loadClass(
                "java.lang.String"))
                                      });
            isSshAuthenticatedMethod = (sshClientIfcClass != null ?
                                        sshClientIfcClass : (sshClientIfcClass = loadClass(
                "com.hp.mx.dtf.sshClient.MxSshClientIfc"))).getMethod("isSshAuthenticated",
                                       new Class[] {
                                           stringClass != null ?
                                           stringClass : (stringClass = loadClass(
                "java.lang.String")),
                                           stringClass != null ?
                                           stringClass : (stringClass = loadClass(
                "java.lang.String"))
                                       });
            isSshEnabledMethod = (sshClientIfcClass != null ?
                                  sshClientIfcClass : (sshClientIfcClass = loadClass(
                "com.hp.mx.dtf.sshClient.MxSshClientIfc"))).getMethod("isSshEnabled",
                                 new Class[] {
                                     stringClass != null ?
                                     stringClass : (stringClass = loadClass(
                "java.lang.String"))
                                 });
            killJobMethod = (sshClientIfcClass != null ?
                             sshClientIfcClass : (sshClientIfcClass = loadClass(
                "com.hp.mx.dtf.sshClient.MxSshClientIfc"))).getMethod("killJob",
                            new Class[] {
                                stringClass != null ?
                                stringClass : (stringClass = loadClass(
                "java.lang.String")),
                                Long.TYPE,
                                byteArrayClass != null ?
                                byteArrayClass : (byteArrayClass = loadClass(
                "[B"))
                            });
            // ping is resolved on MxRemotableServiceIfc with an empty parameter list, so the stub
            // also depends on that interface being present and declaring ping.
            pingMethod = (remotableServiceIfcClass != null ?
                          remotableServiceIfcClass : (remotableServiceIfcClass = loadClass(
                "com.hp.mx.utilities.rmi.MxRemotableServiceIfc"))).getMethod("ping",
                         new Class[] {
                         });
            removePWMethod = (sshClientIfcClass != null ?
                              sshClientIfcClass : (sshClientIfcClass = loadClass(
                "com.hp.mx.dtf.sshClient.MxSshClientIfc"))).getMethod("removePW",
                             new Class[] {
                                 stringClass != null ?
                                 stringClass : (stringClass = loadClass(
                "java.lang.String"))
                             });
            removeTrustMethod = (sshClientIfcClass != null ?
                                 sshClientIfcClass : (sshClientIfcClass = loadClass(
                "com.hp.mx.dtf.sshClient.MxSshClientIfc"))).getMethod("removeTrust",
                                new Class[] {
                                    stringClass != null ?
                                    stringClass : (stringClass = loadClass(
                "java.lang.String")),
                                    stringClass != null ?
                                    stringClass : (stringClass = loadClass(
                "java.lang.String")),
                                    Long.TYPE,
                                    byteArrayClass != null ?
                                    byteArrayClass : (byteArrayClass = loadClass(
                "[B"))
                                });
            // Integer.TYPE appears only in this lookup, matching the int first parameter of
            // sendEvent.
            sendEventMethod = (sshClientIfcClass != null ?
                               sshClientIfcClass : (sshClientIfcClass = loadClass(
                "com.hp.mx.dtf.sshClient.MxSshClientIfc"))).getMethod("sendEvent",
                              new Class[] {
                                  Integer.TYPE,
                                  Long.TYPE,
                                  byteArrayClass != null ?
                                  byteArrayClass : (byteArrayClass = loadClass(
                "[B"))
                              });
            serverRegisterMethod = (sshClientIfcClass != null ?
                                    sshClientIfcClass : (sshClientIfcClass = loadClass(
                "com.hp.mx.dtf.sshClient.MxSshClientIfc"))).getMethod("serverRegister",
                                   new Class[] {
                                       stringClass != null ?
                                       stringClass : (stringClass = loadClass(
                "java.lang.String")),
                                       stringClass != null ?
                                       stringClass : (stringClass = loadClass(
                "java.lang.String")),
                                       stringClass != null ?
                                       stringClass : (stringClass = loadClass(
                "java.lang.String")),
                                       Long.TYPE,
                                       byteArrayClass != null ?
                                       byteArrayClass : (byteArrayClass = loadClass(
                "[B"))
                                   });
            serverUnregisterMethod = (sshClientIfcClass != null ?
                                      sshClientIfcClass : (sshClientIfcClass = loadClass(
                "com.hp.mx.dtf.sshClient.MxSshClientIfc"))).getMethod("serverUnregister",
                                     new Class[] {
                                         stringClass != null ?
                                         stringClass : (stringClass = loadClass(
                "java.lang.String")),
                                         Long.TYPE,
                                         byteArrayClass != null ?
                                         byteArrayClass : (byteArrayClass = loadClass(
                "[B"))
                                     });
            // startJob needs two more classes, MxTargetLiaisonIfc and MxTaskDefinition, which are
            // loaded here for the first time because no earlier lookup uses them.
            startJobMethod = (sshClientIfcClass != null ?
                              sshClientIfcClass : (sshClientIfcClass = loadClass(
                "com.hp.mx.dtf.sshClient.MxSshClientIfc"))).getMethod("startJob",
                             new Class[] {
                                 stringClass != null ?
                                 stringClass : (stringClass = loadClass(
                "java.lang.String")),
                                 targetLiaisonIfcClass != null ?
                                 targetLiaisonIfcClass : (targetLiaisonIfcClass = loadClass(
                "com.hp.mx.dtf.MxTargetLiaisonIfc")),
                                 taskDefinitionClass != null ?
                                 taskDefinitionClass : (taskDefinitionClass = loadClass(
                "com.hp.mx.dtf.sshClient.MxTaskDefinition")),
                                 Long.TYPE,
                                 byteArrayClass != null ?
                                 byteArrayClass : (byteArrayClass = loadClass(
                "[B"))
                             });
        } catch (NoSuchMethodException e) {
            // Any signature mismatch becomes NoSuchMethodError. Thrown from a static initializer,
            // it stops class initialization, so this stub cannot be used, and later attempts to
            // use the class fail with NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
