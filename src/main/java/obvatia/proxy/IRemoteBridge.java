package obvatia.proxy;

import java.rmi.Remote;

/**
 * The one remote entry of the application server, bound as "RemoteBridge".
 */
public interface IRemoteBridge extends Remote {

	RemoteInvocationResult invoke(RemoteInvocation invocation) throws Exception;
}
