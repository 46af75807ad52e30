package obvatia.proxy;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * One call of a method of a target interface, sent to the server through {@link IRemoteBridge}:
 * the interface, the method (by name and parameter types), the arguments and the caller's
 * session UUID (null for calls without a session).
 */
public class RemoteInvocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Class<?> targetInterface;
	private final String methodName;
	/**
	 * Method is not Serializable, so the method travels as its name and parameter types.
	 */
	private final Class<?>[] parameterTypes;
	/**
	 * An ArrayList, which is Serializable. A call without arguments gives an empty list, not null.
	 */
	private final ArrayList<Object> arguments;
	private final String sessionUUID;
	/**
	 * Not serialized; getLocalMethod looks it up again on the server.
	 */
	private transient Method localMethod;

	public RemoteInvocation(Class<?> targetInterface, Method method, Object[] args, String sessionUUID) {
		this.targetInterface = targetInterface;
		this.methodName = method.getName();
		this.parameterTypes = method.getParameterTypes();
		this.arguments = args == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(args));
		this.sessionUUID = sessionUUID;
		this.localMethod = method;
	}

	@SuppressWarnings("unchecked")
	public <T> Class<T> getTargetInterface() {
		return (Class<T>) targetInterface;
	}

	/**
	 * The method to call, looked up again on the target interface after deserialization.
	 */
	public Method getLocalMethod() {
		if (localMethod == null) {
			try {
				// getMethod also finds public methods inherited from super-interfaces, so the
				// declaring interface can differ from the target interface.
				localMethod = targetInterface.getMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException("No method " + methodName + " on " + targetInterface.getName(), e);
			}
		}
		return localMethod;
	}

	public Class<?> getDeclaringInterface() {
		return getLocalMethod().getDeclaringClass();
	}

	public String getMethodName() {
		return methodName;
	}

	public List<Object> getArguments() {
		return arguments;
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RemoteInvocation)) {
			return false;
		}
		RemoteInvocation other = (RemoteInvocation) obj;
		// Compares the arguments by value; the looked-up Method does not count.
		return targetInterface.equals(other.targetInterface) && methodName.equals(other.methodName)
				&& Arrays.equals(parameterTypes, other.parameterTypes) && arguments.equals(other.arguments)
				&& Objects.equals(sessionUUID, other.sessionUUID);
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode matches the Arrays.equals used in equals.
		return Objects.hash(targetInterface, methodName, Arrays.hashCode(parameterTypes), arguments, sessionUUID);
	}

	@Override
	public String toString() {
		// The arguments print in list form: logout with 42 shows as "IAppServerMgr.logout[42]".
		return targetInterface.getSimpleName() + "." + methodName + arguments;
	}
}
