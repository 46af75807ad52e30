package obvatia.dal;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

import obvatia.dal.transactiondebug.TransactionDebugLogger;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Honours {@link AbsTransactional} and {@link AbsServerTransactional}: begins, joins or suspends
 * the {@link Transaction} of the thread around the call as the propagation says. A transaction
 * begun here is committed at the end when this call or a joined one asked for it (doCommit) and no
 * exception came out, otherwise it is rolled back.
 */
@Aspect
@Component
public class TransactionAspect {

	@Around("execution(public * obvatia..*(..)) && (@within(obvatia.dal.AbsTransactional) || @annotation(obvatia.dal.AbsTransactional)"
			+ " || @within(obvatia.dal.AbsServerTransactional) || @annotation(obvatia.dal.AbsServerTransactional))")
	public Object around(ProceedingJoinPoint jp) throws Throwable {
		Method method = ((MethodSignature) jp.getSignature()).getMethod();
		// The target is null for static methods, so the declaring class is used and its
		// class-level annotation still applies.
		Class<?> targetClass = jp.getTarget() != null ? jp.getTarget().getClass() : method.getDeclaringClass();
		return invoke(method, targetClass, jp::proceed);
	}

	/** A call to run inside the transaction rules. */
	@FunctionalInterface
	public interface Call {
		Object proceed() throws Throwable;
	}

	/**
	 * A proxy of the object that applies the transaction rules of its class to the calls made
	 * through it (for <code>MethodObject.self(this)</code>); the object itself when its class has
	 * none.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T proxyOf(T target) {
		Class<?> cls = ClassUtils.getUserClass(target);
		// An object that is already a proxy, or whose class has no transaction annotation, is
		// returned as it is so it is never wrapped twice.
		if (AopUtils.isAopProxy(target) || !hasRules(cls)) {
			return target;
		}
		ProxyFactory pf = new ProxyFactory(target);
		// Proxies the class rather than its interfaces, so the result can be cast to T even when T
		// is a class.
		pf.setProxyTargetClass(true);
		pf.addAdvice((MethodInterceptor) inv -> {
			Method m = inv.getMethod();
			// Methods with no annotation on the method or class run straight through without
			// touching the thread's transaction.
			if (find(AopUtils.getMostSpecificMethod(m, cls), cls, AbsTransactional.class) == null
					&& find(AopUtils.getMostSpecificMethod(m, cls), cls, AbsServerTransactional.class) == null) {
				return inv.proceed();
			}
			return invoke(m, cls, inv::proceed);
		});
		return (T) pf.getProxy(cls.getClassLoader());
	}

	private static boolean hasRules(Class<?> cls) {
		if (AnnotatedElementUtils.hasAnnotation(cls, AbsTransactional.class) || AnnotatedElementUtils.hasAnnotation(cls, AbsServerTransactional.class)) {
			return true;
		}
		// getMethods sees public methods only, inherited ones included; unlike the class check
		// above, this matches only annotations placed directly on the method.
		for (Method m : cls.getMethods()) {
			if (m.isAnnotationPresent(AbsTransactional.class) || m.isAnnotationPresent(AbsServerTransactional.class)) {
				return true;
			}
		}
		return false;
	}

	/** Runs the call under the transaction rules of the method (or its class). */
	public static Object invoke(Method method, Class<?> targetClass, Call call) throws Throwable {
		Method specific = AopUtils.getMostSpecificMethod(method, targetClass);

		boolean doCommit;
		AbsPropagation propagation;
		Class<? extends Throwable> throwToCaller;
		AbsTransactional at = find(specific, targetClass, AbsTransactional.class);
		if (at != null) {
			doCommit = at.doCommit();
			propagation = at.propagation();
			throwToCaller = at.throwToCaller();
		} else {
			// With no AbsTransactional on the method or class, the rules come from
			// AbsServerTransactional.
			AbsServerTransactional st = find(specific, targetClass, AbsServerTransactional.class);
			doCommit = st.doCommit();
			propagation = st.propagation();
			throwToCaller = st.throwToCaller();
		}

		Transaction current = Transaction.current();
		// REQUIRES_NEW always begins a transaction and REQUIRED begins one only when the thread
		// has none. Any other propagation never begins one and runs in the current transaction,
		// which may be null.
		boolean owner = propagation == AbsPropagation.REQUIRES_NEW
				|| (propagation == AbsPropagation.REQUIRED && current == null);
		Transaction tx = owner ? Transaction.begin() : current;
		long start = System.currentTimeMillis();
		Object result;
		try {
			result = call.proceed();
		} catch (Throwable t) {
			// Only a transaction begun here is rolled back; a joined one is left to its owner.
			if (owner) {
				tx.end(false);
				log(method, false, start);
			}
			throw translate(t, throwToCaller, method);
		}
		// tx is null when nothing was begun and none was current, and doCommit then has no effect.
		// A joined call with doCommit marks the outer transaction for commit.
		if (tx != null && doCommit) {
			tx.requestCommit();
		}
		if (owner) {
			// Commits when this call or any joined call asked for it, even if this call itself did
			// not.
			tx.end(tx.isCommitRequested());
			log(method, tx.isCommitRequested(), start);
		}
		return result;
	}

	private static void log(Method method, boolean committed, long start) {
		TransactionDebugLogger tdl = TransactionDebugLogger.getInstance();
		if (tdl.isEnabled()) {
			tdl.logTransaction(method.getDeclaringClass().getSimpleName() + "." + method.getName(), committed,
					System.currentTimeMillis() - start);
		}
	}

	private static <A extends java.lang.annotation.Annotation> A find(Method method, Class<?> targetClass, Class<A> type) {
		A a = AnnotatedElementUtils.findMergedAnnotation(method, type);
		return a != null ? a : AnnotatedElementUtils.findMergedAnnotation(targetClass, type);
	}

	/**
	 * Exceptions of the throwToCaller type and errors go to the caller as they are; other
	 * exceptions go through ExceptionHandlerServer when the method may throw its
	 * ServerArchipelException.
	 */
	private static Throwable translate(Throwable t, Class<? extends Throwable> throwToCaller, Method method) {
		// Errors and any other non-Exception throwables are never translated.
		if (t instanceof Error || throwToCaller.isInstance(t) || !(t instanceof Exception)) {
			return t;
		}
		boolean declared = false;
		for (Class<?> ex : method.getExceptionTypes()) {
			// True when a declared type is ServerArchipelException or one of its supertypes; for
			// example, "throws Exception" also counts.
			declared |= ex.isAssignableFrom(ServerArchipelException.class);
		}
		if (!declared) {
			return t;
		}
		// When the handler throws a ServerArchipelException, that exception replaces t. If the
		// handler returns normally, t goes to the caller unchanged.
		try {
			ExceptionHandlerServer.handle((Exception) t);
		} catch (ServerArchipelException sae) {
			return sae;
		}
		return t;
	}
}
