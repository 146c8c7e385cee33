package obvatia.proxy;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One call sent through the remote bridge: the interface of the target, the method by name and
 * parameter types, the arguments and the UUID of the caller's session (null for calls that run in
 * the server session).
 */
public class RemoteInvocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Class<?> targetInterface;
	private final String methodName;
	private final Class<?>[] parameterTypes;
	private final List<Object> arguments;
	private final String sessionUUID;

	private transient Method localMethod;

	public RemoteInvocation(Class<?> targetInterface, String methodName, Class<?>[] parameterTypes,
			Object[] arguments, String sessionUUID) {
		this.targetInterface = targetInterface;
		this.methodName = methodName;
		this.parameterTypes = parameterTypes == null ? new Class<?>[0] : parameterTypes.clone();
		this.arguments = arguments == null ? new ArrayList<Object>() : new ArrayList<Object>(Arrays.asList(arguments));
		this.sessionUUID = sessionUUID;
	}

	public RemoteInvocation(Class<?> targetInterface, Method method, Object[] arguments, String sessionUUID) {
		this(targetInterface, method.getName(), method.getParameterTypes(), arguments, sessionUUID);
	}

	public Class<?> getTargetInterface() {
		return targetInterface;
	}

	public String getMethodName() {
		return methodName;
	}

	public Class<?>[] getParameterTypes() {
		return parameterTypes.clone();
	}

	public List<Object> getArguments() {
		return Collections.unmodifiableList(arguments);
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	/**
	 * The method of the target interface on this side of the wire.
	 */
	public Method getLocalMethod() {
		if (localMethod == null) {
			try {
				localMethod = targetInterface.getMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("No method " + methodName + Arrays.toString(parameterTypes)
						+ " in " + targetInterface.getName(), e);
			}
		}
		return localMethod;
	}

	@Override
	public String toString() {
		return targetInterface.getSimpleName() + "." + methodName + " [session " + sessionUUID + "]";
	}
}
